/*
 * Places a TouchImageView holding a blank 100x100 bitmap as the whole content of a plain activity
 * and feeds it synthetic MotionEvents built by touch(). Each test reads the view's image matrix
 * before and after a gesture, or counts calls to the click listener set in setUp. The tests check
 * that a one-finger drag translates the image, that a two-finger spread scales it up, and that
 * only a tap without movement clicks.
 */
package com.melledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.melledor.ImageViews.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {

    private TouchImageView slot;
    private int clicks;
    /**
     * Event clock shared by all events in a test; touch() advances it 20 ms per event, so events
     * arrive in increasing time order.
     */
    private long downTime;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        slot = new TouchImageView(activity);
        // CENTER_CROP sets the starting matrix; the tests compare only against values read after
        // layout, never against fixed numbers.
        slot.setScaleType(ImageView.ScaleType.CENTER_CROP);
        slot.setImageBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clicks++;
            }
        });
        activity.setContentView(slot);
        // Runs layout so the view has a size and an initial image matrix before any touch.
        shadowOf(Looper.getMainLooper()).idle();
        downTime = SystemClock.uptimeMillis();
    }

    /** Sends one touch event; each finger is an x, y pair. */
    private void touch(int action, float... xy) {
        // The pointer count is half the number of coordinates, so (0,100, 300,100) gives two
        // fingers with ids 0 and 1; an odd trailing value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        downTime += 20;
        // Down time and event time both use the advanced clock; the remaining arguments set meta
        // state 0, button state 0, precision 1 by 1, device 0, edge flags 0, source 0 and flags 0.
        MotionEvent event = MotionEvent.obtain(downTime, downTime, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        slot.dispatchTouchEvent(event);
        event.recycle();
        // Runs anything the view posted while handling the event, such as a click after ACTION_UP,
        // before the test reads clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private float[] matrix() {
        float[] values = new float[9];
        // Returns the nine matrix values, which the tests index with Matrix.MTRANS_X, MTRANS_Y and
        // MSCALE_X.
        new Matrix(slot.getImageMatrix()).getValues(values);
        return values;
    }

    @Test
    public void oneFingerMovesThePictureWithoutClicking() {
        float[] before = matrix();
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 70, 60);
        touch(MotionEvent.ACTION_MOVE, 90, 80);
        touch(MotionEvent.ACTION_UP, 90, 80);
        float[] after = matrix();
        // The finger moved from (50,50) to (90,80), so the translation must grow by 40 in x and 30
        // in y, within 0.01.
        assertEquals(before[Matrix.MTRANS_X] + 40, after[Matrix.MTRANS_X], 0.01);
        assertEquals(before[Matrix.MTRANS_Y] + 30, after[Matrix.MTRANS_Y], 0.01);
        assertEquals(0, clicks);
    }

    @Test
    public void pinchZoomsThePicture() {
        float before = matrix()[Matrix.MSCALE_X];
        touch(MotionEvent.ACTION_DOWN, 0, 100);
        // The second finger goes down with pointer index 1 encoded in the action's index bits; the
        // fingers start 300 apart.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0, 100, 300, 100);
        touch(MotionEvent.ACTION_MOVE, -50, 100, 350, 100);
        // The spread grows from 300 to 500, a factor of about 1.67, so the check for more than 1.2
        // times the starting scale leaves slack.
        touch(MotionEvent.ACTION_MOVE, -100, 100, 400, 100);
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), -100, 100, 400, 100);
        touch(MotionEvent.ACTION_UP, -100, 100);
        assertTrue(matrix()[Matrix.MSCALE_X] > before * 1.2f);
        assertEquals(0, clicks);
    }

    @Test
    public void aTapStillClicks() {
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        // Down and up at the same point with no move in between must give exactly one click.
        touch(MotionEvent.ACTION_UP, 50, 50);
        assertEquals(1, clicks);
    }
}
