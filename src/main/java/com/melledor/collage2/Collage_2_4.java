/*
 * Shows two picked images in a two-slot collage page and lets the user edit or swap them. Each
 * slot's view tag and its entry in the shared URI list (index 0 for ivImg1, 1 for ivImg2) name the
 * image it shows, and tap, drop and edit-return keep the two in step. A tap hands the slot and URI
 * to ImageEditingActivity through static fields of CollageEditingActivity. When a flagged edit
 * returns, CacheClearAsyncTask clears Glide's caches and reloads that slot.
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

public class Collage_2_4 extends Fragment implements View.OnClickListener,View.OnDragListener {

    private static final String TAG = "Collage_2_4";
    public static final int SELECT_URI = 20;
    private View rootview;
    private Bitmap bitmap;
    public static ArrayList<Uri> image_uris = new ArrayList<>();

    ImageView ivBackground;

    TouchImageView ivImg1,ivImg2;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_collage_2_4, container, false);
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

        // Plain reference assignment with no copy, so set and swap below change the picker's own
        // list.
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

    private void setImages(){

        // Needs at least two URIs, or get(1) throws IndexOutOfBoundsException. Each URI's string
        // is read as a file path and sized to 700x700, with R.drawable.image shown while loading
        // and on failure.
        Glide.with(getActivity())
                .load(new File(image_uris.get(0).toString())).override(700,700).placeholder(R.drawable.image).error(R.drawable.image)
                .into(ivImg1);
        Glide.with(getActivity())
                .load(new File(image_uris.get(1).toString())).override(700,700).placeholder(R.drawable.image).error(R.drawable.image)
                .into(ivImg2);
        // onClick and onDrag read these tags, so a tag must change whenever its slot's image does.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
    }



    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()){

            case R.id.iv_Image1:

                // The slot and URI reach the editor only through these static fields;
                // onActivityResult reads SelectedImg back to choose the list index.
                CollageEditingActivity.SelectedImg = "img1";
                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();
                intent = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent, SELECT_URI);
                break;

            case R.id.iv_Image2:

                CollageEditingActivity.SelectedImg = "img2";
                CollageEditingActivity.selectedUri = (Uri) ivImg2.getTag();
                intent = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent, SELECT_URI);
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI) {

            // With no change flagged, nothing is updated or reloaded.
            if (CollageEditingActivity.isChanged) {
                if (CollageEditingActivity.SelectedImg.equals("img1")) {
                    image_uris.set(0, CollageEditingActivity.selectedUri);
                    // The task copies SelectedImg and selectedUri when constructed, and execute()
                    // runs its onPreExecute at once on this thread, clearing SelectedImg and
                    // isChanged before the tag line below runs.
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

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event.getAction() ==
                DragEvent.ACTION_DROP) {
            // Swap images and their uri tags between the dragged view and the drop target
            ImageView target = (ImageView) v;
            // The local state is the PassObject built in dragTouchListener, naming the view the
            // drag began from.
            ImageView source = (ImageView) ((PassObject) event.getLocalState()).view;
            Drawable temp = source.getDrawable();
            source.setImageDrawable(target.getDrawable());
            target.setImageDrawable(temp);

            // Example: slot 1 shows A (tag uA), slot 2 shows B (tag uB), list [uA, uB]; dragging
            // slot 1 onto slot 2 leaves tags uB and uA, and swapping indexes 0 and 1 gives [uB,
            // uA].
            Uri targetUri = (Uri) v.getTag();
            v.setTag(source.getTag());
            source.setTag(targetUri);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(source.getTag()));

        }
        // Returning true for ACTION_DRAG_STARTED is what keeps a view receiving the rest of the
        // drag, including the drop.
        return true;
    }

    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                    view);
            view.startDrag(data, shadowBuilder, new PassObject(view), 0);
            return true;
        }
    }

    /**
     * Reloads the one edited slot: clears the disk cache and loads the bitmap on a worker thread,
     * then shows it and clears the memory cache on the main thread.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * Evaluated at construction, so getActivity() must be non-null when the task is created.
         */
        Context context = getActivity().getApplicationContext();


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With isChanged false, onActivityResult skips its update until the flag is set again.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // clearDiskCache blocks and must run off the main thread; it empties Glide's whole
            // disk cache, so this load cannot come from a stale entry.
            Glide.get(context).clearDiskCache();

            try {
                // get() blocks until the 700x700 bitmap loads. On an exception myBitmap stays
                // null, and onPostExecute then sets a null bitmap, emptying the view.
                myBitmap = Glide.with(context)
                        .load(new File(uri.toString()))
                        .asBitmap()
                        .centerCrop()
                        .into(700, 700)
                        .get();

            } catch (final ExecutionException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException "+e.getMessage());
            } catch (final InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace "+e.getMessage());
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // slot holds the slot chosen in onClick; SelectedImg was already reset in onPreExecute.
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);

            } else if (slot.equals("img2")) {

                ivImg2.setImageBitmap(myBitmap);

            }

            Log.i(TAG, "onPostExecute: SelectedImg = "+slot);
            // clearMemory must run on the main thread; it drops every bitmap Glide holds in
            // memory, not only this slot's.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);

        }
    }

}
