/*
 * Collects a producer group's registration details on one form page, encodes two chosen documents
 * as Base64 text and posts the whole form to a registration web service. On creation it fills two
 * spinners from lookup calls, routes the upload buttons through a permission check to a document
 * chooser, and watches fields so that any difference from the last saved snapshot raises a
 * "change" flag in shared preferences. Continue rebuilds the validation rules, validates, reads
 * the three gender groups and calls save, whose success writes the snapshot back and moves the
 * host's pager on. reset refills the form from that snapshot, and every request shares one queue
 * and tag so onDestroy can cancel them together.
 */
package com.brivaro.dbt_pocra.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.basgeekball.awesomevalidation.AwesomeValidation;
import com.basgeekball.awesomevalidation.ValidationHolder;
import com.basgeekball.awesomevalidation.ValidationStyle;
import com.basgeekball.awesomevalidation.utility.custom.CustomErrorReset;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidation;
import com.basgeekball.awesomevalidation.utility.custom.CustomValidationCallback;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.beneficiary.FPORegistrationActivity;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.DelayAutoCompleteTextView;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must implement Callback, because onAttach casts the context to it, and must be an
 * FPORegistrationActivity, because the register-as listener casts the activity to that type to set
 * the action bar title.
 */
public class RegistrationDetailsFPO extends Fragment {

