/*
 * Binds sticker drawables to grid cells and forwards taps and long presses, with the item's
 * current position, to a listener that the caller supplies. The adapter only draws the mark. The
 * caller decides what counts as selected through selectedPosition and must then ask for a rebind
 * itself.
 */
package com.melledor.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melledor.R;

import java.util.List;

/**
 * Shows each sticker in a grid cell and hands taps and long presses to the listener; the selected
 * cell gets a marked background.
 */
public class HorizontalAdapter extends RecyclerView.Adapter<HorizontalAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    private List<Data> data;
    private Context context;
    private OnItemClickListener listener;
    /**
     * -1 matches no position, so no cell is marked until selectedPosition is called.
     */
    private int selected = -1;

    public HorizontalAdapter(List<Data> data, Context context, OnItemClickListener listener) {
        this.data = data;
        this.context = context;
        this.listener = listener;
    }

    /**
     * Only stores the value; nothing is redrawn until the caller notifies the adapter.
     */
    public void selectedPosition(int position) {
        selected = position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.ivSticker.setImageResource(data.get(position).getImageId());
        // Both branches set a background, so a recycled cell never keeps the mark of the item it
        // showed before.
        holder.ivSticker.setBackgroundColor(position == selected ? ContextCompat.getColor(context, R.color.marked) : Color.TRANSPARENT);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it stays right even after items have moved
                // since binding.
                listener.onItemClick(view, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onLongItemClick(view, holder.getAdapterPosition());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivSticker;

        ViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be an ImageView, or this cast fails.
            ivSticker = (ImageView) itemView;
        }
    }
}
