/*
 * Builds the pre-sanctions timeline screen. It inflates its layout, sets up a vertically scrolling
 * RecyclerView with an AdapterListExpand built from the fragment's model list, then refills that
 * list with three "Sub-Division" entries. The list is a field that outlives any one view, so each
 * onCreateView call clears it before adding rows.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.AdapterListExpand;
import com.brivaro.dbt_pocra.data.ExpandableModel;

import java.util.ArrayList;

public class TimelinePreSanctionsFragment extends Fragment {
    private View view;
    private Context context;
    private Activity activity;
    private RecyclerView recyclerView;
    private TextView txtNoRecord;
    private ProgressBar itemProgressBar;
    private AdapterListExpand adapterListExpand;
    /**
     * Created once per fragment instance, so it is reused when the view is recreated (for example,
     * returning from the back stack).
     */
    private ArrayList<ExpandableModel> expandableModelArrayList = new ArrayList<>();
    private ExpandableModel expandableModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_timelinepresanctions, container, false);
        context = view.getContext();
        // The cast throws ClassCastException if the inflater's context is not an Activity.
        activity = (Activity) view.getContext();
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        txtNoRecord = (TextView) view.findViewById(R.id.txtNoRecord);
        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        // False tells RecyclerView that adapter changes may alter its own size, so it re-measures
        // rather than assuming fixed bounds.
        recyclerView.setHasFixedSize(false);
        adapterListExpand = new AdapterListExpand(context, expandableModelArrayList);
        recyclerView.setAdapter(adapterListExpand);
        adapterListExpand.notifyDataSetChanged();
        // Without this clear, every recreated view would append three more rows: 3 on the first
        // call, 6 on the second.
        expandableModelArrayList.clear();
        expandableModel = new ExpandableModel("Sub-Division");
        expandableModelArrayList.add(expandableModel);
        expandableModel = new ExpandableModel("Sub-Division");
        expandableModelArrayList.add(expandableModel);
        expandableModel = new ExpandableModel("Sub-Division");
        expandableModelArrayList.add(expandableModel);
        return view;
    }
}
