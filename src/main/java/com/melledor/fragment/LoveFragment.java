/*
 * Shows the "love" stickers in a four-column vertical grid. Tapping a cell saves that sticker's
 * image id under the "selectimage" key through TinyDB and then finishes the host activity, so one
 * tap both records the choice and leaves the screen.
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

public class LoveFragment extends Fragment implements HorizontalAdapter.OnItemClickListener {


    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced in init; onItemClick indexes this same list, the one the
     * adapter was built with, so positions match list indexes.
     */
    private List<Data> data = new ArrayList<>();
    HorizontalAdapter horizontalAdapter;
    private TinyDB tinyDB;

    public LoveFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_love, container, false);
        init(view);
        return view;
    }

    private void init(View view) {


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        data = Data.fromArray(getResources(), R.array.love_stickers);
        horizontalAdapter = new HorizontalAdapter(data, getContext(), this);
        // Span count 4 with vertical orientation gives four columns per row; position 4 starts the
        // second row at column 0.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(horizontalAdapter);
        tinyDB = new TinyDB(getActivity());
    }


    @Override
    public void onItemClick(View v, int position) {
        horizontalAdapter.notifyDataSetChanged();
        horizontalAdapter.selectedPosition(position);
        // Writes the image id under the same "selectimage" key the other sticker grids use, so the
        // latest tap from any of them wins.
        tinyDB.putInt("selectimage",data.get(position).getImageId());
        getActivity().finish();
    }

    @Override
    public void onLongItemClick(View v, int position) {

    }
}
