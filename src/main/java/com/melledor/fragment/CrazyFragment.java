/*
 * Shows the "crazy" stickers in a four-column vertical grid. Tapping a cell saves that sticker's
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

public class CrazyFragment extends Fragment implements HorizontalAdapter.OnItemClickListener {


    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced in init; onItemClick indexes this same list, the one given to
     * the adapter, so adapter positions and list indexes match.
     */
    private List<Data> data = new ArrayList<>();
    HorizontalAdapter horizontalAdapter;
    private TinyDB tinyDB;

    public CrazyFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_crazy, container, false);
        init(view);
        return view;
    }

    private void init(View view) {


        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        data = Data.fromArray(getResources(), R.array.crazy_stickers);
        horizontalAdapter = new HorizontalAdapter(data, getContext(), this);
        // Four spans in a vertical grid means four stickers per row; position 9, for example, sits
        // in row 2, column 1, counting from zero.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(horizontalAdapter);
        tinyDB = new TinyDB(getActivity());
    }


    @Override
    public void onItemClick(View v, int position) {
        horizontalAdapter.notifyDataSetChanged();
        horizontalAdapter.selectedPosition(position);
        // The id is read from the list at the tapped position and written before finish, so the
        // saved value is in place when the activity closes.
        tinyDB.putInt("selectimage",data.get(position).getImageId());
        getActivity().finish();
    }

    @Override
    public void onLongItemClick(View v, int position) {

    }
}
