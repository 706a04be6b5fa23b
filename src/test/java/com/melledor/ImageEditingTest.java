package com.melledor;

import static com.melledor.CollageFlow.openCollage;
import static com.melledor.CollageFlow.photo;
import static com.melledor.CollageFlow.pick;
import static com.melledor.CollageFlow.slot;
import static com.melledor.CollageFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ImageEditingTest {

    /** Taps a slot of the collage's page and opens the editor it starts. */
    private static ImageEditingActivity edit(CollageEditingActivity collage, int slotId) {
        slot(collage, slotId).performClick();
        Intent intent = shadowOf(collage).peekNextStartedActivityForResult().intent;
        assertEquals(ImageEditingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ImageEditingActivity.class, intent).setup().get();
    }

    /** Hands the editor's result back to the page that asked for it. */
    private static void returnResult(CollageEditingActivity collage, ImageEditingActivity editor) {
        ShadowActivity.IntentForResult request = shadowOf(collage).getNextStartedActivityForResult();
        shadowOf(collage).receiveResult(request.intent, shadowOf(editor).getResultCode(), null);
    }

    @Test
    public void rotatingOnceAndDoneReplacesTheSlotWithTheTurnedPhoto() throws Exception {
        File red = photo("a_red.png", Color.RED, 60, 40);
        photo("b_blue.png", Color.BLUE, 60, 40);
        CollageEditingActivity collage = openCollage(pick(0, 1));
        ImageEditingActivity editor = edit(collage, R.id.iv_Image1);
        assertEquals(Uri.parse(red.getAbsolutePath()), CollageEditingActivity.selectedUri);

        editor.findViewById(R.id.btnRotate).performClick();
        editor.findViewById(R.id.btnDone).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        returnResult(collage, editor);

        Uri edited = ImagePickerActivity.mSelectedImages.get(0);
        assertNotEquals(Uri.parse(red.getAbsolutePath()), edited);
        Bitmap turned = BitmapFactory.decodeFile(edited.toString());
        assertEquals(40, turned.getWidth());
        assertEquals(60, turned.getHeight());
        ImageView slot = slot(collage, R.id.iv_Image1);
        assertEquals(edited, slot.getTag());
        assertTrue(waitFor(() -> slot.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) slot.getDrawable()).getBitmap().getWidth() == 40));
    }

    @Test
    public void backWithoutAnEditLeavesTheSlotAsItWas() throws Exception {
        photo("a_red.png", Color.RED, 60, 40);
        File blue = photo("b_blue.png", Color.BLUE, 60, 40);
        CollageEditingActivity collage = openCollage(pick(0, 1));
        ImageEditingActivity editor = edit(collage, R.id.iv_Image2);

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        returnResult(collage, editor);

        assertFalse(CollageEditingActivity.isChanged);
        assertEquals(Uri.parse(blue.getAbsolutePath()), ImagePickerActivity.mSelectedImages.get(1));
        assertEquals(Uri.parse(blue.getAbsolutePath()), slot(collage, R.id.iv_Image2).getTag());
    }
}
