/*
 * Shows a five-cell collage of the first five Uris in the picker's selection list, each read as a
 * file path and loaded through Glide. A tap stores the cell's slot name and Uri in static fields
 * of CollageEditingActivity and opens ImageEditingActivity. An OK result with isChanged set writes
 * the edited Uri into the list and the cell's tag, and CacheClearAsyncTask then clears Glide's
 * caches and reloads that cell. A long press starts a drag, and a drop swaps the two cells'
 * drawables, tags and list entries.
 */
package com.melledor.collage5;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipDescription;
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

/**
 * Serves as the click and drag listener for all five cells; long presses go to a separate
 * dragTouchListener per cell.
 */
public class Collage_5_3 extends Fragment implements View.OnClickListener, View.OnDragListener {
    private static final String TAG = "Collage_5_3";
    private View rootview;
    private Bitmap bitmap;
    ImageView ivBackground;
    TouchImageView ivImg1, ivImg2, ivImg3, ivImg4, ivImg5;

    /**
     * Static, so every instance shares it; bindView replaces this empty list before setImages
     * reads it.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    public static final int SELECT_URI = 20;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindView must run first, because setImages reads the list and the cell fields that
        // bindView assigns.
        rootview = inflater.inflate(R.layout.fragment_collage_5_3, container, false);
        bindView();
        setImages();
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only asks the runtime to collect garbage; the call may return without any collection.
        System.gc();
    }

    private void bindView() {
        // This is a reference, not a copy, so set and swap calls in this class write into
        // ImagePickerActivity.mSelectedImages itself.
        image_uris = ImagePickerActivity.mSelectedImages;
        ivImg1 = rootview.findViewById(R.id.iv_Image1);
        ivImg1.setOnLongClickListener(new dragTouchListener());
        ivImg1.setOnClickListener(this);
        ivImg1.setOnDragListener(this);

        ivImg2 = rootview.findViewById(R.id.iv_Image2);
        ivImg2.setOnLongClickListener(new dragTouchListener());
        ivImg2.setOnClickListener(this);
        ivImg2.setOnDragListener(this);

        ivImg3 = rootview.findViewById(R.id.iv_Image3);
        ivImg3.setOnLongClickListener(new dragTouchListener());
        ivImg3.setOnClickListener(this);
        ivImg3.setOnDragListener(this);

        ivImg4 = rootview.findViewById(R.id.iv_Image4);
        ivImg4.setOnLongClickListener(new dragTouchListener());
        ivImg4.setOnClickListener(this);
        ivImg4.setOnDragListener(this);

        ivImg5 = rootview.findViewById(R.id.iv_Image5);
        ivImg5.setOnLongClickListener(new dragTouchListener());
        ivImg5.setOnClickListener(this);
        ivImg5.setOnDragListener(this);
    }

    /**
     * Needs at least five entries, or get throws IndexOutOfBoundsException; entry 0 goes to ivImg1
     * through entry 4 to ivImg5.
     */
    private void setImages() {
        // The Uri's text is used as the file path; override(700, 700) caps the decoded size.
        Glide.with(getActivity())
                .load(new File(image_uris.get(0).toString()))
                .override(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg1);

        Glide.with(getActivity())
                .load(new File(image_uris.get(1).toString()))
                .override(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg2);

        Glide.with(getActivity())
                .load(new File(image_uris.get(2).toString()))
                .override(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg3);

        Glide.with(getActivity())
                .load(new File(image_uris.get(3).toString()))
                .override(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg4);

        Glide.with(getActivity())
                .load(new File(image_uris.get(4).toString()))
                .override(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg5);

        // These tags, not list positions, are what onClick and onDrag read, so each tag must
        // follow the image its cell shows.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));
        ivImg5.setTag(image_uris.get(4));
    }

