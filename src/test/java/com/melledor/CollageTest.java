/*
 * Runs the collage feature under Robolectric as a user would, using CollageFlow's helpers. Each
 * test writes two solid photos, picks them in the picker and opens the collage screen that the
 * picker starts. It then checks what the layout page shows, swapping slots and switching layouts,
 * saving the frame to a file, sharing it and laying a sticker over it. Several checks read static
 * state that the activities share, such as the picker's selected list and the last saved path.
 * Because of that, a test must open its own collage before reading that state.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.melledor.Activities.CollageEditingActivity;
import com.melledor.Activities.ShareActivity;
import com.melledor.Activities.StickerActivity;
import com.melledor.collage2.Collage_2_1;
import com.melledor.collage2.Collage_2_2;
import com.melledor.multiselect.ImagePickerActivity;
import com.melledor.parser.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

/**
 * Native graphics gives real bitmap pixels, so getPixel, compress and decodeFile return the
 * colours drawn rather than blanks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    /**
     * Grid position 0 is the red photo and position 1 the blue one, as the slot checks below show;
     * the order of the taps decides which slot each photo fills.
     */
    private File red, blue;

    @Before
    public void setUp() throws IOException {
        // Each photo is 60 by 40 and a single colour, so any pixel near the centre gives its
        // colour whatever scaling the page applies.
        red = photo("a_red.png", Color.RED, 60, 40);
        blue = photo("b_blue.png", Color.BLUE, 60, 40);
    }

    /**
     * The fragment in collageContainer is the layout page now shown; its class tells which layout
     * the screen is on.
     */
    private static Fragment page(CollageEditingActivity collage) {
        return collage.getFragmentManager().findFragmentById(R.id.collageContainer);
    }

    /** The photo a slot shows: Glide cross-fades into it from the placeholder. */
    private static Drawable picture(ImageView slot) {
        Drawable drawable = slot.getDrawable();
        // While the fade runs, layer 1 of the TransitionDrawable is the target photo. Without a
        // fade, the slot holds the photo, or the placeholder, directly.
        return drawable instanceof TransitionDrawable ? ((TransitionDrawable) drawable).getDrawable(1) : drawable;
    }

    private static int shownColor(ImageView slot) {
        // The cast fails until the photo has loaded, so each caller first waits on loaded.
        Bitmap bitmap = ((GlideBitmapDrawable) picture(slot)).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static boolean loaded(ImageView slot) {
        return picture(slot) instanceof GlideBitmapDrawable;
    }

    /**
     * Tapping position 1 before position 0 puts blue in the first slot. This shows that the tap
     * order, not the grid order, sets the slot order.
     */
    @Test
    public void pickingTwoPhotosShowsBothInTheFirstLayoutAndSwitchingKeepsThem() throws Exception {
        CollageEditingActivity collage = openCollage(pick(1, 0));
        assertTrue(page(collage) instanceof Collage_2_1);
        ImageView first = slot(collage, R.id.iv_Image1), second = slot(collage, R.id.iv_Image2);
        // A slot's tag is the Uri parsed from the file's bare absolute path, with no scheme, so
        // that is what the test compares against.
        assertEquals(Uri.parse(blue.getAbsolutePath()), first.getTag());
        assertEquals(Uri.parse(red.getAbsolutePath()), second.getTag());
        // Glide loads off the main thread; waitFor idles the looper until both slots hold bitmaps.
        assertTrue(waitFor(() -> loaded(first) && loaded(second)));
        assertEquals(Color.BLUE, shownColor(first));
        assertEquals(Color.RED, shownColor(second));

        ViewGroup layoutButtons = (ViewGroup) collage.findViewById(R.id.layoutButtons);
        // The collage screen offers 12 layouts for two photos; child 0 is Collage_2_1, which the
        // screen opens first, and child 1 is Collage_2_2.
        assertEquals(12, layoutButtons.getChildCount());
        layoutButtons.getChildAt(1).performClick();
        settle();
        // Switching builds a new page, so the slots are looked up again rather than reused.
        assertTrue(page(collage) instanceof Collage_2_2);
        assertEquals(Uri.parse(blue.getAbsolutePath()), slot(collage, R.id.iv_Image1).getTag());
        assertEquals(Uri.parse(red.getAbsolutePath()), slot(collage, R.id.iv_Image2).getTag());
    }

    @Test
    public void pickingOnePhotoIsRefused() {
        // With one tap the Done button refuses, toasts the 2 to 6 rule and starts nothing.
        ImagePickerActivity picker = pick(0);
        assertEquals("Select 2 to 6 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void longPressDragAndDropSwapsTwoSlots() throws Exception {
        CollageEditingActivity collage = openCollage(pick(0, 1));
        ImageView first = slot(collage, R.id.iv_Image1), second = slot(collage, R.id.iv_Image2);
        assertTrue(waitFor(() -> loaded(first) && loaded(second)));

        drag(collage, first, second);

        assertEquals(Uri.parse(blue.getAbsolutePath()), first.getTag());
        assertEquals(Uri.parse(red.getAbsolutePath()), second.getTag());
        assertEquals(Color.BLUE, shownColor(first));
        assertEquals(Color.RED, shownColor(second));
        // The picker's list follows, so the next layout shows the swapped order too.
        assertEquals(Arrays.asList(Uri.parse(blue.getAbsolutePath()), Uri.parse(red.getAbsolutePath())), ImagePickerActivity.mSelectedImages);
        ((ViewGroup) collage.findViewById(R.id.layoutButtons)).getChildAt(1).performClick();
        // The page after a layout switch is filled from the picker's list, so blue in its first
        // slot proves that the swap was written back to that list.
        settle();
        assertEquals(Uri.parse(blue.getAbsolutePath()), slot(collage, R.id.iv_Image1).getTag());
    }

    /**
     * Save must write a file that matches the frame on screen, list it under the app's edit folder
     * and go on to the share screen.
     */
    @Test
    public void saveWritesTheCollageThatMyCreationListsAndOpensShare() throws Exception {
        CollageEditingActivity collage = openCollage(pick(0, 1));
        assertTrue(waitFor(() -> loaded(slot(collage, R.id.iv_Image1)) && loaded(slot(collage, R.id.iv_Image2))));

        // Robolectric's window draws no frames: draw one, and let Glide's cross-fades run out.
        View frame = collage.findViewById(R.id.collageFrame);
        // Drawing once into a throwaway bitmap gives the views a pass of onDraw. The one-second
        // idle then runs out Glide's cross-fades, so the save captures the photos rather than the
        // placeholders.
        frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        collage.findViewById(R.id.btnSave).performClick();
        // finaleShareUri is the static path that save sets for the share screen; it holds a plain
        // file path.
        File saved = new File(CollageEditingActivity.finaleShareUri);
        try {
            Bitmap image = BitmapFactory.decodeFile(saved.getAbsolutePath());
            assertEquals(frame.getWidth(), image.getWidth());
            // Collage_2_1 is two columns: red on the left, blue on the right.
            assertEquals(Color.RED, nearest(image.getPixel(image.getWidth() / 4, image.getHeight() / 2)));
            // For a frame of width w, x = w/4 falls inside the left column and 3w/4 inside the
            // right one, away from any border between them. nearest absorbs the small colour drift
            // of the saved encoding.
            assertEquals(Color.BLUE, nearest(image.getPixel(image.getWidth() * 3 / 4, image.getHeight() / 2)));

            // IMAGEALLARY is a static list that listAllImages adds to, so it is cleared first;
            // otherwise a path found by an earlier test could satisfy the check.
            Utils.IMAGEALLARY.clear();
            Utils.listAllImages(new File("/mnt/sdcard/" + Utils.Edit_Folder_name));
            assertTrue(Utils.IMAGEALLARY.contains(saved.getAbsolutePath()));
            assertEquals(ShareActivity.class.getName(), shadowOf(collage).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // The file is deleted even when a check fails, so later scans of the edit folder do
            // not see it.
            saved.delete();
        }
    }

    @Test
    public void shareSendsTheSavedFileToTheChosenAppOrSaysItIsMissing() {
        // Both statics are set by hand, so ShareActivity can be built without a save; the red
        // photo plays the saved collage.
        CollageEditingActivity.finaleShareUri = red.getAbsolutePath();
        CollageEditingActivity.finalBitmap = BitmapFactory.decodeFile(red.getAbsolutePath());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();

        share.findViewById(R.id.ivWhatsapp).performClick();
        // The first share button starts an intent aimed at its app's package. The file travels as
        // a content Uri under the app's own authority, not as a file path.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("content", sent.getData().getScheme());
        assertEquals("com.melledor", sent.getData().getAuthority());

        // With checkActivities on, Robolectric throws when no installed activity matches a started
        // intent. The second share button hits that case and must answer with its not-installed
        // toast instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        share.findViewById(R.id.ivFacebook).performClick();
        assertEquals("Facebook doesn't installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStickerPickedFromTheCollageShowsOverItAndIsSaved() throws Exception {
        // The controller is kept so the collage can be paused and resumed around the sticker
        // picker, as a real launch would do.
        ActivityController<CollageEditingActivity> controller = Robolectric.buildActivity(CollageEditingActivity.class,
                shadowOf(pick(0, 1)).getNextStartedActivity()).setup();
        CollageEditingActivity collage = controller.get();
        collage.findViewById(R.id.btnStickers).performClick();
        Intent next = shadowOf(collage).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), next.getComponent().getClassName());
        // The sticker picker is built from the collage's intent. No result is handed back, so the
        // sticker must appear through the collage's resume alone.
        controller.pause();

        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, next).setup().get();
        settle();
        // The sticker grid lives in the picker's first support fragment, not in the activity's own
        // layout.
        RecyclerView grid = (RecyclerView) picker.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerView);
        // Tapping cell 0 chooses sticker_love_1 and finishes the picker at once.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(picker.isFinishing());
        controller.resume();

        ImageView sticker = (ImageView) collage.findViewById(R.id.ivSticker);
        assertEquals(View.VISIBLE, sticker.getVisibility());
        assertEquals(R.drawable.sticker_love_1, shadowOf(sticker.getDrawable()).getCreatedFromResId());
        settle();
        collage.findViewById(R.id.btnSave).performClick();
        File saved = new File(CollageEditingActivity.finaleShareUri);
        try {
            Bitmap image = BitmapFactory.decodeFile(saved.getAbsolutePath());
            // The sticker sits over the collage's centre, so the saved image's centre pixel must
            // match the centre of the sticker art. A drift of up to 8 per channel is allowed for
            // scaling and encoding.
            int centre = image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
            Bitmap art = BitmapFactory.decodeResource(collage.getResources(), R.drawable.sticker_love_1);
            int colour = art.getPixel(art.getWidth() / 2, art.getHeight() / 2);
            assertEquals(Color.red(colour), Color.red(centre), 8);
            assertEquals(Color.green(colour), Color.green(centre), 8);
            assertEquals(Color.blue(colour), Color.blue(centre), 8);
        } finally {
            saved.delete();
        }
    }
}
