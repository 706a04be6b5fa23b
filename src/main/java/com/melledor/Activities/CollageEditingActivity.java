package com.melledor.Activities;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melledor.R;
import com.melledor.multiselect.ImagePickerActivity;
import com.melledor.parser.Utils;
import com.melledor.ws.utils.TinyDB;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the collage page for the number of photos picked, with a strip of buttons to switch among
 * that number's layouts and a sticker picked in StickerActivity over them, and saves what the
 * frame shows.
 */
public class CollageEditingActivity extends AppCompatActivity {

    /**
     * The slot being edited ("img1".."img6") and its picture, shared by the pages and
     * ImageEditingActivity; isChanged tells the page that the editor wrote a new picture.
     */
    public static String SelectedImg = "";
    public static Uri selectedUri;
    public static boolean isChanged;
    /**
     * The saved collage and its file path, read by ShareActivity.
     */
    public static Bitmap finalBitmap;
    public static String finaleShareUri;

    /**
     * How many layouts there are for each number of photos.
     */
    private static final int[] LAYOUT_COUNT = {0, 0, 12, 12, 12, 4, 4};

    private int imageCount;
    private ImageView ivSticker;
    private TinyDB tinyDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collage_editing);
        imageCount = ImagePickerActivity.mSelectedImages.size();
        ivSticker = (ImageView) findViewById(R.id.ivSticker);
        tinyDB = new TinyDB(this);

        LinearLayout layoutButtons = (LinearLayout) findViewById(R.id.layoutButtons);
        for (int i = 1; i <= LAYOUT_COUNT[imageCount]; i++) {
            final int layout = i;
            Button button = new Button(this);
            button.setText(String.valueOf(layout));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showLayout(layout);
                }
            });
            layoutButtons.addView(button);
        }

        findViewById(R.id.btnStickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(CollageEditingActivity.this, StickerActivity.class));
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCollage();
            }
        });

        if (savedInstanceState == null) {
            showLayout(1);
        }
    }

    /**
     * Shows the sticker that the picker stored under "selectimage" over the collage, once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int sticker = tinyDB.getInt("selectimage");
        if (sticker != 0) {
            ivSticker.setImageResource(sticker);
            ivSticker.setVisibility(View.VISIBLE);
            tinyDB.putInt("selectimage", 0);
        }
    }

    private void showLayout(int layout) {
        Fragment page = Fragment.instantiate(this, "com.melledor.collage" + imageCount + ".Collage_" + imageCount + "_" + layout);
        getFragmentManager().beginTransaction().replace(R.id.collageContainer, page).commit();
    }

    /**
     * Draws the frame as the user sees it into finalBitmap, writes it into the folder that My
     * Creation reads and opens ShareActivity.
     */
    private void saveCollage() {
        View frame = findViewById(R.id.collageFrame);
        finalBitmap = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(finalBitmap));

        File folder = new File("/mnt/sdcard/" + Utils.Edit_Folder_name);
        folder.mkdirs();
        File file = new File(folder, "Collage_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        finaleShareUri = file.getAbsolutePath();
        startActivity(new Intent(this, ShareActivity.class));
    }
}