    /**
     * The Intent carries nothing: slot name and Uri travel through static fields of
     * CollageEditingActivity, which onActivityResult reads back.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.iv_Image1:
                CollageEditingActivity.SelectedImg = "img1";
                // Taking the Uri from the tag means a cell that received another image by a drop
                // opens with the image it now shows.
                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;

            case R.id.iv_Image2:
                CollageEditingActivity.SelectedImg = "img2";
                CollageEditingActivity.selectedUri = (Uri) ivImg2.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;

            case R.id.iv_Image3:
                CollageEditingActivity.SelectedImg = "img3";
                CollageEditingActivity.selectedUri = (Uri) ivImg3.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;

            case R.id.iv_Image4:
                CollageEditingActivity.SelectedImg = "img4";
                CollageEditingActivity.selectedUri = (Uri) ivImg4.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;

            case R.id.iv_Image5:
                CollageEditingActivity.SelectedImg = "img5";
                CollageEditingActivity.selectedUri = (Uri) ivImg5.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;

        }
    }

    /**
     * Acts only on an OK result with code SELECT_URI and isChanged set. The slot name picks the
     * index, "img1" to 0 through "img5" to 4, so "img3" writes the edited Uri into entry 2 and
     * ivImg3's tag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI && CollageEditingActivity.isChanged) {
            if (CollageEditingActivity.SelectedImg.equals("img1")) {
                image_uris.set(0, CollageEditingActivity.selectedUri);
                // The task is built before execute() runs its onPreExecute, so it copies the slot
                // before SelectedImg is cleared. Resetting isChanged there keeps a repeated result
                // from being applied.
                new CacheClearAsyncTask().execute();
                // The task does not reset selectedUri, so it still holds the edited Uri here.
                ivImg1.setTag(CollageEditingActivity.selectedUri);
            } else if (CollageEditingActivity.SelectedImg.equals("img2")) {
                image_uris.set(1, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
                ivImg2.setTag(CollageEditingActivity.selectedUri);
            } else if (CollageEditingActivity.SelectedImg.equals("img3")) {
                image_uris.set(2, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
                ivImg3.setTag(CollageEditingActivity.selectedUri);
            } else if (CollageEditingActivity.SelectedImg.equals("img4")) {
                image_uris.set(3, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
                ivImg4.setTag(CollageEditingActivity.selectedUri);
            } else if (CollageEditingActivity.SelectedImg.equals("img5")) {
                image_uris.set(4, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
                ivImg5.setTag(CollageEditingActivity.selectedUri);
            }
        }
    }

    /**
     * Returning true for every event, ACTION_DRAG_STARTED included, is what lets a cell receive
     * the later drop.
     */
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {

        final int action = dragEvent.getAction();

        switch (action) {
            case DragEvent.ACTION_DROP:
                // Swap images and their URI tags between the dragged view and the drop target
                ImageView dropTargetView = (ImageView) view;
                // This is the PassObject built in onLongClick, which holds the dragged cell.
                final ImageView anotherView = (ImageView) ((PassObject) dragEvent.getLocalState()).view;
                final Drawable anotherDrawable = anotherView.getDrawable();
                anotherView.setImageDrawable(dropTargetView.getDrawable());
                dropTargetView.setImageDrawable(anotherDrawable);

                // Example: ivImg1 shows A (entry 0) and ivImg3 shows B (entry 2). Dropping ivImg1
                // onto ivImg3 leaves ivImg3 tagged A and ivImg1 tagged B.
                Uri dropedUri = (Uri) view.getTag();
                view.setTag(anotherView.getTag());
                // The swap then exchanges entries 0 and 2, giving [B, _, A, _, _]. A drop on
                // itself, or two equal Uris, makes indexOf return one index twice, and nothing
                // changes.
                anotherView.setTag(dropedUri);
                // Swap the shared list too, so it keeps matching what each slot shows.
                Collections.swap(image_uris, image_uris.indexOf(view.getTag()), image_uris.indexOf(anotherView.getTag()));
                break;

            default:
                break;
        }
        return true;
    }

    class PassObject {

        View view;

        PassObject(View v) {
            view = v;

        }
    }

    /**
     * Returning true consumes the long press, so the tap handler does not also open the editor.
     */
    private final class dragTouchListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            // The clip is an empty placeholder; the drop reads its source from the local state.
            ClipData.Item item = new ClipData.Item("");
            ClipData dragData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}, item);
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            view.startDrag(dragData, myShadow, new PassObject(view), 0);
            return true;
        }
    }

    /**
     * Clears the shared selection when executed, then reloads the edited image into the selected
     * cell.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {

        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * This is captured at construction, while the fragment still has an activity;
         * getActivity() returns null once the fragment is detached.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            // Runs inside execute() on the UI thread, after the field copies, so clearing the
            // shared slot cannot lose this task's own slot.
            super.onPreExecute();
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Glide allows clearing the disk cache only off the main thread, so it happens here;
            // the load below then cannot come from a cached disk copy.
            Glide.get(context).clearDiskCache();
            try {
                // get() blocks until decoding finishes. 700x700 caps the decode, as in
                // setImages. On either exception myBitmap stays null.
                myBitmap = Glide
                        .with(context)
                        .load(new File(uri.toString()))
                        .asBitmap().centerCrop().into(700, 700).get();
            } catch (final ExecutionException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException " + e.getMessage());
            } catch (final InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace " + e.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Uses the copied slot, because SelectedImg is already empty; a slot that matches no
            // name updates no cell.
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            } else if (slot.equals("img3")) {
                ivImg3.setImageBitmap(myBitmap);
            } else if (slot.equals("img4")) {
                ivImg4.setImageBitmap(myBitmap);
            } else if (slot.equals("img5")) {
                ivImg5.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // clearMemory must run on the main thread, where onPostExecute runs.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }
}
