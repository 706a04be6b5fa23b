package com.melledor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.melledor.Activities.CollageEditingActivity;
import com.melledor.multiselect.ImagePickerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /** A slot of the page that the collage screen shows. */
    static ImageView slot(CollageEditingActivity collage, int id) {
        return (ImageView) collage.getFragmentManager().findFragmentById(R.id.collageContainer).getView().findViewById(id);
    }
}
