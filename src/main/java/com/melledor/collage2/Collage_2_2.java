/*
 * Fills a two-slot collage page with the first two picked images, sends a tapped slot to the
 * editor, and swaps both slots when one is long-pressed and dropped on the other. A slot's current
 * Uri sits in its view tag and in image_uris, which refers to the picker's selection list itself.
 * Static fields on CollageEditingActivity carry the tapped slot and its Uri to the editor and
 * back. onActivityResult applies the edit, and CacheClearAsyncTask copies and resets those fields
 * before reloading the file into its slot.
 */
package com.melledor.collage2;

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

public class Collage_2_2 extends Fragment implements View.OnClickListener, View.OnDragListener {
    private static final String TAG = "Collage_2_2";
    private Bitmap bitmap;
    public static final int SELECT_URI = 20;
    public static ArrayList<Uri> image_uris = new ArrayList<>();
    private View rootview;

    TouchImageView ivImg1, ivImg2;
    ImageView ivBackground;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_collage_2_2, container, false);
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
        // A plain reference assignment, so later set and swap calls change
        // ImagePickerActivity.mSelectedImages directly; setImages needs two or more entries, or
        // get(1) throws.
        image_uris=ImagePickerActivity.mSelectedImages;

        ivImg1 = rootview.findViewById(R.id.iv_Image1);
        ivImg1.setOnLongClickListener(new dragTouchListener());
        ivImg1.setOnClickListener(this);
        ivImg1.setOnDragListener(this);

        ivImg2 = rootview.findViewById(R.id.iv_Image2);
        ivImg2.setOnLongClickListener(new dragTouchListener());
        ivImg2.setOnClickListener(this);
        ivImg2.setOnDragListener(this);
    }

    private final class dragTouchListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(
                View view) {
            // The clip data is empty; the source view rides along as local state in a PassObject
            // for onDrag. Returning true consumes the long press, so no click follows on release.
            view.startDrag(ClipData.newPlainText("", ""), new View.DragShadowBuilder(view), new PassObject(view), 0);
            return true;
        }
    }

    private void setImages() {
        // The Uri's string is opened as a file path, decoded at most 700 by 700, with the image
        // drawable shown while loading or on failure.
        Glide.with(getActivity()).load(new File(image_uris.get(0).toString())).override(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg1);
        Glide.with(getActivity()).load(new File(image_uris.get(1).toString())).override(700,700).placeholder(R.drawable.image).error(R.drawable.image).into(ivImg2);
        ivImg1.setTag(image_uris.get(0));
        ivImg2.setTag(image_uris.get(1));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_Image1:
                // Slot and Uri reach the editor through static fields rather than the intent;
                // onActivityResult reads SelectedImg again and treats selectedUri as the edited
                // image.
                CollageEditingActivity.SelectedImg = "img1";
                CollageEditingActivity.selectedUri = (Uri) ivImg1.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);

                break;
            case R.id.iv_Image2:
                CollageEditingActivity.SelectedImg = "img2";
                CollageEditingActivity.selectedUri = (Uri) ivImg2.getTag();
                startActivityForResult(new Intent(getActivity(), ImageEditingActivity.class), SELECT_URI);

                break;
        }
    }

    class PassObject {
        View view;

        PassObject(View v) {
            view = v;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing changes unless the result is RESULT_OK, the request code is SELECT_URI and
        // isChanged is set, and SelectedImg names one of the two slots.
        if (resultCode == Activity.RESULT_OK && requestCode == SELECT_URI && CollageEditingActivity.isChanged) {
            if (CollageEditingActivity.SelectedImg.equals("img1")) {
                image_uris.set(0, CollageEditingActivity.selectedUri);

                // Built before execute() runs onPreExecute, the task captures this edit's slot and
                // Uri; onPreExecute blanks SelectedImg but keeps selectedUri, which the next line
                // still needs.
                new CacheClearAsyncTask().execute();
                ivImg1.setTag(CollageEditingActivity.selectedUri);

            } else if (CollageEditingActivity.SelectedImg.equals("img2")) {
                image_uris.set(1, CollageEditingActivity.selectedUri);
                new CacheClearAsyncTask().execute();
                ivImg2.setTag(CollageEditingActivity.selectedUri);

            }
        }
    }
    @Override
    public boolean onDrag(View targetView, DragEvent event) {
        if (event.getAction() == DragEvent.ACTION_DROP) {
            // Example: list [A, B], ivImg1 tagged A, ivImg2 tagged B; dropping ivImg1 on ivImg2
            // swaps drawables and tags, indexOf(A)=0 and indexOf(B)=1, and the list becomes [B,
            // A]. Dropping a view on itself is a no-op.
            ImageView dragView = (ImageView) (
                    (PassObject) event.getLocalState()).view,
                    dropView = (ImageView) targetView;
            Drawable dragDrawable = dragView.getDrawable();


            dragView.setImageDrawable(dropView.getDrawable());
            dropView.setImageDrawable(dragDrawable);

            Uri uri1, uri2;
            uri1 = (Uri) targetView.getTag();
            uri2 = (Uri) dragView.getTag();

            targetView.setTag(uri2);
            dragView.setTag(uri1);
            // Swap the shared list too, so it keeps matching what each slot shows.
            Collections.swap(image_uris, image_uris.indexOf(targetView.getTag()), image_uris.indexOf(dragView.getTag()));

        }
        // Answering true to every event, ACTION_DRAG_STARTED included, keeps both slots receiving
        // the drop.
        return true;
    }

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
            // Clearing these stops a later result without a new tap and a fresh isChanged from
            // reapplying this edit.
            CollageEditingActivity.SelectedImg = "";
            CollageEditingActivity.isChanged = false;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Glide allows disk cache clearing only off the main thread, so it runs here.
            Glide.get(context).clearDiskCache();

            try {
                // get() blocks the worker thread until decoding ends; on either exception myBitmap
                // stays null, the error is only logged, and onPostExecute then blanks the slot.
                myBitmap = Glide.
                        with(context)
                        .load(new File(uri.toString()))
                        .asBitmap()
                        .centerCrop()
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
        protected void onPostExecute(Void aVoid) {
            if (slot.equals("img1")) {
                ivImg1.setImageBitmap(myBitmap);
            } else if (slot.equals("img2")) {
                ivImg2.setImageBitmap(myBitmap);
            }
            Log.i(TAG, "onPostExecute: SelectedImg = " + slot);
            // Glide requires memory cache clearing on the main thread, so it is done here rather
            // than in doInBackground.
            Glide.get(context).clearMemory();
            super.onPostExecute(aVoid);
        }
    }
}
