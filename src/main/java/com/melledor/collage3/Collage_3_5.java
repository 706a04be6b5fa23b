/*
 * Shows three picked images in the slots of the fragment_collage_3_5 layout and lets the user edit
 * or rearrange them. bindView ties the slots to the picker's URI list and to this fragment's
 * click, long-click and drag handlers, and setImages loads the first three URIs, storing each URI
 * as its slot's tag. A tap stores the slot name and URI in CollageEditingActivity's static fields
 * and opens ImageEditingActivity. When it returns changed, onActivityResult writes the new URI
 * into the list and the tag, and CacheClearAsyncTask clears Glide's caches and reloads that slot.
 * A long press drags one slot onto another, and the drop swaps drawables, tags and list entries so
 * all three stay aligned.
 */
package com.melledor.collage3;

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

public class Collage_3_5 extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * Request code for ImageEditingActivity; onActivityResult ignores any result that does not
     * carry it.
     */
    public static final int SELECT_URI = 20;
    private static final String TAG = "Collage_3_5";
    private View rootview;
    /**
     * Static, so every instance shares it; bindView replaces it with the picker's own list object,
     * so edits and swaps here change that list as well.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    ImageView ivBackground;
    /**
     * List index 0, 1 and 2 belong to ivImg1, ivImg2 and ivImg3, and each slot's tag holds its
     * current URI.
     */
    TouchImageView ivImg1, ivImg2, ivImg3;
    private Bitmap bitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_3_5, container, false);
        // bindView must run first, because setImages reads both the views it finds and the list it
        // assigns.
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
        // Each slot gets the same roles: a long press starts a drag, a tap opens the editor, and
        // the slot accepts drops from the others.
        ivImg1.setOnLongClickListener(new dragTouchListener());
        ivImg1.setOnClickListener(this);
        ivImg1.setOnDragListener(this);

        ivImg2 = (TouchImageView) rootview.findViewById(R.id.iv_Image2);
        ivImg2.setOnLongClickListener(new dragTouchListener());
        ivImg2.setOnClickListener(this);
        ivImg2.setOnDragListener(this);

        ivImg3 = (TouchImageView) rootview.findViewById(R.id.iv_Image3);
        ivImg3.setOnLongClickListener(new dragTouchListener());
        ivImg3.setOnClickListener(this);
        ivImg3.setOnDragListener(this);

    }

    /**
     * Needs at least three URIs in the list, or get throws IndexOutOfBoundsException.
     */
    private void setImages() {

        // Each URI's string form is read as a file path; the decode is capped at 700x700, and
        // R.drawable.image shows while loading and on failure.
        Glide.with(getActivity()).load(new File(image_uris.get(0).toString())).override(700, 700)
                .placeholder(R.drawable.image).error(R.drawable.image).into(ivImg1);
        Glide.with(getActivity()).load(new File(image_uris.get(1).toString())).override(700, 700)
                .placeholder(R.drawable.image).error(R.drawable.image).into(ivImg2);
        Glide.with(getActivity()).load(new File(image_uris.get(2).toString())).override(700, 700)
                .placeholder(R.drawable.image).error(R.drawable.image).into(ivImg3);

        // The tag, not the list index, tells onClick and onDrag which image a slot holds.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
    }

    @Override
    public void onClick(View v) {
        // Records the tapped slot and its current URI in shared static fields, which
        // onActivityResult reads back after the editor closes.
        switch (v.getId()) {

            case R.id.iv_Image1:
                CollageEditingActivity.SelectedImg = "img1";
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
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the editor returned OK for this request and isChanged is set; otherwise
        // the list, tags and views stay as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI && CollageEditingActivity.isChanged) {
            if (CollageEditingActivity.SelectedImg.equals("img1")) {
                // Index 0 still belongs to slot img1 after any drags, because every drop also
                // swaps the list.
                image_uris.set(0, CollageEditingActivity.selectedUri);
                // The task copies SelectedImg and selectedUri when it is made.
                new CacheClearAsyncTask().execute();
                // execute() runs onPreExecute at once, which blanks SelectedImg and isChanged but
                // leaves selectedUri, so this tag still gets the edited URI.
                ivImg1.setTag(CollageEditingActivity.selectedUri);
            } else if (CollageEditingActivity.SelectedImg.equals("img2")) {
                image_uris.set(1, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
                ivImg2.setTag(CollageEditingActivity.selectedUri);

            } else if (CollageEditingActivity.SelectedImg.equals("img3")) {
                image_uris.set(2, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
                ivImg3.setTag(CollageEditingActivity.selectedUri);
            }
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP) {
            ImageView dropTarget = (ImageView) v;
            // The local state is the PassObject built in onLongClick, holding the slot the drag
            // started from.
            PassObject dropped = (PassObject) event.getLocalState();

            ImageView droppedView = (ImageView) dropped.view;
            Drawable oldbg = droppedView.getDrawable();

            droppedView.setImageDrawable(dropTarget.getDrawable());
            dropTarget.setImageDrawable(oldbg);

            // Example: list [A,B,C], slot 1 dropped on slot 3: tags become C on slot 1 and A on
            // slot 3, indexOf gives 0 and 2, and the swap makes [C,B,A]. A slot dropped on itself
            // swaps with itself and nothing changes.
            Uri drop = (Uri) v.getTag();
            v.setTag(droppedView.getTag());
            droppedView.setTag(drop);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(droppedView.getTag()));
        }
        // Returning true for every event, ACTION_DRAG_STARTED included, keeps each slot receiving
        // the rest of the drag, so the drop reaches it.
        return true;
    }

    private final class dragTouchListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(final View v) {
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            // The clip data is empty; the source view travels only as local state for onDrag.
            // Returning true consumes the long press, so no click follows it.
            v.startDrag(ClipData.newPlainText("", ""), shadowBuilder, new PassObject(v), 0);
            return true;
        }

    }

    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    /**
     * Created on the UI thread by onActivityResult; it clears Glide's disk cache, decodes the
     * edited file off that thread, then puts the bitmap into the chosen slot.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * Read at construction, so the fragment must still be attached then; the application
         * context outlives the activity.
         */
        Context context = getActivity().getApplicationContext();

        /**
         * With the shared fields blanked, a later result without a new tap matches no slot and
         * fails the isChanged check unless it is set again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Glide allows clearDiskCache only off the main thread, hence its place here; the load
            // below then blocks this worker until the bitmap is ready.
            Glide.get(context).clearDiskCache();
            try {

                // 700x700 caps the decode, as in setImages
                myBitmap = Glide.with(context).load(new File(uri.toString()))
                        .asBitmap().centerCrop().into(700, 700).get();

            } catch (ExecutionException e) {
                // On either failure myBitmap stays null, and onPostExecute passes that null to the
                // slot.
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
            // Runs on the UI thread; slot is the copy taken at construction, so a blank or unknown
            // name changes no view.
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            } else if (slot.equals("img3")) {
                ivImg3.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // Glide's clearMemory must run on the main thread, so it sits here rather than in
            // doInBackground.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }
}
