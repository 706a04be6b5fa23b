/*
 * Runs SplashActivity under Robolectric. Launched plainly, it shows the splash view and then, once
 * the main looper's clock has advanced, switches to the home view. The home view's collage and
 * my-creation buttons start ImagePickerActivity and MyCreationActivity. Launched with the ToHome
 * extra set to true, it shows the home view at once.
 */
package com.melledor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.melledor.Activities.MyCreationActivity;
import com.melledor.Activities.SplashActivity;
import com.melledor.multiselect.ImagePickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Starts the app from its launcher, as the README's start command does. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsSplashThenHomeWhoseButtonsOpenThePickerAndMyCreation() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splashView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.homeView).getVisibility());

        // Three seconds of looper time lets the splash's delayed switch run, so the test passes
        // only while that delay is at most three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.splashView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeView).getVisibility());

        // getNextStartedActivity consumes each started intent, so the second assertion sees only
        // the intent from the second click.
        activity.findViewById(R.id.btnCollage).performClick();
        assertEquals(ImagePickerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btnMyCreation).performClick();
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void toHomeSkipsTheSplash() {
        // With ToHome true, the home view is already showing right after setup, with no looper
        // idling.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("ToHome", true);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.splashView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeView).getVisibility());
    }
}
