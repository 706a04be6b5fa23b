/*
 * Shows the first emoji sticker set in a four-column vertical grid. Tapping a cell saves that
 * sticker's image id under the "selectimage" key through TinyDB and then finishes the host
 * activity, so one tap both records the choice and leaves the screen.
 */
package com.melledor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melledor.R;
import com.melledor.fragment.adapter.Data;
import com.melledor.fragment.adapter.HorizontalAdapter;
import com.melledor.ws.utils.TinyDB;

import java.util.ArrayList;
import java.util.List;

public class Emoji1 extends Fragment implements HorizontalAdapter.OnItemClickListener {


    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced in init; onItemClick indexes this same list, the one the
     * adapter draws from, so positions line up one to one.
     */
    private List<Data> data = new ArrayList<>();
    HorizontalAdapter horizontalAdapter;
    private TinyDB tinyDB;


    public Emoji1() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_emoji_1, container, false);
        init(view);
        return view;
    }

    private void init(View view) {

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        data = Data.fromArray(getResources(), R.array.emoji1_stickers);
        horizontalAdapter = new HorizontalAdapter(data, getContext(), this);
        // Span count 4 with vertical orientation gives four columns; with 10 stickers the grid has
        // three rows, the last holding two cells.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(horizontalAdapter);
        tinyDB = new TinyDB(getActivity());
    }


    @Override
    public void onItemClick(View v, int position) {
        horizontalAdapter.notifyDataSetChanged();
        horizontalAdapter.selectedPosition(position);
        // Writes the image id, not the position, under the shared "selectimage" key; a later pick
        // from any sticker grid overwrites it.
        tinyDB.putInt("selectimage",data.get(position).getImageId());
        getActivity().finish();

    }

    @Override
    public void onLongItemClick(View v, int position) {

    }
}
