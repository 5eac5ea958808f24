/*
 * Lets a user filter pending applications by GP code, component, sub-component, activity category,
 * activity and a registration date range, page through the matching rows from a web service, pick
 * rows in the list, and post one meeting date for the picked application IDs. onCreateView wires
 * the views, installs every listener and then fires four lookup requests that fill the spinner
 * lists. Search copies the live filter values into the *Temp fields and the date pair, clears the
 * list and loads page 1, and scrolling to the end loads further pages with that same snapshot. A
 * listGeneration counter stamps each page request so that replies from a superseded search or a
 * reset are dropped. All requests share one Volley queue and one tag, which onDestroy cancels
 * before stopping the queue.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationHolder;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.custom.CustomErrorReset;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidation;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidationCallback;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.adapter.VCRMCExportAdapter;
import com.brivaro.dbt_pocra.data.Activities;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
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

/**
 * Keeps all state in instance fields and never reads savedInstanceState, so a recreated view
 * starts with empty lists and fetches its lookups again.
 */
public class VCRMCExportFragment extends Fragment {

    private Spinner spActivity, spComponent, spSubComponent, spActivityCategory;
    private Context context;
    private LinearLayout llSearchCriteria, llMeetingError, llSuccessMessage;
    private Button txtSearchCriteria;
    private SharedPreferences sharedPreferences;
    private MySingleton mySingleton;

    private TextView etFromDate, etToDate, etMeetingDate;
    private Calendar newCalendar;

    private RecyclerView recyclerView;
    private VCRMCExportAdapter vcrmcExportAdapter;
    private EndlessRecyclerOnScrollListener scrollListener;
    /**
     * One-based page number sent as PageNo. Search sets it back to 1, and each onLoadMore adds one
     * before fetching.
     */
    private int pageNumber = 1;
    /**
     * Raised by Search and by both Reset buttons. getVCRMCExportData records the value when it
     * sends a request, and its listeners ignore any reply whose recorded value no longer matches.
     * Example: a page request sent at generation 4 that returns after Reset has raised the counter
     * to 5 adds no rows.
     */
    private int listGeneration;
    private ProgressBar itemProgressBar;
    private TextView txtNoRecord;

    //spinner current value
    private ArrayList<Activities> activities;
    /**
     * Parallel lists in which index i of a name list pairs with index i of its ID list. Every pair
     * except the GP code pair starts with the select placeholder in both lists, so a spinner
     * position can index the ID list directly.
     */
    private ArrayList<String> activityCategory, activityCategoryID, activityName, activityID;
    private ArrayList<String> component, componentID, subComponent, subComponentID, gpCode, gpCodeID;
    /**
     * Live values taken from the spinners as the user changes them. An empty string means nothing
     * is chosen.
     */
    private String activityId, componentId, subComponentId, categoryId, gpCodeId, gpCodeValue;
    /**
     * Snapshot of the live values taken on Search. Paging requests and the meeting-date save read
     * these fields, so changing a spinner after Search has no effect on later pages or on the save
     * until Search is pressed again.
     */
    private String activityIdTemp, componentIdTemp, subComponentIdTemp, categoryIdTemp, gpCodeIdTemp, gpCodeValueTemp;
    /**
     * Registration date range as dd/MM/yyyy text. It is read from the date views only on Search
     * and is blanked by Reset.
     */
    private String fromDate, toDate;
    /**
     * Endpoint name chosen by language. It is shared by getActivities and getSubComponent, and
     * each of them writes it and reads it within the same call while building the URL.
     */
    private String activityUrl;

    private Activity activity;

    private AwesomeValidation mAwesomeValidation;

