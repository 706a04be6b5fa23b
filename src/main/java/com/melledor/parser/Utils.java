package com.melledor.parser;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's folder name and the list of saved images read from it.
 */
public class Utils {

    /**
     * Name of the folder under /mnt/sdcard that saved collages go into; the share text shows it too.
     */
    public static String Edit_Folder_name = "Photo Collage";
    public static ArrayList<String> IMAGEALLARY = new ArrayList<>();

    /**
     * Adds the path of every image file directly inside filepath to IMAGEALLARY.
     */
    public static void listAllImages(File filepath) {
        File[] files = filepath.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile() && isImage(file)) {
                IMAGEALLARY.add(file.getAbsolutePath());
            }
        }
    }

    /**
     * Whether the file's name is that of an image file the app shows.
     */
    public static boolean isImage(File file) {
        String name = file.getName().toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");
    }
}
