/*
 * Shows a paged list of applications for the user whose UserId is stored in the user_details
 * preferences, and lets that user narrow the list with filters loaded from remote lookup services.
 * onCreateView wires the views, then sends one list request and five lookup requests over a single
 * Volley queue, and each lookup fills its spinner's label and ID lists when its response arrives.
 * Spinner listeners keep the current selection IDs, and Search copies them into the Temp fields
 * that getApplicationList sends, starting again at page 1. Scrolling requests the next page of 25
 * and appends its rows. Choosing a component filters the cached activities again and reloads the
 * sub-components, so the activity filter has nothing to offer until getActivities has answered.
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
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.Volley;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.PreSanctionDesk1Adapter;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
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
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Fragment that holds the filter panel and the application RecyclerView. All of its state lives
 * in fields that the anonymous listeners and the Volley callbacks read and write on the main
 * thread, where Volley delivers its responses.
 */
public class PreSanctionDesk1 extends Fragment {

    View view;
    private Activity activity;
    private Context context;
    private RequestQueue queue;
    RecyclerView recyclerView;
    private PreSanctionDesk1Adapter preSanctionDesk1Adapter;
    /**
     * The rows passed to preSanctionDesk1Adapter. This fragment clears and appends this list in
     * place and then notifies the adapter, and never assigns a new list after the adapter is
     * built.
     */
    private ArrayList<Applications> applications;
    /**
     * Every activity returned by getActivities, with its component and sub-component IDs, kept so
     * that getFilteredActivities can rebuild the activity spinner without another request.
     */
    private ArrayList<Activities> activities;
    private EndlessRecyclerOnScrollListener scrollListner;
    /**
     * Each label list runs in parallel with its ID list. For status, category, activity, component
     * and sub-component, index 0 of both lists holds the select_string placeholder, so a spinner
     * position indexes straight into the ID list.
     */
    private ArrayList<String> applicationStatus, applicationStatusID;
    private ArrayList<String> activityCategory, activityCategoryID;
    /**
     * gpCode and gpCodeID are filled without a placeholder, and the GP selection is found by its
     * title rather than by its position.
     */
    private ArrayList<String> activityName, activityID, component, componentID, subComponent, subComponentID, gpCode, gpCodeID;
    /**
     * IDs of the current spinner selections, updated as soon as a spinner changes. An empty string
     * means no filter. They take effect only when Search copies them into the Temp fields.
     */
    private String activityId, componentId, subComponentId, approvalStatusId, gpCodeId, categoryId;
    // Filter values actually sent with the list request; copied from the selections when Search is pressed
    private String activityIdTemp, componentIdTemp, subComponentIdTemp, approvalStatusIdTemp, categoryIdTemp, fromDate, toDate, gpCodeIdTemp, name;
    private Spinner spActivity, spComponent, spSubComponent, spApplicationStatus;
    private SearchableSpinner spGpCode;
    private Spinner spActivityCategory;
    private EditText etBeneficiaryName;
    private Button txtSearchCriteria;
    /**
     * One-based page index sent with each list request. Search and Reset set it back to 1, and the
     * scroll listener advances it.
     */
    private int pageNumber = 1;
    /**
     * The most recent list request, kept so that a fresh page-1 load can cancel it before it
     * starts.
     */
    private StringUTF8Request listRequest;
    /**
     * Endpoint suffix chosen by the lang string. getActivities and getSubComponent share it, and
     * each sets it just before building its URL.
     */
    private String activityUrl;
    private ProgressBar itemProgressBar;
    private LinearLayout llSearchCriteria;
    private TextView txtNoRecord, etFromDate, etToDate;
    /**
     * Holds the current date when a date dialog opens. The dialog uses it for its starting date
     * and its upper bound.
     */
    private Calendar newCalendar;
    /**
     * The user_details preferences, read for the UserId sent with the list request and the GP-code
     * request.
     */
    SharedPreferences sharedPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The Activity cast relies on the inflated view's context being the hosting Activity.
        view = inflater.inflate(R.layout.application_layout, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // The queue is built once per fragment instance, on the application context, so it does
        // not hold a reference to the Activity.
        if (queue == null) {
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
        // Every list and filter value is reset, so a new view starts with no filter on page 1.
        // Starting the strings at "" also keeps the Hashtable in each getParams from ever
        // receiving null.
        applications = new ArrayList<>();
        pageNumber = 1;
        activities = new ArrayList<>();
        applicationStatus = new ArrayList<String>();
        applicationStatusID = new ArrayList<String>();
        activityCategory = new ArrayList<String>();
        activityCategoryID = new ArrayList<String>();
        activityName = new ArrayList<String>();
        activityID = new ArrayList<String>();
        component = new ArrayList<String>();
        componentID = new ArrayList<String>();
        subComponent = new ArrayList<String>();
        subComponentID = new ArrayList<String>();
        gpCode = new ArrayList<String>();
        gpCodeID = new ArrayList<String>();
        activityId = "";
        componentId = "";
        subComponentId = "";
        approvalStatusId = "";
        gpCodeId = "";
        categoryId = "";
        activityIdTemp = "";
        componentIdTemp = "";
        subComponentIdTemp = "";
        approvalStatusIdTemp = "";
        categoryIdTemp = "";
        fromDate = "";
        toDate = "";
        gpCodeIdTemp = "";
        name = "";

        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        txtNoRecord = (TextView) view.findViewById(R.id.txtNoRecord);
        etFromDate = (TextView) view.findViewById(R.id.etFromDate);
        etToDate = (TextView) view.findViewById(R.id.etToDate);
        etBeneficiaryName = (EditText) view.findViewById(R.id.etBeneficiaryName);
        txtSearchCriteria = (Button) view.findViewById(R.id.txtSearchCriteria);
        Button btnSearch = (Button) view.findViewById(R.id.txtSearch);
        Button btnReset = (Button) view.findViewById(R.id.txtReset);
        LinearLayout llSearchView = (LinearLayout) view.findViewById(R.id.llSearchView);
        llSearchCriteria = (LinearLayout) view.findViewById(R.id.llSearchCriteria);
        LinearLayout llFromDate = (LinearLayout) view.findViewById(R.id.llFromDate);
        LinearLayout llToDate = (LinearLayout) view.findViewById(R.id.llToDate);
        spGpCode = (SearchableSpinner) view.findViewById(R.id.spGpCode);
        spActivity = (Spinner) view.findViewById(R.id.spActivity);
        spComponent = (Spinner) view.findViewById(R.id.spComponent);
        spSubComponent = (Spinner) view.findViewById(R.id.spSubComponent);
        spApplicationStatus = (Spinner) view.findViewById(R.id.spApplicationStatus);
        spActivityCategory = (Spinner) view.findViewById(R.id.spActivityCategory);
        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);
        // With no network, only the search panel is hidden. The list and lookup requests below are
        // still sent.
        if (!Config.isNetworkEnabled(context)) {
            llSearchView.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        preSanctionDesk1Adapter = new PreSanctionDesk1Adapter(activity,applications);
        recyclerView.setAdapter(preSanctionDesk1Adapter);
        // Each onLoadMore call from EndlessRecyclerOnScrollListener advances pageNumber and
        // fetches that page. Page 1 comes from onCreateView, so the third call asks for page 4,
        // which holds rows 76 to 100 at 25 per page.
        scrollListner = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                pageNumber = pageNumber + 1;
                System.out.println("EndlessRecyclerOnScrollListener Call " + pageNumber);
                getApplicationList();
            }
        };
        recyclerView.addOnScrollListener(scrollListner);

