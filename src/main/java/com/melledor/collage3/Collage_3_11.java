/*
 * Shows three chosen pictures in one collage layout and lets the user edit or rearrange them.
 * onCreateView inflates the layout, wires the three TouchImageViews to click, long-click and drag
 * handlers, and loads entries 0 to 2 of image_uris into them, tagging each view with its Uri. A
 * tap records the slot and Uri in CollageEditingActivity's static fields and opens
 * ImageEditingActivity. On an OK result with isChanged set, the list entry and the tag take the
 * new Uri, and a CacheClearAsyncTask reloads that slot. A long press starts a drag that carries
 * the source view, and a drop swaps drawables, tags and list positions between the two views.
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

public class Collage_3_11 extends Fragment implements View.OnClickListener, View.OnDragListener {
    private static final String TAG = "Collage_3_11";
    private View rootview;
    TouchImageView ivImg1, ivImg2, ivImg3;
    ImageView ivBackground;
    private Bitmap bitmap;
    /**
     * bindView points this at the same list object as ImagePickerActivity.mSelectedImages, so the
     * set and swap calls below change that list too. Index 0, 1 and 2 belong to ivImg1, ivImg2 and
     * ivImg3, and being static it is one list for every instance.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    public static final int SELECT_URI = 20;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_3_11, container, false);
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
     * Needs at least three entries in image_uris, or get throws IndexOutOfBoundsException. Each
     * Uri's string form is read as a file path. Glide sizes the picture to 700 by 700 pixels and
     * shows R.drawable.image while loading and on failure.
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
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));

    }

    @Override
    public void onClick(View v) {
        // Each case leaves the slot name and the view's tagged Uri in CollageEditingActivity's
        // static fields. onActivityResult compares against these same slot strings, so the two
        // places must stay in step.
        switch (v.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.SelectedImg = "img1";
                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();
                Intent iB1 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(iB1, SELECT_URI);
                break;
            case R.id.iv_Image2:
                CollageEditingActivity.SelectedImg = "img2";
                CollageEditingActivity.selectedUri = (Uri) ivImg2.getTag();
                Intent iB2 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(iB2, SELECT_URI);
                break;
            case R.id.iv_Image3:
                CollageEditingActivity.SelectedImg = "img3";
                CollageEditingActivity.selectedUri = (Uri) ivImg3.getTag();
                Intent iB3 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(iB3, SELECT_URI);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes unless the result is OK, the request code matches and isChanged is true.
        // A slot name other than img1 to img3 also falls through with no change.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI) {
            if (CollageEditingActivity.isChanged) {
                if (CollageEditingActivity.SelectedImg.equals("img1")) {
                    image_uris.set(0, CollageEditingActivity.selectedUri);
                    // The task reads SelectedImg when it is made, so it need only be set then.
                    // onPreExecute resets it.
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
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // On drop, swap images and their uris between the dragged view and the target
        if (event.getAction() == DragEvent.ACTION_DROP) {
            // v is the view that got the drop, and v2 is the view where the drag began, taken from
            // the PassObject that onLongClick passed as local state.
            ImageView v1 = (ImageView) v;
            ImageView v2 = (ImageView) ((PassObject) event.getLocalState()).view;
            Drawable dr = v2.getDrawable();
            v2.setImageDrawable(v1.getDrawable());
            v1.setImageDrawable(dr);

            // Example: the list is [A, B, C] and slot 1 is dropped on slot 3. After the tag swap
            // slot 3 holds A and slot 1 holds C, indexOf finds 0 and 2, and the list becomes [C,
            // B, A]. Dropping a view on itself changes nothing.
            Uri tag1 = (Uri) v.getTag();
            Uri tag2 = (Uri) v2.getTag();
            v.setTag(tag2);
            v2.setTag(tag1);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(v2.getTag()));
        }
        // Returning true for every event, ACTION_DRAG_STARTED included, keeps this view receiving
        // the drag's later events, among them the drop.
        return true;
    }

    /**
     * onPreExecute clears the shared edit state on the main thread. doInBackground empties Glide's
     * disk cache and loads the edited file as a 700 by 700 centre-cropped bitmap. onPostExecute
     * then puts that bitmap into the slot captured at construction.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {

        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * getActivity() must be non-null when the task is built. The application context it yields
         * is what the Glide calls in the background use.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With the flag cleared before the work starts, a later result that carries no new
            // edit finds isChanged false and starts no task.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            Glide.get(context).clearDiskCache();
            try {
                // get() blocks until the bitmap is ready or fails, so it must run on this
                // background thread. If it throws, myBitmap stays null and onPostExecute sets a
                // null bitmap, leaving the slot empty.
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
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            } else if (slot.equals("img3")) {
                ivImg3.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = "+slot);
            // Glide's clearMemory must run on the main thread, which onPostExecute provides.
            Glide.get(context).clearMemory();

            super.onPostExecute(aVoid);
        }
    }

    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // The clip carries nothing. The dragged view travels as local state, which the system
            // gives only to drag listeners in the activity where the drag began.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, new PassObject(v), 0);
            return true;
        }
    }

    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }
}
