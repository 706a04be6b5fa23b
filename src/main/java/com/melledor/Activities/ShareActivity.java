/*
 * Shows the finished image and sends it to a chosen app. The screen reads two static fields set on
 * CollageEditingActivity: the bitmap to display and the path of the saved file. Every button tap
 * builds one ACTION_SEND intent with a text line containing this app's Play Store link and the
 * saved file. The intent then goes to a fixed app package, or through a chooser. The home button
 * and the back key both start SplashActivity in a cleared task with the "ToHome" extra set to
 * true.
 */
package com.melledor.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melledor.R;
import com.melledor.parser.Utils;
import com.melledor.ws.utils.TinyDB;

import java.io.File;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "hello";
    private ImageView ivHome;
    private ImageView shareImage;
    private LinearLayout ivWhatsapp, ivTwitter, ivFacebook, ivMore, ivInsta;
    TinyDB tinyDB;
    private RelativeLayout topAdRelative;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        tinyDB = new TinyDB(ShareActivity.this);
        bindView();
        init();
    }

    private void init() {
    }

    private void bindView() {
        topAdRelative = (RelativeLayout) findViewById(R.id.topAdRelative);
        ivHome = (ImageView) findViewById(R.id.icHome);
        ivHome.setOnClickListener(this);

        shareImage = (ImageView) findViewById(R.id.main_share_image);

        // Depends on CollageEditingActivity.finalBitmap having been set before this screen opens.
        SetImageView();

        ivMore = (LinearLayout) findViewById(R.id.ivMore);
        ivMore.setOnClickListener(this);

        ivFacebook = (LinearLayout) findViewById(R.id.ivFacebook);
        ivFacebook.setOnClickListener(this);

        ivTwitter = (LinearLayout) findViewById(R.id.ivTwitter);
        ivTwitter.setOnClickListener(this);


        ivInsta = (LinearLayout) findViewById(R.id.ivInsta);
        ivInsta.setOnClickListener(this);

        ivWhatsapp = (LinearLayout) findViewById(R.id.ivWhatsapp);
        ivWhatsapp.setOnClickListener(this);

    }

    void SetImageView() {
        shareImage = (ImageView) findViewById(R.id.main_share_image);
        shareImage.setImageBitmap(CollageEditingActivity.finalBitmap);
        shareImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onClick(View view) {

        // Built once before the switch for every tap, including the home button, and reused by
        // each share case, which only adds a target package.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_TEXT, Utils.Edit_Folder_name + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());
        // The stream extra carries a file URI of the saved image, while the data field set next
        // carries a content URI for the same file from FileProvider.
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(CollageEditingActivity.finaleShareUri)));
        // getUriForFile throws if the file lies outside the paths configured for the
        // "com.melledor" authority.
        shareIntent.setDataAndType(FileProvider.getUriForFile(this, "com.melledor", new File(CollageEditingActivity.finaleShareUri)), "image/*");

        // The home case discards the whole back stack and returns to SplashActivity with the
        // "ToHome" flag set.
        switch (view.getId()) {
            case R.id.icHome:
                Intent intent = new Intent(ShareActivity.this, SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("ToHome", true);
                startActivity(intent);

                finish();


                break;
            case R.id.ivFacebook:
                try {
                    // With a package set, startActivity throws ActivityNotFoundException when that
                    // app is not installed, which the catch turns into a toast; the other
                    // fixed-app cases work the same way.
                    shareIntent.setPackage("com.facebook.katana");
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Facebook doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivInsta:
                try {
                    shareIntent.setPackage("com.instagram.android");
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Instagram doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivMore:
                // No package is set here, so the system chooser lists every app that accepts the
                // intent and no catch is needed.
                startActivity(Intent.createChooser(shareIntent, "Share Image using"));
                break;
            case R.id.ivTwitter:
                try {
                    shareIntent.setPackage("com.twitter.android");
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "Twitter doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.ivWhatsapp:
                try {
                    shareIntent.setPackage("com.whatsapp");
                    startActivity(shareIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "WhatsApp doesn't installed", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    @Override
    public void onBackPressed() {
        // Back repeats the home button instead of returning to the previous screen;
        // super.onBackPressed is not called.
        Intent intent = new Intent(ShareActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ToHome", true);
        startActivity(intent);
        finish();
    }


}
