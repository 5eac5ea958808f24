/*
 * Edits a registrant's basic details. These cover an address picked through linked district,
 * taluka, post and village spinners, contact numbers, email, PAN, caste category and disability,
 * with Base64-encoded certificate uploads. Stored values in the "user_details" SharedPreferences
 * prefill the form, and each edit is compared against them to raise a shared "change" flag. A
 * district choice loads talukas, a taluka loads posts and then villages, and village and post
 * choices fill the cluster and pin code fields, all through Volley POST requests tagged with this
 * class. Continue builds validation rules from the rows now visible, then save posts everything,
 * rewrites the preferences, clears the flag and asks the host Callback to move the pager.
 */
package com.brivaro.dbt_pocra.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.google.common.collect.Range;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement Callback, since onAttach casts its context to that type.
 * Navigation between pager pages goes only through that interface.
 */
public class EditBasicDetailsFarmer extends Fragment {

    private View view;
    private Context context;
    private Activity activity;
    /**
     * The "user_details" store. It prefills the form, is the baseline every listener compares
     * against to set "change", and is rewritten field by field after a successful save.
     */
    private SharedPreferences sharedPreferences1;
    private TextView txtCategoryCertificate, etDisabilityCertificate;
    private RadioGroup rgHandicap;
    private RadioButton rdHandicap;
    private EditText etHouseNo, etStreetNo, etMobile1, etMobile2, etLandLine, etEmail, etPan, etDisabilityPercent, etClusterCode, etPinCode;
    /**
     * Host activity as a Callback, set in onAttach and nulled in onDetach. The Previous button and
     * a successful save call it to switch pager pages.
     */
    private Callback mCallback;
    /**
     * Each name list runs parallel to its ID list, and index 0 of both holds the select_string
     * entry. A spinner position therefore indexes the ID list directly: districts[3] is shown and
     * districtsID[3] is sent.
     */
    private ArrayList<String> districts, categories, talukas, village, post, districtsID, talukasID, villageID, categoriesID, postID;
    /**
     * One queue per created view. onDestroy cancels this class's requests, stops the queue and
     * sets it to null, and setUserVisibleHint treats null as "not ready to load".
     */
    private RequestQueue queue;
    private CustomProgressDialogOne customProgressDialogOne;
    private Spinner spCategory, spTaluka, spDistrict, spVillage, spPost;
    /**
     * The ID strings track the current spinner choices and are sent by save. documentFile holds
     * the Base64 disability certificate and documentFile1 the Base64 category certificate; both
     * start empty on each view creation.
     */
    private String districtId, talukaId, villageId, postId, categoryId, documentFile, documentFile1;
    public static boolean permission;
    private LinearLayout llCategoryCertificate, llDisabilityPercentage, llDisabilityCertificate;
    public Button btnContinue, btnPrevious;
    AwesomeValidation mAwesomeValidation;
    /**
     * Pager page index requested through mCallback once a save succeeds.
     */
    public static int newPageNumber = 2;
    /**
     * Scratch state shared by every onActivityResult branch: filename is the last picked file's
     * name and count is the number of dots in it.
     */
    int count = 0;
    String filename;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // context and activity both come from the inflated view, so they refer to the same hosting
        // activity; activity is what the validation rules and Config.compressImage receive.
        view = inflater.inflate(R.layout.farmer_basic_details, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // The queue is only created when null, so it is not replaced if the view is recreated
        // before onDestroy has run.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        permission = true;
        categories = new ArrayList<>();
        categoriesID = new ArrayList<>();
        village = new ArrayList<>();
        villageID = new ArrayList<>();
        districts = new ArrayList<>();
        districtsID = new ArrayList<>();
        talukas = new ArrayList<>();
        talukasID = new ArrayList<>();
        post = new ArrayList<>();
        postID = new ArrayList<>();
        // Both documents start empty. A certificate name restored from preferences alone leaves
        // the matching upload parameter as an empty string unless a file is picked again in this
        // view.
        documentFile = "";
        documentFile1 = "";
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
        Button btnDisabilityCertificate = (Button) view.findViewById(R.id.btnDisabilityCertificate);
        Button btnCategoryCertificate = (Button) view.findViewById(R.id.btnCategoryCertificate);
        etDisabilityCertificate = (TextView) view.findViewById(R.id.etDisabilityCertificate);
        txtCategoryCertificate = (TextView) view.findViewById(R.id.txtCategoryCertificate);
        txtCategoryCertificate.setText(context.getResources().getString(R.string.no_file_chosen));
        etDisabilityCertificate.setText(context.getResources().getString(R.string.no_file_chosen));
        spCategory = (Spinner) view.findViewById(R.id.spCategory);
        spDistrict = (Spinner) view.findViewById(R.id.spDistrict);
        spTaluka = (Spinner) view.findViewById(R.id.spTaluka);
        spVillage = (Spinner) view.findViewById(R.id.spVillage);
        spPost = (Spinner) view.findViewById(R.id.spPost);
        llCategoryCertificate = (LinearLayout) view.findViewById(R.id.llCategoryCertificate);
        llDisabilityPercentage = (LinearLayout) view.findViewById(R.id.llDisabilityPercentage);
        llDisabilityCertificate = (LinearLayout) view.findViewById(R.id.llDisabilityCertificate);
        rgHandicap = (RadioGroup) view.findViewById(R.id.rgHandicap);
        etDisabilityPercent = (EditText) view.findViewById(R.id.etDisabilityPercent);
        etClusterCode = (EditText) view.findViewById(R.id.etClusterCode);
        etPinCode = (EditText) view.findViewById(R.id.etPinCode);
        etHouseNo = (EditText) view.findViewById(R.id.etHouseNo);
        etStreetNo = (EditText) view.findViewById(R.id.etStreetNo);
        etMobile1 = (EditText) view.findViewById(R.id.etMobile1);
        etMobile2 = (EditText) view.findViewById(R.id.etMobile2);
        etLandLine = (EditText) view.findViewById(R.id.etLandLine);
        etEmail = (EditText) view.findViewById(R.id.etEmail);
        etPan = (EditText) view.findViewById(R.id.etPan);

        // Every list is seeded with the select_string entry before any request goes out. The
        // response handlers read index 0 to keep that entry at the head, and the spinner listeners
        // compare the selected text with it.
        categories.add(context.getResources().getString(R.string.select_string));
        categoriesID.add(context.getResources().getString(R.string.select_string));
        districts.add(context.getResources().getString(R.string.select_string));
        districtsID.add(context.getResources().getString(R.string.select_string));
        talukas.add(context.getResources().getString(R.string.select_string));
        talukasID.add(context.getResources().getString(R.string.select_string));
        village.add(context.getResources().getString(R.string.select_string));
        villageID.add(context.getResources().getString(R.string.select_string));
        post.add(context.getResources().getString(R.string.select_string));
        postID.add(context.getResources().getString(R.string.select_string));

        // The preferences must be loaded before init reads them. init runs before any listener is
        // attached, so its prefilled text and radio choice do not raise the "change" flag; the
        // category and district requests start right after.
        sharedPreferences1 = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        init();
        getCategory();
        getDistrict();

        // Fires when the district selection changes, including when a new adapter resets the
        // selection. A stored Address1City_ID that differs from the chosen ID, ignoring case,
        // marks the form as changed.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!sharedPreferences1.getString("Address1City_ID", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(districtsID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                // A real district loads its talukas. The select_string entry shrinks the taluka
                // list to that single entry, which drives the taluka listener into its own reset
                // branch and so clears posts and villages too.
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    districtId = districtsID.get(position);
                    getTaluka();
                } else {
                    talukas.clear();
                    talukas.add(context.getResources().getString(R.string.select_string));
                    spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Same pattern one level down. A real taluka loads posts, and getPosts then loads
        // villages; the select_string entry empties both lower spinners back to their single
        // select entry.
        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                if (!sharedPreferences1.getString("Address1TalukaID", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(talukasID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    talukaId = talukasID.get(position);
                    getPosts();
                } else {
                    post.clear();
                    post.add(context.getResources().getString(R.string.select_string));
                    spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                    village.clear();
                    village.add(context.getResources().getString(R.string.select_string));
                    spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Choosing a real village stores its ID and looks up that village's cluster code into
        // etClusterCode. The select_string entry just blanks the cluster field.
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                if (!sharedPreferences1.getString("Address1VillageID", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(villageID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    villageId = villageID.get(position);

                    // Posts the chosen village ID to the cluster lookup method; the response is a
                    // JSON array of objects carrying a "Value" string.
                    StringUTF8Request sr = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetVillageWiseCluster", new Response.Listener<String>() {

                        public void onResponse(String response) {

                            try {
                                // Only the first array element is used. An empty array makes
                                // getJSONObject(0) throw JSONException, which clears the field
                                // instead of keeping a stale code.
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                etClusterCode.setText(jsonObject.getString("Value"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                etClusterCode.setText("");
                            }

                        }
                    }, new Response.ErrorListener() {
                        // Any network or server error also leaves the cluster field empty.
                        public void onErrorResponse(VolleyError error) {
                            etClusterCode.setText("");
                        }
                    }) {
                        // Returns the default headers unchanged; the request relies on form
                        // parameters alone.
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = super.getHeaders();

                            return headers;
                        }

                        // Volley calls getParams when it builds the body, so the final position
                        // captured from this selection picks the village ID even if the user has
                        // moved on since.
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new Hashtable<String, String>();
                            params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                            params.put("VillageID", villageID.get(position));
                            params.put("Lang", context.getResources().getString(R.string.lang));
                            return params;
                        }
                    };

                    // 120 000 ms socket timeout with a maximum retry count of -1. Volley's retry
                    // check then fails on the first timeout, so the request is never resent.
                    sr.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The class tag lets onDestroy cancel every request this fragment queued.
                    sr.setTag(EditBasicDetailsFarmer.class);
                    queue.add(sr);

                } else {
                    etClusterCode.setText("");
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Choosing a real post stores its ID and fetches the post's pin code into etPinCode. The
        // select_string entry clears both postId and the pin.
        spPost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                if (!sharedPreferences1.getString("Address1Post_ID", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(postID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spPost.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    postId = postID.get(position);

                    // Pin lookup for the chosen post; as with the cluster call, only "Value" of
                    // the first array element is shown.
                    StringUTF8Request sr = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetPostWisePin", new Response.Listener<String>() {

                        public void onResponse(String response) {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                // An empty or malformed response reaches the catch block and
                                // blanks the pin.
                                etPinCode.setText(jsonObject.getString("Value"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                etPinCode.setText("");
                            }

                        }
                    }, new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            etPinCode.setText("");
                        }
                    }) {
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = super.getHeaders();

                            return headers;
                        }

                        protected Map<String, String> getParams() {
                            Map<String, String> params = new Hashtable<String, String>();
                            params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                            params.put("Post_ID", postID.get(position));
                            params.put("Lang", context.getResources().getString(R.string.lang));
                            return params;
                        }
                    };

                    sr.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    sr.setTag(EditBasicDetailsFarmer.class);
                    queue.add(sr);

                } else {
                    // postId is reset to an empty string rather than the select_string entry, so
                    // save sends "" for Address1Post_ID when no post is chosen.
                    postId = "";
                    etPinCode.setText("");
                }

            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Records the chosen category ID and decides whether a category certificate is needed. A
        // stored CATEGORY that differs from the chosen ID marks the form as changed.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                if (!sharedPreferences1.getString("CATEGORY", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(categoriesID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                categoryId = categoriesID.get(position);
                // Category ID "5" and the select_string entry both hide the certificate row. Any
                // other category shows it, and only a visible row is validated and uploaded.
                if (categoryId.equalsIgnoreCase("5") || spCategory.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    llCategoryCertificate.setVisibility(View.GONE);
                } else {
                    llCategoryCertificate.setVisibility(View.VISIBLE);
                    // Shows only the part after the last slash of the stored certificate value.
                    // "/docs/scan/cert.pdf" becomes "cert.pdf"; a value without a slash gives
                    // lastIndexOf -1, so substring(0) keeps it whole.
                    txtCategoryCertificate.setText(sharedPreferences1.getString("FileCATEGORYCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences1.getString("FileCATEGORYCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Yes shows the percentage row with the stored percentage and, for 40 or more, the
        // certificate row. No clears the percentage and hides both rows; either way a mismatch
        // with stored HANDICAP marks a change.
        rgHandicap.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //get the selected radio button from radioGroup
                int selectedId = rgHandicap.getCheckedRadioButtonId();

                if (selectedId == R.id.rdYes) {
                    if (!sharedPreferences1.getString("HANDICAP", "NO").equalsIgnoreCase("YES")) {
                        sharedPreferences1.edit().putBoolean("change", true).apply();
                    }
                    llDisabilityPercentage.setVisibility(View.VISIBLE);
                    etDisabilityPercent.setText(sharedPreferences1.getString("DISABILITYPer", ""));
                    // isValidNumber guards parseInt. A stored "45" shows the certificate row with
                    // the stored file name, while "30" or "" leaves the row as it was.
                    if (Config.isValidNumber(etDisabilityPercent.getText().toString()) && Integer.parseInt(etDisabilityPercent.getText().toString()) >= 40) {
                        llDisabilityCertificate.setVisibility(View.VISIBLE);
                        etDisabilityCertificate.setText(sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
                    }
                } else {
                    if (!sharedPreferences1.getString("HANDICAP", "NO").equalsIgnoreCase("NO")) {
                        sharedPreferences1.edit().putBoolean("change", true).apply();
                    }
                    // Clearing the text fires the percentage watcher, which also hides the
                    // certificate row; the explicit GONE calls below keep both rows hidden.
                    etDisabilityPercent.setText("");
                    llDisabilityPercentage.setVisibility(View.GONE);
                    llDisabilityCertificate.setVisibility(View.GONE);
                }
            }

        });

        // Keeps the certificate row in step with the typed percentage: visible only when the text
        // passes isValidNumber and parses to 40 or more. "39" hides it, "40" shows it, and "4a"
        // hides it.
        etDisabilityPercent.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; any mismatch with stored DISABILITYPer sets "change",
                // and typing back the stored value does not reset it.
                if (!sharedPreferences1.getString("DISABILITYPer", "").equalsIgnoreCase(etDisabilityPercent.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (Config.isValidNumber(etDisabilityPercent.getText().toString())) {
                    if (Integer.parseInt(etDisabilityPercent.getText().toString()) >= 40) {
                        llDisabilityCertificate.setVisibility(View.VISIBLE);
                    } else {
                        llDisabilityCertificate.setVisibility(View.GONE);
                    }
                } else {
                    llDisabilityCertificate.setVisibility(View.GONE);
                }
            }
        });

        // On Android 6 and later, all three of storage write, storage read and camera must be
        // granted first. Otherwise request code 2 asks for them and onRequestPermissionsResult
        // opens the dialog if they are granted. Older versions grant them at install and go
        // straight to the document dialog with codes 2 and 102.
        btnCategoryCertificate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED ||
                            context.checkSelfPermission(Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                2);

                    } else {
                        Config.documentDialog(EditBasicDetailsFarmer.this, 2, 102);
                    }
                } else {
                    Config.documentDialog(EditBasicDetailsFarmer.this, 2, 102);
                }

            }
        });

        // Same flow for the disability certificate, with permission request code 1 and document
        // dialog codes 1 and 101.
        btnDisabilityCertificate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED ||
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED ||
                            context.checkSelfPermission(Manifest.permission.CAMERA)
                                    != PackageManager.PERMISSION_GRANTED) {

                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                1);

                    } else {
                        Config.documentDialog(EditBasicDetailsFarmer.this, 1, 101);
                    }
                } else {
                    Config.documentDialog(EditBasicDetailsFarmer.this, 1, 101);
                }

            }
        });

        // Page 0 is the pager page before this one; nothing is saved or validated when going back.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mCallback.setViewPagerCurrentPage(0);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Rules are rebuilt on each click because which certificate and percentage checks
                // apply depends on the rows visible right now.
                validation();
                if (mAwesomeValidation.validate()) {
                    int selectedId = rgHandicap.getCheckedRadioButtonId();
                    // rdHandicap must point at the checked button before save, since the request
                    // and the stored HANDICAP both read its label text.
                    rdHandicap = (RadioButton) view.findViewById(selectedId);

                    save();

                }

            }
        });

        // Each text watcher below compares the whole field with its stored key, ignoring case, and
        // only ever sets "change" to true. Only a successful save sets it back to false.
        etHouseNo.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with Address1HouseNo; an empty stored value means any typed character
                // counts as a change.
                if (!sharedPreferences1.getString("Address1HouseNo", "").equalsIgnoreCase(etHouseNo.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }
        });

        etStreetNo.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with Address1StreetName.
                if (!sharedPreferences1.getString("Address1StreetName", "").equalsIgnoreCase(etStreetNo.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }
        });

        etMobile1.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with MobileNumber, the same key save writes for this field.
                if (!sharedPreferences1.getString("MobileNumber", "").equalsIgnoreCase(etMobile1.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }
        });

        etMobile2.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with MobileNumber2.
                if (!sharedPreferences1.getString("MobileNumber2", "").equalsIgnoreCase(etMobile2.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }
        });

        etLandLine.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with LandLineNumber.
                if (!sharedPreferences1.getString("LandLineNumber", "").equalsIgnoreCase(etLandLine.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with EmailId, while the request sends this field under "EmailID".
                if (!sharedPreferences1.getString("EmailId", "").equalsIgnoreCase(etEmail.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }
        });

        etPan.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compared with PanNumber.
                if (!sharedPreferences1.getString("PanNumber", "").equalsIgnoreCase(etPan.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }
        });

        return view;

    }

    /**
     * Each time the page becomes visible the district list is requested again and the stored
     * district is reselected. The null checks skip calls made before onCreateView has run or after
     * onDestroy has nulled the queue.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && sharedPreferences1 != null && queue != null) {
            getDistrict();
        }

    }

    /**
     * The cast throws ClassCastException if the host does not implement Callback, which fails
     * early rather than at the first button press.
     */
    public void onAttach(Context context) {
        super.onAttach(context);

        mCallback = (Callback) context;
    }

    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment keeps no reference to a detached activity.
        mCallback = null;
    }

    /**
     * Request codes 2 and 20 fill the category certificate, and 1 and 10 fill the disability
     * certificate. 101 and 102 handle camera captures for disability and category, decoded through
     * a Bitmap. Codes 20 and 10 compress the picked path before reading it.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Category certificate chosen as a file: the path comes from the "PickFile" extra, and the
        // file is read whole into memory.
        if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    try {

                        File file = new File(data.getStringExtra("PickFile"));

                        filename = "";

                        filename = file.getName();

                        // Counts dots in the file name to enforce exactly one extension:
                        // "cert.pdf" gives 1 and is accepted, "cert.v2.pdf" gives 2 and "cert"
                        // gives 0, both rejected.
                        if (filename != null && filename.length() > 0) {
                            count = 0;
                            for (int i = 0; i < filename.length(); i++) {
                                String strParsedChar = String.valueOf(filename.charAt(i));
                                System.out.println(strParsedChar);
                                if (strParsedChar.equals(".")) {
                                    count += 1;
                                }

                            }
                        }

                        // The whole file is read before the name check is applied, so a rejected
                        // file is still read.
                        InputStream inputStream = new FileInputStream(file);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        // 11 KB chunks; the loop stops when read returns -1 and copies only len
                        // bytes from each chunk.
                        int bufferSize = 1024 * 11;
                        byte[] buffer = new byte[bufferSize];

                        int len = 0;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                        } finally {
                            // The finally block closes the stream even if a read throws partway
                            // through.
                            inputStream.close();
                        }
                        byte[] bytes = byteBuffer.toByteArray();

                        // Only a name with a single dot replaces documentFile1 and shows the name.
                        // A rejected file shows an alert, and the no_file_chosen text then fails
                        // validation while documentFile1 keeps its earlier contents.
                        if (count == 1) {
                            documentFile1 = Base64.encodeToString(bytes, Base64.DEFAULT);

                            txtCategoryCertificate.setText(file.getName());
                        } else {
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            txtCategoryCertificate.setText(getResources().getString(R.string.no_file_chosen));
                        }

                        // Clears any error left by a failed validation and restores the normal
                        // grey text.
                        txtCategoryCertificate.setError(null);
                        txtCategoryCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                        // The new name is compared with the stored FileCATEGORYCERITIFICATE, which
                        // save writes as the displayed name, so picking the same name again does
                        // not mark a change.
                        if (!sharedPreferences1.getString("FileCATEGORYCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(txtCategoryCertificate.getText().toString())) {
                            sharedPreferences1.edit().putBoolean("change", true).apply();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Same as code 2, but the picked path first goes through Config.compressImage and the file
        // read is the one it returns. Any Exception, not only IOException, is caught and logged.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    try {

                        String gallery_image_path = Config.compressImage(activity, data.getStringExtra("PickFile"));

                        File file = new File(gallery_image_path);

                        filename = "";

                        filename = file.getName();

                        if (filename != null && filename.length() > 0) {
                            count = 0;
                            for (int i = 0; i < filename.length(); i++) {
                                String strParsedChar = String.valueOf(filename.charAt(i));
                                System.out.println(strParsedChar);
                                if (strParsedChar.equals(".")) {
                                    count += 1;
                                }

                            }
                        }

                        InputStream inputStream = new FileInputStream(file);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        int bufferSize = 1024 * 11;
                        byte[] buffer = new byte[bufferSize];

                        int len = 0;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        byte[] bytes = byteBuffer.toByteArray();

                        if (count == 1) {
                            documentFile1 = Base64.encodeToString(bytes, Base64.DEFAULT);

                            txtCategoryCertificate.setText(file.getName());
                        } else {
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            txtCategoryCertificate.setText(getResources().getString(R.string.no_file_chosen));
                        }

                        txtCategoryCertificate.setError(null);
                        txtCategoryCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                        if (!sharedPreferences1.getString("FileCATEGORYCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(txtCategoryCertificate.getText().toString())) {
                            sharedPreferences1.edit().putBoolean("change", true).apply();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Disability certificate chosen as a file: same single-dot check and read loop as code 2,
        // but the result goes to documentFile and etDisabilityCertificate.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    try {

                        File file = new File(data.getStringExtra("PickFile"));

                        filename = "";

                        filename = file.getName();

                        if (filename != null && filename.length() > 0) {
                            count = 0;
                            for (int i = 0; i < filename.length(); i++) {
                                String strParsedChar = String.valueOf(filename.charAt(i));
                                System.out.println(strParsedChar);
                                if (strParsedChar.equals(".")) {
                                    count += 1;
                                }

                            }
                        }

                        InputStream inputStream = new FileInputStream(file);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        int bufferSize = 1024 * 11;
                        byte[] buffer = new byte[bufferSize];

                        int len = 0;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        byte[] bytes = byteBuffer.toByteArray();

                        // "scan.jpg" gives count 1 and is stored; "scan.final.jpg" gives 2 and
                        // shows the extension error.
                        if (count == 1) {
                            documentFile = Base64.encodeToString(bytes, Base64.DEFAULT);

                            etDisabilityCertificate.setText(file.getName());
                        } else {
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            etDisabilityCertificate.setText(getResources().getString(R.string.no_file_chosen));
                        }
                        etDisabilityCertificate.setError(null);
                        etDisabilityCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                        // Compared with stored FileHANDICAPCERITIFICATE so the change flag
                        // reflects a different name only.
                        if (!sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etDisabilityCertificate.getText().toString())) {
                            sharedPreferences1.edit().putBoolean("change", true).apply();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Disability image path compressed first, then handled exactly as code 1.
        if (requestCode == 10) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    try {

                        String gallery_image_path = Config.compressImage(activity, data.getStringExtra("PickFile"));

                        File file = new File(gallery_image_path);

                        filename = "";

                        filename = file.getName();

                        if (filename != null && filename.length() > 0) {
                            count = 0;
                            for (int i = 0; i < filename.length(); i++) {
                                String strParsedChar = String.valueOf(filename.charAt(i));
                                System.out.println(strParsedChar);
                                if (strParsedChar.equals(".")) {
                                    count += 1;
                                }

                            }
                        }

                        InputStream inputStream = new FileInputStream(file);
                        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                        int bufferSize = 1024 * 11;
                        byte[] buffer = new byte[bufferSize];

                        int len = 0;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                byteBuffer.write(buffer, 0, len);
                            }
                        } finally {
                            inputStream.close();
                        }
                        byte[] bytes = byteBuffer.toByteArray();

                        if (count == 1) {
                            documentFile = Base64.encodeToString(bytes, Base64.DEFAULT);

                            etDisabilityCertificate.setText(file.getName());
                        } else {
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            etDisabilityCertificate.setText(getResources().getString(R.string.no_file_chosen));
                        }
                        etDisabilityCertificate.setError(null);
                        etDisabilityCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                        if (!sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etDisabilityCertificate.getText().toString())) {
                            sharedPreferences1.edit().putBoolean("change", true).apply();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        // Camera capture for the disability certificate: the image at Config.imageUrl is
        // compressed, decoded, re-encoded as PNG and Base64-encoded into documentFile. There is no
        // dot check on this path. PNG is lossless, so the quality value of 100 has no effect. A
        // null bitmap from decodeFile makes compress throw, which the catch logs, leaving the
        // previous document in place.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {

                try {

                    String gallery_image_path = Config.compressImage(activity, Config.imageUrl);
                    Bitmap bitmap = BitmapFactory.decodeFile(gallery_image_path);

                    ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitMapStream);
                    byte[] byteArray = bitMapStream.toByteArray();
                    documentFile = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    File file = new File(gallery_image_path);
                    etDisabilityCertificate.setText(file.getName());

                    etDisabilityCertificate.setError(null);
                    etDisabilityCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                    if (!sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etDisabilityCertificate.getText().toString())) {
                        sharedPreferences1.edit().putBoolean("change", true).apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        // Camera capture for the category certificate, identical to code 101 but filling
        // documentFile1 and txtCategoryCertificate.
        if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {

                try {

                    String gallery_image_path = Config.compressImage(activity, Config.imageUrl);
                    Bitmap bitmap = BitmapFactory.decodeFile(gallery_image_path);

                    ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bitMapStream);
                    byte[] byteArray = bitMapStream.toByteArray();
                    documentFile1 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                    File file = new File(gallery_image_path);
                    txtCategoryCertificate.setText(file.getName());

                    txtCategoryCertificate.setError(null);
                    txtCategoryCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                    if (!sharedPreferences1.getString("FileCATEGORYCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(txtCategoryCertificate.getText().toString())) {
                        sharedPreferences1.edit().putBoolean("change", true).apply();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * Shows a message under the app name that cannot be dismissed by back or an outside tap; only
     * OK closes it. Used here for rejected file extensions.
     */
    public void alertDialogBox(Context context, String message) {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder
                .setMessage(message)
                .setTitle(R.string.app_name);
        // Add the buttons
        builder.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
                dialog.dismiss();
            }
        });
        // 3. Get the AlertDialog
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Handles the three-permission requests made by the certificate buttons, using request code 2
     * for category and 1 for disability.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers an empty result array, and returning here avoids
        // indexing into it.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 2) {
            // Indexes 0 to 2 match the order the permissions were requested in; all three must be
            // granted before the document dialog opens with the same codes the buttons use.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this.context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(EditBasicDetailsFarmer.this, 2, 102);
            } else {
                // If any permission may still be asked about again, a denial message is shown.
                // Otherwise Config.permission is set to true and a different denial message is
                // shown.
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2])) {
                    Config.alertDialog(this.context, this.context.getResources().getString(R.string.permission_denied1));
                } else {
                    Config.permission = true;
                    Config.alertDialog(this.context, this.context.getResources().getString(R.string.permission_denied));
                }
            }
        }

        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this.context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(EditBasicDetailsFarmer.this, 1, 101);
            } else {
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2])) {
                    Config.alertDialog(this.context, this.context.getResources().getString(R.string.permission_denied1));
                } else {
                    Config.permission = true;
                    Config.alertDialog(this.context, this.context.getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    /**
     * Hides a save progress dialog that is still open, cancels every request tagged with this
     * class, then stops and nulls the queue. setUserVisibleHint skips loading once the queue is
     * null.
     */
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        queue.cancelAll(new RequestQueue.RequestFilter() {
            public boolean apply(Request<?> request) {
                // The comparison calls getTag on every request in the queue, and each request this
                // class builds sets the tag first.
                return request.getTag().equals(EditBasicDetailsFarmer.class);
            }
        });
        queue.stop();
        queue = null;
    }

    /**
     * Builds a new rule set on each call: conditional certificate and percentage rules, required
     * category, district, taluka and village spinners, optional contact fields checked only when
     * filled, and a required ten-digit first mobile. The post spinner has no rule.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // The category certificate is required only while its row is visible, so category "5" or
        // no category skips this rule.
        if (llCategoryCertificate.getVisibility() == View.VISIBLE) {

            mAwesomeValidation.addValidation(activity, R.id.txtCategoryCertificate, new CustomValidation() {
                @Override
                public boolean compare(ValidationHolder validationHolder) {

                    String selection = ((TextView) validationHolder.getView()).getText().toString();

                    // Passes only when the text differs from no_file_chosen, so a rejected file,
                    // which resets the text to no_file_chosen, fails here.
                    return !selection.equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen));

                }

            }, new CustomValidationCallback() {
                @Override
                public void execute(ValidationHolder validationHolder) {
                    TextView txt_sp = (TextView) validationHolder.getView();
                    // Puts the error on the certificate text view in red and makes it focusable so
                    // requestFocus can scroll to it.
                    txt_sp.setError(validationHolder.getErrMsg());
                    txt_sp.setTextColor(Color.RED);
                    txt_sp.setFocusable(true);
                    txt_sp.setFocusableInTouchMode(true);
                    txt_sp.requestFocus();

                }
            }, new CustomErrorReset() {
                @Override
                public void reset(ValidationHolder validationHolder) {
                    TextView txt_sp = (TextView) validationHolder.getView();
                    txt_sp.setError(null);
                    // The category certificate resets to black, while the disability one below
                    // resets to the grey used after a pick.
                    txt_sp.setTextColor(Color.BLACK);
                }
            }, R.string.err_upload_category_certificate);
        }

        if (rgHandicap.getCheckedRadioButtonId() == R.id.rdYes) {
            // Only checked when Yes is chosen; the percentage must fall between 0 and 100
            // inclusive, so "101" fails while "0" and "100" pass.
            mAwesomeValidation.addValidation(activity, R.id.etDisabilityPercent, Range.closed(0, 100), R.string.err_disability_per);
        }

        // The disability certificate rule is added only while the row is visible, which after
        // typing means a percentage of 40 or more.
        if (llDisabilityCertificate.getVisibility() == View.VISIBLE) {

            mAwesomeValidation.addValidation(activity, R.id.etDisabilityCertificate, new CustomValidation() {
                @Override
                public boolean compare(ValidationHolder validationHolder) {

                    String selection = ((TextView) validationHolder.getView()).getText().toString();

                    return !selection.equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen));

                }

            }, new CustomValidationCallback() {
                @Override
                public void execute(ValidationHolder validationHolder) {
                    TextView txt_sp = (TextView) validationHolder.getView();
                    txt_sp.setError(validationHolder.getErrMsg());
                    txt_sp.setTextColor(Color.RED);
                    txt_sp.setFocusable(true);
                    txt_sp.setFocusableInTouchMode(true);
                    txt_sp.requestFocus();

                }
            }, new CustomErrorReset() {
                @Override
                public void reset(ValidationHolder validationHolder) {
                    TextView txt_sp = (TextView) validationHolder.getView();
                    txt_sp.setError(null);
                    txt_sp.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                }
            }, R.string.err_upload_disability_certificate);
        }

        mAwesomeValidation.addValidation(activity, R.id.spCategory, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {

                // getSelectedItem returns null when the spinner has no adapter or no items yet,
                // for example before the category list arrives; that counts as a failure.
                if (((Spinner) validationHolder.getView()).getSelectedItem() == null) return false;
                String selection = ((Spinner) validationHolder.getView()).getSelectedItem().toString();

                return !selection.equalsIgnoreCase(context.getResources().getString(R.string.select_string));

            }

        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // getSelectedView can be null before the spinner has laid out a row, so the error
                // and red text are skipped in that case.
                TextView txt_sp = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (txt_sp == null) return;
                txt_sp.setError(validationHolder.getErrMsg());
                txt_sp.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView txt_sp = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (txt_sp == null) return;
                txt_sp.setError(null);
                txt_sp.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            }
        }, R.string.err_sp_category);

        // PAN is optional but, when typed, must match five capitals, four digits and one capital,
        // such as "ABCDE1234F". "abcde1234f" does not match.
        if (!etPan.getText().toString().equalsIgnoreCase(""))
            mAwesomeValidation.addValidation(activity, R.id.etPan, "[A-Z]{5}[0-9]{4}[A-Z]{1}", R.string.err_Pan);

        // Email is optional and, when filled, is checked against Android's Patterns.EMAIL_ADDRESS.
        if (!etEmail.getText().toString().equalsIgnoreCase(""))
            mAwesomeValidation.addValidation(activity, R.id.etEmail, Patterns.EMAIL_ADDRESS, R.string.err_email);

        // Landline and second mobile are optional but, when filled, must fit the ten-digit
        // pattern, so "0201234567" passes and a 9-digit "020123456" does not.
        if (!etLandLine.getText().toString().equalsIgnoreCase(""))
            mAwesomeValidation.addValidation(activity, R.id.etLandLine, "[0-9]{10}", R.string.err_mobile_no1);

        if (!etMobile2.getText().toString().equalsIgnoreCase(""))
            mAwesomeValidation.addValidation(activity, R.id.etMobile2, "[0-9]{10}", R.string.err_mobile_no1);

        // The first mobile has two rules: the first fails on empty or whitespace-only text with a
        // "required" message, and the second enforces ten digits with a format message.
        mAwesomeValidation.addValidation(activity, R.id.etMobile1, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);

        mAwesomeValidation.addValidation(activity, R.id.etMobile1, "[0-9]{10}", R.string.err_mobile_no1);

        // The village spinner must not be on the select_string entry; the reset colours this row
        // black.
        mAwesomeValidation.addValidation(activity, R.id.spVillage, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                if (((Spinner) validationHolder.getView()).getSelectedItem() == null) return false;
                String selection = ((Spinner) validationHolder.getView()).getSelectedItem().toString();

                return !selection.equalsIgnoreCase(context.getResources().getString(R.string.select_string));

            }

        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView txt_sp = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (txt_sp == null) return;
                txt_sp.setError(validationHolder.getErrMsg());
                txt_sp.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView txt_sp = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (txt_sp == null) return;
                txt_sp.setError(null);
                txt_sp.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_village);

        mAwesomeValidation.addValidation(activity, R.id.spTaluka, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                if (((Spinner) validationHolder.getView()).getSelectedItem() == null) return false;
                String selection = ((Spinner) validationHolder.getView()).getSelectedItem().toString();

                return !selection.equalsIgnoreCase(context.getResources().getString(R.string.select_string));

            }

        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView txt_sp = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (txt_sp == null) return;
                txt_sp.setError(validationHolder.getErrMsg());
                txt_sp.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView txt_sp = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (txt_sp == null) return;
                txt_sp.setError(null);
                txt_sp.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);

        mAwesomeValidation.addValidation(activity, R.id.spDistrict, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                if (((Spinner) validationHolder.getView()).getSelectedItem() == null) return false;
                String selection = ((Spinner) validationHolder.getView()).getSelectedItem().toString();

                return !selection.equalsIgnoreCase(context.getResources().getString(R.string.select_string));

            }

        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView txt_sp = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (txt_sp == null) return;
                txt_sp.setError(validationHolder.getErrMsg());
                txt_sp.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView txt_sp = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (txt_sp == null) return;
                txt_sp.setError(null);
                txt_sp.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_district);
    }

    /**
     * Reloads the stored values into the form. The radio setChecked fires the handicap listener,
     * and the district and category setSelection calls start the same loading chain as user
     * choices do.
     */
    public void reset() {
        sharedPreferences1 = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        etHouseNo.setText(sharedPreferences1.getString("Address1HouseNo", ""));
        etStreetNo.setText(sharedPreferences1.getString("Address1StreetName", ""));
        etMobile1.setText(sharedPreferences1.getString("MobileNumber", ""));
        etMobile2.setText(sharedPreferences1.getString("MobileNumber2", ""));
        etLandLine.setText(sharedPreferences1.getString("LandLineNumber", ""));
        etEmail.setText(sharedPreferences1.getString("EmailId", ""));
        etPan.setText(sharedPreferences1.getString("PanNumber", ""));

        // A missing HANDICAP defaults to "" here and so selects No, while init defaults to "NO";
        // both end on No for an unset value.
        if (sharedPreferences1.getString("HANDICAP", "").equalsIgnoreCase("YES")) {
            rdHandicap = (RadioButton) view.findViewById(R.id.rdYes);
            rdHandicap.setChecked(true);
            etDisabilityPercent.setText(sharedPreferences1.getString("DISABILITYPer", ""));
            // The certificate name is restored only for a stored percentage of 40 or more,
            // matching the rule that shows the row.
            if (Config.isValidNumber(etDisabilityPercent.getText().toString()) && Integer.parseInt(etDisabilityPercent.getText().toString()) >= 40) {
                etDisabilityCertificate.setText(sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
            }
        } else {
            rdHandicap = (RadioButton) view.findViewById(R.id.rdNo);
            rdHandicap.setChecked(true);
        }

        // The position is whatever Config.getIndex returns for the stored ID within districtsID,
        // so before the district response arrives the list holds only the select_string entry.
        spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("Address1City_ID", context.getResources().getString(R.string.select_string)), districtsID));
        spCategory.setSelection(Config.getIndex(sharedPreferences1.getString("CATEGORY", context.getResources().getString(R.string.select_string)), categoriesID));
        // The category certificate text is refreshed only if the row is already visible; a
        // category change made by setSelection is applied later by the category listener.
        if (llCategoryCertificate.getVisibility() == View.VISIBLE) {
            txtCategoryCertificate.setText(sharedPreferences1.getString("FileCATEGORYCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences1.getString("FileCATEGORYCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
        }

    }

    /**
     * Prefills text fields and the handicap choice from preferences. It runs before any listener
     * is attached, so none of this raises "change".
     */
    private void init() {
        etHouseNo.setText(sharedPreferences1.getString("Address1HouseNo", ""));
        etStreetNo.setText(sharedPreferences1.getString("Address1StreetName", ""));
        etMobile1.setText(sharedPreferences1.getString("MobileNumber", ""));
        etMobile2.setText(sharedPreferences1.getString("MobileNumber2", ""));
        etLandLine.setText(sharedPreferences1.getString("LandLineNumber", ""));
        etEmail.setText(sharedPreferences1.getString("EmailId", ""));
        etPan.setText(sharedPreferences1.getString("PanNumber", ""));

        // Any HANDICAP value other than "NO", ignoring case, selects Yes and shows both the
        // percentage and the certificate rows. The text watcher then hides the certificate row if
        // the percentage is under 40.
        if (sharedPreferences1.getString("HANDICAP", "NO").equalsIgnoreCase("NO")) {
            rdHandicap = (RadioButton) view.findViewById(R.id.rdNo);
            rdHandicap.setChecked(true);
        } else {
            rdHandicap = (RadioButton) view.findViewById(R.id.rdYes);
            rdHandicap.setChecked(true);
            llDisabilityPercentage.setVisibility(View.VISIBLE);
            etDisabilityPercent.setText(sharedPreferences1.getString("DISABILITYPer", ""));
            llDisabilityCertificate.setVisibility(View.VISIBLE);
            // Shows the stored certificate name after its last slash, or the no_file_chosen text
            // when the key is missing.
            etDisabilityCertificate.setText(sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences1.getString("FileHANDICAPCERITIFICATE", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
        }

        // Labels are built from HTML: a grey bold name followed by a red superscript asterisk on
        // required fields. House number, post and pin code get an empty red span with no asterisk.
        // Android 7 and later take the two-argument Html.fromHtml with legacy mode; older versions
        // use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtHouseNo)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.house_no) + "</b></font> <font color=#ed5564></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.post) + "</b></font> <font color=#ed5564></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtCategory)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.category) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtUploadCertificate)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDisabilityPercent)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.disability) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtUploadDisCertificate)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.txtHouseNo)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.house_no) + "</b></font> <font color=#ed5564></font>"));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.post) + "</b></font> <font color=#ed5564></font>"));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564></font>"));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtCategory)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.category) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtUploadCertificate)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtDisabilityPercent)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.disability) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtUploadDisCertificate)).setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }

    }

    /**
     * Shows a progress dialog and posts every field to the save method. On success the same values
     * are written back to preferences, "change" is cleared and the pager moves to newPageNumber.
     */
    private void save() {
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request sr = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/registration.asmx/SaveBasicDetails", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    // Hidden first inside the try, so the dialog also closes when the response
                    // then fails to parse.
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Success is detected by the substring "Sucess" in MessageType, spelled
                    // exactly as the code checks it. Any other value shows the server's Message
                    // text and leaves the form as it is.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {

                        // The flag is cleared first, then each field goes in with its own apply.
                        // Names and IDs of district, taluka, post, village and category are stored
                        // under separate keys.
                        sharedPreferences1.edit().putBoolean("change", false).apply();
                        sharedPreferences1.edit().putString("Address1HouseNo", etHouseNo.getText().toString()).apply();
                        sharedPreferences1.edit().putString("Address1StreetName", etStreetNo.getText().toString()).apply();
                        sharedPreferences1.edit().putString("district", spDistrict.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("Address1City_ID", districtId).apply();
                        sharedPreferences1.edit().putString("taluka", spTaluka.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("Address1TalukaID", talukaId).apply();
                        sharedPreferences1.edit().putString("post", spPost.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("Address1Post_ID", postId).apply();
                        sharedPreferences1.edit().putString("village", spVillage.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("Address1VillageID", villageId).apply();
                        sharedPreferences1.edit().putString("MobileNumber", etMobile1.getText().toString()).apply();
                        sharedPreferences1.edit().putString("MobileNumber2", etMobile2.getText().toString()).apply();
                        sharedPreferences1.edit().putString("LandLineNumber", etLandLine.getText().toString()).apply();
                        sharedPreferences1.edit().putString("EmailId", etEmail.getText().toString()).apply();
                        sharedPreferences1.edit().putString("PanNumber", etPan.getText().toString()).apply();
                        sharedPreferences1.edit().putString("category", spCategory.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("CATEGORY", categoryId).apply();
                        // The certificate name is stored only when the row was visible at save
                        // time, so a category that hides the row keeps the earlier stored name.
                        if (llCategoryCertificate.getVisibility() == View.VISIBLE) {
                            sharedPreferences1.edit().putString("FileCATEGORYCERITIFICATE", txtCategoryCertificate.getText().toString()).apply();
                        }

                        // HANDICAP is stored from the checked button's label compared with the
                        // alert_yes string, not from the button ID.
                        if (rdHandicap.getText().toString().equalsIgnoreCase(getString(R.string.alert_yes))) {
                            sharedPreferences1.edit().putString("HANDICAP", "YES").apply();

                        } else {
                            sharedPreferences1.edit().putString("HANDICAP", "NO").apply();
                        }

                        int selectedId = rgHandicap.getCheckedRadioButtonId();

                        // Percentage is stored only for Yes, and the certificate name only when
                        // its row is visible, so a No choice leaves the old DISABILITYPer and
                        // certificate keys untouched.
                        if (selectedId == R.id.rdYes) {
                            sharedPreferences1.edit().putString("DISABILITYPer", etDisabilityPercent.getText().toString()).apply();

                            if (llDisabilityCertificate.getVisibility() == View.VISIBLE) {
                                sharedPreferences1.edit().putString("FileHANDICAPCERITIFICATE", etDisabilityCertificate.getText().toString()).apply();
                            }

                        }
                        // Passes the static newPageNumber (2) to the host so the pager moves on
                        // after saving.
                        mCallback.setViewPagerCurrentPage(newPageNumber);

                    } else {
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not the expected JSON array shows the err_internet1
                    // alert.
                    Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // On network or server errors the dialog closes and a short toast asks the user to
                // try again; nothing is stored.
                customProgressDialogOne.hideCustomDialog();
                Toast.makeText(context, "Unable to save details, please try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }

            // java.util.Hashtable throws NullPointerException on a null value, so every ID put
            // here must already be set; validation makes sure district, taluka and village have a
            // real selection first.
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences1.getString("registration_id", ""));
                params.put("PanNumber", etPan.getText().toString());
                params.put("EmailID", etEmail.getText().toString());
                params.put("LandLineNumber", etLandLine.getText().toString());
                params.put("MobileNumber2", etMobile2.getText().toString());
                params.put("MobileNumber", etMobile1.getText().toString());
                params.put("Address1VillageID", villageId);
                params.put("Address1PinCode", etPinCode.getText().toString());
                params.put("Address1HouseNo", etHouseNo.getText().toString());
                params.put("Address1StreetName", etStreetNo.getText().toString());
                params.put("Address1City_ID", districtId);
                params.put("Address1TalukaID", talukaId);
                params.put("Address1Post_ID", postId);
                // PhysicallyHandicap starts from the radio label and may be overridden to "NO"
                // below.
                if (rdHandicap.getText().toString().equalsIgnoreCase(getString(R.string.alert_yes))) {
                    params.put("PhysicallyHandicap", "YES");
                } else {
                    params.put("PhysicallyHandicap", "NO");
                }
                // All disability and certificate keys default to empty strings so the server gets
                // every key even when they do not apply.
                params.put("HANDICAP", "");
                params.put("DISABILITYPer", "");
                params.put("DisabilityPer", "");
                params.put("FileHANDICAPCERITIFICATE", "");
                params.put("FileCATEGORYCERITIFICATE", "");
                int selectedId = rgHandicap.getCheckedRadioButtonId();

                // For Yes with "35", PhysicallyHandicap becomes "NO" and the percentage and
                // certificate stay empty. With "55", both percentage keys get "55" and
                // FileHANDICAPCERITIFICATE gets documentFile.
                if (selectedId == R.id.rdYes) {
                    // parseInt relies on the 0 to 100 range rule having passed for Yes; validation
                    // runs before save on every Continue.
                    if (Integer.parseInt(etDisabilityPercent.getText().toString()) < 40) {
                        params.put("PhysicallyHandicap", "NO");
                    } else {
                        params.put("DISABILITYPer", etDisabilityPercent.getText().toString());
                        params.put("DisabilityPer", etDisabilityPercent.getText().toString());
                        params.put("FileHANDICAPCERITIFICATE", documentFile);
                    }
                }
                params.put("CATEGORY", categoryId);
                // The category certificate is sent only while its row is visible; otherwise the
                // empty default set above remains.
                if (llCategoryCertificate.getVisibility() == View.VISIBLE) {
                    params.put("FileCATEGORYCERITIFICATE", documentFile1);
                }

                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setTag(EditBasicDetailsFarmer.class);
        queue.add(sr);
    }

    /**
     * Reloads the district list. A stored LandStatus of "YES" selects the GetDistrict method with
     * LevelType_ID "1", and anything else selects GetCityPoCRA; both send the fixed State_ID "27".
     */
    private void getDistrict() {
        String url;
        if (sharedPreferences1.getString("LandStatus", "NO").equalsIgnoreCase("YES")) {
            url = "GetDistrict";
        } else {
            url = "GetCityPoCRA";
        }
        StringUTF8Request sr = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/" + url, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    // Index 0, the select_string entry, is kept as the head of both lists before
                    // they are rebuilt, and districtId is set to that entry until the listener
                    // picks a real district.
                    districtId = districtsID.get(0);
                    districts.clear();
                    districtsID.clear();
                    districts.add(districtId);
                    districtsID.add(districtId);

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element adds its "Value" as the display name and its "KeyID" at the
                        // same index of the ID list, keeping both lists aligned.
                        districts.add(jsonObject.getString("Value"));
                        districtsID.add(jsonObject.getString("KeyID"));
                    }

                    spDistrict.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
                    // Reselects the stored district, which fires the district listener and starts
                    // the taluka, post and village loads.
                    spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("Address1City_ID", context.getResources().getString(R.string.select_string)), districtsID));

                } catch (JSONException e) {
                    // A parse failure after the lists were cleared leaves them holding only the
                    // head entry and the elements read before the failure.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // On error the existing list is shown again, so the spinner keeps at least the
                // select_string entry.
                spDistrict.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("State_ID", "27");
                if (sharedPreferences1.getString("LandStatus", "NO").equalsIgnoreCase("YES")) {
                    params.put("LevelType_ID", "1");
                }
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setTag(EditBasicDetailsFarmer.class);
        queue.add(sr);
    }

    /**
     * Loads caste categories in the same head-plus-response form as districts and then reselects
     * the stored CATEGORY, which fires the category listener.
     */
    private void getCategory() {
        StringUTF8Request sr = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetCastCategory", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    // categoryId holds the select_string entry until the category listener sets
                    // the chosen ID.
                    categoryId = categoriesID.get(0);
                    categories.clear();
                    categoriesID.clear();
                    categories.add(categoryId);
                    categoriesID.add(categoryId);

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        categories.add(jsonObject.getString("Value"));
                        categoriesID.add(jsonObject.getString("KeyID"));
                    }

                    spCategory.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, categories));
                    spCategory.setSelection(Config.getIndex(sharedPreferences1.getString("CATEGORY", context.getResources().getString(R.string.select_string)), categoriesID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                spCategory.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, categories));
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setTag(EditBasicDetailsFarmer.class);
        queue.add(sr);
    }

    /**
     * Loads talukas for districtId. The head entry is read from the name list, whose index 0
     * matches the ID list's index 0 as both were seeded with the same select_string entry.
     */
    private void getTaluka() {
        StringUTF8Request sr = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetTaluka", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    talukaId = talukas.get(0);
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
                    spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                    // Reselecting the stored taluka fires the taluka listener, which requests
                    // posts and, through them, villages.
                    spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("Address1TalukaID", context.getResources().getString(R.string.select_string)), talukasID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();

                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // districtId was set by the district listener just before this request was queued.
                params.put("City_ID", districtId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setTag(EditBasicDetailsFarmer.class);
        queue.add(sr);
    }

    /**
     * Loads posts for the current district and taluka, and starts the village load from inside
     * both response handlers, so villages are requested only after the post request finishes.
     */
    private void getPosts() {
        StringUTF8Request sr = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetPostMaster", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    // getVillages is queued before the post list is parsed, so villages still load
                    // when the post response is malformed.
                    getVillages();
                    post.clear();
                    postID.clear();
                    postID.add(context.getResources().getString(R.string.select_string));
                    // postId is cleared before the new list arrives; the post listener sets it
                    // again when the stored post is reselected.
                    postId = "";

                    post.add(context.getResources().getString(R.string.select_string));

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        post.add(jsonObject.getString("Value"));
                        postID.add(jsonObject.getString("KeyID"));
                    }

                    spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                    // Reselects the stored post, which fires the pin code lookup.
                    spPost.setSelection(Config.getIndex(sharedPreferences1.getString("Address1Post_ID", context.getResources().getString(R.string.select_string)), postID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // On a post error, villages are still requested and the existing post list is
                // shown again.
                getVillages();
                spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setTag(EditBasicDetailsFarmer.class);
        queue.add(sr);
    }

    /**
     * Loads villages for the current district and taluka, keeping index 0 of the name list as the
     * head of both lists.
     */
    private void getVillages() {
        StringUTF8Request sr = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetVillage", new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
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
                    // Reselecting the stored village fires the village listener, which requests
                    // the cluster code.
                    spVillage.setSelection(Config.getIndex(sharedPreferences1.getString("Address1VillageID", context.getResources().getString(R.string.select_string)), villageID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
            }
        }) {
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();

                return headers;
            }

            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();

                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // Uses the same City_ID and TalukaID pair as getPosts, read when Volley builds the
                // body.
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        sr.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        sr.setTag(EditBasicDetailsFarmer.class);
        queue.add(sr);
    }

}
