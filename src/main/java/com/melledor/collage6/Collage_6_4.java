/*
 * Lays out six images from the picker's selected list, using the fragment_collage_6_4 layout, as
 * tiles that can be edited or rearranged. A tap puts the tile's slot name and Uri into
 * CollageEditingActivity's statics and opens ImageEditingActivity. On a RESULT_OK return with
 * isChanged set, onActivityResult stores the new Uri in the list and tag and starts
 * CacheClearAsyncTask, which loads the edited file into that tile. A long press drags a tile, and
 * dropping it on another tile exchanges their drawables, tags and list entries, keeping list index
 * i in step with tile i+1.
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

/**
 * One onClick and one onDrag, both on the fragment, serve all six tiles and tell them apart by
 * view id or by the view handed in.
 */
public class Collage_6_4 extends Fragment implements View.OnClickListener, View.OnDragListener {

    private static final String TAG = "Collage_6_4";
    /**
     * Request code, 20, passed to startActivityForResult and checked again in onActivityResult to
     * pick out the editor's result.
     */
    public static final int SELECT_URI = 20;
    /**
     * Shared by all instances because it is static; bindView sets it to the picker's list, whose
     * index i is the Uri shown in tile i+1.
     */
    public static ArrayList<Uri> image_uris = new ArrayList<>();

    private View rootview;
    TouchImageView ivImg1, ivImg2, ivImg3, ivImg4, ivImg5, ivImg6;
    ImageView ivBackground;
    private Bitmap bitmap;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // setImages depends on bindView having run, since it uses the tile fields and the list
        // that bindView fills in.
        rootview = inflater.inflate(R.layout.fragment_collage_6_4, container, false);
        bindView();

