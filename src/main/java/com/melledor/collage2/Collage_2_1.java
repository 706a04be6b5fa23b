/*
 * Shows two images in one collage page and lets the user edit or swap them. The uris come from the
 * picker's shared list, which image_uris points at. A tap stores the slot and its uri in static
 * fields of CollageEditingActivity and opens the image editor. On return, onActivityResult updates
 * the list and the slot's tag, and a background task reloads that slot's bitmap. A long press
 * starts a drag carrying the view, and a drop swaps drawables, tags and list entries between the
 * two slots.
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

public class Collage_2_1 extends Fragment implements View.OnClickListener, View.OnDragListener {

    private static final String TAG = "Collage_2_1";

    private View rootview;
    public static final int SELECT_URI = 20;
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    TouchImageView ivImg1, ivImg2;
    ImageView ivBackground;

    private Bitmap bitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_2_1, container, false);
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
        // Assigns the reference, not a copy, so the later set and swap calls on image_uris also
        // change ImagePickerActivity.mSelectedImages, and the initial empty list is dropped.
        image_uris = ImagePickerActivity.mSelectedImages;

        ivImg1 = rootview.findViewById(R.id.iv_Image1);
        // Each slot is a drag source by long press, a tap target and a drop target, with this
        // fragment as the click and drag listener for both.
        ivImg1.setOnLongClickListener(new dragTouchListener());
        ivImg1.setOnClickListener(this);
        ivImg1.setOnDragListener(this);
        ivImg2 = rootview.findViewById(R.id.iv_Image2);
        ivImg2.setOnLongClickListener(new dragTouchListener());
        ivImg2.setOnClickListener(this);
        ivImg2.setOnDragListener(this);
    }

    private void setImages() {
        // Needs at least two uris, since get(0) and get(1) throw otherwise. The uri's string form
        // is used directly as a file path, and a failed load shows the same drawable as the
        // placeholder.
        Glide.with(getActivity()).load(new File(image_uris.get(0).toString())).override(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg1);
        Glide.with(getActivity()).load(new File(image_uris.get(1).toString())).override(700, 700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg2);

        // A slot's tag records what it shows, and so does its list index. Drag swaps and edits keep
        // both current, and onClick reads the tag.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
    }

    @Override
    public void onClick(View view) {
        // Either slot hands its slot name and current uri to the editor through static fields, and
        // onActivityResult reads them back from those fields, never from the result Intent.
        switch (view.getId()) {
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
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Nothing happens unless the editor also set isChanged.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI && CollageEditingActivity.isChanged) {
            // SelectedImg picks the slot; an empty value, as left by a task's onPreExecute,
            // matches neither branch and the result is dropped.
            if (CollageEditingActivity.SelectedImg.equals("img1")) {
                image_uris.set(0, CollageEditingActivity.selectedUri);
                // The task copies selectedUri and SelectedImg when it is made, and execute() resets
                // SelectedImg and isChanged right away, but not selectedUri.
                new CacheClearAsyncTask().execute();
                // The tag gets the same uri as list index 0, so a later tap opens the edited
                // image.
                ivImg1.setTag(CollageEditingActivity.selectedUri);
            } else if (CollageEditingActivity.SelectedImg.equals("img2")) {
                image_uris.set(1, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
                ivImg2.setTag(CollageEditingActivity.selectedUri);
            }
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {

        switch (event.getAction()) {
            case DragEvent.ACTION_DROP:
                // Swap the images and their uri tags between the drop target and the dragged view
                ImageView target = (ImageView) view;
                // The dragged view comes from the local state set in onLongClick; dropping a slot
                // on itself swaps it with itself and changes nothing.
                ImageView source = (ImageView) ((PassObject) event.getLocalState()).view;
                Drawable sourceDrawable = source.getDrawable();
                source.setImageDrawable(target.getDrawable());
                target.setImageDrawable(sourceDrawable);
                // Example: list [A, B], ivImg1 tagged A dropped on ivImg2 tagged B gives ivImg2
                // tag A and ivImg1 tag B, indexOf returns 0 and 1, and the list becomes [B, A],
                // matching the slots again.
                Uri tag = (Uri) view.getTag();
                view.setTag(source.getTag());
                source.setTag(tag);
                // Swap the shared list too, so it keeps matching what each slot shows.
                Collections.swap(image_uris, image_uris.indexOf(view.getTag()), image_uris.indexOf(source.getTag()));
                break;

        }
        // Returning true for every event, including the drag start, keeps both slots receiving the
        // rest of the drag so the drop reaches them.
        return true;
    }

    /**
     * Starts a drag from a long-pressed slot with empty clip data; the view itself travels in the
     * local state as a PassObject for onDrag to read.
     */
    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, new PassObject(v), 0);
            return true;
        }
    }

    class PassObject {
        View view;

        PassObject(View view_) {
            view = view_;
        }
    }

    /**
     * Reloads one edited slot: clears Glide's disk cache and decodes the file off the main thread,
     * then sets the bitmap and clears Glide's memory cache on the main thread. It must be built
     * while the fragment is attached, as its field initializer calls getActivity().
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
            // With isChanged cleared, a later RESULT_OK does nothing unless the editor sets
            // isChanged again.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }


        @Override
        protected Void doInBackground(Void... params) {
            Glide.get(context).clearDiskCache();
            try {
                // Blocks until a 700x700 decode ends. On failure myBitmap stays null and the
                // slot is left with no image.
                myBitmap = Glide.with(context).load(new File(uri.toString())).asBitmap().centerCrop().into(700, 700).get();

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
            // Uses the slot copied at construction, since SelectedImg is already empty by now.
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }
}
