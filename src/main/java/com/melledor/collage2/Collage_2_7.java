/*
 * Shows two picked images in a two-slot collage page, where a tap sends one slot to an image
 * editor and a long press drags one slot onto the other to swap them. Each slot's view tag holds
 * the Uri it shows. The static list shared with the picker is kept in step with those tags by the
 * editor-result handler and the drop handler. The editor exchange runs through static fields of
 * CollageEditingActivity: onClick writes the slot name and Uri, the editor sets isChanged, and
 * onActivityResult hands the new Uri to a background task that reloads it.
 */
package com.melledor.collage2;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melledor.Activities.CollageEditingActivity;
import com.melledor.Activities.ImageEditingActivity;
import com.melledor.ImageViews.TouchImageView;
import com.melledor.R;
import com.melledor.multiselect.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

public class Collage_2_7 extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * After bindView this is the picker's own list, so set and swap calls here change that list
     * too. Index 0 belongs to slot one and index 1 to slot two.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    private static final String TAG = "Collage_2_7";
    private View rootview;
    ImageView ivBackground;
    TouchImageView ivImg1, ivImg2;
    public static final int SELECT_URI = 20;
    private Bitmap bitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_2_7, container, false);
        // Must run before setImages, which reads image_uris and the view fields that bindView
        // fills.
        bindView();
        setImages();

        return rootview;
    }


    @Override
    public void onStart() {
        super.onStart();
        System.gc();
    }

    private void bindView() {
        image_uris = ImagePickerActivity.mSelectedImages;
        ivImg1 = (TouchImageView) rootview.findViewById(R.id.iv_Image1);
        ivImg1.setOnLongClickListener(new dragTouchListener());
        ivImg1.setOnClickListener(this);
        ivImg1.setOnDragListener(this);
        ivImg2 = (TouchImageView) rootview.findViewById(R.id.iv_Image2);
        ivImg2.setOnLongClickListener(new dragTouchListener());
        ivImg2.setOnClickListener(this);
        ivImg2.setOnDragListener(this);
    }

    private void setImages() {
        // Needs at least two Uris in the list. Each Uri's string is used as a file path. The tags
        // set below are what onClick and onDrag read to learn which file a slot currently shows.
        Glide.with(getActivity())
                .load(new File(image_uris.get(0).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg1);
        Glide.with(getActivity())
                .load(new File(image_uris.get(1).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg2);
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
    }

    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // The clip carries nothing; the dragged view travels as local state in a PassObject,
            // which onDrag reads back.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            view.startDrag(data, shadowBuilder, new PassObject(view), 0);
            // Returning true consumes the long press, so no click follows it and the editor does
            // not open.
            return true;
        }
    }

    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.SelectedImg = "img1";
                // The tag is read instead of image_uris.get(0) because a drop may have changed
                // what this slot shows.
                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;

            case R.id.iv_Image2:
                CollageEditingActivity.SelectedImg = "img2";
                CollageEditingActivity.selectedUri = (Uri) ivImg2.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_URI) {
                // Nothing changes unless the result is OK, the code is SELECT_URI and isChanged is
                // set; a cancel leaves list, tag and image as they were.
                if (CollageEditingActivity.isChanged) {
                    if (CollageEditingActivity.SelectedImg.equals("img1")) {
                        image_uris.set(0, CollageEditingActivity.selectedUri);
                        // The task is built here, while SelectedImg still names the slot, because
                        // its fields copy it. execute() then runs onPreExecute on this thread,
                        // which empties SelectedImg and resets isChanged.
                        new CacheClearAsyncTask().execute();
                        ivImg1.setTag(CollageEditingActivity.selectedUri);
                    } else if (CollageEditingActivity.SelectedImg.equals("img2")) {
                        image_uris.set(1, CollageEditingActivity.selectedUri);
                        new CacheClearAsyncTask().execute();
                        ivImg2.setTag(CollageEditingActivity.selectedUri);
                    }
                }
            }
        }
    }

    /**
     * Clears Glide's whole disk cache and then reloads the edited file at 700x700, so the slot
     * shows the file rather than a cached copy.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {

        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;

        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread, where Glide allows the disk cache to be cleared.
            Glide.get(context).clearDiskCache();
            try {
                // Blocks until Glide decodes the file, center-cropped to 700x700. Either exception
                // is only logged.
                myBitmap = Glide.with(context)
                        .load(new File(uri.toString()))
                        .asBitmap()
                        .centerCrop()
                        .into(700, 700)
                        .get();
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException " + e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Back on the main thread. The copied slot picks the view because onPreExecute has
            // already emptied the static SelectedImg.
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // Glide's memory cache must be cleared on the main thread, so this sits here and not
            // in doInBackground.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Every event returns true, so both slots keep receiving the whole drag; only the drop
        // acts.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            ImageView t = (ImageView) v;
            PassObject obj = (PassObject) event.getLocalState();
            ImageView b = (ImageView) obj.view;

            // Swap the images
            Drawable tDrawable = t.getDrawable();
            Drawable bDrawable = b.getDrawable();
            b.setImageDrawable(tDrawable);
            t.setImageDrawable(bDrawable);

            // Tags swap before the list because the list indices are looked up from the new tags.
            Uri imageUriTemp = (Uri) v.getTag();
            v.setTag(b.getTag());
            // Example: the list is [A, B] and slot one is dragged onto slot two, so v gets tag A
            // and b gets tag B. indexOf gives 1 and 0, and the swap yields [B, A], matching the
            // slots.
            b.setTag(imageUriTemp);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(b.getTag()));
        }

        return true;
    }
}
