/*
 * Runs the exit screen against the StandInBackend server that a test starts. Backing out of the
 * home screen must open the exit screen. The screen must show the served apps in their cards, and
 * a tap on an app must open its store page. With nothing listening, the screen must toast the
 * connection message and hide its loader. Each test waits on the loader's visibility, because the
 * reply arrives on a network thread and is only delivered when the main looper is idled.
 */
package com.melledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melledor.Activities.ExitScreen;
import com.melledor.Activities.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExitScreenTest {

    /**
     * tearDown runs after both tests; the second test never starts a backend, so it passes null.
     */
    private StandInBackend backend;

    @After
    public void tearDown() throws InterruptedException {
        StandInBackend.stop(backend);
    }

    /** Opens the exit screen and waits, a few seconds at most, until its loader goes. */
    private static ExitScreen open(Intent intent) throws InterruptedException {
        ExitScreen activity = Robolectric.buildActivity(ExitScreen.class, intent).setup().get();
        // Each round idles the looper for 50 ms and sleeps 50 ms so the network thread can answer,
        // for at most 100 rounds. The progress bar going means the reply, or the failure, has been
        // handled.
        for (int i = 0; i < 100 && activity.findViewById(R.id.pb).getVisibility() == View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // A last idle lets the lists bind and lay out their rows, so
        // findViewHolderForAdapterPosition finds them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    private static View item(ExitScreen activity, int list, int position) {
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(ExitScreen activity, int list, int position) {
        return ((TextView) item(activity, list, position).findViewById(R.id.tvName)).getText().toString();
    }

    @Test
    public void backOnHomeOpensTheServedAppsAndATapOpensTheStorePage() throws Exception {
        backend = StandInBackend.start();
        // With ToHome set, back on the home screen finishes it and starts ExitScreen, instead of
        // just closing.
        Intent toHome = new Intent(Intent.ACTION_MAIN).putExtra("ToHome", true);
        SplashActivity home = Robolectric.buildActivity(SplashActivity.class, toHome).setup().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitScreen.class.getName(), next.getComponent().getClassName());

        ExitScreen activity = open(next);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card1).getVisibility());
        // For the served reply, the second card stays hidden while the first and third show; each
        // list holds its section's apps in order.
        assertEquals(View.GONE, activity.findViewById(R.id.card2).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card3).getVisibility());
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_1)).getAdapter().getItemCount());
        assertEquals("Red Notes", name(activity, R.id.rv_1, 0));
        assertEquals("Green Tasks", name(activity, R.id.rv_1, 1));
        assertEquals("Blue Weather", name(activity, R.id.rv_3, 0));
        assertNotNull(((ImageView) item(activity, R.id.rv_3, 0).findViewById(R.id.ivIcon)).getDrawable());

        // The second app of the first list opens the Play store page built from its package name.
        item(activity, R.id.rv_1, 1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.greentasks", store.getDataString());
    }

    @Test
    public void withNothingListeningShowsTheConnectionToast() throws Exception {
        // proxyToNothing leaves the request without a server, so the request fails and the screen
        // takes its error path.
        StandInBackend.proxyToNothing();
        ExitScreen activity = open(new Intent());
        assertEquals(activity.getString(R.string.msg_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.pb).getVisibility());
    }
}
