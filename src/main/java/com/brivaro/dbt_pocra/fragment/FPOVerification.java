/*
 * Shows a paged list of registrations for verification, filtered by district, taluka, village,
 * status and a registration date range. The district, taluka and village spinners form a cascade:
 * picking a district fetches its talukas, and picking a taluka fetches its villages. Each list is
 * kept as parallel label and ID arrays with a placeholder at index 0. Search and Reset copy or
 * clear the filters into snapshot fields, bump a generation counter, empty the list and call
 * getApplicationList. The endless scroll listener then raises the page number to append further
 * pages. All requests share one Volley queue and tag, so onDestroy can cancel them together.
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
import com.brivaro.dbt_pocra.adapter.FPOVerificationAdapter;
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

/**
 * Holds all state on the fragment instance, and every Volley callback writes into these fields on
 * the main thread.
 */
public class FPOVerification extends Fragment {

    private RequestQueue queue;
    private Context context;
    private SharedPreferences sharedPreferences;
    private TextView etFromDate, etToDate;
    private RecyclerView recyclerView;
    private ProgressBar itemProgressBar;
    private FPOVerificationAdapter fpoVerificationAdapter;
    private EndlessRecyclerOnScrollListener scrollListener;
    /**
     * Backing list shared by reference with fpoVerificationAdapter. Rows must be added or cleared
     * here and followed by a notify call, or the RecyclerView shows stale rows.
     */
    private ArrayList<Registration> applications;
    private String fromDate, toDate;
    /**
     * Each label list is paired with an ID list of the same length and order, so a spinner
     * position picks the matching ID. Index 0 of both holds the placeholder text.
     */
    private ArrayList<String> districts, taluka, village, status, districtsID, talukaID, villageID;
    private Spinner spDistrict, spTaluka, spVillage, spStatus;
    /**
     * Live selections that change as soon as a spinner moves. "" means no filter. getTalukas and
     * getVillages read districtId and talukaId directly.
     */
    private String districtId, talukaId, villageId, statusId;
    /**
     * Snapshot of the live selections taken by Search or cleared by Reset. getParams reads only
     * these, so moving a spinner without pressing Search does not change later pages of the
     * current result set.
     */
    private String districtIdTemp, talukaIdTemp, villageIdTemp, statusIdTemp;
    private Calendar newCalendar;
    /**
     * 1-based page sent as PageNo. Search and Reset set it back to 1, and each onLoadMore adds
     * one, so the third load asks for PageNo 3.
     */
    private int pageNumber = 1;
    /**
     * Bumped on every Search and Reset. A request remembers the value it started with, and its
     * callbacks do nothing if the value has moved on, so a slow reply from an old query cannot
     * append rows to a new one.
     */
    private int listGeneration;
    private TextView txtNoRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.verfication_list_layout, container, false);

        context = view.getContext();
        Activity activity = (Activity) view.getContext();

        // The queue is only created when absent, so a view recreated on the same fragment instance
        // reuses the existing queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        districts = new ArrayList<>();
        districtsID = new ArrayList<>();
        village = new ArrayList<>();
        villageID = new ArrayList<>();
        taluka = new ArrayList<>();
        talukaID = new ArrayList<>();
        status = new ArrayList<>();
        // Local rather than a field, because only the status listener below needs it. That
        // listener captures it, so it must be final.
        final ArrayList<String> statusCode = new ArrayList<>();
        applications=new ArrayList<>();
        districtId = "";
        talukaId = "";
        villageId = "";
        statusId = "";
        fromDate = "";
        toDate = "";
        districtIdTemp = "";
        talukaIdTemp = "";
        villageIdTemp = "";
        statusIdTemp = "";
        // UserId for the list request is read from this private preferences file at send time.
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        spDistrict = (Spinner) view.findViewById(R.id.spDistrict);
        spTaluka = (Spinner) view.findViewById(R.id.spTaluka);
        spVillage = (Spinner) view.findViewById(R.id.spVillage);
        spStatus = (Spinner) view.findViewById(R.id.spStatus);
        txtNoRecord=(TextView) view.findViewById(R.id.txtNoRecord);

        Button txtSearch = (Button) view.findViewById(R.id.txtSearch);
        etFromDate = (TextView) view.findViewById(R.id.etFromDate);
        etToDate = (TextView) view.findViewById(R.id.etToDate);
        Button txtReset = (Button) view.findViewById(R.id.txtReset);
        LinearLayout llFromDate = (LinearLayout) view.findViewById(R.id.llFromDate);
        LinearLayout llToDate = (LinearLayout) view.findViewById(R.id.llToDate);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        itemProgressBar = (ProgressBar) view.findViewById(R.id.item_progress_bar);

        LinearLayout llSearchCriteria = (LinearLayout) view.findViewById(R.id.llSearchCriteria);
        llSearchCriteria.setVisibility(View.VISIBLE);

        TextView txtSearchCriteria = (TextView) view.findViewById(R.id.txtSearchCriteria);
        txtSearchCriteria.setVisibility(View.GONE);

        LinearLayout ll = (LinearLayout) view.findViewById(R.id.ll);
        ll.setVisibility(View.GONE);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        fpoVerificationAdapter = new FPOVerificationAdapter(activity, applications);
        recyclerView.setAdapter(fpoVerificationAdapter);
        // Called when the user scrolls near the end. It asks for the next page with the filters of
        // the last Search or Reset, and the response appends to applications.
        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore() {
                pageNumber++;
                getApplicationList();
            }
        };

        recyclerView.addOnScrollListener(scrollListener);

        // Each spinner starts with only the placeholder, so its ID list has a matching entry at
        // index 0 before any data arrives.
        village.add(getResources().getString(R.string.select_string));
        villageID.add(getResources().getString(R.string.select_string));
        spVillage.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, village));

        taluka.add(getResources().getString(R.string.select_string));
        talukaID.add(getResources().getString(R.string.select_string));
        spTaluka.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));

        districts.add(getResources().getString(R.string.select_string));
        districtsID.add(getResources().getString(R.string.select_string));
        spDistrict.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));

        // Labels are shown in this order. Position N here maps to statusCode position N, so
        // choosing "Verified" at position 4 sends "7".
        status.add(getResources().getString(R.string.select_string));
        status.add("Pending");
        status.add("Hold (Pending on PoCRA)");
        status.add("Hold (Pending on Beneficiary)");
        status.add("Verified");
        status.add("Reject");
        // status codes sent to the server, parallel to the status labels above
        statusCode.add(getResources().getString(R.string.select_string));
        statusCode.add("1");
        statusCode.add("6");
        statusCode.add("4");
        statusCode.add("7");
        statusCode.add("2");
        spStatus.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, status));

        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder is recognised by its text, not its position. A real district
                // stores its ID and loads that district's talukas. The placeholder clears
                // districtId and shrinks the taluka spinner back to the placeholder alone.
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    districtId = districtsID.get(position);
                    getTalukas();
                } else {
                    districtId = "";
                    taluka.clear();
                    talukaID.clear();
                    taluka.add(getResources().getString(R.string.select_string));
                    talukaID.add(getResources().getString(R.string.select_string));
                    // Setting a fresh adapter resets the taluka selection, and that fires the
                    // taluka listener, which in turn clears the village spinner.
                    spTaluka.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same pattern one level down: a real taluka loads its villages, and the
                // placeholder empties the village list back to the placeholder.
                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    talukaId = talukaID.get(position);
                    getVillages();
                } else {
                    talukaId = "";
                    villageID.clear();
                    village.clear();
                    village.add(getResources().getString(R.string.select_string));
                    villageID.add(getResources().getString(R.string.select_string));
                    spVillage.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Village is the last level, so it only records the chosen ID or clears it.
                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    villageId = villageID.get(position);
                } else {
                    villageId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Status IDs come from the local statusCode list, not from the server.
                if (!spStatus.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    statusId = statusCode.get(position);
                } else {
                    statusId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        txtReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving the district spinner back to the placeholder runs its listener when the
                // position actually changes, and that cascades to clear taluka and village as
                // well.
                spDistrict.setSelection(0);
                districtIdTemp = "";
                talukaIdTemp = "";
                villageIdTemp = "";
                statusIdTemp = "";
                fromDate = "";
                toDate = "";
                etFromDate.setText("");
                etToDate.setText("");
                spDistrict.setSelection(0);
                spStatus.setSelection(0);
                pageNumber = 1;
                // The same reset steps as Search follow: bump the generation, clear the rows,
                // reset the scroll listener and fetch page 1 with empty snapshot filters.
                listGeneration++;
                applications.clear();
                fpoVerificationAdapter.notifyDataSetChanged();
                scrollListener.resetState();
                getApplicationList();
            }
        });

        txtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Freezes the current spinner choices and date texts as the filter set. Every page
                // fetched until the next Search or Reset uses these values.
                districtIdTemp = districtId;
                talukaIdTemp = talukaId;
                villageIdTemp = villageId;
                statusIdTemp = statusId;
                fromDate = etFromDate.getText().toString();
                toDate = etToDate.getText().toString();
                pageNumber = 1;
                listGeneration++;
                applications.clear();
                fpoVerificationAdapter.notifyDataSetChanged();
                // resetState lets the endless listener trigger loads again from the top of the now
                // empty list.
                scrollListener.resetState();
                getApplicationList();
            }
        });

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh calendar each time, so the dialog opens on today's date.
                newCalendar = Calendar.getInstance();
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etFromDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // The from-date cannot go past a chosen to-date. With no to-date, it is capped at
                // today. If the to-date text fails to parse, the trace is printed and the dialog
                // opens with no maximum.
                if (!etToDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        fromDatePickerDialog.getDatePicker().setMaxDate(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etToDate.getText().toString()).getTime());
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
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etToDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                // The to-date can go no earlier than the chosen from-date, and setMaxDate below
                // keeps it no later than today.
                if (!etFromDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        // The from-date text is in the same dd/MM/yyyy form that the date listener
                        // above writes.
                        toDatePickerDialog.getDatePicker().setMinDate(new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etFromDate.getText().toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                toDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                toDatePickerDialog.show();
            }
        });

        // Districts and the unfiltered first page load in parallel. Their responses can arrive in
        // either order.
        getDistrict();
        getApplicationList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws every row from the current list each time the fragment resumes.
        fpoVerificationAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every queued or running request tagged with this class. All four request methods
        // set that tag, so none of their callbacks run after this.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return (request.getTag().equals(FPOVerification.class));
            }
        });
        queue.stop();
    }

    private void getApplicationList() {
        // Captures the generation at send time, so both callbacks can tell whether a Search or
        // Reset has happened since.
        final int generation = listGeneration;
        itemProgressBar.setVisibility(View.VISIBLE);
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.agri-portal.example/app/APPData/ApplicationDetailSD.asmx/GetDataOthersForVerification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A stale reply is dropped whole. The progress bar is left as the newer
                        // request set it.
                        if (generation != listGeneration) {
                            return;
                        }
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            // The response must be a JSON array of registration objects. A missing
                            // key makes getString throw, which ends the loop early and keeps the
                            // rows already added.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                txtNoRecord.setVisibility(View.GONE);
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Registration registration = new Registration();
                                registration.setRegistrationId(jsonObject.getString("RegistrationID"));
                                registration.setRegistrationNo(jsonObject.getString("RegistrationNo"));
                                registration.setDate(jsonObject.getString("RegistrationDate"));
                                registration.setName(jsonObject.getString("RegisterName"));
                                registration.setRegisterUnder(jsonObject.getString("RegisterUnder"));
                                registration.setRegisteredThrough(jsonObject.getString("RegisteredThrough"));
                                registration.setBeneficiaryTypes(jsonObject.getString("BeneficiaryTypes"));
                                registration.setStatus(jsonObject.getString("ApprovalStatus"));
                                applications.add(registration);
                                // Notifies one insertion per row, so rows appear at the end
                                // without redrawing the whole list.
                                fpoVerificationAdapter.notifyItemInserted(applications.size() - 1);
                            }
                            // The empty message appears only when the list is still empty after
                            // the reply. That happens on page 1 with no results, but not when a
                            // later page comes back empty.
                            if(applications.size()<1){
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }
                            itemProgressBar.setVisibility(View.GONE);
                        } catch (Exception e) {
                            itemProgressBar.setVisibility(View.GONE);
                            fpoVerificationAdapter.notifyDataSetChanged();
                            if(applications.size()<1){
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request does not undo the page increment, so the next scroll asks for
                // the following page.
                if (generation != listGeneration) {
                    return;
                }
                itemProgressBar.setVisibility(View.GONE);
                if(applications.size()<1){
                    txtNoRecord.setVisibility(View.VISIBLE);
                }
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the request body, so the snapshot fields and
                // pageNumber are read at send time, not at queue time. Hashtable rejects null
                // values, which is why each value here defaults to "" and never to null.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UserId", sharedPreferences.getString("UserId", ""));
                params.put("DISTRICT", districtIdTemp);
                params.put("TALUKA", talukaIdTemp);
                params.put("VILLAGE", villageIdTemp);
                params.put("FromRegistrationDate", fromDate);
                params.put("ToRegistrationDate", toDate);
                params.put("Status", statusIdTemp);
                // The page size is fixed at 25 rows per request.
                params.put("PageSize", "25");
                params.put("PageNo", String.valueOf(pageNumber));
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Each request gets a 120-second timeout with the default backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared tag is the class object, which onDestroy matches with equals.
        stringRequest.setTag(FPOVerification.class);
        queue.add(stringRequest);
    }

    private void getDistrict() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.agri-portal.example/app/APPData/CommanAPI.asmx/GetDistrict",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Rebuilds both district lists from scratch with the placeholder
                            // first, so server entries start at index 1 in both.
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
                            spDistrict.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the spinner is rebound to whatever the lists hold, which is the
                // placeholder alone from onCreateView.
                spDistrict.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Sent as a fixed value with every district request, together with an empty
                // LevelType_ID.
                params.put("State_ID", "27");
                params.put("LevelType_ID", "");
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FPOVerification.class);
        queue.add(stringRequest);
    }

    private void getTalukas() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.agri-portal.example/app/APPData/CommanAPI.asmx/GetTaluka",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // A new district replaces the whole taluka list and clears talukaId,
                            // so a taluka from the previous district can never be sent with the
                            // new one.
                            taluka.clear();
                            talukaID.clear();
                            talukaID.add(context.getResources().getString(R.string.select_string));
                            talukaId = "";
                            taluka.add(context.getResources().getString(R.string.select_string));
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                taluka.add(jsonObject.getString("Value"));
                                talukaID.add(jsonObject.getString("KeyID"));
                            }
                            // Binding the new adapter resets the taluka spinner to position 0,
                            // which is the placeholder.
                            spTaluka.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spTaluka.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Uses the live districtId, which the district listener set just before calling
                // this method.
                params.put("City_ID", districtId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FPOVerification.class);
        queue.add(stringRequest);
    }

    private void getVillages() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.agri-portal.example/app/APPData/CommanAPI.asmx/GetVillage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            village.clear();
                            villageID.clear();
                            // A new taluka clears villageId, so a stale village ID is not kept for
                            // a different taluka.
                            villageId = "";
                            villageID.add(context.getResources().getString(R.string.select_string));
                            village.add(context.getResources().getString(R.string.select_string));
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                village.add(jsonObject.getString("Value"));
                                villageID.add(jsonObject.getString("KeyID"));
                            }
                            spVillage.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                spVillage.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Sends both live parent IDs. The district listener and taluka listener have
                // already set them by the time this request is built.
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(FPOVerification.class);
        queue.add(stringRequest);
    }
}
