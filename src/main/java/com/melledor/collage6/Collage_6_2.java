/*
 * Shows six picked images in a six-slot collage page, lets the user swap two slots by long-press
 * dragging one onto another, and opens an editing screen when a slot is tapped. The Uri list comes
 * from the picker, and each slot view carries its current Uri as its tag. Taps, drops and edit
 * results all keep the tags and the list in step. A tap records the slot and Uri in static fields
 * on CollageEditingActivity. onActivityResult reads them back and starts CacheClearAsyncTask,
 * which reloads that one slot's bitmap in the background and sets it on the main thread.
 */
package com.melledor.collage6;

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

/**
 * One instance serves as the click listener and the drag listener for all six slot views, so each
 * callback tells slots apart by view id or by the view passed in.
 */
public class Collage_6_2 extends Fragment implements View.OnClickListener, View.OnDragListener {

    private static final String TAG = "Collage_6_2";
    /**
     * Position i holds the Uri shown in slot i+1; bindView replaces this list with the picker's
     * list before any slot is filled.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    /**
     * Request code sent with the editing screen and checked in onActivityResult; results with any
     * other code are ignored.
     */
    public static final int SELECT_URI = 20;
    private View rootview;
    private Bitmap bitmap;

    ImageView ivBackground;
    /**
     * The six collage slots, bound in bindView in the same order as the list indexes 0 to 5.
     */
    TouchImageView ivImg1, ivImg2, ivImg3, ivImg4, ivImg5, ivImg6;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here (false) because the fragment returns it. bindView must run
        // before setImages, which reads the slot fields and image_uris that bindView sets.
        rootview = inflater.inflate(R.layout.fragment_collage_6_2, container, false);
        bindView();
        setImages();
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the VM for a garbage collection each time the page starts; the VM may ignore the
        // request.
        System.gc();
    }

    private void bindView() {
        // Plain reference assignment, so later set and swap calls on image_uris also change the
        // picker's list object.
        image_uris = ImagePickerActivity.mSelectedImages;

        ivImg1 = rootview.findViewById(R.id.iv_Image1);
        // Long press starts a drag, a tap opens the editor, and the drag listener lets the slot
        // accept a drop; the same three hookups repeat for every slot below.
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

        ivImg6 = rootview.findViewById(R.id.iv_Image6);
        ivImg6.setOnLongClickListener(new dragTouchListener());
        ivImg6.setOnClickListener(this);
        ivImg6.setOnDragListener(this);
    }

    private void setImages() {
        // image_uris needs at least six entries or get throws IndexOutOfBoundsException. Each
        // Uri's string form is used as a file path, decoded at most 700x700, with the same
        // drawable shown while loading and on failure.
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

        Glide.with(getActivity())
                .load(new File(image_uris.get(5).toString()))
                .override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg6);

        // Tags are set at once while the Glide loads above finish asynchronously; onClick, onDrag
        // and onActivityResult all read the Uri from these tags rather than from the list.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));
        ivImg5.setTag(image_uris.get(4));
        ivImg6.setTag(image_uris.get(5));
    }

    @Override
    public void onClick(View view) {
        // The view id picks the slot; any other id falls through the switch and does nothing.
        switch (view.getId()) {
            case R.id.iv_Image1:
                // These static fields carry the slot and its Uri across the editing screen, and
                // onActivityResult reads them when it returns.
                CollageEditingActivity.SelectedImg = "img1";
                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();

                // Uses this fragment's startActivityForResult so the result comes back to this
                // fragment's onActivityResult with code SELECT_URI.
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
            case R.id.iv_Image6:
                CollageEditingActivity.SelectedImg = "img6";
                CollageEditingActivity.selectedUri = (Uri) ivImg6.getTag();

                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A slot is updated only when the result is OK, the request code is SELECT_URI and
        // isChanged is true; otherwise nothing changes.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_URI) {
                if (CollageEditingActivity.isChanged == true) {
                    // The slot name picks the list index and view, e.g. "img3" maps to index 2 and
                    // ivImg3; any other name, including "", changes nothing.
                    if (CollageEditingActivity.SelectedImg.equals("img1")) {

                        image_uris.set(0, CollageEditingActivity.selectedUri);

                        // Creating the task copies SelectedImg and selectedUri into it; execute
                        // then runs onPreExecute at once, which clears SelectedImg and isChanged.
                        // The setTag on the next line still works because selectedUri is not
                        // cleared.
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

                    } else if (CollageEditingActivity.SelectedImg.equals("img4")) {

                        image_uris.set(3, CollageEditingActivity.selectedUri);

                        new CacheClearAsyncTask().execute();
                        ivImg4.setTag(CollageEditingActivity.selectedUri);

                    } else if (CollageEditingActivity.SelectedImg.equals("img5")) {

                        image_uris.set(4, CollageEditingActivity.selectedUri);

                        new CacheClearAsyncTask().execute();
                        ivImg5.setTag(CollageEditingActivity.selectedUri);

                    } else if (CollageEditingActivity.SelectedImg.equals("img6")) {

                        image_uris.set(5, CollageEditingActivity.selectedUri);

                        new CacheClearAsyncTask().execute();
                        ivImg6.setTag(CollageEditingActivity.selectedUri);
                    }
                }
            }
        }
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        // When Draged view dropped
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            // The target is the slot the drop landed on; the source slot comes from the PassObject
            // set as local state when the drag started.
            ImageView TargetImage = (ImageView) view;
            ImageView SourceImage = (ImageView) ((PassObject) dragEvent.getLocalState()).view;

            // Swapping
            Drawable SourceDrawable = SourceImage.getDrawable();
            // The drawables are exchanged directly, with no reload, so the swap shows at once.
            SourceImage.setImageDrawable(TargetImage.getDrawable());
            TargetImage.setImageDrawable(SourceDrawable);

            //Swapping Tags
            Uri temp = (Uri) view.getTag();
            // The tag moves with the drawable, so a later click edits the image now shown in that
            // slot.
            view.setTag(SourceImage.getTag());
            // Example: slot 1 tagged A (index 0) dropped on slot 3 tagged C (index 2) leaves slot
            // 3 tagged A and slot 1 tagged C; the swap below turns the list into C at 0 and A at
            // 2. Equal Uris give the same index twice, and the list is left unchanged.
            SourceImage.setTag(temp);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(view.getTag()), image_uris.indexOf(SourceImage.getTag()));
        }
        // Returning true for every event, not only drops, keeps each slot receiving the rest of
        // the drag's events, including ACTION_DROP.
        return true;
    }

    /**
     * Starts a drag from a long-pressed slot; the drop is handled in onDrag.
     */
    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View view) {
            // The clip holds empty text; the source view travels in the local state instead.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            // The local state is only visible to views in this same process, which is where onDrag
            // reads it back.
            view.startDrag(data, shadowBuilder, new PassObject(view), 0);

            // Returning true consumes the long press, so the slot's click listener does not also
            // fire.
            return true;
        }
    }

    /**
     * Wraps the dragged source view so onDrag can read it from getLocalState.
     */
    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    /**
     * Reloads one edited slot: it clears the disk cache and decodes the new file on a background
     * thread, then sets the bitmap and clears the memory cache on the main thread.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * The application context stays valid for the whole load even if the fragment's activity
         * goes away; getActivity() is only called when the task is created.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the calling thread inside execute, before doInBackground. After this reset,
            // onActivityResult applies no further change until isChanged is set true again.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Glide requires clearDiskCache off the main thread. It runs before the load, so no
            // disk-cached result is reused for this decode.
            Glide.get(context).clearDiskCache();
            try {
                // get() blocks until the 700x700, center-cropped bitmap is ready. It loads the
                // uri taken when the task was created, not selectedUri when the task runs.
                myBitmap = Glide.with(context)
                        .load(new File(uri.toString()))
                        .asBitmap()
                        .centerCrop()
                        .into(700, 700)
                        .get();
            } catch (ExecutionException e) {
                e.printStackTrace();
                // On either exception myBitmap stays null, and onPostExecute still sets it on the
                // slot.
                Log.i(TAG, "setImage: ExecutionException " + e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace " + e.getMessage());
            }
            // The result is passed through the myBitmap field, not the return value.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground. The slot is picked by the slot stored
            // in this task, not by the shared SelectedImg.
            if (slot.equals("img1")) {
                // If loading failed, the slot receives a null bitmap here.
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            } else if (slot.equals("img3")) {
                ivImg3.setImageBitmap(myBitmap);
            } else if (slot.equals("img4")) {
                ivImg4.setImageBitmap(myBitmap);
            } else if (slot.equals("img5")) {
                ivImg5.setImageBitmap(myBitmap);
            } else if (slot.equals("img6")) {
                ivImg6.setImageBitmap(myBitmap);
            }

            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);


            // Glide requires clearMemory on the main thread, which is where onPostExecute runs.
            Glide.get(context).clearMemory();

            super.onPostExecute(aVoid);
        }
    }
}
