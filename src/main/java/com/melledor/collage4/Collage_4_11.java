/*
 * Shows four picked pictures in a four-slot collage page and lets the user open one for editing or
 * drag one onto another to trade places. Each image view holds its current Uri as its tag, and the
 * static image_uris list, shared with the picker, is kept in the same slot order. A click stores
 * the slot name and Uri in static fields of CollageEditingActivity and starts the editor.
 * onActivityResult reads those fields back, updates the list and the tag, and hands the reload to
 * CacheClearAsyncTask, which clears Glide's caches and decodes the new picture on a worker thread.
 */
package com.melledor.collage4;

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

public class Collage_4_11 extends Fragment implements View.OnClickListener,View.OnDragListener {

    /**
     * The four slots follow image_uris indexes 0 to 3 and the slot names img1 to img4, in that
     * order.
     */
    TouchImageView ivImg1,ivImg2,ivImg3,ivImg4;
    ImageView ivBackground;
    private View rootview;
    /**
     * After bindView this points to the picker's own list, so the set and swap calls below change
     * that list as well; it must hold at least four entries before setImages runs.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    private Bitmap bitmap;
    /**
     * Request code for the editor; onActivityResult ignores results that carry any other code.
     */
    public static final int SELECT_URI = 20;
    private static final String TAG = "Collage_4_11";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated first because every lookup in bindView goes through rootview.
        rootview = inflater.inflate(R.layout.fragment_collage_4_11, container, false);