        setImages();


        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests a garbage collection whenever the page starts; the runtime may ignore it.
        System.gc();
    }

    private void bindView() {
        // Only the reference is copied, so the set and swap calls in this class also change the
        // picker's selected list.
        image_uris = ImagePickerActivity.mSelectedImages;
        // Each tile starts drags on long press, opens the editor on tap and takes drops from the
        // other tiles.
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

        ivImg6 = (TouchImageView) rootview.findViewById(R.id.iv_Image6);
        ivImg6.setOnLongClickListener(new dragTouchListener());
        ivImg6.setOnClickListener(this);
        ivImg6.setOnDragListener(this);
    }


    private void setImages() {

        // get throws IndexOutOfBoundsException unless the list has six or more entries. The Uri's
        // string form becomes a file path, loaded at most 700x700, with the same drawable as
        // placeholder and on error.
        Glide.with(getActivity()).load(new File(image_uris.get(0).toString())).override(700, 700).placeholder(R.drawable.image).error(R.drawable.image)
                .into(ivImg1);
        Glide.with(getActivity()).load(new File(image_uris.get(1).toString())).override(700, 700).placeholder(R.drawable.image).error(R.drawable.image)
                .into(ivImg2);
        Glide.with(getActivity()).load(new File(image_uris.get(2).toString())).override(700, 700).placeholder(R.drawable.image).error(R.drawable.image)
                .into(ivImg3);
        Glide.with(getActivity()).load(new File(image_uris.get(3).toString())).override(700, 700).placeholder(R.drawable.image).error(R.drawable.image)
                .into(ivImg4);
        Glide.with(getActivity()).load(new File(image_uris.get(4).toString())).override(700, 700).placeholder(R.drawable.image).error(R.drawable.image)
                .into(ivImg5);
        Glide.with(getActivity()).load(new File(image_uris.get(5).toString())).override(700, 700).placeholder(R.drawable.image).error(R.drawable.image)
                .into(ivImg6);


        // A tile's tag is the Uri of the image it shows; onClick passes it to the editor and
        // onDrag exchanges it between tiles.
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));
        ivImg3.setTag(image_uris.get(2));
        ivImg4.setTag(image_uris.get(3));
        ivImg5.setTag(image_uris.get(4));
        ivImg6.setTag(image_uris.get(5));


    }

    @Override
    public void onClick(View view) {
        // Tile ids map to slot names img1 through img6, later compared as exact strings in
        // onActivityResult and CacheClearAsyncTask. Any other id is ignored.
        switch (view.getId()) {
            case R.id.iv_Image1:

                CollageEditingActivity.SelectedImg = "img1";
                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();
                // No extras are put on the Intent; the editor gets its input from the two statics
                // set just above.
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

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On a cancel, or on a result for another request code, the list, tags and tiles stay as
        // they were.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI) {


            // The outcome comes from the shared statics, not from the result Intent; with
            // isChanged false the tile keeps its image.
            if (CollageEditingActivity.isChanged) {

                // The slot name selects the index: img5, for instance, writes list index 4 and
                // tile 5's tag. After an earlier task has set the name to empty, no branch
                // matches.
                if (CollageEditingActivity.SelectedImg.equals("img1")) {
                    image_uris.set(0, CollageEditingActivity.selectedUri);
                    // The task takes its Uri and tile from the CollageEditingActivity statics, not
                    // from the tag set next, and clears both flags at once, in execute().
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

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {

        // Only a drop does work; the other drag events go straight to return true.
        if (dragEvent.getAction() == DragEvent.ACTION_DROP) {
            ImageView dropTarget = (ImageView) view;
            // The local state is the PassObject from onLongClick. If a tile is dropped on itself,
            // source and target are one view and the swaps below change nothing.
            ImageView dragSource = (ImageView) ((PassObject) dragEvent.getLocalState()).view;

            // The drawables are exchanged directly, with no reload and no cache access.
            Drawable temp = dragSource.getDrawable();
            dragSource.setImageDrawable(dropTarget.getDrawable());
            dropTarget.setImageDrawable(temp);

            // Tags are exchanged with the drawables so each tag still matches what its tile shows.
            Uri tempUri = (Uri) view.getTag();
            // Example: tile 2 showing B at index 1 is dropped on tile 5 showing E at index 4. Tile
            // 5's tag becomes B and tile 2's becomes E, and the list swap exchanges indexes 1 and
            // 4.
            view.setTag(dragSource.getTag());
            dragSource.setTag(tempUri);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(view.getTag()), image_uris.indexOf(dragSource.getTag()));


        }
        // Returning true for all events, starting with the drag start, keeps the tile getting the
        // rest of that drag's events, including the drop.
        return true;
    }


    private final class dragTouchListener implements View.OnLongClickListener {
        public boolean onLongClick(View view) {
            // The clip carries empty text; the source tile goes as local state, readable only by
            // drop listeners in this app.
            ClipData data = ClipData.newPlainText("", "");
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);

            view.startDrag(data, shadowBuilder, new PassObject(view), 0);
            // Returning true consumes the long press, so it never also counts as a tap that opens
            // the editor.
            return true;
        }
    }

    /**
     * Carries the drag's source view as the drag's local state, to be cast back in onDrag.
     */
    class PassObject {
        View view;

        PassObject(View v) {
            view = v;

        }
    }

    /**
     * Made once per accepted edit. It empties Glide's disk cache and decodes the edited file in
     * the background, then shows the result on the edited tile on the main thread.
     */
    class CacheClearAsyncTask extends AsyncTask<Void, Void, Void> {
        Bitmap myBitmap;
        // The edit is taken when the task is made: a later tap changes the shared fields, and the
        // page can leave its activity before the task ends.
        String slot = CollageEditingActivity.SelectedImg;
        Uri uri = CollageEditingActivity.selectedUri;
        /**
         * Taken from the application, not the activity, so the task's Glide calls do not depend on
         * the activity; getActivity runs at construction while the page is attached.
         */
        Context context = getActivity().getApplicationContext();

        protected void onPreExecute() {
            super.onPreExecute();
            // After this reset, a later result that did not set the flags again selects no slot
            // and starts no task.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Glide requires the disk cache to be cleared off the main thread, which is why it
            // happens here; the load that follows then reads the file itself instead of an earlier
            // cached copy.
            Glide.get(context).clearDiskCache();


            try {

                // get blocks until the 700x700 bitmap is ready, which is allowed here in the
                // background. If either exception is caught, myBitmap remains null and
                // onPostExecute sets a null bitmap on the tile.
                myBitmap = Glide.with(context).load(new File(
                        uri.toString()))
                        .asBitmap()
                        .centerCrop()
                        .into(700, 700)
                        .get();
            } catch (final ExecutionException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: ExecutionException " + e.getMessage());
            } catch (final InterruptedException e) {
                e.printStackTrace();
                Log.i(TAG, "setImage: printStackTrace " + e.getMessage());
            }
            // The task's result type is Void, so the decoded bitmap is handed over in myBitmap.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Uses the slot copied at construction, because onPreExecute has already emptied the
            // shared name.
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
            } else if (slot.equals("img6")) {
                ivImg6.setImageBitmap(myBitmap);
            }

            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // Glide's memory cache must be cleared on the main thread, which onPostExecute runs
            // on; this happens after the new bitmap is placed.
            Glide.get(context).clearMemory();
            super.onPostExecute(result);

        }
    }

}
