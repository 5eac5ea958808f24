/*
 * Runs the basic-details page of a farmer registration form. It fills linked district, taluka,
 * post and village spinners and a category spinner from web endpoints, looks up the pin code for
 * the chosen post and the cluster code for the chosen village, and collects contact fields plus
 * optional category and disability certificates. Every lookup and the final save go through one
 * Volley queue tagged with this class, and the responses fill the parallel name/id lists and id
 * fields that save() later sends. Each pick starts the next level's load, and a saved id in the
 * "Basic Details" preferences restores the choice at each level. Any edit that differs from its
 * saved value sets the "change" flag, which only a successful save clears.
 */
package com.brivaro.dbt_pocra.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must implement Callback, because onAttach casts its context to that type
 * and both pager buttons call through it.
 */
public class BasicDetailsFarmer extends Fragment {
    /**
     * Pager page that a successful save moves to. The field is static, so every instance shares
     * it, and save() puts it back to 2 after each use; a different value set beforehand therefore
     * applies to one save only.
     */
    public static int newPageNumber = 2;
    public Button btnContinue, btnPrevious;
    /**
     * Taken from the inflated view in onCreateView; the view's context must be an Activity,
     * because the next field casts the same object.
     */
    private Context context;
    private Activity activity;
    /**
     * Set in onAttach and nulled in onDetach, so pager calls made through it need the fragment to
     * be attached.
     */
    private Callback mCallback;
    private View view;
    /**
     * "registration" supplies registration_id and land_status. "Basic Details" holds this page's
     * last saved values and the "change" flag that every listener below compares against.
     */
    private SharedPreferences sharedPreferences, sharedPreferences1;
    private Spinner spDistrict, spTaluka, spPost, spVillage, spCategory;
    private EditText etHouseNo, etStreetNo, etPinCode, etMobile1,
            etMobile2, etEmail, etLandLine, etPan, etDisabilityPercent, etClusterCode;
    private TextView txtCategoryCertificate, etDisabilityCertificate;
    private RadioGroup rgHandicap;
    private LinearLayout llCategoryCertificate, llDisabilityCertificate, llDisabilityPercentage;

    /**
     * Base64 text of the disability certificate and of the category certificate, in that order.
     * Each stays null until a file or photo result arrives in onActivityResult, and save() sends
     * them only when the matching row is visible.
     */
    private String documentFile, documentFile1;
    /**
     * These lists come in pairs: a spinner shows the names, and the id at the same index is what
     * gets sent. Index 0 of each pair is the select placeholder, so a spinner position maps
     * straight to an id; for example, names [Select, A, B] and ids [Select, 11, 12] turn position
     * 2 into "12".
     */
    private ArrayList<String> villageID, village, districtsID, districts, talukasID, talukas, post, postID, categories,
            categoriesID;
    private AwesomeValidation mAwesomeValidation;
    /**
     * Created per view in onCreateView and stopped in onDestroy after the tagged requests are
     * cancelled.
     */
    private RequestQueue queue;
    /**
     * The checked handicap radio button. It is set by the Continue click and by reset(), and
     * save's request and response read its text.
     */
    private RadioButton rdHandicap;

    //POST Parameters Variables
    private String districtId, talukaId, villageId, postId, categoryId;
    /**
     * A new dialog is created by each save() and hidden on its response, on its error, or in
     * onDestroy.
     */
    private CustomProgressDialogOne customProgressDialogOne;