    /**
     * This file only clears this list, checks its size and joins it for the save request. It is
     * handed to the adapter constructor together with vcrmcData.
     */
    private ArrayList<String> applicationId;
    private ArrayList<Applications> vcrmcData;
    /**
     * The null check keeps an existing queue if the view is created again for the same fragment
     * instance. onDestroy stops it.
     */
    private RequestQueue queue;
    /**
     * Set when a save starts. The save's listeners hide it, and onDestroy hides it if it is still
     * showing.
     */
    private CustomProgressDialogOne customProgressDialogOne;
    private SearchableSpinner spGpCode;

    //view create
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters here: the lists and blank strings exist before any listener can read them,
        // and the four lookup requests go out last, after every spinner listener is installed.
        View rootView = inflater.inflate(R.layout.vcrmc_export_layout, container,
                false);

        context = rootView.getContext();
        // The cast assumes the hosting context is an Activity. This Activity is passed to every
        // SpinnerAdapter and the list adapter, and it is used by the validator to find the meeting
        // date view.
        activity = (Activity) rootView.getContext();

        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        //new arraylist
        activities = new ArrayList<>();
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
        applicationId = new ArrayList<>();
        vcrmcData = new ArrayList<>();

        //blank string
        activityId = "";
        componentId = "";
        subComponentId = "";
        categoryId = "";
        gpCodeId = "";
        gpCodeValue = "";

        activityIdTemp = "";
        componentIdTemp = "";
        subComponentIdTemp = "";
        categoryIdTemp = "";
        gpCodeIdTemp = "";
        gpCodeValueTemp = "";

        fromDate = "";
        toDate = "";

        //sharedPreferences initialization
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        //button initialization
        txtSearchCriteria = (Button) rootView.findViewById(R.id.txtSearchCriteria);
        txtNoRecord = (TextView) rootView.findViewById(R.id.txtNoRecord);
        Button btnSearch = (Button) rootView.findViewById(R.id.txtSearch);
        Button btnReset = (Button) rootView.findViewById(R.id.txtReset);
        Button btnReset1 = (Button) rootView.findViewById(R.id.txtReset1);
        Button btnSave = (Button) rootView.findViewById(R.id.txtSave);
        //linear_layout initialization
        llSearchCriteria = (LinearLayout) rootView.findViewById(R.id.llSearchCriteria);
        LinearLayout llFromDate = (LinearLayout) rootView.findViewById(R.id.llFromDate);
        LinearLayout llToDate = (LinearLayout) rootView.findViewById(R.id.llToDate);
        llMeetingError = (LinearLayout) rootView.findViewById(R.id.llMeetingError);
        LinearLayout llMeetingDate = (LinearLayout) rootView.findViewById(R.id.llMeetingDate);
        llSuccessMessage = (LinearLayout) rootView.findViewById(R.id.llSuccessMessage);
        //image_view initialization
        ImageView imgMeetingError = (ImageView) rootView.findViewById(R.id.imgMeetingError);
        ImageView imgSuccessMessage = (ImageView) rootView.findViewById(R.id.imgSuccessMessage);
        //spinner initialization
        spActivity = (Spinner) rootView.findViewById(R.id.spActivity);
        spComponent = (Spinner) rootView.findViewById(R.id.spComponent);
        spSubComponent = (Spinner) rootView.findViewById(R.id.spSubComponent);
        spActivityCategory = (Spinner) rootView.findViewById(R.id.spActivityCategory);
        spGpCode = (SearchableSpinner) rootView.findViewById(R.id.spGpCode);
        //recycler_view initialization
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        //text_view initialization
        etFromDate = (TextView) rootView.findViewById(R.id.etFromDate);
        etToDate = (TextView) rootView.findViewById(R.id.etToDate);
        etMeetingDate = (TextView) rootView.findViewById(R.id.etMeetingDate);
        itemProgressBar = (ProgressBar) rootView.findViewById(R.id.item_progress_bar);

