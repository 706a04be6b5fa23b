/*
 * Shows saved images in a grid and keeps a view mode and a selection mode. In selection mode each
 * position's entry in the shared isClicked map decides whether its check mark shows. A long press
 * in view mode switches to selection mode, shows the activity's close and delete controls and
 * marks the pressed item; taps then toggle marks. The activity reads the same map and can reset
 * VIEW_MODE.
 */
package com.melledor.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.melledor.Activities.MyCreationActivity;
import com.melledor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of saved images. A long press starts selection mode; there a tap marks or unmarks an image
 * for deletion, false in isClicked meaning marked.
 */
public class NewCreationAdapter extends RecyclerView.Adapter<NewCreationAdapter.ViewHolder> {

    private MyCreationActivity activity;
    private ArrayList<String> imagePaths;
    /**
     * Owned by the caller, so the activity sees every mark this adapter writes.
     */
    private HashMap<Integer, Boolean> isClicked;
    /**
     * True means plain viewing; false means selection mode, where taps toggle marks.
     */
    public boolean VIEW_MODE;

    public NewCreationAdapter(MyCreationActivity activity, ArrayList<String> imagePaths, boolean VIEW_MODE, HashMap<Integer, Boolean> isClicked) {
        this.activity = activity;
        this.imagePaths = imagePaths;
        this.VIEW_MODE = VIEW_MODE;
        this.isClicked = isClicked;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_creation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Glide.with(activity).load(new File(imagePaths.get(position))).placeholder(R.drawable.image).into(holder.ivCreation);
        // The check shows only in selection mode and only where the entry is false, which means
        // marked.
        holder.ivCheck.setVisibility(!VIEW_MODE && !isClicked.get(position) ? View.VISIBLE : View.GONE);

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Has no effect once in selection mode, so a second long press does not re-mark or
                // reset anything.
                if (VIEW_MODE) {
                    VIEW_MODE = false;
                    activity.ic_Close.setVisibility(View.VISIBLE);
                    activity.fabDelete.show();
                    isClicked.put(holder.getAdapterPosition(), false);
                    // Every cell is rebound because a change of VIEW_MODE alters the check of
                    // every item, not only the pressed one.
                    notifyDataSetChanged();
                }
                return true;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!VIEW_MODE) {
                    // Read at tap time because the bound position can be stale if items moved
                    // after binding.
                    int position = holder.getAdapterPosition();
                    // Flips the mark: an entry of false (marked) becomes true (unmarked), and the
                    // reverse.
                    isClicked.put(position, !isClicked.get(position));
                    notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivCreation, ivCheck;

        ViewHolder(View itemView) {
            super(itemView);
            ivCreation = (ImageView) itemView.findViewById(R.id.ivCreation);
            ivCheck = (ImageView) itemView.findViewById(R.id.ivCheck);
        }
    }
}
