/*
 * Shows a paged, filterable list of applications fetched by POST from a web service, and keeps a
 * local database copy to show when that fetch fails. onCreateView wires the widgets and listeners,
 * then starts one list request and five lookup requests that fill the filter spinners. Spinner
 * listeners write live filter IDs, and Search copies them into the committed ...Temp fields that
 * getApplicationList sends, so paging keeps the last searched filters. Every page-1 request bumps
 * a generation counter, which makes late responses from an older list load drop out. On failure
 * with nothing loaded, the network paging listener is swapped for an inert one until restorePaging
 * puts it back.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.brivaro.dbt_pocra.adapter.Sanction4Adapter;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.data.Activities;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.database.DatabaseHandler3;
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
 * All state lives in fields so that the anonymous listeners and Volley callbacks, which run on the
 * main thread, can read and update it.
 */
public class SanctionDesk4 extends Fragment {
    RecyclerView recyclerView;
    SharedPreferences sharedPreferences;
    private Activity activity;
    private Context context;
    private RequestQueue queue;

    private TextView txtNoRecord;
    /**
     * Backing list shared by reference with applicationAdapter; every change to it has to be
     * followed by a notify call on the adapter so the rows match.
     */
    private ArrayList<Applications> applications = new ArrayList<>();
    private Sanction4Adapter applicationAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * The listener currently attached to the RecyclerView; the offline fallback replaces it with
     * one whose onLoadMore does nothing.
     */
    private EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Keeps the original network paging listener so restorePaging can reattach it after
     * scrollListener was swapped.
     */
    private EndlessRecyclerOnScrollListener pageScrollListener;

    private EditText etBeneficiaryName;
    private Button txtSearchCriteria;
    private LinearLayout llSearchCriteria, llSearchView, llFromDate, llToDate;

    private TextView etFromDate;
    private TextView etToDate;

    /**
     * Plain spinners whose selections set the live filter IDs below through their item-selected
     * listeners.
     */
    private Spinner spActivity, spSubComponent, spComponent, spApplicationStatus, spBeneficiaryType, spActivityCategory;
    private SearchableSpinner spGpCode;

    private ArrayList<Activities> activities = new ArrayList<>();

    /**
     * Label and ID lists come in pairs with equal indexes: position 0 holds the placeholder select
     * string in both, so a spinner position maps directly to its ID.
     */
    private ArrayList<String> beneficiaryType = new ArrayList<>();
    private ArrayList<String> beneficiaryTypeID = new ArrayList<>();
    private ArrayList<String> applicationStatus = new ArrayList<>();
    private ArrayList<String> applicationStatusID = new ArrayList<>();
    private ArrayList<String> activityCategory = new ArrayList<>();
    private ArrayList<String> activityCategoryID = new ArrayList<>();

    private ArrayList<String> activityName = new ArrayList<>();
    private ArrayList<String> activityID = new ArrayList<>();
    private ArrayList<String> component = new ArrayList<>();
    private ArrayList<String> componentID = new ArrayList<>();
    private ArrayList<String> subComponent = new ArrayList<>();
    private ArrayList<String> subComponentID = new ArrayList<>();
    /**
     * Also paired, but getGPCode adds no placeholder entry here, so the selection is mapped back
     * by looking up the chosen text rather than by position.
     */
    private ArrayList<String> gpCode = new ArrayList<>();
    private ArrayList<String> gpCodeID = new ArrayList<>();

    /**
     * Live filter IDs, updated whenever a spinner changes; an empty string means no filter. None
     * of them is sent until Search commits it.
     */
    private String activityId = "";
    private String componentId = "";
    private String subComponentId = "";
    private String approvalStatusId = "";
    private String categoryId = "";
    private String beneficiaryTypeId = "";
    private String gpCodeId = "";

    /**
     * Committed filters read by getParams in getApplicationList, set by Search and cleared by
     * Reset, so later pages of a list use the same filters as its first page even if the spinners
     * changed since.
     */
    private String activityIdTemp = "";
    private String componentIdTemp = "";
    private String subComponentIdTemp = "";
    private String approvalStatusIdTemp = "";
    private String categoryIdTemp = "";
    private String beneficiaryTypeIdTemp = "";
    private String fromDate = "";
    private String toDate = "";
    private String gpCodeIdTemp = "";
    private String name = "";

