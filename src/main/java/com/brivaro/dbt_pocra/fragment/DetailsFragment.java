/*
 * Fetches per-district counts for a given date from an ApplicationDetailSD endpoint and lists them
 * in a RecyclerView through DataAdapter. The Bundle arguments supply the title, the count label,
 * the date and the endpoint method name. onCreateView sets up the list and calls getData. getData
 * parses each row's count and district, sums the counts, and fills each row's percentage share in
 * a second pass. It then shows the total and refreshes the adapter. onDestroy cancels requests
 * tagged with this class and stops the queue.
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

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.DataAdapter;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment {

    private ArrayList<Data> arrayList;
    private RecyclerView recyclerView;
    private DataAdapter dataAdapter;
    private RequestQueue queue;
    private TextView txtCount;
    private ProgressBar itemProgressBar;
    /**
     * The running sum of all row counts for the current response, reset at the start of each
     * getData call.
     */
    private float totalCount;
    private Context context;
    /**
     * These come from the fragment arguments. They stay null when no arguments were set.
     */
    private String url, date, title, countTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.details, container, false);

        context = root.getContext();
        Activity activity = (Activity) root.getContext();

        // A fresh list for each view creation, and it is the one handed to the adapter below.
        arrayList = new ArrayList<Data>();
        // The queue is built once per fragment instance and reused if the view is recreated.
        if (queue == null)
            queue = Volley.newRequestQueue(context);

        if (getArguments() != null) {
            title = getArguments().getString("title");
            countTitle = getArguments().getString("countTitle");
            date = getArguments().getString("date");
            url = getArguments().getString("url");
        }

        TextView txtTitle = root.findViewById(R.id.txtTitle);
        txtCount = root.findViewById(R.id.txtCount);
        recyclerView = root.findViewById(R.id.recyclerView);
        itemProgressBar = root.findViewById(R.id.item_progress_bar);
        recyclerView.setNestedScrollingEnabled(false);
        dataAdapter = new DataAdapter(activity, arrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(dataAdapter);
        txtTitle.setText(title);
        // This label shows before any data arrives, and the total is appended when the response is
        // parsed.
        txtCount.setText(countTitle + " :: ");

        getData(date);

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(DetailsFragment.class);
            }
        });
        queue.stop();
    }

    private void getData(final String date) {
        itemProgressBar.setVisibility(View.VISIBLE);
        // The list and the total are cleared so a repeated call does not add to earlier rows or
        // sums.
        arrayList.clear();
        totalCount = 0;

        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://portal.example/app/APPData/ApplicationDetailSD.asmx/" + url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                JSONArray jsonArray;
                JSONObject jsonObject;

                try {
                    recyclerView.setVisibility(View.VISIBLE);
                    jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);

                        Data data = new Data();
                        // When both keys are present, NoOfApplication wins because it is set
                        // second and overwrites NoOfRegistration.
                        if (!jsonObject.isNull("NoOfRegistration"))
                            data.setApplications(jsonObject.getString("NoOfRegistration"));

                        if (!jsonObject.isNull("NoOfApplication"))
                            data.setApplications(jsonObject.getString("NoOfApplication"));

                        data.setDistrict(jsonObject.getString("District"));
                        arrayList.add(data);

                        // The count arrives as text, for example "12", and is parsed as a long
                        // before it is added to the float total.
                        totalCount += Long.parseLong(data.getApplications());
                    }

                    // Percentages need the full total, so they are filled in a second pass. For
                    // example, counts 1 and 3 give totalCount 4, so the rows get 25.0 and 75.0. If
                    // every count is 0, each row gets 0.
                    for (Data data : arrayList) {
                        data.setPer(totalCount == 0 ? 0 : Float.parseFloat(data.getApplications()) * 100 / totalCount);
                    }

                    // Casting to long drops the float's fraction for display. For example, counts
                    // 1 and 3 show "4".
                    txtCount.setText(countTitle + " :: " + (long) (totalCount));
                    dataAdapter.notifyDataSetChanged();
                    itemProgressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    // A parse failure is only logged. The spinner is hidden and the adapter is
                    // left as it was.
                    AppLogger.appendLog(e.toString());
                    itemProgressBar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are logged, and only the spinner is hidden. No message
                // is shown to the user.
                AppLogger.appendLog(error.toString());
                itemProgressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // The date passed to getData is sent as RegistrationDate.
                params.put("RegistrationDate", date);

                return params;
            }
        };

        // Each attempt may wait 120000 ms before Volley times it out.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(DetailsFragment.class);
        queue.add(stringRequest);
    }
}
