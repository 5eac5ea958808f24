/*
 * Fetches a flat JSON object of name/value pairs for the logged-in user and shows them as cards in
 * a two-column grid. getData parses every pair into dataList, and loadData copies the next ten
 * items into displayedDataList, the list the adapter renders. Scrolling near the end calls
 * loadData again, so items appear in pages of ten, each after a 1.5 second delay. The request
 * queue is created with each view and stopped when the view is destroyed.
 */
package com.brivaro.dbt_pocra.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.DashBoardAdapter;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.util.EndlessRecyclerOnScrollListener;
import com.brivaro.dbt_pocra.util.ItemDecorationAlbumColumns;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingApplicationsFragment extends Fragment {

    private FragmentActivity activity;
    private SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;
    private DashBoardAdapter dashBoardAdapter;
    private Context context;
    private RequestQueue queue;
    private ArrayList<String> resultList = new ArrayList<>();
    /**
     * Every item parsed from the last response; it is only read when a page is copied into the
     * displayed list.
     */
    private ArrayList<Data> dataList = new ArrayList<>();
    /**
     * Shared by reference with the adapter, so changes here show after notifyDataSetChanged.
     */
    private ArrayList<Data> displayedDataList = new ArrayList<>();
    private ProgressBar itemProgressBar;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pendingapplications, container, false);
        context = view.getContext();
        activity = (FragmentActivity) view.getContext();
        // A new queue for every view; onDestroyView stops it.
        queue = Volley.newRequestQueue(context);
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        final GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        dashBoardAdapter = new DashBoardAdapter(activity,displayedDataList);
        recyclerView.setAdapter(dashBoardAdapter);
        // Spacing of five scaled dp between the two columns.
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(getResources().getDimensionPixelSize(R.dimen._5sdp), 2));

        EndlessRecyclerOnScrollListener recyclerOnScrollListener =
                new EndlessRecyclerOnScrollListener(layoutManager) {
                    @Override
                    public void onLoadMore() {
                        // Each scroll near the end appends one more page from dataList.
                        loadData();
                    }
                };

        recyclerView.addOnScrollListener(recyclerOnScrollListener);
        // The first page is shown by the response handler, not here.
        getData();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops dispatching once the view is gone, so replies after that point are not delivered.
        queue.stop();
    }

    private void getData() {
        itemProgressBar.setVisibility(View.VISIBLE);
        StringUTF8Request postRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.farmer-portal.example/app/APPData/Reports.asmx/CheckUserExistance",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Both lists are emptied before refilling, so a repeated response
                            // replaces the data instead of appending duplicates.
                            dataList.clear();
                            displayedDataList.clear();
                            Iterator<String> iter = jsonObject.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                // Each top-level key becomes one item, with its value read as a
                                // string.
                                Data data = new Data(key, jsonObject.getString(key));
                                dataList.add(data);
                            }
                            itemProgressBar.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            // Shows the first ten items.
                            loadData();
                        } catch (JSONException e) {
                            // A reply that is not a JSON object leaves both lists empty and the
                            // grid unchanged.
                            itemProgressBar.setVisibility(View.GONE);
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        itemProgressBar.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Empty string when no user id is stored.
                params.put("UserID", sharedPreferences.getString("UserId", ""));
                return params;
            }
        };
        // 120000 ms timeout; the negative retry count means a failed request is not retried.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        postRequest.setTag(ActivityGroupFragment.class);
        queue.add(postRequest);
    }

    // Appends the next page of up to 10 items after a short delay
    private void loadData(){
        // Handler() binds to the calling thread's looper; this is the main thread, so the adapter
        // update runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // For example, with 10 shown and 23 loaded, start=10 and end=20, so items 10 to 19
                // are added. The next call runs i from 20 to 29, but the size check adds only
                // items 20 to 22.
                int start=displayedDataList.size();
                int end=start+10;

                for(int i=start;i<end;i++){
                    if(i<dataList.size()){
                        displayedDataList.add(dataList.get(i));
                    }
                }
                // Runs even when nothing new was added, for instance after all items are already
                // shown.
                dashBoardAdapter.notifyDataSetChanged();
            }
        },1500);
    }
}
