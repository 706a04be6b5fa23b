/*
 * Shows five picked images as one collage page and lets the user edit a slot by tapping it or swap
 * two slots by long-press dragging one onto another. onCreateView inflates the layout, then
 * bindView wires the five TouchImageView slots and points image_uris at the picker's selection,
 * and only after that does setImages load entries 0 to 4 into slots 1 to 5 and tag each with its
 * Uri. A tap stores the slot name and Uri in static fields on CollageEditingActivity and opens
 * ImageEditingActivity. onActivityResult reads those fields back, updates the list and tag, and
 * starts CacheClearAsyncTask to reload that one slot. The list must hold at least five entries.
 */
package com.melledor.collage5;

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

public class Collage_5_1 extends Fragment implements View.OnClickListener, View.OnDragListener {

    private static final String TAG = "Collage_5_1";
    private View rootview;
    private Bitmap bitmap;
    /**
     * Static, so one list is shared by every instance of this class rather than held per fragment.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    /**
     * Request code that onClick passes to startActivityForResult; onActivityResult ignores results
     * that carry any other code.
     */
    public static final int SELECT_URI = 20;

    TouchImageView ivImg1, ivImg2, ivImg3, ivImg4, ivImg5;
    ImageView ivBackground;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_5_1, container, false);
        // bindView must come first: setImages reads the ivImg fields and image_uris that it
        // assigns, and before that the slots are null and the list is the empty one from the field
        // initializer.
        bindView();
        setImages();
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        System.gc();
    }

    /**
     * Each slot gets three listeners: a long press starts a drag that carries the view, a tap
     * opens the editor, and a drop swaps it with the dragged slot.
     */
    private void bindView() {
        // Reference assignment, not a copy, so every set and swap below also changes the picker's
        // own list.
        image_uris = ImagePickerActivity.mSelectedImages;
        ivImg1 = (TouchImageView) rootview.findViewById(R.id.iv_Image1);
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
        ivImg5 = (TouchImageView) rootview.findViewById(R.id.iv_Image5);
        ivImg5.setOnLongClickListener(new dragTouchListener());
        ivImg5.setOnClickListener(this);
        ivImg5.setOnDragListener(this);
    }

    /**
     * get(0) through get(4) throw IndexOutOfBoundsException if fewer than five Uris were picked.
     * Each Uri's string form is used directly as a file path, and the same placeholder drawable is
     * shown while loading and on failure.
     */
    private void setImages() {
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
        Glide.with(getActivity())
                .load(new File(image_uris.get(2).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg3);
        Glide.with(getActivity())
                .load(new File(image_uris.get(3).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg4);
        Glide.with(getActivity())
                .load(new File(image_uris.get(4).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg5);

        // The tag records which Uri a slot currently shows. Drags swap tags, and onClick reads the
        // tag.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));
        ivImg5.setTag(image_uris.get(4));
    }

    /**
     * Each case reads the slot's current tag rather than image_uris, so after a drag the editor
     * receives the Uri that slot now shows. The Intent carries no extras; the static fields are
     * the only channel to the editor and back.
     */
    @Override
    public void onClick(View v) {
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
            case R.id.iv_Image5:
                CollageEditingActivity.SelectedImg = "img5";
                CollageEditingActivity.selectedUri = (Uri) ivImg5.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;
        }
    }

    /**
     * Acts only on RESULT_OK for SELECT_URI and only when the editor set isChanged. The slot name
     * stored in onClick chooses the list index, for example "img3" writes index 2 and retags
     * ivImg3.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI) {
            if (CollageEditingActivity.isChanged) {
                if (CollageEditingActivity.SelectedImg.equals("img1")) {
                    image_uris.set(0, CollageEditingActivity.selectedUri);
                    // The task copies SelectedImg and selectedUri when it is made, so a tap on
                    // another slot before it finishes does not retarget it.
                    new CacheClearAsyncTask().execute();
                    // selectedUri is still usable here because execute() has already run
                    // onPreExecute on this thread, which blanks SelectedImg and isChanged but
                    // leaves selectedUri as it was.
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
    }

    /**
     * Returning true for every other action, ACTION_DRAG_STARTED included, keeps each slot
     * registered for the rest of the drag so that it receives ACTION_DROP.
     */
    @Override
    public boolean onDrag(View v, DragEvent event) {
        if (event.getAction() != DragEvent.ACTION_DROP)
            return true;
        // Swap the images and their Uri tags between the drop target and the dragged view
        final ImageView imageVw1 = (ImageView) v;
        // The local state is the PassObject built in onLongClick, so the source view comes from it
        // and not from the ClipData.
        final ImageView imageVw2 = (ImageView) ((PassObject) event.getLocalState()).view;
        final Drawable temp = imageVw2.getDrawable();
        imageVw2.setImageDrawable(imageVw1.getDrawable());
        imageVw1.setImageDrawable(temp);
        Uri tempUri = (Uri) v.getTag();
        v.setTag(imageVw2.getTag());
        imageVw2.setTag(tempUri);
        // Swap the shared list too, so it keeps matching what each slot shows.
        Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(imageVw2.getTag()));
        return true;
    }

    /**
     * Holder for the dragged view, handed to startDrag as local state so onDrag can find the
     * source slot.
     */
    class PassObject {
        View view;

        PassObject(View v) {
            this.view = v;
        }
    }

    /**
     * One instance is attached to each slot; whichever view is long-pressed becomes the drag
     * source.
     */
    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // The clip carries empty text; drop handling reads only the local state.
            ClipData clip = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            // Returning true consumes the long press, so the slot's click listener does not also
            // fire and open the editor.
            view.startDrag(clip, shadowBuilder, new PassObject(view), 0);
            return true;
        }
    }

    // Clears Glide's caches and reloads the edited image into the selected view
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null if the load below fails, and onPostExecute then passes that null to the slot.
         */
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * Read at construction, so the fragment must still be attached when onActivityResult
         * creates the task; afterwards Glide uses only this application context.
         */
        Context context = getActivity().getApplicationContext();

        /**
         * Runs on the calling thread inside execute(), before onActivityResult continues; clearing
         * isChanged here stops a later result from reloading a slot when no new edit was made.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Glide requires clearDiskCache off the main thread; emptying it first means the load
            // below cannot be served from a disk entry cached for the same file.
            Glide.get(context).clearDiskCache();
            try {
                // get() blocks until decoding ends, which is only allowed on this worker thread.
                // 700x700 caps the decode, as in setImages.
                myBitmap = Glide.with(context)
                        .load(new File(uri.toString()))
                        .asBitmap().centerCrop()
                        .into(700, 700)
                        .get();

            } catch (ExecutionException e) {
                // Either failure is only logged; the method still returns null with myBitmap
                // unset.
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException " + e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace " + e.getMessage());
            }
            return null;
        }

        /**
         * Runs on the main thread, where setting bitmaps and calling clearMemory are allowed. The
         * slot captured at construction, not the shared field, picks the view.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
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
            // Emptying the memory cache after the bitmap is shown means later Glide loads decode
            // the files again instead of reusing older entries.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }
}
