/*
 * Shows a paged, filterable list of applications fetched from a web service, and keeps a local
 * copy through DatabaseHandler2 so the list can be shown from storage when a fetch yields nothing.
 * onCreateView wires the views, starts the list request and five lookup requests that fill the
 * filter spinners, and gives each spinner a listener that writes a working filter id. Search
 * copies the working ids, dates and name into the fields that getApplicationList sends, so spinner
 * changes reach the list only after Search, and Reset blanks them all. An endless scroll listener
 * asks for further pages, listGeneration drops responses from an earlier search, and every request
 * shares one Volley queue and a class tag that onDestroy uses to cancel them.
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
import com.brivaro.dbt_pocra.adapter.PreSanctionDesk2Adapter;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.data.Activities;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.database.DatabaseHandler2;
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

public class PreSanctionDesk2 extends Fragment {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private PreSanctionDesk2Adapter preSanctionDesk2Adapter;
    private Context context;
    /**
     * Backing list for preSanctionDesk2Adapter, which is constructed with this instance and told
     * of each change through notify calls, so the list is cleared and appended in place and is
     * never reassigned.
     */
    private ArrayList<Applications> applications = new ArrayList<>();
    private ArrayList<Activities> activities;
    private Activity activity;
    /**
     * Each display list here (status, category, activity, component, sub-component, GP code) is
     * paired with the ID list that follows it. Both are filled in the same order, so a spinner
     * position indexes straight into the ID list. All pairs except the GP code pair start with the
     * select prompt at index 0 in both lists, which keeps the positions aligned.
     */
    private ArrayList<String> applicationStatus;
    private ArrayList<String> applicationStatusID;
    private ArrayList<String> activityCategory;
    private ArrayList<String> activityCategoryID;
    private ArrayList<String> activityName;
    private ArrayList<String> activityID;
    private ArrayList<String> component;
    private ArrayList<String> componentID;
    private ArrayList<String> subComponent;
    private ArrayList<String> subComponentID;
    private ArrayList<String> gpCode;
    private ArrayList<String> gpCodeID;

    private Calendar newCalendar;
    /**
     * scrollListener is whichever listener is attached right now. pageScrollListener always keeps
     * the paging one, so restorePaging can put it back after the offline fallback swaps in a
     * listener that loads nothing.
     */
    private EndlessRecyclerOnScrollListener scrollListener;
    private EndlessRecyclerOnScrollListener pageScrollListener;
    /**
     * Incremented once per page-1 request. Every response compares it with the value captured when
     * its request was built and is ignored on a mismatch.
     */
    private int listGeneration;
    /**
     * One-based page index sent as PageNumber. It is set to 1 for a new search or reset and
     * increased by one on each load-more.
     */
    private int pageNumber;
    private TextView etFromDate, etToDate,txtNoRecord;
    private EditText etBeneficiaryName;
    private Spinner spActivity, spComponent, spSubComponent, spApplicationStatus, spActivityCategory;
    private SearchableSpinner spGpCode;
    private Button txtSearchCriteria;
    private SharedPreferences sharedPreferences;
    private RequestQueue queue;
    private LinearLayout llSearchCriteria;
    /**
     * The plain ids are the working values written by spinner listeners. The *Temp ids, fromDate,
     * toDate and name are the values actually sent with the list request. They are only filled
     * from the working values when Search is pressed, and Reset blanks them.
     */
    private String fromDate, toDate, activityId, componentId, subComponentId, approvalStatusId, categoryId, gpCodeId,
            activityIdTemp, componentIdTemp, subComponentIdTemp, approvalStatusIdTemp, categoryIdTemp, gpCodeIdTemp,name;
    /**
     * Endpoint suffix chosen by language just before a URL is built in getActivities and
     * getSubComponent. Both methods share this field, and each reads it immediately after setting
     * it.
     */
    private String activityUrl;
    private ProgressBar itemProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.application_layout, container, false);
        context = rootView.getContext();
        activity = (Activity) rootView.getContext();
        // The queue is created only if none exists yet. A fragment instance that rebuilds its view
        // therefore keeps using the same queue.
        if (queue == null) queue = Volley.newRequestQueue(context);
        sharedPreferences = context.getSharedPreferences(
                "user_details", Context.MODE_PRIVATE);
        activities = new ArrayList<>();
        applicationStatus = new ArrayList<>();
        applicationStatusID = new ArrayList<>();
        activityCategory = new ArrayList<>();
        activityCategoryID = new ArrayList<>();
        activityName = new ArrayList<>();
        activityID = new ArrayList<>();
        component = new ArrayList<>();
        componentID = new ArrayList<>();
        subComponent = new ArrayList<>();
        subComponentID = new ArrayList<>();
        gpCode = new ArrayList<>();
        gpCodeID = new ArrayList<>();
        // Every filter starts as an empty string, which is also what the listeners and Reset write
        // for the select prompt. The first list request therefore goes out with every filter
        // blank, asking for page 1.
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


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        txtNoRecord = (TextView) rootView.findViewById(R.id.txtNoRecord);
        etFromDate = (TextView) rootView.findViewById(R.id.etFromDate);
        etToDate = (TextView) rootView.findViewById(R.id.etToDate);
        etBeneficiaryName = (EditText) rootView.findViewById(R.id.etBeneficiaryName);
        txtSearchCriteria = (Button) rootView.findViewById(R.id.txtSearchCriteria);
        Button txtSearch = (Button) rootView.findViewById(R.id.txtSearch);
        Button txtReset = (Button) rootView.findViewById(R.id.txtReset);
        LinearLayout llSearchView = (LinearLayout) rootView.findViewById(R.id.llSearchView);
        llSearchCriteria = (LinearLayout) rootView.findViewById(R.id.llSearchCriteria);
        LinearLayout llFromDate = (LinearLayout) rootView.findViewById(R.id.llFromDate);
        LinearLayout llToDate = (LinearLayout) rootView.findViewById(R.id.llToDate);
        spActivity = (Spinner) rootView.findViewById(R.id.spActivity);
        spGpCode = (SearchableSpinner) rootView.findViewById(R.id.spGpCode);
        spComponent = (Spinner) rootView.findViewById(R.id.spComponent);
        spSubComponent = (Spinner) rootView.findViewById(R.id.spSubComponent);
        spApplicationStatus = (Spinner) rootView.findViewById(R.id.spApplicationStatus);
        spActivityCategory = (Spinner) rootView.findViewById(R.id.spActivityCategory);
        itemProgressBar = (ProgressBar) rootView.findViewById(R.id.item_progress_bar);

        // When there is no network only the search panel is hidden. The list request below still
        // goes out, and on failure it falls back to the stored applications.
        if (!Config.isNetworkEnabled(context)) {
            llSearchView.setVisibility(View.GONE);
        }

        linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        preSanctionDesk2Adapter = new PreSanctionDesk2Adapter(activity, applications);
        recyclerView.setAdapter(preSanctionDesk2Adapter);
        // Each time the scroll listener decides the end is near, it asks for the next page. The
        // rows from that page are appended to applications rather than replacing them.
        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                pageNumber++;
                getApplicationList();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Remember the paging listener so it can be reattached after the fallback path replaces
        // scrollListener.
        pageScrollListener = scrollListener;

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Today's date is taken fresh on every click. It is the dialog's starting date
                // and, unless a To date is set, its latest selectable date.
                newCalendar = Calendar.getInstance();
                final DatePickerDialog fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        final Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        // The dd/MM/yyyy text written here is parsed back with the same pattern
                        // when the other picker sets its limits. On Search it is sent unchanged as
                        // the registration date filter.
                        etFromDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                // The From picker may not go past the chosen To date, or past today if no To date
                // is set. If the text fails to parse, the stack trace is printed and the dialog
                // opens with no upper limit.
                if (!etToDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        fromDatePickerDialog.getDatePicker().setMaxDate(sdf.parse(etToDate.getText().toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                }
                fromDatePickerDialog.show();
            }
        });

        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newCalendar = Calendar.getInstance();
                final DatePickerDialog toDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        final Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etToDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

                // The To picker may not go before the chosen From date. If the From text fails to
                // parse, no lower limit is applied.
                if (!etFromDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        toDatePickerDialog.getDatePicker().setMinDate(sdf.parse(etFromDate.getText().toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // The To date is capped at today whether or not a From date is set.
                toDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                toDatePickerDialog.show();
            }
        });

        txtSearchCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle state is read from the button's own text. Showing the panel flips the
                // label, and any other label hides the panel.
                if (txtSearchCriteria.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.show_search_criteria))) {
                    llSearchCriteria.setVisibility(View.VISIBLE);
                    txtSearchCriteria.setText(R.string.hide_search_criteria);
                } else {
                    // Hiding the panel blanks name and moves five spinners back to the prompt. The
                    // *Temp ids, the dates and the status spinner are left as they are. Because
                    // getParams sends name, further pages of the current list go out without the
                    // beneficiary name.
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
            public void onClick(View view) {
                // Reset blanks every sent filter value. Moving each spinner to position 0, the
                // select prompt, lets the item-selected listeners set the working ids back to
                // empty.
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
                // The page counter is reset and the old rows are cleared and announced to the
                // adapter before the new request. This stops stale rows from lingering until the
                // response arrives.
                pageNumber = 1;
                applications.clear();
                llSearchCriteria.setVisibility(View.GONE);
                txtSearchCriteria.setText(R.string.show_search_criteria);
                preSanctionDesk2Adapter.notifyDataSetChanged();
                // The paging listener is reattached first, so resetState below acts on the
                // listener that will actually drive further pages.
                restorePaging();
                scrollListener.resetState();
                getApplicationList();
            }
        });

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshot the working filters into the fields the request reads. Later spinner
                // changes then do not alter pages of this search until Search is pressed again.
                gpCodeIdTemp = gpCodeId;
                componentIdTemp = componentId;
                subComponentIdTemp = subComponentId;
                activityIdTemp = activityId;
                categoryIdTemp = categoryId;
                approvalStatusIdTemp = approvalStatusId;
                fromDate = etFromDate.getText().toString();
                toDate = etToDate.getText().toString();
                name = etBeneficiaryName.getText().toString();
                // Starting again at page 1 makes getApplicationList bump listGeneration. Any reply
                // still pending from the previous search is then discarded.
                pageNumber = 1;
                applications.clear();
                preSanctionDesk2Adapter.notifyDataSetChanged();
                restorePaging();
                scrollListener.resetState();
                getApplicationList();
            }
        });


        spGpCode.setSelectionListener(new SearchableSpinner.OnSelectionListener() {
            @Override
            public void onSelect(int position, int setpos, String selectedSub) {
                // The chosen text is looked up in gpCode, and the same index is used in gpCodeID.
                // This works because both lists are filled together in getGPCode. Choosing the
                // select prompt clears the filter.
                if (!selectedSub.equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    int pos = Config.getIndex(selectedSub, gpCode);
                    gpCodeId = gpCodeID.get(pos);
                } else {
                    gpCodeId = "";
                }
            }
        });

        spActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view1, int position, long id) {
                // The spinner position indexes activityID directly, since activityName and
                // activityID share the prompt at index 0. For example, position 2 picks the second
                // activity added after the prompt.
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
            public void onItemSelected(AdapterView<?> parent, View view1, int position, long id) {
                // A component change rebuilds the activity spinner from the locally held
                // activities. It also requests the sub-components that belong to the new
                // component.
                if (!spComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    componentId = componentID.get(position);
                } else {
                    componentId = "";
                }
                getFilteredActivities();
                getSubComponent();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spSubComponent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view1, int position, long id) {
                // A sub-component change narrows the activity spinner to rows matching both the
                // component and the sub-component.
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

        spApplicationStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view1, int position, long id) {
                if (!spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // approvalStatusId is only a working value. It reaches the list request
                    // through approvalStatusIdTemp once Search is pressed.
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
            public void onItemSelected(AdapterView<?> parent, View view1, int position, long id) {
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

        // All six requests are queued together and complete independently, in whatever order the
        // responses arrive. Each response fills its own list and view.
        getApplicationList();
        getApplicationStatus();
        getComponent();
        getActivities();
        getApplicationCategory();
        getGPCode();
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The two language entries hand the activity to Config to switch locale. Any other item
        // goes to the default handling.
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
        // Rows may change while the fragment is paused, so the whole list is redrawn on resume.
        preSanctionDesk2Adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel all pending requests issued by this fragment
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(PreSanctionDesk2.class);
            }
        });
        queue.stop();
    }

    private void restorePaging() {
        // Only when the fallback has swapped in the no-op listener is it detached and the saved
        // paging listener added back. Otherwise nothing changes, which avoids adding the same
        // listener twice.
        if (scrollListener != pageScrollListener) {
            recyclerView.removeOnScrollListener(scrollListener);
            scrollListener = pageScrollListener;
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    private void getApplicationList() {
        itemProgressBar.setVisibility(View.VISIBLE);
        // Only a page-1 request starts a new generation. Later pages reuse it, so they are still
        // accepted as part of the same search. For example, if search A is sent as generation 3
        // and search B as generation 4 before A replies, A's reply sees 3 ≠ 4 and is ignored.
        if (pageNumber == 1) listGeneration++;
        final int generation = listGeneration;
        // Captured here because pageNumber may already have moved on by the time the response
        // arrives. It is used to decide whether this reply should wipe the stored copy.
        final int requestPage = pageNumber;
        StringUTF8Request jsonRequest = new StringUTF8Request(Request.Method.POST, "https://api.portal.example/app/APPData/registration.asmx/GetAPPLICATIONforGeofencing_Paging", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply from an earlier search changes nothing, not even the progress bar, which
                // the newer request has shown again.
                if (generation != listGeneration) return;
                recyclerView.setVisibility(View.VISIBLE);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // A fresh list (page 1) replaces the copy kept for offline use
                    DatabaseHandler2 localDb = new DatabaseHandler2(context);
                    if (requestPage == 1) localDb.deleteAllApplications();
                    // Each parsed row goes into the on-screen list and the local store together.
                    // notifyItemInserted announces just that one new last position, so rows
                    // already shown are not redrawn.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        txtNoRecord.setVisibility(View.GONE);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Applications application = new Applications();
                        application.setBeneficiaryTypes(jsonObject.getString("BeneficiaryTypes"));
                        application.setBeneficiaryTypesID(jsonObject.getString("BeneficiaryTypesID"));
                        application.setRegistrationID(jsonObject.getString("RegistrationID"));
                        application.setApplicationID(jsonObject.getString("ApplicationID"));
                        application.setDate(jsonObject.getString("Date"));
                        application.setRegisterName(jsonObject.getString("RegisterName"));
                        application.setActivity(jsonObject.getString("Activity"));
                        application.setActivityCode(jsonObject.getString("ActivityCode"));
                        application.setComponent(jsonObject.getString("Component"));
                        application.setSubComponentName(jsonObject.getString("SubComponentName"));
                        application.setAPPStatus(jsonObject.getString("APPStatus"));
                        application.setRAppStatus(jsonObject.getString("RAppStatus"));
                        application.setApprovalStages(jsonObject.getString("ApprovalStages"));
                        application.setLandHect(jsonObject.getString("LandHect"));
                        application.setAssignTo(jsonObject.getString("AssignTo"));
                        application.setLinkStatus(jsonObject.getString("AadharlinkStatus"));
                        application.setBtnStatus(jsonObject.getString("BtnStatus"));
                        applications.add(application);
                        localDb.addApplication(application);
                        preSanctionDesk2Adapter.notifyItemInserted(applications.size() - 1);
                    }
                    // An empty array on the first page leaves applications empty, so the no-record
                    // text is shown. An empty later page leaves the earlier rows in place.
                    if (applications.size() < 1) {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                    itemProgressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    itemProgressBar.setVisibility(View.GONE);
                    preSanctionDesk2Adapter.notifyDataSetChanged();
                    // Nothing loaded: fall back to the locally stored applications
                    if (applications.size() < 1) {
                        Config.alertDialog(context, context.getResources().getString(R.string.err_internet));
                        // The no-op listener stops scrolling from requesting pages that the stored
                        // list does not have. restorePaging swaps the paging listener back on the
                        // next Search or Reset.
                        recyclerView.removeOnScrollListener(scrollListener);
                        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                            @Override
                            public void onLoadMore() {
                            }

                        };
                        recyclerView.addOnScrollListener(scrollListener);
                        DatabaseHandler2 db = new DatabaseHandler2(context);
                        // The list and adapter are handed to DatabaseHandler2 so it can fill the
                        // stored applications into the same list the adapter displays.
                        db.getAllApplications(applications, preSanctionDesk2Adapter);
                    }
                    // If the stored copy is empty too, the no-record text is shown.
                    if (applications.size() < 1) {
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors take the same fallback as a parse failure, but only
                // for the current generation and only when no rows are loaded yet.
                if (generation != listGeneration) return;
                itemProgressBar.setVisibility(View.GONE);
                // Nothing loaded: fall back to the locally stored applications
                if (applications.size() < 1) {
                    Config.alertDialog(context, context.getResources().getString(R.string.err_internet));
                    // The list is made visible here because no successful response has done it.
                    // Stored rows would otherwise stay hidden.
                    recyclerView.setVisibility(View.VISIBLE);
                    recyclerView.removeOnScrollListener(scrollListener);
                    scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                        @Override
                        public void onLoadMore() {
                        }
                    };
                    recyclerView.addOnScrollListener(scrollListener);
                    DatabaseHandler2 db = new DatabaseHandler2(context);
                    db.getAllApplications(applications, preSanctionDesk2Adapter);
                }
                if (applications.size() < 1) {
                    txtNoRecord.setVisibility(View.VISIBLE);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Returns Volley's default headers unchanged.
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null keys and values. Every value here comes from a field
                // initialised to an empty string, an EditText's text, a resource string, or a
                // preference read with an empty default.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserID", sharedPreferences.getString("UserId", ""));
                params.put("ApprovalStatus", approvalStatusIdTemp);
                params.put("FromRegistrationDate", fromDate);
                params.put("ToRegistrationDate", toDate);
                params.put("ComponentID", componentIdTemp);
                params.put("SubComponentID", subComponentIdTemp);
                params.put("ActivityCategoryID", categoryIdTemp);
                params.put("ActivityID", activityIdTemp);
                params.put("GPCode", gpCodeIdTemp);
                params.put("BeneficiaryName", name);
                // Asks for 25 rows per page. PageNumber is taken from the field when Volley builds
                // the request body.
                params.put("PageSize", "25");
                params.put("PageNumber", String.valueOf(pageNumber));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // Allows 120000 ms, which is two minutes, per attempt. The default backoff multiplier is
        // kept.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class tag is what onDestroy matches when it cancels pending requests.
        jsonRequest.setTag(PreSanctionDesk2.class);
        queue.add(jsonRequest);
    }

    private void getFilteredActivities() {
        // Three cases decide which activities are listed. With both component and sub-component
        // chosen, only rows matching both ids are kept. With only a component chosen, rows
        // matching it are kept. With no component chosen, every activity is listed. For example,
        // component 5 with no sub-component keeps every activity whose ComponentID is 5, whatever
        // its sub-component.
        if (!componentId.equalsIgnoreCase("")) {
            if (!subComponentId.equalsIgnoreCase("")) {
                // The lists are cleared and the prompt is re-added first, so position 0 stays the
                // prompt and the positions stay aligned with activityID.
                activityName.clear();
                activityID.clear();
                activityName.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                for (Activities obj : activities) {
                    if (obj.getComponentID().equalsIgnoreCase(componentId) && obj.getSubComponentID().equalsIgnoreCase(subComponentId)) {
                        activityName.add(obj.getActivityName());
                        activityID.add(obj.getActivityID());
                    }
                }
            } else {
                activityName.clear();
                activityID.clear();
                activityName.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                for (Activities obj : activities) {
                    if (obj.getComponentID().equalsIgnoreCase(componentId)) {
                        activityName.add(obj.getActivityName());
                        activityID.add(obj.getActivityID());
                    }
                }
            }
        } else {
            // Without a component, any sub-component choice is ignored and the full list held in
            // activities is shown.
            activityName.clear();
            activityID.clear();
            activityName.add(context.getResources().getString(R.string.select_string));
            activityID.add(context.getResources().getString(R.string.select_string));
            for (Activities obj : activities) {
                activityName.add(obj.getActivityName());
                activityID.add(obj.getActivityID());
            }
        }
        // Creating adapter for spinner
        SpinnerAdapter dataAdapter = new SpinnerAdapter(activity, activityName);
        // attaching data adapter to spinner
        spActivity.setAdapter(dataAdapter);
    }

    private void getActivities() {
        // The English locale uses one endpoint variant, and every other language uses the Mr
        // variant.
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetActivity";
        } else {
            activityUrl = "GetActivityMr";
        }
        StringUTF8Request jsonRequest = new StringUTF8Request(Request.Method.POST, "https://api.portal.example/app/APPData/registration.asmx/" + activityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // All three lists are cleared before parsing, so a repeated response replaces the
                // earlier entries instead of appending duplicates.
                activityName.clear();
                activityID.clear();
                activities.clear();
                try {
                    activityName.add(context.getResources().getString(R.string.select_string));
                    activityID.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Activities obj = new Activities();
                        obj.setActivityName(jsonObject.getString("ActivityName"));
                        obj.setActivityID(jsonObject.getString("ActivityID"));
                        obj.setComponentID(jsonObject.getString("ComponentID"));
                        obj.setSubComponentID(jsonObject.getString("SubComponentID"));
                        // activities keeps the component and sub-component ids of each row.
                        // getFilteredActivities later filters on these without another request.
                        activities.add(obj);
                        activityName.add(jsonObject.getString("ActivityName"));
                        activityID.add(jsonObject.getString("ActivityID"));
                    }
                    // Creating adapter for spinner
                    SpinnerAdapter dataAdapter = new SpinnerAdapter(activity, activityName);
                    // attaching data adapter to spinner
                    spActivity.setAdapter(dataAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the activity spinner and the activities list unchanged.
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Every filter field is sent blank, and only the key and language are filled in.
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
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(PreSanctionDesk2.class);
        queue.add(jsonRequest);
    }

    private void getComponent() {
        StringUTF8Request jsonRequest = new StringUTF8Request(Request.Method.POST, "https://api.portal.example/app/APPData/CommanAPI.asmx/GetComponent", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The prompt is placed at index 0 of both lists before parsing. A parse failure
                // then still leaves the lists aligned, although the spinner adapter is not
                // replaced in that case.
                component.clear();
                componentID.clear();
                component.add(context.getResources().getString(R.string.select_string));
                componentID.add(context.getResources().getString(R.string.select_string));
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Value is the label shown in the spinner, and KeyID is the id stored at
                        // the same position.
                        component.add(jsonObject.getString("Value"));
                        componentID.add(jsonObject.getString("KeyID"));
                    }
                    // Creating adapter for spinner
                    SpinnerAdapter dataAdapter = new SpinnerAdapter(activity, component);
                    // attaching data adapter to spinner
                    spComponent.setAdapter(dataAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the component spinner unchanged.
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(PreSanctionDesk2.class);
        queue.add(jsonRequest);
    }

    private void getSubComponent() {
        // The endpoint variant is chosen by language in the same way as in getActivities.
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetComponentWiseSubComponent";
        } else {
            activityUrl = "GetComponentWiseSubComponentMr";
        }
        // The component id is captured when the request is made and sent with it, so the reply can
        // be checked against the current selection.
        final String requestedComponentId = componentId;
        StringUTF8Request jsonRequest = new StringUTF8Request(Request.Method.POST, "https://api.portal.example/app/APPData/CommanAPI.asmx/" + activityUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the user picked another component while this request was in flight, the reply
                // is ignored. Only the request for the current component fills the sub-component
                // spinner.
                if (!requestedComponentId.equals(componentId)) {
                    return;
                }
                subComponent.clear();
                subComponentID.clear();
                subComponent.add(context.getResources().getString(R.string.select_string));
                subComponentID.add(context.getResources().getString(R.string.select_string));
                // Here the adapter is set outside the try. After a parse error the spinner still
                // shows the prompt plus any rows parsed before the failure.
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
                // Creating adapter for spinner
                SpinnerAdapter dataAdapter = new SpinnerAdapter(activity, subComponent);
                // attaching data adapter to spinner
                spSubComponent.setAdapter(dataAdapter);
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the previous sub-component list in place.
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("ComponentID", requestedComponentId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(PreSanctionDesk2.class);
        queue.add(jsonRequest);
    }


    private void getApplicationStatus() {
        StringUTF8Request jsonRequest = new StringUTF8Request(Request.Method.POST, "https://api.portal.example/app/APPData/CommanAPI.asmx/GetPreSanctionApplicationStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The lists are cleared and the prompt re-added inside the try, before
                    // parsing. A parse failure can therefore leave the lists rebuilt while the
                    // spinner keeps its older adapter.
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
                    // Creating adapter for spinner
                    SpinnerAdapter dataAdapter = new SpinnerAdapter(activity, applicationStatus);
                    // attaching data adapter to spinner
                    spApplicationStatus.setAdapter(dataAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failure to load the statuses is shown as a short toast. The spinner is left as
                // it was.
                Toast.makeText(context, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(PreSanctionDesk2.class);
        queue.add(jsonRequest);
    }

    private void getApplicationCategory() {
        StringUTF8Request jsonRequest = new StringUTF8Request(Request.Method.POST, "https://api.portal.example/app/APPData/CommanAPI.asmx/GetActivityCategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Built the same way as the status lists: prompt first, then one Value and
                    // KeyID pair per entry.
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
                    // Creating adapter for spinner
                    SpinnerAdapter dataAdapter = new SpinnerAdapter(activity, activityCategory);
                    // attaching data adapter to spinner
                    spActivityCategory.setAdapter(dataAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // As with the statuses, a failed request only shows a short toast.
                Toast.makeText(context, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(PreSanctionDesk2.class);
        queue.add(jsonRequest);
    }

    private void getGPCode() {
        StringUTF8Request jsonRequest = new StringUTF8Request(Request.Method.POST, "https://api.portal.example/app/APPData/ApplicationDetailSD.asmx/GetVCRMCGPCodeByUser_WithPaging", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // No prompt is added to these lists. The searchable spinner receives only the
                    // codes, and onSelect maps the chosen text back to an index.
                    gpCode.clear();
                    gpCodeID.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        gpCode.add(jsonObject.getString("Value"));
                        gpCodeID.add(jsonObject.getString("KeyID"));
                    }
                    // The GP code labels go to the searchable spinner. gpCodeID stays here for
                    // onSelect to read.
                    spGpCode.setData(gpCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors are printed and also appended to the app log.
                    AppLogger.appendLog(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors for this lookup are only logged, and no message is shown to the
                // user.
                AppLogger.appendLog(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = super.getHeaders();
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // The user id is read from the same user_details preference that the list request
                // uses. It falls back to an empty string when absent.
                params.put("UserId", sharedPreferences.getString("UserId", ""));
                params.put("LevelType_ID", "");
                params.put("Lang", context.getResources().getString(R.string.lang));
                // The page size and page number are sent blank, and only the key, user and
                // language are filled.
                params.put("PageSize", "");
                params.put("PageNumber", "");
                return params;
            }
        };
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonRequest.setTag(PreSanctionDesk2.class);
        queue.add(jsonRequest);
    }

}