        //set layout_manager of recycler_view
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);
        // The adapter constructor receives vcrmcData and applicationId. This file changes those
        // lists in place and then notifies the adapter, instead of building new lists.
        vcrmcExportAdapter = new VCRMCExportAdapter(activity, vcrmcData, applicationId);
        recyclerView.setAdapter(vcrmcExportAdapter);
        //load next page when the list is scrolled to its end
        scrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            // Advances the page before fetching so the request carries the next PageNo. The
            // request uses the filter snapshot from the last Search.
            public void onLoadMore() {
                pageNumber += 1;
                getVCRMCExportData();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);

        // Tapping the banner's image hides the meeting error banner.
        imgMeetingError.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llMeetingError.setVisibility(View.GONE);
            }
        });

        imgSuccessMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                llSuccessMessage.setVisibility(View.GONE);
            }
        });

        //Search Criteria Button Toggle Listener
        txtSearchCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own text is the toggle state: while it reads the show label, the
                // criteria panel is hidden.
                if (txtSearchCriteria.getText().toString().equalsIgnoreCase(
                        context.getResources().getString(R.string.show_search_criteria))) {
                    llSearchCriteria.setVisibility(View.VISIBLE);
                    txtSearchCriteria.setText(R.string.hide_search_criteria);
                } else {
                    // Hiding the panel clears the spinner selections and the date text, but not
                    // the *Temp snapshot, fromDate or toDate. The loaded list and any later pages
                    // therefore stay on the last searched filter.
                    spComponent.setSelection(0);
                    spSubComponent.setSelection(0);

                    spActivity.setSelection(0);
                    spActivityCategory.setSelection(0);

                    etFromDate.setText("");
                    etToDate.setText("");

                    llSearchCriteria.setVisibility(View.GONE);
                    txtSearchCriteria.setText(R.string.show_search_criteria);
                }
            }
        });

        //Reset Button Listener
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the snapshot, the dates and the list. Raising listGeneration makes any
                // page request still in flight discard its rows. Calling resetState on the scroll
                // listener matches what Search does.
                gpCodeValueTemp = "";
                gpCodeIdTemp = "";
                componentIdTemp = "";
                subComponentIdTemp = "";
                activityIdTemp = "";
                categoryIdTemp = "";
                fromDate = "";
                toDate = "";

                spComponent.setSelection(0);
                spSubComponent.setSelection(0);

                spActivity.setSelection(0);
                spActivityCategory.setSelection(0);
                spGpCode.setSelection(0);

                etFromDate.setText("");
                etToDate.setText("");

                applicationId.clear();
                vcrmcData.clear();
                listGeneration++;
                itemProgressBar.setVisibility(View.GONE);
                vcrmcExportAdapter.notifyDataSetChanged();
                scrollListener.resetState();
            }
        });

        //Reset Button Listener
        btnReset1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Performs the same steps as the other reset button, for the second reset control
                // in the layout.
                gpCodeValueTemp = "";
                gpCodeIdTemp = "";
                componentIdTemp = "";
                subComponentIdTemp = "";
                activityIdTemp = "";
                categoryIdTemp = "";
                fromDate = "";
                toDate = "";

                spComponent.setSelection(0);
                spSubComponent.setSelection(0);

                spActivity.setSelection(0);
                spActivityCategory.setSelection(0);
                spGpCode.setSelection(0);

                etFromDate.setText("");
                etToDate.setText("");

                applicationId.clear();
                vcrmcData.clear();
                listGeneration++;
                itemProgressBar.setVisibility(View.GONE);
                vcrmcExportAdapter.notifyDataSetChanged();
                scrollListener.resetState();
            }
        });

        //Save Button Listener
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new validator is built on every click. The meeting date must be non-empty
                // before the picked-rows check runs, and when no row is picked only the error
                // banner is shown and no request is sent.
                validation();
                if (mAwesomeValidation.validate()) {
                    if (applicationId.size() > 0) {
                        saveVCRMCMeetingDate();
                    } else {
                        llMeetingError.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        //Search Button Listener
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //search current values set to temp values
                gpCodeValueTemp = gpCodeValue;
                gpCodeIdTemp = gpCodeId;
                componentIdTemp = componentId;
                subComponentIdTemp = subComponentId;
                activityIdTemp = activityId;
                categoryIdTemp = categoryId;
                fromDate = etFromDate.getText().toString();
                toDate = etToDate.getText().toString();

                //remove all application id, vcrmc applications
                applicationId.clear();
                vcrmcData.clear();

                //refresh page view
                vcrmcExportAdapter.notifyDataSetChanged();
                scrollListener.resetState();
                // Paging is reset and the generation is raised before fetching, so page 1 is
                // requested and late rows from the previous search are ignored.
                pageNumber = 1;
                listGeneration++;

                //get data
                getVCRMCExportData();

            }
        });

        spActivity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Positions line up with activityID because both lists begin with the placeholder.
                // For example, names [placeholder, A, B] with IDs [placeholder, 11, 12] and
                // position 2 give activityId 12. Picking the placeholder yields an empty ID.
                if (!spActivity.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))
                        ) {
                    activityId = activityID.get(position);
                } else {
                    activityId = "";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spComponent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                // Besides setting componentId, a component change re-filters the activity spinner
                // from the cached activities and requests the sub-component list for the new ID.
                // Choosing the placeholder still sends that request, with an empty ComponentID.
                if (!spComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))
                        ) {
                    componentId = componentID.get(position);
                } else {
                    componentId = "";
                }

                getFilteredActivities();
                getSubComponent();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spSubComponent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (!spSubComponent.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))
                        ) {
                    subComponentId = subComponentID.get(position);
                } else {
                    subComponentId = "";
                }

                // Only the local activity filter depends on the sub-component, so no request is
                // made here.
                getFilteredActivities();
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spActivityCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                if (!spActivityCategory.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))
                        ) {
                    // Indexes activityCategoryID, which carries the same leading placeholder as
                    // the category names.
                    categoryId = activityCategoryID.get(position);
                } else {
                    categoryId = "";
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spGpCode.setSelectionListener(new SearchableSpinner.OnSelectionListener() {
            @Override
            public void onSelect(int index, int id, String value) {
                // The GP code list has no placeholder entry, so the ID is found by looking up the
                // chosen value's position in gpCode through Config.getIndex instead of using
                // index. Both the ID and the display value are kept because the save sends each of
                // them.
                if (!value.equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    gpCodeValue = value;
                    gpCodeId = gpCodeID.get(Config.getIndex(value, gpCode));
                } else {
                    gpCodeId = "";
                    gpCodeValue = "";
                }
            }
        });

        llFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on today's date. The from date may not pass the chosen to date,
                // or today when no to date is set.
                newCalendar = Calendar.getInstance();
                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(
                        context, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // DatePicker months are zero-based like Calendar's, so monthOfYear goes to
                        // set() unchanged. For example, 0 is January.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etFromDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                        newCalendar.get(Calendar.DAY_OF_MONTH));
                if (!etToDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        // The to-date text is parsed with the same dd/MM/yyyy pattern it was
                        // written with. If parsing fails, the dialog opens with no maximum.
                        fromDatePickerDialog.getDatePicker().setMaxDate(
                                new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etToDate.getText().toString()).getTime());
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
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(
                        context, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etToDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                        newCalendar.get(Calendar.DAY_OF_MONTH));
                // The to date may not precede the from date, when one is set. The maximum of today
                // is applied in every case.
                if (!etFromDate.getText().toString().equalsIgnoreCase("")) {
                    try {
                        toDatePickerDialog.getDatePicker().setMinDate(
                                new SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(etFromDate.getText().toString()).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                toDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                toDatePickerDialog.show();
            }
        });

        llMeetingDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The meeting date dialog sets no bounds, so any day in the past or future can be
                // picked.
                newCalendar = Calendar.getInstance();
                DatePickerDialog toDatePickerDialog = new DatePickerDialog(
                        context, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etMeetingDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH),
                        newCalendar.get(Calendar.DAY_OF_MONTH));
                toDatePickerDialog.show();
            }
        });

        //get data for spinner
        getComponent();
        getActivities();
        getApplicationCategory();
        getGPCode();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Hides a save dialog that is still showing. It then cancels every request queued with
        // this class as its tag, which every request in this file sets, and stops the queue, so
        // cancelled requests deliver no reply.
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        //cancel all pending requests of this fragment
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(VCRMCExportFragment.class);
            }
        });
        queue.stop();
    }

    //save meeting date for the selected applications
    private void saveVCRMCMeetingDate() {
        // Hides any earlier error banner and shows a blocking progress dialog that stays up until
        // one of the listeners below runs.
        llMeetingError.setVisibility(View.GONE);
        //initiate progress dialog
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request iReq = new StringUTF8Request(
                Request.Method.POST,
                "https://api.example/app/APPData/ApplicationDetailSD.asmx/SaveDataVCRMCMeetingDate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        //hide progress dialog
                        customProgressDialogOne.hideCustomDialog();

                        //response
                        JSONArray jsonArray;
                        try {
                            // Only the first object of the returned array is read. A MessageType
                            // matching the success word shows the success banner, and any other
                            // value shows the server's Message in a dialog. An empty array or a
                            // missing key raises JSONException and falls through to the generic
                            // error dialog.
                            jsonArray = new JSONArray(response);
                            //Application Data
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            if (jsonObject.getString("MessageType").equalsIgnoreCase("Sucess")) {
                                llSuccessMessage.setVisibility(View.VISIBLE);
                            } else {
                                // show error message
                                Config.alertDialog(context, jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            AppLogger.appendLog(e.getMessage());
                            Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //hide progress dialog
                        customProgressDialogOne.hideCustomDialog();
                        AppLogger.appendLog(error.getMessage());
                        Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                // The picked IDs are sent as one slash-separated string, so [101, 102] becomes
                // 101/102. The GP code ID and value come from the last Search snapshot, not from
                // the live spinner.
                String AppId = TextUtils.join("/", applicationId);
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserID", sharedPreferences.getString("UserId", ""));
                params.put("GPCode", gpCodeIdTemp);
                params.put("VCRMCGPCode", gpCodeValueTemp);
                params.put("ApplicationID", AppId);
                // The meeting date is sent exactly as displayed, in dd/MM/yyyy. The minutes field
                // is always sent blank.
                params.put("MeetingDate", etMeetingDate.getText().toString());
                params.put("MinuteOfmeeting", "");
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        // Uses a 120000 ms timeout with a negative retry count, so Volley never resends the
        // request. A timeout goes straight to the error listener. The tag lets onDestroy cancel
        // the request.
        iReq.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        iReq.setTag(VCRMCExportFragment.class);
        queue.add(iReq);
    }

    //get VCRMC Data Listener
    private void getVCRMCExportData() {
        // The generation is read before sending, so a later Search or Reset makes both listeners
        // below return without touching the list or the progress bar.
        itemProgressBar.setVisibility(View.VISIBLE);
        final int generation = listGeneration;
        StringUTF8Request iReq = new StringUTF8Request(
                Request.Method.POST,
                "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetDataPendingVCRMCMeeting_WithPaging",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (generation != listGeneration) {
                            return;
                        }

                        JSONArray jsonArray; //initializing to get all data
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            jsonArray = new JSONArray(response);
                            // Rows are appended after any earlier pages, with one insert
                            // notification each. The no-record text depends on the whole list, so
                            // an empty later page keeps the earlier rows visible.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Applications applications = new Applications();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                applications.setDate(jsonObject.getString("Date"));
                                applications.setRegisterName(jsonObject.getString("RegisterName"));
                                applications.setActivity(jsonObject.getString("Activity"));
                                applications.setActivityCode(jsonObject.getString("ActivityCode"));
                                applications.setAPPStatus(jsonObject.getString("Status"));
                                applications.setGpCode(jsonObject.getString("GPCode"));
                                applications.setApplicationID(jsonObject.getString("ApplicationID"));
                                vcrmcData.add(applications);
                                vcrmcExportAdapter.notifyItemInserted(vcrmcData.size() - 1);
                            }

                            if (vcrmcData.size() < 1) {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            } else {
                                txtNoRecord.setVisibility(View.GONE);
                            }

                            itemProgressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            // Rows parsed before the bad element stay in the list, and a full
                            // refresh makes sure the adapter shows them.
                            itemProgressBar.setVisibility(View.GONE);
                            //refresh adapter with the data loaded so far
                            vcrmcExportAdapter.notifyDataSetChanged();
                            if (vcrmcData.size() < 1) {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }

                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed page leaves the loaded rows in place. The no-record text
                        // appears only if nothing has loaded yet.
                        if (generation != listGeneration) {
                            return;
                        }
                        itemProgressBar.setVisibility(View.GONE);
                        if (vcrmcData.size() < 1) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                        }

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("UserID", sharedPreferences.getString("UserId", ""));
                // Filters come from the Search snapshot, and ApprovalStatus is always blank. Each
                // call asks for 25 rows of the page held in pageNumber.
                params.put("GPCode", gpCodeIdTemp);
                params.put("ApprovalStatus", "");
                params.put("FromRegistrationDate", fromDate);
                params.put("ToRegistrationDate", toDate);
                params.put("ComponentID", componentIdTemp);
                params.put("SubComponentID", subComponentIdTemp);
                params.put("ActivityCategoryID", categoryIdTemp);
                params.put("ActivityID", activityIdTemp);
                params.put("PageSize", "25");
                params.put("PageNo", String.valueOf(pageNumber));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        iReq.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        iReq.setTag(VCRMCExportFragment.class);
        queue.add(iReq);
    }

    //get filtered activities from component and sub-component according to user click
    private void getFilteredActivities() {
        // Rebuilds the activity spinner list from the cached activities, comparing IDs
        // case-insensitively. With both component and sub-component set, both must match. With
        // only a component set, only the component must match. With no component, every activity
        // is listed and the sub-component is ignored. Example: componentId 2 with an empty
        // subComponentId keeps the activities whose ComponentID is 2. The loop variable named
        // activity hides the field only inside each loop, so the setAdapter call after the
        // branches uses the fragment's Activity.
        if (!componentId.equalsIgnoreCase("")) {
            if (!subComponentId.equalsIgnoreCase("")) {
                //remove all array list data
                activityName.clear();
                activityID.clear();
                //set select option to current arraylist
                activityName.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                //loop to set data from previous array
                for (Activities activity : activities) {
                    //post loop filtered data
                    if (activity.getComponentID().equalsIgnoreCase(componentId) &&
                            activity.getSubComponentID().equalsIgnoreCase(subComponentId)) {
                        //activity arraylist
                        activityName.add(activity.getActivityName());
                        activityID.add(activity.getActivityID());
                    }
                }
            } else {
                //remove all array list data
                activityName.clear();
                activityID.clear();
                //set select option to current arraylist
                activityName.add(context.getResources().getString(R.string.select_string));
                activityID.add(context.getResources().getString(R.string.select_string));
                //loop to set data from previous array
                for (Activities activity : activities) {
                    //post loop filtered data
                    if (activity.getComponentID().equalsIgnoreCase(componentId)) {
                        //activity arraylist
                        activityName.add(activity.getActivityName());
                        activityID.add(activity.getActivityID());
                    }
                }
            }
        } else {
            //remove all array list data
            activityName.clear();
            // The no-component branch copies every cached activity in fetch order.
            activityID.clear();
            //set select option to current arraylist
            activityName.add(context.getResources().getString(R.string.select_string));
            activityID.add(context.getResources().getString(R.string.select_string));
            //loop to set data from previous array
            for (Activities activity : activities) {
                //activity arraylist
                activityName.add(activity.getActivityName());
                activityID.add(activity.getActivityID());
            }
        }

        //previous activities arraylist to spinner adapter
        spActivity.setAdapter(new SpinnerAdapter(activity, activityName));
    }

    //get activity list by webservice
    private void getActivities() {
        // The language selects the endpoint: en-IN uses the English name, and any other lang value
        // uses the name with the Mr suffix.
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetActivity";
        } else {
            activityUrl = "GetActivityMr";
        }
        StringUTF8Request iReq = new StringUTF8Request(
                Request.Method.POST,
                "https://api.example/app/APPData/registration.asmx/" + activityUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The three lists are rebuilt together so that activities, activityName
                        // and activityID stay in step for getFilteredActivities and for the
                        // spinner positions.
                        activityName.clear();
                        activityID.clear();
                        activities.clear();
                        JSONArray jsonArray; //initializing to get all data
                        try {
                            activityName.add(context.getResources().getString(R.string.select_string));
                            activityID.add(context.getResources().getString(R.string.select_string));
                            // If parsing fails partway, the lists keep the entries added so far,
                            // but the spinner keeps its previous adapter.
                            jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                Activities activityItem = new Activities();
                                activityItem.setActivityName(jsonObject.getString("ActivityName"));
                                activityItem.setActivityID(jsonObject.getString("ActivityID"));
                                activityItem.setComponentID(jsonObject.getString("ComponentID"));
                                activityItem.setSubComponentID(jsonObject.getString("SubComponentID"));
                                activityName.add(jsonObject.getString("ActivityName"));
                                activityID.add(jsonObject.getString("ActivityID"));
                                activities.add(activityItem);
                            }
                            //Arraylist information adding to adapter class
                            spActivity.setAdapter(new SpinnerAdapter(activity, activityName));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Blank filters request the full activity list, and narrowing is done locally in
                // getFilteredActivities.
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

        iReq.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        iReq.setTag(VCRMCExportFragment.class);
        queue.add(iReq);
    }

    /**
     * Fills component and componentID from Value/KeyID pairs, each behind a leading placeholder,
     * and sets the component spinner. A failed request changes nothing and shows no message.
     */
    private void getComponent() {
        StringUTF8Request iReq = new StringUTF8Request(
                Request.Method.POST,
                "https://api.example/app/APPData/CommanAPI.asmx/GetComponent",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        component.clear();
                        componentID.clear();
                        JSONArray jsonArray; //initializing to get all data
                        component.add(context.getResources().getString(R.string.select_string));
                        componentID.add(context.getResources().getString(R.string.select_string));
                        try {
                            jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                component.add(jsonObject.getString("Value"));
                                componentID.add(jsonObject.getString("KeyID"));
                            }
                            //Arraylist information adding to adapter class
                            spComponent.setAdapter(new SpinnerAdapter(activity, component));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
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

        iReq.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        iReq.setTag(VCRMCExportFragment.class);
        queue.add(iReq);
    }

    private void getSubComponent() {
        if (context.getResources().getString(R.string.lang).equalsIgnoreCase("en-IN")) {
            activityUrl = "GetComponentWiseSubComponent";
        } else {
            activityUrl = "GetComponentWiseSubComponentMr";
        }
        // Captures the component ID at send time. Both listeners drop the reply if the user has
        // since picked another component, so a slow older reply cannot overwrite a newer list.
        // Example: pick X and then Y quickly; X's reply finds componentId equal to Y and returns.
        final String requestedComponentId = componentId;
        StringUTF8Request iReq = new StringUTF8Request(
                Request.Method.POST,
                "https://api.example/app/APPData/CommanAPI.asmx/" + activityUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!requestedComponentId.equals(componentId)) {
                            return;
                        }
                        subComponent.clear();
                        subComponentID.clear();
                        JSONArray jsonArray; //initializing to get all data
                        subComponent.add(context.getResources().getString(R.string.select_string));
                        subComponentID.add(context.getResources().getString(R.string.select_string));
                        // Unlike the other lookups, the adapter is set after the try block. A
                        // parse failure therefore still installs the list built so far, which at
                        // minimum holds the placeholder.
                        try {

                            jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                subComponent.add(jsonObject.getString("Value"));
                                subComponentID.add(jsonObject.getString("KeyID"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        //Arraylist information adding to adapter class
                        spSubComponent.setAdapter(new SpinnerAdapter(activity, subComponent));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!requestedComponentId.equals(componentId)) {
                            return;
                        }
                        // On error the list shrinks to the placeholder alone, so no sub-component
                        // from an earlier component stays selectable.
                        subComponent.clear();
                        subComponentID.clear();
                        subComponent.add(context.getResources().getString(R.string.select_string));
                        subComponentID.add(context.getResources().getString(R.string.select_string));
                        spSubComponent.setAdapter(new SpinnerAdapter(activity, subComponent));
                        Toast.makeText(context, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("ComponentID", requestedComponentId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        iReq.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        iReq.setTag(VCRMCExportFragment.class);
        queue.add(iReq);
    }

    //get activity category
    private void getApplicationCategory() {
        // Fills the activity category lists from Value/KeyID pairs behind a leading placeholder. A
        // failed request only shows a toast and leaves the spinner as it was.
        StringUTF8Request iReq = new StringUTF8Request(
                Request.Method.POST,
                "https://api.example/app/APPData/CommanAPI.asmx/GetActivityCategory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray;
                        try {
                            activityCategory.clear();
                            activityCategory.add(context.getResources().getString(R.string.select_string));
                            activityCategoryID.clear();
                            activityCategoryID.add(context.getResources().getString(R.string.select_string));
                            jsonArray = new JSONArray(response);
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "Check Your Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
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

        iReq.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        iReq.setTag(VCRMCExportFragment.class);
        queue.add(iReq);
    }

    private void getGPCode() {
        StringUTF8Request iReq = new StringUTF8Request(
                Request.Method.POST,
                "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetVCRMCGPCodeByUser_WithPaging",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray; //initializing to get all data
                        try {
                            // The GP code lists get no placeholder. setData receives the names
                            // alone, and the selection listener maps a chosen name back to its ID.
                            gpCode.clear();
                            gpCodeID.clear();
                            jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                gpCode.add(jsonObject.getString("Value"));
                                gpCodeID.add(jsonObject.getString("KeyID"));
                            }

                            //initialize arraylist to adapter
                            spGpCode.setData(gpCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(context, "Check Your Internet Connection", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
        ) {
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
                // Paging fields are sent blank for this lookup.
                params.put("PageNumber", "");
                return params;
            }
        };

        iReq.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        iReq.setTag(VCRMCExportFragment.class);
        queue.add(iReq);
    }

    private void validation() {
        // Registers one custom rule on the meeting date view, with err_date as its message. Save
        // calls this method and then validate(), so each click starts from a fresh validator.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        mAwesomeValidation.addValidation(activity, R.id.etMeetingDate, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Passes only when the meeting date text is non-empty. The date value itself is
                // not checked.
                return !etMeetingDate.getText().toString().equalsIgnoreCase("");
            }
        }, new CustomValidationCallback() {

            // On failure, the meeting date view shows the error message and turns its text red.
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(validationHolder.getErrMsg());
                ((TextView) validationHolder.getView()).setTextColor(Color.RED);
            }
        }, new CustomErrorReset() {

            // Reset clears the error and restores black text.
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(null);
                ((TextView) validationHolder.getView()).setTextColor(Color.BLACK);
            }
        }, R.string.err_date);
    }

}
