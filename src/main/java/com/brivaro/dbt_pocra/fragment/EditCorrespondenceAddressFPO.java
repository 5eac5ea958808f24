/*
 * Collects and saves the correspondence address on one page of a multi-page registration flow.
 * District, taluka, post and village spinners load from web requests in a chain: choosing a
 * district loads talukas, and choosing a taluka loads posts and villages. Choosing a post or
 * village fills the pin and cluster code. Three SharedPreferences files are used: one holds the
 * registration id, one holds this page's saved values and a "change" flag, and one holds the
 * registered address that the "same as registered" checkbox copies from. Continue validates the
 * form, posts it, stores it and tells the host activity, through Callback, to move the pager.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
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
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one pager page. It shares a single Volley queue for all its requests and tags each
 * request with this class so onDestroy can cancel them. The host activity must implement Callback.
 */
public class EditCorrespondenceAddressFPO extends Fragment {
    private Activity activity;
    private View view;
    public Button btnPrevious, btnContinue;
    /**
     * Free-text inputs. The pin and cluster code boxes are filled from server lookups when a post
     * or village is chosen, or copied from the registered address.
     */
    private EditText etOfficeNo, etStreetNo, etMobile1, etMobile2, etLandline, etPinCode, etClusterCode;
    private CheckBox chkSame;
    private Spinner spDistrict, spTaluka, spVillage, spPost;
    private LinearLayout llAddress;
    /**
     * In order: "user_details" (read for registration_id), "Correspondence Address Details" (this
     * page's saved values plus the "change" and "sameAsRegistered" flags) and "Registered Address
     * Details" (read only, as the source for the same-as-registered copy).
     */
    private SharedPreferences sharedPreferences, sharedPreferences1, sharedPreferences2;
    /**
     * Static, so one value is shared by every instance. The first successful save moves the pager
     * to page 3, then sets this to 2, so later saves in the same process move to page 2.
     */
    public static int newPageNumber = 3;
    private RequestQueue queue;
    private Context context;
    /**
     * Parallel name and ID lists that back the four spinners. Index 0 of each pair is the
     * select_string placeholder, so spinner position i maps directly to ID list index i.
     */
    private ArrayList<String> districts, talukas, village, districtsID, talukasID, villageID, post, postID;
    /**
     * IDs of the current spinner selections. They are read by save() and by the post and village
     * requests. The taluka and post IDs are reset to the placeholder each time their list reloads.
     */
    private String districtId, talukaId, villageId, postId;
    /**
     * Built again by validation() every time Continue is pressed or reset() runs, so each check
     * reads the widgets as they are at that moment.
     */
    private AwesomeValidation mAwesomeValidation;
    private Callback mCallback;
    private CustomProgressDialogOne customProgressDialogOne;

