/*
 * Shows a paged, filterable list of farmer applications for verification, fetched by POST requests
 * from a web service through one Volley queue. onCreateView wires the filter spinners and date
 * fields, starts the district, category and first-page list requests, and attaches a scroll
 * listener whose onLoadMore raises pageNumber and fetches the next page. Spinner callbacks keep
 * working filter values, while the search and reset buttons copy or clear the separate Temp fields
 * that getApplicationList actually sends, then restart from page 1. Choosing a district fetches
 * talukas and choosing a taluka fetches villages, each rebuilding the next spinner. listGeneration
 * lets list responses from an earlier search be ignored.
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
import com.brivaro.dbt_pocra.adapter.FarmerVerificationAdapter;
import com.brivaro.dbt_pocra.data.Registration;
import com.brivaro.dbt_pocra.util.EndlessRecyclerOnScrollListener;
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

public class FarmerVerification extends Fragment {

    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * onCreateView hands this list object to the adapter, and rows are later appended or cleared
     * here. Each change is followed by a notify call on the adapter so the RecyclerView matches
     * the list.
     */
    private ArrayList<Registration>  applications = new ArrayList<>();
    private FarmerVerificationAdapter farmerVerificationAdapter;
    /**
     * 1-based page number sent as PageNumber. onLoadMore increments it before fetching, and search
     * or reset set it back to 1. For example, after two load-more calls the request carries
     * PageNumber "3" with PageSize "25".
     */
    private int pageNumber = 1;
    /**
     * Counter bumped on every search and reset. Each list request captures its value, and a
     * response whose captured value no longer matches is dropped, so rows fetched for earlier
     * filters never mix into the new list.
     */
    private int listGeneration;
    private ProgressBar itemProgressBar;
    private RequestQueue queue;
    private TextView txtNoRecord;
    private Context context;
    private LinearLayout llSearchCriteria;
    private Button txtSearchCriteria;
    private Spinner spDistrict,spTaluka,spVillage,spCategory,spLandStatus,spHandicap,spGender,spStatus;
    private TextView etFromDate,etToDate;
    private Calendar newCalendar;
    private EndlessRecyclerOnScrollListener scrollListener;
    private SharedPreferences sharedPreferences;
    /**
     * Parallel display and ID lists for the lookup spinners. Index 0 of each holds the select
     * placeholder, and index i of a name list matches index i of its ID list, so a spinner
     * position can be used directly as the ID index.
     */
    private ArrayList<String> districts, districtsID,village,villageID,taluka,talukaID,categories,categoriesID;

    /**
     * Working filter values that the spinner listeners update as the user picks, with an empty
     * string meaning no filter. fromDate and toDate have no working copy: they are read from the
     * date fields when search is pressed.
     */
    private String districtId,talukaId,villageId,categoryId,fromDate,toDate,landStatus,gender,phStatus,statusId;
    // Filter values actually sent with the list request; copied from the selections on search
    private String districtIdTemp,talukaIdTemp,villageIdTemp,categoryIdTemp,landStatusTemp,genderTemp,phStatusTemp,statusIdTemp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.verfication_list_layout, container, false);

        context = view.getContext();
        // The adapter receives the view's context cast to an Activity, so this fragment must be
        // hosted in one.
        Activity activity = (Activity) view.getContext();

        // The queue is created only if this fragment instance has none yet, so a recreated view
        // reuses the existing queue.
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        // Supplies the UserId sent with every list request, defaulting to an empty string when
        // absent.
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        districts = new ArrayList<>();
        districtsID = new ArrayList<>();
        village = new ArrayList<>();
        villageID = new ArrayList<>();
        taluka = new ArrayList<>();
        talukaID = new ArrayList<>();
        categories = new ArrayList<>();
        categoriesID = new ArrayList<>();
        ArrayList<String> statusArrayList = new ArrayList<>();

        ArrayList<String> yesNoArrayList = new ArrayList<>();
        final ArrayList<String> statusIdList = new ArrayList<>();

        // Every filter starts empty, meaning no filter, and none of these fields is ever null when
        // getParams puts it into a Hashtable.
        districtId = "";
        talukaId = "";
        villageId = "";
        categoryId = "";
        statusId = "";
        landStatus = "";
        gender = "";
        phStatus = "";

        districtIdTemp = "";
        talukaIdTemp = "";
        villageIdTemp = "";
        categoryIdTemp = "";
        statusIdTemp = "";
        landStatusTemp = "";
        genderTemp = "";
        phStatusTemp = "";

        fromDate = "";
        toDate = "";

        spDistrict = view.findViewById(R.id.spDistrict);
        spTaluka = view.findViewById(R.id.spTaluka);
        spVillage = view.findViewById(R.id.spVillage);
        spCategory = view.findViewById(R.id.spCategory);
        spLandStatus = view.findViewById(R.id.spLandStatus);
        spStatus = view.findViewById(R.id.spStatus);
        spGender = view.findViewById(R.id.spGender);
        spHandicap = view.findViewById(R.id.spHandicap);

        txtNoRecord = view.findViewById(R.id.txtNoRecord);
        etFromDate = view.findViewById(R.id.etFromDate);
        etToDate = view.findViewById(R.id.etToDate);

        Button txtSearch = view.findViewById(R.id.txtSearch);
        txtSearchCriteria = view.findViewById(R.id.txtSearchCriteria);
        Button reset = view.findViewById(R.id.txtReset);

        llSearchCriteria = view.findViewById(R.id.llSearchCriteria);
        LinearLayout llFromDate = view.findViewById(R.id.llFromDate);
        LinearLayout llToDate = view.findViewById(R.id.llToDate);
        recyclerView = view.findViewById(R.id.recyclerView);
        itemProgressBar = view.findViewById(R.id.item_progress_bar);
        // The same layout manager is passed to the scroll listener below.
        linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        farmerVerificationAdapter = new FarmerVerificationAdapter(activity, applications);
        recyclerView.setAdapter(farmerVerificationAdapter);
        // Each time the listener calls onLoadMore, the next page is requested with the current
        // Temp filters and its rows are appended to applications.
        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                pageNumber++;
                getApplicationList();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Labels here and ids in statusIdList are parallel by position. For example, position 4
        // "Verified" sends "7" and position 5 "Rejection" sends "2". The placeholder at position 0
        // is never sent because the status listener checks for it.
        statusArrayList.add(context.getResources().getString(R.string.select_string));
        statusArrayList.add("Pending");
        statusArrayList.add("Back To Beneficiary");
        statusArrayList.add("Hold");
        statusArrayList.add("Verified");
        statusArrayList.add("Rejection");

        statusIdList.add(context.getResources().getString(R.string.select_string));
        statusIdList.add("1");
        statusIdList.add("4");
        statusIdList.add("6");
        statusIdList.add("7");
        statusIdList.add("2");

        spStatus.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,statusArrayList));

        // Each lookup spinner starts with only the placeholder, so it has something to show until
        // the server lists arrive.
        village.add(context.getResources().getString(R.string.select_string));
        villageID.add(context.getResources().getString(R.string.select_string));
        spVillage.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,village));

        taluka.add(context.getResources().getString(R.string.select_string));
        talukaID.add(context.getResources().getString(R.string.select_string));
        spTaluka.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,taluka));

        districts.add(context.getResources().getString(R.string.select_string));
        districtsID.add(context.getResources().getString(R.string.select_string));
        spDistrict.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,districts));

        categories.add(context.getResources().getString(R.string.select_string));
        categoriesID.add(context.getResources().getString(R.string.select_string));
        spCategory.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,categories));

        // The same yes/no list feeds both the land status and handicap spinners. Their listeners
        // turn the shown text into YES or NO.
        yesNoArrayList.add(context.getResources().getString(R.string.select_string));
        yesNoArrayList.add(context.getResources().getString(R.string.alert_yes));
        yesNoArrayList.add(context.getResources().getString(R.string.alert_no));
        spLandStatus.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,yesNoArrayList));
        spHandicap.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,yesNoArrayList));

        ArrayList<String > genderList = new ArrayList<>();
        genderList.add(context.getResources().getString(R.string.select_string));
        genderList.add(context.getResources().getString(R.string.male));
        genderList.add(context.getResources().getString(R.string.female));
        genderList.add(context.getResources().getString(R.string.other));
        spGender.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,genderList));

        // A real district stores its ID and fetches that district's talukas. Choosing the
        // placeholder clears the district, taluka and village IDs and rebuilds the taluka spinner
        // with only the placeholder.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The shown text, not the position, is compared case-insensitively with the
                // placeholder string to detect "no selection".
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))){
                    // Position indexes straight into districtsID because both lists keep the
                    // placeholder at 0. Position 2, for example, takes the KeyID of the second
                    // district the server returned.
                    districtId = districtsID.get(position);
                    getTalukas();
                }
                else {
                    // taluka and village IDs depend on the district, so they are cleared together
                    // with it.
                    districtId = "";
                    talukaId = "";
                    villageId = "";

                    taluka.clear();
                    talukaID.clear();

                    taluka.add(context.getResources().getString(R.string.select_string));
                    talukaID.add(context.getResources().getString(R.string.select_string));

                    spTaluka.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,taluka));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // A real taluka stores its ID and fetches its villages. The placeholder clears the taluka
        // and village IDs and rebuilds the village spinner with only the placeholder.
        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))){
                    talukaId = talukaID.get(position);
                    // getVillages sends both districtId and talukaId, so the district must be
                    // chosen first, as the taluka list only fills after one is.
                    getVillages();
                }
                else {
                    talukaId = "";
                    villageId="";
                    villageID.clear();
                    village.clear();

                    village.add(context.getResources().getString(R.string.select_string));
                    villageID.add(context.getResources().getString(R.string.select_string));

                    spVillage.setAdapter(new ArrayAdapter<>(context,R.layout.spinner_item,R.id.customSpinnerItem,village));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Only records the village ID. Nothing further cascades from a village.
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))){
                    villageId = villageID.get(position);
                }
                else {
                    villageId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Category positions index categoriesID, which is aligned with categories through the
        // shared placeholder at index 0.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spCategory.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)))
                    categoryId = categoriesID.get(position);
                else
                    categoryId = "";

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Matches the shown label against the same resource strings used to build the list, then
        // sends the fixed values "YES" or "NO" in whatever language the labels appear.
        spLandStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spLandStatus.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.alert_yes)))
                    landStatus = "YES";
                else if (spLandStatus.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.alert_no)))
                    landStatus = "NO";
                else
                    landStatus = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spHandicap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spHandicap.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.alert_yes)))
                    phStatus = "YES";
                else if (spHandicap.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.alert_no)))
                    phStatus = "NO";
                else
                    phStatus = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Turns the localized label into the fixed values "Male", "Female" or "Other". The
        // placeholder and any other text give an empty filter.
        spGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (spGender.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.male)))
                    gender = "Male";
                else if (spGender.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.female)))
                    gender = "Female";
                else if (spGender.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.other)))
                    gender = "Other";
                else
                    gender = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes statusIdList, which lines up with the labels, so position 1
                // "Pending" gives "1".
                if (!spStatus.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)))
                    statusId = statusIdList.get(position);
                else
                    statusId = "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Toggles the filter panel based on the button's current text. If it reads "show", the
        // panel opens. Otherwise the panel closes and the district, category, land status, gender
        // and handicap spinners and both date fields go back to empty. Closing does not reload the
        // list, and the last searched filters stay in the Temp fields.
        txtSearchCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtSearchCriteria.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.show_search_criteria))){
                    llSearchCriteria.setVisibility(View.VISIBLE);
                    txtSearchCriteria.setText(R.string.hide_search_criteria);
                }
                else {
                    // Putting the district back to position 0 lets its listener, when it fires,
                    // clear the taluka and village IDs as well.
                    spDistrict.setSelection(0);
                    spCategory.setSelection(0);
                    spLandStatus.setSelection(0);
                    spGender.setSelection(0);
                    spHandicap.setSelection(0);
                    etFromDate.setText("");
                    etToDate.setText("");
                    llSearchCriteria.setVisibility(View.GONE);
                    txtSearchCriteria.setText(R.string.show_search_criteria);
                    spDistrict.setSelection(0);spCategory.setSelection(0);etFromDate.setText("");etToDate.setText("");
                }
            }
        });

        // Clears the sent filters directly, without waiting for the spinner listeners. It then
        // moves every filter spinner back to the placeholder, empties the list, closes the panel
        // and reloads page 1 with no filters.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtIdTemp = "";
                talukaIdTemp = "";
                villageIdTemp = "";
                categoryIdTemp = "";
                landStatusTemp = "";
                genderTemp = "";
                phStatusTemp = "";
                statusIdTemp = "";
                // fromDate and toDate are emptied here as well as the date fields, because the
                // request reads these fields, not the text views.
                fromDate  = "";
                toDate = "";

                spDistrict.setSelection(0);
                spCategory.setSelection(0);
                spLandStatus.setSelection(0);
                spGender.setSelection(0);
                spHandicap.setSelection(0);
                spStatus.setSelection(0);
                etFromDate.setText("");
                etToDate.setText("");

                // listGeneration is bumped before the list is cleared, so a page still on its way
                // for the old filters is discarded when it arrives.
                pageNumber = 1;
                listGeneration++;
                applications.clear();
                // The adapter must be told about the cleared list before new rows are inserted one
                // by one at indexes counted from zero.
                farmerVerificationAdapter.notifyDataSetChanged();
                llSearchCriteria.setVisibility(View.GONE);
                txtSearchCriteria.setText(R.string.show_search_criteria);
                // The scroll listener is reset together with pageNumber, so its load-more calls
                // continue from page 1 for the new list.
                scrollListener.resetState();
                getApplicationList();
            }
        });

        // Takes a snapshot of the working selections and the typed dates into the fields the
        // request reads. Later spinner changes then do not affect load-more pages until search is
        // pressed again.
        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                districtIdTemp = districtId;
                talukaIdTemp = talukaId;
                villageIdTemp = villageId;
                categoryIdTemp = categoryId;
                landStatusTemp = landStatus;
                genderTemp = gender;
                phStatusTemp = phStatus;
                statusIdTemp = statusId;
                // Dates are sent as the dd/MM/yyyy text the pickers wrote, or as empty strings
                // when no date was picked.
                fromDate  = etFromDate.getText().toString();
                toDate = etToDate.getText().toString();
                pageNumber = 1;
                listGeneration++;
                applications.clear();
                farmerVerificationAdapter.notifyDataSetChanged();

                scrollListener.resetState();
                getApplicationList();
            }
        });

        // Opens a picker on today's date. Its upper bound is the chosen to date when one is set,
        // otherwise today, so the from date cannot pass the to date.
        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog;datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // monthOfYear is 0-based, as Calendar expects, and the dd/MM/yyyy output
                        // uses 1-based months, so a picked monthOfYear of 0 shows as 01.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etFromDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));

                    }},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                if (!etToDate.getText().toString().equalsIgnoreCase("")){
                    try {
                        // The to date text is parsed with the same pattern the pickers write,
                        // using Locale.US, so the digits parse the same on every device locale.
                        datePickerDialog.getDatePicker().setMaxDate((new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etToDate.getText().toString())).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                }
                datePickerDialog.show();
            }
        });

        // The to date picker uses the from date as its lower bound when one is set. Its upper
        // bound is always today.
        llToDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newCalendar = Calendar.getInstance();
                DatePickerDialog datePickerDialog;datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etToDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));

                    }},newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                if (!etFromDate.getText().toString().equalsIgnoreCase("")){
                    try {
                        // Parsing the from date gives midnight of that day in the device time
                        // zone, which becomes the earliest date that can be picked.
                        datePickerDialog.getDatePicker().setMinDate((new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etFromDate.getText().toString())).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                datePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                datePickerDialog.show();
            }
        });

        // These three requests run at once on the shared queue. Talukas and villages are fetched
        // only later, when the user selects a district or taluka.
        getDistrict();
        getCategory();
        getApplicationList();

        return view;
    }

    /**
     * Cancels every request still pending under this class's tag, which covers all five request
     * kinds, then stops the queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancel all pending requests started by this screen
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(FarmerVerification.class);
            }
        });
        queue.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws all rows when the fragment becomes visible again, so any change made to the
        // listed Registration objects elsewhere shows up.
        farmerVerificationAdapter.notifyDataSetChanged();
    }

    /**
     * Posts one page request with the Temp filters and the current pageNumber, then appends the
     * returned rows to applications. The progress bar stays visible until a response or error for
     * the current generation arrives.
     */
    private void getApplicationList(){
        itemProgressBar.setVisibility(View.VISIBLE);
        // Captured at the time of the request. For example, a page requested under generation 3
        // whose response arrives after a search has raised the counter to 4 returns without
        // touching the list or the progress bar.
        final int generation = listGeneration;
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/ApplicationDetailSD.asmx/GetDataFarmerForVerification", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (generation != listGeneration) {
                    return;
                }
                try {
                    recyclerView.setVisibility(View.VISIBLE);
                    // The body must be a JSON array of row objects. An empty array adds nothing
                    // and, if the list is still empty, shows the no-record text. A later page that
                    // comes back empty leaves the rows already shown as they are.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i =0; i<jsonArray.length(); i++){
                        txtNoRecord.setVisibility(View.GONE);
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Registration registration = new Registration();
                        // Every key read here must be present. A missing key throws and jumps to
                        // the catch, which keeps the rows from this page that were already added.
                        registration.setRegistrationId(jsonObject.getString("RegistrationID"));
                        registration.setRegistrationNo(jsonObject.getString("RegistrationNo"));
                        registration.setDate(jsonObject.getString("Date"));
                        registration.setName(jsonObject.getString("Name"));
                        registration.setCategory(jsonObject.getString("CATEGORY"));
                        registration.setGender(jsonObject.getString("GENDER"));
                        registration.setLandStatus(jsonObject.getString("LANDSTATUS"));
                        registration.setTotalLand(jsonObject.getString("Totalland"));
                        registration.setStatus(jsonObject.getString("Status"));
                        registration.setFarmerType(jsonObject.getString("FarmerType"));
                        applications.add(registration);
                        // Only the new row is announced. With 25 rows already shown, the first row
                        // of page 2 is inserted at index 25.
                        farmerVerificationAdapter.notifyItemInserted(applications.size() - 1);
                    }
                    if (applications.size() < 1){
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                    itemProgressBar.setVisibility(View.GONE);

                } catch (Exception e) {
                    // Any parse failure, including a body that is not a JSON array, ends up here.
                    // A full refresh then covers any rows inserted before the failure.
                    itemProgressBar.setVisibility(View.GONE);
                    farmerVerificationAdapter.notifyDataSetChanged();
                    if (applications.size() < 1){
                        txtNoRecord.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (generation != listGeneration) {
                    return;
                }
                // A failed page leaves the rows already shown in place. The no-record text appears
                // only if nothing has been loaded at all.
                itemProgressBar.setVisibility(View.GONE);
                if (applications.size() < 1){
                    txtNoRecord.setVisibility(View.VISIBLE);
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            // Volley reads these values when it builds the request body, so they are the Temp
            // fields and pageNumber as they stand at send time. A Hashtable rejects null values,
            // and all of these fields start as empty strings.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserId", sharedPreferences.getString("UserId",""));
                params.put("DISTRICT", districtIdTemp);
                params.put("TALUKA", talukaIdTemp);
                params.put("VILLAGE", villageIdTemp);
                params.put("CATEGORY", categoryIdTemp);
                params.put("LANDSTATUS", landStatusTemp);
                params.put("GENDER", genderTemp);
                params.put("PHYSICALLYHANDICAP", phStatusTemp);
                params.put("FromRegistrationDate", fromDate);
                params.put("ToRegistrationDate", toDate);
                params.put("Status", statusIdTemp);
                // Fixed page size of 25 rows, which together with PageNumber selects the block of
                // rows for each load.
                params.put("PageSize", "25");
                params.put("PageNumber", String.valueOf(pageNumber));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // Each attempt has a 120000 ms (two minute) timeout, with the default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class tag lets onDestroy cancel every request of this screen in one filter.
        stringRequest.setTag(FarmerVerification.class);
        queue.add(stringRequest);
    }

    /**
     * Replaces the district list with the server's Value/KeyID pairs behind a new placeholder and
     * sets a fresh adapter. On error, the spinner gets an adapter over whatever the list holds, at
     * least the placeholder.
     */
    private void getDistrict(){
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/CommanAPI.asmx/GetDistrict", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The previous district ID is cleared because the rebuilt list starts again at
                    // the placeholder.
                    districtId = "";
                    districts.clear();
                    districtsID.clear();
                    districts.add(context.getResources().getString(R.string.select_string));
                    districtsID.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        districts.add(jsonObject.getString("Value"));
                        districtsID.add(jsonObject.getString("KeyID"));
                    }
                    spDistrict.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spDistrict.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
            }
        }) {
            @Override
            public Map<String, String> getHeaders(){
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Fixed State_ID with an empty LevelType_ID. The server decides which districts
                // this returns.
                params.put("State_ID", "27");
                params.put("LevelType_ID", "");
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FarmerVerification.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches the talukas of the current districtId and rebuilds the taluka spinner behind a new
     * placeholder. The taluka ID is cleared because the old one belonged to the previous list.
     */
    private void getTalukas(){
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/CommanAPI.asmx/GetTaluka", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    taluka.clear();
                    talukaID.clear();
                    talukaId = "";

                    taluka.add(context.getResources().getString(R.string.select_string));
                    talukaID.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        taluka.add(jsonObject.getString("Value"));
                        talukaID.add(jsonObject.getString("KeyID"));
                    }
                    spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the taluka spinner gets a new adapter over the current taluka list.
                spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));
            }
        }) {
            @Override
            public Map<String, String> getHeaders(){
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // districtId is read when the request is sent, so it is the district the user most
                // recently selected.
                params.put("City_ID", districtId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FarmerVerification.class);
        queue.add(stringRequest);
    }

    /**
     * Fetches the villages for the current district and taluka and rebuilds the village spinner
     * behind a new placeholder. The old village ID is cleared along with the old list.
     */
    private void getVillages(){
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/CommanAPI.asmx/GetVillage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    village.clear();
                    villageID.clear();
                    villageId = "";
                    villageID.add(context.getResources().getString(R.string.select_string));
                    village.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        village.add(jsonObject.getString("Value"));
                        villageID.add(jsonObject.getString("KeyID"));
                    }
                    spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the village spinner gets a new adapter over the current village list.
                spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
            }
        }) {
            @Override
            public Map<String, String> getHeaders(){
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("City_ID", districtId);
                // Both IDs are read at send time. talukaId was set by the taluka listener just
                // before this call.
                params.put("TalukaID", talukaId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FarmerVerification.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the category list once from onCreateView into the category spinner behind the
     * placeholder. The selected category ID is cleared because positions refer to the new list.
     */
    private void getCategory(){
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.mahapocra.gov.in/app/APPData/CommanAPI.asmx/GetCastCategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    categoryId = "";
                    categories.clear();
                    categoriesID.clear();
                    categories.add(context.getResources().getString(R.string.select_string));
                    categoriesID.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        categories.add(jsonObject.getString("Value"));
                        categoriesID.add(jsonObject.getString("KeyID"));
                    }
                    spCategory.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, categories));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the category spinner keeps at least the placeholder added in
                // onCreateView.
                spCategory.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, categories));
            }
        }) {
            @Override
            public Map<String, String> getHeaders(){
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Only the key and language are sent, so the category list does not depend on any
                // other filter.
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FarmerVerification.class);
        queue.add(stringRequest);
    }
}
