/*
 * Shows a three-column grid of image files listed from a folder on external storage into the
 * static list Utils.IMAGEALLARY, after asking for read permission on API 23 and above. The map
 * isClicked, keyed by grid position, is handed to the adapter along with the view mode. True in
 * that map marks an image as kept. The close icon resets every mark to true and returns to view
 * mode. The delete button removes the file at each position marked false, then restarts the
 * activity in a fresh task so the list is read again from disk.
 */
package com.melledor.Activities;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melledor.R;
import com.melledor.adapter.NewCreationAdapter;
import com.melledor.parser.Utils;
import com.melledor.ws.utils.TinyDB;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;

public class MyCreationActivity extends AppCompatActivity implements AdapterView.OnItemClickListener{

    private RecyclerView photoGrid;
    private NewCreationAdapter mAdapter;
    /**
     * Grid position to kept flag; the same map object is passed to the adapter in bindView, and
     * the listeners below read and reset it by index.
     */
    private HashMap<Integer, Boolean> isClicked = new HashMap<Integer, Boolean>();
    private int imageCount;
    /**
     * Starts true; the close icon sets it on both the activity and the adapter so both agree
     * again.
     */
    private boolean VIEW_MODE;
    private ImageView icBack;
    public ImageView ic_Close;
    public FloatingActionButton fabDelete;
    private LinearLayout new_linearLayoutAdd;

    ImageView noImage;
    TinyDB tinyDB;

    private static final int MY_REQUEST_CODE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        bindView();
    }

    private void bindView() {
        tinyDB = new TinyDB(MyCreationActivity.this);
        VIEW_MODE = true;
        new_linearLayoutAdd = (LinearLayout) findViewById(R.id.new_linearLayoutAdd);
        noImage = (ImageView) findViewById(R.id.novideoimage);
        icBack = (ImageView) findViewById(R.id.icBack);
        ic_Close = (ImageView) findViewById(R.id.ic_Close);
        fabDelete = (FloatingActionButton) findViewById(R.id.fabDelete);

        icBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });

        ic_Close.setVisibility(View.INVISIBLE);
        fabDelete.hide();

        photoGrid = (RecyclerView) findViewById(R.id.photosGridView);
        // Either fills the shared list now or only asks for permission, leaving it empty; on a
        // grant bindView runs again and rebuilds everything.
        getImage();
        // True when the list has at least one entry.
        if (!(Utils.IMAGEALLARY.size() <= 0)) {
            noImage.setVisibility(View.GONE);
            photoGrid.setVisibility(View.VISIBLE);
        } else {
            noImage.setVisibility(View.VISIBLE);
            photoGrid.setVisibility(View.GONE);
        }

        // Sorting ascending then reversing gives descending path order, for example a/2.jpg before
        // a/1.jpg; this is done before imageCount and the adapter are set, so map positions match
        // list indexes.
        Collections.sort(Utils.IMAGEALLARY);
        Collections.reverse(Utils.IMAGEALLARY);

        GridLayoutManager layoutManager = new GridLayoutManager(MyCreationActivity.this, 3, GridLayoutManager.VERTICAL, false);
        photoGrid.setLayoutManager(layoutManager);
        // Snapshot of the list size; both listeners loop over exactly this many positions.
        imageCount = Utils.IMAGEALLARY.size();

        // Every position starts marked true, so pressing delete without changing anything removes
        // no file.
        for (int x = 0; x < imageCount; x++) {
            isClicked.put(x, true);
        }

        mAdapter = new NewCreationAdapter(this, Utils.IMAGEALLARY, VIEW_MODE, isClicked);
        photoGrid.setAdapter(mAdapter);


        ic_Close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VIEW_MODE = true;
                mAdapter.VIEW_MODE = true;
                ic_Close.setVisibility(View.INVISIBLE);
                fabDelete.hide();
                // Starts at -1 and is raised before use, so it runs 0 to imageCount-1, the same as
                // i.
                int itemPosition = -1;
                for (int i = 0; i < imageCount; i++) {
                    itemPosition++;
                    isClicked.put(itemPosition, true);
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        fabDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Delete every image that is no longer marked as kept
                for (int i = 0; i < imageCount; i++) {
                    // Each index here was filled by the loop in bindView or the close listener, so
                    // the lookup never returns null for unboxing.
                    if (!isClicked.get(i)) {
                        File file = new File(Utils.IMAGEALLARY.get(i));
                        file.delete();
                    }
                }
                // Clearing the task and starting a new instance rebuilds the list from the files
                // left on disk.
                Intent intent = new Intent(MyCreationActivity.this, MyCreationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });


    }

    private void getImage() {

        // Below API 23 read permission is granted at install time, so the folder is read directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                fetchImage();
            } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
            }

        } else {

            fetchImage();
        }

    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == MY_REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // Builds the screen again, so the grid, count and marks follow the loaded images.
                bindView();

            } else if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Only a plain denial is asked again: after "don't ask again" the system denies at
                // once, and asking again would loop without end.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_REQUEST_CODE);
            }
        }

    }

    private void fetchImage() {
        // The list is static and shared, and this can run twice (before and after a permission
        // grant), so it is cleared first to avoid duplicate entries.
        Utils.IMAGEALLARY.clear();
        Collections.reverse(Utils.IMAGEALLARY);
        // Fixed external storage path joined with the app's folder name; bindView reads
        // Utils.IMAGEALLARY right after this returns.
        File imagePath = new File("/mnt/sdcard/" + Utils.Edit_Folder_name + "/");
        Utils.listAllImages(imagePath);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }
}
