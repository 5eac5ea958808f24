/*
 * Shows a paged list of applications fetched from a remote report service, filtered by village,
 * date range and registered name. onCreateView wires up the list, the date pickers and the Search
 * and Reset buttons, then starts the first page load and the village list load. Search copies the
 * filter inputs into fromDate, toDate, name and gpCodeIdTemp, and Reset clears them.
 * getApplicationList reads those fields when Volley builds the POST body, so edits not yet
 * searched are never sent. Scrolling to the end raises pageNumber and appends the next page to the
 * applications list that the adapter displays.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.WillingnessAdapter;
import com.brivaro.dbt_pocra.data.Activities;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.EndlessRecyclerOnScrollListener;
import com.brivaro.dbt_pocra.util.SearchableSpinner;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WillingnessToWork extends Fragment {
    private Context context;
    private Activity activity;
    /**
     * One-based page sent as PageNo. It returns to 1 on every Search or Reset and rises by one
     * each time the scroll listener asks for more.
     */
    private int pageNumber;

    private SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar itemProgressBar;
    private EndlessRecyclerOnScrollListener scrollListener;

    private TextView txtNoRecord,etFromDate,etToDate;
    private EditText etBeneficiaryName;

    private WillingnessAdapter willingnessAdapter;
    private RequestQueue queue;
    private StringUTF8Request listRequest;
    /**
     * Only the values sent with the list request matter here. gpCodeId follows the village spinner
     * as soon as a value is picked, while gpCodeIdTemp changes only on Search or Reset, so picking
     * a village alone does not change the list.
     */
    private String fromDate,toDate,activityId, activityIdTemp, componentId, componentIdTemp, subComponentId,subComponentIdTemp,
            approvalStatusId, approvalStatusIdTemp, categoryId, categoryIdTemp, gpCodeId, gpCodeIdTemp, name,activityUrl;
    private ArrayList<String> activityCategory,componentID,subComponent,subComponentID,component,activityCategoryID
            ,activityID,activityName,gpCodeID,gpCode,applicationStatus,applicationStatusID;

    /**
     * The adapter is given this same list instance, so rows added or cleared here appear once the
     * matching notify call runs. It must be cleared in place, never replaced.
     */
    private ArrayList<Applications> applications = new ArrayList<>();
    private ArrayList<Activities> activities;

    private Button txtSearchCriteria;
    private LinearLayout llSearchCriteria;
    private Spinner spActivity, spComponent, spSubComponent,
            spApplicationStatus, spActivityCategory;

    private SearchableSpinner spGpCode;

    private Calendar newCalendar;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.application_layout, container, false);

        context = view.getContext();
        activity = (Activity) view.getContext();

        // If the fragment instance already has a queue, for example when its view is created
        // again, that queue is reused.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        // These are parallel lists: the same index holds a village's display name in gpCode and
        // its id in gpCodeID, and getGPCode fills them in step.
        gpCode = new ArrayList<>();
        gpCodeID = new ArrayList<>();

        // Starting on page 1 with every filter empty makes the first load unfiltered.
        pageNumber = 1;
        activityId = "";
        componentId = "";
        subComponentId = "";
        approvalStatusId = "";
        categoryId = "";
        gpCodeId = "";

        activityIdTemp = "";
        componentIdTemp = "";
        subComponentIdTemp = "";
        approvalStatusIdTemp = "";
        categoryIdTemp = "";
        fromDate = "";
        toDate = "";
        gpCodeIdTemp = "";
        name = "";

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        txtNoRecord = (TextView) view.findViewById(R.id.txtNoRecord);

        etFromDate = (TextView) view.findViewById(R.id.etFromDate);
        etToDate  = (TextView) view.findViewById(R.id.etToDate);
        etBeneficiaryName = (EditText) view.findViewById(R.id.etBeneficiaryName);

        txtSearchCriteria = (Button) view.findViewById(R.id.txtSearchCriteria);
        Button txtSearch = (Button) view.findViewById(R.id.txtSearch);
        Button txtReset = (Button) view.findViewById(R.id.txtReset);
        LinearLayout llSearchView = (LinearLayout) view.findViewById(R.id.llSearchView);
        llSearchCriteria = (LinearLayout) view.findViewById(R.id.llSearchCriteria);
        LinearLayout llFromDate = (LinearLayout) view.findViewById(R.id.llFromDate);
        LinearLayout llToDate = (LinearLayout) view.findViewById(R.id.llToDate);
        spActivity = (Spinner) view.findViewById(R.id.spActivity);
        spGpCode = (SearchableSpinner) view.findViewById(R.id.spGpCode);
        spComponent = (Spinner) view.findViewById(R.id.spComponent);
        spSubComponent = (Spinner) view.findViewById(R.id.spSubComponent);
        spApplicationStatus = (Spinner) view.findViewById(R.id.spApplicationStatus);
        spActivityCategory = (Spinner) view.findViewById(R.id.spActivityCategory);

        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);

        spGpCode.setVisibility(View.VISIBLE);
        view.findViewById(R.id.txtSearchCriteria).setVisibility(View.GONE);
        TextView txtRegisteredUnder = (TextView) view.findViewById(R.id.txtRegisteredUnder);
        txtRegisteredUnder.setText(getResources().getString(R.string.village));

        // Without a network only the search panel is hidden. The list request below is still sent
        // and shows no-record on error.
        if (!Config.isNetworkEnabled(context)) {
            llSearchView.setVisibility(View.GONE);
        }

        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        willingnessAdapter = new WillingnessAdapter(context, activity, applications);
        recyclerView.setAdapter(willingnessAdapter);

        // pageNumber is raised before the call, so the first load-more after page 1 requests page
        // 2.
        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                pageNumber++;
                System.out.println("EndlessRecyclerOnScrollListener Call " + pageNumber);
                getApplicationList();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // newCalendar is taken fresh on each click, so the dialog opens on today and today
                // serves as the upper bound when no to date is set.
                newCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etFromDate.setText(
                                android.text.format.DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                // From date may not be later than the chosen to date, or today
                if (!etToDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        // The to date text uses the same dd/MM/yyyy pattern that onDateSet writes
                        // and parses to midnight local time of that day. If parsing fails, the
                        // stack trace is printed and the dialog opens with no max date.
                        datePickerDialog.getDatePicker().setMaxDate(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etToDate.getText().toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                }
                datePickerDialog.show();
            }
        });

        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newCalendar = Calendar.getInstance();
                // The to date picker mirrors the from date picker. Its lower bound is the chosen
                // from date and its upper bound is always now.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etToDate.setText(
                                android.text.format.DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                if (!etFromDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        datePickerDialog.getDatePicker().setMinDate(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etFromDate.getText().toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The cap at now applies whether or not a from date was set.
                datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                datePickerDialog.show();
            }
        });

        // Reset clears both the committed filters and the visible inputs, then reloads page 1
        // unfiltered. Spinner selections go back to position 0.
        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gpCodeIdTemp = "";
                fromDate = "";
                toDate = "";
                name = "";

                etBeneficiaryName.setText("");
                spGpCode.setSelection(0);
                spApplicationStatus.setSelection(0);
                etFromDate.setText("");
                etToDate.setText("");

                // The in-flight page request is cancelled first, so a late response cannot append
                // rows from the old query into the list being cleared. A cancelled Volley request
                // delivers no response.
                if (listRequest != null) {
                    listRequest.cancel();
                }
                pageNumber = 1;
                applications.clear();
                llSearchCriteria.setVisibility(View.GONE);
                txtSearchCriteria.setText(R.string.show_search_criteria);
                willingnessAdapter.notifyDataSetChanged();
                // The scroll listener's own state is reset together with pageNumber so that
                // load-more can fire again from the top of the new list.
                scrollListener.resetState();
                getApplicationList();
            }
        });

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This commits the village picked in the spinner so getParams sends it. Until
                // Search is pressed, a new pick is held only in gpCodeId.
                gpCodeIdTemp = gpCodeId;

                fromDate = etFromDate.getText().toString();
                toDate = etToDate.getText().toString();
                name = etBeneficiaryName.getText().toString();

                // Cancelling the in-flight request and clearing the list keeps old-page rows out
                // of the new result set.
                if (listRequest != null) {
                    listRequest.cancel();
                }
                pageNumber = 1;
                applications.clear();
                willingnessAdapter.notifyDataSetChanged();
                scrollListener.resetState();
                getApplicationList();

            }
        });

        // The chosen display value is mapped back to its id through the index that Config.getIndex
        // returns for it in gpCode. The select placeholder gives an empty id.
        spGpCode.setSelectionListener(new SearchableSpinner.OnSelectionListener() {
            @Override
            public void onSelect(int position, int id, String value) {
                if (!value.equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    gpCodeId = gpCodeID.get(Config.getIndex(value, gpCode));
                } else {
                    gpCodeId = "";
                }
            }
        });

        // The two loads run independently. The list request needs no village data because
        // gpCodeIdTemp starts empty.
        getApplicationList();
        getGPCode();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the two language items are handled here and return true. Any other item falls
        // through to the superclass.
        if (item.getItemId() == R.id.lng_Marathi) {

            Config.setLanguageMarathi(activity);

            return true;
        } else if (item.getItemId() == R.id.lng_English) {
            Config.setLanguageEnglish(activity);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows on return to the fragment without fetching again.
        willingnessAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel pending requests started by this fragment
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(WillingnessToWork.class);
            }
        });
        queue.stop();
    }

    private void getApplicationList() {
        // The spinner stays visible until the success or error listener hides it.
        itemProgressBar.setVisibility(View.VISIBLE);

        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://dbt-api.mahapocra.gov.in/app/APPData/Reports.asmx/GetWillingnesList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            recyclerView.setVisibility(View.VISIBLE);

                            // The response is a JSON array with one object per row. Each row is
                            // appended after the rows already held and announced with
                            // notifyItemInserted at its new index, so earlier pages stay in place.
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                // The no-record text is hidden as soon as any row arrives in this
                                // page.
                                txtNoRecord.setVisibility(View.GONE);
                                JSONObject obj = jsonArray.getJSONObject(i);
                                Applications application = new Applications();
                                application.setApplicationID(obj.getString("ApplicationID"));
                                application.setDate(obj.getString("MobileNumber"));
                                application.setRegisterName(obj.getString("FullName"));
                                application.setActivity(obj.getString("ActivityName"));
                                application.setBtnStatus(obj.getString("ApplicationPrint"));
                                applications.add(application);

                                willingnessAdapter.notifyItemInserted(applications.size() - 1);
                            }

                            // An empty page shows no-record only if the whole list is empty. An
                            // empty page 3 after two full pages leaves the existing rows showing.
                            if (applications.size() < 1) {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }

                            itemProgressBar.setVisibility(View.GONE);
                        } catch (Exception ex) {
                            itemProgressBar.setVisibility(View.GONE);
                            willingnessAdapter.notifyDataSetChanged();

                            if (applications.size() < 1) {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the rows already loaded stay, and no-record appears only when
                        // nothing has loaded at all.
                        itemProgressBar.setVisibility(View.GONE);

                        if (applications.size() < 1) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                        }
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }


            // Volley calls this when it builds the body, so it picks up the field values current
            // at send time rather than those at construction.
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserID", sharedPreferences.getString("UserId", ""));
                // gpCodeIdTemp stays empty until a village is committed by Search.
                params.put("VillageID", gpCodeIdTemp);
                params.put("FromDate", fromDate);
                params.put("ToDate", toDate);
                // After two load-more calls, for example, pageNumber is 3 and is sent as the
                // string "3".
                params.put("PageNo", String.valueOf(pageNumber));
                params.put("RegisterName", name);
                params.put("Lang", context.getResources().getString(R.string.lang));

                return params;
            }
        };

        // Each attempt is allowed a 120000 ms, or 120 second, timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class tag lets onDestroy pick out this fragment's requests.
        stringRequest.setTag(WillingnessToWork.class);
        // Only the latest list request is kept, so Search and Reset can cancel it.
        listRequest = stringRequest;
        queue.add(stringRequest);
    }

    /**
     * Loads the village names and ids for the current user into the searchable spinner. Its
     * request is not stored in listRequest, so Search and Reset never cancel it.
     */
    private void getGPCode() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://dbt-api.mahapocra.gov.in/app/APPData/ApplicationDetailSD.asmx/GetVCRMCGPCodeByUser_WithPaging",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both lists are cleared first so that loading again replaces the
                            // entries instead of duplicating them.
                            gpCode.clear();
                            gpCodeID.clear();

                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                gpCode.add(object.getString("Value"));
                                gpCodeID.add(object.getString("KeyID"));
                            }

                            // The spinner receives data only after both lists are complete. After
                            // a JSON error it is not updated, even if some entries were added.
                            spGpCode.setData(gpCode);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppLogger.appendLog(e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed village load is only logged. The spinner keeps whatever data it
                        // had.
                        AppLogger.appendLog(error.getMessage());
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }


            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserId", sharedPreferences.getString("UserId", ""));
                params.put("LevelType_ID", "");
                params.put("Lang", context.getResources().getString(R.string.lang));
                params.put("PageSize", "");
                params.put("PageNumber", "");
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The same class tag as the list request, so onDestroy cancels this one too.
        stringRequest.setTag(WillingnessToWork.class);
        queue.add(stringRequest);
    }
}
