/*
 * Collects and submits the correspondence address step of a registration form: district, taluka,
 * post and village spinners that fill in a cascade from web requests, plus text fields for office,
 * street, pin code, cluster code and phone numbers. Picking a district fetches talukas, picking a
 * taluka fetches posts, and the post reply then fetches villages, while picking a post or a
 * village fetches its pin code or cluster code. A checkbox copies the values kept in the
 * "Registered Address Details" preferences and locks the fields. Continue validates and posts
 * everything, and on success stores the values in the "Correspondence Address Details" preferences
 * and asks the host to move its pager on.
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
import com.brivaro.dbt_pocra.util.AppLogger;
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
 * Each spinner keeps two parallel lists, a display list of names and an id list, where index 0 of
 * both holds the select placeholder and index i of the names matches index i of the ids. Every
 * listener turns a spinner position into an id by reading the id list at that same position. Every
 * Volley request is tagged with this fragment so onDestroy can cancel all of them.
 */
public class CorrespondenceAddressFPO extends Fragment {
    public Button btnContinue, btnPrevious;
    private EditText etOfficeNo, etStreetNo, etPinCode, etClusterCode, etMobile1, etMobile2, etLandline, etEmail, etPan;
    private Context context;
    private View view;
    private Spinner spDistrict, spTaluka, spPost, spVillage;
    private CheckBox chkSame;
    /**
     * Display lists bound to the four spinners through ArrayAdapter; each is rebuilt in place with
     * the placeholder at index 0.
     */
    private ArrayList<String> districts, talukas, post, village;
    private LinearLayout llAddress;
    private Activity activity;
    /**
     * Page index passed to the host after a successful save. It is set back to 3 right after that
     * navigation, so any other value assigned to it beforehand affects only one save.
     */
    public static int newPageNumber = 3;

    /**
     * Rebuilt by each validation() call; the Continue button calls validation() before validate(),
     * so the check always uses a fresh set of rules.
     */
    private AwesomeValidation mAwesomeValidation;
    /**
     * Id lists parallel to districts, talukas, village and post. Index 0 holds the placeholder
     * text rather than a real id, so position 0 never yields a usable id.
     */
    private ArrayList<String> districtsID, talukasID, villageID, postID;
    /**
     * Ids of the current selections, sent by save() and read by the post and village requests when
     * their bodies are built. talukaId and postId go back to the placeholder text whenever a new
     * taluka or post list arrives, until a real item is picked.
     */
    private String districtId, talukaId, villageId, postId;
    /**
     * sharedPreferences holds the registration id, sharedPreferences1 the saved correspondence
     * address plus its "change" and "sameAsRegistered" flags, and sharedPreferences2 the
     * registered address that the checkbox copies.
     */
    private SharedPreferences sharedPreferences, sharedPreferences1, sharedPreferences2;
    private RequestQueue queue;
    /**
     * Created by save(); onDestroy hides it only when save() has run at least once.
     */
    private CustomProgressDialogOne customProgressDialogOne;

