/*
 * Shows three picked photos in a three-slot collage and lets the user reorder or edit each one.
 * onCreateView inflates the layout, bindView makes the static image_uris the picker's list and
 * attaches each slot's listeners, and setImages loads the first three entries and tags every slot
 * with its Uri. Dragging one slot onto another swaps images, tags and list entries together.
 * Tapping records the slot name and Uri in CollageEditingActivity's statics and opens
 * ImageEditingActivity. An accepted result updates the list and tag, then CacheClearAsyncTask
 * clears Glide's caches and reloads that slot.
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

public class Collage_3_2 extends Fragment implements View.OnClickListener, View.OnDragListener {
    private static final String TAG = "Collage_3_2";
    TouchImageView ivImg1, ivImg2, ivImg3;
    ImageView ivBackground;
    /**
     * Public and static, so every instance shares one list; bindView makes it the picker's own
     * list object, so sets and swaps here change that list. Indexes 0, 1 and 2 map to slots 1, 2
     * and 3.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    public static final int SELECT_URI = 20;

    private Bitmap bitmap;
    private View rootview;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_3_2, container, false);
        // bindView has to run first, since setImages reads image_uris and the slot fields that
        // bindView assigns.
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
    }

    private void setImages() {
        // Glide loads in the background: the placeholder shows until the decode finishes, the same
        // drawable shows on failure, and override limits the decode to 700 by 700. Each Uri's
        // string form is read as a file path. Fewer than three entries makes get throw
        // IndexOutOfBoundsException.
        Glide.with(getActivity())
                .load(new File(image_uris.get(0).toString())) // Uri of the picture
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg1);

        Glide.with(getActivity())
                .load(new File(image_uris.get(1).toString())) // Uri of the picture
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg2);

        Glide.with(getActivity())
                .load(new File(image_uris.get(2).toString())) // Uri of the picture
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg3);

        // Tags are set without waiting for the loads, so taps and drags can use each slot's Uri
        // while its image is still loading.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_Image1:
                // These statics must stay unchanged until onActivityResult runs. It reads them,
                // and CacheClearAsyncTask copies them when it is made, to choose the slot and the
                // file to reload.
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
        // All three checks must pass: an OK result, this request code, and isChanged true, which
        // this class only clears. Otherwise the slot keeps its old file.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI && CollageEditingActivity.isChanged) {
            if (CollageEditingActivity.SelectedImg.equals("img1")) {
                // The task is made after the list update and before setTag. Making it copies
                // SelectedImg and selectedUri, and execute calls onPreExecute at once on this
                // thread, blanking SelectedImg. setTag is unaffected because selectedUri is not
                // reset. Example: editing slot 3 of [A, B, C] to C2 gives [A, B, C2], with tag C2
                // on ivImg3.
                image_uris.set(0, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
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
    public boolean onDrag(View view, DragEvent event) {
        // Returning true for every event, the drag start included, keeps each slot accepting drag
        // events until the drop.
        if (event.getAction() == DragEvent.ACTION_DROP) {

            ImageView target = (ImageView) view;

            // The clip data carries nothing; the source view comes only from the PassObject local
            // state set in dragTouchListener.
            ImageView source = (ImageView) ((PassObject) event.getLocalState()).view;

            final Drawable sourceDrawable = source.getDrawable();
            source.setImageDrawable(target.getDrawable());
            target.setImageDrawable(sourceDrawable);

            // Trace: list [A, B, C], slot 3 dropped on slot 1. Tags become C on slot 1 and A on
            // slot 3; the swap takes indexOf(C) = 2 and indexOf(A) = 0, giving [C, B, A]. A slot
            // dropped on itself swaps an index with itself, so nothing changes.
            Uri targetTag = (Uri) view.getTag();
            view.setTag(source.getTag());
            source.setTag(targetTag);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(view.getTag()), image_uris.indexOf(source.getTag()));
        }
        return true;
    }

    /**
     * Holds the dragged view as local state, which Android delivers only within the app that
     * started the drag.
     */
    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    /**
     * Starts a drag on long press. Returning true consumes the press, so onClick does not also
     * fire and open the editor.
     */
    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            ClipData dragData = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadow = new View.DragShadowBuilder(v);
            PassObject obj = new PassObject(v);//trick to pass an object as an argument
            v.startDrag(dragData, shadow, obj, 0);
            return true;
        }
    }

    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * Evaluated when the task is created, so the fragment must be attached then; a null
         * getActivity would throw here.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Glide requires clearDiskCache off the main thread. Emptying it first means a file
            // rewritten under the same path is decoded again rather than served from cache.
            Glide.get(context).clearDiskCache();
            try {
                // get blocks this worker thread until the bitmap is decoded and center-cropped to
                // 700 by 700. On either exception myBitmap stays null, and that null is still set
                // on the slot.
                myBitmap = Glide.with(context)
                        .load(new File(uri.toString())) // Uri of the picture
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
            // Uses the copied slot name, since onPreExecute has already blanked the static.
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            } else if (slot.equals("img3")) {
                ivImg3.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // clearMemory needs the main thread, which onPostExecute provides. Clearing
            // SelectedImg and isChanged in onPreExecute makes any later result without a new click
            // and edit match no branch.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }
}
