/*
 * Shows a four-image collage page built from the fragment_collage_4_2 layout. Each of four touch
 * image views is filled from the shared list of picked images, and a slot can be moved by a
 * long-press drag or opened for editing by a tap. A tap writes the slot name and its URI into
 * static fields of CollageEditingActivity and starts ImageEditingActivity. On an OK result with
 * isChanged set, onActivityResult stores the new URI in the list and in the slot's tag, then
 * starts CacheClearAsyncTask, which clears Glide's caches and reloads that slot. setImages, onDrag
 * and the result path keep each view's tag, its list entry and its drawable in step.
 */
package com.melledor.collage4;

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
 * Serves as the click and drag listener for all four slots, so each handler tells the slots apart
 * by view id or by the view it is given.
 */
public class Collage_4_2 extends Fragment implements View.OnClickListener, View.OnDragListener {
    private static final String TAG = "Collage_4_2";
    private View rootview;
    TouchImageView ivImg1,
            ivImg2,
            ivImg3,
            ivImg4;
    ImageView ivBackground;

    private Bitmap bitmap;

    /**
     * Static, so every instance of this class shares it. After bindView it is the same list object
     * as ImagePickerActivity.mSelectedImages, so set and swap here change that list too. Indexes 0
     * to 3 follow slots ivImg1 to ivImg4.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootview = inflater.inflate(R.layout.fragment_collage_4_2, container, false);

        // bindView must run first, because it assigns image_uris and the four view fields that
        // setImages reads.
        bindView();
        setImages();

        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only asks the runtime for a garbage collection each time the page starts, and the
        // runtime may ignore the request.
        System.gc();
    }

    private void bindView() {

        // Copies the reference, not the contents. The list must already hold at least four URIs
        // when setImages runs, or get(3) throws IndexOutOfBoundsException.
        image_uris = ImagePickerActivity.mSelectedImages;

        ivImg1 = (TouchImageView) rootview.findViewById(R.id.iv_Image1);
        // Every slot gets the same three roles: a long press starts a drag, a tap opens the
        // editor, and the slot accepts drops from other slots.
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

        ivImg4 = (TouchImageView) rootview.findViewById(R.id.iv_Image4);
        ivImg4.setOnLongClickListener(new dragTouchListener());
        ivImg4.setOnClickListener(this);
        ivImg4.setOnDragListener(this);

    }

    private void setImages() {

        // The URI's string form is used as a file path. override caps decoding at 700x700 pixels,
        // and the image drawable shows while loading and also if the load fails. Loads finish
        // asynchronously, so the tags below are set before any image appears.
        Glide.with(getActivity()).load(new File(image_uris.get(0).toString())).override(700, 700)
                .placeholder(R.drawable.image).error(R.drawable.image).into(ivImg1);
        Glide.with(getActivity()).load(new File(image_uris.get(1).toString())).override(700, 700)
                .placeholder(R.drawable.image).error(R.drawable.image).into(ivImg2);
        Glide.with(getActivity()).load(new File(image_uris.get(2).toString())).override(700, 700)
                .placeholder(R.drawable.image).error(R.drawable.image).into(ivImg3);
        Glide.with(getActivity()).load(new File(image_uris.get(3).toString())).override(700, 700)
                .placeholder(R.drawable.image).error(R.drawable.image).into(ivImg4);


        // The tag records which URI a slot shows: onClick reads it, onDrag swaps it between slots,
        // and onActivityResult replaces it after an edit.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));


    }

    /**
     * Request code passed to startActivityForResult in onClick and matched in onActivityResult,
     * which ignores any other code.
     */
    public static final int SELECT_URI = 20;

