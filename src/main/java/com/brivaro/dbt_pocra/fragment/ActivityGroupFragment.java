/*
 * Fetches the activity groups for the signed-in user's beneficiary type with one POST request per
 * view build and shows them as cards. onCreateView binds the list, adapter and progress bar, then
 * calls getActivityGroups, whose reply handler replaces the contents of the shared activityGroups
 * list and notifies the adapter. Requests go through a queue owned by this fragment and tagged
 * with its class, so onDestroy can drop any reply still pending before stopping the queue.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.ActivityAdapter;
import com.brivaro.dbt_pocra.data.Activities;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scheme page of the beneficiary home: one card per activity group open to the user's
 * beneficiary type. A card opens the group's activities in ApplyforSchemeActivity.
 */
public class ActivityGroupFragment extends Fragment {

    private Activity activity;
    private Context context;
    private SharedPreferences sharedPreferences;
    private RequestQueue queue;
    private RecyclerView recyclerView;
    private TextView txtNoRecord;
    private ProgressBar itemProgressBar;
    private ActivityAdapter activityAdapter;
    /**
     * Created once per fragment and handed to each new adapter, so the adapter reads the same list
     * that the reply handler clears and refills.
     */
    private ArrayList<Activities> activityGroups = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_group, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // The queue is a field, so a rebuilt view reuses the one made on the first build instead
        // of opening another.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // BeneficiaryTypesID is read from this file when the request body is built; a missing
        // value is sent as an empty string.
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        txtNoRecord = (TextView) view.findViewById(R.id.txtNoRecord);
        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(false);
        activityAdapter = new ActivityAdapter(activity, activityGroups);
        recyclerView.setAdapter(activityAdapter);

        // Runs on every view build, so coming back to this page fetches the groups again.
        getActivityGroups();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel all pending requests issued by this fragment
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Matches the tag set in getActivityGroups, which every request this fragment
                // queues carries.
                return request.getTag().equals(ActivityGroupFragment.class);
            }
        });
        // Stopping the queue ends its dispatcher threads; it is not used again after this.
        queue.stop();
    }

    private void getActivityGroups() {
        // Stays visible until either the reply handler or the error handler hides it.
        itemProgressBar.setVisibility(View.VISIBLE);
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.example/app/APPData/registration.asmx/GetActivityGroup", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                itemProgressBar.setVisibility(View.GONE);
                // Cleared before parsing, so a reply replaces what an earlier load put in the list
                // instead of appending to it.
                activityGroups.clear();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // ActivityAdapter shows a group through the activity fields: its name,
                        // code and image, and passes its id on as activityGroupId.
                        Activities group = new Activities();
                        group.setActivityID(jsonObject.getString("ActivityGroupID"));
                        group.setActivityName(jsonObject.getString("ActivityGroupName"));
                        group.setActivityCode(jsonObject.getString("ActivityGroupCode"));
                        group.setActivityImagePath(jsonObject.getString("ActivityGroupImagePath"));
                        activityGroups.add(group);
                    }
                } catch (JSONException e) {
                    // A malformed element stops the loop; groups parsed before it stay in the list
                    // and are still shown.
                    AppLogger.appendLog(e.getMessage());
                }
                activityAdapter.notifyDataSetChanged();
                // The empty message shows only after a reply with no usable group; a network error
                // leaves it as it was.
                txtNoRecord.setVisibility(activityGroups.size() < 1 ? View.VISIBLE : View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                itemProgressBar.setVisibility(View.GONE);
                AppLogger.appendLog(error.getMessage());
                // Only an alert is shown; the list keeps whatever an earlier load put in it.
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("BeneficiaryTypesID", sharedPreferences.getString("BeneficiaryTypesID", ""));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // A 120-second timeout; with a retry count of -1 Volley makes no second attempt after a
        // timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onDestroy cancel just this fragment's requests.
        stringRequest.setTag(ActivityGroupFragment.class);
        queue.add(stringRequest);
    }
}
