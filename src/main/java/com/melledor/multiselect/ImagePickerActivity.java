/*
 * Lets the user choose between two and six photos for a collage. After the storage permission
 * check, loadImages walks external storage recursively, sorts the found files and fills a
 * three-column grid. Taps add files to picked or remove them, and each tapped cell is rebound to
 * show or hide its check. Done checks the count, then copies the picked paths in order into the
 * static mSelectedImages, which CollageEditingActivity reads in onCreate to choose its layouts.
 */
package com.melledor.multiselect;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.melledor.Activities.CollageEditingActivity;
import com.melledor.R;
import com.melledor.parser.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Grid of the image files on external storage. A tap selects or unselects one; Done hands 2 to 6
 * of them, in the order picked, to the collage screen through mSelectedImages.
 */
public class ImagePickerActivity extends AppCompatActivity {

    /**
     * Static so that the next screen can read it; its size decides which collage layouts are
     * offered.
     */
    public static ArrayList<Uri> mSelectedImages = new ArrayList<>();
    /**
     * The request code links requestPermissions to the answer in onRequestPermissionsResult.
     */
    private static final int MIN_IMAGES = 2, MAX_IMAGES = 6, STORAGE_REQUEST_CODE = 7;

    /**
     * Every image file found, sorted; grid positions index into this list.
     */
    private ArrayList<File> images = new ArrayList<>();
    /**
     * Kept in tap order, which becomes the order of the photos in the collage.
     */
    private ArrayList<File> picked = new ArrayList<>();
    private RecyclerView.Adapter<ImageHolder> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        RecyclerView grid = (RecyclerView) findViewById(R.id.gridImages);
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new RecyclerView.Adapter<ImageHolder>() {
            @Override
            public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new ImageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_creation, parent, false));
            }

            @Override
            public void onBindViewHolder(ImageHolder holder, int position) {
                File image = images.get(position);
                Glide.with(ImagePickerActivity.this).load(image).placeholder(R.drawable.image).into(holder.ivImage);
                // File equality compares paths, so an image counts as picked when its path is in
                // the list.
                holder.ivCheck.setVisibility(picked.contains(image) ? View.VISIBLE : View.GONE);
            }

            @Override
            public int getItemCount() {
                return images.size();
            }
        };
        grid.setAdapter(adapter);

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count is only checked here; taps allow any number. For example, seven picked
                // shows the message and nothing is handed on.
                if (picked.size() < MIN_IMAGES || picked.size() > MAX_IMAGES) {
                    Toast.makeText(ImagePickerActivity.this, getString(R.string.msg_pick_count, MIN_IMAGES, MAX_IMAGES), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Cleared first so that photos from an earlier Done are not mixed with this
                // choice.
                mSelectedImages.clear();
                for (File image : picked) {
                    // A plain absolute path parsed as a Uri; readers call toString() to get the
                    // path back.
                    mSelectedImages.add(Uri.parse(image.getAbsolutePath()));
                }
                // This screen stays on the back stack with picked intact, so going back and
                // pressing Done again resends the same choice.
                startActivity(new Intent(ImagePickerActivity.this, CollageEditingActivity.class));
            }
        });

        // Saving a collage later writes to storage too, so both are asked for here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only the read permission is checked, and the answer handler looks only at the first
            // result, which is the read grant.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_REQUEST_CODE);
        } else {
            // Below Android 6.0 permissions are granted at install, so the images load at once.
            loadImages();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // If the permission is denied the grid stays empty and no message is shown.
        if (requestCode == STORAGE_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        }
    }

    private void loadImages() {
        // Cleared so that loading a second time does not add every file twice.
        images.clear();
        findImages(Environment.getExternalStorageDirectory());
        // Files sort by their path names, so images of one folder appear together.
        Collections.sort(images);
        adapter.notifyDataSetChanged();
    }

    private void findImages(File folder) {
        // listFiles returns null for a folder that cannot be read, which this skips rather than
        // failing.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Recurses into every subfolder, so images at any depth under external storage are
                // found.
                findImages(file);
            } else if (Utils.isImage(file)) {
                images.add(file);
            }
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView ivImage, ivCheck;

        ImageHolder(View itemView) {
            super(itemView);
            ivImage = (ImageView) itemView.findViewById(R.id.ivCreation);
            ivCheck = (ImageView) itemView.findViewById(R.id.ivCheck);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Read at tap time, so the tap acts on the image the cell shows now.
                    File image = images.get(getAdapterPosition());
                    // remove returns true only if the image was picked, so a second tap unpicks
                    // it; picking A, then B, then unpicking and picking A again gives the order B,
                    // A.
                    if (!picked.remove(image)) {
                        picked.add(image);
                    }
                    // Rebinds only the tapped cell, which is enough to show or hide its check.
                    adapter.notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
