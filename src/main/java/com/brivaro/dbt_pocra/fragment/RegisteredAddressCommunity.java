/*
 * Runs the registered-address page of a paged registration form: text fields and four linked
 * spinners (district, taluka, post, village) are prefilled from a local preferences store and
 * filled from a remote lookup service. Loading districts starts a chain in which picking a
 * district loads talukas, picking a taluka loads posts and then villages, and picking a post or a
 * village fills the pin code or the cluster code. Each spinner is backed by a pair of
 * index-aligned name and ID lists whose first entry is the placeholder string, and the chosen IDs
 * are kept in fields for the final submission. Any edit that differs from the stored values sets a
 * "change" flag in preferences. Continue validates the form and posts it, and only a reply marked
 * as success writes the values back, clears the flag and moves the host pager on.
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
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
 * Fragment for the address step. It depends on the host activity implementing Callback, which it
 * uses to switch pager pages. It shares the "Registered Address Details" preferences with whatever
 * reads the "change" flag or the saved address values.
 */
@SuppressWarnings("ALL")
public class RegisteredAddressCommunity extends Fragment {
    /**
     * Public so code outside the fragment can reach the navigation buttons; their click handlers
     * are set in onCreateView.
     */
    public Button btnContinue;
    public Button btnPrevious;
    private EditText etOfficeNo;
    private EditText etStreetNo;
    private EditText etPinCode;
    private EditText etClusterCode;
    private EditText etMobile1;
    private EditText etMobile2;
    private EditText etLandline;
    private EditText etEmail;
    private EditText etPan;
    private Spinner spDistrict;
    private Spinner spTaluka;
    private Spinner spVillage;
    private Spinner spPost;
    /**
     * Root of the inflated layout, kept so init can look up label views that have no field of
     * their own.
     */
    private View view;
    private Context context;
    private Activity activity;
    /**
     * Set in onAttach and cleared in onDetach, so navigation through it only works while the
     * fragment is attached.
     */
    private Callback mCallback;
    /**
     * Request queue owned by this fragment; every request it adds is tagged with this class so
     * onDestroy can cancel them all.
     */
    private RequestQueue queue;
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * Read only for "registration_id", which identifies the record being updated when the address
     * is saved.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Holds the last successfully saved address (names, IDs, texts) and the "change" flag;
     * listeners compare live input against it and save writes to it.
     */
    private SharedPreferences sharedPreferences1;
    private AwesomeValidation mAwesomeValidation;
    /**
     * Each name list has an ID list at the same index, for example districts.get(3) is shown and
     * districtsID.get(3) is sent. Index 0 of both holds the placeholder string, which is why
     * selection handlers index the ID list with the spinner position directly.
     */
    private ArrayList<String> districts;
    private ArrayList<String> districtsID;
    private ArrayList<String> talukas;
    private ArrayList<String> talukasID;
    private ArrayList<String> village;
    private ArrayList<String> villageID;
    private ArrayList<String> post;
    private ArrayList<String> postID;
    /**
     * Page the pager jumps to after a successful save. It is static and public so other code can
     * change the target; save sets it back to 2 after each use, so a changed value applies to one
     * navigation only.
     */
    public static int newPageNumber = 2;
    /**
     * IDs of the current selections as sent by save; they are set from the ID lists when a real
     * entry is picked and may briefly hold the placeholder text while lists reload.
     */
    private String districtId;
    private String talukaId;
    private String postId;
    private String villageId;