    private Callback mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the host context to Callback, so attaching to a host that does not implement it
        // throws ClassCastException.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // mCallback stays null until the next onAttach; the Previous button and a successful save
        // both call it, so they rely on the fragment being attached.
        mCallback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.registered_address_fpo, container, false);

        context = view.getContext();
        // The cast assumes the inflated view's context is an Activity.
        activity = (Activity) view.getContext();
        // The queue is made once per fragment instance and shared by every request in this file;
        // onDestroy stops it.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        sharedPreferences = context.getSharedPreferences("registration", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Correspondence Address Details", Context.MODE_PRIVATE);
        sharedPreferences2 = context.getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);

        // Fresh lists on each view creation. Lookups below index the id lists by spinner position,
        // so names and ids must always be added in pairs and in the same order.
        districts = new ArrayList<String>();
        districtsID = new ArrayList<String>();
        talukas = new ArrayList<String>();
        talukasID = new ArrayList<String>();
        village = new ArrayList<String>();
        villageID = new ArrayList<String>();
        post = new ArrayList<String>();
        postID = new ArrayList<String>();

        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
        etOfficeNo = (EditText) view.findViewById(R.id.etOfficeNo);
        etStreetNo = (EditText) view.findViewById(R.id.etStreetNo);
        etPinCode = (EditText) view.findViewById(R.id.etPinCode);
        etClusterCode = (EditText) view.findViewById(R.id.etClusterCode);
        etMobile1 = (EditText) view.findViewById(R.id.etMobile1);
        etMobile2 = (EditText) view.findViewById(R.id.etMobile2);
        etLandline = (EditText) view.findViewById(R.id.etLandline);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPan = (EditText) view.findViewById(R.id.etPan);
        spDistrict = (Spinner) view.findViewById(R.id.spDistrict);
        spTaluka = (Spinner) view.findViewById(R.id.spTaluka);
        spVillage = (Spinner) view.findViewById(R.id.spVillage);
        spPost = (Spinner) view.findViewById(R.id.spPost);
        chkSame = (CheckBox) view.findViewById(R.id.chkSame);
        llAddress = (LinearLayout) view.findViewById(R.id.llAddress);

        // Taluka, village and post spinners start with only the placeholder so they show something
        // before any data arrives; the district spinner gets its adapter only when the district
        // request answers.
        talukas.add(context.getResources().getString(R.string.select_string));
        talukasID.add(context.getResources().getString(R.string.select_string));
        spTaluka.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));

        village.add(context.getResources().getString(R.string.select_string));
        villageID.add(context.getResources().getString(R.string.select_string));
        spVillage.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, village));

        post.add(context.getResources().getString(R.string.select_string));
        postID.add(context.getResources().getString(R.string.select_string));
        spPost.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, post));

        // Sets label texts and field visibility before any listener is attached.
        init();

        chkSame.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Copy first, then lock: the registered values are written into the fields while
                // the views are still enabled.
                if (isChecked == true) {
                    sameAsRegistered();
                    // getTouchables returns touchable descendants of llAddress; the EditText and
                    // Spinner ones are disabled, along with the FrameLayout each spinner sits in.
                    // The cast throws ClassCastException if a spinner's parent is not a
                    // FrameLayout.
                    ArrayList<View> editViews = llAddress.getTouchables();
                    for (View view : editViews) {
                        if (view instanceof EditText) {
                            ((EditText) view).setEnabled(false);
                        }
                        if (view instanceof Spinner) {
                            Spinner spinner = ((Spinner) view);
                            spinner.setEnabled(false);
                            FrameLayout frameLayout = (FrameLayout) spinner.getParent();
                            frameLayout.setEnabled(false);
                        }
                    }
                } else {
                    // Unchecking re-enables each field by name instead of looping over
                    // getTouchables, because disabled views are not returned as touchables. The
                    // copied values stay in the fields for the user to edit.
                    etOfficeNo.setEnabled(true);
                    etStreetNo.setEnabled(true);
                    etPinCode.setEnabled(true);
                    etClusterCode.setEnabled(true);
                    etMobile1.setEnabled(true);
                    etMobile2.setEnabled(true);
                    etLandline.setEnabled(true);
                    etEmail.setEnabled(true);
                    etPan.setEnabled(true);

                    spDistrict.setEnabled(true);
                    // Each spinner's FrameLayout parent is re-enabled too, mirroring the locking
                    // branch.
                    FrameLayout frameLayout = (FrameLayout) spDistrict.getParent();
                    frameLayout.setEnabled(true);

                    spTaluka.setEnabled(true);
                    FrameLayout frameLayout1 = (FrameLayout) spTaluka.getParent();
                    frameLayout1.setEnabled(true);

                    spPost.setEnabled(true);
                    FrameLayout frameLayout2 = (FrameLayout) spPost.getParent();
                    frameLayout2.setEnabled(true);

                    spVillage.setEnabled(true);
                    FrameLayout frameLayout3 = (FrameLayout) spVillage.getParent();
                    frameLayout3.setEnabled(true);
                }
            }
        });

        // Loads the district list once per view creation; the body carries the security key
        // resource, a fixed State_ID and the language resource.
        StringUTF8Request getDistricts = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetCityPoCRA",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both lists are cleared and the placeholder added back first, so a
                            // repeated reply never duplicates entries and index 0 stays the
                            // placeholder.
                            districts.clear();
                            districtsID.clear();
                            districts.add(context.getResources().getString(R.string.select_string));
                            districtsID.add(context.getResources().getString(R.string.select_string));
                            // Expects a JSON array of objects with Value as the shown name and
                            // KeyID as the id; for example [{"Value":"A","KeyID":"5"}] gives
                            // districts [placeholder, A] and districtsID [placeholder, 5].
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                districts.add(jsonObject.getString("Value"));
                                districtsID.add(jsonObject.getString("KeyID"));
                            }
                            // Binding the adapter makes the spinner report a selection once laid
                            // out, which runs the district listener below.
                            spDistrict.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
                        } catch (JSONException e) {
                            // If parsing fails the adapter is not replaced, so the district
                            // spinner keeps whatever it showed before; the message is appended to
                            // the app log.
                            AppLogger.appendLog(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any network or server error shows the generic connection alert.
                        Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Form body of the POST. Hashtable rejects null keys and values, so every value
                // put here must be non-null when Volley builds the body.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("State_ID", "27");
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // A 120000 ms timeout with a maximum retry count of -1, so Volley makes a single attempt
        // and gives up on the first timeout or error. Every request in this file uses this policy.
        getDistricts.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Tagged with the fragment so the cancel filter in onDestroy matches it.
        getDistricts.setTag(this);
        queue.add(getDistricts);

        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Marks the form as edited when the chosen district's text differs, ignoring case,
                // from the one last saved. A missing saved value defaults to the placeholder, so
                // the first real pick sets the flag while an untouched placeholder does not.
                if (!sharedPreferences1.getString("district", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spDistrict.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                // Only a real district fetches talukas.
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // position indexes districtsID directly because both lists were filled in the
                    // same order; position is final so the request body reads the same index
                    // later.
                    districtId = districtsID.get(position);
                    StringUTF8Request getTaluka = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetTaluka",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Same rebuild as for districts: clear both lists, then
                                        // the placeholder at index 0.
                                        talukas.clear();
                                        talukasID.clear();
                                        talukasID.add(context.getResources().getString(R.string.select_string));
                                        // talukaId goes back to the placeholder so the id of a
                                        // taluka from the previous district is not sent if no new
                                        // taluka gets picked.
                                        talukaId = context.getResources().getString(R.string.select_string);
                                        talukas.add(context.getResources().getString(R.string.select_string));
                                        JSONArray jsonArray = new JSONArray(response);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            talukas.add(jsonObject.getString("Value"));
                                            talukasID.add(jsonObject.getString("KeyID"));
                                        }
                                        // Re-selects the taluka whose id is stored: the registered
                                        // address when the checkbox is ticked, otherwise the saved
                                        // correspondence address. That selection runs the taluka
                                        // listener, which carries the cascade on to posts and
                                        // villages.
                                        spTaluka.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                                        if (chkSame.isChecked()) {
                                            spTaluka.setSelection(Config.getIndex(sharedPreferences2.getString("taluka_id", context.getResources().getString(R.string.select_string)), talukasID));
                                        } else {
                                            spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("taluka_id", context.getResources().getString(R.string.select_string)), talukasID));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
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
                            params.put("SecurityKey", getResources().getString(R.string.security_key));
                            // City_ID is the district id at the captured position, read when
                            // Volley builds the body.
                            params.put("City_ID", districtsID.get(position));
                            params.put("Lang", getResources().getString(R.string.lang));
                            return params;
                        }
                    };

                    getTaluka.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    getTaluka.setTag(CorrespondenceAddressFPO.this);
                    queue.add(getTaluka);
                } else {
                    // Placeholder district: the taluka spinner is reset to show only the
                    // placeholder.
                    talukas.clear();
                    talukas.add(context.getResources().getString(R.string.select_string));
                    spTaluka.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same change rule for the taluka, compared with the name stored under "taluka".
                if (!sharedPreferences1.getString("taluka", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spTaluka.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }

                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // The id is stored before getPosts runs, because getPosts and getVillages read
                    // talukaId and districtId when their bodies are built.
                    talukaId = talukasID.get(position);
                    getPosts();
                } else {
                    // Placeholder taluka: the post and village spinners are reset to show only the
                    // placeholder.
                    post.clear();
                    post.add(context.getResources().getString(R.string.select_string));
                    spPost.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                    village.clear();
                    village.add(context.getResources().getString(R.string.select_string));
                    spVillage.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Same change rule for the village, compared with the name stored under "village".
                if (!sharedPreferences1.getString("village", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spVillage.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }

                // A placeholder village empties the cluster code; a real one fetches the code for
                // the village id at that position.
                if (spVillage.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    etClusterCode.setText("");
                } else {
                    // villageId is what save() sends as CorresVillage.
                    villageId = villageID.get(position);
                    //PARAMS: villageID
                    StringUTF8Request getClusterCode = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetVillageWiseCluster",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Only the first element's Value is read; an empty array
                                        // makes getJSONObject(0) throw JSONException, which
                                        // empties the field.
                                        JSONArray jsonArray = new JSONArray(response);
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        etClusterCode.setText(jsonObject.getString("Value"));
                                    } catch (JSONException e) {
                                        etClusterCode.setText("");
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed lookup empties the cluster code rather than leaving
                                    // the previous village's value.
                                    etClusterCode.setText("");
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new Hashtable<>();
                            params.put("SecurityKey", getResources().getString(R.string.security_key));
                            params.put("VillageID", villageID.get(position));
                            params.put("Lang", getResources().getString(R.string.lang));
                            return params;
                        }
                    };

                    getClusterCode.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    getClusterCode.setTag(CorrespondenceAddressFPO.this);
                    queue.add(getClusterCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spPost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Same change rule for the post, compared with the name stored under "post".
                if (!sharedPreferences1.getString("post", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spPost.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                // A placeholder post empties the pin code; a real one fetches the pin for the post
                // id at that position.
                if (spPost.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    etPinCode.setText("");
                } else {
                    postId = postID.get(position);
                    StringUTF8Request getPinCode = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetPostWisePin",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // As with the cluster code, only the first element is used
                                        // and an empty array empties the pin code.
                                        JSONArray jsonArray = new JSONArray(response);
                                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                                        etPinCode.setText(jsonObject.getString("Value"));
                                    } catch (JSONException e) {
                                        etPinCode.setText("");
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed lookup empties the pin code so it never shows the
                                    // previous post's value.
                                    etPinCode.setText("");
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new Hashtable<>();
                            params.put("SecurityKey", getResources().getString(R.string.security_key));
                            params.put("Post_ID", postID.get(position));
                            params.put("Lang", getResources().getString(R.string.lang));
                            return params;
                        }
                    };

                    getPinCode.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    getPinCode.setTag(CorrespondenceAddressFPO.this);
                    queue.add(getPinCode);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validation() rebuilds the rules on each click and validate() then checks them;
                // save() runs only when all rules pass.
                validation();
                if (mAwesomeValidation.validate()) {
                    save();
                }
            }
        });
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to pager page 1 without validating or saving.
                mCallback.setViewPagerCurrentPage(1);
            }
        });
        etOfficeNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Sets the change flag when the text differs, ignoring case, from the value saved
                // under "office_no", with an empty default. For example a saved "12A" and a typed
                // "12a" count as equal and set nothing. These watchers never clear the flag; only
                // a successful save() does.
                if (!sharedPreferences1.getString("office_no", "").equalsIgnoreCase(etOfficeNo.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etStreetNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule against the value saved under "street_no".
                if (!sharedPreferences1.getString("street_no", "").equalsIgnoreCase(etStreetNo.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etMobile1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule against the value saved under "mobile1".
                if (!sharedPreferences1.getString("mobile1", "").equalsIgnoreCase(etMobile1.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etMobile2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule against the value saved under "mobile2".
                if (!sharedPreferences1.getString("mobile2", "").equalsIgnoreCase(etMobile2.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etLandline.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule against the value saved under "land_line".
                if (!sharedPreferences1.getString("land_line", "").equalsIgnoreCase(etLandline.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Hides the progress dialog if save() created one, cancels every request tagged with this
        // fragment so no reply is delivered after destruction, then stops the queue.
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancel all pending requests tagged with this fragment
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Tags are compared with equals, which matches both this and
                // CorrespondenceAddressFPO.this as used when tagging.
                return CorrespondenceAddressFPO.this.equals(request.getTag());
            }
        });
        queue.stop();
    }

    private void save() {
        // A new dialog is made on every save and stays shown until the reply or error arrives.
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request save = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/OtherCorrespondenceAddress",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is hidden before parsing, so a malformed reply still
                            // dismisses it.
                            customProgressDialogOne.hideCustomDialog();
                            JSONArray jsonArray = new JSONArray(response);
                            // Only the first object of the reply array is examined.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Success is detected by MessageType containing the server's success
                            // marker text; any other reply shows that object's Message in an alert
                            // and stays on this page.
                            if (jsonObject.getString("MessageType").contains("Sucess")) {

                                // Clears the change flag and stores names and ids separately: the
                                // spinner listeners compare names, while reset() and the cascade
                                // replies re-select items by id. Each put uses its own editor and
                                // apply(), so each write is queued on its own.
                                sharedPreferences1.edit().putBoolean("change", false).apply();
                                sharedPreferences1.edit().putBoolean("sameAsRegistered", chkSame.isChecked()).apply();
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

                                // Navigates to whatever newPageNumber holds, then restores it to
                                // 3.
                                mCallback.setViewPagerCurrentPage(newPageNumber);
                                newPageNumber = 3;
                            } else {
                                Config.alertDialog(context, jsonObject.getString("Message"));
                            }
                        } catch (JSONException e) {
                            // A malformed reply is logged and reported with the generic connection
                            // alert.
                            AppLogger.appendLog(e.getMessage());
                            Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server errors hide the dialog and show the generic connection
                        // alert; nothing is stored.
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Registration id from the "registration" preferences; an empty string is sent if
                // none was stored.
                params.put("PoRegistrationID", sharedPreferences.getString("registration_id", ""));

                // The checkbox state is sent as the text "true" or "false".
                if (chkSame.isChecked()) {
                    params.put("SameAsAddress", "true");
                } else {
                    params.put("SameAsAddress", "false");
                }
                params.put("CorresOfficeNo", etOfficeNo.getText().toString());
                params.put("CorresStreetNo", etStreetNo.getText().toString());
                // Ids, not names, are sent for the four spinners, so each must have been set by
                // its listener; a null id makes Hashtable throw NullPointerException here.
                params.put("CorresDistrict", districtId);
                params.put("CorresTaluka", talukaId);
                params.put("CorresPost", postId);
                params.put("CorresPinCode", etPinCode.getText().toString());
                params.put("CorresVillage", villageId);
                params.put("CorresCLUSTERCODE", etClusterCode.getText().toString());
                params.put("CorresMobile1", etMobile1.getText().toString());
                params.put("CorresMobile2", etMobile2.getText().toString());
                params.put("CorresLandlineNo", etLandline.getText().toString());
                // Every request in this file sends the same language resource.
                params.put("Lang", getResources().getString(R.string.lang));

                return params;
            }
        };

        save.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        save.setTag(this);
        queue.add(save);
    }

    /**
     * Fills the form from the registered address preferences. Spinner positions come from
     * Config.getIndex over the current id lists; taluka, post and village lists may still hold
     * only the placeholder at that moment, and the cascade replies later re-select the registered
     * ids because the checkbox is ticked.
     */
    public void sameAsRegistered() {
        sharedPreferences2 = context.getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);

        etOfficeNo.setText(sharedPreferences2.getString("office_no", ""));
        etStreetNo.setText(sharedPreferences2.getString("street_no", ""));

        etMobile1.setText(sharedPreferences2.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences2.getString("mobile2", ""));
        etLandline.setText(sharedPreferences2.getString("land_line", ""));

        etPinCode.setText(sharedPreferences2.getString("pin_code", ""));
        etClusterCode.setText(sharedPreferences2.getString("cluster_code", ""));

        // District first: its selection runs the district listener, which reloads talukas and then
        // restores the stored taluka id.
        spDistrict.setSelection(Config.getIndex(sharedPreferences2.getString("district_id", context.getResources().getString(R.string.select_string)), districtsID));
        spTaluka.setSelection(Config.getIndex(sharedPreferences2.getString("taluka_id", context.getResources().getString(R.string.select_string)), talukasID));
        spPost.setSelection(Config.getIndex(sharedPreferences2.getString("post_id", context.getResources().getString(R.string.select_string)), postID));
        spVillage.setSelection(Config.getIndex(sharedPreferences2.getString("village_id", context.getResources().getString(R.string.select_string)), villageID));
    }

    /**
     * Restores the form from the saved correspondence address and rebuilds the validation rules
     * without running them.
     */
    public void reset() {
        sharedPreferences1 = context.getSharedPreferences("Correspondence Address Details", Context.MODE_PRIVATE);
        // Restoring the checkbox first matters: if the state changes to ticked, its listener
        // copies the registered address and locks the fields, and the lines below then overwrite
        // the text with the saved correspondence values. setChecked notifies the listener only
        // when the state actually changes.
        chkSame.setChecked(sharedPreferences1.getBoolean("sameAsRegistered", false));
        etOfficeNo.setText(sharedPreferences1.getString("office_no", ""));
        etStreetNo.setText(sharedPreferences1.getString("street_no", ""));

        etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
        etLandline.setText(sharedPreferences1.getString("land_line", ""));

        etPinCode.setText(sharedPreferences1.getString("pin_code", ""));
        etClusterCode.setText(sharedPreferences1.getString("cluster_code", ""));

        // Selections are restored by stored id, not by name, through the same cascade as in
        // sameAsRegistered.
        spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id", context.getResources().getString(R.string.select_string)), districtsID));
        spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("taluka_id", context.getResources().getString(R.string.select_string)), talukasID));
        spPost.setSelection(Config.getIndex(sharedPreferences1.getString("post_id", context.getResources().getString(R.string.select_string)), postID));
        spVillage.setSelection(Config.getIndex(sharedPreferences1.getString("village_id", context.getResources().getString(R.string.select_string)), villageID));
        // Rules are rebuilt so the next validate() uses the restored views.
        validation();
    }

    /**
     * Adapts the shared layout for this step: shows the same-as-registered checkbox, hides the
     * email and PAN fields with their labels, and writes the field labels as HTML.
     */
    private void init() {
        chkSame.setVisibility(View.VISIBLE);
        etPan.setVisibility(View.GONE);
        etEmail.setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txtEmail)).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.txtPan)).setVisibility(View.GONE);
        // Html.fromHtml with a mode flag needs API 24 (N); older devices use the single-argument
        // form, so both branches must be changed together when a label changes.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtOfficeNo)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.office_no) + "</b></font> <font color=#ed5564>" + "</font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.post) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

        } else {
            ((TextView) view.findViewById(R.id.txtOfficeNo)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.office_no) + "</b></font> <font color=#ed5564>" + "</font>"));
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
     * Builds a fresh AwesomeValidation in BASIC style with four spinner rules and one text rule.
     * Each spinner rule passes when the selected item's text is not the placeholder, compared
     * ignoring case, so a spinner still showing only the placeholder fails.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        mAwesomeValidation.addValidation(spVillage, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                if (!((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    return true;
                }
                return false;
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // On failure the error is shown on the spinner's selected TextView, its text turns
                // red and the spinner is made focusable and takes focus; the cast assumes the
                // selected item view is a TextView.
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(validationHolder.getErrMsg());
                selectedTextView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                // Resetting clears the error and returns the selected text to black.
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(null);
                selectedTextView.setTextColor(Color.BLACK);
            }
        }, context.getString(R.string.err_sp_village));

        // Same rule for the post spinner.
        mAwesomeValidation.addValidation(spPost, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                if (!((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    return true;
                }
                return false;
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(validationHolder.getErrMsg());
                selectedTextView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(null);
                selectedTextView.setTextColor(Color.BLACK);
            }
        }, context.getString(R.string.err_sp_post));

        // Same rule for the taluka spinner.
        mAwesomeValidation.addValidation(spTaluka, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                if (!((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    return true;
                }
                return false;
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(validationHolder.getErrMsg());
                selectedTextView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(null);
                selectedTextView.setTextColor(Color.BLACK);
            }
        }, context.getString(R.string.err_sp_taluka));

        // Same rule for the district spinner.
        mAwesomeValidation.addValidation(spDistrict, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                if (!((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    return true;
                }
                return false;
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(validationHolder.getErrMsg());
                selectedTextView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView selectedTextView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                selectedTextView.setError(null);
                selectedTextView.setTextColor(Color.BLACK);
            }
        }, context.getString(R.string.err_sp_district));

        // The office number must contain at least one non-whitespace character: "   " fails, while
        // " 12 B" passes.
        mAwesomeValidation.addValidation(etOfficeNo, "(?m)^\\s*\\S+[\\s\\S]*$", context.getString(R.string.err_house_no));
    }

    /**
     * Fetches posts for the current districtId and talukaId. Its reply, success or error, starts
     * the village request, so villages are requested only after the post request has finished.
     */
    private void getPosts() {
        StringUTF8Request getPosts = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetPostMaster",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // getVillages is started before parsing, so a malformed post reply
                            // still loads villages.
                            getVillages();
                            post.clear();
                            postID.clear();
                            postID.add(context.getResources().getString(R.string.select_string));
                            // postId goes back to the placeholder until a post from the new list
                            // is picked.
                            postId = context.getResources().getString(R.string.select_string);
                            post.add(context.getResources().getString(R.string.select_string));
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                post.add(jsonObject.getString("Value"));
                                postID.add(jsonObject.getString("KeyID"));
                            }
                            spPost.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                            if (chkSame.isChecked()) {
                                // Re-selects the stored post id from the registered address when
                                // ticked, otherwise from the saved correspondence address; that
                                // selection runs the post listener, which fetches the pin code.
                                spPost.setSelection(Config.getIndex(sharedPreferences2.getString("post_id", context.getResources().getString(R.string.select_string)), postID));
                            } else {
                                spPost.setSelection(Config.getIndex(sharedPreferences1.getString("post_id", context.getResources().getString(R.string.select_string)), postID));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error villages are still requested and the post spinner is re-bound
                        // to its current list.
                        getVillages();
                        spPost.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Both ids are read when the body is built, so they reflect the latest district
                // and taluka picks.
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        getPosts.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getPosts.setTag(this);
        queue.add(getPosts);
    }

    /**
     * Fetches villages for the same districtId and talukaId as getPosts and rebuilds the village
     * lists in place.
     */
    private void getVillages() {
        StringUTF8Request getVillages = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetVillage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The current first entry, the placeholder, is kept and put back at
                            // index 0 of both lists; village is never empty here because every
                            // place that clears it adds the placeholder back.
                            String selectString = village.get(0);
                            village.clear();
                            villageID.clear();
                            villageID.add(selectString);
                            village.add(selectString);
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                village.add(jsonObject.getString("Value"));
                                villageID.add(jsonObject.getString("KeyID"));
                            }
                            spVillage.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                            if (chkSame.isChecked()) {
                                // Re-selects the stored village id by the same checkbox rule as
                                // posts; that selection runs the village listener, which fetches
                                // the cluster code.
                                spVillage.setSelection(Config.getIndex(sharedPreferences2.getString("village_id", context.getResources().getString(R.string.select_string)), villageID));
                            } else {
                                spVillage.setSelection(Config.getIndex(sharedPreferences1.getString("village_id", context.getResources().getString(R.string.select_string)), villageID));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error the village spinner is re-bound to its current list and the
                        // generic connection alert is shown.
                        spVillage.setAdapter(new ArrayAdapter(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                        Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        getVillages.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getVillages.setTag(this);
        queue.add(getVillages);
    }
}