    /**
     * Inflates the layout, finds the widgets and seeds every list with its placeholder. Then
     * init() applies the saved state, listeners are attached and the district load starts the
     * lookup chain. init() runs before the text watchers and the checkbox listener exist, so its
     * setText and setChecked calls neither set the "change" flag nor trigger that listener.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.registered_address_fpo, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // The queue is created only once per instance. onDestroy stops it.
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Correspondence Address Details", Context.MODE_PRIVATE);
        sharedPreferences2 = context.getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);
        districts = new ArrayList<>();
        districtsID = new ArrayList<>();
        talukas = new ArrayList<>();
        talukasID = new ArrayList<>();
        village = new ArrayList<>();
        villageID = new ArrayList<>();
        post = new ArrayList<>();
        postID = new ArrayList<>();
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
        etOfficeNo = (EditText) view.findViewById(R.id.etOfficeNo);
        etStreetNo = (EditText) view.findViewById(R.id.etStreetNo);
        etPinCode = (EditText) view.findViewById(R.id.etPinCode);
        etClusterCode = (EditText) view.findViewById(R.id.etClusterCode);
        etMobile1 = (EditText) view.findViewById(R.id.etMobile1);
        etMobile2 = (EditText) view.findViewById(R.id.etMobile2);
        etLandline = (EditText) view.findViewById(R.id.etLandline);
        spDistrict = (Spinner) view.findViewById(R.id.spDistrict);
        spTaluka = (Spinner) view.findViewById(R.id.spTaluka);
        spVillage = (Spinner) view.findViewById(R.id.spVillage);
        spPost = (Spinner) view.findViewById(R.id.spPost);
        chkSame = (CheckBox) view.findViewById(R.id.chkSame);
        llAddress = (LinearLayout) view.findViewById(R.id.llAddress);
        // Each list starts with the placeholder so it holds one entry even before, or without, a
        // successful server load.
        talukas.add(getResources().getString(R.string.select_string));
        talukasID.add(getResources().getString(R.string.select_string));
        village.add(getResources().getString(R.string.select_string));
        villageID.add(getResources().getString(R.string.select_string));
        post.add(getResources().getString(R.string.select_string));
        postID.add(getResources().getString(R.string.select_string));
        districts.add(getResources().getString(R.string.select_string));
        districtsID.add(getResources().getString(R.string.select_string));
        // Called after the widgets and lists exist and before any listener is attached.
        init();
        // Checking the box copies the registered address in and locks the fields. Unchecking only
        // re-enables the inputs and their FrameLayout parents and leaves the copied values in
        // place. Each spinner's parent is cast to FrameLayout, so the layout must wrap every
        // spinner in one.
        chkSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    sameAsRegistered();
                } else {
                    etOfficeNo.setEnabled(true);
                    etStreetNo.setEnabled(true);
                    etMobile1.setEnabled(true);
                    etMobile2.setEnabled(true);
                    etLandline.setEnabled(true);
                    spDistrict.setEnabled(true);
                    ((FrameLayout) spDistrict.getParent()).setEnabled(true);
                    spTaluka.setEnabled(true);
                    ((FrameLayout) spTaluka.getParent()).setEnabled(true);
                    spPost.setEnabled(true);
                    ((FrameLayout) spPost.getParent()).setEnabled(true);
                    spVillage.setEnabled(true);
                    ((FrameLayout) spVillage.getParent()).setEnabled(true);
                }
            }
        });
        // First link of the lookup chain: loads the district list. Setting the adapter lets the
        // district listener fire, and that listener loads talukas.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://portal.farmsupport.example/app/APPData/CommanAPI.asmx/GetCityPoCRA", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Clears the lists and adds the placeholder again so a second response cannot
                    // stack a second placeholder or duplicate entries in front of the server rows.
                    districts.clear();
                    districtsID.clear();
                    districts.add(getResources().getString(R.string.select_string));
                    districtsID.add(getResources().getString(R.string.select_string));
                    // The response is expected to be a JSON array of objects with "Value" (shown
                    // text) and "KeyID" (sent ID). A parse failure leaves the spinner without a
                    // new adapter.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        districts.add(jsonObject.getString("Value"));
                        districtsID.add(jsonObject.getString("KeyID"));
                    }
                    // A new adapter is built for every reload rather than mutating and notifying
                    // the old one.
                    spDistrict.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
                    // Restores the district from the registered address when the box is checked,
                    // otherwise from this page's saved values. The position comes from
                    // Config.getIndex for the stored ID, with the placeholder as the default key.
                    if (chkSame.isChecked())
                        spDistrict.setSelection(Config.getIndex(sharedPreferences2.getString("district_id", getResources().getString(R.string.select_string)), districtsID));
                    else
                        spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id", getResources().getString(R.string.select_string)), districtsID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error, the spinner still gets an adapter holding whatever the list
                // has, which is the placeholder at minimum, so the user sees "select" instead of
                // an empty widget.
                spDistrict.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            // Form parameters for the district request: the key from resources, a fixed state ID
            // and the language code.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new Hashtable<>();
                map.put("SecurityKey", getResources().getString(R.string.security_key));
                map.put("State_ID", "27");
                map.put("Lang", getResources().getString(R.string.lang));
                return map;
            }
        };
        // 120000 ms gives a 120-second timeout per request. With a retry count below zero,
        // Volley's DefaultRetryPolicy makes no second attempt after a timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class object is the tag, and onDestroy matches on it to cancel everything this
        // fragment queued.
        stringRequest.setTag(EditCorrespondenceAddressFPO.class);
        queue.add(stringRequest);
        // Runs whenever the district selection changes, including the selection made by the load
        // above. It updates the change flag and then loads or clears the talukas.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                // Sets the shared "change" flag when the selected ID differs from the saved one.
                // For example, with nothing saved, both sides are select_string at position 0, so
                // the initial placeholder selection does not set it. Selecting the ID at position
                // 3 would set it.
                if (!sharedPreferences1.getString("district_id", getResources().getString(R.string.select_string)).equalsIgnoreCase(districtsID.get(i)))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                // The placeholder is detected by its display text. Any real district starts the
                // taluka request, and the placeholder clears the taluka list instead.
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    districtId = districtsID.get(i);
                    // Second link: loads talukas for the chosen district. The listener's final
                    // position i is read again in getParams, so City_ID is the district ID at that
                    // index when the request is sent.
                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://portal.farmsupport.example/app/APPData/CommanAPI.asmx/GetTaluka", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // The list is rebuilt from the placeholder, and talukaId goes back
                                // to the placeholder until the taluka listener sets a real
                                // selection.
                                talukas.clear();
                                talukasID.clear();
                                talukasID.add(getResources().getString(R.string.select_string));
                                talukaId = getResources().getString(R.string.select_string);
                                talukas.add(getResources().getString(R.string.select_string));
                                JSONArray jsonArray = new JSONArray(response);
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                                    talukas.add(jsonObject.getString("Value"));
                                    talukasID.add(jsonObject.getString("KeyID"));
                                }
                                spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                                // Reselects the saved or registered taluka after each load. This
                                // is how a pre-filled address is restored step by step down the
                                // chain.
                                if (chkSame.isChecked())
                                    spTaluka.setSelection(Config.getIndex(sharedPreferences2.getString("taluka_id", getResources().getString(R.string.select_string)), talukasID));
                                else
                                    spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("taluka_id", getResources().getString(R.string.select_string)), talukasID));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error, the taluka spinner is still given the current
                            // list so it does not stay blank.
                            spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new Hashtable<>();
                            map.put("SecurityKey", getResources().getString(R.string.security_key));
                            map.put("City_ID", districtsID.get(i));
                            map.put("Lang", getResources().getString(R.string.lang));
                            return map;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(EditCorrespondenceAddressFPO.class);
                    queue.add(stringRequest);
                } else {
                    // Choosing the placeholder district leaves only the placeholder taluka.
                    // Setting the new adapter lets the taluka listener fire on the placeholder,
                    // which clears posts and villages in turn.
                    talukas.clear();
                    talukasID.clear();
                    talukasID.add(getResources().getString(R.string.select_string));
                    talukas.add(getResources().getString(R.string.select_string));
                    spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Third link: a real taluka loads posts and then villages. The placeholder clears both
        // lists.
        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                // Same comparison as for districts, against the saved taluka_id.
                if (!sharedPreferences1.getString("taluka_id", getResources().getString(R.string.select_string)).equalsIgnoreCase(talukasID.get(i)))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    talukaId = talukasID.get(i);
                    // talukaId must be set before getPosts(), because both the post and the
                    // village requests send it as TalukaID.
                    getPosts();
                } else {
                    // Clears posts and villages together, since both depend on the taluka.
                    // villageID is not rebuilt here, only the shown village list.
                    post.clear();
                    postID.clear();
                    postID.add(getResources().getString(R.string.select_string));
                    post.add(getResources().getString(R.string.select_string));
                    spPost.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                    village.clear();
                    village.add(getResources().getString(R.string.select_string));
                    spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Village selection fills the cluster code from the server, and the placeholder clears it.
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                // Flags a change when the selected village ID differs from the saved village_id.
                if (!sharedPreferences1.getString("village_id", getResources().getString(R.string.select_string)).equalsIgnoreCase(villageID.get(i)))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    villageId = villageID.get(i);
                    // Looks up the cluster for one village. Only the first array element is used.
                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://portal.farmsupport.example/app/APPData/CommanAPI.asmx/GetVillageWiseCluster", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // An empty array makes getJSONObject(0) throw JSONException, which
                                // is caught below and clears the cluster code.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                etClusterCode.setText(jsonObject.getString("Value"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                etClusterCode.setText("");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure also leaves the cluster code empty, so an old
                            // value from another village is never shown.
                            etClusterCode.setText("");
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new Hashtable<>();
                            map.put("SecurityKey", getResources().getString(R.string.security_key));
                            map.put("VillageID", villageID.get(i));
                            map.put("Lang", getResources().getString(R.string.lang));
                            return map;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(EditCorrespondenceAddressFPO.class);
                    queue.add(stringRequest);
                } else
                    etClusterCode.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Post selection fills the pin code from the server, the same way the village fills the
        // cluster code.
        spPost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                // Flags a change when the selected post ID differs from the saved post_id.
                if (!sharedPreferences1.getString("post_id", getResources().getString(R.string.select_string)).equalsIgnoreCase(postID.get(i)))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                if (!spPost.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    postId = postID.get(i);
                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://portal.farmsupport.example/app/APPData/CommanAPI.asmx/GetPostWisePin", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // Uses the first element's "Value" as the pin. An empty array or a
                                // missing key goes to the catch block, which clears the box.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                etPinCode.setText(jsonObject.getString("Value"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                etPinCode.setText("");
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The pin box is cleared on network failure.
                            etPinCode.setText("");
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> map = new Hashtable<>();
                            map.put("SecurityKey", getResources().getString(R.string.security_key));
                            map.put("Post_ID", postID.get(i));
                            map.put("Lang", getResources().getString(R.string.lang));
                            return map;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(EditCorrespondenceAddressFPO.class);
                    queue.add(stringRequest);
                } else
                    etPinCode.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // validation() must run first, because it creates the validator that validate() uses.
        // save() runs only when every check passes.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();
                if (mAwesomeValidation.validate()) {
                    save();
                }
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves back to pager page 1 through the host callback without saving.
                mCallback.setViewPagerCurrentPage(1);
            }
        });
        // Each text watcher compares the whole current text with the saved value for its field on
        // every keystroke and sets "change" on the first difference. Typing the saved value back
        // does not clear the flag, because only a successful save() resets it.
        etOfficeNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A missing saved value defaults to "", so typing anything into an unsaved field
                // counts as a change.
                if (!(sharedPreferences1.getString("office_no", "")).equalsIgnoreCase(etOfficeNo.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same change tracking for the street field against "street_no".
        etStreetNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(sharedPreferences1.getString("street_no", "")).equalsIgnoreCase(etStreetNo.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same change tracking for the first mobile against "mobile1".
        etMobile1.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(sharedPreferences1.getString("mobile1", "")).equalsIgnoreCase(etMobile1.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same change tracking for the second mobile against "mobile2".
        etMobile2.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(sharedPreferences1.getString("mobile2", "")).equalsIgnoreCase(etMobile2.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Same change tracking for the landline against "land_line".
        etLandline.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!(sharedPreferences1.getString("land_line", "")).equalsIgnoreCase(etLandline.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return view;
    }

    /**
     * Posts the whole form and, only on a reply whose MessageType contains "Sucess", copies every
     * value into the correspondence store and moves the pager. Any other reply shows the server's
     * Message and keeps the user on this page.
     */
    private void save() {
        // A new progress dialog is made on each save. It is kept in a field so onDestroy can hide
        // it if the fragment goes away mid-request.
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://portal.farmsupport.example/app/APPData/registration.asmx/OtherCorrespondenceAddress", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is hidden before parsing, so a JSONException still leaves it
                    // closed.
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // The substring test is case-sensitive and matches the exact spelling
                    // "Sucess".
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        // Clears "change" so the values stored next count as the new baseline for
                        // the watchers and spinner listeners.
                        sharedPreferences1.edit().putBoolean("change", false).apply();
                        // Each key is written with its own edit().apply() call. Each call is an
                        // async commit of one key, not one atomic batch.
                        sharedPreferences1.edit().putBoolean("sameAsRegistered", chkSame.isChecked()).apply();
                        sharedPreferences1.edit().putString("office_no", etOfficeNo.getText().toString()).apply();
                        sharedPreferences1.edit().putString("street_no", etStreetNo.getText().toString()).apply();
                        sharedPreferences1.edit().putString("district", spDistrict.getSelectedItem().toString()).apply();
                        // Stores the IDs held in the fields, not the spinners' positions. The
                        // display names above are stored alongside them for showing elsewhere.
                        sharedPreferences1.edit().putString("district_id", districtId).apply();
                        sharedPreferences1.edit().putString("taluka", spTaluka.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("taluka_id", talukaId).apply();
                        sharedPreferences1.edit().putString("post", spPost.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("post_id", postId).apply();
                        sharedPreferences1.edit().putString("pin_code", etPinCode.getText().toString()).apply();
                        sharedPreferences1.edit().putString("cluster_code", etClusterCode.getText().toString()).apply();
                        sharedPreferences1.edit().putString("village", spVillage.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("village_id", villageId).apply();
                        sharedPreferences1.edit().putString("mobile1", etMobile1.getText().toString()).apply();
                        sharedPreferences1.edit().putString("mobile2", etMobile2.getText().toString()).apply();
                        sharedPreferences1.edit().putString("land_line", etLandline.getText().toString()).apply();
                        // The move uses the static page number and then lowers it to 2. The first
                        // save goes to page 3 and later ones in the same process go to page 2.
                        mCallback.setViewPagerCurrentPage(newPageNumber);
                        newPageNumber = 2;

                    } else
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not the expected JSON array shows the same alert as a
                    // network failure.
                    Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the dialog before the alert so it does not stay over the error.
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(context, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null values, so every ID field put here has to hold a string
                // by now. The IDs are set only when a spinner selection or a list reload runs.
                Map<String, String> map = new Hashtable<>();
                map.put("SecurityKey", getResources().getString(R.string.security_key));
                // The registration ID comes from the user_details store and defaults to "" if it
                // was never saved.
                map.put("PoRegistrationID", sharedPreferences.getString("registration_id", ""));
                // Sent as the strings "true" or "false" from the checkbox state when the request
                // is built.
                if (chkSame.isChecked())
                    map.put("SameAsAddress", "true");
                else
                    map.put("SameAsAddress", "false");
                map.put("CorresOfficeNo", etOfficeNo.getText().toString());
                map.put("CorresStreetNo", etStreetNo.getText().toString());
                map.put("CorresDistrict", districtId);
                map.put("CorresTaluka", talukaId);
                map.put("CorresPost", postId);
                map.put("CorresPinCode", etPinCode.getText().toString());
                map.put("CorresVillage", villageId);
                map.put("CorresCLUSTERCODE", etClusterCode.getText().toString());
                map.put("CorresMobile1", etMobile1.getText().toString());
                map.put("CorresMobile2", etMobile2.getText().toString());
                map.put("CorresLandlineNo", etLandline.getText().toString());
                map.put("Lang", getResources().getString(R.string.lang));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditCorrespondenceAddressFPO.class);
        queue.add(stringRequest);
    }

    /**
     * Copies the registered address into the inputs and spinners and disables them. Spinner
     * selections only take when their lists are loaded, and the load callbacks select from the
     * registered store again while the box is checked.
     */
    public void sameAsRegistered() {
        // Reopens the registered store at each call so the latest values saved by the
        // registered-address page are read.
        sharedPreferences2 = context.getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);
        etOfficeNo.setText(sharedPreferences2.getString("office_no", ""));
        etStreetNo.setText(sharedPreferences2.getString("street_no", ""));
        etMobile1.setText(sharedPreferences2.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences2.getString("mobile2", ""));
        etLandline.setText(sharedPreferences2.getString("land_line", ""));
        // Pin and cluster are copied directly instead of waiting for the post and village lookups
        // to fill them.
        etPinCode.setText(sharedPreferences2.getString("pin_code", ""));
        etClusterCode.setText(sharedPreferences2.getString("cluster_code", ""));
        // Selections use the ID lists as they stand now. A list still holding only the placeholder
        // cannot match a real ID yet.
        spDistrict.setSelection(Config.getIndex(sharedPreferences2.getString("district_id", getResources().getString(R.string.select_string)), districtsID));
        spTaluka.setSelection(Config.getIndex(sharedPreferences2.getString("taluka_id", getResources().getString(R.string.select_string)), talukasID));
        spPost.setSelection(Config.getIndex(sharedPreferences2.getString("post_id", getResources().getString(R.string.select_string)), postID));
        spVillage.setSelection(Config.getIndex(sharedPreferences2.getString("village_id", getResources().getString(R.string.select_string)), villageID));
        // Only touchable children of llAddress are disabled. Each spinner's parent is disabled
        // too, and it is cast to FrameLayout, as in the uncheck branch.
        for (View view : llAddress.getTouchables()) {
            if (view instanceof EditText)
                ((EditText) view).setEnabled(false);
            if (view instanceof Spinner) {
                ((Spinner) view).setEnabled(false);
                ((FrameLayout) ((Spinner) view).getParent()).setEnabled(false);
            }
        }
    }

    /**
     * Reloads the page from this page's saved values and rebuilds the validator. setChecked fires
     * the checkbox listener only if the state actually changes, and the text set afterwards
     * replaces anything that listener copied in.
     */
    public void reset() {
        // Reopens the correspondence store so values written since onCreateView are picked up.
        sharedPreferences1 = context.getSharedPreferences("Correspondence Address Details", Context.MODE_PRIVATE);
        chkSame.setChecked(sharedPreferences1.getBoolean("sameAsRegistered", false));
        etOfficeNo.setText(sharedPreferences1.getString("office_no", ""));
        etStreetNo.setText(sharedPreferences1.getString("street_no", ""));
        etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
        etLandline.setText(sharedPreferences1.getString("land_line", ""));
        etPinCode.setText(sharedPreferences1.getString("pin_code", ""));
        etClusterCode.setText(sharedPreferences1.getString("cluster_code", ""));
        // Spinner positions come from the saved IDs through Config.getIndex. The placeholder is
        // the default key when none is stored.
        spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id", getResources().getString(R.string.select_string)), districtsID));
        spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("taluka_id", getResources().getString(R.string.select_string)), talukasID));
        spPost.setSelection(Config.getIndex(sharedPreferences1.getString("post_id", getResources().getString(R.string.select_string)), postID));
        spVillage.setSelection(Config.getIndex(sharedPreferences1.getString("village_id", getResources().getString(R.string.select_string)), villageID));
        // Recreates the validator against the restored widgets. It does not run validate() itself.
        validation();
    }

    /**
     * Adjusts the shared layout for this page and applies the saved state once at creation.
     */
    private void init() {
        // The checkbox is shown and the email and PAN inputs and their labels are hidden. The
        // inflated layout contains them, but this page does not collect them.
        chkSame.setVisibility(View.VISIBLE);
        ((EditText) view.findViewById(R.id.etEmail)).setVisibility(View.GONE);
        ((EditText) view.findViewById(R.id.etPan)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txtEmail)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txtPan)).setVisibility(View.GONE);
        // With the box saved as checked, the registered address is copied in. Otherwise only the
        // free-text fields are restored here, and the spinners get their saved values as each list
        // loads.
        if (sharedPreferences1.getBoolean("sameAsRegistered", false)) {
            chkSame.setChecked(true);
            sameAsRegistered();
        } else {
            etOfficeNo.setText(sharedPreferences1.getString("office_no", ""));
            etStreetNo.setText(sharedPreferences1.getString("street_no", ""));
            etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
            etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
            etLandline.setText(sharedPreferences1.getString("land_line", ""));
        }
        // Labels are set from HTML: grey bold text, plus a red superscript asterisk on required
        // fields. The office number label has an empty red span and no asterisk. The flags
        // overload of Html.fromHtml exists only from API 24 (N), so older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtOfficeNo)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.office_no) + "</b></font> <font color=#ed5564></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.post) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.txtOfficeNo)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.office_no) + "</b></font> <font color=#ed5564></font>"));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.post) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Builds a new validator with four spinner checks and one regex check. Spinner checks fail
     * while the selected item's text equals the placeholder. The failure callback marks the
     * selected view red with the error and focuses the spinner, and the reset callback clears the
     * mark.
     */
    private void validation() {
        // A new instance each call, so checks never pile up from earlier presses of Continue.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // The failure and reset callbacks cast the spinner's selected view to TextView. This
        // depends on the spinner item layout's root being a TextView.
        mAwesomeValidation.addValidation(spVillage, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // Fails only while the placeholder is selected. Any real village passes.
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(validationHolder.getErrMsg());
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(null);
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.BLACK);
            }
        }, context.getString(R.string.err_sp_village));
        // Same placeholder check for the post spinner, with the post error message.
        mAwesomeValidation.addValidation(spPost, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(validationHolder.getErrMsg());
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(null);
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.BLACK);
            }
        }, context.getString(R.string.err_sp_post));
        // Same placeholder check for the taluka spinner, with the taluka error message.
        mAwesomeValidation.addValidation(spTaluka, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(validationHolder.getErrMsg());
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(null);
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.BLACK);
            }
        }, context.getString(R.string.err_sp_taluka));
        // Same placeholder check for the district spinner, with the district error message.
        mAwesomeValidation.addValidation(spDistrict, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(validationHolder.getErrMsg());
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(null);
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.BLACK);
            }
        }, context.getString(R.string.err_sp_district));
        // The pattern needs at least one non-whitespace character. For example, "   " fails, while
        // "  12A" passes because \S+ matches "12A".
        mAwesomeValidation.addValidation(etOfficeNo, "(?m)^\\s*\\S+[\\s\\S]*$", context.getString(R.string.err_house_no));
    }

    /**
     * Keeps the host as the pager callback. The cast throws ClassCastException if the host
     * activity does not implement Callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;
    }

    /**
     * Drops the host reference. A response that arrives after detach and calls mCallback would hit
     * null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Hides any open progress dialog, cancels every request tagged with this class and stops the
     * queue. A stopped queue no longer dispatches requests.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancelled requests do not get their listeners called, so late responses cannot touch the
        // destroyed views.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(EditCorrespondenceAddressFPO.class);
            }
        });
        queue.stop();
    }

    /**
     * Refreshes the text fields and the district selection when the page is shown again. Values
     * come from the registered store when "same as registered" was saved as checked, otherwise
     * from this page's store. A changed district selection triggers the taluka load again.
     */
    public void setFragmentVisible()
    {
        // Unlike init(), this does not call sameAsRegistered(), so the fields are not disabled
        // here.
        if (sharedPreferences1.getBoolean("sameAsRegistered", false)) {
            chkSame.setChecked(true);
            etOfficeNo.setText(sharedPreferences2.getString("office_no", ""));
            etStreetNo.setText(sharedPreferences2.getString("street_no", ""));
            etMobile1.setText(sharedPreferences2.getString("mobile1", ""));
            etMobile2.setText(sharedPreferences2.getString("mobile2", ""));
            etLandline.setText(sharedPreferences2.getString("land_line", ""));
            // Only the district is set directly. Its listener and the load callbacks after it
            // reselect taluka, post and village from the same store.
            spDistrict.setSelection(Config.getIndex(sharedPreferences2.getString("district_id", getResources().getString(R.string.select_string)), districtsID));
        } else {
            etOfficeNo.setText(sharedPreferences1.getString("office_no", ""));
            etStreetNo.setText(sharedPreferences1.getString("street_no", ""));
            etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
            etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
            etLandline.setText(sharedPreferences1.getString("land_line", ""));
            spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id", getResources().getString(R.string.select_string)), districtsID));
        }
    }

    /**
     * Loads the posts for the current district and taluka and, in every outcome, starts the
     * village load. Its response picks the saved or registered post, and that selection triggers
     * the pin lookup.
     */
    private void getPosts() {
        StringUTF8Request stringRequest1 = new StringUTF8Request(Request.Method.POST, "https://portal.farmsupport.example/app/APPData/CommanAPI.asmx/GetPostMaster", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Villages load even when the post response fails to parse, because this call
                    // comes before any parsing.
                    getVillages();
                    post.clear();
                    postID.clear();
                    postID.add(context.getResources().getString(R.string.select_string));
                    // postId goes back to the placeholder until the post listener records a real
                    // selection.
                    postId = context.getResources().getString(R.string.select_string);
                    post.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        post.add(jsonObject.getString("Value"));
                        postID.add(jsonObject.getString("KeyID"));
                    }
                    spPost.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                    // Picks which store to restore from based on the checkbox: the registered
                    // store when checked, otherwise this page's saved values.
                    spPost.setSelection(Config.getIndex((chkSame.isChecked() ? sharedPreferences2 : sharedPreferences1).getString("post_id", getResources().getString(R.string.select_string)), postID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the village load still runs, and the post spinner gets its
                // current list, which is the placeholder at minimum.
                getVillages();
                spPost.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new Hashtable<>();
                map.put("SecurityKey", getResources().getString(R.string.security_key));
                // Both IDs are read when the request is sent, so they reflect the latest district
                // and taluka selections.
                map.put("City_ID", districtId);
                map.put("TalukaID", talukaId);
                map.put("Lang", getResources().getString(R.string.lang));
                return map;
            }
        };
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest1.setTag(EditCorrespondenceAddressFPO.class);
        queue.add(stringRequest1);
    }

    /**
     * Loads villages for the current district and taluka into the village spinner. It then selects
     * the saved or registered village, and that selection triggers the cluster lookup.
     */
    private void getVillages() {
        StringUTF8Request stringRequest1 = new StringUTF8Request(Request.Method.POST, "https://portal.farmsupport.example/app/APPData/CommanAPI.asmx/GetVillage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // the first entry is the placeholder item; it is kept in both lists
                    String vill = village.get(0);
                    // Both lists are rebuilt around the kept placeholder so names and IDs stay the
                    // same length, and position i maps to villageID index i.
                    village.clear();
                    villageID.clear();
                    villageID.add(vill);
                    village.add(vill);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        village.add(jsonObject.getString("Value"));
                        villageID.add(jsonObject.getString("KeyID"));
                    }
                    spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                    // Restores the village from the registered store when the box is checked,
                    // otherwise from this page's saved values.
                    spVillage.setSelection(Config.getIndex((chkSame.isChecked() ? sharedPreferences2 : sharedPreferences1).getString("village_id", getResources().getString(R.string.select_string)), villageID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Unlike the other list loads, a village network failure also shows the connection
                // alert.
                spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                Config.alertDialog(context, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new Hashtable<>();
                map.put("SecurityKey", getResources().getString(R.string.security_key));
                // Sends the same district and taluka pair as the post request.
                map.put("City_ID", districtId);
                map.put("TalukaID", talukaId);
                map.put("Lang", getResources().getString(R.string.lang));
                return map;
            }
        };
        stringRequest1.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest1.setTag(EditCorrespondenceAddressFPO.class);
        queue.add(stringRequest1);
    }
}
