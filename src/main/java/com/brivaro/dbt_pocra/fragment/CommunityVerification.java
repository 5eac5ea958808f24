/*
 * Shows a paged, filterable list of community registrations for verification, fetched from a web
 * service with Volley and displayed in a RecyclerView. Cascading spinners load districts, then the
 * talukas of the chosen district, then the villages of the chosen taluka, each with its own
 * request. Together with gender, status and a date range, these spinners set live filter fields.
 * Pressing Search copies the live fields into a second set that getApplicationList sends, then
 * clears the list and fetches page one; scrolling to the end fetches later pages after a delay. A
 * generation counter, bumped on each Search or Reset, lets late responses and delayed page loads
 * from an earlier search be dropped.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.brivaro.dbt_pocra.adapter.CommunityVerificationAdapter;
import com.brivaro.dbt_pocra.data.Registration;
import com.brivaro.dbt_pocra.util.EndlessRecyclerOnScrollListener;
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
 * Fragment that owns the filter UI, the result list and one Volley queue per created view.
 */
public class CommunityVerification extends Fragment {

    private Context context;
    private RequestQueue queue;
    private SharedPreferences sharedPreferences;
    private RecyclerView recyclerView;
    private CommunityVerificationAdapter communityVerificationAdapter;
    private ArrayList<Registration> applications;
    private EndlessRecyclerOnScrollListener scrollListener;
    /**
     * One-based page sent as PageNo. Search and Reset set it back to 1, and only the delayed
     * load-more callback increments it.
     */
    private int pageNumber = 1;
    /**
     * Bumped by Search and Reset. Each request and each delayed load captures its value and
     * ignores its result if the value has changed since.
     */
    private int listGeneration = 0;

    /**
     * Each label list runs parallel to its ID list, and both hold the select_string placeholder at
     * index 0, so a spinner position indexes both lists.
     */
    private ArrayList<String> districts, districtsID;
    private ArrayList<String> village, villageID;
    private ArrayList<String> taluka, talukaID;
    /**
     * Live filter values, updated as soon as a spinner changes. An empty string means no filter.
     */
    private String districtId, talukaId, villageId, gender, statusId;
    /**
     * Snapshot of the live filters taken on Search and cleared on Reset. getParams sends only
     * these, so moving a spinner without pressing Search does not change what later pages query.
     */
    private String districtIdTemp, talukaIdTemp, villageIdTemp, statusIdTemp, genderTemp;
    private TextView etFromDate, etToDate;
    private Calendar newCalendar;
    /**
     * Date bounds in dd/MM/yyyy, read from the date text views on Search and cleared on Reset. An
     * empty string sends no bound.
     */
    private String fromDate, toDate;

    private Spinner spDistrict, spTaluka, spVillage, spCommunityGender, spStatus;
    private ProgressBar itemProgressBar;
    private TextView txtNoRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container; the fragment manager
        // attaches it.
        View rootView = inflater.inflate(R.layout.verfication_list_layout, container, false);

        context = rootView.getContext();
        // The adapter is given the hosting Activity; the cast throws ClassCastException if the
        // view's context is not an Activity.
        Activity activity = ((Activity) rootView.getContext());
        // A new queue is made each time the view is created, and onDestroyView stops it.
        queue = Volley.newRequestQueue(context);

        // Read by getApplicationList to send the UserId of the logged-in user, or "" if none is
        // stored.
        sharedPreferences = context.getSharedPreferences("user_details", context.MODE_PRIVATE);

        // All filters start empty, so the first list request, made at the end of this method, is
        // unfiltered.
        districtId = "";
        talukaId = "";
        villageId = "";
        statusId = "";
        gender = "";

        districtIdTemp = "";
        talukaIdTemp = "";
        villageIdTemp = "";
        statusIdTemp = "";
        genderTemp = "";
        fromDate = "";
        toDate = "";

        districts = new ArrayList<>();
        districtsID = new ArrayList<>();
        village = new ArrayList<>();
        villageID = new ArrayList<>();
        taluka = new ArrayList<>();
        talukaID = new ArrayList<>();
        // status and statusVal are parallel lists local to this method; the status listener
        // captures them.
        ArrayList<String> status = new ArrayList<>();
        ArrayList<String> statusVal = new ArrayList<>();
        ArrayList<String> genderList = new ArrayList<>();

        applications = new ArrayList<>();
        // Every view creation starts from page one with an empty list.
        pageNumber = 1;

