/*
 * Builds a three-slot collage page, using layout fragment_collage_3_8, from the picker's shared
 * list of image file paths. Long-pressing a slot and dropping it on another swaps the two, and
 * tapping a slot opens the edit screen. onCreateView binds the views, loads the images and tags
 * each slot with its Uri, and drags and edits keep tags and image_uris aligned by index. Static
 * fields on CollageEditingActivity carry the tap and its result. After an edit,
 * CacheClearAsyncTask clears Glide's caches, decodes the edited file off the main thread and shows
 * the bitmap in its slot.
 */
package com.melledor.collage3;

import android.annotation.SuppressLint;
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

public class Collage_3_8 extends Fragment implements View.OnClickListener,View.OnDragListener {

    /**
     * Request code for the edit screen; onActivityResult ignores results without it.
     */
    public static final int SELECT_URI = 20;
    private static final String TAG = "Collage_3_8";
    private View rootview;

    TouchImageView ivImg1,ivImg2,ivImg3;
    ImageView ivBackground;

    /**
     * Static, so every instance shares one list that outlives the page; bindView swaps in the
     * picker's list.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();


    private Bitmap bitmap;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.fragment_collage_3_8, container, false);

        // Has to come before setImages, which reads the views and the list that bindView assigns.
        bindView();

        setImages();

        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a request; the runtime may ignore it.
        System.gc();
    }

    private void bindView() {

        // This is a reference assignment, so page and picker share one list object, and the set
        // and swap calls below change the picker's list too.
        image_uris = ImagePickerActivity.mSelectedImages;

        ivImg1 = (TouchImageView) rootview.findViewById(R.id.iv_Image1);
        // Each slot gets a long-press listener to start a drag, this fragment as its click handler
        // and this fragment as its drop target, so any slot can be dropped on any other.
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

    private void setImages() {

        // image_uris must hold at least three entries, or get throws IndexOutOfBoundsException.
        // Each Uri's string is used as a file path and decoded at no more than 700x700, and
        // R.drawable.image shows while loading or when the file can't be read.
        Glide.with(getActivity())
                .load(new File(image_uris.get(0).toString()))
                .override(700,700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg1);

        Glide.with(getActivity())
                .load(new File(image_uris.get(1).toString()))
                .override(700,700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg2);

        Glide.with(getActivity())
                .load(new File(image_uris.get(2).toString()))
                .override(700,700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg3);

        // The tags hold each slot's current Uri; onClick and onDrag use them rather than position.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
    }

    @Override
    public void onClick(View v) {
        // The Intent carries no extras, so the slot name and its Uri travel only through the
        // static fields set in each case.
        switch (v.getId())
        {
            case R.id.iv_Image1:
                CollageEditingActivity.SelectedImg = "img1";
                // Reads the tag, not image_uris. A drag swap exchanges the slots' tags and their
                // image_uris entries alike.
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

        // Acts only on an OK result for SELECT_URI with isChanged true; otherwise the slot keeps
        // its image and tag. Slot names map to list indexes img1 to 0, img2 to 1 and img3 to 2.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_URI) {
                if(CollageEditingActivity.isChanged)
                {
                    if(CollageEditingActivity.SelectedImg.equals("img1"))
                    {
                        image_uris.set(0,CollageEditingActivity.selectedUri);
                        // The task copies SelectedImg and selectedUri when it is made; its
                        // onPreExecute resets SelectedImg and isChanged at once, while selectedUri
                        // stays set for the tag below.
                        new CacheClearAsyncTask().execute();
                        ivImg1.setTag(CollageEditingActivity.selectedUri);
                    }
                    else if (CollageEditingActivity.SelectedImg.equals("img2"))
                    {
                        image_uris.set(1,CollageEditingActivity.selectedUri);
                        new CacheClearAsyncTask().execute();
                        ivImg2.setTag(CollageEditingActivity.selectedUri);
                    }
                    else if (CollageEditingActivity.SelectedImg.equals("img3"))
                    {
                        image_uris.set(2,CollageEditingActivity.selectedUri);
                        new CacheClearAsyncTask().execute();
                        ivImg3.setTag(CollageEditingActivity.selectedUri);
                    }

                }
            }
        }
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {

        final int action = event.getAction();

        // Only the drop does work. Other events still return true, and a true result on
        // ACTION_DRAG_STARTED is what lets the slot get the later drop.
        if (action == DragEvent.ACTION_DROP)
        {
            ImageView view = (ImageView) v;
            // v is the slot dropped on; the local state holds the slot the drag began from, as set
            // in onLongClick.
            ImageView img = (ImageView) ((PassObject) event.getLocalState()).view;

            Drawable dra = img.getDrawable();
            img.setImageDrawable(view.getDrawable());
            view.setImageDrawable(dra);

            // Example: slots tagged A, B and C with list [A, B, C]. Dropping slot 1 on slot 2
            // makes v = slot 2, img = slot 1 and uri = B. The tags become A on v and B on img, and
            // swap(0, 1) gives [B, A, C], matching the slots again.
            Uri uri = (Uri) v.getTag();
            v.setTag(img.getTag());
            img.setTag(uri);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(img.getTag()));

        }
        return true;
    }

    /**
     * Begins a drag of the long-pressed slot so that onDrag can swap it with the slot it is
     * dropped on.
     */
    private final class dragTouchListener implements View.OnLongClickListener {

        public dragTouchListener()
        {

        }

        @SuppressLint("NewApi")
        @Override
        public boolean onLongClick(final View view)
        {
            // The clip only holds an empty text item; the source slot reaches the target through
            // the local state instead.
            final ClipData.Item item = new ClipData.Item("");
            final ClipData dragData = new ClipData("",new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, item);

            final View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            view.startDrag(dragData, myShadow, new PassObject(view), 0);

            // Returning true consumes the long press, so no click follows it.
            return true;
        }
    }

    /**
     * Carries the dragged view to onDrag as the drag's local state.
     */
    class PassObject{
        View view;
        PassObject (View v){
            view = v;
        }
    }

    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void>
    {
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * Initialized on the main thread when the task is created, so the fragment must be
         * attached to an activity then; the application context stays valid after that activity
         * goes.
         */
        Context context = getActivity().getApplicationContext();
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so these resets precede the tag
            // update in onActivityResult.
            super.onPreExecute();
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Glide requires this call off the main thread. Clearing the disk cache first keeps
            // the load below from using a disk copy cached earlier.
            Glide.get(context).clearDiskCache();

            try {
                // get() blocks until the 700x700 bitmap is decoded, so it must stay off the main
                // thread; on failure myBitmap stays null and onPostExecute clears the slot.
                myBitmap = Glide.with(context)
                        .load(new File(uri.toString()))
                        .asBitmap()
                        .centerCrop()
                        .into(700, 700)
                        .get();
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException "+e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace "+e.getMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Uses the slot copied at creation. Any other value changes no slot, and only the log
            // and the memory clear run.
            if (slot.equals("img1"))
            {
                ivImg1.setImageBitmap(myBitmap);
            }

            else if (slot.equals("img2"))
            {
                ivImg2.setImageBitmap(myBitmap);
            }
            else if(slot.equals("img3"))
            {
                ivImg3.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = "+slot);

            // Glide requires clearMemory on the main thread, where onPostExecute runs.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }
}
