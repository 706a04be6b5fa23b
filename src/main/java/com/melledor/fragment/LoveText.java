/*
 * Shows the "love text" stickers in a four-column vertical grid. Tapping a cell saves that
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

public class LoveText extends Fragment implements HorizontalAdapter.OnItemClickListener {


    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced in init; onItemClick indexes this same list, the one handed to
     * the adapter, so a tapped position matches the sticker drawn.
     */
    private List<Data> data = new ArrayList<>();
    HorizontalAdapter horizontalAdapter;
    private TinyDB tinyDB;

    public LoveText() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_love_text, container, false);
        init(view);
        return view;
    }

    private void init(View view) {

        // Created first here, before the grid; onItemClick needs it set, and taps can only arrive
        // after init has returned, so the order within init does not matter.
        tinyDB = new TinyDB(getActivity());
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        data = Data.fromArray(getResources(), R.array.love_text_stickers);
        horizontalAdapter = new HorizontalAdapter(data, getContext(), this);
        // Four spans, vertical: position 6 sits in row 1, column 2, counting from zero.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(horizontalAdapter);
    }


    @Override
    public void onItemClick(View v, int position) {
        horizontalAdapter.notifyDataSetChanged();
        horizontalAdapter.selectedPosition(position);
        tinyDB.putInt("selectimage",data.get(position).getImageId());

        getActivity().finish();
    }

    @Override
    public void onLongItemClick(View v, int position) {

    }
}