    public Button btnContinue;
    /**
     * Page that save asks the host to show after a successful response. Save passes whatever value
     * this static holds at that moment and then sets it back to 1, so code wanting another page
     * has to set it before the response arrives.
     */
    public static int newPageNumber = 1;
    public static boolean permission = true;
    /**
     * Number of dots in the name of the most recently picked file. Each file-reading branch of
     * onActivityResult recounts it and accepts the file only when it is exactly 1. It is reset
     * only when the name is non-empty, so an empty name leaves the previous count in place.
     */
    int count = 0;
    private Context context;
    private View view;
    private AwesomeValidation mAwesomeValidation;
    /**
     * Prefs file "registration" holds the registration id returned by the server. save sends it
     * back as PoRegistrationID, which is an empty string before the first successful save and the
     * server's id afterwards.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Prefs file "Registration Details" holds the last successfully saved form values plus the
     * "change" flag. Every watcher compares the current text against a key in this file, save
     * writes all the keys, and reset reads them back.
     */
    private SharedPreferences sharedPreferences1;
    /**
     * Display lists and id lists are kept parallel: index i of a display list names the entry
     * whose id sits at index i of its id list, and index 0 of each holds the placeholder text.
     * This lets the spinner listeners use the selected position directly as an index into the id
     * lists.
     */
    private ArrayList<String> registerAsID, registerThrough, registerThroughID, registerUnder, registerUnderID;
    private Spinner spRegisterAs, spRegisteredThrough, spRegisteredUnder;
    private DelayAutoCompleteTextView etName, etPromoterName, etCEOName, etAuthPerson, etAuthDesignation;
    private EditText etRegistrationNo, etPromoterMobile, etPromoterLandline, etPromoterEmail, etCEOMobile, etCEOLandline, etCEOEmail,
            etAuthMobile, etAuthEmail;
    private RadioButton rdAuthGender, rdCEOGender, rdPromoterGender;
    private RadioGroup rgAuthGender, rgCEOGender, rgPromoterGender;
    private TextView etCertificate, etProofOfAuth, etDate;
    private RequestQueue queue;
    private Activity activity;
    /**
     * Ids of the current spinner selections, taken from the parallel id lists by position. While
     * the placeholder is selected they hold the placeholder text itself, because that is what
     * index 0 of every id list contains.
     */
    private String registerAsId, registerThroughId, registerUnderId;
    private Calendar newCalendar;
    /**
     * Base64 text of the accepted registration certificate (documentFile) and proof of
     * authorisation (documentFile1). Both stay null until onActivityResult accepts a file, and
     * save sends them as RegistrationCertificate and ProofAuthorisation.
     */
    private String documentFile, documentFile1;
    String filename;
    private Callback mCallback;
    /**
     * A new dialog is created by each save call; onDestroy hides whichever one the field still
     * holds so it is not left on screen after the fragment goes.
     */
    private CustomProgressDialogOne customProgressDialogOne;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.registration_details_fpo, container, false);
        context = view.getContext();
        // The view's context is cast to Activity here, and the validation rules and image
        // compression below depend on that cast succeeding.
        activity = (Activity) view.getContext();
        // The queue is built only when the field is empty, so a view recreated for the same
        // fragment instance reuses it. Every request added to it is tagged with this class for
        // cancellation in onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
        // Register-as options are fixed locally, while the registered-through and registered-under
        // spinners start with only the placeholder and receive their entries when their lookup
        // responses arrive.
        ArrayList<String> registerAs = new ArrayList<>();

        registerAsID = new ArrayList<>();
        registerThrough = new ArrayList<>();
        registerThroughID = new ArrayList<>();
        registerUnder = new ArrayList<>();
        registerUnderID = new ArrayList<>();
        sharedPreferences = context.getSharedPreferences("registration", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Registration Details", Context.MODE_PRIVATE);
        btnContinue = (Button) view.findViewById(R.id.btnContinue);
        LinearLayout llDate = (LinearLayout) view.findViewById(R.id.llDate);
        Button btnRegistrationCertificate = (Button) view.findViewById(R.id.btnRegistrationCertificate);
        Button btnProofOfAuth = (Button) view.findViewById(R.id.btnProofOfAuth);
        etProofOfAuth = (TextView) view.findViewById(R.id.etProofOfAuth);
        etCertificate = (TextView) view.findViewById(R.id.etCertificate);
        etName = (DelayAutoCompleteTextView) view.findViewById(R.id.etName);
        etPromoterName = (DelayAutoCompleteTextView) view.findViewById(R.id.etPromoterName);
        etRegistrationNo = (EditText) view.findViewById(R.id.etRegistrationNo);
        etDate = (TextView) view.findViewById(R.id.etDate);
        etPromoterMobile = (EditText) view.findViewById(R.id.etPromoterMobile);
        etPromoterLandline = (EditText) view.findViewById(R.id.etPromoterLandline);
        etPromoterEmail = (EditText) view.findViewById(R.id.etPromoterEmail);
        etCEOName = (DelayAutoCompleteTextView) view.findViewById(R.id.etCEOName);
        etCEOMobile = (EditText) view.findViewById(R.id.etCEOMobile);
        etCEOLandline = (EditText) view.findViewById(R.id.etCEOLandline);
        etCEOEmail = (EditText) view.findViewById(R.id.etCEOEmail);
        etAuthPerson = (DelayAutoCompleteTextView) view.findViewById(R.id.etAuthPerson);
        etAuthDesignation = (DelayAutoCompleteTextView) view.findViewById(R.id.etAuthDesignation);
        etAuthMobile = (EditText) view.findViewById(R.id.etAuthMobile);
        etAuthEmail = (EditText) view.findViewById(R.id.etAuthEmail);
        spRegisteredThrough = (Spinner) view.findViewById(R.id.spRegisteredThrough);
        spRegisteredUnder = (Spinner) view.findViewById(R.id.spRegisteredUnder);
        spRegisterAs = (Spinner) view.findViewById(R.id.spRegisterAs);
        rgAuthGender = (RadioGroup) view.findViewById(R.id.rgAuthGender);
        rgCEOGender = (RadioGroup) view.findViewById(R.id.rgCEOGender);
        rgPromoterGender = (RadioGroup) view.findViewById(R.id.rgPromoterGender);

        // Both file labels start at the no-file text, which is the exact string the two file
        // validation rules treat as "nothing chosen".
        etProofOfAuth.setText(context.getResources().getString(R.string.no_file_chosen));
        etCertificate.setText(context.getResources().getString(R.string.no_file_chosen));

        registerAs.add(context.getResources().getString(R.string.select_string));
        registerAs.add("FPO");
        registerAs.add("FPC");
        registerAs.add("FIG");
        registerAs.add("SHGs");
        registerAs.add("Other types of groups");

        // Ids pair with the names above by position: index 0 is the placeholder text, and each
        // later id belongs to the name at the same index. The id at the selected position is what
        // save sends as RegisterAs and what reset matches against.
        registerAsID.add(context.getResources().getString(R.string.select_string));
        registerAsID.add("3");
        registerAsID.add("4");
        registerAsID.add("5");
        registerAsID.add("6");
        registerAsID.add("7");

        registerThrough.add(context.getResources().getString(R.string.select_string));
        registerThroughID.add(context.getResources().getString(R.string.select_string));

        registerUnder.add(context.getResources().getString(R.string.select_string));
        registerUnderID.add(context.getResources().getString(R.string.select_string));

        // Each adapter wraps the list object itself, so the clear and refill done in the lookup
        // responses change what these spinners hold even before a replacement adapter is set.
        spRegisterAs.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, registerAs));
        spRegisteredUnder.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, registerUnder));
        spRegisteredThrough.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, registerThrough));
        // init must run after view is assigned, because it looks up the caption views from it.
        init();

        // Fetches the registered-through options as a JSON array of objects whose Value field is
        // the shown text and KeyID field is the id, posting the security key and language as
        // parameters.
        StringUTF8Request getRegisterThroughRequest = new StringUTF8Request(Request.Method.POST, "https://api.farmer-portal.example/app/APPData/CommanAPI.asmx/GetRegisteredThrough", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Keeps the entry at index 0 (the placeholder), empties both lists and puts it
                    // back at index 0, so rows appended below start at index 1 on both lists and
                    // stay aligned. Example: a response with two rows leaves display and id lists
                    // of three entries each, placeholder first.
                    registerThroughId = registerThroughID.get(0);
                    registerThrough.clear();
                    registerThroughID.clear();
                    registerThrough.add(registerThroughId);
                    registerThroughID.add(registerThroughId);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        registerThrough.add(jsonObject.getString("Value"));
                        registerThroughID.add(jsonObject.getString("KeyID"));
                        // A new adapter is built after each appended row, and the one built after
                        // the last row covers the whole list. With an empty array no new adapter
                        // is set, and the spinner keeps showing the placeholder through its first
                        // adapter, which wraps the same list.
                        spRegisteredThrough.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, registerThrough));
                    }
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // Waits up to 120000 ms. With a retry count of -1, Volley's attempt check fails after the
        // first timeout, so the request is not sent again.
        getRegisterThroughRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag is what onDestroy's cancel filter compares against.
        getRegisterThroughRequest.setTag(RegistrationDetailsFPO.class);
        queue.add(getRegisterThroughRequest);

        // Same lookup as the registered-through call, feeding the registered-under lists and
        // spinner with the same Value and KeyID fields.
        StringUTF8Request getRegisterUnderRequest = new StringUTF8Request(Request.Method.POST, "https://api.farmer-portal.example/app/APPData/CommanAPI.asmx/GetRegisteredUnder", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // As above, the placeholder is kept at index 0 of both lists so positions and
                    // ids stay aligned after the rows are appended.
                    registerUnderId = registerUnderID.get(0);
                    registerUnder.clear();
                    registerUnderID.clear();
                    registerUnder.add(registerUnderId);
                    registerUnderID.add(registerUnderId);
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        registerUnder.add(jsonObject.getString("Value"));
                        registerUnderID.add(jsonObject.getString("KeyID"));
                        spRegisteredUnder.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, registerUnder));
                    }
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
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        getRegisterUnderRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRegisterUnderRequest.setTag(RegistrationDetailsFPO.class);
        queue.add(getRegisterUnderRequest);

        spRegisterAs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the id at the selected position, then sets the action bar title to the
                // register text followed by the chosen name, or to the register text alone while
                // the placeholder is selected.
                registerAsId = registerAsID.get(position);
                if (!spRegisterAs.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    if (((FPORegistrationActivity) activity).getSupportActionBar() != null) {
                        ((FPORegistrationActivity) activity).getSupportActionBar().setTitle(context.getResources().getString(R.string.register) + " " + spRegisterAs.getSelectedItem().toString());
                    }
                } else {
                    if (((FPORegistrationActivity) activity).getSupportActionBar() != null) {
                        ((FPORegistrationActivity) activity).getSupportActionBar().setTitle(context.getResources().getString(R.string.register));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spRegisteredThrough.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Raises the change flag when the shown name differs, ignoring case, from the
                // saved one. With nothing saved the default is the placeholder, so the placeholder
                // selected on a fresh form leaves the flag alone.
                if (!sharedPreferences1.getString("register_through", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spRegisteredThrough.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                // The id comes from the id list at the same position, relying on the alignment
                // kept by the lookup response.
                registerThroughId = registerThroughID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spRegisteredUnder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same comparison for registered under, against the saved register_under name.
                if (!sharedPreferences1.getString("register_under", context.getResources().getString(R.string.select_string)).equalsIgnoreCase(spRegisteredUnder.getSelectedItem().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                registerUnderId = registerUnderID.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules are rebuilt before validate because the optional email and landline
                // rules are added only when those fields have text at that moment; rebuilding on
                // each click keeps them in step with the current input.
                validation();
                if (mAwesomeValidation.validate()) {
                    // Here view is the fragment's root field, not the clicked button v.
                    // getCheckedRadioButtonId returns -1 when nothing is checked and findViewById
                    // then returns null, and save reads these three fields without a null check,
                    // so each group needs a checked button before save runs.
                    rdAuthGender = (RadioButton) view.findViewById(rgAuthGender.getCheckedRadioButtonId());
                    rdCEOGender = (RadioButton) view.findViewById(rgCEOGender.getCheckedRadioButtonId());
                    rdPromoterGender = (RadioButton) view.findViewById(rgPromoterGender.getCheckedRadioButtonId());
                    save();

                }
            }
        });

        btnProofOfAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 the three permissions are checked at run time: when all are held the
                // chooser opens at once, otherwise they are requested with code 2 and
                // onRequestPermissionsResult opens the chooser on a grant. Earlier versions grant
                // them at install, so the chooser opens directly. The pair 2 and 102 are request
                // codes that onActivityResult handles for the proof field.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialog(RegistrationDetailsFPO.this, 2, 102);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2);
                    }
                } else {
                    Config.documentDialog(RegistrationDetailsFPO.this, 2, 102);
                }
            }
        });
        // Same flow as the proof button, requesting permissions with code 1 and passing the pair 1
        // and 101, which onActivityResult handles for the certificate field.
        btnRegistrationCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialog(RegistrationDetailsFPO.this, 1, 101);
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                    }
                } else {
                    Config.documentDialog(RegistrationDetailsFPO.this, 1, 101);
                }
            }
        });
        llDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today's date and setMaxDate caps it at the current instant,
                // so a future registration date cannot be chosen.
                newCalendar = Calendar.getInstance();

                DatePickerDialog fromDatePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker reports the month zero-based, as Calendar.set expects, so the
                        // values pass through unchanged. The text is day, month and year with two,
                        // two and four digits separated by slashes, and it is sent in that form as
                        // PORegistrationDate.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etDate.setText(DateFormat.format("dd/MM/yyyy", newDate.getTime()));
                    }

                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
                fromDatePickerDialog.getDatePicker().setMaxDate(newCalendar.getTime().getTime());
                fromDatePickerDialog.show();
            }
        });

        // Each watcher compares the whole field text with the saved value under its key, ignoring
        // case, and raises the change flag on any difference. None of them clears the flag, so
        // typing a new value and then restoring the saved one leaves it raised until the next
        // successful save.
        etRegistrationNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("registration_no", "").equalsIgnoreCase(etRegistrationNo.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // This watcher also fires when the date picker or reset sets the label text, since both go
        // through setText.
        etDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("registration_date", "").equalsIgnoreCase(etDate.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The key promoter_mobile here must match the key save writes and reset reads, or the
        // comparison would always see a difference.
        etPromoterMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("promoter_mobile", "").equalsIgnoreCase(etPromoterMobile.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etPromoterEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("promoter_email", "").equalsIgnoreCase(etPromoterEmail.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Key promoter_land_line is shared with save and reset; the landline fields use the same
        // watcher pattern as the mobile and email fields.
        etPromoterLandline.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("promoter_land_line", "").equalsIgnoreCase(etPromoterLandline.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The CEO watchers below use the keys ceo_mobile, ceo_email and ceo_land_line, the same
        // ones save writes.
        etCEOMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("ceo_mobile", "").equalsIgnoreCase(etCEOMobile.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCEOEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("ceo_email", "").equalsIgnoreCase(etCEOEmail.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etCEOLandline.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("ceo_land_line", "").equalsIgnoreCase(etCEOLandline.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The authorised person's mobile and email watchers compare against auth_mobile and
        // auth_email.
        etAuthMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("auth_mobile", "").equalsIgnoreCase(etAuthMobile.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etAuthEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("auth_email", "").equalsIgnoreCase(etAuthEmail.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return view;
    }

    /**
     * Casting here makes a host that does not implement Callback fail as soon as the fragment
     * attaches; save's success path calls mCallback to move the pager.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        // Clearing the reference drops the link to the host once the fragment is detached.
        super.onDetach();
        mCallback = null;
    }

    /**
     * Six request codes feed two slots: 2, 20 and 102 fill the proof of authorisation
     * (documentFile1 and its label), while 1, 10 and 101 fill the registration certificate
     * (documentFile and its label). Codes 2 and 1 read the file at the path in the PickFile extra
     * as it is, 20 and 10 pass that path through Config.compressImage first, and 101 and 102 take
     * the path from Config.imageUrl and re-encode the decoded bitmap.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                FileInputStream fis;
                ByteArrayOutputStream baos;
                byte[] buffer;
                byte[] bytes;
                File file;
                // A missing PickFile extra gives a null path and new File(null) throws
                // NullPointerException, which the catch below turns into the upload error alert.
                file = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = file.getName();
                // only file names with exactly one dot are accepted
                if (filename != null && filename.length() > 0) {
                    // Example: "deed.pdf" counts 1 and is accepted, while "deed.v2.pdf" counts 2
                    // and "deed" counts 0, and both of those are rejected below.
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String letter = String.valueOf(filename.charAt(i));
                        System.out.println(letter);
                        if (letter.equals(".")) {
                            count++;
                        }
                    }
                }
                // The whole file is read into memory before the dot count is used, in chunks of 11
                // * 1024 = 11264 bytes; a 30000-byte file takes reads of 11264, 11264 and 7472
                // bytes. The finally block closes the stream even when a read throws.
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                buffer = new byte[11 * 1024];
                int n;
                try {
                    while ((n = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, n);
                    }
                } finally {
                    fis.close();
                }
                bytes = baos.toByteArray();
                // On rejection the label returns to the no-file text while documentFile1 keeps any
                // earlier accepted content. The proof validation rule looks only at the label, so
                // Continue is blocked until a file is accepted.
                if (count == 1) {
                    // Base64.DEFAULT output contains line breaks, and this text is posted as
                    // ProofAuthorisation without further change.
                    documentFile1 = Base64.encodeToString(bytes, Base64.DEFAULT);
                    etProofOfAuth.setText(file.getName());
                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    etProofOfAuth.setText(getResources().getString(R.string.no_file_chosen));
                }
                // The error and red colour left by a failed validation are cleared whichever
                // branch ran, since the label now shows either the new name or the no-file text.
                etProofOfAuth.setError(null);
                etProofOfAuth.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                // The label is compared with the saved label, not the content: choosing a
                // different file with the same name as the saved one does not raise the change
                // flag.
                if (!sharedPreferences1.getString("proof_of_auth", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etProofOfAuth.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in reading or encoding, including a missing path, ends here with the
                // authorisation upload error.
                Config.alertDialog(context, getResources().getString(R.string.err_upload_authorization_certificate));
            }
        }

        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                FileInputStream fis;
                ByteArrayOutputStream baos;
                byte[] buffer;
                byte[] bytes;
                File file;
                String image_url = data.getStringExtra("PickFile");
                // compressImage returns the path that is actually read, and its file name is what
                // the dot check and the label use, not the name of the picked file.
                String choicePhotoPath = Config.compressImage(activity, image_url);
                file = new File(choicePhotoPath);

                filename = "";
                filename = file.getName();
                // only file names with exactly one dot are accepted
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String letter = String.valueOf(filename.charAt(i));
                        System.out.println(letter);
                        if (letter.equals(".")) {
                            count++;
                        }
                    }
                }
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                buffer = new byte[11 * 1024];
                int n;
                try {
                    while ((n = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, n);
                    }
                } finally {
                    fis.close();
                }
                bytes = baos.toByteArray();
                if (count == 1) {
                    documentFile1 = Base64.encodeToString(bytes, Base64.DEFAULT);
                    etProofOfAuth.setText(file.getName());
                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    etProofOfAuth.setText(getResources().getString(R.string.no_file_chosen));
                }
                etProofOfAuth.setError(null);
                etProofOfAuth.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("proof_of_auth", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etProofOfAuth.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Config.alertDialog(context, getResources().getString(R.string.err_upload_authorization_certificate));
            }
        }
        // Same steps as code 2, but writing documentFile and the certificate label and comparing
        // against the registration_certificate key.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                FileInputStream fis;
                ByteArrayOutputStream baos;
                byte[] buffer;
                byte[] bytes;
                File file;
                file = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = file.getName();
                // only file names with exactly one dot are accepted
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String letter = String.valueOf(filename.charAt(i));
                        System.out.println(letter);
                        if (letter.equals(".")) {
                            count++;
                        }
                    }
                }
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                buffer = new byte[11 * 1024];
                int n;
                try {
                    while ((n = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, n);
                    }
                } finally {
                    fis.close();
                }
                bytes = baos.toByteArray();
                if (count == 1) {
                    documentFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                    etCertificate.setText(file.getName());

                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    etCertificate.setText(getResources().getString(R.string.no_file_chosen));
                }
                etCertificate.setError(null);
                etCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("registration_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etCertificate.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Config.alertDialog(context, getResources().getString(R.string.err_upload_registration_certificate));
            }
        }
        // Same steps as code 20, for the certificate slot.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                FileInputStream fis;
                ByteArrayOutputStream baos;
                byte[] buffer;
                byte[] bytes;
                File file;
                String image_url = data.getStringExtra("PickFile");
                String choicePhotoPath = Config.compressImage(activity, image_url);
                file = new File(choicePhotoPath);
                filename = "";
                filename = file.getName();
                // only file names with exactly one dot are accepted
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String letter = String.valueOf(filename.charAt(i));
                        System.out.println(letter);
                        if (letter.equals(".")) {
                            count++;
                        }
                    }
                }
                fis = new FileInputStream(file);
                baos = new ByteArrayOutputStream();
                buffer = new byte[11 * 1024];
                int n;
                try {
                    while ((n = fis.read(buffer)) != -1) {
                        baos.write(buffer, 0, n);
                    }
                } finally {
                    fis.close();
                }
                bytes = baos.toByteArray();
                if (count == 1) {
                    documentFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                    etCertificate.setText(file.getName());
                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    etCertificate.setText(getResources().getString(R.string.no_file_chosen));
                }
                etCertificate.setError(null);
                etCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("registration_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etCertificate.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Config.alertDialog(context, getResources().getString(R.string.err_upload_registration_certificate));
            }

        }
        // Codes 101 and 102 do not look at data; the image path comes from the static
        // Config.imageUrl. The bitmap is re-encoded as PNG, a lossless format that ignores the
        // quality value 100, so the uploaded bytes can differ from the compressed file. If
        // decodeFile returns null, compress throws and the catch shows the upload error.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                String image_url = Config.imageUrl;
                String choicePhotoPath = Config.compressImage(activity, image_url);
                Bitmap bitmap = BitmapFactory.decodeFile(choicePhotoPath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                documentFile = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                File file = new File(choicePhotoPath);
                // The label takes the compressed file's name, and this path applies no dot-count
                // check.
                etCertificate.setText(file.getName());
                etCertificate.setError(null);
                etCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("registration_certificate", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etCertificate.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Config.alertDialog(context, getResources().getString(R.string.err_upload_registration_certificate));
            }
        }
        // Same as code 101, filling documentFile1 and the proof label instead.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {
                String image_url = Config.imageUrl;
                String choicePhotoPath = Config.compressImage(activity, image_url);
                Bitmap bitmap = BitmapFactory.decodeFile(choicePhotoPath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                documentFile1 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                File file = new File(choicePhotoPath);
                etProofOfAuth.setText(file.getName());
                etProofOfAuth.setError(null);
                etProofOfAuth.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
                if (!sharedPreferences1.getString("proof_of_auth", context.getResources().getString(R.string.no_file_chosen)).equalsIgnoreCase(etProofOfAuth.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Config.alertDialog(context, getResources().getString(R.string.err_upload_authorization_certificate));
            }
        }
    }

    /**
     * Shows a dialog titled with the app name that closes only through its OK button, since
     * setCancelable(false) ignores back presses and outside taps. The file-name rejection uses it,
     * while other errors go through Config.alertDialog.
     */
    public void alertDialogBox(Context context, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message).setTitle(R.string.app_name);
        alertDialogBuilder.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check guards the three indexed reads below; a request that was interrupted
        // delivers an empty array and is ignored. A grant opens the same chooser the proof button
        // would have opened.
        if (requestCode == 2 && grantResults.length > 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(RegistrationDetailsFPO.this, 2, 102);
            } else {
                // Indices 0, 1 and 2 follow the order of the array passed to requestPermissions:
                // write storage, read storage, camera.
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2])) {
                    //Show Information about why you need the permission
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));
                } else {
                    //Never ask again selected, or device policy prohibits the app from having that permission.
                    Config.permission = true;
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
                }
            }
        }

        // Same handling for the certificate button's request, reopening the chooser with the pair
        // 1 and 101 on a grant.
        if (requestCode == 1 && grantResults.length > 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(RegistrationDetailsFPO.this, 1, 101);
            } else {
                if (shouldShowRequestPermissionRationale(permissions[0]) || shouldShowRequestPermissionRationale(permissions[1]) || shouldShowRequestPermissionRationale(permissions[2])) {
                    //Show Information about why you need the permission
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));
                } else {
                    //Never ask again selected, or device policy prohibits the app from having that permission.
                    Config.permission = true;
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A save still waiting for its response leaves its progress dialog showing, so it is
        // hidden before the requests are dropped.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancelling by tag keeps Volley from delivering responses to listeners that would touch
        // this fragment's views; the filter calls equals on getTag, which every request added by
        // this fragment has set. stop then halts the queue's dispatchers.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(RegistrationDetailsFPO.class);
            }
        });
        queue.stop();
    }

    /**
     * Shows a progress dialog and posts the whole form, hiding the dialog at the start of both the
     * success and the error handler. Only a response whose first object has a MessageType
     * containing "Sucess" counts as success. Any other MessageType shows the server's Message in a
     * toast, and a body that is not a JSON array with an object at index 0 shows the connection
     * error alert.
     */
    private void save() {
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request saveRequest = new StringUTF8Request(Request.Method.POST, "https://api.farmer-portal.example/app/APPData/registration.asmx/OtherRegistrationDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        // The server's RegistrationID is kept so that the next save sends it as
                        // PoRegistrationID; registration_as, registration_no and Name go to the
                        // same "registration" file.
                        sharedPreferences.edit().putString("registration_id", jsonObject.getString("RegistrationID")).apply();
                        sharedPreferences.edit().putString("registration_as", registerAsId).apply();
                        sharedPreferences.edit().putString("registration_no", etRegistrationNo.getText().toString()).apply();
                        sharedPreferences.edit().putString("Name", etName.getText().toString()).apply();
                        // Clearing the flag and then writing each field under the key its watcher
                        // compares against makes the snapshot equal the form, so the watchers stay
                        // quiet until the next edit.
                        sharedPreferences1.edit().putBoolean("change", false).apply();
                        sharedPreferences1.edit().putString("name", etName.getText().toString()).apply();
                        sharedPreferences1.edit().putString("registration_no", etRegistrationNo.getText().toString()).apply();
                        sharedPreferences1.edit().putString("registration_date", etDate.getText().toString()).apply();
                        sharedPreferences1.edit().putString("promoter_name", etPromoterName.getText().toString()).apply();
                        sharedPreferences1.edit().putString("promoter_mobile", etPromoterMobile.getText().toString()).apply();
                        sharedPreferences1.edit().putString("promoter_land_line", etPromoterLandline.getText().toString()).apply();
                        sharedPreferences1.edit().putString("promoter_email", etPromoterEmail.getText().toString()).apply();
                        // Gender is stored as the fixed words Male, Female or Other by matching
                        // the checked button's text against the localised male and female strings;
                        // any other text stays Other. reset and restoreGender read these fixed
                        // words back, so the stored value does not depend on the display language.
                        sharedPreferences1.edit().putString("promoter_gender", "Other").apply();
                        if (rdPromoterGender.getText().toString().equalsIgnoreCase(getString(R.string.male))) {
                            sharedPreferences1.edit().putString("promoter_gender", "Male").apply();
                        } else if (rdPromoterGender.getText().toString().equalsIgnoreCase(getString(R.string.female))) {
                            sharedPreferences1.edit().putString("promoter_gender", "Female").apply();
                        }
                        sharedPreferences1.edit().putString("ceo_name", etCEOName.getText().toString()).apply();
                        sharedPreferences1.edit().putString("ceo_mobile", etCEOMobile.getText().toString()).apply();
                        sharedPreferences1.edit().putString("ceo_land_line", etCEOLandline.getText().toString()).apply();
                        sharedPreferences1.edit().putString("ceo_email", etCEOEmail.getText().toString()).apply();
                        sharedPreferences1.edit().putString("ceo_gender", "Other").apply();
                        if (rdCEOGender.getText().toString().equalsIgnoreCase(getString(R.string.male))) {
                            sharedPreferences1.edit().putString("ceo_gender", "Male").apply();
                        } else if (rdCEOGender.getText().toString().equalsIgnoreCase(getString(R.string.female))) {
                            sharedPreferences1.edit().putString("ceo_gender", "Female").apply();
                        }
                        sharedPreferences1.edit().putString("auth_person_name", etAuthPerson.getText().toString()).apply();
                        sharedPreferences1.edit().putString("auth_designation", etAuthDesignation.getText().toString()).apply();
                        sharedPreferences1.edit().putString("auth_mobile", etAuthMobile.getText().toString()).apply();
                        sharedPreferences1.edit().putString("auth_email", etAuthEmail.getText().toString()).apply();
                        sharedPreferences1.edit().putString("auth_gender", "Other").apply();
                        if (rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.male))) {
                            sharedPreferences1.edit().putString("auth_gender", "Male").apply();
                        } else if (rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.female))) {
                            sharedPreferences1.edit().putString("auth_gender", "Female").apply();
                        }
                        // Both the shown name and the id of each spinner are stored: the watchers
                        // compare against the names, while reset selects by id. The under id is
                        // stored as regester_under_id, the same spelling reset reads, and the two
                        // must stay identical.
                        sharedPreferences1.edit().putString("register_as", spRegisterAs.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("register_as_id", registerAsId).apply();
                        sharedPreferences1.edit().putString("register_through", spRegisteredThrough.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("register_through_id", registerThroughId).apply();
                        sharedPreferences1.edit().putString("register_under", spRegisteredUnder.getSelectedItem().toString()).apply();
                        sharedPreferences1.edit().putString("regester_under_id", registerUnderId).apply();
                        // The file labels are saved, not the file contents; reset uses them to
                        // restore the labels.
                        sharedPreferences1.edit().putString("registration_certificate", etCertificate.getText().toString()).apply();
                        sharedPreferences1.edit().putString("proof_of_auth", etProofOfAuth.getText().toString()).apply();
                        // After a successful save the register-as spinner, its parent frame, the
                        // name and the registration number are disabled, so the user can no longer
                        // edit those identifying values on this page.
                        spRegisterAs.setEnabled(false);
                        ((FrameLayout) spRegisterAs.getParent()).setEnabled(false);
                        etName.setEnabled(false);
                        etRegistrationNo.setEnabled(false);
                        // mCallback is set in onAttach and cleared in onDetach; the page number is
                        // reset right after use so the next save defaults to page 1.
                        mCallback.setViewPagerCurrentPage(newPageNumber);
                        newPageNumber = 1;
                    } else {
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Parse failures show the same connection alert as network errors, because the
                    // user cannot act on them differently.
                    Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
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
                // Hashtable rejects null values with NullPointerException, so every value put here
                // must be non-null when Volley builds the body. The two document strings stay null
                // until a file is accepted, and the spinner ids until a selection is made.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("PoRegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("RegisterAs", registerAsId);
                params.put("Name", etName.getText().toString());
                params.put("PORegistrationDate", etDate.getText().toString());
                params.put("RegistrationNo", etRegistrationNo.getText().toString());
                params.put("RegistrationCertificate", documentFile);
                params.put("RegistrationUnder", registerUnderId);
                params.put("RegistrationThrough", registerThroughId);
                params.put("PramoterName", etPromoterName.getText().toString());
                // Each gender parameter starts as Other and is replaced only when the checked
                // button's text matches the localised male or female string, the same mapping the
                // success path stores.
                params.put("Gender", "Other");
                if (rdPromoterGender.getText().toString().equalsIgnoreCase(getString(R.string.male))) {
                    params.put("Gender", "Male");
                } else if (rdPromoterGender.getText().toString().equalsIgnoreCase(getString(R.string.female))) {
                    params.put("Gender", "Female");
                }
                params.put("MobileNo", etPromoterMobile.getText().toString());
                params.put("LandlineNo", etPromoterLandline.getText().toString());
                params.put("Email", etPromoterEmail.getText().toString());
                params.put("CeoName", etCEOName.getText().toString());
                params.put("CeoGender", "Other");
                if (rdCEOGender.getText().toString().equalsIgnoreCase(getString(R.string.male))) {
                    params.put("CeoGender", "Male");
                } else if (rdCEOGender.getText().toString().equalsIgnoreCase(getString(R.string.female))) {
                    params.put("CeoGender", "Female");
                }
                params.put("CeoMobileNo", etCEOMobile.getText().toString());
                params.put("CeoLandlineNo", etCEOLandline.getText().toString());
                params.put("CeoEmail", etCEOEmail.getText().toString());
                params.put("AuthorisedPersonName", etAuthPerson.getText().toString());
                params.put("Disignation", etAuthDesignation.getText().toString());
                params.put("ProofAuthorisation", documentFile1);
                params.put("AuthorizedGender", "Other");
                if (rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.male))) {
                    params.put("AuthorizedGender", "Male");
                } else if (rdAuthGender.getText().toString().equalsIgnoreCase(getString(R.string.female))) {
                    params.put("AuthorizedGender", "Female");
                }
                params.put("AuthorisedMobileNo", etAuthMobile.getText().toString());
                params.put("AuthorisedEmailId", etAuthEmail.getText().toString());
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        // Same timeout and single attempt as the lookup calls, and the same tag so onDestroy can
        // cancel a pending save.
        saveRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        saveRequest.setTag(RegistrationDetailsFPO.class);
        queue.add(saveRequest);
    }

    /**
     * Refills the form from the Registration Details snapshot written by save. Because each value
     * comes from the key its watcher compares against, setting the text does not raise the change
     * flag for the watched fields.
     */
    public void reset() {
        sharedPreferences1 = context.getSharedPreferences("Registration Details", Context.MODE_PRIVATE);
        etName.setText(sharedPreferences1.getString("name", ""));
        etDate.setText(sharedPreferences1.getString("registration_date", ""));
        etRegistrationNo.setText(sharedPreferences1.getString("registration_no", ""));
        etPromoterName.setText(sharedPreferences1.getString("promoter_name", ""));
        etPromoterMobile.setText(sharedPreferences1.getString("promoter_mobile", ""));
        etPromoterLandline.setText(sharedPreferences1.getString("promoter_land_line", ""));
        etPromoterEmail.setText(sharedPreferences1.getString("promoter_email", ""));
        ((RadioButton) view.findViewById(R.id.rdPromoterOther)).setChecked(true);
        // Other is checked first as the fallback and Male or Female then replaces it; checking a
        // button inside a RadioGroup unchecks the others, so a single button ends up selected.
        if (sharedPreferences1.getString("promoter_gender", "").equalsIgnoreCase("Male")) {
            ((RadioButton) view.findViewById(R.id.rdPromoterMale)).setChecked(true);
        } else if (sharedPreferences1.getString("promoter_gender", "").equalsIgnoreCase("Female")) {
            ((RadioButton) view.findViewById(R.id.rdPromoterFemale)).setChecked(true);
        }
        etCEOName.setText(sharedPreferences1.getString("ceo_name", ""));
        etCEOMobile.setText(sharedPreferences1.getString("ceo_mobile", ""));
        etCEOLandline.setText(sharedPreferences1.getString("ceo_land_line", ""));
        etCEOEmail.setText(sharedPreferences1.getString("ceo_email", ""));
        // The CEO group is restored by button text through restoreGender, defaulting to Other when
        // nothing was saved.
        restoreGender(rgCEOGender, sharedPreferences1.getString("ceo_gender", "Other"));
        etAuthPerson.setText(sharedPreferences1.getString("auth_person_name", ""));
        etAuthDesignation.setText(sharedPreferences1.getString("auth_designation", ""));
        etAuthMobile.setText(sharedPreferences1.getString("auth_mobile", ""));
        etAuthEmail.setText(sharedPreferences1.getString("auth_email", ""));
        ((RadioButton) view.findViewById(R.id.rdAuthOther)).setChecked(true);
        // Lower-case words are used here, but equalsIgnoreCase makes them match the capitalised
        // words save stores.
        if (sharedPreferences1.getString("auth_gender", "").equalsIgnoreCase("male")) {
            ((RadioButton) view.findViewById(R.id.rdAuthMale)).setChecked(true);
        } else if (sharedPreferences1.getString("auth_gender", "").equalsIgnoreCase("female")) {
            ((RadioButton) view.findViewById(R.id.rdAuthFemale)).setChecked(true);
        }
        // The certificate label is restored only while documentFile holds content; otherwise it
        // shows the no-file text, so the certificate rule fails and a file must be chosen again.
        // The proof label below is restored from prefs without that condition.
        etCertificate.setText(documentFile == null ? context.getResources().getString(R.string.no_file_chosen) : sharedPreferences1.getString("registration_certificate", context.getResources().getString(R.string.no_file_chosen)));
        // Spinners are selected by saved id through Config.getIndex over the id lists, so the two
        // remote spinners can be matched only after their lookup responses have filled those
        // lists.
        spRegisterAs.setSelection(Config.getIndex(sharedPreferences1.getString("register_as_id", context.getResources().getString(R.string.select_string)), registerAsID));
        spRegisteredThrough.setSelection(Config.getIndex(sharedPreferences1.getString("register_through_id", context.getResources().getString(R.string.select_string)), registerThroughID));
        spRegisteredUnder.setSelection(Config.getIndex(sharedPreferences1.getString("regester_under_id", context.getResources().getString(R.string.select_string)), registerUnderID));
        etProofOfAuth.setText(sharedPreferences1.getString("proof_of_auth", context.getResources().getString(R.string.no_file_chosen)));
        // The rules are rebuilt to match the restored text, since the optional email and landline
        // rules depend on whether those fields are empty.
        validation();
    }

    /**
     * Checks the button in group whose text maps to gender, using the same text-to-word mapping
     * save uses. Example: with gender Female and a button whose text equals the localised female
     * string, the mapped value Female matches and that button is checked. Children that are not
     * RadioButtons are skipped, and when no button matches the group keeps its current selection.
     */
    private void restoreGender(RadioGroup group, String gender) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                String text = button.getText().toString();
                String value = text.equalsIgnoreCase(getString(R.string.male)) ? "Male" : text.equalsIgnoreCase(getString(R.string.female)) ? "Female" : "Other";
                if (value.equalsIgnoreCase(gender)) {
                    button.setChecked(true);
                }
            }
        }
    }

    /**
     * Sets each required field's caption to its label text followed by a coloured superscript
     * asterisk, rendered from an HTML snippet. From API 24 the two-argument fromHtml with legacy
     * mode is used, while older versions only offer the one-argument form. The proof caption uses
     * fixed text without bold, unlike the others.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TextView txtRegisterAs, txtName, txtRegistrationNo, txtDate, txtRegistrationCertificate, txtRegisteredUnder, txtRegisteredThrough, txtPromoterName, txtPromoterMobile, txtPromoterGender, txtCEOName, txtCEOGender, txtCEOMobile, txtAuthPerson, txtAuthDesignation, txtProofOfAuth, txtAuthGender, txtAuthMobile, txtAuthEmail;
            txtRegisterAs = (TextView) view.findViewById(R.id.txtRegisterAs);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtRegistrationNo = (TextView) view.findViewById(R.id.txtRegistrationNo);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtRegistrationCertificate = (TextView) view.findViewById(R.id.txtRegistrationCertificate);
            txtRegisteredUnder = (TextView) view.findViewById(R.id.txtRegisteredUnder);
            txtRegisteredThrough = (TextView) view.findViewById(R.id.txtRegisteredThrough);
            txtPromoterName = (TextView) view.findViewById(R.id.txtPromoterName);
            txtPromoterGender = (TextView) view.findViewById(R.id.txtPromoterGender);
            txtPromoterMobile = (TextView) view.findViewById(R.id.txtPromoterMobile);
            txtCEOName = (TextView) view.findViewById(R.id.txtCEOName);
            txtCEOMobile = (TextView) view.findViewById(R.id.txtCEOMobile);
            txtCEOGender = (TextView) view.findViewById(R.id.txtCEOGender);
            txtAuthPerson = (TextView) view.findViewById(R.id.txtAuthPerson);
            txtAuthDesignation = (TextView) view.findViewById(R.id.txtAuthDesignation);
            txtProofOfAuth = (TextView) view.findViewById(R.id.txtProofOfAuth);
            txtAuthGender = (TextView) view.findViewById(R.id.txtAuthGender);
            txtAuthMobile = (TextView) view.findViewById(R.id.txtAuthMobile);
            txtAuthEmail = (TextView) view.findViewById(R.id.txtAuthEmail);

            txtRegisterAs.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.register_as) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtName.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtRegistrationNo.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registration_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtDate.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registration_date) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtRegistrationCertificate.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registration_certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtRegisteredUnder.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registered_under) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtRegisteredThrough.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registered_through) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtPromoterName.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtPromoterGender.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtPromoterMobile.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtCEOName.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtCEOMobile.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtCEOGender.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtAuthPerson.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.auth_person) + " " + context.getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtAuthDesignation.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.designation) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtProofOfAuth.setText(Html.fromHtml("<font color=#808080>" + "Proof Of Authorization" + "</font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtAuthGender.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtAuthMobile.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            txtAuthEmail.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.email_id) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            // Same captions for versions before API 24, built with the one-argument fromHtml.
            TextView txtRegisterAs, txtName, txtRegistrationNo, txtDate, txtRegistrationCertificate, txtRegisteredUnder, txtRegisteredThrough, txtPromoterName, txtPromoterMobile, txtPromoterGender, txtCEOName, txtCEOGender, txtCEOMobile, txtAuthPerson, txtAuthDesignation, txtProofOfAuth, txtAuthGender, txtAuthMobile, txtAuthEmail;
            txtRegisterAs = (TextView) view.findViewById(R.id.txtRegisterAs);
            txtName = (TextView) view.findViewById(R.id.txtName);
            txtRegistrationNo = (TextView) view.findViewById(R.id.txtRegistrationNo);
            txtDate = (TextView) view.findViewById(R.id.txtDate);
            txtRegistrationCertificate = (TextView) view.findViewById(R.id.txtRegistrationCertificate);
            txtRegisteredUnder = (TextView) view.findViewById(R.id.txtRegisteredUnder);
            txtRegisteredThrough = (TextView) view.findViewById(R.id.txtRegisteredThrough);
            txtPromoterName = (TextView) view.findViewById(R.id.txtPromoterName);
            txtPromoterGender = (TextView) view.findViewById(R.id.txtPromoterGender);
            txtPromoterMobile = (TextView) view.findViewById(R.id.txtPromoterMobile);
            txtCEOName = (TextView) view.findViewById(R.id.txtCEOName);
            txtCEOMobile = (TextView) view.findViewById(R.id.txtCEOMobile);
            txtCEOGender = (TextView) view.findViewById(R.id.txtCEOGender);
            txtAuthPerson = (TextView) view.findViewById(R.id.txtAuthPerson);
            txtAuthDesignation = (TextView) view.findViewById(R.id.txtAuthDesignation);
            txtProofOfAuth = (TextView) view.findViewById(R.id.txtProofOfAuth);
            txtAuthGender = (TextView) view.findViewById(R.id.txtAuthGender);
            txtAuthMobile = (TextView) view.findViewById(R.id.txtAuthMobile);
            txtAuthEmail = (TextView) view.findViewById(R.id.txtAuthEmail);

            txtRegisterAs.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.register_as) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtName.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtRegistrationNo.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registration_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtDate.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registration_date) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtRegistrationCertificate.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registration_certificate) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtRegisteredUnder.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registered_under) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtRegisteredThrough.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.registered_through) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtPromoterName.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtPromoterGender.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtPromoterMobile.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtCEOName.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtCEOMobile.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtCEOGender.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtAuthPerson.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.auth_person) + " " + context.getResources().getString(R.string.name) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtAuthDesignation.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.designation) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtProofOfAuth.setText(Html.fromHtml("<font color=#808080>" + "Proof Of Authorization" + "</font> <font color=#ed5564><sup>*</sup></font>"));
            txtAuthGender.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.gender) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtAuthMobile.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.mobile) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            txtAuthEmail.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.email_id) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Builds a new AwesomeValidation in BASIC style on each call, so rules from an earlier call
     * are dropped; Continue and reset both call it before validation is needed. The non-blank
     * pattern used for names, dates and numbers fails on empty or whitespace-only text, e.g. "   "
     * fails and " a" passes.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        // Passes when the label text differs, ignoring case, from the no-file text. On failure the
        // label shows the error, turns red and is made focusable so requestFocus can move to it;
        // the reset callback clears the error and restores the grey colour.
        mAwesomeValidation.addValidation(activity, R.id.etProofOfAuth, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !(((TextView) validationHolder.getView()).getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView editText = (TextView) validationHolder.getView();
                editText.setError(validationHolder.getErrMsg());
                editText.setTextColor(Color.RED);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView editText = (TextView) validationHolder.getView();
                editText.setError(null);
                editText.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            }
        }, R.string.err_upload_authorization_certificate);
        mAwesomeValidation.addValidation(activity, R.id.etAuthEmail, Patterns.EMAIL_ADDRESS, R.string.err_email);
        // Mobile fields get two rules, the non-blank one and one against a pattern of ten digits,
        // each with its own message, so an empty field and a malformed number are reported
        // differently.
        mAwesomeValidation.addValidation(activity, R.id.etAuthMobile, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etAuthMobile, "[0-9]{10}", R.string.err_mobile_no1);
        mAwesomeValidation.addValidation(activity, R.id.etAuthDesignation, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_designation);
        mAwesomeValidation.addValidation(activity, R.id.etAuthPerson, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);
        // Optional email and landline rules are added only when the field has text at this moment,
        // so an empty field is accepted and one with text must match the email pattern or the
        // ten-digit pattern.
        if (etCEOEmail.getText().toString().length() > 0) {
            mAwesomeValidation.addValidation(activity, R.id.etCEOEmail, Patterns.EMAIL_ADDRESS, R.string.err_email);
        }
        if (etCEOLandline.getText().toString().length() > 0) {
            mAwesomeValidation.addValidation(activity, R.id.etCEOLandline, "[0-9]{10}", R.string.err_email);
        }
        mAwesomeValidation.addValidation(activity, R.id.etCEOMobile, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etCEOMobile, "[0-9]{10}", R.string.err_mobile_no1);
        mAwesomeValidation.addValidation(activity, R.id.etCEOName, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);
        if (etPromoterEmail.getText().toString().length() > 0) {
            mAwesomeValidation.addValidation(activity, R.id.etPromoterEmail, Patterns.EMAIL_ADDRESS, R.string.err_email);
        }
        if (etPromoterLandline.getText().toString().length() > 0) {
            mAwesomeValidation.addValidation(activity, R.id.etPromoterLandline, "[0-9]{10}", R.string.err_email);
        }
        mAwesomeValidation.addValidation(activity, R.id.etPromoterMobile, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_mobile_no);
        mAwesomeValidation.addValidation(activity, R.id.etPromoterMobile, "[0-9]{10}", R.string.err_mobile_no1);
        mAwesomeValidation.addValidation(activity, R.id.etPromoterName, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);
        // Same file rule as the proof field, checking the certificate label against the no-file
        // text.
        mAwesomeValidation.addValidation(activity, R.id.etCertificate, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !(((TextView) validationHolder.getView()).getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView editText = (TextView) validationHolder.getView();
                editText.setError(validationHolder.getErrMsg());
                editText.setTextColor(Color.RED);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView editText = (TextView) validationHolder.getView();
                editText.setError(null);
                editText.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            }
        }, R.string.err_upload_registration_certificate);
        // Passes unless the selected item's text equals the placeholder. The error is shown on the
        // spinner's selected row view, which is cast to TextView, so the row must be a TextView at
        // its root; the reset callback turns its text black.
        mAwesomeValidation.addValidation(activity, R.id.spRegisteredThrough, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !(((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                textView.setFocusable(true);
                textView.setFocusableInTouchMode(true);
                textView.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);
        // Same placeholder rule for registered under; here focus is requested on the spinner
        // itself rather than on the row view.
        mAwesomeValidation.addValidation(activity, R.id.spRegisteredUnder, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !(((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_district);
        // etDate is a TextView filled by the picker or by reset, so the non-blank rule amounts to
        // requiring that a date was picked or restored.
        mAwesomeValidation.addValidation(activity, R.id.etDate, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_date);
        mAwesomeValidation.addValidation(activity, R.id.etRegistrationNo, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_registration_no);
        mAwesomeValidation.addValidation(activity, R.id.etName, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_name);
        // Same placeholder rule for register as, with focus moved to the spinner on failure.
        mAwesomeValidation.addValidation(activity, R.id.spRegisterAs, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !(((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                textView.setError(validationHolder.getErrMsg());
                textView.setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView textView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                textView.setError(null);
                textView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_category);
    }
}
