/*
 * Collects a farmer's land records in two linked steps: first an 8A record, and then 712 records.
 * An 8A record holds a place chosen through cascading district, taluka and village spinners, a
 * khata number, hectare and are values, and an attached document. Each 712 record is tied to a
 * saved 8A number picked from a spinner. Picked files or camera images come back through
 * onActivityResult, are read fully into memory and held as Base64 text in documentFile (8A) or
 * documentFile1 (712) until a save request posts them. Every server call is a Volley POST on one
 * per-view queue, tagged with this class so onDestroyView can cancel whatever is pending. A
 * successful 8A save opens the 712 section and refreshes the 8A choices; a successful 712 save
 * reloads an expandable list in which each 8A header owns its 712 children.
 */
package com.brivaro.dbt_pocra.fragment;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.text.Html;
import android.util.Base64;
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
import com.brivaro.dbt_pocra.adapter.ExpandableListAdapter;
import com.brivaro.dbt_pocra.data.Child;
import com.brivaro.dbt_pocra.data.Header;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.NonScrollExpandableListView;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references and form state are kept as fields because the listeners and Volley callbacks
 * created in onCreateView read and reset them long after that method returns.
 */
public class LandDetailsFarmer extends Fragment {
    /**
     * Rebuilt by validation() or validation712() just before each add click, so it only holds the
     * rules of the form being submitted at that moment.
     */
    private AwesomeValidation mAwesomeValidation;
    private Button btnContinue;
    private RadioButton rdWith, rdWithout;
    private TextView txtForm712,txtForm8A;
    private Button btnForm8A, btnAdd8A;
    private EditText etKhataKramank,etHectare,etAre,etSurveyNumber,et712Hectare,et712Are;
    private Spinner spDistrict,spTaluka,spVillage,spKhataKramank;
    private Context context;
    private View view;
    private SharedPreferences sharedPreferences;
    private CustomProgressDialogOne customProgressDialogOne;
    private Callback mCallback;
    /**
     * Server KeyIDs of the current selections, plus the two Base64 documents: documentFile goes
     * out with the 8A save and documentFile1 with the 712 save. districtId and talukaId also feed
     * the taluka and village requests.
     */
    private String districtId,talukaId,villageId,khataKramankId,documentFile,documentFile1;
    /**
     * Paired name and ID lists: index i of a name list and index i of its ID list describe the
     * same entry, and index 0 of both holds the select_string placeholder, so a spinner position
     * maps straight to an ID.
     */
    private ArrayList<String> village,villageID,taluka,talukaID,district,districtID,khataKramank,khataKramankID;
    private LinearLayout ll712;
    private ExpandableListAdapter listAdapter;
    private NonScrollExpandableListView expListView;
    /**
     * Data behind the expandable list: one Header per saved 8A record, and that record's 712 Child
     * rows stored in listDataChild under its LandID.
     */
    private ArrayList<Header> listDataHeader;
    private HashMap<String, ArrayList<Child>> listDataChild;
    /**
     * Scratch list for getLandDetails; a fresh list is assigned for each header so every LandID
     * keeps its own rows.
     */
    private ArrayList<Child> child;
    private Activity activity;
    /**
     * Created per view in onCreateView and stopped in onDestroyView.
     */
    private RequestQueue queue;
    /**
     * Static, so it is shared by every instance; set to true each time the view is created.
     */
    public static boolean permission;
    /**
     * Scratch values from the latest file result: count is the number of '.' characters in the
     * file name, and exactly one is needed to accept the file.
     */
    String filename;
    int count = 0;

    /**
     * Empty public constructor, which the framework needs to recreate the fragment.
     */
    public LandDetailsFarmer() {

    }

