/*
 * Shows a vertical list of three expandable "Sub-Division" rows built in code through
 * AdapterListExpand. The list is rebuilt every time the view is created.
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

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.AdapterListExpand;
import com.brivaro.dbt_pocra.data.ExpandableModel;

import java.util.ArrayList;

public class TimelineDesk6Fragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<ExpandableModel> expandableModelArrayList=new ArrayList<>();
    private ExpandableModel expandableModel;

    private AdapterListExpand adapterListExpand;

    private Activity activity;
    private View view;
    private Context context;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view=inflater.inflate(R.layout.fragment_timelinedesk6, container, false);

        context=view.getContext();
        // The cast throws ClassCastException if the inflater's context is not an Activity.
        activity= (Activity) view.getContext();

        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerView);

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(linearLayoutManager);
        // false lets the RecyclerView resize as rows expand or collapse.
        recyclerView.setHasFixedSize(false);

        // The adapter is handed the field list, so rows added below are what it displays.
        adapterListExpand=new AdapterListExpand(context, expandableModelArrayList);
        recyclerView.setAdapter(adapterListExpand);

        // The list is a field that outlives the view, so clearing it first means a recreated view
        // shows three rows rather than six.
        expandableModelArrayList.clear();
        ExpandableModel model=new ExpandableModel("Sub-Division");
        expandableModelArrayList.add(model);
        ExpandableModel model1=new ExpandableModel("Sub-Division");
        expandableModelArrayList.add(model1);
        ExpandableModel model2=new ExpandableModel("Sub-Division");
        expandableModelArrayList.add(model2);

        // Refreshes the adapter after all three rows are added.
        adapterListExpand.notifyDataSetChanged();

        return view;
    }
}