    /**
     * Recreated each time a date picker opens, so the dialog starts on today and today sets its
     * upper limit.
     */
    private Calendar newCalendar;
    /**
     * Page to request next, starting at 1; the scroll listener increments it, and Search and Reset
     * set it back to 1.
     */
    private int pageNumber = 1;
    /**
     * Counts list loads: it rises with every page-1 request so the callbacks of an earlier load
     * can tell they are stale.
     */
    private int listGeneration;
    private ProgressBar itemProgressBar;

    View view;
    /**
     * Endpoint method name chosen by language; shared by getActivities and getSubComponent, each
     * of which sets it right before building its request.
     */
    private String activityUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Context and activity both come from the inflated view; the cast requires the view's
        // context to be an Activity.
        view = inflater.inflate(R.layout.application_layout, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // The null check keeps one request queue per fragment instance across repeated
        // onCreateView calls; onDestroy cancels its requests and stops it.
        if (queue == null) queue = Volley.newRequestQueue(context);

        // The UserId read from these preferences is sent with the list and GP code requests; a
        // missing value is sent as an empty string.
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        txtNoRecord = (TextView) view.findViewById(R.id.txtNoRecord);

        etFromDate = (TextView) view.findViewById(R.id.etFromDate);
        etToDate = (TextView) view.findViewById(R.id.etToDate);
        etBeneficiaryName = (EditText) view.findViewById(R.id.etBeneficiaryName);
        txtSearchCriteria = (Button) view.findViewById(R.id.txtSearchCriteria);
        Button txtSearch = (Button) view.findViewById(R.id.txtSearch);
        Button txtReset = (Button) view.findViewById(R.id.txtReset);
        TextView txtBeneficiaryType = (TextView) view.findViewById(R.id.txtBeneficiaryType);

        llSearchView = (LinearLayout) view.findViewById(R.id.llSearchView);
        llSearchCriteria = (LinearLayout) view.findViewById(R.id.llSearchCriteria);
        llFromDate = (LinearLayout) view.findViewById(R.id.llFromDate);
        llToDate = (LinearLayout) view.findViewById(R.id.llToDate);
        FrameLayout flBeneficiaryType = (FrameLayout) view.findViewById(R.id.flBeneficiaryType);

        spActivity = (Spinner) view.findViewById(R.id.spActivity);
        spComponent = (Spinner) view.findViewById(R.id.spComponent);
        spSubComponent = (Spinner) view.findViewById(R.id.spSubComponent);
        spApplicationStatus = (Spinner) view.findViewById(R.id.spApplicationStatus);
        spActivityCategory = (Spinner) view.findViewById(R.id.spActivityCategory);
        spBeneficiaryType = (Spinner) view.findViewById(R.id.spBeneficiaryType);
        spGpCode = (SearchableSpinner) view.findViewById(R.id.spGpCode);
        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);

        // Without a network connection the search panel is hidden: the filters are applied by the
        // server, and the local copy is loaded without any filter arguments.
        if (!Config.isNetworkEnabled(context)) {
            llSearchView.setVisibility(View.GONE);
        }

        // Beneficiary types are fixed in code. The label at index i pairs with the ID at index i,
        // so FPO at index 3 maps to ID "3", and index 0 is the placeholder.
        beneficiaryType.add(context.getResources().getString(R.string.select_string));
        beneficiaryType.add("Farmer");
        beneficiaryType.add("Community");
        beneficiaryType.add("FPO");
        beneficiaryType.add("FPC");
        beneficiaryType.add("FIG");
        beneficiaryType.add("SHGs");
        beneficiaryType.add("Other types of groups");
        beneficiaryTypeID.add(context.getResources().getString(R.string.select_string));
        beneficiaryTypeID.add("1");
        beneficiaryTypeID.add("2");
        beneficiaryTypeID.add("3");
        beneficiaryTypeID.add("4");
        beneficiaryTypeID.add("5");
        beneficiaryTypeID.add("6");
        beneficiaryTypeID.add("7");

