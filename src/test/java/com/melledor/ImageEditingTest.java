/*
 * Checks the photo editor reached from a collage slot under Robolectric. A tap on a slot starts
 * ImageEditingActivity for a result, the test drives rotate, Done or back, and then hands the
 * result code back to the collage. The collage must then replace that slot's entry in the picker's
 * shared list with the edited file and reload it. Some tests hold AsyncTask work in a queue
 * through ShadowPausedAsyncTask. They then run the queue on a worker thread after a second edit,
 * or after the collage is destroyed, to test reloads that finish late.
 */
package com.melledor;

import static com.melledor.CollageFlow.drag;
import static com.melledor.CollageFlow.nearest;
import static com.melledor.CollageFlow.openCollage;
import static com.melledor.CollageFlow.photo;
import static com.melledor.CollageFlow.pick;
import static com.melledor.CollageFlow.settle;
import static com.melledor.CollageFlow.slot;
import static com.melledor.CollageFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.melledor.Activities.CollageEditingActivity;
import com.melledor.Activities.ImageEditingActivity;
import com.melledor.multiselect.ImagePickerActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Native graphics gives real pixels and sizes, so the rotated file's dimensions and colours can be
 * read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditingTest {

    /** Taps a slot of the collage's page and opens the editor it starts. */
    private static ImageEditingActivity edit(CollageEditingActivity collage, int slotId) {
        slot(collage, slotId).performClick();
        // peek leaves the request queued, so returnResult can take it later and deliver the
        // editor's code to the collage.
        Intent intent = shadowOf(collage).peekNextStartedActivityForResult().intent;
        assertEquals(ImageEditingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageEditingActivity.class, intent).setup().get();
    }

    /** Hands the editor's result back to the page that asked for it. */
    private static void returnResult(CollageEditingActivity collage, ImageEditingActivity editor) {
        ShadowActivity.IntentForResult request = shadowOf(collage).getNextStartedActivityForResult();
        // The result carries only the code, with null data, so the collage must learn what changed
        // from its own state.
        shadowOf(collage).receiveResult(request.intent, shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void rotatingOnceAndDoneReplacesTheSlotWithTheTurnedPhoto() throws Exception {
        File red = photo("a_red.png", Color.RED, 60, 40);
        photo("b_blue.png", Color.BLUE, 60, 40);
        CollageEditingActivity collage = openCollage(pick(0, 1));
        ImageEditingActivity editor = edit(collage, R.id.iv_Image1);
        // selectedUri is the static that the collage sets to the tapped slot's Uri before it
        // starts the editor.
        assertEquals(Uri.parse(red.getAbsolutePath()), CollageEditingActivity.selectedUri);

        editor.findViewById(R.id.btnRotate).performClick();
        editor.findViewById(R.id.btnDone).performClick();
        assertTrue(editor.isFinishing());
        // Done with an edit finishes the editor with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        returnResult(collage, editor);

        // The edit writes a new file, and its path replaces the first entry of the selected list.
        Uri edited = ImagePickerActivity.mSelectedImages.get(0);
        assertNotEquals(Uri.parse(red.getAbsolutePath()), edited);
        Bitmap turned = BitmapFactory.decodeFile(edited.toString());
        // The source is 60 by 40, so one rotate giving 40 by 60 shows a quarter turn.
        assertEquals(40, turned.getWidth());
        assertEquals(60, turned.getHeight());
        ImageView slot = slot(collage, R.id.iv_Image1);
        assertEquals(edited, slot.getTag());
        // The slot reloads from the new file asynchronously, so the test waits until it shows red
        // at the page's size.
        assertTrue(waitFor(() -> reloaded(slot, Color.RED)));
    }

    /** Turns the photo in the editor once, taps Done and hands the result back. */
    private static void rotate(CollageEditingActivity collage, int slotId) {
        ImageEditingActivity editor = edit(collage, slotId);
        editor.findViewById(R.id.btnRotate).performClick();
        editor.findViewById(R.id.btnDone).performClick();
        returnResult(collage, editor);
    }

    /** Whether the slot shows the edited file, reloaded at the pages' 700x700 cap. */
    private static boolean reloaded(ImageView slot, int color) {
        // After an edit, the slot holds a plain BitmapDrawable set by the reload, not Glide's
        // drawable, so anything else means the reload has not landed yet.
        if (!(slot.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) slot.getDrawable()).getBitmap();
        // The reload is capped at 700 by 700, so the centre is (350, 350); nearest absorbs the
        // colour drift of the saved file.
        return bitmap.getWidth() == 700 && bitmap.getHeight() == 700 && nearest(bitmap.getPixel(350, 350)) == color;
    }

    /**
     * With the executor overridden, AsyncTask work collects here instead of running, so a test
     * decides when the reloads start.
     */
    private final List<Runnable> queued = new ArrayList<>();

    @After
    public void runTasksAsBefore() {
        // reset restores the default executor so that one test's override cannot hold back tasks
        // in the next test.
        ShadowPausedAsyncTask.reset();
    }

    /** Runs the queued reloads on a worker thread, as AsyncTask's pool would, and fails on a crash. */
    private void runQueued() throws InterruptedException {
        AtomicReference<Throwable> crash = new AtomicReference<>();
        // Running the reloads off the main thread matches AsyncTask's pool. A throw there would
        // not fail the test by itself, so it is caught and recorded.
        Thread worker = new Thread(() -> {
            try {
                queued.forEach(Runnable::run);
            } catch (Throwable e) {
                crash.set(e);
            }
        });
        worker.start();
        // waitFor idles the main looper while the worker runs, so results the tasks post back are
        // delivered in the meantime.
        assertTrue(waitFor(() -> !worker.isAlive()));
        assertNull(crash.get());
    }

    @Test
    public void editingASwappedSlotReplacesThePhotoItShows() throws Exception {
        File red = photo("a_red.png", Color.RED, 60, 40);
        File blue = photo("b_blue.png", Color.BLUE, 60, 40);
        CollageEditingActivity collage = openCollage(pick(0, 1));
        // After the swap, the first slot shows blue and the list reads blue, then red.
        drag(collage, slot(collage, R.id.iv_Image1), slot(collage, R.id.iv_Image2));

        rotate(collage, R.id.iv_Image1);
        // Editing the first slot replaces entry 0, now blue, and leaves red at entry 1; the reload
        // must show the rotated blue.
        assertEquals(Uri.parse(red.getAbsolutePath()), ImagePickerActivity.mSelectedImages.get(1));
        Uri edited = ImagePickerActivity.mSelectedImages.get(0);
        assertNotEquals(Uri.parse(blue.getAbsolutePath()), edited);
        assertEquals(edited, slot(collage, R.id.iv_Image1).getTag());
        assertTrue(waitFor(() -> reloaded(slot(collage, R.id.iv_Image1), Color.BLUE)));
    }

    @Test
    public void aSecondEditBeforeTheFirstReloadEndsGoesToItsOwnSlot() throws Exception {
        photo("a_red.png", Color.RED, 60, 40);
        photo("b_blue.png", Color.BLUE, 60, 40);
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        CollageEditingActivity collage = openCollage(pick(0, 1));

        // Both edits are queued before either reload runs. Each must still land in the slot it was
        // made for, rather than both landing in the slot edited last.
        rotate(collage, R.id.iv_Image1);
        rotate(collage, R.id.iv_Image2);
        runQueued();
        assertEquals(ImagePickerActivity.mSelectedImages.get(1), slot(collage, R.id.iv_Image2).getTag());
        assertTrue(waitFor(() -> reloaded(slot(collage, R.id.iv_Image1), Color.RED)
                && reloaded(slot(collage, R.id.iv_Image2), Color.BLUE)));
    }

    @Test
    public void leavingTheCollageWhileTheReloadRunsDoesNotCrash() throws Exception {
        photo("a_red.png", Color.RED, 60, 40);
        photo("b_blue.png", Color.BLUE, 60, 40);
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        ActivityController<CollageEditingActivity> controller = Robolectric.buildActivity(CollageEditingActivity.class,
                shadowOf(pick(0, 1)).getNextStartedActivity()).setup();

        rotate(controller.get(), R.id.iv_Image1);
        // The collage is destroyed while its reload waits in the queue. The test passes only if
        // the late run and its posted result throw nothing.
        controller.pause().stop().destroy();
        runQueued();
        settle();
    }

    @Test
    public void backWithoutAnEditLeavesTheSlotAsItWas() throws Exception {
        photo("a_red.png", Color.RED, 60, 40);
        File blue = photo("b_blue.png", Color.BLUE, 60, 40);
        CollageEditingActivity collage = openCollage(pick(0, 1));
        ImageEditingActivity editor = edit(collage, R.id.iv_Image2);

        // Back finishes the editor without an edit, so the collage must keep its list entry and
        // tag, with isChanged still false.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        returnResult(collage, editor);

        assertFalse(CollageEditingActivity.isChanged);
        assertEquals(Uri.parse(blue.getAbsolutePath()), ImagePickerActivity.mSelectedImages.get(1));
        assertEquals(Uri.parse(blue.getAbsolutePath()), slot(collage, R.id.iv_Image2).getTag());
    }
}
