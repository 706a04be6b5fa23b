/*
 * Shows a four-slot collage page whose images come from the picker's shared selection list, and
 * lets the user edit or rearrange them. onCreateView inflates the layout. bindView then wires each
 * slot for click, long press and drop, and setImages loads the first four list entries and stores
 * each Uri as that slot's tag. A tap records the slot and its Uri in static fields on
 * CollageEditingActivity and starts the editor; an OK result with isChanged set updates the list
 * and tag, and CacheClearAsyncTask reloads that slot. Long-pressing one slot and dropping it on
 * another swaps their images, tags and list entries.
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
import com.bumptech.glide.request.target.Target;
import com.melledor.Activities.CollageEditingActivity;
import com.melledor.Activities.ImageEditingActivity;
import com.melledor.ImageViews.TouchImageView;
import com.melledor.R;
import com.melledor.multiselect.ImagePickerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

public class Collage_4_8 extends Fragment implements View.OnClickListener, View.OnDragListener {

    /**
     * Prefix for the log lines written by CacheClearAsyncTask.
     */
    private static final String TAG = "Collage_4_8";

    private View rootview;

    ImageView ivBackground;

    TouchImageView ivImg1,ivImg2,ivImg3,ivImg4;

    private Bitmap bitmap;
    /**
     * Request code given to startActivityForResult in onClick; onActivityResult acts only on
     * results carrying it.
     */
    public final static int SELECT_URI = 20;

    /**
     * After bindView this is the same list object as ImagePickerActivity.mSelectedImages, so the
     * set and swap calls here also change the picker's list. Index i holds the Uri shown in slot
     * i+1.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the container attaches the returned view
        // itself.
        rootview = inflater.inflate(R.layout.fragment_collage_4_8, container, false);

        // bindView must run before setImages, since it fills the view fields and image_uris that
        // setImages reads.
        bindView();
        setImages();
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This is only a request; the runtime may ignore it.
        System.gc();

    }

    private void bindView() {
        image_uris = ImagePickerActivity.mSelectedImages;

        ivImg1 = (TouchImageView) rootview.findViewById(R.id.iv_Image1);
        // Every slot gets the same three roles: long press starts a drag, tap opens the editor,
        // and the slot accepts drops. Because this fragment is the shared listener, onClick tells
        // slots apart by id and onDrag by the view passed in.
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

    /**
     * Needs at least four entries in image_uris; with fewer, get throws IndexOutOfBoundsException.
     * The tags set at the end become each slot's record of its Uri: onClick reads them and onDrag
     * swaps them.
     */
    private void setImages() {

        // The Uri's string form is used as a plain file path. The image is requested at 700x700,
        // with the placeholder drawable shown while loading and again if loading fails.
        Glide.with(getActivity())
                .load(new File(image_uris.get(0).toString())).override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg1);

        Glide.with(getActivity())
                .load(new File(image_uris.get(1).toString())).override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg2);

        Glide.with(getActivity())
                .load(new File(image_uris.get(2).toString())).override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg3);

        Glide.with(getActivity())
                .load(new File(image_uris.get(3).toString())).override(700, 700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg4);

        // Set Tag

        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));

    }

    @Override
    public void onClick(View view) {
        // The slot strings written here are read back by the switch in onActivityResult and by
        // CacheClearAsyncTask, so they must match those cases exactly.
        switch (view.getId()) {

            case R.id.iv_Image1:

                CollageEditingActivity.SelectedImg = "img1";
                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();
                // Started from the fragment so the result is delivered to this fragment's
                // onActivityResult.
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
        // Three checks must all pass: an OK result, this request code, and isChanged. The edit
        // outcome is read from CollageEditingActivity's static fields; the returned Intent is not
        // read.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_URI) {
                if (CollageEditingActivity.isChanged)
                    switch (CollageEditingActivity.SelectedImg) {

                        case "img1":
                            // List index is the slot number minus one, so img1 maps to 0 and img4
                            // to 3.
                            image_uris.set(0, CollageEditingActivity.selectedUri);

                            // The task copies selectedUri when it is made, not the tag, so setting
                            // the tag after execute() does not affect what it loads.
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
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // Only the drop does any work; every other drag action falls through to return true.
        if (event.getAction() == DragEvent.ACTION_DROP) {

            ImageView dropTarget = (ImageView) v;
            Drawable temp;

            // Local state is the PassObject built in onLongClick, so the drag must have started
            // from one of this page's slots.
            ImageView dropped = (ImageView) ((PassObject) event.getLocalState()).view;

            // Drawable and tag are swapped together so a later click opens the image now shown in
            // that slot. Dropping a view onto itself swaps it with itself and changes nothing.
            temp = dropped.getDrawable();
            dropped.setImageDrawable(dropTarget.getDrawable());
            dropTarget.setImageDrawable(temp);

            Uri tempUri = (Uri) v.getTag();
            v.setTag(dropped.getTag());
            dropped.setTag(tempUri);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(dropped.getTag()));

        }
        // Returning true for ACTION_DRAG_STARTED is what lets each slot go on to receive
        // ACTION_DROP.
        return true;
    }

    private final class dragTouchListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            // The clip data is empty because the source view travels only in the local state,
            // which is available within the same app.
            ClipData dragData = ClipData.newPlainText("","");
            View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
            PassObject localState = new PassObject(view);
            view.startDrag(dragData, myShadow, localState, 0);
            // Returning true consumes the long press, so the slot's click listener does not also
            // open the editor.
            return true;
        }
    }
    /**
     * Wraps the dragged view so that onDrag can recover it from DragEvent.getLocalState.
     */
    class PassObject {
        View view;

        PassObject(View view) {
            this.view = view;
        }
    }

    /**
     * Reloads the slot that was just edited. It clears Glide's disk cache and loads the edited
     * file as a bitmap off the main thread, then sets the bitmap on the slot and clears Glide's
     * memory cache on the main thread.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {

        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * The application context keeps Glide usable after the fragment detaches. getActivity must
         * still be non-null when the task is built, which holds inside onActivityResult.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            // Resetting the shared selection before the work starts means a later OK result
            // without a fresh edit fails the isChanged check in onActivityResult.
            super.onPreExecute();
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Glide requires clearDiskCache to run off the main thread, which is why it runs here.
            // It drops cached data so the load below reads the file again rather than reusing an
            // earlier result for the same path.
            Glide.get(context).clearDiskCache();

            try {
                // The blocking get() loads at 700x700, the same cap used in
                // setImages. On either exception, myBitmap stays null and onPostExecute puts a
                // null bitmap into the slot.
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

            // Matched against the copy taken at construction, so an empty or unrecognised slot
            // name sets no view.
            if (slot.equals("img1"))
                ivImg1.setImageBitmap(myBitmap);
            else if (slot.equals("img2"))
                ivImg2.setImageBitmap(myBitmap);
            else if (slot.equals("img3"))
                ivImg3.setImageBitmap(myBitmap);
            else if (slot.equals("img4"))
                ivImg4.setImageBitmap(myBitmap);

            Log.i(TAG, "onPostExecute: SelectedImg = "+slot);

            // Glide requires clearMemory to run on the main thread, which onPostExecute does.
            Glide.get(context).clearMemory();


            super.onPostExecute(aVoid);
        }
    }
}
