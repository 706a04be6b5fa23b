/*
 * Shows four picked images in a collage layout, opens an edit screen when a slot is tapped, and
 * swaps two slots when one is long-pressed and dropped on another. Each slot's view tag holds the
 * Uri it shows, and the static image_uris list keeps those Uris in slot order, index 0 to 3. A tap
 * stores the slot name and Uri in static fields of CollageEditingActivity and starts
 * ImageEditingActivity. If the edit returns OK with isChanged set, onActivityResult writes the new
 * Uri into the list and tag, and CacheClearAsyncTask decodes the edited file and shows it. The
 * task copies those static fields when built and resets them as it starts, so they carry one edit
 * at a time.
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

public class Collage_4_7 extends Fragment implements View.OnClickListener, View.OnDragListener {
    private static final String TAG = Collage_4_7.class.getSimpleName();
    private View rootview;
    /**
     * Slot order: index 0 to 3 maps to ivImg1 to ivImg4. Being static, it is shared by every
     * instance of this class. bindView replaces it with the picker's own list object, so sets and
     * swaps here also change ImagePickerActivity.mSelectedImages.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    /**
     * Request code sent with the edit screen. onActivityResult acts only on results carrying this
     * value, 20.
     */
    public static final int SELECT_URI = 20;
    ImageView ivBackground;
    /**
     * These views match list indexes 0 to 3, and each one's tag holds the Uri it currently shows.
     */
    TouchImageView ivImg1, ivImg2, ivImg3, ivImg4;
    private Bitmap bitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_4_7, container, false);
        // bindView has to run first, since it sets image_uris and the view fields that setImages
        // reads.
        bindView();
        setImages();
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Request a garbage collection
        System.gc();
    }

    private void bindView() {
        // This is a plain reference assignment with no copy, so the list must already hold at
        // least four Uris when the view is created.
        image_uris = ImagePickerActivity.mSelectedImages;
        ivImg1 = rootview.findViewById(R.id.iv_Image1);
        // Each slot gets its own long-press listener to start a drag, and uses this fragment as
        // both click and drop target, so any slot can be dropped on any other.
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
        // Each Uri's string form is used as a file path. Images load scaled to 700x700, with the
        // same drawable shown while loading and on failure. get throws IndexOutOfBoundsException
        // if fewer than four Uris were picked.
        Glide.with(getActivity()).load(new File(image_uris.get(0).toString())).override(700, 700).placeholder(com.melledor.R.drawable.image).error(com.melledor.R.drawable.image).into(ivImg1);
        Glide.with(getActivity()).load(new File(image_uris.get(1).toString())).override(700, 700).placeholder(com.melledor.R.drawable.image).error(com.melledor.R.drawable.image).into(ivImg2);
        Glide.with(getActivity()).load(new File(image_uris.get(2).toString())).override(700, 700).placeholder(com.melledor.R.drawable.image).error(com.melledor.R.drawable.image).into(ivImg3);
        Glide.with(getActivity()).load(new File(image_uris.get(3).toString())).override(700, 700).placeholder(com.melledor.R.drawable.image).error(com.melledor.R.drawable.image).into(ivImg4);
        // The tap, drop and result handlers all read these tags, so they must match the files
        // loaded above.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));
    }


    @Override
    public void onClick(View v) {
        // Each case passes the slot name and its current Uri to the edit screen through static
        // fields instead of intent extras. onActivityResult and CacheClearAsyncTask read the same
        // fields back.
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

        // All three conditions must hold. A cancel, another request code, or an edit that reports
        // no change leaves the list, tag and image untouched.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI && CollageEditingActivity.isChanged) {
            // SelectedImg still names the tapped slot here. Any other value, such as the empty
            // string a finished task leaves, matches no case and nothing is updated.
            switch (CollageEditingActivity.SelectedImg) {
                case "img1":
                    image_uris.set(0, CollageEditingActivity.selectedUri);
                    // The task reads SelectedImg and selectedUri when it is built, and clears
                    // SelectedImg and isChanged as soon as execute runs onPreExecute on this
                    // thread. selectedUri is left as is, so the setTag on the next line still gets
                    // the edited Uri.
                    new CacheClearAsyncTask().execute();
                    ivImg1.setTag(CollageEditingActivity.selectedUri);
                    break;
                case "img2":
                    image_uris.set(1, CollageEditingActivity.selectedUri);
                    new CacheClearAsyncTask().execute();
                    ivImg2.setTag(CollageEditingActivity.selectedUri);
                    break;
                case "img3":
                    image_uris.set(2, CollageEditingActivity.selectedUri);
                    new CacheClearAsyncTask().execute();
                    ivImg3.setTag(CollageEditingActivity.selectedUri);
                    break;
                case "img4":
                    image_uris.set(3, CollageEditingActivity.selectedUri);
                    new CacheClearAsyncTask().execute();
                    ivImg4.setTag(CollageEditingActivity.selectedUri);
                    break;
            }
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only a drop swaps; other drag actions fall through. v is the slot dropped on, and the
        // local state carries the slot the drag began from.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            ImageView objView = (ImageView) v;
            ImageView containerView = (ImageView) ((PassObject) event.getLocalState()).view;
            // The drawables are swapped directly rather than reloaded from file, so the move shows
            // at once.
            Drawable tempimage = containerView.getDrawable();
            containerView.setImageDrawable(objView.getDrawable());
            objView.setImageDrawable(tempimage);
            // Example: dragging slot 1 (tag A) onto slot 3 (tag C) leaves slot 3 tagged A and slot
            // 1 tagged C. The indexOf calls below then give 0 and 2, turning [A, B, C, D] into [C,
            // B, A, D]. Dropping a slot on itself finds one index twice and changes nothing.
            Uri tempTag = (Uri) v.getTag();
            v.setTag(containerView.getTag());
            containerView.setTag(tempTag);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(containerView.getTag()));
        }
        // Returning true for every action, the drag start included, tells the framework this view
        // accepts the drag, which it must do to be sent the drop.
        return true;
    }

    /**
     * A long press starts a system drag whose clip data is empty text. The payload that matters is
     * the local state, which wraps the pressed view so onDrag can find the source. Returning true
     * consumes the long press so the click handler does not also open the edit screen.
     */
    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            PassObject localState = new PassObject(v);
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(ClipData.newPlainText("", ""), shadowBuilder, localState, 0);
            return true;
        }
    }

    /**
     * Holder for the view a drag started from. It is passed as the drag's local state and read
     * back in onDrag.
     */
    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    /**
     * Clears the shared edit state when started, then reloads the edited image for the slot
     * SelectedImg named when the task was made.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {

        /**
         * Written on the worker thread and read in onPostExecute. AsyncTask orders the two, so the
         * main thread sees the value.
         */
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * Application context, taken at construction so the Glide calls do not depend on the
         * activity. getActivity must be non-null when the task is built.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread inside execute, before onActivityResult returns, so the
            // shared fields are ready for the next edit. The snapshot fields keep this task's own
            // values.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Glide requires the disk cache to be cleared off the main thread. Clearing it first
            // means the reload below cannot be served from that cache.
            Glide.get(context).clearDiskCache();
            try {
                // Blocks this worker thread until the 700x700 bitmap is decoded. On failure
                // myBitmap stays null, and onPostExecute then clears the slot.
                myBitmap = Glide.with(context).load(new File(uri.toString())).asBitmap().centerCrop()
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
        protected void onPostExecute(Void unused) {
            // slot holds the name SelectedImg had when the task was made, so resetting SelectedImg
            // before this runs does no harm.
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            } else if (slot.equals("img3")) {
                ivImg3.setImageBitmap(myBitmap);
            } else if (slot.equals("img4")) {
                ivImg4.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // Glide requires clearMemory on the main thread, so it runs here and not in
            // doInBackground.
            Glide.get(context).clearMemory();
            super.onPostExecute(unused);
        }
    }

}
