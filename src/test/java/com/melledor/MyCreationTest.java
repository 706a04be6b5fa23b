/*
 * Drives MyCreationActivity under Robolectric against JPEG files written into a folder on the
 * emulated external storage. Each test saves images, opens the activity, then clicks grid cells,
 * the close icon or the delete button. It checks visibilities, check marks, Utils.IMAGEALLARY and
 * the files on disk. setUp grants read permission and empties the folder before each test, and
 * clearFolder empties it again afterwards, so no file carries over between tests. After each
 * interaction, settle() runs the main looper's pending work so the views are up to date before the
 * asserts.
 */
package com.melledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melledor.Activities.MyCreationActivity;
import com.melledor.parser.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    /**
     * The folder the tests fill, built under /mnt/sdcard from Utils.Edit_Folder_name; clearFolder
     * deletes only its files, so the folder itself stays.
     */
    private final File folder = new File("/mnt/sdcard/" + Utils.Edit_Folder_name);

    @Before
    public void setUp() {
        // Granted by default so open() can list the files; the permission tests deny it again
        // themselves before opening the activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Removes leftovers first; mkdirs then creates the folder if it is missing, so save()
        // always has somewhere to write.
        clearFolder();
        folder.mkdirs();
    }

    @After
    public void clearFolder() {
        // listFiles returns null when the folder does not exist, hence the check before looping.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private File save(String name) throws IOException {
        File file = new File(folder, name);
        // An 8x8 red bitmap compressed as JPEG at quality 90 gives a small but valid image file
        // under the requested name.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static void settle() {
        // Advances the main looper's clock by 500 ms and runs everything that falls due, delayed
        // posts as well as immediate ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static MyCreationActivity open() {
        // setup() takes the activity through create, start and resume to visible, so the grid is
        // attached before settle() drains its pending work.
        MyCreationActivity activity = Robolectric.buildActivity(MyCreationActivity.class).setup().get();
        settle();
        return activity;
    }

    private static boolean marked(RecyclerView grid, int position) {
        // A cell counts as marked when its ivCheck view is VISIBLE;
        // findViewHolderForAdapterPosition returns only bound holders, so the position must be
        // laid out.
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ivCheck).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsNewestFirstAndDeletesTheMarkedImage() throws IOException {
        // Two files that differ only in the number in their names; the asserts below expect the
        // second one saved to be listed first.
        File older = save("Collage_1700000000000.jpg");
        File newer = save("Collage_1700000005000.jpg");
        MyCreationActivity activity = open();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.photosGridView);
        assertEquals(View.GONE, activity.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(newer.getAbsolutePath(), Utils.IMAGEALLARY.get(0));

        // A long click enters selection mode and marks that cell; after it, plain clicks toggle
        // marks, so cell 1 goes marked, then unmarked again.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle();
        assertEquals(View.VISIBLE, activity.ic_Close.getVisibility());
        assertEquals(View.VISIBLE, activity.fabDelete.getVisibility());
        assertTrue(marked(grid, 0));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertTrue(marked(grid, 1));
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        assertFalse(marked(grid, 1));

        // Only cell 0 is still marked, so only newer is deleted; the activity then starts
        // MyCreationActivity again, as the next started intent shows.
        activity.fabDelete.performClick();
        assertFalse(newer.exists());
        assertTrue(older.exists());
        assertEquals(MyCreationActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A fresh activity reads the folder again and finds only older.
        RecyclerView reloaded = (RecyclerView) open().findViewById(R.id.photosGridView);
        assertEquals(1, reloaded.getAdapter().getItemCount());
        assertEquals(older.getAbsolutePath(), Utils.IMAGEALLARY.get(0));
    }

    @Test
    public void closeLeavesSelectionModeAndClearsTheMarks() throws IOException {
        File image = save("Collage_1700000000000.jpg");
        MyCreationActivity activity = open();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.photosGridView);
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle();
        activity.ic_Close.performClick();
        settle();
        assertEquals(View.INVISIBLE, activity.ic_Close.getVisibility());
        assertFalse(marked(grid, 0));

        // Once selection mode is left, a plain click marks nothing, so delete has nothing to
        // remove and the file stays.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertFalse(marked(grid, 0));
        activity.fabDelete.performClick();
        assertTrue(image.exists());
    }

    @Test
    public void grantingTheAskedPermissionShowsTheSavedImages() throws IOException {
        // Denying the permission makes open() ask for it and show the placeholder; IMAGEALLARY is
        // static, so it is cleared of paths an earlier test may have left.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Utils.IMAGEALLARY.clear();
        File image = save("Collage_1700000000000.jpg");
        MyCreationActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideoimage).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Answers the activity's own request, using its request code, as the system would after
        // the user grants it.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.photosGridView);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(1, grid.getAdapter().getItemCount());

        // Shows the list works after the grant: marking and deleting the one image removes its
        // file.
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        settle();
        activity.fabDelete.performClick();
        assertFalse(image.exists());
    }

    @Test
    public void aDenialWithDontAskAgainIsNotAskedAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MyCreationActivity activity = open();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // With "don't ask again" ticked, Android answers every further request at once.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, false);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame passes only if the denial triggers no further requestPermissions call, since
        // any new request would replace the shadow's last one.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void noSavedImageShowsThePlaceholder() {
        // The folder is empty after setUp, so the placeholder shows and the grid is GONE.
        MyCreationActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.novideoimage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.photosGridView).getVisibility());
    }
}
