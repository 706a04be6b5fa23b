package com.melledor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;

import com.melledor.Activities.CollageEditingActivity;
import com.melledor.multiselect.ImagePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app as a user does: photos on the device, picked in the picker, opened as a collage. */
class CollageFlow {

    static File photo(String name, int color, int width, int height) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM");
        folder.mkdirs();
        File file = new File(folder, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Idles the main looper until the condition holds, for at most about ten seconds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            settle();
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Opens the picker, taps the grid cells at the given positions in order and taps Done. */
    static ImagePickerActivity pick(int... positions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        settle();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.gridImages);
        for (int position : positions) {
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
            settle();
        }
        picker.findViewById(R.id.btnDone).performClick();
        return picker;
    }

    static CollageEditingActivity openCollage(ImagePickerActivity picker) {
        Intent next = shadowOf(picker).getNextStartedActivity();
        CollageEditingActivity collage = Robolectric.buildActivity(CollageEditingActivity.class, next).setup().get();
        settle();
        return collage;
    }

    /** JPEG shifts colours a little: the pure colour nearest to this one. */
    static int nearest(int color) {
        return Color.rgb(Color.red(color) > 127 ? 255 : 0, Color.green(color) > 127 ? 255 : 0, Color.blue(color) > 127 ? 255 : 0);
    }

    /** A slot of the page that the collage screen shows. */
    static ImageView slot(CollageEditingActivity collage, int id) {
        return (ImageView) collage.getFragmentManager().findFragmentById(R.id.collageContainer).getView().findViewById(id);
    }

    /** Long-presses one slot of the page and drops it on another. */
    static void drag(CollageEditingActivity collage, ImageView from, ImageView to) throws ClassNotFoundException {
        Fragment page = collage.getFragmentManager().findFragmentById(R.id.collageContainer);
        assertTrue(from.performLongClick());
        // Robolectric's window has no valid surface, so the system drag never starts: drop what
        // the page's long-press hands to startDrag as the drag's local state.
        Object dragged = ReflectionHelpers.callConstructor(Class.forName(page.getClass().getName() + "$PassObject"),
                ClassParameter.from(page.getClass(), page), ClassParameter.from(View.class, from));
        to.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(dragged).build());
    }
}