    /**
     * Inflates the form, seeds every spinner with its placeholder, starts the district download
     * and wires all listeners before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        view = inflater.inflate(R.layout.farmer_land_details,container,false);
        context=view.getContext();
        // The cast assumes the inflater's context is an Activity; that activity is used for the
        // AwesomeValidation view lookups and for Config.compressImage.
        activity = (Activity) view.getContext();
        // A new queue for each view, because onDestroyView stops the previous one.
        queue = Volley.newRequestQueue(context);
        permission = true;



        // The collections are created before any adapter or request that refers to them.
        listDataHeader=new ArrayList<>();
        listDataChild=new HashMap<>();
        district=new ArrayList<>();
        districtID=new ArrayList<>();
        taluka=new ArrayList<>();
        talukaID=new ArrayList<>();
        village=new ArrayList<>();
        villageID=new ArrayList<>();
        khataKramank=new ArrayList<>();
        khataKramankID=new ArrayList<>();

        etKhataKramank = view.findViewById(R.id.etKhataKramank);
        etHectare = view.findViewById(R.id.etHectare);
        etAre = view.findViewById(R.id.etAre);
        etSurveyNumber = view.findViewById(R.id.etSurveyNumber);
        et712Hectare = view.findViewById(R.id.et712Hectare);
        et712Are = view.findViewById(R.id.et712Are);
        txtForm8A = view.findViewById(R.id.txtForm8A);
        txtForm712 = view.findViewById(R.id.txtForm712);
        // The no_file_chosen text doubles as the empty marker: validation() and validation712()
        // reject the form while the label still shows it.
        txtForm8A.setText(context.getResources().getString(R.string.no_file_chosen));
        txtForm712.setText(context.getResources().getString(R.string.no_file_chosen));
        btnContinue=view.findViewById(R.id.btnContinue);
        Button btnPrevious = view.findViewById(R.id.btnPrevious);
        btnForm8A=view.findViewById(R.id.btnForm8A);
        Button btnForm712=view.findViewById(R.id.btnForm712);
        RadioGroup rgroup =  view.findViewById(R.id.rgLandStatus);
        rdWith =  view.findViewById(R.id.rdWith);
        rdWithout =  view.findViewById(R.id.rdWithout);
        LinearLayout ll8A =  view.findViewById(R.id.ll8A);
        ll712=view.findViewById(R.id.ll712);
        btnAdd8A=view.findViewById(R.id.btnAdd8A);
        Button btnAdd712=view.findViewById(R.id.btnAdd712);
        spDistrict = view.findViewById(R.id.spLandDistrict);
        spTaluka = view.findViewById(R.id.spLandTaluka);
        spVillage = view.findViewById(R.id.spLandVillage);
        spKhataKramank = view.findViewById(R.id.spKhataKramank);
        customProgressDialogOne=new CustomProgressDialogOne(context);
        TextView txtLandStatus = view.findViewById(R.id.txtLandStatus);
        // The land-status question is hidden, but the radio state still mirrors the land_status
        // preference.
        txtLandStatus.setVisibility(View.GONE);
        rgroup.setVisibility(View.GONE);
        // The 'registration' preferences hold land_status and registration_id; the registration_id
        // value is sent with every registration request below.
        sharedPreferences=context.getSharedPreferences("registration",Context.MODE_PRIVATE);


        // Each spinner starts with only the placeholder in both of its lists, so positions line up
        // before any server data arrives.
        khataKramank.add(context.getResources().getString(R.string.select_string));
        khataKramankID.add(context.getResources().getString(R.string.select_string));
        spKhataKramank.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, khataKramank));

        village.add(context.getResources().getString(R.string.select_string));
        villageID.add(context.getResources().getString(R.string.select_string));
        spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));

        taluka.add(context.getResources().getString(R.string.select_string));
        talukaID.add(context.getResources().getString(R.string.select_string));
        spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));

        district.add(context.getResources().getString(R.string.select_string));
        districtID.add(context.getResources().getString(R.string.select_string));
        spDistrict.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, district));


        // Must run after inflation, because it styles label views found in the inflated layout.
        init();


        // Any value other than YES (compared case-insensitively), including a missing key, selects
        // the without option.
        if (!sharedPreferences.getString("land_status", "NO").equalsIgnoreCase("YES")) {

            rdWithout.setChecked(true);

        }
        else {
            rdWith.setChecked(true);
        }


        // Attached after the initial setChecked above, so restoring the saved state does not write
        // it back to preferences.
        rgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {

                if (checkedId == R.id.rdWith) {
                    sharedPreferences.edit().putString("land_status", "YES").apply();
                } else {
                    sharedPreferences.edit().putString("land_status", "NO").apply();
                }

            }
        });

        // Loads the district list once per view creation; the reply is a JSON array of objects
        // whose Value is shown and whose KeyID is stored.
        final StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetCityPoCRA", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Keeps index 0 (the placeholder) and drops everything else before appending,
                    // so a repeated response cannot duplicate entries. districtId holds the
                    // placeholder text until a real district is picked.
                    districtId = districtID.get(0);
                    districtID.clear();
                    district.clear();
                    district.add(districtId);
                    districtID.add(districtId);

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        district.add(jsonObject.getString("Value"));
                        districtID.add(jsonObject.getString("KeyID"));
                    }

                    // A new adapter is set rather than notifying the old one.
                    spDistrict.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, district));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // On failure the spinner keeps only its placeholder.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            // Adds no headers of its own.
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {

                // Hashtable throws NullPointerException for a null value, so every value put here
                // must be set before Volley asks for the params.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                // State_ID is sent as a fixed value rather than one the user chooses; Lang comes
                // from the app's resources.
                params.put("State_ID", "27");
                params.put("Lang", context.getResources().getString(R.string.lang));

                return params;
            }
        };
        // Timeout is 120000 ms (120 s). A negative retry count leaves Volley's DefaultRetryPolicy
        // no retry attempts, so a timeout goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The class tag lets onDestroyView cancel every request this fragment queued with one
        // call.
        stringRequest.setTag(LandDetailsFarmer.class);
        queue.add(stringRequest);


        // Position 0 is the placeholder. Picking any other row stores that row's KeyID and fetches
        // the district's talukas. Returning to the placeholder empties the taluka list back to
        // just the placeholder.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Compares the displayed text, not the position, with the placeholder string.
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {

                    districtId = districtID.get(position);
                    getTalukas();
                } else {

                    taluka.clear();
                    talukaID.clear();
                    taluka.add(context.getResources().getString(R.string.select_string));
                    talukaID.add(context.getResources().getString(R.string.select_string));
                    spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Same cascade one level down: a real taluka stores its KeyID and loads villages for the
        // current districtId and this talukaId.
        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {

                    talukaId = talukaID.get(position);
                    getVillages();
                } else {

                    // Going back to the taluka placeholder empties the village list to its
                    // placeholder.
                    villageID.clear();
                    village.clear();
                    village.add(context.getResources().getString(R.string.select_string));
                    villageID.add(context.getResources().getString(R.string.select_string));
                    spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Only stores the KeyID, because no list depends on the village.
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    villageId = villageID.get(position);
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The placeholder maps to an empty ID. save712Detail sends khataKramankId as the 8A number
        // of the new 712 record.
        spKhataKramank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (!spKhataKramank.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    khataKramankId = khataKramankID.get(position);
                } else {
                    khataKramankId = "";
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        expListView=view.findViewById(R.id.lvExp);
        ExpandableListAdapter.flag = 0;
        // The adapter gets the same header list and child map that getLandDetails later refills in
        // place before calling notifyDataSetChanged.
        listAdapter = new ExpandableListAdapter(context, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);

        if (sharedPreferences.getString("","").equalsIgnoreCase("YES")) {
            rdWith.setChecked(true);
        }

        // On API 23 and above, all three permissions are checked at runtime. The document dialog
        // opens only when every one is granted; otherwise request code 1 is used and
        // onRequestPermissionsResult opens it. Below API 23 the permissions are granted at
        // install, so the dialog opens directly.
        btnForm8A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        // The same arguments are passed again from onRequestPermissionsResult
                        // after a granted request; code 101 is the camera result handled for the
                        // 8A document.
                        Config.documentDialog(LandDetailsFarmer.this,1,101);
                    } else {

                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA}, 1);

                    }
                } else {

                    Config.documentDialog(LandDetailsFarmer.this,1,101);

                }
            }
        });
        // Same flow as the 8A button, with permission code 2 and result code 102; the result lands
        // in documentFile1 and txtForm712.
        btnForm712.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialog(LandDetailsFarmer.this,2,102);
                    } else {

                        requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                android.Manifest.permission.CAMERA}, 2);

                    }
                } else {

                    Config.documentDialog(LandDetailsFarmer.this,2,102);

                }
            }
        });


        // Builds the 8A rule set and submits only when every rule passes; failing rules mark their
        // views instead.
        btnAdd8A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                validation();
                if (mAwesomeValidation.validate()) {
                    save8ADetail();
                }

            }
        });
        // Builds the 712 rule set, which needs an 8A number chosen in spKhataKramank, and submits
        // only when every rule passes.
        btnAdd712.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                validation712();
                if (mAwesomeValidation.validate()) {
                    save712Detail();
                }



            }
        });

        // Pages are addressed by index through the host's Callback: previous goes to page 1 and
        // continue to page 3.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCallback.setViewPagerCurrentPage(1);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               mCallback.setViewPagerCurrentPage(3);

            }
        });

        return view;
    }

    /**
     * Cancelling by tag keeps responses to pending requests from reaching listeners that touch
     * this view's widgets; stop() then halts the queue's dispatchers.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.cancelAll(LandDetailsFarmer.class);
        queue.stop();
    }

    /**
     * The host must implement Callback; any other host fails here with a ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;

    }

    /**
     * Cleared so that nothing calls into a detached host; save8ADetail checks it for null before
     * use.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }
    /**
     * Dispatches on request code: 1, 10 and 101 fill the 8A document (documentFile, txtForm8A),
     * and 2, 20 and 102 fill the 712 document (documentFile1, txtForm712). Codes 10 and 20
     * compress the picked image first, and 101 and 102 take their path from Config.imageUrl.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For code 2, the picked file's path arrives in the PickFile extra.
        if (requestCode == 2) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    try {
                        File file = new File(data.getStringExtra("PickFile"));
                        filename = "";
                        filename = file.getName();
                        // Counts the '.' characters in the name. For example, 'deed.pdf' gives 1
                        // and is accepted below, while 'deed.final.pdf' gives 2 and 'deed' gives
                        // 0, so both are rejected with err_fileextension.
                        if (filename != null && filename.length() > 0) {
                            count = 0;
                            for (int i = 0; i < filename.length(); i++) {

                                String str = String.valueOf(filename.charAt(i));
                                System.out.println(str);
                                if (str.equals(".")) {
                                    count++;
                                }

                            }
                        }

                        // Reads the whole file into memory in 11264-byte chunks (11 * 1024); a
                        // 30000-byte file takes reads of 11264, 11264 and 7472 bytes before read
                        // returns -1.
                        InputStream is = new FileInputStream(file);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] b = new byte[11 * 1024];
                        int readNum;
                        try {
                            while ((readNum = is.read(b)) != -1) {
                                bos.write(b, 0, readNum);
                            }
                        } finally {
                            is.close();
                        }
                        byte[] bytes2 = bos.toByteArray();
                        // Only a name with exactly one dot is accepted. Base64.DEFAULT wraps its
                        // output in lines, and 30000 bytes become 40000 characters before those
                        // line breaks.
                        if (count == 1) {

                            documentFile1 = Base64.encodeToString(bytes2, Base64.DEFAULT);

                            txtForm712.setText(file.getName());


                        } else {

                            // Rejection resets the label, and that label is what validation712
                            // checks.
                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            txtForm712.setText(getResources().getString(R.string.no_file_chosen));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        txtForm712.setText(getResources().getString(R.string.no_file_chosen));
                    }

                }

            }

        }

        // Same as code 2, except that the picked image is first passed through
        // Config.compressImage and the returned path is read instead.
        if (requestCode == 20) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    try {

                        // The compressed copy's name is the one that goes through the dot check
                        // and appears on the label.
                        String fileName = Config.compressImage(activity,data.getStringExtra("PickFile"));
                        File file = new File(fileName);
                        filename = "";
                        filename = file.getName();
                        if (filename != null && filename.length() > 0) {
                            count = 0;
                            for (int i = 0; i < filename.length(); i++) {

                                String str = String.valueOf(filename.charAt(i));
                                System.out.println(str);
                                if (str.equals(".")) {
                                    count++;
                                }

                            }
                        }

                        InputStream is = new FileInputStream(file);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] b = new byte[11 * 1024];
                        int readNum;
                        try {
                            while ((readNum = is.read(b)) != -1) {
                                bos.write(b, 0, readNum);
                            }
                        } finally {
                            is.close();
                        }
                        byte[] bytes2 = bos.toByteArray();
                        if (count == 1) {

                            documentFile1 = Base64.encodeToString(bytes2, Base64.DEFAULT);

                            txtForm712.setText(file.getName());

                        } else {

                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            txtForm712.setText(getResources().getString(R.string.no_file_chosen));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        txtForm712.setText(getResources().getString(R.string.no_file_chosen));
                    }

                }

            }

        }

        // 8A counterpart of code 2: the same dot rule and read loop, with the result stored in
        // documentFile and shown on txtForm8A.
        if (requestCode == 1) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {


                    // Here the File and the dot count are built outside the try, so only the read
                    // is covered by the IOException handler.
                    File file = new File(data.getStringExtra("PickFile"));

                    filename = "";
                    filename = file.getName();
                    if (filename != null && filename.length() > 0) {
                        count = 0;
                        for (int i = 0; i < filename.length(); i++) {

                            String str = String.valueOf(filename.charAt(i));
                            System.out.println(str);
                            if (str.equals(".")) {
                                count++;
                            }

                        }
                    }

                    try {
                        InputStream is = new FileInputStream(file);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] b = new byte[11 * 1024];
                        int readNum;
                        try {
                            while ((readNum = is.read(b)) != -1) {
                                bos.write(b, 0, readNum);
                            }
                        } finally {
                            is.close();
                        }
                        byte[] bytes = bos.toByteArray();

                        if (count == 1) {
                            documentFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                            txtForm8A.setText(file.getName());
                        } else {


                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            txtForm8A.setText(getResources().getString(R.string.no_file_chosen));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        txtForm8A.setText(getResources().getString(R.string.no_file_chosen));
                    }


                }

            }

        }

        // 8A counterpart of code 20: the picked image is compressed first, then checked and read
        // like code 1.
        if (requestCode == 10) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null) {

                    String fileName = Config.compressImage(activity,data.getStringExtra("PickFile"));
                    File file = new File(fileName);
                    filename = "";
                    filename = file.getName();
                    if (filename != null && filename.length() > 0) {
                        count = 0;
                        for (int i = 0; i < filename.length(); i++) {

                            String str = String.valueOf(filename.charAt(i));
                            System.out.println(str);
                            if (str.equals(".")) {
                                count++;
                            }

                        }
                    }

                    try {
                        InputStream is = new FileInputStream(file);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        byte[] b = new byte[11 * 1024];
                        int readNum;
                        try {
                            while ((readNum = is.read(b)) != -1) {
                                bos.write(b, 0, readNum);
                            }
                        } finally {
                            is.close();
                        }
                        byte[] bytes = bos.toByteArray();

                        if (count == 1) {
                            documentFile = Base64.encodeToString(bytes, Base64.DEFAULT);
                            txtForm8A.setText(file.getName());
                        } else {


                            alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                            txtForm8A.setText(getResources().getString(R.string.no_file_chosen));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                        txtForm8A.setText(getResources().getString(R.string.no_file_chosen));
                    }

                }

            }

        }

        // Camera result: the image at Config.imageUrl is compressed, decoded to a Bitmap and
        // re-encoded as PNG, so on success the Base64 holds PNG data whatever the source format
        // was. No dot check applies on this path.
        if (requestCode == 101) {

            if (resultCode == Activity.RESULT_OK) {
                try {
                    String imagePath = Config.compressImage(activity,Config.imageUrl);
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 is ignored.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    documentFile = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    File file = new File(imagePath);
                    txtForm8A.setText(file.getName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        // 712 counterpart of code 101: the same decode and PNG encoding, stored in documentFile1
        // and shown on txtForm712.
        if (requestCode == 102) {

            if (resultCode == Activity.RESULT_OK) {
                try {
                    String imagePath = Config.compressImage(activity,Config.imageUrl);
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    documentFile1 = Base64.encodeToString(byteArray, Base64.DEFAULT);
                    File file = new File(imagePath);
                    txtForm712.setText(file.getName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }
    /**
     * Shows msg in a dialog titled with the app name; it cannot be cancelled, so only the OK
     * button closes it.
     */
    public void alertDialogBox(Context context, String msg) {



        android.support.v7.app.AlertDialog.Builder adb = new android.support.v7.app.AlertDialog.Builder(context);
        adb.setMessage(msg).setTitle(R.string.app_name);
        adb.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        adb.create().show();


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is decided and
        // neither dialog opens.
        if (grantResults.length == 0) {
            return;
        }


        // Code 2 came from the 712 button; on full grant, the 712 document dialog opens without a
        // second tap.
        if(requestCode == 2 ){

            // The indexes follow the order of the request array: write storage, read storage,
            // camera. All three must be granted before the dialog opens.
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED){


                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(LandDetailsFarmer.this,2,102);
            }
            else{

                // Treated as permanent only when none of the three permissions would show a
                // rationale. If any of them would, the softer permission_denied1 message is shown
                // instead.
                if (!shouldShowRequestPermissionRationale(permissions[0]) &&
                        !shouldShowRequestPermissionRationale(permissions[1]) && !shouldShowRequestPermissionRationale(permissions[2])) {

                    // user denied with "never ask again"

                    Config.permission=true;
                    Config.alertDialog(context,context.getResources().getString(R.string.permission_denied));


                } else {

                    Config.alertDialog(context,context.getResources().getString(R.string.permission_denied1));


                }
            }


        }