        bindView();
        // setImages needs the views found by bindView, so these two calls must stay in this order.
        setImages();

        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the VM to collect garbage each time the page starts; the VM may skip the request.
        System.gc();
    }

    /**
     * Gives each slot the same three roles: a long press starts a drag, a click opens the editor,
     * and a drop takes another slot's picture.
     */
    private void bindView() {
        // Only the reference is copied, so both names share one list.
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
    }

    private void setImages() {
        // Each Uri's string is used as a file path. Glide scales the picture to at most 700 by 700
        // and shows R.drawable.image while loading or when the file fails; get(0) to get(3) throw
        // IndexOutOfBoundsException when fewer than four pictures were picked.
        Glide.with(getActivity()).load(new File(image_uris.get(0).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg1);
        Glide.with(getActivity()).load(new File(image_uris.get(1).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg2);
        Glide.with(getActivity()).load(new File(image_uris.get(2).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg3);
        Glide.with(getActivity()).load(new File(image_uris.get(3).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg4);

        // From here on the tag, not the list index, tells each slot which picture it holds.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));
    }

    @Override
    public void onClick(View view) {
        // The slot names set here are the ones onActivityResult switches on, so both places must
        // use the same strings.
        switch (view.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.SelectedImg = "img1";
                // The tag is read rather than image_uris, so after a drag the editor gets the
                // picture the slot now shows.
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
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A canceled result, another request code, or an editor that left isChanged false changes
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI) {
            if (CollageEditingActivity.isChanged) {

                // SelectedImg is read here, before execute clears it in onPreExecute; an empty or
                // unknown name matches no case.
                switch (CollageEditingActivity.SelectedImg) {

                    case "img1": {
                        // Example: editing slot 2 puts the edited Uri at index 1, the task reloads
                        // ivImg2, and the new tag makes the next click open the edited file.
                        image_uris.set(0, CollageEditingActivity.selectedUri);
                        // The task copies SelectedImg and selectedUri when it is constructed, so
                        // it must be made here, before its own onPreExecute clears SelectedImg.
                        new CacheClearAsyncTask().execute();
                        ivImg1.setTag(CollageEditingActivity.selectedUri);
                        break;
                    }
                    case "img2": {
                        image_uris.set(1, CollageEditingActivity.selectedUri);
                        new CacheClearAsyncTask().execute();
                        ivImg2.setTag(CollageEditingActivity.selectedUri);
                        break;
                    }
                    case "img3": {
                        image_uris.set(2, CollageEditingActivity.selectedUri);
                        new CacheClearAsyncTask().execute();
                        ivImg3.setTag(CollageEditingActivity.selectedUri);

                        break;
                    }
                    case "img4": {
                        image_uris.set(3, CollageEditingActivity.selectedUri);
                        new CacheClearAsyncTask().execute();
                        ivImg4.setTag(CollageEditingActivity.selectedUri);

                        break;
                    }
                }
            }
        }

    }

    /**
     * Starts a drag on a long press and carries the pressed view as local state, so onDrag can
     * find the source.
     */
    private final class dragTouchListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            View.DragShadowBuilder dsb = new View.DragShadowBuilder(v);
            // The clip data is empty; the PassObject local state is what the drop handler reads.
            // Returning true consumes the long press, so no click follows it.
            v.startDrag(ClipData.newPlainText("",""),dsb,new PassObject(v),0);
            return true;
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // On drop, swap the images and their uri tags between the dragged view and the target
        if(event.getAction()==DragEvent.ACTION_DROP)
        {
            // Only drags started by dragTouchListener carry a PassObject as local state.
            ImageView start=(ImageView) ((PassObject)event.getLocalState()).view;
            ImageView end=(ImageView)v;

            // The source drawable is saved first because the next line overwrites it. Dropping a
            // slot on itself swaps a view with itself and leaves everything as it was.
            Drawable startDD=start.getDrawable();
            start.setImageDrawable(end.getDrawable());
            end.setImageDrawable(startDD);

            // Tags move with the drawables, so a later click edits the picture now shown.
            Uri tag = (Uri) v.getTag();
            // Example: dragging slot 1 (Uri A) onto slot 3 (Uri C) leaves v tagged A and start
            // tagged C; indexOf then gives 0 and 2, and [A, B, C, D] becomes [C, B, A, D]. indexOf
            // finds the first match, so this relies on each Uri appearing once.
            v.setTag(start.getTag());
            start.setTag(tag);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(start.getTag()));
        }
        // Returning true for every event, ACTION_DRAG_STARTED included, keeps each slot receiving
        // the rest of the drag, so drops reach it.
        return true;
    }

    /**
     * Holder for the dragged view, passed as drag local state and unwrapped in onDrag.
     */
    class PassObject {
        View view;

        PassObject(View view) {
            this.view = view;
        }
    }

    /**
     * Reloads one edited slot. It clears Glide's disk cache so the decode below reads the file
     * again rather than an earlier cached result, then clears the memory cache once the picture is
     * shown.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null if loading fails, and onPostExecute then sets a null bitmap, which leaves the
         * slot without a picture.
         */
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * This is a field initializer, so getActivity must return an activity at the moment the
         * task is constructed.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // The reset marks the edit as handled. It runs at once inside execute(), so a tap made
            // while the task runs keeps its own slot and flag.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Glide requires its disk cache to be cleared off the main thread, which is why this
            // runs here.
            Glide.get(context).clearDiskCache();

            try {
                // get() blocks until the 700x700 bitmap is decoded. It keeps the 700 pixel cap used
                // in setImages.
                myBitmap = Glide.with(context).load(new File(
                                uri.toString()))
                        .asBitmap()
                        .centerCrop()
                        .into(700, 700)
                        .get();

            } catch (ExecutionException e) {
                // Both failures are only logged; the task still finishes and onPostExecute runs
                // with myBitmap still null.
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException " + e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace " + e.getMessage());
            }
            return null;
        }

        /**
         * Runs on the main thread after the decode; a slot value other than img1 to img4 updates
         * no view.
         */
        @Override
        protected void onPostExecute(Void aVoid) {

            // SelectedImg was copied into slot when the task was made, not read when it finishes.
            if (slot.equals("img1"))
                ivImg1.setImageBitmap(myBitmap);
            else if (slot.equals("img2"))
                ivImg2.setImageBitmap(myBitmap);
            else if (slot.equals("img3"))
                ivImg3.setImageBitmap(myBitmap);
            else if (slot.equals("img4"))
                ivImg4.setImageBitmap(myBitmap);
            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // Glide requires its memory cache to be cleared on the main thread, which holds here,
            // after the new bitmap is shown.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }

}