        // The entries of this spinner are known when the view is built, so it gets its adapter
        // here; the other Spinner fields get a SpinnerAdapter once their lookup responses arrive.
        spBeneficiaryType.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, beneficiaryType));
        txtBeneficiaryType.setVisibility(View.VISIBLE);
        flBeneficiaryType.setVisibility(View.VISIBLE);

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        applicationAdapter = new Sanction4Adapter(activity, applications);
        recyclerView.setAdapter(applicationAdapter);

        // Each time the listener calls onLoadMore, the next page is requested. getApplicationList
        // reads pageNumber, so the increment must come first. Example: after page 1 has loaded,
        // onLoadMore sets pageNumber to 2 and requests page 2 with PageSize 25.
        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                pageNumber = pageNumber + 1;
                getApplicationList();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Saved so the network paging listener can be reattached after the offline fallback swaps
        // scrollListener.
        pageScrollListener = scrollListener;

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // Both date fields hold dd/MM/yyyy text. The other picker parses it back
                        // with the same pattern, and the Search handler sends it unchanged.
                        etFromDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                // The From date may not be later than a chosen To date, and with no To date it may
                // not be later than today. If the To text fails to parse, the error is printed and
                // no upper limit is set.
                if (!etToDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etToDate.getText().toString());
                        datePickerDialog.getDatePicker().setMaxDate(date.getTime());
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
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etToDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                // A chosen From date becomes the earliest day allowed, and the upper limit is set
                // to today in every case. So when both dates are picked through the dialogs, From
                // is never after To and To is never after today.
                if (!etFromDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        Date date = new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etFromDate.getText().toString());
                        datePickerDialog.getDatePicker().setMinDate(date.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                datePickerDialog.show();
            }
        });

        txtSearchCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text tells the state. While it shows the "show" label the panel
                // is hidden, so a tap opens it; otherwise the tap closes it.
                if (txtSearchCriteria.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.show_search_criteria))) {
                    llSearchCriteria.setVisibility(View.VISIBLE);
                    txtSearchCriteria.setText(R.string.hide_search_criteria);
                } else {
                    // Closing the panel clears the name and resets five spinners, but leaves the
                    // committed filters and the list untouched. No request is made until Search or
                    // Reset.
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

        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears both the committed filters and the widgets, then reloads page 1
                // with no filters.
                componentIdTemp = "";
                subComponentIdTemp = "";
                activityIdTemp = "";
                categoryIdTemp = "";
                approvalStatusIdTemp = "";
                gpCodeIdTemp = "";
                beneficiaryTypeIdTemp = "";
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
                spBeneficiaryType.setSelection(0);
                etFromDate.setText("");
                etToDate.setText("");
                pageNumber = 1;
                // Clearing the shared list and notifying the adapter before the request keeps old
                // rows from mixing with the new page-1 rows.
                applications.clear();
                llSearchCriteria.setVisibility(View.GONE);
                txtSearchCriteria.setText(R.string.show_search_criteria);
                applicationAdapter.notifyDataSetChanged();
                // restorePaging must run before resetState. It may replace scrollListener, and the
                // reset has to reach the network listener attached afterwards, not the inert
                // offline one.
                restorePaging();
                scrollListener.resetState();
                getApplicationList();
            }
        });

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search commits the live spinner IDs and the current text fields into the fields
                // getParams sends, so later pages reuse exactly these values.
                gpCodeIdTemp = gpCodeId;
                componentIdTemp = componentId;
                subComponentIdTemp = subComponentId;
                activityIdTemp = activityId;
                categoryIdTemp = categoryId;
                approvalStatusIdTemp = approvalStatusId;
                beneficiaryTypeIdTemp = beneficiaryTypeId;
                fromDate = etFromDate.getText().toString();
                toDate = etToDate.getText().toString();
                name = etBeneficiaryName.getText().toString();

                pageNumber = 1;
                applications.clear();
                applicationAdapter.notifyDataSetChanged();
                restorePaging();
                scrollListener.resetState();
                getApplicationList();
            }
        });

        spBeneficiaryType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Compares the shown text with the placeholder rather than checking position 0;
                // any other entry maps by position into beneficiaryTypeID.
                if (!spBeneficiaryType.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    beneficiaryTypeId = beneficiaryTypeID.get(position);
                } else {
                    beneficiaryTypeId = "";
                }
                // getActivities sends beneficiaryTypeId, so each change of beneficiary type
                // refetches the activity list.
                getActivities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // activityID is rebuilt together with activityName by getActivities and
                // getFilteredActivities, so positions still line up after either runs.
                if (!spActivity.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    activityId = activityID.get(position);
                } else {
                    activityId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spComponent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    componentId = componentID.get(position);
                } else {
                    componentId = "";
                }
                // A component change narrows the activity spinner at once from the cached full
                // list, then requests the subcomponents of that component.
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
                if (!spSubComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    subComponentId = subComponentID.get(position);
                } else {
                    subComponentId = "";
                }
                // A subcomponent change only refilters the cached activities; no request is made.
                getFilteredActivities();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spApplicationStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same placeholder rule as the other spinners. approvalStatusId is sent as
                // ApprovalStatus only after Search copies it.
                if (!spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    approvalStatusId = applicationStatusID.get(position);
                } else {
                    approvalStatusId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spActivityCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // categoryId is sent as ActivityCategoryID once Search commits it; it does not
                // narrow the activity spinner.
                if (!spActivityCategory.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    categoryId = activityCategoryID.get(position);
                } else {
                    categoryId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spGpCode.setSelectionListener(new SearchableSpinner.OnSelectionListener() {
            @Override
            public void onSelect(int position, int id, String selectedValue) {
                // The selected text is located in gpCode with Config.getIndex, and that index is
                // read from gpCodeID. getGPCode fills both lists in step, so the indexes agree.
                if (!selectedValue.equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    gpCodeId = gpCodeID.get(Config.getIndex(selectedValue, gpCode));
                } else {
                    gpCodeId = "";
                }
            }
        });

        // Starts the first list page and the five lookup requests together. Their responses can
        // arrive in any order, and each one fills only its own lists and spinner.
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
        // Adds the language options handled in onOptionsItemSelected.
        inflater.inflate(R.menu.main_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returning true marks the item as handled; any other item falls through to the default
        // handling.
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
        // Redraws all rows from whatever the shared list holds each time the fragment resumes.
        applicationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel all pending requests issued by this fragment
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Every request built in this class is tagged with SanctionDesk4.class, so this
                // filter matches all of them and none of their listeners run after the fragment is
                // destroyed.
                return request.getTag().equals(SanctionDesk4.class);
            }
        });
        queue.stop();
    }

    /** Puts the network paging listener back after the offline list replaced it. */
    private void restorePaging() {
        // Compares references: the two differ only after an offline fallback has installed its
        // inert listener. Example: page 1 fails and the inert listener is attached; pressing
        // Search then detaches it and reattaches the saved network listener.
        if (scrollListener != pageScrollListener) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = pageScrollListener;
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Requests page pageNumber of the list with the committed filters and appends the rows it
     * returns, and page 1 also replaces the locally stored copy. If the response is an error or
     * cannot be read while the list is empty, it shows the stored copy and disables paging.
     */
    private void getApplicationList() {
        itemProgressBar.setVisibility(View.VISIBLE);
        // Only page-1 requests start a new generation, so later pages count as part of the same
        // list. Example: generation 2 is loading page 3 when Search is pressed. The new page 1
        // raises the counter to 3, and the page-3 reply, captured as 2, is dropped.
        if (pageNumber == 1) listGeneration++;
        final int generation = listGeneration;
        // Captured because pageNumber can change before the response arrives.
        final int requestPage = pageNumber;

        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/GetDataSanctionDesk4_Paging", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stale responses are dropped before they touch the list, so rows from an older
                // search never land in the new one.
                if (generation != listGeneration) return;
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // A fresh list (page 1) replaces the copy kept for offline use
                    DatabaseHandler3 localDb = new DatabaseHandler3(context);
                    // A response that is not a JSON array throws before this line, so the stored
                    // copy survives it. Deleting only on page 1 lets later pages add to the same
                    // stored copy, so the database holds every page loaded for the current list.
                    if (requestPage == 1) localDb.deleteAllApplications();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Hidden on each row; the check after the loop shows it again only when
                        // the list stayed empty.
                        txtNoRecord.setVisibility(View.GONE);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Applications application = new Applications();
                        // getString throws if any key is absent. That sends the rest of the
                        // response to the catch block, and the rows parsed before it are already
                        // added and stored.
                        application.setBeneficiaryTypes(jsonObject.getString("BeneficiaryTypes"));
                        application.setBeneficiaryTypesID(jsonObject.getString("BeneficiaryTypesID"));
                        application.setRegistrationID(jsonObject.getString("RegistrationID"));
                        application.setApplicationID(jsonObject.getString("ApplicationID"));
                        application.setDate(jsonObject.getString("ApplicationDate"));
                        application.setComponent(jsonObject.getString("ComponentName"));
                        application.setSubComponentName(jsonObject.getString("SubComponentName"));
                        application.setRegisterName(jsonObject.getString("RegisterName"));
                        application.setActivity(jsonObject.getString("Activity"));
                        application.setActivityCode(jsonObject.getString("ActivityCode"));
                        application.setAPPStatus(jsonObject.getString("ApplicationStatus"));
                        application.setRequestNumber(jsonObject.getString("RequestNumber"));
                        application.setRequestDate(jsonObject.getString("RequestDate"));
                        application.setRequestAmount(jsonObject.getString("RequestAmount"));
                        application.setInspectorAmount(jsonObject.getString("InspectorAmount"));
                        application.setWorkReportID(jsonObject.getString("WorkReportID"));
                        application.setApprovalStages(jsonObject.getString("ApprovalStages"));
                        application.setCoordinatesDifference(jsonObject.getString("CoordinatesDifference"));
                        application.setInsPectionDoc(jsonObject.getString("InsPectionDoc"));
                        application.setLinkStatus(jsonObject.getString("AadharlinkStatus"));
                        applications.add(application);
                        localDb.addApplication(application);
                        // Notifies only the index just appended, so earlier rows are not rebound.
                        applicationAdapter.notifyItemInserted(applications.size() - 1);
                    }

                    // An empty array on page 1 leaves the list empty and shows the no-record text.
                    // On later pages the list already holds rows, so the text stays hidden.
                    if (applications.size() < 1) {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                    itemProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    // A response that cannot be parsed is handled like a network error, and the
                    // progress bar is hidden in both paths.
                    itemProgressBar.setVisibility(View.GONE);
                    // nothing loaded yet: show the locally stored applications without paging
                    if (applications.size() < 1) {
                        applications.clear();
                        Config.alertDialog(context, context.getResources().getString(R.string.err_internet));
                        // The inert listener replaces network paging, so scrolling the stored rows
                        // sends no further page requests; restorePaging undoes this on Search or
                        // Reset.
                        recyclerView.removeOnScrollListener(scrollListener);
                        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                            @Override
                            public void onLoadMore() {

                            }
                        };
                        recyclerView.addOnScrollListener(scrollListener);
                        DatabaseHandler3 databaseHandler = new DatabaseHandler3(context);
                        databaseHandler.getAllApplications(applications, applicationAdapter);
                    }

                    // Checked after the fallback, so the no-record text shows only when the stored
                    // copy added nothing either.
                    if (applications.size() < 1) {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Error callbacks of an older generation are ignored as well, so a late failure
                // cannot replace newer rows with the stored copy.
                if (generation != listGeneration) return;
                itemProgressBar.setVisibility(View.GONE);
                // nothing loaded yet: show the locally stored applications without paging
                if (applications.size() < 1) {
                    // The fallback runs only while the list is empty; a failure on a later page
                    // keeps the rows already shown.
                    Config.alertDialog(context, context.getResources().getString(R.string.err_internet));
                    DatabaseHandler3 databaseHandler = new DatabaseHandler3(context);
                    // Made visible here as well as in the success path, since this callback can be
                    // the first one to show the list.
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.removeOnScrollListener(scrollListener);
                    scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                        @Override
                        public void onLoadMore() {

                        }
                    };
                    recyclerView.addOnScrollListener(scrollListener);
                    databaseHandler.getAllApplications(applications, applicationAdapter);
                }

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
                // Empty strings stand for unused filters, and every value is sent as a form field
                // of the POST body.
                Map<String, String> params = new Hashtable<>();
                // SecurityKey and Lang come from string resources; every request in this class
                // sends both.
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserId", sharedPreferences.getString("UserId", ""));
                params.put("ApprovalStatus", approvalStatusIdTemp);
                params.put("FromRegistrationDate", fromDate);
                params.put("ToRegistrationDate", toDate);
                params.put("ComponentID", componentIdTemp);
                params.put("SubComponentID", subComponentIdTemp);
                params.put("ActivityCategoryID", categoryIdTemp);
                params.put("ActivityID", activityIdTemp);
                params.put("BeneficiaryTypesID", beneficiaryTypeIdTemp);
                params.put("GPCode", gpCodeIdTemp);
                params.put("BeneficiaryName", name);
                // Page size is fixed at 25 rows per request, and PageNumber is the 1-based page
                // counter.
                params.put("PageSize", "25");
                params.put("PageNumber", String.valueOf(pageNumber));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // Waits up to 120000 ms (two minutes) before timing out; every request in this class uses
        // the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag is what lets onDestroy find and cancel this request.
        stringRequest.setTag(SanctionDesk4.class);
        queue.add(stringRequest);
    }

    /**
     * Rebuilds the activity spinner from the cached full list in activities, without a request,
     * using the live componentId and subComponentId. Example: component "2" with no subcomponent
     * keeps every activity whose ComponentID equals "2", ignoring case; with subcomponent "5" as
     * well, both IDs must match.
     */
    private void getFilteredActivities() {
        if (!componentId.equalsIgnoreCase("")) {
            if (!subComponentId.equalsIgnoreCase("")) {
                activityName.clear();
                activityID.clear();
                activityName.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                for (Activities activity : activities) {
                    if (activity.getComponentID().equalsIgnoreCase(componentId) && activity.getSubComponentID().equalsIgnoreCase(subComponentId)) {
                        activityName.add(activity.getActivityName());
                        activityID.add(activity.getActivityID());
                    }
                }
            } else {
                activityName.clear();
                activityID.clear();
                activityName.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));

                for (Activities activity : activities) {
                    if (activity.getComponentID().equalsIgnoreCase(componentId)) {
                        activityName.add(activity.getActivityName());
                        activityID.add(activity.getActivityID());
                    }
                }
            }
        } else {
            // With no component chosen, every cached activity is listed, the same as after
            // getActivities.
            activityName.clear();
            activityID.clear();
            activityName.add(context.getResources().getString(R.string.select_string));
            activityID.add(context.getResources().getString(R.string.select_string));

            for (Activities activity : activities) {
                activityName.add(activity.getActivityName());
                activityID.add(activity.getActivityID());
            }
        }
        // Here activity is the fragment's Activity field, because the loop variable of the same
        // name is out of scope by now.
        spActivity.setAdapter(new SpinnerAdapter(activity, activityName));
    }

    /**
     * Fetches every activity for the live beneficiary type, keeps them in activities for later
     * local filtering, and lists them all in the activity spinner.
     */
    private void getActivities() {
        // The English resource value en-IN picks one endpoint; any other language uses the Mr
        // variant.
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetActivity";
        } else {
            activityUrl = "GetActivityMr";
        }

        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/" + activityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // All three lists are cleared before parsing. A bad response therefore leaves them
                // with the placeholder and any rows read before the error, and the spinner keeps
                // its previous adapter.
                activityName.clear();
                activityID.clear();
                activities.clear();

                try {
                    activityName.add(context.getResources().getString(R.string.select_string));
                    activityID.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Activities activity = new Activities();
                        activity.setActivityName(jsonObject.getString("ActivityName"));
                        activity.setActivityID(jsonObject.getString("ActivityID"));
                        activity.setComponentID(jsonObject.getString("ComponentID"));
                        activity.setSubComponentID(jsonObject.getString("SubComponentID"));
                        activities.add(activity);
                        activityName.add(jsonObject.getString("ActivityName"));
                        activityID.add(jsonObject.getString("ActivityID"));
                    }
                    // The full list is shown even while a component is selected; filtering is
                    // applied again only when the component or subcomponent spinner changes.
                    spActivity.setAdapter(new SpinnerAdapter(activity, activityName));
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Only the beneficiary type narrows this request. The other fields are sent empty,
                // and component filtering happens locally in getFilteredActivities.
                params.put("ActivityID", "");
                params.put("BeneficiaryTypesID", beneficiaryTypeId);
                params.put("ActivityName", "");
                params.put("ComponentID", "");
                params.put("SubComponentID", "");
                params.put("LandRequired", "");
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SanctionDesk4.class);
        queue.add(stringRequest);
    }

    /**
     * Fills the component spinner from Value and KeyID pairs, with the placeholder at position 0
     * of both lists.
     */
    private void getComponent() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetComponent", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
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
                    spComponent.setAdapter(new SpinnerAdapter(activity, component));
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SanctionDesk4.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches the subcomponents of the live componentId and replaces the subcomponent spinner.
     */
    private void getSubComponent() {
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetComponentWiseSubComponent";
        } else {
            activityUrl = "GetComponentWiseSubComponentMr";
        }

        // componentId is copied here so the request parameter and the staleness check both use the
        // value from this moment.
        final String requestedComponentId = componentId;
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/" + activityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops replies for a component that is no longer selected. Example: picking
                // component 1 and then 2 sends two requests; if the reply for 1 arrives last,
                // componentId is already 2 and that reply is ignored.
                if (!requestedComponentId.equals(componentId)) {
                    return;
                }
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
                // Set outside the try, so even a failed parse replaces the spinner, leaving the
                // placeholder and any rows read before the error.
                spSubComponent.setAdapter(new SpinnerAdapter(activity, subComponent));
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("ComponentID", requestedComponentId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SanctionDesk4.class);
        queue.add(stringRequest);
    }

    /**
     * Fills the status spinner from Value and KeyID pairs with the placeholder first; parse errors
     * are also written through AppLogger.
     */
    private void getApplicationStatus() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetPreSanctionApplicationStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    applicationStatus.clear();
                    applicationStatus.add(context.getResources().getString(R.string.select_string));
                    applicationStatusID.clear();
                    applicationStatusID.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        applicationStatus.add(jsonObject.getString("Value"));
                        applicationStatusID.add(jsonObject.getString("KeyID"));
                    }
                    spApplicationStatus.setAdapter(new SpinnerAdapter(activity, applicationStatus));
                } catch (JSONException e) {
                    e.printStackTrace();
                    AppLogger.appendLog(e.getMessage());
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SanctionDesk4.class);
        queue.add(stringRequest);
    }

    /**
     * Fills the activity category spinner from Value and KeyID pairs, with the placeholder first.
     */
    private void getApplicationCategory() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetActivityCategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    activityCategory.clear();
                    activityCategory.add(context.getResources().getString(R.string.select_string));
                    activityCategoryID.clear();
                    activityCategoryID.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        activityCategory.add(jsonObject.getString("Value"));
                        activityCategoryID.add(jsonObject.getString("KeyID"));
                    }
                    spActivityCategory.setAdapter(new SpinnerAdapter(activity, activityCategory));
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SanctionDesk4.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches the GP codes for the stored UserId and hands the labels to the searchable spinner.
     * Unlike the other lookups it adds no placeholder, and it logs request errors through
     * AppLogger.
     */
    private void getGPCode() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetVCRMCGPCodeByUser_WithPaging", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    gpCode.clear();
                    gpCodeID.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        gpCode.add(jsonObject.getString("Value"));
                        gpCodeID.add(jsonObject.getString("KeyID"));
                    }
                    // setData receives only the labels; the IDs stay in gpCodeID at the same
                    // indexes for the selection listener.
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserId", sharedPreferences.getString("UserId", ""));
                params.put("LevelType_ID", "");
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(SanctionDesk4.class);
        queue.add(stringRequest);
    }
}