        // Opens a picker for the from-date. Its upper bound is the chosen to-date when one is set,
        // otherwise the current date, so the range can never start after it ends or start in the
        // future.
        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, as Calendar.set expects, so it passes
                        // straight through. "dd/MM/yyyy" then prints the month one-based, so month
                        // index 0 shows as 01.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etFromDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // The to-date text is parsed back with the same pattern it was written in. If a
                // ParseException occurs, only the stack trace is printed and no maximum is set.
                if (!etToDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        Date d = sdf.parse(etToDate.getText().toString());
                        fromDatePickerDialog.getDatePicker().setMaxDate(d.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                }
                fromDatePickerDialog.show();
            }
        });

        // Opens a picker for the to-date. Its lower bound is the from-date when one is set, and
        // its upper bound is always the current date.
        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etToDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // An empty from-date leaves the lower bound unset. A text that fails to parse is
                // logged and also leaves it unset.
                if (!etFromDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        Date d = sdf.parse(etFromDate.getText().toString());
                        toDatePickerDialog.getDatePicker().setMinDate(d.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // This runs whether or not a from-date exists, so the to-date can never be in the
                // future.
                toDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                toDatePickerDialog.show();
            }
        });

        // Toggles the filter panel by comparing the button text with the show string. Hiding the
        // panel resets the name field and the GP, component, sub-component, activity and category
        // spinners. It leaves status, the dates and the Temp values as they are. Because name is
        // sent with every list request, pages fetched after hiding no longer carry the name
        // filter.
        txtSearchCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtSearchCriteria.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.show_search_criteria))) {
                    llSearchCriteria.setVisibility(View.VISIBLE);
                    txtSearchCriteria.setText(R.string.hide_search_criteria);
                } else {
                    name = "";
                    etBeneficiaryName.setText("");
                    spGpCode.setSelection(0);
                    spComponent.setSelection(0);
                    spSubComponent.setSelection(0);
                    spActivity.setSelection(0);
                    spActivityCategory.setSelection(0);
                    llSearchCriteria.setVisibility(View.GONE);
                    txtSearchCriteria.setText(R.string.show_search_criteria);
                }
            }
        });
        // Reset clears both the live selections and the applied Temp values, empties the rows, and
        // reloads page 1 with no filter. The rows are cleared and the scroll listener is reset
        // before the request, so the new page is appended to an empty list.
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gpCodeIdTemp = "";
                componentIdTemp = "";
                subComponentIdTemp = "";
                activityIdTemp = "";
                categoryIdTemp = "";
                approvalStatusIdTemp = "";
                fromDate = "";
                toDate = "";
                name = "";
                etBeneficiaryName.setText("");
                spGpCode.setSelection(0);
                spComponent.setSelection(0);
                spSubComponent.setSelection(0);
                spActivity.setSelection(0);
                spActivityCategory.setSelection(0);
                spApplicationStatus.setSelection(0);
                etFromDate.setText("");
                etToDate.setText("");
                pageNumber = 1;
                applications.clear();
                llSearchCriteria.setVisibility(View.GONE);
                txtSearchCriteria.setText(R.string.show_search_criteria);
                preSanctionDesk1Adapter.notifyDataSetChanged();
                scrollListner.resetState();
                getApplicationList();
            }
        });
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search copies the live selections into the Temp fields, so spinner changes made
                // afterwards do not affect the pages now being fetched. The dates and the name are
                // read from their fields as they currently read.
                gpCodeIdTemp = gpCodeId;
                componentIdTemp = componentId;
                subComponentIdTemp = subComponentId;
                activityIdTemp = activityId;
                categoryIdTemp = categoryId;
                approvalStatusIdTemp = approvalStatusId;
                fromDate = etFromDate.getText().toString();
                toDate = etToDate.getText().toString();
                name = etBeneficiaryName.getText().toString();
                // Starting again at page 1 lets getApplicationList cancel any list request still
                // in flight for the previous filter.
                pageNumber = 1;
                applications.clear();
                preSanctionDesk1Adapter.notifyDataSetChanged();
                scrollListner.resetState();
                getApplicationList();
            }
        });
        // Each spinner listener maps its position to the parallel ID list. When the selected label
        // equals select_string, the listener clears the ID instead.
        spActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (!spActivity.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    activityId = activityID.get(pos);
                } else {
                    activityId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A change of component also narrows the activity spinner from the cached activities, then
        // sends a sub-component request for the new componentId.
        spComponent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (!spComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    componentId = componentID.get(pos);
                } else {
                    componentId = "";
                }
                getFilteredActivities();
                getSubComponent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A change of sub-component narrows the activity spinner again, using the current
        // componentId together with the new subComponentId.
        spSubComponent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (!spSubComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    subComponentId = subComponentID.get(pos);
                } else {
                    subComponentId = "";
                }
                getFilteredActivities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spApplicationStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (!spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    approvalStatusId = applicationStatusID.get(pos);
                } else {
                    approvalStatusId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spActivityCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (!spActivityCategory.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    categoryId = activityCategoryID.get(pos);
                } else {
                    categoryId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // SearchableSpinner reports the selected title. The ID is taken from gpCodeID at the index
        // that Config.getIndex returns for that title within gpCode. The parallel gpCode and
        // gpCodeID lists make that index valid for both.
        spGpCode.setSelectionListener(new SearchableSpinner.OnSelectionListener() {
            @Override
            public void onSelect(int position, int value, String title) {
                if (!title.equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    gpCodeId = gpCodeID.get(Config.getIndex(title, gpCode));
                } else {
                    gpCodeId = "";
                }

            }
        });
        // The list load and the five lookups go out together. Their responses can arrive in any
        // order, and each lookup fills only its own spinner.
        getApplicationList();
        getApplicationStatus();
        getComponent();
        getActivities();
        getApplicationCategory();
        getGPCode();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.lng_Marathi) {
            Config.setLanguageMarathi(activity);
            return true;
        } else if (id == R.id.lng_English) {
            Config.setLanguageEnglish(activity);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        preSanctionDesk1Adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return PreSanctionDesk1.class.equals(request.getTag());
            }
        });
        queue.stop();
    }

    /**
     * Requests one page of up to 25 applications, using the applied filter values and pageNumber,
     * and appends the returned rows to applications. A page-1 request first cancels the previous
     * list request, so a late answer for an earlier filter is not appended after the list was
     * cleared.
     */
    private void getApplicationList() {
        itemProgressBar.setVisibility(View.VISIBLE);
        if (pageNumber == 1 && listRequest != null) {
            listRequest.cancel();
        }
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/ApplicationDetailSD.asmx/GetDataPreSanctionDesk1Paging", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Each returned object becomes one row and is reported to the adapter on its
                    // own, so existing rows are not bound again. Any row hides the no-record
                    // message.
                    recyclerView.setVisibility(View.VISIBLE);
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        txtNoRecord.setVisibility(View.GONE);
                        JSONObject jsonObject = array.getJSONObject(i);
                        Applications application = new Applications();
                        // getString throws JSONException when a key is missing. Control then moves
                        // to the catch, and the rows parsed before the failure are kept.
                        application.setRegistrationID(jsonObject.getString("RegistrationID"));
                        application.setApplicationID(jsonObject.getString("ApplicationID"));
                        application.setDate(jsonObject.getString("Date"));
                        application.setBeneficiaryTypesID(jsonObject.getString("BeneficiaryTypesID"));
                        application.setBeneficiaryTypes(jsonObject.getString("BeneficiaryTypes"));
                        application.setRegisterName(jsonObject.getString("RegisterName"));
                        application.setActivity(jsonObject.getString("Activity"));
                        application.setActivityCode(jsonObject.getString("ActivityCode"));
                        application.setComponent(jsonObject.getString("Component"));
                        application.setSubComponentName(jsonObject.getString("SubComponentName"));
                        application.setApprovalStages(jsonObject.getString("ApprovalStages"));
                        application.setAPPStatus(jsonObject.getString("APPStatus"));
                        application.setRAppStatus(jsonObject.getString("RAppStatus"));
                        application.setLandHect(jsonObject.getString("LandHect"));
                        application.setAssignTo(jsonObject.getString("AssignTo"));
                        application.setLinkStatus(jsonObject.getString("AadharlinkStatus"));
                        application.setBtnStatus(jsonObject.getString("BtnStatus"));
                        applications.add(application);
                        preSanctionDesk1Adapter.notifyItemInserted(applications.size() - 1);
                    }
                    // The message shows only when no row has ever loaded. If page 3 returns []
                    // while 50 rows exist, the size is 50 and txtNoRecord stays hidden.
                    if (applications.size() < 1) {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                    itemProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    itemProgressBar.setVisibility(View.GONE);
                    preSanctionDesk1Adapter.notifyDataSetChanged();
                    if (applications.size() < 1) {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error, existing rows stay, and the empty message appears
                // only when there are none.
                itemProgressBar.setVisibility(View.GONE);
                if (applications.size() < 1) {
                    txtNoRecord.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null keys and values, so every value put here must be
                // non-null. The "" default covers a missing UserId preference.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserId", sharedPreferences.getString("UserId", ""));
                params.put("ApprovalStatus", approvalStatusIdTemp);
                params.put("FromRegistrationDate", fromDate);
                params.put("ToRegistrationDate", toDate);
                params.put("ComponentID", componentIdTemp);
                params.put("SubComponentID", subComponentIdTemp);
                params.put("ActivityCategoryID", categoryIdTemp);
                params.put("ActivityID", activityIdTemp);
                params.put("GPCode", gpCodeIdTemp);
                params.put("BeneficiaryName", name);
                // The page size is fixed at 25. PageNumber is read from the field when Volley asks
                // for the parameters.
                params.put("PageSize", "25");
                params.put("PageNumber", String.valueOf(pageNumber));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // Each attempt has a 120-second timeout. A retry count below zero gives Volley no attempts
        // to repeat, so a timeout goes straight to the error listener.
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged so that onDestroy can cancel it.
        regRequest.setTag(PreSanctionDesk1.class);
        listRequest = regRequest;
        queue.add(regRequest);
    }

    /**
     * Rebuilds activityName and activityID from the cached activities. When both component and
     * sub-component are set, it keeps the activities matching both. When only a component is set,
     * it keeps that component's activities. When no component is set, it keeps all of them, even
     * if a sub-component is chosen. Matching ignores case. For example, componentId "2" with
     * subComponentId "" keeps each activity whose ComponentID is "2", whatever its sub-component.
     * A new SpinnerAdapter is set each time.
     */
    private void getFilteredActivities() {
        if (!componentId.equalsIgnoreCase("")) {
            if (!subComponentId.equalsIgnoreCase("")) {
                activityName.clear();
                activityID.clear();
                // The placeholder goes first so that spinner positions keep matching the ID list.
                activityName.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                for (Activities ac : activities) {
                    if (ac.getComponentID().equalsIgnoreCase(componentId) && ac.getSubComponentID().equalsIgnoreCase(subComponentId)) {
                        activityName.add(ac.getActivityName());
                        activityID.add(ac.getActivityID());
                    }
                }
            } else {
                activityName.clear();
                activityID.clear();
                activityName.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                for (Activities ac : activities) {
                    if (ac.getComponentID().equalsIgnoreCase(componentId)) {
                        activityName.add(ac.getActivityName());
                        activityID.add(ac.getActivityID());
                    }
                }
            }
        } else {
            activityName.clear();
            activityID.clear();
            activityName.add(context.getResources().getString(R.string.select_string));
            activityID.add(context.getResources().getString(R.string.select_string));
            for (Activities ac : activities) {
                activityName.add(ac.getActivityName());
                activityID.add(ac.getActivityID());
            }
        }
        SpinnerAdapter adapter = new SpinnerAdapter(activity, activityName);
        spActivity.setAdapter(adapter);
    }

    /**
     * Loads every activity for the current language. A lang string of "en-IN" selects GetActivity,
     * and any other value selects GetActivityMr. It keeps the full set in activities for later
     * filtering and fills the activity spinner with all of them.
     */
    private void getActivities() {
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetActivity";
        } else {
            activityUrl = "GetActivityMr";
        }
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/registration.asmx/" + activityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // All three lists are cleared before parsing. If parsing fails part way, the
                // spinner adapter is not replaced, and the lists hold the placeholder plus the
                // items read so far.
                activityName.clear();
                activityID.clear();
                activities.clear();
                try {
                    activityName.add(context.getResources().getString(R.string.select_string));
                    activityID.add(context.getResources().getString(R.string.select_string));
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        Activities categories = new Activities();
                        categories.setActivityName(jsonObject.getString("ActivityName"));
                        categories.setActivityID(jsonObject.getString("ActivityID"));
                        categories.setComponentID(jsonObject.getString("ComponentID"));
                        categories.setSubComponentID(jsonObject.getString("SubComponentID"));
                        activityName.add(jsonObject.getString("ActivityName"));
                        activityID.add(jsonObject.getString("ActivityID"));
                        activities.add(categories);
                    }
                    SpinnerAdapter adapter = new SpinnerAdapter(activity, activityName);
                    spActivity.setAdapter(adapter);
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
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("ActivityID", "");
                params.put("BeneficiaryTypesID", "");
                params.put("ActivityName", "");
                params.put("ComponentID", "");
                params.put("SubComponentID", "");
                params.put("LandRequired", "");
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // Same 120-second, no-retry policy. This request carries no tag.
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(regRequest);
    }

    /**
     * Loads the component lookup into component and componentID, with the placeholder first, and
     * gives the component spinner a new adapter over them.
     */
    private void getComponent() {
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/CommanAPI.asmx/GetComponent", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The lists are rebuilt on every response. The placeholder is added outside the
                // try, so it is present even when the body fails to parse, although the adapter is
                // then not replaced.
                component.clear();
                componentID.clear();
                component.add(context.getResources().getString(R.string.select_string));
                componentID.add(context.getResources().getString(R.string.select_string));
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        component.add(jsonObject.getString("Value"));
                        componentID.add(jsonObject.getString("KeyID"));
                    }
                    SpinnerAdapter adapter = new SpinnerAdapter(activity, component);
                    spComponent.setAdapter(adapter);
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
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(regRequest);
    }

    /**
     * Loads the sub-components of the current component. The component ID is captured when the
     * request is built, and a response whose captured ID no longer equals componentId is dropped.
     * If component A is picked and then B, and A's reply arrives last, A's ID differs from
     * componentId and the handler returns early. With no component selected, the request is still
     * sent, with an empty ComponentID.
     */
    private void getSubComponent() {
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetComponentWiseSubComponent";
        } else {
            activityUrl = "GetComponentWiseSubComponentMr";
        }
        final String requestedComponentId = componentId;
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/CommanAPI.asmx/" + activityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!requestedComponentId.equals(componentId)) {
                    return;
                }
                subComponent.clear();
                subComponentID.clear();
                subComponent.add(context.getResources().getString(R.string.select_string));
                subComponentID.add(context.getResources().getString(R.string.select_string));
                try {
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        subComponent.add(jsonObject.getString("Value"));
                        subComponentID.add(jsonObject.getString("KeyID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This sits outside the try, so the spinner gets a new adapter even when parsing
                // fails. It shows the placeholder plus whatever was parsed.
                SpinnerAdapter adapter = new SpinnerAdapter(activity, subComponent);
                spSubComponent.setAdapter(adapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Sends the captured ID rather than the field, so the parameter matches the ID the
                // response is later checked against.
                params.put("ComponentID", requestedComponentId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(regRequest);
    }

    /**
     * Loads the status lookup into applicationStatus and applicationStatusID, with the placeholder
     * first, and sets the status spinner. A network or server error shows a connection toast.
     */
    private void getApplicationStatus() {
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/CommanAPI.asmx/GetPreSanctionApplicationStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Clearing happens inside the try, so the lists are rebuilt on every
                    // successful response.
                    applicationStatus.clear();
                    applicationStatus.add(context.getResources().getString(R.string.select_string));
                    applicationStatusID.clear();
                    applicationStatusID.add(context.getResources().getString(R.string.select_string));
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        applicationStatus.add(jsonObject.getString("Value"));
                        applicationStatusID.add(jsonObject.getString("KeyID"));
                    }
                    SpinnerAdapter adapter = new SpinnerAdapter(activity, applicationStatus);
                    spApplicationStatus.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // Same 120-second, no-retry policy, and tagged so onDestroy cancels it.
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        regRequest.setTag(PreSanctionDesk1.class);
        queue.add(regRequest);
    }

    /**
     * Loads the activity-category lookup into activityCategory and activityCategoryID, with the
     * placeholder first, and sets the category spinner. A network or server error shows the same
     * connection toast as the status load.
     */
    private void getApplicationCategory() {
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/CommanAPI.asmx/GetActivityCategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    activityCategory.clear();
                    activityCategory.add(context.getResources().getString(R.string.select_string));
                    activityCategoryID.clear();
                    activityCategoryID.add(context.getResources().getString(R.string.select_string));
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        activityCategory.add(jsonObject.getString("Value"));
                        activityCategoryID.add(jsonObject.getString("KeyID"));
                    }
                    SpinnerAdapter adapter = new SpinnerAdapter(activity, activityCategory);
                    spActivityCategory.setAdapter(adapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        regRequest.setTag(PreSanctionDesk1.class);
        queue.add(regRequest);
    }

    /**
     * Loads the GP codes for the stored UserId and hands their labels to the searchable spinner.
     * PageSize, PageNumber and LevelType_ID are sent empty. Parse and network failures are written
     * through AppLogger and are not shown to the user.
     */
    private void getGPCode() {
        StringUTF8Request regRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/ApplicationDetailSD.asmx/GetVCRMCGPCodeByUser_WithPaging",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // No placeholder is added here, unlike the other lookups. The GP
                            // listener resolves selections by title, not by position.
                            gpCode.clear();
                            gpCodeID.clear();
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                gpCode.add(jsonObject.getString("Value"));
                                gpCodeID.add(jsonObject.getString("KeyID"));
                            }
                            // setData receives gpCode itself, the same list that the selection
                            // listener later searches for the chosen title.
                            spGpCode.setData(gpCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            AppLogger.appendLog(e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.appendLog(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserId", sharedPreferences.getString("UserId", ""));
                params.put("LevelType_ID", "");
                params.put("Lang", context.getResources().getString(R.string.lang));
                params.put("PageSize", "");
                params.put("PageNumber", "");
                return params;
            }
        };
        // Same 120-second, no-retry policy, and tagged so that onDestroy cancels it.
        regRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        regRequest.setTag(PreSanctionDesk1.class);
        queue.add(regRequest);
    }
}
