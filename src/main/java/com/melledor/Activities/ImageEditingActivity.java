/*
 * Lets the user turn one collage photo by quarter turns and hands the result back through the
 * static fields of CollageEditingActivity. onCreate reads the path from
 * CollageEditingActivity.selectedUri, so that field has to be set before this screen starts. Each
 * rotate tap replaces the held bitmap with a turned copy. Done writes a file only when the net
 * turn is not zero.
 */
package com.melledor.Activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.melledor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photo at CollageEditingActivity.selectedUri and turns it a quarter turn on each tap of
 * rotate. Done writes the turned picture to a new file and hands its path back through
 * CollageEditingActivity; with no turn, or on back, the slot keeps its photo.
 */
public class ImageEditingActivity extends AppCompatActivity {

    private ImageView ivImage;
    private Bitmap bitmap;
    /**
     * Net turn in degrees, kept in 0..270 so that Done can tell whether the picture differs from
     * the original.
     */
    private int rotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);

        ivImage = (ImageView) findViewById(R.id.ivImage);
        // selectedUri holds a plain file path parsed as a Uri, so toString() gives back the path
        // that decodeFile needs.
        bitmap = BitmapFactory.decodeFile(CollageEditingActivity.selectedUri.toString());
        ivImage.setImageBitmap(bitmap);

        findViewById(R.id.btnRotate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                // Each tap turns the current bitmap, not the original, so turns add up; width and
                // height swap on every quarter turn.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                ivImage.setImageBitmap(bitmap);
                // Four taps bring rotation back to 0 (90, 180, 270, 0), so Done then writes
                // nothing even though the bitmap was recreated four times.
                rotation = (rotation + 90) % 360;
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rotation != 0) {
                    // A name built from the current milliseconds gives each saved turn its own
                    // cache file and leaves the original photo untouched.
                    File file = new File(getCacheDir(), "Edit_" + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } catch (IOException e) {
                        Toast.makeText(ImageEditingActivity.this, R.string.msg_save_failed, Toast.LENGTH_SHORT).show();
                        // Returning before finish() keeps this screen open and leaves selectedUri
                        // and isChanged as they were.
                        return;
                    }
                    // Stored in the same form the picker uses, a Uri parsed from an absolute path.
                    CollageEditingActivity.selectedUri = Uri.parse(file.getAbsolutePath());
                    CollageEditingActivity.isChanged = true;
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }
}