    @Override
    public void onClick(View v) {
        // Each case writes the slot name and that slot's tagged URI into the
        // CollageEditingActivity statics before it starts the editor. onActivityResult and
        // CacheClearAsyncTask read these back to learn which slot to update.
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
            case R.id.iv_Image4:
                CollageEditingActivity.SelectedImg = "img4";
                CollageEditingActivity.selectedUri = (Uri) ivImg4.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Changes happen only for an OK result on SELECT_URI with isChanged true. A cancelled or
        // unchanged edit leaves the list, tags and drawables as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_URI:
                    if (CollageEditingActivity.isChanged) {
                        // Stays -1 for any name other than img1 to img4, such as the empty string
                        // left by a task's onPreExecute. The switch below then matches no case.
                        int pos = -1;
                        switch (CollageEditingActivity.SelectedImg) {
                            case "img1":
                                pos = 0;
                                break;
                            case "img2":
                                pos = 1;
                                break;
                            case "img3":
                                pos = 2;
                                break;
                            case "img4":
                                pos = 3;
                                break;
                        }

                        // The task copies selectedUri when it is made, on the main thread. Setting
                        // the tag after execute() still comes before onPostExecute, because both
                        // run on the main thread.
                        switch (pos) {
                            case 0:
                                // The list entry is replaced first. Next, the task's field
                                // initialisers copy SelectedImg and selectedUri. Then execute()
                                // runs onPreExecute at once on this thread, setting SelectedImg to
                                // "" and isChanged to false, while the task keeps its own copies.
                                image_uris.set(0, CollageEditingActivity.selectedUri);
                                new CacheClearAsyncTask().execute();
                                ivImg1.setTag(CollageEditingActivity.selectedUri);
                                break;
                            case 1:
                                image_uris.set(1, CollageEditingActivity.selectedUri);
                                new CacheClearAsyncTask().execute();
                                ivImg2.setTag(CollageEditingActivity.selectedUri);
                                break;
                            case 2:
                                image_uris.set(2, CollageEditingActivity.selectedUri);
                                new CacheClearAsyncTask().execute();
                                ivImg3.setTag(CollageEditingActivity.selectedUri);
                                break;
                            case 3:
                                image_uris.set(3, CollageEditingActivity.selectedUri);
                                new CacheClearAsyncTask().execute();
                                ivImg4.setTag(CollageEditingActivity.selectedUri);
                                break;

                        }

                    }

                    break;
            }
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only the drop does any work. Every other drag action falls through to the return below.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            ImageView view = (ImageView) v;
            // The local state is the PassObject made in dragTouchListener and holds the slot the
            // drag began in. v is the slot it was dropped on.
            PassObject obj = (PassObject) event.getLocalState();
            ImageView container = (ImageView) obj.view;

            // The drawables already shown are swapped directly, so both slots change at once
            // without a new Glide load.
            Drawable dropped = container.getDrawable();
            container.setImageDrawable(view.getDrawable());
            view.setImageDrawable(dropped);

            // Example: dragging ivImg1 (tag A) onto ivImg3 (tag C) with list [A, B, C, D] leaves
            // ivImg3 tagged A and ivImg1 tagged C. indexOf then gives 0 and 2, and the swap yields
            // [C, B, A, D]. Dropping a slot on itself swaps each value with itself, so nothing
            // changes.
            Uri uri = (Uri) v.getTag();
            v.setTag(container.getTag());
            container.setTag(uri);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(container.getTag()));
        }
        // Returning true for ACTION_DRAG_STARTED makes the system keep sending this view the rest
        // of the drag's events, including the drop.
        return true;
    }

    /**
     * Carries the view a drag started from, as the drag's local state, to onDrag in the slot it
     * lands on.
     */
    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // The clip holds only an empty plain-text item. onDrag never reads it and takes the
            // source view from the local state instead.
            ClipData.Item item = new ClipData.Item("");
            ClipData dragData = new ClipData("", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN},
                    item);
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            // With flags 0 the drag stays within this app. The shadow copies the pressed view, and
            // the PassObject travels with the drag as its local state.
            view.startDrag(dragData, myShadow, new PassObject(view), 0);
            // Returning true marks the long press as handled, so lifting the finger does not also
            // fire onClick and open the editor.
            return true;
        }

    }

    /**
     * Reloads the edited image, capped at 700x700 as in setImages, for the slot SelectedImg named
     * when the task was made.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Written on the worker thread and read in onPostExecute. It stays null if the load
         * throws, and that null is what gets set on the slot.
         */
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * Holds the application context rather than the activity, so the Glide calls here do not
         * depend on the activity still being alive.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread inside execute(), after the field initialisers. So slot and
            // uri already hold the values that these lines clear.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Glide requires clearDiskCache to run off the main thread, which is why it is called
            // here. Dropping the disk cache makes the edited file get read again.
            Glide.get(context).clearDiskCache();


            try {
                // get() blocks this worker thread until Glide decodes the file, scaled and
                // center-cropped to fill 700x700 pixels.
                myBitmap = Glide.with(context).load(new File(uri.toString()))
                        .asBitmap()
                        .centerCrop()
                        .into(700, 700)
                        .get();
            } catch (ExecutionException e) {
                // Both failures are only logged. doInBackground then returns normally, and
                // onPostExecute still runs.
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException " + e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace " + e.getMessage());
            }
            // The result travels in myBitmap. The return value is always null.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // SelectedImg was copied into slot when the task was made, not read when it finishes.
            if (slot.equals("img1")) {
                // onPostExecute runs on the main thread, so the view can be changed here. A slot
                // value outside img1 to img4 updates no view.
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            } else if (slot.equals("img3")) {
                ivImg3.setImageBitmap(myBitmap);
            } else if (slot.equals("img4")) {
                ivImg4.setImageBitmap(myBitmap);
            }

            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);

            // clearMemory must run on the main thread. The two statics were already reset in
            // onPreExecute, which stops a later result from reusing this selection.
            Glide.get(context).clearMemory();

            super.onPostExecute(aVoid);
        }
    }

}