    /**
     * Builds the page in a fixed order: views, placeholder lists, prefilled values, district
     * request, then listeners. Volley delivers responses on the main thread after this method has
     * returned, so the listeners are already attached when the district list arrives.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.registered_address_fpo, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // The queue is created once per fragment instance and reused if the view is recreated.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        districts = new ArrayList<>();
        districtsID = new ArrayList<>();
        talukas = new ArrayList<>();
        talukasID = new ArrayList<>();
        village = new ArrayList<>();
        villageID = new ArrayList<>();
        post = new ArrayList<>();
        postID = new ArrayList<>();
        // Same store name as other pages use for the logged-in user's details; only the
        // registration ID is read here.
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);
        btnContinue = view.findViewById(R.id.btnContinue);
        btnPrevious = view.findViewById(R.id.btnPrevious);
        etOfficeNo = view.findViewById(R.id.etOfficeNo);
        etStreetNo = view.findViewById(R.id.etStreetNo);
        etPinCode = view.findViewById(R.id.etPinCode);
        etClusterCode = view.findViewById(R.id.etClusterCode);
        etMobile1 = view.findViewById(R.id.etMobile1);
        etMobile2 = view.findViewById(R.id.etMobile2);
        etLandline = view.findViewById(R.id.etLandline);
        etEmail = view.findViewById(R.id.etEmail);
        etPan = view.findViewById(R.id.etPan);
        spDistrict = view.findViewById(R.id.spDistrict);
        spTaluka = view.findViewById(R.id.spTaluka);
        spVillage = view.findViewById(R.id.spVillage);
        spPost = view.findViewById(R.id.spPost);
        // Every name list and its ID list starts with the same placeholder, so a spinner always
        // has at least one item and the placeholder can be found by comparing the selected text
        // with R.string.select_string.
        districts.add(context.getResources().getString(R.string.select_string));
        districtsID.add(context.getResources().getString(R.string.select_string));
        // The district spinner uses the project SpinnerAdapter while the other three use a plain
        // ArrayAdapter over the custom spinner_item layout.
        spDistrict.setAdapter(new SpinnerAdapter(activity, districts));
        talukas.add(context.getResources().getString(R.string.select_string));
        talukasID.add(context.getResources().getString(R.string.select_string));
        spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
        village.add(context.getResources().getString(R.string.select_string));
        villageID.add(context.getResources().getString(R.string.select_string));
        spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
        post.add(context.getResources().getString(R.string.select_string));
        postID.add(context.getResources().getString(R.string.select_string));
        spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
        // init runs before any TextWatcher is attached, so filling the fields from preferences
        // here does not set the "change" flag.
        init();
        // Loads the district list for the fixed State_ID sent below; the reply is a JSON array of
        // objects with "Value" (display name) and "KeyID" (ID).
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.agri-registry.example/app/APPData/CommanAPI.asmx/GetCityPoCRA",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The first entry is the "select" placeholder; keep it at the top of the list
                            districtId = districtsID.get(0);
                            // The placeholder was read into districtId just before the clear so
                            // that it can be put back as entry 0 of both lists; districtId then
                            // holds the placeholder until a real district is picked.
                            districts.clear();
                            districtsID.clear();
                            districts.add(districtId);
                            districtsID.add(districtId);
                            // A reply that is not a JSON array, or a row missing "Value" or
                            // "KeyID", throws JSONException; the lists then stay as far as they
                            // were filled and the adapter is not replaced.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                districts.add(jsonObject.getString("Value"));
                                districtsID.add(jsonObject.getString("KeyID"));
                            }
                            // A new adapter is set instead of notifying the old one, and the saved
                            // district ID is then looked up in districtsID by Config.getIndex to
                            // restore the previous choice, which in turn fires the district
                            // listener and loads the talukas.
                            spDistrict.setAdapter(new SpinnerAdapter(activity, districts));
                            spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id", ""), districtsID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed district load only shows a dialog; the spinner keeps just the
                // placeholder and the user cannot pick a district until the page is rebuilt.
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new Hashtable<>();
                map.put("SecurityKey", context.getResources().getString(R.string.security_key));
                map.put("State_ID", "27");
                map.put("Lang", context.getResources().getString(R.string.lang));
                return map;
            }
        };
        // Waits up to 120000 ms (two minutes) per attempt; with a retry count below zero Volley
        // gives up after the first timeout instead of retrying.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class object is the tag that onDestroy filters on when cancelling.
        stringRequest.setTag(RegisteredAddressCommunity.class);
        queue.add(stringRequest);
        // Fires both for user picks and for setSelection or adapter changes made in code, so the
        // same path runs when saved values are restored.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                // Mark the form as edited when the selection differs from the saved one
                if (!sharedPreferences1.getString("district",
                        context.getResources().getString(R.string.select_string)).
                        equalsIgnoreCase(spDistrict.getSelectedItem().toString())) {
                    // The saved name defaults to the placeholder text, so a fresh form showing the
                    // placeholder does not mark a change; the comparison ignores case, so a
                    // case-only difference is not treated as an edit.
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                // Only a real district triggers a taluka load; picking the placeholder empties the
                // taluka list instead.
                if (!spDistrict.getSelectedItem().toString()
                        .equalsIgnoreCase(context.getResources().
                                getString(R.string.select_string))) {
                    // Position maps straight into the ID list because both lists share the
                    // placeholder at index 0: with districts [select, A, B] and districtsID
                    // [select, 11, 12], picking B at position 2 gives districtId 12.
                    districtId = districtsID.get(position);
                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                            "https://api.agri-registry.example/app/APPData/CommanAPI.asmx/GetTaluka",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Keeps the taluka placeholder at index 0, the same way
                                        // the district response does; talukaId holds the
                                        // placeholder until a taluka is picked.
                                        talukaId = talukasID.get(0);
                                        talukas.clear();
                                        talukasID.clear();
                                        talukasID.add(talukaId);
                                        talukas.add(talukaId);
                                        JSONArray jsonArray = new JSONArray(response);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            talukas.add(jsonObject.getString("Value"));
                                            talukasID.add(jsonObject.getString("KeyID"));
                                        }

                                        // Restores the saved taluka by ID; the default passed when
                                        // nothing is saved is the placeholder text, which matches
                                        // entry 0 of talukasID.
                                        spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                                        spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("taluka_id", context.getResources()
                                                .getString(R.string.select_string)), talukasID));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            final Map<String, String> map = new Hashtable<>();
                            map.put("SecurityKey", context.getResources().getString(R.string.security_key));
                            // The position is captured as final and read when Volley builds the
                            // body, so it indexes districtsID as it stands at send time.
                            map.put("City_ID", districtsID.get(position));
                            map.put("Lang", context.getResources().getString(R.string.lang));
                            return map;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                            -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(RegisteredAddressCommunity.class);
                    queue.add(stringRequest);
                } else {
                    // Resetting to just the placeholder also fires the taluka listener with the
                    // placeholder selected, which in turn clears the post and village lists.
                    talukas.clear();
                    talukas.add(context.getResources().getString(R.string.select_string));
                    spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Second link of the chain: a real taluka leads to a post request, whose reply then starts
        // the village request.
        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!sharedPreferences1.getString("taluka",
                        context.getResources().getString(R.string.select_string)).
                        equalsIgnoreCase(spTaluka.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spTaluka.getSelectedItem().toString()
                        .equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // Same index alignment as districts: position 0 is the placeholder and is
                    // never reached here because of the check above.
                    talukaId = talukasID.get(position);
                    getPosts();
                } else {
                    // With no taluka chosen, the post and village spinners drop back to the
                    // placeholder only, which in turn clears the pin code and cluster code through
                    // their own listeners.
                    post.clear();
                    post.add(context.getResources().getString(R.string.select_string));
                    spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                    village.clear();
                    village.add(context.getResources().getString(R.string.select_string));
                    spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Picking a village looks up its cluster code and writes it into the cluster code field.
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                if (!sharedPreferences1.getString("village",
                        context.getResources().getString(R.string.select_string)).
                        equalsIgnoreCase(spVillage.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spVillage.getSelectedItem().toString()
                        .equalsIgnoreCase(context.getResources().
                                getString(R.string.select_string))) {
                    // villageId is what save sends as "Village"; it only changes when a real
                    // village is picked.
                    villageId = villageID.get(position);
                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                            "https://api.agri-registry.example/app/APPData/CommanAPI.asmx/GetVillageWiseCluster",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(response);
                                        // Only the first element of the reply is read; an empty
                                        // array makes getJSONObject(0) throw, which clears the
                                        // field in the catch below.
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        etClusterCode.setText(jsonObject.getString("Value"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Any parse failure leaves the cluster code empty rather
                                        // than keeping a value from the previous village.
                                        etClusterCode.setText("");
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure also empties the field, so the user never sees a
                            // cluster code from an earlier pick.
                            etClusterCode.setText("");
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            final Map<String, String> map = new Hashtable<>();
                            map.put("SecurityKey", context.getResources().getString(R.string.security_key));
                            // Reads villageID at send time with the captured position, like the
                            // other dependent requests.
                            map.put("VillageID", villageID.get(position));
                            map.put("Lang", context.getResources().getString(R.string.lang));
                            return map;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                            -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(RegisteredAddressCommunity.class);
                    queue.add(stringRequest);
                } else {
                    // The placeholder means no village, so the cluster code is cleared.
                    etClusterCode.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Picking a post looks up its pin code and writes it into the pin code field, the same way
        // the village spinner fills the cluster code.
        spPost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int position, long id) {
                if (!sharedPreferences1.getString("post",
                        context.getResources().getString(R.string.select_string)).
                        equalsIgnoreCase(spPost.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spPost.getSelectedItem().toString()
                        .equalsIgnoreCase(context.getResources().
                                getString(R.string.select_string))) {
                    // postId is what save sends as "Post"; getPosts sets it back to the
                    // placeholder whenever the post list is reloaded.
                    postId = postID.get(position);
                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                            "https://api.agri-registry.example/app/APPData/CommanAPI.asmx/GetPostWisePin",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONArray jsonArray = new JSONArray(response);
                                        // Only the first element's "Value" is used as the pin
                                        // code; an empty or malformed reply lands in the catch and
                                        // clears the field.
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
                            // On a network error the pin code is cleared rather than left stale.
                            etPinCode.setText("");
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            final Map<String, String> map = new Hashtable<>();
                            map.put("SecurityKey", context.getResources().getString(R.string.security_key));
                            map.put("Post_ID", postID.get(position));
                            map.put("Lang", context.getResources().getString(R.string.lang));
                            return map;
                        }
                    };
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                            -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(RegisteredAddressCommunity.class);
                    queue.add(stringRequest);
                } else {
                    // Returning to the placeholder empties the pin code.
                    etPinCode.setText("");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Continue rebuilds the rules first because the optional fields only get a rule when they
        // are non-empty at the moment of the click.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validation replaces mAwesomeValidation with a new instance, so rules from an
                // earlier click do not pile up.
                validation();
                if (mAwesomeValidation.validate()) {
                    save();
                }
            }
        });

        // Previous does not save or validate; it calls the host's pager switch with page 0.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.setViewPagerCurrentPage(0);
            }
        });

        // Each text watcher below follows one rule: if the live text differs from the saved value
        // (case ignored) the "change" flag is set to true. None of them ever sets it back to
        // false; only a successful save does that.
        etOfficeNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // A missing saved value counts as the empty string, so any text typed into a
                // never-saved field marks a change.
                if (!sharedPreferences1.getString("office_no", "").
                        equalsIgnoreCase(etOfficeNo.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etStreetNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!sharedPreferences1.getString("street_no", "").
                        equalsIgnoreCase(etStreetNo.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same change check for the first mobile number against its saved "mobile1" value.
        etMobile1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!sharedPreferences1.getString("mobile1", "").
                        equalsIgnoreCase(etMobile1.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etMobile2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!sharedPreferences1.getString("mobile2", "").
                        equalsIgnoreCase(etMobile2.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etLandline.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!sharedPreferences1.getString("land_line", "").
                        equalsIgnoreCase(etLandline.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Same change check for the email field against its saved "email" value.
        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!sharedPreferences1.getString("email", "").
                        equalsIgnoreCase(etEmail.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        etPan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!sharedPreferences1.getString("pan", "").
                        equalsIgnoreCase(etPan.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return view;
    }

    /**
     * The host context is cast to Callback without a check, so a host that does not implement it
     * fails here with ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the button and save handlers, which call setViewPagerCurrentPage on it.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Hides a progress dialog that may still be showing from save, then cancels and stops this
     * fragment's queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancel every pending request started by this fragment
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Only requests tagged with this class match; each request created in this
                // fragment sets that tag, and Volley does not deliver a response for a cancelled
                // request.
                return request.getTag().equals(RegisteredAddressCommunity.class);
            }
        });
        // Stopping the queue ends its dispatcher threads; the fragment never adds to it again
        // after this point.
        queue.stop();
    }

    /**
     * Sends the whole address to the registration service under the stored registration ID and, on
     * a success reply, copies the form into preferences and advances the pager.
     */
    private void save() {
        // A new dialog is created for each save and kept in the field so both the response
        // handlers and onDestroy can hide it.
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.agri-registry.example/app/APPData/registration.asmx/CommunityRegisteredAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is hidden first so it also closes when the reply fails to
                            // parse.
                            customProgressDialogOne.hideCustomDialog();
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Success is detected by substring match on the "MessageType" text;
                            // any other reply shows the server's "Message" in a toast and keeps
                            // the user on this page.
                            if (jsonObject.getString("MessageType").contains("Sucess")) {
                                // The flag is cleared before the values are written, so from here
                                // on the stored values match what the server accepted and later
                                // edits are measured against them.
                                sharedPreferences1.edit().putBoolean("change", false).apply();
                                sharedPreferences1.edit().putString("office_no", etOfficeNo.getText().toString()).apply();
                                sharedPreferences1.edit().putString("street_no", etStreetNo.getText().toString()).apply();
                                sharedPreferences1.edit().putString("district", spDistrict.getSelectedItem().toString()).apply();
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
                                sharedPreferences1.edit().putString("email", etEmail.getText().toString()).apply();
                                // Moves to the page held in newPageNumber and then puts it back to
                                // 2, so a custom target set elsewhere is used for this one save
                                // only.
                                mCallback.setViewPagerCurrentPage(newPageNumber);
                                newPageNumber = 2;
                            } else {
                                Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the dialog is closed and a dialog tells the user; nothing is
                // written to preferences and the page stays put.
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(context, getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            // Built when Volley sends the request, so it reads the fields and IDs as they are at
            // that moment rather than when Continue was tapped.
            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> map = new Hashtable<>();
                map.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Falls back to an empty string when no registration ID has been stored.
                map.put("ComRegistrationID", sharedPreferences.getString("registration_id", ""));
                map.put("GramPanchayatAddress", etOfficeNo.getText().toString());
                map.put("StreetNo", etStreetNo.getText().toString());
                // The spinner parts of the address are sent as IDs, not display names; the display
                // names are stored locally only after success.
                map.put("District", districtId);
                map.put("Taluka", talukaId);
                map.put("Post", postId);
                map.put("PinCode", etPinCode.getText().toString());
                map.put("Village", villageId);
                map.put("CLUSTERCODE",etClusterCode.getText().toString());
                map.put("Mobile1", etMobile1.getText().toString());
                map.put("Mobile2", etMobile2.getText().toString());
                map.put("LandlineNo", etLandline.getText().toString());
                map.put("EmailId", etEmail.getText().toString());
                map.put("Lang", context.getResources().getString(R.string.lang));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(RegisteredAddressCommunity.class);
        queue.add(stringRequest);
    }

    /**
     * Reloads the text fields and the district selection from the stored values and rebuilds the
     * validation rules; it needs onCreateView to have run, since it uses context and the views.
     */
    public void reset() {
        // Re-fetches the preferences object before reading, then uses it for every value below.
        sharedPreferences1 = context.getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);
        etOfficeNo.setText(sharedPreferences1.getString("office_no", ""));
        etStreetNo.setText(sharedPreferences1.getString("street_no", ""));
        etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
        etLandline.setText(sharedPreferences1.getString("land_line", ""));
        etEmail.setText(sharedPreferences1.getString("email", ""));
        etPan.setText(sharedPreferences1.getString("pan", ""));
        etPinCode.setText(sharedPreferences1.getString("pin_code", ""));
        etClusterCode.setText(sharedPreferences1.getString("cluster_code", ""));
        // Only the district spinner is restored directly; the taluka, post and village lists are
        // reloaded and restored through the listener chain that this selection starts.
        spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id",
                context.getResources().getString(R.string.select_string)), districtsID));
        // Rebuilding the rules here lets the optional-field rules match the text that was just
        // restored.
        validation();
    }

    /**
     * Fills the text fields from preferences and sets up the static labels; it runs once from
     * onCreateView before the watchers and the district request.
     */
    private void init() {
        etOfficeNo.setText(sharedPreferences1.getString("office_no", ""));
        etStreetNo.setText(sharedPreferences1.getString("street_no", ""));
        etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
        etLandline.setText(sharedPreferences1.getString("land_line", ""));
        etEmail.setText(sharedPreferences1.getString("email", ""));
        // The PAN input and its label are hidden on this page, even though a PAN text watcher is
        // still attached.
        etPan.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txtPan)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txtPan)).setVisibility(View.GONE);
        ((EditText) view.findViewById(R.id.etPan)).setVisibility(View.GONE);
        // Html.fromHtml with a flags argument exists only from API 24 (N), so older devices use
        // the single-argument form; both branches build the same bold grey label followed by a
        // coloured superscript asterisk marking a required field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtOfficeNo)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.gram_panchayat_address) + "</b></font> <font color=#ed5564><sup>*</sup></font>",Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>",Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>",Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.post) + "</b></font> <font color=#ed5564><sup>*</sup></font>",Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>",Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>",Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.cluster_code) + ": </b></font> <font color=#ed5564><sup>*</sup></font>",Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>",Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.txtOfficeNo)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.gram_panchayat_address) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.post) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>"
                    + context.getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Builds a fresh rule set from the current contents of the form: email, landline and second
     * mobile are checked only when filled, while the first mobile, the office address and all four
     * spinners are always required.
     */
    private void validation() {
        // BASIC style shows each failure as an error on the field itself; the spinners use the
        // custom callbacks below to do the same on their selected item view.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // An empty email is allowed; a non-empty one must match the Android Patterns.EMAIL_ADDRESS
        // pattern.
        if (!etEmail.getText().toString().equalsIgnoreCase("")) {
            mAwesomeValidation.addValidation(activity, R.id.etEmail,
                    Patterns.EMAIL_ADDRESS, R.string.err_email);
        }
        // Ten-digit pattern shared by the landline, the second mobile and the first mobile; all
        // three use the same error text.
        String regexStr = "[0-9]{10}";
        if (!etLandline.getText().toString().equalsIgnoreCase("")) {
            mAwesomeValidation.addValidation(activity, R.id.etLandline, regexStr, R.string.err_mobile_no1);
        }
        if (!etMobile2.getText().toString().equalsIgnoreCase("")) {
            mAwesomeValidation.addValidation(activity, R.id.etMobile2, regexStr, R.string.err_mobile_no1);
        }
        // Passes for any text with at least one non-whitespace character: "  " fails, " 98"
        // passes. It is used as a not-blank check.
        String regexStr1 = ("(?m)^\\s*\\S+[\\s\\S]*$");
        // The first mobile gets two rules: the not-blank rule with its own message, then the
        // ten-digit rule, so an empty field and a wrongly formatted one show different errors.
        mAwesomeValidation.addValidation(activity, R.id.etMobile1, regexStr1, R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etMobile1, regexStr, R.string.err_mobile_no1);
        // Each spinner rule has three parts: compare passes when the selected text is not the
        // placeholder, execute marks the failure, and reset clears the mark when the check passes
        // again.
        mAwesomeValidation.addValidation(activity, R.id.spVillage, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                // The check is on display text, so a real entry whose name equals the placeholder
                // text (case ignored) would also fail.
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // The selected view of a spinner is the item TextView from spinner_item, so the
                // error icon and red colour appear on the shown text; focus is then moved to the
                // spinner so the user sees which list is missing.
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                // Resets the item text to black and removes the error when the spinner passes
                // validation.
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_village);
        // Post spinner rule, the same as the village rule apart from its error message.
        mAwesomeValidation.addValidation(activity, R.id.spPost, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_post);
        mAwesomeValidation.addValidation(activity, R.id.spTaluka, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);
        mAwesomeValidation.addValidation(activity, R.id.spDistrict, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView errorText = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_district);
        // The office address field uses the same not-blank pattern as the first mobile, with its
        // own error message.
        mAwesomeValidation.addValidation(activity, R.id.etOfficeNo, ("(?m)^\\s*\\S+[\\s\\S]*$"), R.string.err_house_no);
    }

    /**
     * Loads the posts for the current district and taluka IDs; whether it succeeds or fails it
     * then starts the village request, so villages always load after the post reply has come back.
     */
    private void getPosts() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.agri-registry.example/app/APPData/CommanAPI.asmx/GetPostMaster",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getVillages runs before the post list is rebuilt, so it is started
                            // even if the reply below fails to parse.
                            getVillages();
                            post.clear();
                            postID.clear();
                            // The placeholder is taken from resources here instead of from the old
                            // list, and postId is set back to it so a post from the previous
                            // taluka is never sent.
                            postID.add(context.getResources().getString(R.string.select_string));
                            postId = context.getResources().getString(R.string.select_string);
                            post.add(context.getResources().getString(R.string.select_string));
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                post.add(jsonObject.getString("Value"));
                                postID.add(jsonObject.getString("KeyID"));
                            }
                            spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                            // Restores the saved post by ID; this selection fires the post
                            // listener, which then fetches the matching pin code.
                            spPost.setSelection(Config.getIndex(sharedPreferences1.getString("post_id", context.getResources()
                                    .getString(R.string.select_string)), postID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the village load still starts and the post spinner is given a new
                // adapter over whatever the post list currently holds.
                getVillages();
                spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> map = new Hashtable<>();
                map.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Both the district and the taluka ID are sent, read from the fields when the body
                // is built.
                map.put("City_ID", districtId);
                map.put("TalukaID", talukaId);
                map.put("Lang", context.getResources().getString(R.string.lang));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(RegisteredAddressCommunity.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the villages for the current district and taluka IDs into the village spinner and
     * restores the saved village; it is only started from getPosts.
     */
    private void getVillages() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.agri-registry.example/app/APPData/CommanAPI.asmx/GetVillage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Reads entry 0 before clearing, relying on the village list always
                            // starting with the placeholder, so the placeholder survives the
                            // rebuild.
                            String select = village.get(0);
                            village.clear();
                            villageID.clear();
                            villageID.add(select);
                            village.add(select);
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                village.add(jsonObject.getString("Value"));
                                villageID.add(jsonObject.getString("KeyID"));
                            }
                            spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                            // The default passed when nothing is saved is the placeholder text,
                            // which sits at index 0 of villageID; selecting a saved village fires
                            // its listener and loads the cluster code.
                            spVillage.setSelection(Config.getIndex(sharedPreferences1.getString("village_id", context.getResources()
                                    .getString(R.string.select_string)), villageID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner is rebound to the current village list and the user is
                // told through a dialog.
                spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                // Tell the user the villages could not be loaded
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                final Map<String, String> map = new Hashtable<>();
                map.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Uses the same district and taluka parameters as the post request, so posts and
                // villages always refer to the same taluka.
                map.put("City_ID", districtId);
                map.put("TalukaID", talukaId);
                map.put("Lang", context.getResources().getString(R.string.lang));
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(RegisteredAddressCommunity.class);
        queue.add(stringRequest);
    }
}
