/*
 * Lists the scheme activities a beneficiary can apply for within one activity group. The user can
 * narrow them by component, sub-component, activity and a typed name, and the list grows as the
 * user scrolls. onCreate wires the views, then fetches activities behind a progress dialog and
 * fetches the component list alongside. getActivities keeps requesting pages of ten until a short
 * page arrives, collecting rows in activities, then getFilteredActivities rebuilds
 * filteredActivities and the activity spinner. The activity spinner's selection listener refills
 * filteredActivities and calls loadActivities, which moves up to fifteen items per call into
 * loadActivities, the list the RecyclerView shows. All network calls share one Volley queue and
 * one tag, so onDestroy can cancel them together.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.ApplyforSchemeAdapter;
import com.brivaro.dbt_pocra.adapter.AutoCompleteAdapter;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.data.Activities;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.DelayAutoCompleteTextView;
import com.brivaro.dbt_pocra.util.EndlessRecyclerOnScrollListener;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplyforSchemeActivity extends AppCompatActivity {

    /**
     * Read from the launching intent's "activityGroupId" extra and sent as ActivityGroupID with
     * every activity page request. Hashtable rejects null values, so the intent must carry this
     * extra or getParams throws NullPointerException.
     */
    String activityGroupId;
    private EndlessRecyclerOnScrollListener scrollListener;
    private ProgressBar itemProgressBar;
    private TextView txtNoRecord;
    private Spinner spComponent, spActivity, spSubComponent;
    private Context context;
    private SharedPreferences sharedPreference;
    /**
     * Every activity fetched across all pages since the last search or reset; the master list all
     * filters read from. Search and reset clear it before refetching from page one.
     */
    private ArrayList<Activities> activities = new ArrayList<>();
    /**
     * The subset of activities matching the current component, sub-component and activity choices,
     * in the order loadActivities copies them out.
     */
    private ArrayList<Activities> filteredActivities = new ArrayList<>();
    /**
     * The list handed to the RecyclerView adapter. It grows as a prefix of filteredActivities, up
     * to fifteen items per loadActivities call, and is cleared whenever the filter changes.
     */
    private ArrayList<Activities> loadActivities = new ArrayList<>();
    /**
     * Parallel name and ID lists for the activity spinner. Index 0 of both holds the placeholder
     * string, so a spinner position indexes the ID list directly.
     */
    private ArrayList<String> activity = new ArrayList<>();
    private ArrayList<String> activityID = new ArrayList<>();
    /**
     * Same placeholder-at-index-0 pairing for the component spinner; subComponent and
     * subComponentID follow the same rule.
     */
    private ArrayList<String> component = new ArrayList<>();
    private ArrayList<String> componentID = new ArrayList<>();
    private ArrayList<String> subComponent = new ArrayList<>();
    private CustomProgressDialogOne customProgressDialogOne;
    private ArrayList<String> subComponentID = new ArrayList<>();
    /**
     * componentId and subComponentId start as the placeholder text. The spinner listeners replace
     * that with a real ID, or with an empty string when the placeholder row is chosen, and
     * getFilteredActivities treats only the empty string as no filter. activityUrl holds whichever
     * endpoint name getActivities or getSubComponent picked last; each request builds its URL from
     * it when created.
     */
    private String componentId = "", activityId, subComponentId, activityUrl;
    private Activity hostActivity;
    private RequestQueue queue;
    private ApplyforSchemeAdapter filteredActivityAdapter;
    private RecyclerView recyclerView;
    /**
     * 1-based page number sent with each activity request. Search and reset set it back to 1, and
     * each full page bumps it before the next request.
     */
    private int pageNumber = 1;
    private Toolbar toolbar;
    /**
     * Name filter sent as ActivityName. It follows the autocomplete text and any picked
     * suggestion, but reaches the server only when getActivities next runs.
     */
    private String activityName = "";
    /**
     * Suggestions shown by autoCompleteAdapter, refilled in place by each getSearchTerm response.
     */
    private ArrayList<String> resultList = new ArrayList<>();
    private DelayAutoCompleteTextView autoCompleteTextView;
    private AutoCompleteAdapter autoCompleteAdapter;
    /**
     * Debounce handler. Each keystroke replaces the pending TRIGGER_AUTO_COMPLETE message, so a
     * suggestion lookup goes out only after AUTO_COMPLETE_DELAY (300 ms) passes without typing.
     */
    private Handler handler;
    private static final int TRIGGER_AUTO_COMPLETE = 100;
    private static final long AUTO_COMPLETE_DELAY = 300;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens, even though the autocomplete field
        // is on it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_applyforscheme);

        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.app_bar_main_navigation, null);

        context = ApplyforSchemeActivity.this;
        hostActivity = ApplyforSchemeActivity.this;
        Intent getExtra = getIntent();
        activityGroupId = getExtra.getStringExtra("activityGroupId");

        // One queue per screen instance; onDestroy cancels its requests and stops it.
        queue = Volley.newRequestQueue(context);
        Button btnReset = (Button) findViewById(R.id.txtReset);
        Button btnSearch = (Button) findViewById(R.id.txtSearch);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        spActivity = (Spinner) findViewById(R.id.spActivity);
        spComponent = (Spinner) findViewById(R.id.spComponent);
        spSubComponent = (Spinner) findViewById(R.id.spSubComponent);
        itemProgressBar = (ProgressBar) findViewById(R.id.item_progress_bar);
        customProgressDialogOne = new CustomProgressDialogOne(ApplyforSchemeActivity.this);
        txtNoRecord = (TextView) findViewById(R.id.txtNoRecord);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter is given loadActivities. The code changes that list and then calls
        // notifyDataSetChanged, which is what refreshes the rows.
        filteredActivityAdapter = new ApplyforSchemeAdapter(hostActivity, loadActivities);
        recyclerView.setAdapter(filteredActivityAdapter);

        // On each load-more callback from the scroll listener, show the footer progress bar and
        // append the next slice; loadActivities hides the bar again once it has added items.
        scrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore() {
                itemProgressBar.setVisibility(View.VISIBLE);
                loadActivities();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.schemes_application));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // BeneficiaryTypesID and LandStatus are read from these preferences each time a request's
        // parameters are built.
        sharedPreference = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        // Seed every spinner list with the placeholder, so index 0 exists before server data
        // arrives and spinner positions stay aligned with ID positions.
        subComponent.add(context.getResources().getString(R.string.select_string));
        subComponentID.add(context.getResources().getString(R.string.select_string));
        component.add(context.getResources().getString(R.string.select_string));
        componentID.add(context.getResources().getString(R.string.select_string));
        activityID.add(context.getResources().getString(R.string.select_string));
        activity.add(context.getResources().getString(R.string.select_string));
        componentId = context.getResources().getString(R.string.select_string);
        subComponentId = context.getResources().getString(R.string.select_string);
        activityId = context.getResources().getString(R.string.select_string);
        spComponent.setAdapter(new SpinnerAdapter(hostActivity, component));
        spSubComponent.setAdapter(new SpinnerAdapter(hostActivity, subComponent));
        spActivity.setAdapter(new SpinnerAdapter(hostActivity, activity));
        autoCompleteTextView = (DelayAutoCompleteTextView) findViewById(R.id.et_book_title);
        // With a threshold of 1, suggestions can appear after a single typed character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteAdapter = new AutoCompleteAdapter(context, resultList);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        autoCompleteTextView.setLoadingIndicator((ProgressBar) findViewById(R.id.pb_loading_indicator));
        // Picking a suggestion puts it in the field and makes it the name filter. setText also
        // fires the text watcher, which sets the same value and schedules another lookup.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String selected = (String) parent.getItemAtPosition(position);
                autoCompleteTextView.setText(selected);
                activityName = selected;
            }
        });
        autoCompleteTextView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drop any lookup still waiting and schedule a new one, so only the last keystroke
                // within 300 ms triggers a request.
                handler.removeMessages(TRIGGER_AUTO_COMPLETE);
                handler.sendEmptyMessageDelayed(TRIGGER_AUTO_COMPLETE,
                        AUTO_COMPLETE_DELAY);
                activityName = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // The handler is assigned after the watcher is registered. The watcher runs only on later
        // text changes, and by then this field is set.
        handler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == TRIGGER_AUTO_COMPLETE) {
                    // Empty text, as after reset, sends no lookup.
                    if (!TextUtils.isEmpty(autoCompleteTextView.getText())) {
                        getSearchTerm(context, autoCompleteTextView.getText().toString());
                    }
                }
                return false;
            }
        });


        // Reset returns the component spinner to its placeholder, clears the name filter, and
        // refetches from page one. The activity spinner lists are not cleared here: getActivities
        // appends to them while paging, and getFilteredActivities rebuilds them at the end.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spComponent.setSelection(0);
                activityName = "";
                autoCompleteTextView.setText("");
                pageNumber = 1;
                activities.clear();
                customProgressDialogOne.showCustomDialog();
                getActivities();
            }
        });

        // Refetch from page one using the current name filter. Clearing activities first keeps
        // rows from the previous fetch out of the new list.
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageNumber = 1;
                activities.clear();
                customProgressDialogOne.showCustomDialog();
                getActivities();
            }
        });

        spActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder row yields the placeholder string, because it is index 0 of
                // activityID.
                activityId = activityID.get(position);


                // Placeholder selected: keep every activity whose ID appears in the spinner's
                // current ID list, which is the set the component and sub-component filters left
                // in. The loop variable shadows the field, so the field keeps the placeholder.
                // Example: activityID [placeholder, "7", "9"] keeps models with IDs 7 and 9,
                // grouped in that order.
                if (spActivity.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    filteredActivities.clear();
                    for (String activityId : activityID) {
                        for (Activities model : activities) {
                            if (model.getActivityID().equalsIgnoreCase(activityId)) {
                                filteredActivities.add(model);
                            }
                        }
                    }
                    // Empty the shown list and restart scroll paging, so loadActivities refills
                    // the list from the first item of the new filter.
                    loadActivities.clear();
                    filteredActivityAdapter.notifyDataSetChanged();
                    scrollListener.resetState();
                    loadActivities();
                } else {
                    filteredActivities.clear();
                    // Shorten the selected label to one ellipsized line. The cast requires the
                    // spinner's row view to be a TextView.
                    TextView v = (TextView) view;
                    v.setMaxLines(1);
                    v.setEllipsize(TextUtils.TruncateAt.END);
                    // A real activity is selected: keep every model with that ID, which can be
                    // more than one if the server returned the ID more than once.
                    for (Activities model : activities) {
                        if (model.getActivityID().equalsIgnoreCase(activityId)) {
                            filteredActivities.add(model);
                        }
                    }
                    loadActivities.clear();
                    filteredActivityAdapter.notifyDataSetChanged();
                    scrollListener.resetState();
                    loadActivities();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spComponent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder maps to an empty componentId, which getFilteredActivities reads
                // as no component filter.
                if (!spComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    componentId = componentID.get(position);
                } else {
                    componentId = "";
                }
                // Rebuild the activity spinner for the new component, then request this
                // component's sub-components. When that response replaces the sub-component
                // adapter, the sub-component listener filters again.
                getFilteredActivities();
                getSubComponent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spSubComponent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // As with components, the placeholder becomes an empty subComponentId, meaning no
                // sub-component filter.
                if (!spSubComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    subComponentId = subComponentID.get(position);
                } else {
                    subComponentId = "";
                }
                getFilteredActivities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Initial load: activities behind the blocking dialog, with components requested at the
        // same time without it.
        customProgressDialogOne.showCustomDialog();
        getActivities();
        getComponent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hide the dialog in case a request was still running when the screen closed.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Every request this screen adds is tagged with the class, so getTag() is non-null here
        // and the filter matches all of them. Volley delivers no callbacks for cancelled requests,
        // so none reach the destroyed views.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(ApplyforSchemeActivity.class);
            }
        });
        queue.stop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Rebuilds filteredActivities and the activity spinner lists from activities, using
     * componentId and subComponentId, where an empty ID means no filter. There are three cases:
     * both set matches component and sub-component; only a component matches the component alone;
     * no component keeps all activities and ignores subComponentId. Example: componentId "2",
     * subComponentId "" and models with component IDs 1, 2, 2 keep the two component-2 models, and
     * the spinner shows the placeholder plus their two names.
     */
    private void getFilteredActivities() {
        // Start with everything. The no-component branch keeps this, while the other two branches
        // clear and refill it.
        filteredActivities.clear();
        filteredActivities.addAll(activities);
        if (!componentId.equalsIgnoreCase("")) {
            if (!subComponentId.equalsIgnoreCase("")) {
                filteredActivities.clear();
                activity.clear();
                activityID.clear();
                activity.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                for (Activities model : activities) {
                    if (model.getComponentID().equalsIgnoreCase(componentId)
                            && model.getSubComponentID().equalsIgnoreCase(subComponentId)) {
                        filteredActivities.add(model);
                        activity.add(model.getActivityName());
                        activityID.add(model.getActivityID());
                    }
                }
            } else {
                filteredActivities.clear();
                activity.clear();
                activityID.clear();
                activity.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                for (Activities model : activities) {
                    if (model.getComponentID().equalsIgnoreCase(componentId)) {
                        filteredActivities.add(model);
                        activity.add(model.getActivityName());
                        activityID.add(model.getActivityID());
                    }
                }
            }
        } else {
            activity.clear();
            activityID.clear();
            activity.add(context.getResources().getString(R.string.select_string));
            activityID.add(context.getResources().getString(R.string.select_string));
            for (Activities model : activities) {
                activity.add(model.getActivityName());
                activityID.add(model.getActivityID());
            }
        }
        // The new adapter puts the activity spinner back on its placeholder row, so the shown list
        // is rebuilt from the fresh activityID list.
        spActivity.setAdapter(new SpinnerAdapter(hostActivity, activity));
    }

    /**
     * Requests one page of ten activities for the group and appends it to activities. A full page
     * chains a request for the next page; the last page runs getFilteredActivities and hides the
     * dialog. Callers show the dialog and set pageNumber and activities first. Example: with 23
     * activities, pages 1 and 2 return 10 each and chain on, and page 3 returns 3 and ends. With
     * exactly 20, a third request returns an empty array, and that ends paging.
     */
    private void getActivities() {
        // The lang resource picks the endpoint name; any value other than en-IN uses the Mr
        // variant.
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetActivityWithPagingByGroupID";
        } else {
            activityUrl = "GetActivityMrWithPagingByGroupID";
        }
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/" + activityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    recyclerView.setVisibility(View.VISIBLE);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Any parsed row hides the no-record text.
                        txtNoRecord.setVisibility(View.GONE);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Activities model = new Activities();
                        model.setActivityName(jsonObject.getString("ActivityName"));
                        model.setActivityID(jsonObject.getString("ActivityID"));
                        model.setActivityCode(jsonObject.getString("ActivityCode"));
                        model.setActivityImagePath(jsonObject.getString("ActivityImagePath"));
                        model.setBeneficiaryTypesID(jsonObject.getString("BeneficiaryTypesID"));
                        model.setComponentID(jsonObject.getString("ComponentID"));
                        model.setComponentName(jsonObject.getString("ComponentName"));
                        model.setSubComponentID(jsonObject.getString("SubComponentID"));
                        model.setSubComponentName(jsonObject.getString("SubComponentName"));
                        model.setMaxSubsidyAmt(jsonObject.getString("MaxSubsidyAmt"));
                        model.setSubsidyPer(jsonObject.getString("SubsidyPer"));
                        model.setSubsidyAmt(jsonObject.getString("SubsidyAmt"));
                        activities.add(model);
                        // Appended while paging; getFilteredActivities later rebuilds these lists
                        // from activities.
                        activity.add(jsonObject.getString("ActivityName"));
                        activityID.add(jsonObject.getString("ActivityID"));

                    }
                    // Checked against the whole accumulated list, so an empty final page does not
                    // hide rows from earlier pages.
                    if (activities.size() < 1) {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                    // A full page means more may follow: fetch the next one
                    if (jsonArray.length() == 10) {
                        // The next request is queued from this callback, so paging does not grow
                        // the call stack.
                        pageNumber++;
                        getActivities();
                    } else {
                        getFilteredActivities();
                        customProgressDialogOne.hideCustomDialog();
                    }
                } catch (JSONException e) {
                    // A page that does not parse keeps whatever earlier pages and earlier rows of
                    // this page added. Those are filtered and shown, and the no-record text
                    // appears only if nothing was loaded at all.
                    if (activities.size() > 0) {
                        getFilteredActivities();
                    }
                    customProgressDialogOne.hideCustomDialog();
                    if (activities.size() < 1) {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure on a later page ends paging the same way, using what was
                // gathered so far.
                if (activities.size() > 0) {
                    getFilteredActivities();
                }
                customProgressDialogOne.hideCustomDialog();

                if (activities.size() < 1) {
                    txtNoRecord.setVisibility(View.VISIBLE);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();

                return params;
            }

            // Volley calls this when it builds the request body, so pageNumber and activityName
            // are read at send time, not when the request object is created.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> myMap = new Hashtable<>();
                myMap.put("SecurityKey", context.getResources().getString(R.string.security_key));
                myMap.put("BeneficiaryTypesID", sharedPreference.getString("BeneficiaryTypesID", ""));
                myMap.put("ActivityName", activityName);

                // Only beneficiary type "1" sends the stored LandStatus, defaulting to "NO"; every
                // other type sends an empty LandRequired.
                if (sharedPreference.getString("BeneficiaryTypesID", "").equalsIgnoreCase("1")) {
                    myMap.put("LandRequired", sharedPreference.getString("LandStatus", "NO"));
                } else {
                    myMap.put("LandRequired", "");
                }
                // Must stay in step with the full-page check of 10 in onResponse, which decides
                // whether to chain another page.
                myMap.put("PageSize", "10");
                myMap.put("PageNumber", String.valueOf(pageNumber));
                myMap.put("ActivityGroupID", activityGroupId);
                return myMap;
            }
        };
        // A two-minute timeout. With a retry count of -1, Volley makes no retries, so one timeout
        // goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(ApplyforSchemeActivity.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches the component list for the current language and replaces the component spinner's
     * lists, placeholder first. Network errors are ignored, leaving the placeholder-only list set
     * in onCreate.
     */
    private void getComponent() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetComponent", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared and re-seeded before parsing, so positions in component and componentID
                // stay paired.
                component.clear();
                componentID.clear();
                component.add(context.getResources().getString(R.string.select_string));
                componentID.add(context.getResources().getString(R.string.select_string));
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        component.add(jsonObject.getString("Value"));
                        componentID.add(jsonObject.getString("KeyID"));
                    }
                    spComponent.setAdapter(new SpinnerAdapter(hostActivity, component));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> myMap = new Hashtable<>();
                myMap.put("SecurityKey", context.getResources().getString(R.string.security_key));
                myMap.put("Lang", context.getResources().getString(R.string.lang));
                return myMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(ApplyforSchemeActivity.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches the sub-components of the current componentId and rebuilds the sub-component
     * spinner. It reuses the activityUrl field for its endpoint name; the URL is built before the
     * request is queued, so a later getActivities overwriting the field does not change this
     * request.
     */
    private void getSubComponent() {
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetComponentWiseSubComponent";
        } else {
            activityUrl = "GetComponentWiseSubComponentMr";
        }
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/" + activityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                subComponent.clear();
                subComponentID.clear();
                subComponent.add(context.getResources().getString(R.string.select_string));
                subComponentID.add(context.getResources().getString(R.string.select_string));
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        subComponent.add(jsonObject.getString("Value"));
                        subComponentID.add(jsonObject.getString("KeyID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Placed outside the try, so the spinner is rebuilt even when the response does
                // not parse. It then keeps the placeholder and any rows parsed before the error.
                spSubComponent.setAdapter(new SpinnerAdapter(hostActivity, subComponent));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> myMap = new Hashtable<>();
                myMap.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Read at send time, so it reflects the component selected when the request goes
                // out.
                myMap.put("ComponentID", componentId);
                myMap.put("Lang", context.getResources().getString(R.string.lang));
                return myMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(ApplyforSchemeActivity.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches name suggestions for the typed text, sent as prefix, scoped by the stored
     * beneficiary type. It then refreshes the autocomplete list in place. The context parameter
     * shadows the field of the same name.
     */
    private void getSearchTerm(final Context context, final String searchTerm) {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetSearchTermSJson", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared before parsing; the adapter is notified only after every row has parsed.
                resultList.clear();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        resultList.add(jsonObject.getString("Value"));
                    }
                    autoCompleteAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();

                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> myMap = new Hashtable<>();
                myMap.put("SecurityKey", context.getResources().getString(R.string.security_key));
                myMap.put("prefix", searchTerm);
                myMap.put("ID", sharedPreference.getString("BeneficiaryTypesID", ""));
                myMap.put("Lan", context.getResources().getString(R.string.lang));
                return myMap;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(ApplyforSchemeActivity.class);
        queue.add(stringRequest);
    }

    /**
     * After a 1.5-second delay on the calling thread's looper, appends up to 15 items from
     * filteredActivities to the shown list, then hides the footer progress bar. The slice starts
     * at the shown list's size, so callers that change the filter clear loadActivities first.
     * Example: with 32 filtered items, successive calls add items 0–14, then 15–29, then 30–31;
     * later calls add nothing.
     */
    private void loadActivities() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int start = loadActivities.size();
                int end = start + 15;
                for (int i = start; i < end; i++) {
                    // Guards the last slice, which can be shorter than 15 or empty.
                    if (i < filteredActivities.size()) {
                        loadActivities.add(filteredActivities.get(i));
                    }
                }
                filteredActivityAdapter.notifyDataSetChanged();
                itemProgressBar.setVisibility(View.GONE);
            }
        }, 1500);
    }
}