        spDistrict = (Spinner) rootView.findViewById(R.id.spDistrict);
        spTaluka = (Spinner) rootView.findViewById(R.id.spTaluka);
        spVillage = (Spinner) rootView.findViewById(R.id.spVillage);
        spCommunityGender = (Spinner) rootView.findViewById(R.id.spCommunityGender);
        spStatus = (Spinner) rootView.findViewById(R.id.spStatus);

        txtNoRecord = (TextView) rootView.findViewById(R.id.txtNoRecord);

        Button searchButton = (Button) rootView.findViewById(R.id.txtSearch);
        etFromDate = (TextView) rootView.findViewById(R.id.etFromDate);
        etToDate = (TextView) rootView.findViewById(R.id.etToDate);
        Button resetButton = (Button) rootView.findViewById(R.id.txtReset);
        LinearLayout llFromDate = (LinearLayout) rootView.findViewById(R.id.llFromDate);
        LinearLayout llToDate = (LinearLayout) rootView.findViewById(R.id.llToDate);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        itemProgressBar = (ProgressBar) rootView.findViewById(R.id.item_progress_bar);

        ((LinearLayout) rootView.findViewById(R.id.llSearchCriteria)).setVisibility(View.VISIBLE);
        ((TextView) rootView.findViewById(R.id.txtSearchCriteria)).setVisibility(View.GONE);

        ((LinearLayout) rootView.findViewById(R.id.ll)).setVisibility(View.GONE);

