/*
 * Shows four picked images in a four-slot collage and lets the user edit or rearrange them.
 * onCreateView binds the slots, loads entries 0 to 3 of image_uris into them and tags each slot
 * with its Uri. A tap stores the slot name and Uri in CollageEditingActivity's static fields and
 * opens ImageEditingActivity. When that returns OK with isChanged set, onActivityResult writes the
 * new Uri into the list and the tag, then CacheClearAsyncTask clears Glide's caches and redraws
 * that slot. A long press starts a drag that carries the source view, and a drop swaps drawables,
 * tags and list entries between the two slots.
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

public class Collage_4_4 extends Fragment implements View.OnClickListener,View.OnDragListener {
    /**
     * Request code sent with startActivityForResult and checked again in onActivityResult.
     */
    public static final int SELECT_URI = 20;
    private static final String TAG = "Collage_4_4";
    private View rootview;
    /**
     * Static, so it is shared by every instance; bindView replaces it with the picker's list
     * object.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    TouchImageView ivImg1, ivImg2, ivImg3, ivImg4;
    ImageView ivBackground;

    private Bitmap bitmap;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootview = inflater.inflate(R.layout.fragment_collage_4_4, container, false);

        // bindView must run first: setImages reads image_uris and the four views that bindView
        // sets up.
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

        // Assigns a reference rather than a copy, so the later set and swap calls also change the
        // picker's list.
        image_uris = ImagePickerActivity.mSelectedImages;

        ivImg1 = (TouchImageView) rootview.findViewById(R.id.iv_Image1);
        // Every slot is a drag source through the long-press listener and a drop target through
        // setOnDragListener, so any slot can be dropped on any other.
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

        // The Uri's string form is used as a file path, and 700 by 700 caps the decoded size.
        // image_uris must hold at least four entries, or get throws IndexOutOfBoundsException.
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

        // The tags record which Uri each slot shows; onClick reads them and onDrag swaps them.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));

    }


    @Override
    public void onClick(View view) {

        // Each case stores a slot name from "img1" to "img4" plus the Uri from its tag, and
        // onActivityResult maps that name back to a list index.
        switch (view.getId()){
            case R.id.iv_Image1:
                CollageEditingActivity.SelectedImg = "img1";
                CollageEditingActivity.selectedUri = (Uri)ivImg1.getTag();
                // Fragment.startActivityForResult sends the result to this fragment's
                // onActivityResult rather than only to the activity.
                startActivityForResult(new Intent(getActivity(),ImageEditingActivity.class), SELECT_URI);
                break;
            case R.id.iv_Image2:
                CollageEditingActivity.SelectedImg = "img2";
                CollageEditingActivity.selectedUri = (Uri)ivImg2.getTag();
                startActivityForResult(new Intent(getActivity(),ImageEditingActivity.class), SELECT_URI);
                break;
            case R.id.iv_Image3:
                CollageEditingActivity.SelectedImg = "img3";
                CollageEditingActivity.selectedUri = (Uri)ivImg3.getTag();
                startActivityForResult(new Intent(getActivity(),ImageEditingActivity.class), SELECT_URI);
                break;
            case R.id.iv_Image4:
                CollageEditingActivity.SelectedImg = "img4";
                CollageEditingActivity.selectedUri = (Uri)ivImg4.getTag();
                startActivityForResult(new Intent(getActivity(),ImageEditingActivity.class), SELECT_URI);
                break;
            default:
                break;

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or unchanged edits fall through, and the slot keeps its old image.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI && CollageEditingActivity.isChanged){
            // -1 stays set for any name outside img1 to img4, and the second switch then does
            // nothing.
            int imgSelect = -1;
            // SelectedImg must be non-null here, because a switch on a null String throws
            // NullPointerException.
            switch (CollageEditingActivity.SelectedImg){
                case "img1":
                    imgSelect = 0;
                    break;
                case "img2":
                    imgSelect = 1;
                    break;
                case "img3":
                    imgSelect = 2;
                    break;
                case "img4":
                    imgSelect = 3;
                    break;
                default:
                    break;
            }
            switch (imgSelect){
                case 0:
                    // The task copies SelectedImg when it is made and clears it at once, inside
                    // execute().
                    image_uris.set(0, CollageEditingActivity.selectedUri);
                    new CacheClearAsyncTask().execute();
                    // The task clears SelectedImg and isChanged but not selectedUri, so the tag
                    // still receives the edited Uri after execute().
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
                default:
                    break;
            }
        }
    }

    // On drop, swap the images and their uri tags between the dragged view and the target view
    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        // All other drag actions are ignored, and only the drop changes state.
        if(dragEvent.getAction() == DragEvent.ACTION_DROP ){
            ImageView currentHolder = (ImageView) view;
            // The local state is the PassObject made in onLongClick, and its view is the slot
            // where the drag began.
            PassObject p = (PassObject) dragEvent.getLocalState();
            ImageView previousHolder = (ImageView) p.view;
            // Both drawables are read before either is set, so each slot receives the other's old
            // image.
            Drawable draw1 = previousHolder.getDrawable();
            Drawable draw2 = currentHolder.getDrawable();
            previousHolder.setImageDrawable(draw2);
            currentHolder.setImageDrawable(draw1);
            Uri uri1 = (Uri)view.getTag();
            view.setTag(previousHolder.getTag());
            // For example, with list [A, B, C, D] and slot 1 dragged onto slot 3, the tags become
            // C on slot 1 and A on slot 3. indexOf(A)=0 and indexOf(C)=2, so the swap gives [C, B,
            // A, D].
            previousHolder.setTag(uri1);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(view.getTag()), image_uris.indexOf(previousHolder.getTag()));
        }
        // Returning true for every action, including ACTION_DRAG_STARTED, keeps the view receiving
        // events until ACTION_DROP arrives.
        return true;
    }

    private final class dragTouchListener implements View.OnLongClickListener{

        @Override
        public boolean onLongClick(View view){
            // The clip is empty because the source view travels in the local state, not in the
            // clip.
            ClipData data = ClipData.newPlainText("","");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
            PassObject p = new PassObject(view);
            // Returning true consumes the long press, so no click fires when the finger is
            // released.
            view.startDrag(data,shadowBuilder,p,0);
            return true;
        }
    }
    /**
     * Wraps the dragged view so that onDrag can find the source slot through getLocalState.
     */
    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    /**
     * Resets the shared selection state when started, then reloads the edited image into the
     * selected slot after clearing Glide's caches.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * Stays null if loading throws, and onPostExecute still passes that value to the slot.
         */
        Bitmap myBitmap ;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * The fields are set on the main thread when the task is constructed, so getActivity()
         * must be non-null then. The application context is kept for the work that follows.
         */
        Context context = getActivity().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before execute() returns, so later taps cannot
            // change the slot and uri this task already copied.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Glide requires clearDiskCache to run off the main thread, which is why it is called
            // here.
            Glide.get(context).clearDiskCache();
            try {
                // get() blocks until the 700x700 bitmap is decoded, which is acceptable only on
                // this background thread.
                myBitmap= Glide.
                        with(context).
                        load(new File(uri.toString()))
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
            // An empty or unknown slot matches no branch, and no view changes.
            if(slot.equals("img1")){
                ivImg1.setImageBitmap(myBitmap);
            }else if(slot.equals("img2")){
                ivImg2.setImageBitmap(myBitmap);
            }else if(slot.equals("img3")){
                ivImg3.setImageBitmap(myBitmap);
            }else if(slot.equals("img4")){
                ivImg4.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = "+ slot);
            // Glide requires clearMemory to run on the main thread, which onPostExecute provides.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }
}