    /**
     * Builds the page in a fixed order: find views, seed each list with the placeholder, restore
     * mobile and email through init(), attach the listeners, then start the category load. The
     * district load is not started here; setUserVisibleHint starts it when the page becomes
     * visible.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.farmer_basic_details, container, false);
        context = view.getContext();
        activity = (Activity) view.getContext();
        // A queue private to this view, so the onDestroy filter only ever sees this fragment's
        // requests.
        queue = Volley.newRequestQueue(context);

        // The lists are recreated on each view creation, so a rebuilt view starts with empty lists
        // before the placeholders go in.
        villageID = new ArrayList<String>();
        village = new ArrayList<String>();
        districtsID = new ArrayList<String>();
        districts = new ArrayList<String>();
        talukasID = new ArrayList<String>();
        talukas = new ArrayList<String>();
        post = new ArrayList<String>();
        postID = new ArrayList<String>();
        categories = new ArrayList<String>();
        categoriesID = new ArrayList<String>();

        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        btnPrevious = (Button) view.findViewById(R.id.btnPrevious);
        // The two upload buttons are local variables: they are only needed to attach their click
        // listeners.
        Button btnDisabilityCertificate = (Button) view.findViewById(R.id.btnDisabilityCertificate);
        Button btnCategoryCertificate = (Button) view.findViewById(R.id.btnCategoryCertificate);

        etDisabilityCertificate = (TextView) view.findViewById(R.id.etDisabilityCertificate);
        txtCategoryCertificate = (TextView) view.findViewById(R.id.txtCategoryCertificate);
        // Both certificate labels start at the no_file_chosen text. The validation rules, the
        // change checks in onActivityResult and the saved-preference defaults all compare against
        // this exact string.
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

        //Initiate ArrayList
        districts.add(context.getResources().getString(R.string.select_string));
        // Each name list and its id list get the same placeholder at index 0. The loaders read
        // index 0 back when they rebuild a list, and the validators treat this text as "nothing
        // chosen".
        districtsID.add(context.getResources().getString(R.string.select_string));
        categories.add(context.getResources().getString(R.string.select_string));
        categoriesID.add(context.getResources().getString(R.string.select_string));
        talukas.add(context.getResources().getString(R.string.select_string));
        talukasID.add(context.getResources().getString(R.string.select_string));
        village.add(context.getResources().getString(R.string.select_string));
        villageID.add(context.getResources().getString(R.string.select_string));
        post.add(context.getResources().getString(R.string.select_string));
        postID.add(context.getResources().getString(R.string.select_string));

        // The "registration" preferences are read-only here. "Basic Details" is both read for
        // restoring values and written by save() and by the change flag.
        sharedPreferences = context.getSharedPreferences("registration", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Basic Details", Context.MODE_PRIVATE);

        // init() runs before any TextWatcher is attached, so filling mobile1 and email from saved
        // values does not set the change flag.
        init();

        // A programmatic setSelection in getDistrict also reaches this listener, so restoring a
        // saved district starts the taluka load just as a user pick does.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Compares the saved district name with the current one, ignoring case. The
                // default is the placeholder, so a first run with nothing picked leaves the flag
                // alone; a saved "A" followed by a pick of "B" sets change to true.
                if (!sharedPreferences1.getString("district", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spDistrict.getSelectedItem().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();

                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // Position i indexes the id list because both lists were filled together.
                    // getTalukas, getPosts, getVillages and save() all read districtId later.
                    districtId = districtsID.get(i);
                    getTalukas();
                } else {
                    // Going back to the placeholder drops the loaded talukas and shows only the
                    // placeholder. districtId keeps its last value here.
                    talukas.clear();
                    talukas.add(context.getResources().getString(R.string.select_string));
                    spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Like the district listener, this one also fires when getTalukas restores a saved taluka,
        // which starts the post and village loads.
        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!sharedPreferences1.getString("taluka", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spTaluka.getSelectedItem().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();

                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // talukaId must be set before getPosts, whose request and the village request
                    // it starts both send it as TalukaID.
                    talukaId = talukasID.get(i);
                    getPosts();
                } else {
                    // Clearing the taluka empties both lower levels, post and village, back to
                    // their placeholders, because both depend on the taluka.
                    post.clear();
                    post.add(context.getResources().getString(R.string.select_string));
                    spPost.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));

                    village.clear();
                    village.add(context.getResources().getString(R.string.select_string));
                    spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Picking a real village looks up its cluster code, and going back to the placeholder
        // clears that field.
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!sharedPreferences1.getString("village", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spVillage.getSelectedItem().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();

                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    // villageId is read by getClusterCode's request and by save(). It keeps its
                    // last value when the placeholder is chosen.
                    villageId = villageID.get(i);
                    getClusterCode();
                } else
                    etClusterCode.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Picking a post fetches its pin code straight from here, not through a helper method.
        spPost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int i, long l) {
                if (!sharedPreferences1.getString("post", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spPost.getSelectedItem().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();

                if (!spPost.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    postId = postID.get(i);

                    // The response is a JSON array; only its first element's Value is used, and it
                    // is written into the pin field.
                    StringUTF8Request strReq = new StringUTF8Request(Request.Method.POST,
                            "https://api.registry.example/app/APPData/CommanAPI.asmx/GetPostWisePin", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // An empty array or a missing Value key throws JSONException,
                                // which clears the pin instead of leaving an older one.
                                JSONArray jsonArray = new JSONArray(response);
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
                            // On a network failure the pin is cleared and the shared
                            // internet-error alert is shown.
                            etPinCode.setText("");
                            Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                        }
                    }) {
                        @Override
                        public Map<String, String> getHeaders() {
                            // Adds no headers beyond Volley's defaults.
                            return super.getHeaders();
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            // Hashtable rejects null keys and values, so each value put here must
                            // be non-null when Volley asks for the body.
                            Map<String, String> params = new Hashtable<String, String>();
                            params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                            // Read at send time from the list as it is then, using the position
                            // captured when the item was selected.
                            params.put("Post_ID", postID.get(i));
                            params.put("Lang", context.getResources().getString(R.string.lang));
                            return params;
                        }

                    };

                    // Making the request
                    int socketTimeout = 120000; // 2 minutes
                    // Each attempt may take up to 120000 ms. A retry count of -1 leaves no attempt
                    // after the first, so a timeout goes straight to the error listener.
                    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
                    strReq.setRetryPolicy(policy);
                    // The tag lets onDestroy cancel this request with the others.
                    strReq.setTag(BasicDetailsFarmer.class);
                    queue.add(strReq);
                } else {
                    // An empty postId, not the placeholder text, marks "no post", matching what
                    // getPosts sets.
                    postId = "";
                    etPinCode.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // Decides whether the category certificate row is visible, and validation() and save()
        // rely on that visibility.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!sharedPreferences1.getString("category", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spCategory.getSelectedItem().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();

                // categoryId takes the id list's value even for position 0, so it holds the
                // placeholder text until a real category is picked.
                categoryId = categoriesID.get(i);
                // The certificate row appears for any real category except the one whose id is
                // "5". For example, id "3" shows the row, while "5" or the placeholder hides it.
                if (!categoryId.equalsIgnoreCase("5") && !spCategory.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)))
                    llCategoryCertificate.setVisibility(View.VISIBLE);
                else
                    llCategoryCertificate.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Toggles the disability rows. Picking No also wipes the percentage and the certificate
        // label, so they cannot be sent later.
        rgHandicap.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                                  @Override
                                                  public void onCheckedChanged(RadioGroup radioGroup, int i) {
                                                      if (rgHandicap.getCheckedRadioButtonId() == R.id.rdYes) {
                                                          // Missing saved data counts as "NO", so switching to
                                                          // Yes on a fresh form marks a change.
                                                          if (!sharedPreferences1.getString("handicapped", "NO").equalsIgnoreCase("YES"))
                                                              sharedPreferences1.edit().putBoolean("change", true).apply();

                                                          llDisabilityPercentage.setVisibility(View.VISIBLE);

                                                          // Shows the certificate row again if the field still
                                                          // holds 40 or more. The row is not hidden here for
                                                          // lower values; the percentage watcher does that.
                                                          if (Config.isValidNumber(etDisabilityPercent.getText().toString())) {
                                                              if (Integer.parseInt(etDisabilityPercent.getText().toString()) >= 40)
                                                                  llDisabilityCertificate.setVisibility(View.VISIBLE);
                                                          }
                                                      } else {
                                                          // Only a saved "YES" makes a switch to No count as a
                                                          // change.
                                                          if (!sharedPreferences1.getString("handicapped", "NO").equalsIgnoreCase("NO"))
                                                              sharedPreferences1.edit().putBoolean("change", true).apply();

                                                          llDisabilityPercentage.setVisibility(View.GONE);
                                                          llDisabilityCertificate.setVisibility(View.GONE);
                                                          // Clearing the text fires both percentage watchers,
                                                          // which also hide the certificate row and compare
                                                          // against the saved percentage.
                                                          etDisabilityPercent.setText("");
                                                          // The label goes back to the no_file_chosen text, so
                                                          // validation would again treat the certificate as
                                                          // missing. documentFile itself is left as it was.
                                                          etDisabilityCertificate.setText(context.getResources().getString(R.string.no_file_chosen));
                                                      }
                                                  }
                                              }

        );

        // Keeps the certificate row in step with the typed percentage while also tracking changes.
        etDisabilityPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Compares the typed text with the saved percentage, which defaults to empty.
                if (!sharedPreferences1.getString("disability_percent", "").equalsIgnoreCase(etDisabilityPercent.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();

                // The row shows only for a number of 40 or more. For example, "45" shows it, "39"
                // hides it, and text that Config.isValidNumber rejects, such as an empty field,
                // also hides it.
                if (Config.isValidNumber(etDisabilityPercent.getText().toString())) {
                    if (Integer.parseInt(etDisabilityPercent.getText().toString()) >= 40)
                        llDisabilityCertificate.setVisibility(View.VISIBLE);
                    else
                        llDisabilityCertificate.setVisibility(View.GONE);
                } else
                    llDisabilityCertificate.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Opens the document chooser for the category certificate with codes 2 and 102, or asks
        // for permissions first.
        btnCategoryCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, storage and camera access must be granted at run time. Older
                // devices skip the check and open the dialog directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // Reached only when all three permissions are already granted. If any is
                        // missing, request code 2 is used, and onRequestPermissionsResult reopens
                        // this dialog once all three are granted.
                        Config.documentDialog(BasicDetailsFarmer.this, 2, 102);
                    } else
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 2);
                else {
                    Config.documentDialog(BasicDetailsFarmer.this, 2, 102);
                }
            }
        });

        // Same flow as the category button, but with request code 1 and dialog codes 1 and 101,
        // which route results to the disability certificate.
        btnDisabilityCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // The codes passed here differ from the category button's, so results land
                        // in documentFile rather than documentFile1.
                        Config.documentDialog(BasicDetailsFarmer.this, 1, 101);
                    } else
                        requestPermissions(new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA}, 1);
                else {
                    Config.documentDialog(BasicDetailsFarmer.this, 1, 101);
                }
            }
        });

        // Hides the keyboard first so it does not stay over the page the pager moves to.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.hideKeyboard(activity);
                // Page 0 is the page before this one in the pager.
                mCallback.setViewPagerCurrentPage(0);
            }
        });


        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Config.hideKeyboard(activity);
                // The rules are rebuilt on every click so they match the rows that are visible
                // right now.
                validation();

                if (mAwesomeValidation.validate()) {
                    // Looks up the checked radio button because save's getParams and its success
                    // handler read its text. rgHandicap needs a checked button at this point.
                    rdHandicap = (RadioButton) BasicDetailsFarmer.this.view.findViewById(rgHandicap.getCheckedRadioButtonId());
                    save();
                }
            }
        });

        // Each of the watchers below marks the change flag when its field differs, ignoring case,
        // from the value saved under its key; the default is empty.
        etHouseNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, a saved house_no of "12" with the field now "12A" sets change to
                // true. Typing back to "12" does not clear it.
                if (!sharedPreferences1.getString("house_no", "").equalsIgnoreCase(etHouseNo.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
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
                if (!sharedPreferences1.getString("street_no", "").equalsIgnoreCase(etStreetNo.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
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
                // mobile1 was filled from this same key by init(), so it counts as changed only
                // once the user edits it.
                if (!sharedPreferences1.getString("mobile1", "").equalsIgnoreCase(etMobile1.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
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
                if (!sharedPreferences1.getString("mobile2", "").equalsIgnoreCase(etMobile2.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etLandLine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("land_line", "").equalsIgnoreCase(etLandLine.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // email was also restored by init() before this watcher was attached.
                if (!sharedPreferences1.getString("email", "").equalsIgnoreCase(etEmail.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("pan", "").equalsIgnoreCase(etPan.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Sets the change flag from the percentage text again. The earlier watcher on the same
        // field also does this and handles the certificate row.
        etDisabilityPercent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same comparison as the earlier percentage watcher, against the saved
                // disability_percent key.
                if (!sharedPreferences1.getString("disability_percent", "").equalsIgnoreCase(etDisabilityPercent.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Categories do not depend on any other selection, so they load as soon as the view
        // exists.
        getCategory();

        return view;
    }

    /**
     * The pager calls this with true whenever the page becomes the visible one.
     */
    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // The list is loaded once: a reload on a later visit (the save prompt's Yes selects this
        // page again) reset the chosen district while the save was reading it.
        if (isFragmentVisible_ && districts.size() < 2) {
            // districts holds only the placeholder until a load succeeds, so a size under 2 means
            // nothing was loaded yet. A failed or empty response leaves the size at 1, and the
            // next visit tries again.
            getDistrict();
        }
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);

        // A host that does not implement Callback fails here with ClassCastException.
        mCallback = (Callback) mContext;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, any pager call through mCallback would hit null.
        mCallback = null;
    }

    /**
     * Chooses by request code: 2, 20 and 102 fill the category certificate, while 1, 10 and 101
     * fill the disability certificate. Codes 20 and 10 compress the picked image first, and 101
     * and 102 read Config.imageUrl instead of the intent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or a missing intent skips this block and leaves any earlier file
        // untouched.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The "PickFile" extra holds the chosen file's path.
                File file1 = new File(data.getStringExtra("PickFile"));
                InputStream inputStream = new FileInputStream(file1);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                // The file is copied in 11 KiB chunks into memory before encoding, so the whole
                // file is held in memory at once.
                byte buffer[] = new byte[11 * 1024];

                int read;

                // read returns -1 at the end of the file. Only the bytes read in each pass are
                // written, so a short last chunk adds no stale buffer bytes.
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                // Base64.DEFAULT wraps the output into lines. The whole encoded text becomes the
                // certificate parameter that save() sends.
                documentFile1 = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                // The label shows the file name, which also takes it off the no_file_chosen text
                // so validation passes.
                txtCategoryCertificate.setText(file1.getName());
                // Clears an error left by a failed validation and restores the normal colour that
                // the error callback had turned red.
                txtCategoryCertificate.setError(null);
                txtCategoryCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                // Compares the new file name with the name saved on the last successful save; a
                // different name marks a change.
                if (!sharedPreferences1.getString("category_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(txtCategoryCertificate.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The same steps as code 2, but Config.compressImage first turns the picked path into
        // another file, and that file is the one encoded and named.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String path = data.getStringExtra("PickFile");

                String filePath = Config.compressImage(activity, path);

                File file1 = new File(filePath);
                InputStream inputStream = new FileInputStream(file1);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte buffer[] = new byte[11 * 1024];

                int read;

                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                documentFile1 = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                txtCategoryCertificate.setText(file1.getName());
                txtCategoryCertificate.setError(null);
                txtCategoryCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("category_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(txtCategoryCertificate.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Disability certificate from a picked file, encoded into documentFile.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            File sourceFile = new File(data.getStringExtra("PickFile"));
            try {
                InputStream inputStream = new FileInputStream(sourceFile);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte buffer[] = new byte[11 * 1024];

                int read;

                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                documentFile = Base64.encodeToString(outputStream.toByteArray(),
                        Base64.DEFAULT);
                // Once the name is on the label, the disability-certificate rule in validation()
                // accepts it.
                etDisabilityCertificate.setText(sourceFile.getName());
                etDisabilityCertificate.setError(null);
                etDisabilityCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("disability_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etDisabilityCertificate.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // Disability certificate from a picked image, compressed before encoding, as with code 20
        // for the category.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String path = data.getStringExtra("PickFile");

                String filePath = Config.compressImage(activity, path);
                File sourceFile = new File(filePath);

                InputStream inputStream = new FileInputStream(sourceFile);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte buffer[] = new byte[11 * 1024];

                int read;

                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                documentFile = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                etDisabilityCertificate.setText(sourceFile.getName());
                etDisabilityCertificate.setError(null);
                etDisabilityCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("disability_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etDisabilityCertificate.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A camera result carries no file in the intent. The photo path comes from
        // Config.imageUrl, is compressed, decoded and encoded again.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                String path = Config.compressImage(activity, Config.imageUrl);
                Bitmap bitMap = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect on the bytes produced.
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, bitMapStream);
                documentFile = Base64.encodeToString(bitMapStream.toByteArray(), Base64.DEFAULT);
                // The label shows the name of the compressed file returned by
                // Config.compressImage.
                File file = new File(path);

                etDisabilityCertificate.setText(file.getName());
                etDisabilityCertificate.setError(null);
                etDisabilityCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("disability_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etDisabilityCertificate.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Camera result for the category certificate, handled like code 101 but written to
        // documentFile1 and the category label.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {
                String path = Config.compressImage(activity, Config.imageUrl);
                Bitmap bitMap = BitmapFactory.decodeFile(path);
                ByteArrayOutputStream bitMapStream = new ByteArrayOutputStream();
                bitMap.compress(Bitmap.CompressFormat.PNG, 100, bitMapStream);
                documentFile1 = Base64.encodeToString(bitMapStream.toByteArray(), Base64.DEFAULT);

                File file = new File(path);
                txtCategoryCertificate.setText(file.getName());
                txtCategoryCertificate.setError(null);
                txtCategoryCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("category_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(txtCategoryCertificate.getText().toString()))
                    sharedPreferences1.edit().putBoolean("change", true).apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the answers to the three-permission requests made by the upload buttons.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both requests ask for exactly three permissions. A shorter result array, such as the
        // empty one from an interrupted request, is ignored.
        if (grantResults.length < 3)
            return;

        // Code 2 belongs to the category button. All three permissions must be granted before its
        // dialog opens.
        if (requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                // Reopens the same dialog with the same codes the button would have used.
                Config.documentDialog(BasicDetailsFarmer.this, 2, 102);
            } else if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2]))
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));
            else {
                // Reached when none of the denied permissions needs a rationale. The flag is set
                // on Config before the second denial message is shown.
                Config.permission = true;
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
            }
        }

        // Code 1 belongs to the disability button, with the same three outcomes as code 2.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED){
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(BasicDetailsFarmer.this, 1, 101);
            } else if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2]))
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));
            else {
                Config.permission = true;
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Tears down network and dialog state so no response touches the views after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog exists only if save() has run at least once.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Every request this fragment queues carries this tag, so the filter cancels all pending
        // lookups and any save still in flight.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(BasicDetailsFarmer.class);
            }
        });
        // The queue is private to this fragment and is not used again once stopped.
        queue.stop();
    }

    /**
     * Public entry that puts the text fields, handicap choice and category back to their last
     * saved values. Spinners above category are not touched here.
     */
    public void reset() {
        // The preferences are fetched again before the saved values are read.
        sharedPreferences1 = context.getSharedPreferences("Basic Details", Context.MODE_PRIVATE);

        // setText fires the watchers, but each restored value equals its saved value, so the
        // change flag is not set by these lines.
        etHouseNo.setText(sharedPreferences1.getString("house_no", ""));
        etStreetNo.setText(sharedPreferences1.getString("street_no", ""));
        etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
        etLandLine.setText(sharedPreferences1.getString("land_line", ""));
        etEmail.setText(sharedPreferences1.getString("email", ""));
        etPan.setText(sharedPreferences1.getString("pan", ""));
        // Checking Yes or No fires the radio-group listener, which shows or hides the disability
        // rows to match.
        if (sharedPreferences1.getString("handicapped", "").equalsIgnoreCase("YES")) {
            rdHandicap = (RadioButton) view.findViewById(R.id.rdYes);
            rdHandicap.setChecked(true);
            etDisabilityPercent.setText(sharedPreferences1.getString("disability_percent", ""));
            // The certificate label is restored only for a percentage of 40 or more, the same
            // limit at which the row is shown.
            if (Config.isValidNumber(etDisabilityPercent.getText().toString()))
                if (Integer.parseInt(etDisabilityPercent.getText().toString()) >= 40)
                    etDisabilityCertificate.setText(sharedPreferences1.getString("disability_certificate", ""));
        } else {
            rdHandicap = (RadioButton) view.findViewById(R.id.rdNo);
            rdHandicap.setChecked(true);
        }

        // Selecting the saved category id fires the category listener, which decides the
        // certificate row's visibility.
        spCategory.setSelection(Config.getIndex(sharedPreferences1.getString("category_id",
                context.getResources().getString(R.string.select_string)), categoriesID));

        // The category certificate label is restored only while that row is shown.
        if (llCategoryCertificate.getVisibility() == View.VISIBLE)
            txtCategoryCertificate.setText(sharedPreferences1.getString("category_certificate", context.getResources().getString(R.string.no_file_chosen)));
    }

    /**
     * Fills the two saved contact fields and builds every field label as HTML: a grey bold name,
     * plus a red superscript asterisk for the required fields.
     */
    private void init() {
        // Runs before the watchers exist, so these restores cannot set the change flag.
        etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
        etEmail.setText(sharedPreferences1.getString("email", ""));
        // From API 24 the fromHtml overload that takes a mode flag is used; older devices fall
        // back to the single-argument form with the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtHouseNo)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.house_no) + "</b></font> <font color=#ed5564></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.post) + "</b></font> <font color=#ed5564></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtCategory)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.category) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtUploadCertificate)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDisabilityPercent)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.disability) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtUploadDisCertificate)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.txtHouseNo)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.house_no) + "</b></font> <font color=#ed5564></font>"));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.post) + "</b></font> <font color=#ed5564></font>"));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564></font>"));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtCategory)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.category) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtUploadCertificate)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtDisabilityPercent)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.disability) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtUploadDisCertificate)).setText(Html.fromHtml("<font color=#808080><b>" +
                    context.getResources().getString(R.string.certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Builds a fresh set of rules from the current state of the form. Rules for optional or hidden
     * fields are added only when they apply, so a hidden row never blocks Continue.
     */
    private void validation() {
        // A new instance per call drops the rules from the last click, which may have covered rows
        // that are now hidden.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // The category certificate is required only while its row is visible, that is, for a real
        // category other than id "5".
        if (llCategoryCertificate.getVisibility() == View.VISIBLE)
            mAwesomeValidation.addValidation(activity, R.id.txtCategoryCertificate, new CustomValidation() {
                                                 @Override
                                                 public boolean compare(ValidationHolder validationHolder) {
                                                     TextView textView = (TextView) validationHolder.getView();
                                                     String text = textView.getText().toString();
                                                     // A file counts as chosen when the label no longer
                                                     // shows the no_file_chosen text. The comparison
                                                     // ignores case.
                                                     return !text.equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen));

                                                 }
                                             }, new CustomValidationCallback() {
                                                 @Override
                                                 public void execute(ValidationHolder validationHolder) {
                                                     TextView textView = (TextView) validationHolder.getView();
                                                     // The error goes on the label itself and the label
                                                     // turns red. Making it focusable lets requestFocus
                                                     // move the screen to it.
                                                     textView.setError(validationHolder.getErrMsg());
                                                     textView.setTextColor(Color.RED);
                                                     textView.setFocusable(true);
                                                     textView.setFocusableInTouchMode(true);
                                                     textView.requestFocus();
                                                 }
                                             }, new CustomErrorReset() {
                                                 @Override
                                                 public void reset(ValidationHolder validationHolder) {
                                                     // Undoes the red error state when the rule passes on
                                                     // a later check.
                                                     TextView textView = (TextView) validationHolder.getView();
                                                     textView.setError(null);
                                                     textView.setTextColor(Color.BLACK);
                                                 }
                                             }
                    , R.string.err_upload_category_certificate);
        // Applies only when Yes is checked, and accepts 0 to 100 inclusive; for example, 100
        // passes and 101 fails.
        if (rgHandicap.getCheckedRadioButtonId() == R.id.rdYes) {
            mAwesomeValidation.addValidation(activity, R.id.etDisabilityPercent, Range.closed(0, 100), R.string.err_disability_per);
        }
        // The disability certificate is required only while its row is shown, which needs Yes and
        // a percentage of 40 or more.
        if (llDisabilityCertificate.getVisibility() == View.VISIBLE) {

            mAwesomeValidation.addValidation(activity, R.id.etDisabilityCertificate, new CustomValidation() {
                                                 @Override
                                                 public boolean compare(ValidationHolder validationHolder) {
                                                     TextView textView = (TextView) validationHolder.getView();
                                                     String text = textView.getText().toString();
                                                     return !text.equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen));

                                                 }
                                             }, new CustomValidationCallback() {
                                                 @Override
                                                 public void execute(ValidationHolder validationHolder) {
                                                     TextView textView = (TextView) validationHolder.getView();
                                                     textView.setError(validationHolder.getErrMsg());
                                                     textView.setTextColor(Color.RED);
                                                     textView.setFocusable(true);
                                                     textView.setFocusableInTouchMode(true);
                                                     textView.requestFocus();
                                                 }
                                             }, new CustomErrorReset() {
                                                 @Override
                                                 public void reset(ValidationHolder validationHolder) {
                                                     TextView textView = (TextView) validationHolder.getView();
                                                     textView.setError(null);
                                                     textView.setTextColor(Color.BLACK);
                                                 }
                                             }
                    , R.string.err_upload_disability_certificate);
        }
        // A spinner fails when nothing is selected or when the placeholder is selected.
        mAwesomeValidation.addValidation(activity, R.id.spCategory, new CustomValidation() {
                                             @Override
                                             public boolean compare(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 // A spinner with no adapter yet has no selected
                                                 // item, which counts as a failure rather than
                                                 // throwing.
                                                 if (spinner.getSelectedItem() == null) return false;
                                                 String textSpinner = spinner.getSelectedItem().toString();
                                                 return !textSpinner.equalsIgnoreCase(context.getResources().getString(R.string.select_string));
                                             }
                                         }, new CustomValidationCallback() {
                                             @Override
                                             public void execute(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 // The error is shown on the selected row's TextView.
                                                 // The return covers a spinner that has not laid out
                                                 // a selected view yet.
                                                 TextView errorText = (TextView) spinner.getSelectedView();
                                                 if (errorText == null) return;
                                                 errorText.setError(validationHolder.getErrMsg());
                                                 errorText.setTextColor(Color.RED);
                                                 spinner.setFocusable(true);
                                                 spinner.setFocusableInTouchMode(true);
                                                 spinner.requestFocus();
                                             }
                                         }, new CustomErrorReset() {
                                             @Override
                                             public void reset(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 TextView errorText = (TextView) spinner.getSelectedView();
                                                 if (errorText == null) return;
                                                 errorText.setError(null);
                                                 errorText.setTextColor(Color.BLACK);
                                             }
                                         }
                , R.string.err_sp_category);
        // PAN is optional. When filled it must be five uppercase letters, four digits and one
        // uppercase letter; for example, "ABCDE1234F" passes and "abcde1234f" fails.
        if (!(etPan.getText().toString().equalsIgnoreCase("")))
            mAwesomeValidation.addValidation(activity, R.id.etPan, "[A-Z]{5}[0-9]{4}[A-Z]{1}", R.string.err_Pan);
        // Email is checked against the platform's address pattern only when something has been
        // typed.
        if (!(etEmail.getText().toString().equalsIgnoreCase("")))
            mAwesomeValidation.addValidation(activity, R.id.etEmail, Patterns.EMAIL_ADDRESS, R.string.err_email);
        // Landline and the second mobile are optional, but when present they must be ten digits.
        if (!(etLandLine.getText().toString().equalsIgnoreCase("")))
            mAwesomeValidation.addValidation(activity, R.id.etLandLine, "[0-9]{10}", R.string.err_mobile_no1);
        if (!(etMobile2.getText().toString().equalsIgnoreCase("")))
            mAwesomeValidation.addValidation(activity, R.id.etMobile2, "[0-9]{10}", R.string.err_mobile_no1);
        // The first rule rejects an empty or blank first mobile with its own message. The next
        // rule then checks for ten digits, with a different message.
        mAwesomeValidation.addValidation(activity, R.id.etMobile1, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etMobile1, "[0-9]{10}", R.string.err_mobile_no1);

        // The village, taluka and district spinners use the same placeholder rule as category,
        // each with its own message.
        mAwesomeValidation.addValidation(activity, R.id.spVillage, new CustomValidation() {
                                             @Override
                                             public boolean compare(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 if (spinner.getSelectedItem() == null) return false;
                                                 String textSpinner = spinner.getSelectedItem().toString();
                                                 return !textSpinner.equalsIgnoreCase(context.getResources().getString(R.string.select_string));
                                             }
                                         }, new CustomValidationCallback() {
                                             @Override
                                             public void execute(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 TextView errorText = (TextView) spinner.getSelectedView();
                                                 if (errorText == null) return;
                                                 errorText.setError(validationHolder.getErrMsg());
                                                 errorText.setTextColor(Color.RED);
                                                 spinner.setFocusable(true);
                                                 spinner.setFocusableInTouchMode(true);
                                                 spinner.requestFocus();
                                             }
                                         }, new CustomErrorReset() {
                                             @Override
                                             public void reset(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 TextView errorText = (TextView) spinner.getSelectedView();
                                                 if (errorText == null) return;
                                                 errorText.setError(null);
                                                 errorText.setTextColor(Color.BLACK);
                                             }
                                         }
                , R.string.err_sp_village);
        mAwesomeValidation.addValidation(activity, R.id.spTaluka, new CustomValidation() {
                                             @Override
                                             public boolean compare(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 if (spinner.getSelectedItem() == null) return false;
                                                 String textSpinner = spinner.getSelectedItem().toString();
                                                 return !textSpinner.equalsIgnoreCase(context.getResources().getString(R.string.select_string));
                                             }
                                         }, new CustomValidationCallback() {
                                             @Override
                                             public void execute(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 TextView errorText = (TextView) spinner.getSelectedView();
                                                 if (errorText == null) return;
                                                 errorText.setError(validationHolder.getErrMsg());
                                                 errorText.setTextColor(Color.RED);
                                                 spinner.setFocusable(true);
                                                 spinner.setFocusableInTouchMode(true);
                                                 spinner.requestFocus();
                                             }
                                         }, new CustomErrorReset() {
                                             @Override
                                             public void reset(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 TextView errorText = (TextView) spinner.getSelectedView();
                                                 if (errorText == null) return;
                                                 errorText.setError(null);
                                                 errorText.setTextColor(Color.BLACK);
                                             }
                                         }
                , R.string.err_sp_taluka);
        mAwesomeValidation.addValidation(activity, R.id.spDistrict, new CustomValidation() {
                                             @Override
                                             public boolean compare(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 if (spinner.getSelectedItem() == null) return false;
                                                 String textSpinner = spinner.getSelectedItem().toString();
                                                 return !textSpinner.equalsIgnoreCase(context.getResources().getString(R.string.select_string));
                                             }
                                         }, new CustomValidationCallback() {
                                             @Override
                                             public void execute(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 TextView errorText = (TextView) spinner.getSelectedView();
                                                 if (errorText == null) return;
                                                 errorText.setError(validationHolder.getErrMsg());
                                                 errorText.setTextColor(Color.RED);
                                                 spinner.setFocusable(true);
                                                 spinner.setFocusableInTouchMode(true);
                                                 spinner.requestFocus();
                                             }
                                         }, new CustomErrorReset() {
                                             @Override
                                             public void reset(ValidationHolder validationHolder) {
                                                 Spinner spinner = (Spinner) validationHolder.getView();
                                                 TextView errorText = (TextView) spinner.getSelectedView();
                                                 if (errorText == null) return;
                                                 errorText.setError(null);
                                                 errorText.setTextColor(Color.BLACK);
                                             }
                                         }
                , R.string.err_sp_district);
    }

    /**
     * Shows a progress dialog and posts every field. On success it stores the sent values in
     * "Basic Details", clears the change flag and moves the pager; a server refusal is shown as a
     * toast.
     */
    private void save() {

        // A new dialog per call; the response and error handlers both hide it.
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();

        StringUTF8Request strReq = new StringUTF8Request(Request.Method.POST,
                "https://api.registry.example/app/APPData/registration.asmx/SaveBasicDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is hidden before parsing, so a malformed response does not leave
                    // it on screen.
                    customProgressDialogOne.hideCustomDialog();
                    String message;
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Success means the first element's MessageType contains the exact,
                    // case-sensitive text "Sucess"; any other value goes to the else branch.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {

                        // Once the page matches the server copy, the change flag goes back to
                        // false.
                        sharedPreferences1.edit().putBoolean("change", false).apply();

                        sharedPreferences1.edit().putString("house_no", etHouseNo.getText().toString()).apply();
                        sharedPreferences1.edit().putString("street_no", etStreetNo.getText().toString()).apply();
                        // Both the displayed name and the id are stored. The listeners compare
                        // names to detect changes, and the loaders use ids to restore selections.
                        sharedPreferences1.edit().putString("district", spDistrict.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("district_id", districtId).apply();
                        sharedPreferences1.edit().putString("taluka", spTaluka.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("taluka_id", talukaId).apply();
                        sharedPreferences1.edit().putString("post", spPost.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("post_id", postId).apply();
                        sharedPreferences1.edit().putString("village", spVillage.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("village_id", villageId).apply();
                        sharedPreferences1.edit().putString("mobile1", etMobile1.getText().toString()).apply();
                        sharedPreferences1.edit().putString("mobile2", etMobile2.getText().toString()).apply();
                        sharedPreferences1.edit().putString("land_line", etLandLine.getText().toString()).apply();
                        sharedPreferences1.edit().putString("email", etEmail.getText().toString()).apply();
                        sharedPreferences1.edit().putString("pan", etPan.getText().toString()).apply();
                        sharedPreferences1.edit().putString("category", spCategory.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("category_id", categoryId).apply();
                        // The category certificate label is saved only when that row is visible,
                        // so a hidden row keeps its older saved label.
                        if (llCategoryCertificate.getVisibility() == View.VISIBLE)
                            sharedPreferences1.edit().putString("category_certificate", txtCategoryCertificate.getText().toString()).apply();

                        // Stores the radio button's own text, which the handicap listener later
                        // compares with "YES" and "NO", ignoring case.
                        sharedPreferences1.edit().putString("handicapped", rdHandicap.getText().toString()).apply();
                        // The percentage and disability certificate label are saved only for Yes,
                        // and the label only while its row shows.
                        if (rgHandicap.getCheckedRadioButtonId() == R.id.rdYes) {
                            sharedPreferences1.edit().putString("disability_percent", etDisabilityPercent.getText().toString()).apply();
                            if (llDisabilityCertificate.getVisibility() == View.VISIBLE)
                                sharedPreferences1.edit().putString("disability_certificate", etDisabilityCertificate.getText().toString()).apply();
                        }

                        // Moves to the requested page, then puts the static target back to 2 so
                        // the next save uses the default.
                        mCallback.setViewPagerCurrentPage(newPageNumber);
                        newPageNumber = 2;
                    } else {
                        // A refusal leaves the change flag and saved values untouched and shows
                        // the server's Message text.
                        message = jsonObject.getString("Message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged; the dialog is already hidden and
                    // nothing is saved.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout hides the dialog and shows the shared
                // internet-error alert.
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
                // Volley calls this when it builds the body, so the fields are read at send time.
                // Hashtable throws on a null value, so each id and file string must be set by
                // then.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // The registration id comes from the "registration" preferences and defaults to
                // empty.
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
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
                // The flag starts from whether the checked radio button's text equals the
                // alert_yes string.
                if (rdHandicap.getText().toString().equalsIgnoreCase(getString(R.string.alert_yes)))
                    params.put("PhysicallyHandicap", "YES");
                else
                    params.put("PhysicallyHandicap", "NO");

                // These keys are first put as empty so they are sent even when no handicap or
                // category data applies.
                params.put("HANDICAP", "");
                params.put("DISABILITYPer", "");
                params.put("DisabilityPer", "");
                params.put("FileHANDICAPCERITIFICATE", "");
                //Category Certificate
                params.put("FileCATEGORYCERITIFICATE", "");

                // With Yes and a percentage of 40 or more, the percentage goes under both keys
                // together with the certificate. Yes with a lower percentage is sent as NO; for
                // example, Yes with 30 sends PhysicallyHandicap NO and an empty DISABILITYPer.
                if (rgHandicap.getCheckedRadioButtonId() == R.id.rdYes) {
                    if (Config.isValidNumber(etDisabilityPercent.getText().toString())
                            && Integer.parseInt(etDisabilityPercent.getText().toString()) >= 40) {
                        params.put("DISABILITYPer", etDisabilityPercent.getText().toString());
                        params.put("DisabilityPer", etDisabilityPercent.getText().toString());
                        params.put("FileHANDICAPCERITIFICATE", documentFile);
                    } else
                        params.put("PhysicallyHandicap", "NO");
                }

                //Category
                params.put("CATEGORY", categoryId);
                // The category certificate replaces the empty default only while its row is
                // visible.
                if (llCategoryCertificate.getVisibility() == View.VISIBLE)
                    params.put("FileCATEGORYCERITIFICATE", documentFile1);

                // The Lang parameter is sent with every request in this class.
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }

        };

        // Making the request
        int socketTimeout = 120000; // 2 minutes
        // The same single-attempt, two-minute policy as the other requests, so a slow save fails
        // after one timeout.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setTag(BasicDetailsFarmer.class);
        queue.add(strReq);
    }

    /**
     * Loads the district list. The endpoint and parameters depend on the land_status saved during
     * registration.
     */
    private void getDistrict() {
        String webURL;

        // land_status "YES", ignoring case, selects the GetDistrict endpoint; any other value, or
        // none, selects the other one.
        if (sharedPreferences.getString("land_status", "NO").equalsIgnoreCase("YES"))
            webURL = "GetDistrict";
        else
            webURL = "GetCityPoCRA";

        StringUTF8Request strReq = new StringUTF8Request(Request.Method.POST,
                "https://api.registry.example/app/APPData/CommanAPI.asmx/" + webURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Index 0 of the id list is still the placeholder, so districtId briefly holds
                    // the placeholder text while the lists are rebuilt.
                    districtId = districtsID.get(0);
                    districts.clear();
                    districtsID.clear();

                    // The placeholder is put back at index 0 of both lists before the server rows,
                    // which keeps positions and ids aligned.
                    districts.add(districtId);
                    districtsID.add(districtId);

                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        districts.add(jsonObject.getString("Value"));
                        districtsID.add(jsonObject.getString("KeyID"));
                    }

                    spDistrict.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
                    // Selecting the saved district_id fires the district listener, which loads
                    // talukas for it. With no saved id the placeholder is looked up instead.
                    spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id",
                            context.getResources().getString(R.string.select_string)), districtsID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner still gets an adapter, with whatever the list holds,
                // usually only the placeholder.
                spDistrict.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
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
                // The state id is sent as a fixed value.
                params.put("State_ID", "27");
                // LevelType_ID is sent only on the GetDistrict path, matching the endpoint choice
                // above.
                if (sharedPreferences.getString("land_status", "No").equalsIgnoreCase("YES"))
                    params.put("LevelType_ID", "1");
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }

        };

        // Making the request
        int socketTimeout = 120000; // 2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setTag(BasicDetailsFarmer.class);
        queue.add(strReq);
    }

    /**
     * Loads categories once per view. Its response restores the saved category_id, which in turn
     * sets the certificate row.
     */
    private void getCategory() {

        StringUTF8Request strReq = new StringUTF8Request(Request.Method.POST,
                "https://api.registry.example/app/APPData/CommanAPI.asmx/GetCastCategory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // As with districts, index 0 is the placeholder. It is kept at the front while
                    // the server rows are appended.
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

                    spCategory.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, categories));
                    // This selection fires the category listener, so the certificate row and
                    // categoryId follow the saved choice.
                    spCategory.setSelection(Config.getIndex(sharedPreferences1.getString("category_id",
                            context.getResources().getString(R.string.select_string)), categoriesID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load leaves the spinner with the placeholder only and shows the
                // internet-error alert.
                spCategory.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, categories));
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }

        };

        // Making the request
        int socketTimeout = 120000; // 2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setTag(BasicDetailsFarmer.class);
        queue.add(strReq);
    }

    /**
     * Loads the talukas of districtId and then restores the saved taluka, which starts the post
     * and village loads.
     */
    private void getTalukas() {
        StringUTF8Request strReq = new StringUTF8Request(Request.Method.POST,
                "https://api.registry.example/app/APPData/CommanAPI.asmx/GetTaluka", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // The placeholder from index 0 is kept as the first entry of both rebuilt
                    // lists.
                    String select = talukas.get(0);
                    talukas.clear();
                    talukasID.clear();
                    talukasID.add(select);
                    // talukaId goes back to the placeholder until the restored or user selection
                    // sets a real id.
                    talukaId = context.getResources().getString(R.string.select_string);
                    talukas.add(select);
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        talukas.add(jsonObject.getString("Value"));
                        talukasID.add(jsonObject.getString("KeyID"));
                    }

                    spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                    // Selecting the saved taluka_id fires the taluka listener, which calls
                    // getPosts for it.
                    spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("taluka_id",
                            context.getResources().getString(R.string.select_string)), talukasID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load shows whatever the list holds and alerts; talukaId is left
                // unchanged.
                spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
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
                // The district id is read at send time from the field that the district listener
                // set.
                params.put("City_ID", districtId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }

        };

        // Making the request
        int socketTimeout = 120000; // 2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setTag(BasicDetailsFarmer.class);
        queue.add(strReq);
    }

    /**
     * Loads the posts for districtId and talukaId, and starts the village load from both of its
     * outcomes.
     */
    private void getPosts() {
        StringUTF8Request strReq = new StringUTF8Request(Request.Method.POST,
                "https://api.registry.example/app/APPData/CommanAPI.asmx/GetPostMaster", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Villages use the same district and taluka parameters, so they are requested
                    // from here on success as well as on failure.
                    getVillages();
                    post.clear();
                    postID.clear();
                    postID.add(context.getResources().getString(R.string.select_string));
                    // postId becomes empty, the "no post" value, until the restored selection or a
                    // user pick sets it.
                    postId = "";
                    post.add(context.getResources().getString(R.string.select_string));
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        post.add(jsonObject.getString("Value"));
                        postID.add(jsonObject.getString("KeyID"));
                    }

                    spPost.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                    // Selecting the saved post_id fires the post listener, which fetches the pin
                    // code.
                    spPost.setSelection(Config.getIndex(sharedPreferences1.getString("post_id",
                            context.getResources().getString(R.string.select_string)), postID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Even when posts fail to load, the villages are still requested.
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }

        };

        // Making the request
        int socketTimeout = 120000; // 2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setTag(BasicDetailsFarmer.class);
        queue.add(strReq);
    }

    /**
     * Loads the villages for districtId and talukaId and restores the saved village, which fetches
     * its cluster code.
     */
    private void getVillages() {
        StringUTF8Request strReq = new StringUTF8Request(Request.Method.POST,
                "https://api.registry.example/app/APPData/CommanAPI.asmx/GetVillage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // The placeholder at index 0 is carried over, as in the other loaders.
                    // villageId is not reset here.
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

                    spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                    // Selecting the saved village_id fires the village listener, and that listener
                    // calls getClusterCode.
                    spVillage.setSelection(Config.getIndex(sharedPreferences1.getString("village_id",
                            context.getResources().getString(R.string.select_string)), villageID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed load leaves the current list, shows the internet-error alert, and the
                // cluster code keeps whatever it had.
                spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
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
                // Sends the same district and taluka ids as the post request.
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }

        };

        // Making the request
        int socketTimeout = 120000; // 2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setTag(BasicDetailsFarmer.class);
        queue.add(strReq);
    }

    /**
     * Fetches the cluster code for villageId and writes it into the cluster field. The response is
     * read the same way as the pin lookup.
     */
    private void getClusterCode() {
        StringUTF8Request strReq = new StringUTF8Request(Request.Method.POST,
                "https://api.registry.example/app/APPData/CommanAPI.asmx/GetVillageWiseCluster", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    // Only the first array element is read. An empty array throws JSONException,
                    // and the catch clears the field.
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
                // A network failure clears the cluster code so that no value from another village
                // remains.
                etClusterCode.setText("");
                Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // villageId is read at send time, so it must be set before the request is queued,
                // as the village listener does.
                params.put("VillageID", villageId);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }

        };

        // Making the request
        int socketTimeout = 120000; // 2 minutes
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        strReq.setTag(BasicDetailsFarmer.class);
        queue.add(strReq);
    }
}