        // Gender filtering is shown on this screen, and its spinner feeds the GENDER parameter.
        rootView.findViewById(R.id.txtCommunityGender).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.flCommunityGender).setVisibility(View.VISIBLE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Row heights can vary, so the RecyclerView may change size as pages are appended.
        recyclerView.setHasFixedSize(false);

        communityVerificationAdapter = new CommunityVerificationAdapter(activity, applications);
        recyclerView.setAdapter(communityVerificationAdapter);

        // When the scroll listener asks for more, the next page is fetched after five seconds
        // rather than at once.
        scrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // Captured so that a Search or Reset during the wait cancels this load.
                final int generation = listGeneration;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A new search started during the delay; paging the old one would append
                        // its page to the new list.
                        if (generation != listGeneration) {
                            return;
                        }
                        // The page is advanced only when the load actually runs, so getParams
                        // sends the next page number.
                        pageNumber++;
                        getApplicationList();
                    }
                }, 5000);
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Status labels map by position to the codes in statusVal; for example, position 4,
        // Verified, sends "7".
        status.add(context.getResources().getString(R.string.select_string));
        status.add("Pending");
        status.add("Back To Beneficiary");
        status.add("Hold");
        status.add("Verified");
        status.add("Rejection");

        // Index 0 repeats the placeholder only to keep the two lists aligned; it is never sent.
        statusVal.add(context.getResources().getString(R.string.select_string));
        statusVal.add("1");
        statusVal.add("4");
        statusVal.add("6");
        statusVal.add("7");
        statusVal.add("2");

        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, R.id.customSpinnerItem, status);
        spStatus.setAdapter(statusAdapter);
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and clears the status filter.
                statusId = position > 0 ? statusVal.get(position) : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The village, taluka and district lists each start with only the placeholder; getDistrict
        // fills districts, and the other two are filled as their parents are chosen.
        village.add(context.getResources().getString(R.string.select_string));
        villageID.add(context.getResources().getString(R.string.select_string));
        ArrayAdapter<String> villageAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, R.id.customSpinnerItem, village);
        spVillage.setAdapter(villageAdapter);

        taluka.add(context.getResources().getString(R.string.select_string));
        talukaID.add(context.getResources().getString(R.string.select_string));
        ArrayAdapter<String> talukaAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, R.id.customSpinnerItem, taluka);
        spTaluka.setAdapter(talukaAdapter);

        districts.add(context.getResources().getString(R.string.select_string));
        districtsID.add(context.getResources().getString(R.string.select_string));
        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, R.id.customSpinnerItem, districts);
        spDistrict.setAdapter(districtAdapter);

        // Gender labels come from string resources, so they follow the app's language, while the
        // values sent stay fixed.
        genderList.add(context.getResources().getString(R.string.select_string));
        genderList.add(getResources().getString(R.string.male));
        genderList.add(getResources().getString(R.string.female));
        genderList.add(getResources().getString(R.string.other));

        ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(
                context, R.layout.spinner_item, R.id.customSpinnerItem, genderList);
        spCommunityGender.setAdapter(genderAdapter);

        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The choice is recognized by comparing the label with the placeholder text, not
                // by position 0.
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // The position indexes districtsID, which parallels the labels, and getTalukas
                    // then sends this ID as City_ID.
                    districtId = districtsID.get(position);
                    getTalukas();
                } else {
                    // With no district, the taluka list falls back to the placeholder, and a fresh
                    // adapter is set so the old talukas disappear from the spinner.
                    districtId = "";
                    taluka.clear();
                    talukaID.clear();
                    taluka.add(context.getResources().getString(R.string.select_string));
                    talukaID.add(context.getResources().getString(R.string.select_string));
                    ArrayAdapter<String> talukaAdapter1 = new ArrayAdapter<>(
                            context, R.layout.spinner_item, R.id.customSpinnerItem, taluka);
                    spTaluka.setAdapter(talukaAdapter1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same placeholder test as the district spinner, applied to taluka labels.
                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    talukaId = talukaID.get(position);
                    // getVillages sends both districtId and this talukaId.
                    getVillages();
                } else {
                    talukaId = "";
                    // With no taluka, the village list is rebuilt with just the placeholder.
                    villageID.clear();
                    village.clear();
                    village.add(context.getResources().getString(R.string.select_string));
                    villageID.add(context.getResources().getString(R.string.select_string));
                    ArrayAdapter<String> villageAdapter1 = new ArrayAdapter<>(
                            context, R.layout.spinner_item, R.id.customSpinnerItem, village);
                    spVillage.setAdapter(villageAdapter1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // villageID parallels village, so the position picks the matching ID.
                    villageId = villageID.get(position);
                } else {
                    villageId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spCommunityGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The localized label is matched against each resource string and turned into a
                // fixed English value; for example, the female label sends "Female" in any
                // language.
                if (spCommunityGender.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.male))) {
                    gender = "Male";
                } else if (spCommunityGender.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.female))) {
                    gender = "Female";
                } else if (spCommunityGender.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.other))) {
                    gender = "Other";
                } else {
                    gender = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Reset clears the snapshot that getParams sends, resets the filter widgets and reloads
        // page one without filters.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtIdTemp = "";
                talukaIdTemp = "";
                villageIdTemp = "";
                genderTemp = "";
                statusIdTemp = "";
                fromDate = "";
                toDate = "";

                // Only the district spinner is reset here; its listener, when it fires for the
                // placeholder, clears districtId and rebuilds the taluka list.
                spDistrict.setSelection(0);
                spCommunityGender.setSelection(0);
                spStatus.setSelection(0);
                etFromDate.setText("");
                etToDate.setText("");

                pageNumber = 1;
                // Invalidates any pending delayed load and any response still in flight from the
                // previous search.
                listGeneration++;

                // The list is emptied before the new fetch, so results from the new query are not
                // appended to old rows.
                applications.clear();
                communityVerificationAdapter.notifyDataSetChanged();
                // The endless-scroll listener is reset along with the list it watches.
                scrollListener.resetState();
                getApplicationList();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The live filters are copied once here; later spinner changes do not affect
                // paging until Search is pressed again.
                districtIdTemp = districtId;
                talukaIdTemp = talukaId;
                villageIdTemp = villageId;
                genderTemp = gender;
                statusIdTemp = statusId;

                // The dates are taken from the displayed text, which the pickers fill in
                // dd/MM/yyyy.
                fromDate = etFromDate.getText().toString();
                toDate = etToDate.getText().toString();

                pageNumber = 1;
                // Same invalidation as in Reset, so stale pages and responses are ignored.
                listGeneration++;

                applications.clear();
                communityVerificationAdapter.notifyDataSetChanged();
                scrollListener.resetState();
                getApplicationList();
            }
        });

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Today's date both opens the picker and serves as the default upper limit.
                newCalendar = Calendar.getInstance();
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                Calendar newDate = Calendar.getInstance();
                                // Calendar months are zero-based, and the picker reports
                                // monthOfYear the same way, so it is passed through unchanged.
                                newDate.set(year, monthOfYear, dayOfMonth);

                                // The same dd/MM/yyyy pattern is parsed back when the other picker
                                // sets its limits.
                                etFromDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                            }
                        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                        newCalendar.get(Calendar.DAY_OF_MONTH));

                // If a To date is set, From may not be later than it; otherwise From may not be
                // later than today.
                if (!etToDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        // Parsed with a fixed Locale.US so that digit parsing does not depend on
                        // the device locale; on a ParseException the limit is simply not set.
                        Date convertedDate = sdf.parse(etToDate.getText().toString());
                        fromDatePickerDialog.getDatePicker().setMaxDate(convertedDate.getTime());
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
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(context,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                                  int dayOfMonth) {
                                Calendar newDate = Calendar.getInstance();
                                newDate.set(year, monthOfYear, dayOfMonth);

                                etToDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                            }
                        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                        newCalendar.get(Calendar.DAY_OF_MONTH));

                // If a From date is set, To may not be earlier than it.
                if (!etFromDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                        Date convertedDate = sdf.parse(etFromDate.getText().toString());
                        toDatePickerDialog.getDatePicker().setMinDate(convertedDate.getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // To may never be later than today, whether or not a From date exists.
                toDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                toDatePickerDialog.show();
            }
        });

        // Both requests start together; the district list and the first, unfiltered page load
        // independently.
        getDistrict();
        getApplicationList();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row from applications whenever the fragment resumes.
        communityVerificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops this view's queue; onCreateView builds a new one if the view is created again.
        queue.stop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this class, the tag set on each of the four requests
        // below.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(CommunityVerification.class);
            }
        });
    }

    /**
     * Requests one page of applications using the snapshot filters and pageNumber, then appends
     * the returned rows to applications. It shows the progress bar while waiting, and shows the
     * no-record text when the list is still empty after a reply or an error.
     */
    private void getApplicationList() {
        itemProgressBar.setVisibility(View.VISIBLE);
        // Captured now and compared when the reply arrives, so a reply for an earlier search is
        // discarded.
        final int generation = listGeneration;

        StringUTF8Request stringRequest = new StringUTF8Request
                (1, "https://portal-api.example/app/APPData/ApplicationDetailSD.asmx/GetDataCommunityForVerification", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A Search or Reset happened while this request was in flight, so its rows
                        // belong to an old query.
                        if (generation != listGeneration) {
                            return;
                        }
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Any returned row means there is something to show, so the
                                // no-record text is hidden.
                                txtNoRecord.setVisibility(View.GONE);

                                JSONObject jObj = jsonArray.getJSONObject(i);

                                Registration registration = new Registration();
                                registration.setRegistrationId(jObj.getString("RegistrationID"));
                                // The GramPanchayatCode field is stored through setRegistrationNo.
                                registration.setRegistrationNo(jObj.getString("GramPanchayatCode"));
                                registration.setDate(jObj.getString("RegistrationDate"));
                                registration.setName(jObj.getString("RegisterName"));
                                registration.setGender(jObj.getString("Gender"));
                                registration.setStatus(jObj.getString("ApprovalStatus"));

                                applications.add(registration);
                                // Each row is announced at its own index, so the adapter animates
                                // the appended rows instead of redrawing the whole list.
                                communityVerificationAdapter.notifyItemInserted(applications.size() - 1);
                            }

                            // An empty array on page one leaves the list empty and shows the
                            // no-record text; an empty later page leaves existing rows on screen.
                            if (applications.size() < 1) {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }
                            itemProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            itemProgressBar.setVisibility(View.GONE);
                            communityVerificationAdapter.notifyDataSetChanged();
                            if (applications.size() < 1) {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stale errors are ignored like stale replies, so they cannot hide the
                        // progress bar of a newer request.
                        if (generation != listGeneration) {
                            return;
                        }
                        itemProgressBar.setVisibility(View.GONE);
                        if (applications.size() < 1) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                        }
                    }
                }) {

            // Filter values come from the Temp snapshot and the date fields; an empty string
            // stands for no filter on that field.
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();

                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Falls back to "" when no UserId is stored under user_details.
                params.put("UserId", sharedPreferences.getString("UserId", ""));
                params.put("DISTRICT", districtIdTemp);
                params.put("TALUKA", talukaIdTemp);
                params.put("VILLAGE", villageIdTemp);
                params.put("GENDER", genderTemp);
                params.put("FromRegistrationDate", fromDate);
                params.put("ToRegistrationDate", toDate);
                params.put("Status", statusIdTemp);
                // The page size is fixed at 25; PageNo is pageNumber, for example 3 after two
                // delayed loads.
                params.put("PageSize", "25");
                params.put("PageNo", String.valueOf(pageNumber));
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }

            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }
        };

        // Gives each request a timeout of 120000 ms, which is two minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared tag lets onDestroy cancel these requests along with the district, taluka and
        // village requests.
        stringRequest.setTag(CommunityVerification.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the district spinner. On success it rebuilds districts and districtsID from the Value
     * and KeyID fields behind the placeholder. On error it re-sets the adapter over the current
     * lists.
     */
    private void getDistrict() {
        StringUTF8Request stringRequest = new StringUTF8Request
                (1, "https://portal-api.example/app/APPData/CommanAPI.asmx/GetDistrict", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            // Both lists are cleared and re-seeded together so their positions
                            // stay aligned.
                            districts.clear();
                            districtsID.clear();
                            // The old ID is cleared because the rebuilt adapter starts again at
                            // the placeholder.
                            districtId = "";
                            districts.add(context.getResources().getString(R.string.select_string));
                            districtsID.add(context.getResources().getString(R.string.select_string));
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jObj = jsonArray.getJSONObject(i);
                                districts.add(jObj.getString("Value"));
                                districtsID.add(jObj.getString("KeyID"));
                            }
                            ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(
                                    context, R.layout.spinner_item, R.id.customSpinnerItem, districts);
                            spDistrict.setAdapter(districtAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Keeps the spinner usable with whatever the lists hold, at least the
                        // placeholder seeded in onCreateView.
                        ArrayAdapter<String> districtAdapter = new ArrayAdapter<>(
                                context, R.layout.spinner_item, R.id.customSpinnerItem, districts);
                        spDistrict.setAdapter(districtAdapter);
                    }
                }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();

                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("State_ID", "27");
                params.put("LevelType_ID", "");
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }

            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(CommunityVerification.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the talukas of the live districtId, the one chosen when the district listener fired,
     * rebuilding the parallel taluka lists the same way getDistrict does.
     */
    private void getTalukas() {
        StringUTF8Request stringRequest = new StringUTF8Request
                (1, "https://portal-api.example/app/APPData/CommanAPI.asmx/GetTaluka", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            taluka.clear();
                            talukaID.clear();
                            // Any earlier taluka choice is cleared, since the list now belongs to
                            // a different district.
                            talukaId = "";
                            talukaID.add(context.getResources().getString(R.string.select_string));
                            taluka.add(context.getResources().getString(R.string.select_string));
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jObj = jsonArray.getJSONObject(i);
                                taluka.add(jObj.getString("Value"));
                                talukaID.add(jObj.getString("KeyID"));
                            }
                            ArrayAdapter<String> talukaAdapter = new ArrayAdapter<>(
                                    context, R.layout.spinner_item, R.id.customSpinnerItem, taluka);
                            spTaluka.setAdapter(talukaAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ArrayAdapter<String> talukaAdapter = new ArrayAdapter<>(
                                context, R.layout.spinner_item, R.id.customSpinnerItem, taluka);
                        spTaluka.setAdapter(talukaAdapter);
                    }
                }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();

                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Reads the live districtId, not the Temp snapshot, because this request fills the
                // spinner rather than filtering the list.
                params.put("City_ID", districtId);
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }

            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(CommunityVerification.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the villages for the live districtId and talukaId, rebuilding the parallel village
     * lists behind the placeholder.
     */
    private void getVillages() {
        StringUTF8Request stringRequest = new StringUTF8Request
                (1, "https://portal-api.example/app/APPData/CommanAPI.asmx/GetVillage", new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {

                            village.clear();
                            villageID.clear();
                            // The previous village choice is cleared, since it may not exist under
                            // the new taluka.
                            villageId = "";
                            villageID.add(context.getResources().getString(R.string.select_string));
                            village.add(context.getResources().getString(R.string.select_string));
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jObj = jsonArray.getJSONObject(i);
                                village.add(jObj.getString("Value"));
                                villageID.add(jObj.getString("KeyID"));
                            }
                            ArrayAdapter<String> villageAdapter = new ArrayAdapter<>(
                                    context, R.layout.spinner_item, R.id.customSpinnerItem, village);
                            spVillage.setAdapter(villageAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ArrayAdapter<String> villageAdapter = new ArrayAdapter<>(
                                context, R.layout.spinner_item, R.id.customSpinnerItem, village);
                        spVillage.setAdapter(villageAdapter);
                    }
                }) {

            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Both the district and the taluka are sent, each taken from the live spinner
                // selection.
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }

            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(CommunityVerification.class);
        queue.add(stringRequest);
    }
}