        // Code 1 came from the 8A button and follows the same rules, opening the 8A document
        // dialog on full grant.
        if(requestCode == 1){

            if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED){

                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(LandDetailsFarmer.this,1,101);

            }else{

                if (!shouldShowRequestPermissionRationale(permissions[0]) &&
                        !shouldShowRequestPermissionRationale(permissions[1]) && !shouldShowRequestPermissionRationale(permissions[2])) {

                    // user denied with "never ask again"

                    Config.permission=true;
                    Config.alertDialog(context,context.getResources().getString(R.string.permission_denied));


                } else {

                    Config.alertDialog(context,context.getResources().getString(R.string.permission_denied1));


                }

            }


        }



    }

    /**
     * Reloads the saved land list for registration_id; it is called only after a successful 712
     * save. The reply is an array of 8A records, each carrying a cls712 array with its 712 rows.
     */
    private void getLandDetails() {

        customProgressDialogOne.showCustomDialog();
        final StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/GetLandDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // The dialog is hidden before parsing, so a JSON error cannot leave the
                    // progress dialog on screen.
                    customProgressDialogOne.hideCustomDialog();
                    // Both collections are cleared before refilling, so repeated loads do not
                    // duplicate records.
                    listDataHeader.clear();
                    listDataChild.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Header takes the 8A survey number, hectare, are, district, taluka and
                        // village in that order; LandID then keys the child map.
                        Header header = new Header(jsonObject.getString("SURVEYNo8A"), jsonObject.getString("Hectare8A"), jsonObject.getString("Are8A"),
                                jsonObject.getString("LANDDISTRICT"), jsonObject.getString("LANDTALUKA"), jsonObject.getString("LANDVILLAGE"));

                        header.setLandID(jsonObject.getString("LandID"));
                        listDataHeader.add(header);



                        JSONArray jsonArray1 = jsonObject.getJSONArray("cls712");
                        // A new list for each record, so every LandID gets its own rows.
                        child = new ArrayList<>();
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            child.add(new Child(jsonObject1.getString("SurveyNo712"), jsonObject1.getString("Hectare712"), jsonObject1.getString("Are712"),
                                    jsonObject1.getString("LandID")));

                        }

                        // Keyed by LandID: a duplicate LandID in a reply overwrites the earlier
                        // record's rows in the map, while both headers stay in the list.
                        listDataChild.put(jsonObject.getString("LandID"), child);
                    }

                    listAdapter.notifyDataSetChanged();



                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error only hides the dialog; the list keeps whatever it showed before.
                customProgressDialogOne.hideCustomDialog();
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
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(LandDetailsFarmer.class);
        queue.add(stringRequest);


    }

    /**
     * Refreshes the 8A numbers that 712 records can be attached to. It is called only after a
     * successful 8A save, so the new number appears in spKhataKramank.
     */
    private void get8ADetail() {
        final StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/Get8A", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {


                    // The index 0 placeholder is preserved, as in the district load;
                    // khataKramankId holds the placeholder text until a row is picked.
                    khataKramankId = khataKramankID.get(0);

                    khataKramank.clear();
                    khataKramankID.clear();

                    khataKramank.add(khataKramankId);
                    khataKramankID.add(khataKramankId);

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Value is shown in the spinner, and KeyID is what save712Detail later
                        // sends as SURVEYNo8A.
                        khataKramank.add(jsonObject.getString("Value"));
                        khataKramankID.add(jsonObject.getString("KeyID"));
                    }

                    spKhataKramank.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, khataKramank));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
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
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("Lang", context.getResources().getString(R.string.lang));

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(LandDetailsFarmer.class);
        queue.add(stringRequest);

    }

    /**
     * Posts one 8A record and, on success, switches the screen to 712 entry for it.
     */
    private void save8ADetail() {
        customProgressDialogOne.showCustomDialog();
        final StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/Save8ADetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {

                    // Hidden before parsing, so a malformed reply still clears the progress
                    // dialog.
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    // Only the first object of the reply is read; an empty array throws
                    // JSONException and ends in the err_internet1 dialog.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // A MessageType containing the success marker text counts as success; any
                    // other value shows the server's own Message text.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {

                        new AlertDialog.Builder(context)
                                .setTitle("DBT_PoCRa")
                                .setMessage("Please add at least 1 712 form with every 8A form")

                                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {

                                        dialog.dismiss();

                                    }
                                })
                                .show();

                        // Land status can no longer change once an 8A record exists, and the 712
                        // section becomes visible.
                        rdWith.setEnabled(false);
                        rdWithout.setEnabled(false);
                        ll712.setVisibility(View.VISIBLE);
                        // Resets the place selection: district back to its placeholder, and the
                        // taluka and village lists shrunk to their placeholders. talukaID.get(0)
                        // is the placeholder because index 0 always holds it.
                        spDistrict.setSelection(0);
                        talukaId=talukaID.get(0);
                        taluka.clear();
                        talukaID.clear();
                        taluka.add(talukaId);
                        talukaID.add(talukaId);
                        spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, taluka));
                        village.clear();
                        village.add(context.getResources().getString(R.string.select_string));
                        villageID.clear();
                        villageID.add(context.getResources().getString(R.string.select_string));
                        spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, village));
                        // The typed 8A values and the label are cleared for the next record, so
                        // validation() again requires a document.
                        etKhataKramank.setText("");
                        etHectare.setText("");
                        etAre.setText("");
                        txtForm8A.setText(context.getResources().getString(R.string.no_file_chosen));
                        // Reloads so the new 8A number can be chosen for a 712 record.
                        get8ADetail();
                        // Asks the host to disable tab 3; the null check covers a host that has
                        // already detached.
                        if (mCallback != null) mCallback.disableTab(3);


                    } else {

                        Config.alertDialog(context, jsonObject.getString("Message"));

                    }

                } catch (JSONException e) {
                    // A malformed reply is logged through AppLogger and reported with the same
                    // message as a network failure.
                    AppLogger.appendLog(e.getMessage());
                    Config.alertDialog(context,context.getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network failures, including the 120 s timeout, hide the dialog and show
                // err_internet1.
                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(context,context.getResources().getString(R.string.err_internet1));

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
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                // LandStatus is sent as YES with every 8A record.
                params.put("LandStatus", "YES");
                // Place values are the KeyIDs stored by the spinner listeners. SURVEYNo8A carries
                // the typed khata number, and FileFORM8A carries the Base64 text from
                // onActivityResult.
                params.put("LANDDISTRICT", districtId);
                params.put("LANDTALUKA", talukaId);
                params.put("LANDVILLAGE", villageId);
                params.put("SURVEYNo8A", etKhataKramank.getText().toString());
                params.put("Hectare8A", etHectare.getText().toString());
                params.put("Are8A", etAre.getText().toString());
                params.put("FileFORM8A", documentFile);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(LandDetailsFarmer.class);
        queue.add(stringRequest);

    }

    /**
     * Posts one 712 record for the 8A entry chosen in spKhataKramank, then resets the 712 inputs
     * and reloads the saved-land list.
     */
    private void save712Detail() {
        customProgressDialogOne.showCustomDialog();
        final StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/Save712Detail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                try {

                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getString("MessageType").contains("Sucess")) {

                        // Continue is made visible after a 712 save, and the 8A inputs are
                        // re-enabled for a further record.
                        btnContinue.setVisibility(View.VISIBLE);
                        spDistrict.setEnabled(true);
                        spTaluka.setEnabled(true);
                        spVillage.setEnabled(true);
                        etKhataKramank.setEnabled(true);
                        etHectare.setEnabled(true);
                        etAre.setEnabled(true);
                        spKhataKramank.setSelection(0);
                        etSurveyNumber.setText("");
                        et712Hectare.setText("");
                        et712Are.setText("");
                        txtForm712.setText(context.getResources().getString(R.string.no_file_chosen));
                        // documentFile1 is cleared so the next 712 record needs its own document;
                        // the label that validation712 checks is reset alongside it.
                        documentFile1 = "";
                        btnForm8A.setEnabled(true);
                        btnAdd8A.setEnabled(true);
                        expListView.setVisibility(View.VISIBLE);
                        // Refreshes the expandable list so the new 712 row appears under its 8A
                        // header.
                        getLandDetails();


                    } else {

                        Config.alertDialog(context, jsonObject.getString("Message"));

                    }

                } catch (JSONException e) {
                    AppLogger.appendLog(e.getMessage());
                    Config.alertDialog(context,context.getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                customProgressDialogOne.hideCustomDialog();
                Config.alertDialog(context,context.getResources().getString(R.string.err_internet1));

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
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                // SURVEYNo8A here is the KeyID of the 8A entry selected in spKhataKramank, not
                // typed text.
                params.put("SURVEYNo8A", khataKramankId);
                params.put("SurveyNo712", etSurveyNumber.getText().toString());
                params.put("Hectare712", et712Hectare.getText().toString());
                params.put("Are712", et712Are.getText().toString());
                params.put("File712", documentFile1);
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(LandDetailsFarmer.class);
        queue.add(stringRequest);

    }


    /**
     * Rebuilds the 8A rule set: a chosen document; non-blank are, hectare and khata number; and
     * real village, taluka and district choices. Each custom rule pairs a test, a marker that
     * turns the view red with an error and takes focus, and a reset that restores black text.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);


        // The document rule passes once the label shows anything other than no_file_chosen, which
        // happens only after a file was accepted.
        mAwesomeValidation.addValidation(activity, R.id.txtForm8A, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {


                TextView textView = (TextView) validationHolder.getView();
                return !(textView.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen)));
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

        }, R.string.err_form_8A);

        // The pattern needs at least one non-whitespace character: '   ' fails and ' 2.5 ' passes.
        // It does not check that the value is numeric.
        mAwesomeValidation.addValidation(activity, R.id.etAre, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_are);
        mAwesomeValidation.addValidation(activity, R.id.etHectare, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_hectare);
        mAwesomeValidation.addValidation(activity, R.id.etKhataKramank, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_khata_kramank);

        // Spinner rules fail while the placeholder text is selected.
        mAwesomeValidation.addValidation(activity, R.id.spLandVillage, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {


                Spinner spinner = (Spinner) validationHolder.getView();
                return !(spinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {

                Spinner spinner = (Spinner) validationHolder.getView();
                // getSelectedView() is the row currently drawn in the spinner; the error goes on
                // that row because a Spinner has no setError of its own.
                TextView errorTextView = (TextView) spinner.getSelectedView();
                errorTextView.setError(validationHolder.getErrMsg());
                errorTextView.setTextColor(Color.RED);
                spinner.setFocusable(true);
                spinner.setFocusableInTouchMode(true);
                spinner.requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {

                Spinner spinner = (Spinner) validationHolder.getView();
                TextView errorTextView = (TextView) spinner.getSelectedView();
                errorTextView.setError(null);
                errorTextView.setTextColor(Color.BLACK);
            }

        }, R.string.err_sp_village);

        // The taluka rule works like the village rule, with its own message.
        mAwesomeValidation.addValidation(activity, R.id.spLandTaluka, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {


                Spinner spinner = (Spinner) validationHolder.getView();
                return !(spinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {

                Spinner spinner = (Spinner) validationHolder.getView();
                TextView errorTextView = (TextView) spinner.getSelectedView();
                errorTextView.setError(validationHolder.getErrMsg());
                errorTextView.setTextColor(Color.RED);
                spinner.setFocusable(true);
                spinner.setFocusableInTouchMode(true);
                spinner.requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {

                Spinner spinner = (Spinner) validationHolder.getView();
                TextView errorTextView = (TextView) spinner.getSelectedView();
                errorTextView.setError(null);
                errorTextView.setTextColor(Color.BLACK);
            }

        }, R.string.err_sp_taluka);

        // The district rule works like the village rule, with its own message.
        mAwesomeValidation.addValidation(activity, R.id.spLandDistrict, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {


                Spinner spinner = (Spinner) validationHolder.getView();
                return !(spinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {

                Spinner spinner = (Spinner) validationHolder.getView();
                TextView errorTextView = (TextView) spinner.getSelectedView();
                errorTextView.setError(validationHolder.getErrMsg());
                errorTextView.setTextColor(Color.RED);
                spinner.setFocusable(true);
                spinner.setFocusableInTouchMode(true);
                spinner.requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {

                Spinner spinner = (Spinner) validationHolder.getView();
                TextView errorTextView = (TextView) spinner.getSelectedView();
                errorTextView.setError(null);
                errorTextView.setTextColor(Color.BLACK);
            }

        }, R.string.err_sp_district);

    }

    /**
     * Rebuilds the rules for a 712 record: a chosen document, non-blank are, hectare and survey
     * number, and a real 8A choice in spKhataKramank.
     */
    private void validation712() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);


        // Passes only after onActivityResult has put a file name on txtForm712.
        mAwesomeValidation.addValidation(activity, R.id.txtForm712, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {


                TextView textView = (TextView) validationHolder.getView();
                return !(textView.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen)));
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

        }, R.string.err_form_712);

        // Same non-blank pattern as the 8A fields: whitespace-only input fails.
        mAwesomeValidation.addValidation(activity, R.id.et712Are, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_are);
        mAwesomeValidation.addValidation(activity, R.id.et712Hectare, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_hectare);
        mAwesomeValidation.addValidation(activity, R.id.etSurveyNumber, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_survey_no);

        // Fails while spKhataKramank shows its placeholder, which is also when khataKramankId is
        // empty.
        mAwesomeValidation.addValidation(activity, R.id.spKhataKramank, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {


                Spinner spinner = (Spinner) validationHolder.getView();
                return !(spinner.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string)));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {

                Spinner spinner = (Spinner) validationHolder.getView();
                TextView errorTextView = (TextView) spinner.getSelectedView();
                errorTextView.setError(validationHolder.getErrMsg());
                errorTextView.setTextColor(Color.RED);
                spinner.setFocusable(true);
                spinner.setFocusableInTouchMode(true);
                spinner.requestFocus();

            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {

                Spinner spinner = (Spinner) validationHolder.getView();
                TextView errorTextView = (TextView) spinner.getSelectedView();
                errorTextView.setError(null);
                errorTextView.setTextColor(Color.BLACK);
            }

        }, R.string.err_khata_kramank);


    }


    /**
     * Builds the required-field labels for both the 8A and 712 sections. Both branches produce the
     * same text and differ only in which fromHtml overload they call.
     */
    private void init() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {


            TextView textView = view.findViewById(R.id.txtDistrict);
            // Html.fromHtml(String, int) exists only from API 24 (N). FROM_HTML_MODE_LEGACY matches
            // the one-argument form used below. Each label is grey bold text followed by a red
            // superscript asterisk.
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txtTaluka);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txtVillage);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txtKhataKramank);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.khata_kramank) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            // Hectare and are labels appear twice, once per section, built from the same string
            // resources.
            textView = view.findViewById(R.id.txt8AHectare);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.hectare) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txt8A_Are);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.are) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txtUploadForm8A);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.form_8A) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txt8A_KhatKramank);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string._8A_khata_kramank) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txtSurveyNo);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.survey_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txt712Hectare);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.hectare) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txt712Are);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.are) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

            textView = view.findViewById(R.id.txtUploadForm712);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string._712_extracts) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));

        } else {

            // Before N only the one-argument fromHtml exists; it is deprecated from N onward,
            // which is why the newer branch avoids it.
            TextView textView = view.findViewById(R.id.txtDistrict);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.district
            ) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txtTaluka);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txtVillage);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txtKhataKramank);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.khata_kramank) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txt8AHectare);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.hectare) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txt8A_Are);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.are) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txtUploadForm8A);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.form_8A) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txt8A_KhatKramank);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string._8A_khata_kramank) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txtSurveyNo);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.survey_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txt712Hectare);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.hectare) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txt712Are);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string.are) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

            textView = view.findViewById(R.id.txtUploadForm712);
            textView.setText(Html.fromHtml("<font color=#808080><b>" + context.getResources().getString(R.string._712_extracts) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));

        }


    }



    /**
     * Fetches the talukas for districtId and replaces the taluka list, keeping the placeholder at
     * index 0.
     */
    private void getTalukas() {
        final StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetTaluka", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    String select = taluka.get(0);
                    taluka.clear();
                    talukaID.clear();
                    talukaID.add(select);
                    // talukaId is reset to the placeholder text, so a taluka from the previous
                    // district is not kept.
                    talukaId = context.getResources().getString(R.string.select_string);
                    taluka.add(select);

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        taluka.add(jsonObject.getString("Value"));
                        talukaID.add(jsonObject.getString("KeyID"));
                    }

                    spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the adapter is rebuilt from the unchanged list, so the previous
                // talukas stay shown.
                spTaluka.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka));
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
                // City_ID carries the district KeyID; it is read when Volley builds the request
                // body.
                params.put("City_ID", districtId);
                params.put("Lang", context.getResources().getString(R.string.lang));

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(LandDetailsFarmer.class);
        queue.add(stringRequest);
    }
    /**
     * Fetches villages for the current district and taluka and replaces the village list, keeping
     * the placeholder at index 0.
     */
    private void getVillages() {
        final StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/CommanAPI.asmx/GetVillage", new Response.Listener<String>() {
            @Override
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

                    spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // On failure the adapter is rebuilt from the unchanged village list.
                spVillage.setAdapter(new ArrayAdapter<String>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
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
                // Both parent IDs are sent, so villages depend on the district and the taluka
                // chosen.
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", context.getResources().getString(R.string.lang));

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(LandDetailsFarmer.class);
        queue.add(stringRequest);
    }
}
