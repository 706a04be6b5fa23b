/*
 * Shows the four images picked in the multi-image picker in a four-slot collage. A tap on a slot
 * opens the image editor, and a long press lets the user drag one slot onto another to swap the
 * two images. The page shares state through static fields: it adopts the picker's list as
 * image_uris, and it writes the tapped slot and its Uri into CollageEditingActivity before
 * launching the editor, then reads them back in onActivityResult. Each slot's tag holds the Uri it
 * shows, and a drop swaps drawables, tags and list entries together so all three stay in step.
 * After an edit, CacheClearAsyncTask reloads the slot off the main thread.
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

/**
 * The fragment is itself the click and drag listener, so one instance serves all four slots and
 * tells them apart by view id or by the view passed in.
 */
public class Collage_4_1 extends Fragment implements View.OnClickListener, View.OnDragListener {

    private View rootview;
    private Bitmap bitmap;
    private static final String TAG = "Collage_4_1";
    ImageView ivBackground;
    TouchImageView ivImg1, ivImg2, ivImg3, ivImg4;
    /**
     * Static, so every instance of this page shares one list, and bindView points it at the
     * picker's own list.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    /**
     * Request code passed to startActivityForResult; onActivityResult ignores results carrying any
     * other code.
     */
    public static final int SELECT_URI = 20;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_4_1, container, false);
        // bindView must run first, because setImages reads the views and the image_uris reference
        // that bindView sets.
        bindView();
        setImages();
        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Asks the JVM for a garbage collection each time the page starts; the runtime is free to
        // ignore the request.
        System.gc();
    }

    private void bindView() {
        // This copies the reference, not the contents, so the set and swap calls below change the
        // picker's list as well.
        image_uris = ImagePickerActivity.mSelectedImages;
        ivImg1 = (TouchImageView) rootview.findViewById(R.id.iv_Image1);
        // Each slot gets the same three handlers: long press starts a drag, tap opens the editor,
        // and drops land in onDrag.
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

        // The Uri's string form is used as a file path, and the decode is capped at 700x700. The
        // placeholder shows until the load ends or fails. Indexes 0 to 3 require at least four
        // entries, or get throws IndexOutOfBoundsException.
        Glide.with(getActivity()).load(new File(image_uris.get(0).toString()))
                .override(700,700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg1);

        Glide.with(getActivity()).load(new File(image_uris.get(1).toString()))
                .override(700,700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg2);

        Glide.with(getActivity()).load(new File(image_uris.get(2).toString()))
                .override(700,700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg3);

        Glide.with(getActivity()).load(new File(image_uris.get(3).toString()))
                .override(700,700)
                .placeholder(R.drawable.image)
                .error(R.drawable.image)
                .into(ivImg4);

        // The tags record which Uri each slot shows; onClick and onDrag read the tags rather than
        // list positions, which can change after drags.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));


    }

    @Override
    public void onClick(View view) {

        // Each case stores the slot name and its current Uri in static fields before launching the
        // editor, and onActivityResult reads them back to learn which slot was edited.
        switch (view.getId()) {
            case R.id.iv_Image1:
                CollageEditingActivity.SelectedImg = "img1";

                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();
                Intent intent = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent, SELECT_URI);

                break;

            case R.id.iv_Image2:
                CollageEditingActivity.SelectedImg = "img2";
                CollageEditingActivity.selectedUri = (Uri) ivImg2.getTag();
                Intent intent1 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent1, SELECT_URI);
                break;

            case R.id.iv_Image3:
                CollageEditingActivity.SelectedImg = "img3";
                CollageEditingActivity.selectedUri = (Uri) ivImg3.getTag();
                Intent intent2 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent2, SELECT_URI);
                break;

            case R.id.iv_Image4:
                CollageEditingActivity.SelectedImg = "img4";
                CollageEditingActivity.selectedUri = (Uri) ivImg4.getTag();
                Intent intent3 = new Intent(getActivity(), ImageEditingActivity.class);
                startActivityForResult(intent3, SELECT_URI);
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for this request code, with the editor reporting a change, updates
        // anything; otherwise the list, tags and images stay as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI && CollageEditingActivity.isChanged) {
            // A value matching no case, such as the empty string left by a finished task, falls
            // through without effect.
            switch (CollageEditingActivity.SelectedImg) {
                case "img1":
                    image_uris.set(0, CollageEditingActivity.selectedUri);
                    // The task copies selectedUri when it is made, so the list, the tag and the
                    // task all take the same edited Uri.
                    new CacheClearAsyncTask().execute();
                    // execute() runs onPreExecute on this thread before returning. That resets
                    // SelectedImg and isChanged but not selectedUri, so the edited Uri still lands
                    // in this tag, and a repeat result without a new edit is ignored.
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
    public boolean onDrag(View v, DragEvent e) {

        // Only drops do work, but returning true for every event, ACTION_DRAG_STARTED included, is
        // what makes each slot receive the later drop.
        if (e.getAction() == DragEvent.ACTION_DROP) {

            ImageView targetView = (ImageView) v;
            // The local state is the PassObject created in onLongClick, so this is the slot where
            // the drag began.
            ImageView sourceIv = (ImageView) ((PassObject) e.getLocalState()).view;
            Drawable drawable = sourceIv.getDrawable();

            // The decoded drawables trade places directly, so nothing is reloaded from disk.
            sourceIv.setImageDrawable(targetView.getDrawable());
            targetView.setImageDrawable(drawable);

            // fetch and switch tags
            Uri targetViewTag = (Uri) v.getTag();
            v.setTag(sourceIv.getTag());
            // With the tags swapped, indexOf finds each Uri's old position. Example: dropping slot
            // 1 (A) on slot 3 (C) of [A,B,C,D] gives indexOf(A)=0 and indexOf(C)=2, so the list
            // becomes [C,B,A,D]. Dropping a slot on itself swaps an index with itself.
            sourceIv.setTag(targetViewTag);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(v.getTag()), image_uris.indexOf(sourceIv.getTag()));

        }
        return true;
    }

    private final class dragTouchListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // The clip data is empty because the drop handler uses only the local state.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            // Returning true consumes the long press, so releasing the finger does not also fire
            // onClick and open the editor.
            v.startDrag(data, shadowBuilder, new PassObject(v), 0);
            return true;
        }
    }

    /**
     * Carries the drag's source view through the drag as its local state.
     */
    class PassObject {
        View view;

        PassObject(View view) {
            this.view = view;
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so the
     * blocking cache clear and decode stay off the UI.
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
            // Clearing the selection before the work starts means a later result that arrives
            // without a fresh tap and edit fails the checks in onActivityResult.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Glide allows clearDiskCache only off the main thread. Emptying the cache makes the
            // load below decode the file again instead of reusing a cached result.
            Glide.get(context).clearDiskCache();
            try {
                // 700x700 caps the decode, as in setImages. On failure myBitmap stays null and the
                // slot is cleared.
                myBitmap = Glide
                        .with(context)
                        .load(new File(uri.toString()))
                        .asBitmap()
                        .centerCrop()
                        .into(700, 700)
                        .get();
            } catch (ExecutionException e) {
                // Failures are only logged, and the task still reaches onPostExecute with myBitmap
                // left null.
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException " + e.getMessage());
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace " + e.getMessage());
            }
            return null;
        }

        /**
         * The slot is the SelectedImg copied when the task was made, so a later tap does not
         * move the result.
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
            }

            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // clearMemory has to run on the main thread, which is why it sits here. It drops the
            // in-memory images decoded before the edit.
            Glide.get(context).clearMemory();

            super.onPostExecute(aVoid);
        }
    }
}
