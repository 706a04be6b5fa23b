/*
 * Launcher screen that holds both the splash view and the home view in one layout and switches
 * between them by visibility. A Handler on the main looper runs the switch after a delay, and
 * onDestroy cancels it. The home buttons open the image picker or the saved-creations list.
 */
package com.melledor.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.melledor.R;
import com.melledor.multiselect.ImagePickerActivity;

/**
 * The launcher. Shows the splash briefly, then the home screen; with the boolean extra "ToHome"
 * the home screen shows at once. Back opens the exit screen in its place.
 */
public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Splash delay in milliseconds.
     */
    private static final long SPLASH_TIME = 2000;

    private View splashView, homeView;
    /**
     * Bound to the main looper so that showHome changes the views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable showHome = new Runnable() {
        @Override
        public void run() {
            splashView.setVisibility(View.GONE);
            homeView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        splashView = findViewById(R.id.splashView);
        homeView = findViewById(R.id.homeView);
        findViewById(R.id.btnCollage).setOnClickListener(this);
        findViewById(R.id.btnMyCreation).setOnClickListener(this);

        if (getIntent().getBooleanExtra("ToHome", false)) {
            // Runs the switch directly, with no delay, when coming back to home.
            showHome.run();
        } else {
            handler.postDelayed(showHome, SPLASH_TIME);
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, leaving within the two seconds would still run showHome later on this
        // destroyed activity's views.
        handler.removeCallbacks(showHome);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(SplashActivity.this, ExitScreen.class));
        // Finishing removes the splash from the back stack, so back on the exit screen does not
        // return here.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnCollage:
                startActivity(new Intent(SplashActivity.this, ImagePickerActivity.class));
                break;
            case R.id.btnMyCreation:
                startActivity(new Intent(SplashActivity.this, MyCreationActivity.class));
                break;
        }
    }
}
