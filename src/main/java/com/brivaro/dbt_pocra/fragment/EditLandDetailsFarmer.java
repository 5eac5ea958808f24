/*
 * Runs the land-details step of a multi-page farmer form. It shows the farmer's saved land records
 * and lets them add an 8A entry, then 7/12 entries attached to a saved 8A entry. The district,
 * taluka and village spinners cascade: each choice posts a request, and the JSON reply rebuilds
 * the next spinner's label and id lists. Documents reach onActivityResult after
 * Config.documentDialog or a permission grant; they are read into memory, Base64-encoded into
 * documentFile or documentFile1, and posted by the save methods with the typed fields. Every
 * request goes on one Volley queue tagged with this class, and onDestroy cancels and stops that
 * queue.
 */
package com.brivaro.dbt_pocra.fragment;

import android.Manifest;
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
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each spinner is backed by a label list and an id list at matching positions. The response
 * handlers rebuild both lists with the select placeholder at index 0, so a spinner position picks
 * its key from the id list at the same index. The host activity is cast to Callback in onAttach
 * and drives page changes.
 */
public class EditLandDetailsFarmer extends Fragment {
    private Button btnForm8A, btnAdd8A, btnContinue;
    private TextView txtForm8A, txtForm712;
    private EditText etKhataKramank, etHectare, etAre, etSurveyNumber, et712Hectare, et712Are;
    private SharedPreferences sharedPreferences;
    private Spinner spDistrict, spTaluka, spVillage, spKhataKramank;
    private AwesomeValidation mAwesomeValidation;
    private NonScrollExpandableListView expListView;
    private ExpandableListAdapter listAdapter;
    private ArrayList<Header> listDataHeader;
    private HashMap<String, ArrayList<Child>> listDataChild;
    private RadioButton rdWith, rdWithout;
    private Callback mCallback;
    private View view;
    private LinearLayout ll8A, ll712, llDeleteSuccess;
    /**
     * Keys of the current selections, sent as request parameters. The first three start as the
     * placeholder text. khataKramankId stays null until a Get8A reply sets it to that list's
     * index-0 entry.
     */
    private String districtId, talukaId, villageId, khataKramankId;
    private Context context;
    /**
     * Base64 text of the chosen 8A and 7/12 documents. Both start empty and only onActivityResult
     * replaces them. The validators check the labels txtForm8A and txtForm712, not these strings.
     */
    private String documentFile, documentFile1;
    /**
     * Label lists feed the spinner adapters. The matching *ID lists hold the KeyID values at the
     * same positions, so a selected index is read from both.
     */
    private ArrayList<String> district, districtID, taluka, talukaID, village, villageID, khataKramank, khataKramankID;
    private Activity activity;
    private RequestQueue queue;
    public static boolean permission;
    /**
     * Scratch values for onActivityResult: filename is the picked file's name and count is the
     * number of '.' characters in it, which decides whether the file is accepted.
     */
    String filename;
    private ArrayList<Child> childs;
    private CustomProgressDialogOne customProgressDialogOne;
    int count = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.farmer_land_details, container, false);
        context = view.getContext();
        // The cast requires the inflated view's context to be an Activity. activity is later
        // passed to the validators, SpinnerAdapter and Config.compressImage.
        activity = (Activity) view.getContext();
        // The queue belongs to this fragment, is kept when the view is created again, and is
        // emptied by tag and stopped in onDestroy.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        // permission is public and static, so its value is shared by every instance; each view
        // creation sets it to true.
        permission = true;
        // These two collections go to the list adapter below, and getLandDetails later refills
        // them in place. They must keep the same instances after the adapter is built, or the
        // adapter would show stale data.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        district = new ArrayList<>();
        districtID = new ArrayList<>();

        taluka = new ArrayList<>();
        talukaID = new ArrayList<>();

        village = new ArrayList<>();
        villageID = new ArrayList<>();

        khataKramank = new ArrayList<>();
        khataKramankID = new ArrayList<>();

        // An empty string means no document has been read yet for that form.
        documentFile = "";
        documentFile1 = "";
        etKhataKramank = view.findViewById(R.id.etKhataKramank);
        etHectare = view.findViewById(R.id.etHectare);
        etAre = view.findViewById(R.id.etAre);
        etSurveyNumber = view.findViewById(R.id.etSurveyNumber);
        et712Hectare = view.findViewById(R.id.et712Hectare);
        et712Are = view.findViewById(R.id.et712Are);
        txtForm8A = view.findViewById(R.id.txtForm8A);
        txtForm712 = view.findViewById(R.id.txtForm712);

        // The no-file text also serves as the marker the validators test: a save is refused while
        // a label still shows it.
        txtForm8A.setText(context.getResources().getString(R.string.no_file_chosen));
        txtForm712.setText(context.getResources().getString(R.string.no_file_chosen));
        btnContinue = view.findViewById(R.id.btnContinue);
        Button btnPrevious = view.findViewById(R.id.btnPrevious);
        btnForm8A = view.findViewById(R.id.btnForm8A);
        Button btnForm712 = view.findViewById(R.id.btnForm712);
        RadioGroup rgLandStatus = view.findViewById(R.id.rgLandStatus);
        rdWith = view.findViewById(R.id.rdWith);
        rdWithout = view.findViewById(R.id.rdWithout);
        ll8A = view.findViewById(R.id.ll8A);
        ll712 = view.findViewById(R.id.ll712);
        llDeleteSuccess = view.findViewById(R.id.llDeleteSuccess);
        btnAdd8A = view.findViewById(R.id.btnAdd8A);
        Button btnAdd712 = view.findViewById(R.id.btnAdd712);
        ImageView imgDeleteSuccess = view.findViewById(R.id.imgDeleteSuccess);

        spDistrict = view.findViewById(R.id.spLandDistrict);
        spTaluka = view.findViewById(R.id.spLandTaluka);
        spVillage = view.findViewById(R.id.spLandVillage);
        spKhataKramank = view.findViewById(R.id.spKhataKramank);

        TextView txtLandStatus = view.findViewById(R.id.txtLandStatus);
        // The land-status row is hidden, and its radio buttons are disabled further down, so the
        // continue button is visible from the start.
        txtLandStatus.setVisibility(View.GONE);
        rgLandStatus.setVisibility(View.GONE);

        btnContinue.setVisibility(View.VISIBLE);
        customProgressDialogOne = new CustomProgressDialogOne(context);

        // Selections begin on the placeholder, and validation refuses a save until real entries
        // are chosen in each spinner.
        districtId = getResources().getString(R.string.select_string);
        villageId = getResources().getString(R.string.select_string);
        talukaId = getResources().getString(R.string.select_string);

        // The user_details preferences supply registration_id for every request that names the
        // farmer. After an 8A save they also receive LandStatus.
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        // Each list is seeded with the placeholder so that index 0 exists before any reply. The
        // reply handlers read that entry back as the first item of the rebuilt list.
        khataKramank.add(getResources().getString(R.string.select_string));
        khataKramankID.add(getResources().getString(R.string.select_string));
        village.add(getResources().getString(R.string.select_string));
        villageID.add(getResources().getString(R.string.select_string));
        // The village and taluka spinners offer only the placeholder row until their parent
        // spinner gets a real choice and the reply arrives.
        ArrayAdapter spVillageAA = new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village);
        spVillage.setAdapter(spVillageAA);
        taluka.add(getResources().getString(R.string.select_string));
        talukaID.add(getResources().getString(R.string.select_string));
        ArrayAdapter spTalukaA = new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka);
        spTaluka.setAdapter(spTalukaA);

        district.add(getResources().getString(R.string.select_string));
        districtID.add(getResources().getString(R.string.select_string));
        ArrayAdapter spDistrictA = new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, district);
        spDistrict.setAdapter(spDistrictA);

        // init() styles the field captions and needs view, which is assigned above.
        init();

        // The close icon hides the success banner. The list adapter receives the same layout
        // further down.
        imgDeleteSuccess.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llDeleteSuccess.setVisibility(View.GONE);
            }
        });

        // Loads the districts for the state id sent in State_ID. The reply is a JSON array of
        // objects with Value (label) and KeyID (key). For example, [{"Value":"A","KeyID":"5"}]
        // becomes district = [placeholder, A] and districtID = [placeholder, 5].
        StringUTF8Request getCityAPI1 = new StringUTF8Request(Request.Method.POST, "https://api.landportal.example/app/APPData/CommanAPI.asmx/GetCityPoCRA", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Index 0 is saved before the lists are cleared so it can be put back as the
                    // first entry. As a side effect, districtId is reset to the placeholder.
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
                    // A new adapter replaces the one made in onCreateView. Both wrap the same
                    // district list, but the old one is never notified of the changes.
                    ArrayAdapter spDistrictA = new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, district);
                    spDistrict.setAdapter(spDistrictA);

                } catch (JSONException e) {
                    // On malformed JSON the lists hold the placeholder plus any entries added
                    // before the failure, and no new adapter is set.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are dropped without a message, and the district spinner keeps only
            // its placeholder row.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Returns the base request's headers unchanged; only the form parameters below are
                // added.
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable throws NullPointerException on a null value, so every parameter here
                // must be non-null when Volley builds the body. The security key and language come
                // from string resources.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("Lang", getResources().getString(R.string.lang));
                params.put("State_ID", "27");
                return params;
            }

        };
        // One attempt with a 120000 ms timeout. With a max-retry count of -1, DefaultRetryPolicy
        // has no retry left after the first failure, and the error listener runs.
        getCityAPI1.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This tag is what the cancel filter in onDestroy matches.
        getCityAPI1.setTag(EditLandDetailsFarmer.class);
        queue.add(getCityAPI1);

        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int index, long l) {

                // A real choice is detected by label, case-insensitively, so picking the
                // placeholder row takes the else branch.
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // districtId is updated at once, before the taluka reply arrives. The village
                    // request later reads it from this field.
                    districtId = districtID.get(index);

                    // Fetches the talukas of the chosen district. The reply has the same
                    // Value/KeyID shape as the district reply.
                    StringUTF8Request getTalukaAPI = new StringUTF8Request(Request.Method.POST, "https://api.landportal.example/app/APPData/CommanAPI.asmx/GetTaluka", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // As with districts, index 0 is the placeholder and talukaId is
                                // reset to it, so a new district leaves no stale taluka key.
                                talukaId = talukaID.get(0);
                                taluka.clear();
                                talukaID.clear();
                                talukaID.add(talukaId);
                                taluka.add(talukaId);
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    taluka.add(jsonObject.getString("Value"));
                                    talukaID.add(jsonObject.getString("KeyID"));
                                }
                                ArrayAdapter spTalukaA = new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka);
                                spTaluka.setAdapter(spTalukaA);
                                // talukaId was just set to the index-0 entry, so Config.getIndex
                                // looks up that entry's position in talukaID.
                                spTaluka.setSelection(Config.getIndex(talukaId, talukaID));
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
                            Map<String, String> headers = super.getHeaders();
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new Hashtable<>();
                            params.put("SecurityKey", getResources().getString(R.string.security_key));
                            params.put("Lang", getResources().getString(R.string.lang));
                            // The district key is read through the captured index when Volley
                            // builds the body, not when the listener ran.
                            params.put("City_ID", districtID.get(index));
                            return params;
                        }

                    };
                    getTalukaAPI.setRetryPolicy(new DefaultRetryPolicy(120000,
                            -1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    getTalukaAPI.setTag(EditLandDetailsFarmer.class);
                    queue.add(getTalukaAPI);

                } else {
                    // Choosing the placeholder district resets only the taluka label list to a
                    // single placeholder row. talukaID keeps its entries and talukaId keeps its
                    // value.
                    taluka.clear();
                    taluka.add(getResources().getString(R.string.select_string));
                    ArrayAdapter spTalukaA = new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, taluka);
                    spTaluka.setAdapter(spTalukaA);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, final int index, long l) {

                // Same label test as for districts; a real taluka triggers the village request.
                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    talukaId = talukaID.get(index);
                    // Fetches the villages for the chosen district and taluka. The reply again
                    // carries Value/KeyID pairs.
                    StringUTF8Request getVillageAPI = new StringUTF8Request(Request.Method.POST, "https://api.landportal.example/app/APPData/CommanAPI.asmx/GetVillage", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                // Same rebuild as the taluka reply: the index-0 placeholder is
                                // kept and villageId is reset to it.
                                villageId = villageID.get(0);
                                village.clear();
                                villageID.clear();
                                villageID.add(villageId);
                                village.add(villageId);
                                JSONArray jsonArray = new JSONArray(response);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    village.add(jsonObject.getString("Value"));
                                    villageID.add(jsonObject.getString("KeyID"));
                                }
                                ArrayAdapter spVillageAA = new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village);
                                spVillage.setAdapter(spVillageAA);
                                spVillage.setSelection(Config.getIndex(villageId, villageID));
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
                            Map<String, String> headers = super.getHeaders();
                            return headers;
                        }

                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new Hashtable<>();
                            params.put("SecurityKey", getResources().getString(R.string.security_key));
                            params.put("Lang", getResources().getString(R.string.lang));
                            // districtId is read from the field when the body is built, while the
                            // taluka key comes from the captured index.
                            params.put("City_ID", districtId);
                            params.put("TalukaID", talukaID.get(index));
                            return params;
                        }

                    };
                    getVillageAPI.setRetryPolicy(new DefaultRetryPolicy(120000,
                            -1,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    getVillageAPI.setTag(EditLandDetailsFarmer.class);
                    queue.add(getVillageAPI);
                } else {
                    // Here both village lists are reset, leaving the label and id lists aligned at
                    // one placeholder row each.
                    village.clear();
                    villageID.clear();
                    villageID.add(getResources().getString(R.string.select_string));
                    village.add(getResources().getString(R.string.select_string));
                    ArrayAdapter spVillageAA = new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village);
                    spVillage.setAdapter(spVillageAA);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // Only a real village updates villageId. Choosing the placeholder keeps the
                // previous key; validation then blocks the save through the spinner's label.
                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    villageId = villageID.get(index);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spKhataKramank.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                // khataKramankId takes the KeyID of the chosen 8A row, and save712Detail sends it
                // as SURVEYNo8A. The placeholder row leaves the previous key in place.
                if (!spKhataKramank.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    khataKramankId = khataKramankID.get(index);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        expListView = view.findViewById(R.id.lvExp);
        expListView.setVisibility(View.VISIBLE);
        // flag is static, so this value is shared by every ExpandableListAdapter instance. It is
        // set before the adapter is created.
        ExpandableListAdapter.flag = 1;
        listAdapter = new ExpandableListAdapter(context, listDataHeader, listDataChild);
        // The adapter gets the banner layout that the close icon above hides.
        listAdapter.llDeleteSuccess = llDeleteSuccess;
        expListView.setAdapter(listAdapter);

        // Both loads run side by side on the queue; neither reply handler reads what the other one
        // fills.
        getLandDetails();

        get8ADetail();

        // These lookups return the same views as rdWith and rdWithout. Disabling them keeps the
        // hidden land-status choice fixed.
        final RadioButton rdWithO = view.findViewById(R.id.rdWith);
        RadioButton rdWithoutO = view.findViewById(R.id.rdWithout);

        rdWithO.setEnabled(false);
        rdWithoutO.setEnabled(false);

        // Picking 'without' shows the continue button and hides the 8A section; any other choice
        // does the opposite.
        rgLandStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (radioGroup.getCheckedRadioButtonId() == R.id.rdWithout) {
                    btnContinue.setVisibility(View.VISIBLE);
                    ll8A.setVisibility(View.GONE);
                } else {
                    btnContinue.setVisibility(View.GONE);
                    ll8A.setVisibility(View.VISIBLE);
                }
            }
        });

        // On Build.VERSION_CODES.M and later, the two storage permissions and the camera
        // permission are checked at run time. If any is missing, all three are requested with code
        // 1, and onRequestPermissionsResult opens the same dialog once all are granted. Older
        // versions grant them at install, so the dialog opens directly. The arguments 1 and 101
        // are among the codes that onActivityResult routes to the 8A document.
        btnForm8A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.CAMERA) ==
                                    PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialog(EditLandDetailsFarmer.this, 1, 101);

                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                1);
                    }
                } else {
                    Config.documentDialog(EditLandDetailsFarmer.this, 1, 101);
                }
            }
        });

        // Same flow for the 7/12 document: permission request code 2, dialog arguments 2 and 102.
        // onActivityResult routes those codes to documentFile1 and txtForm712.
        btnForm712.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                    PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.CAMERA) ==
                                    PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialog(EditLandDetailsFarmer.this, 2, 102);

                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                                2);
                    }
                } else {
                    Config.documentDialog(EditLandDetailsFarmer.this, 2, 102);
                }
            }
        });

        // validation() builds a fresh 8A rule set before each check, replacing any 7/12 rules left
        // in mAwesomeValidation. The save runs only when every rule passes.
        btnAdd8A.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation();
                if (mAwesomeValidation.validate()) {
                    save8ADetail();
                }
            }
        });

        // validation712() swaps in the 7/12 rules in the same way, so neither button checks the
        // other's fields.
        btnAdd712.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validation712();
                if (mAwesomeValidation.validate()) {
                    save712Detail();
                }
            }
        });

        // Page moves go through the host's Callback. mCallback is set in onAttach and cleared in
        // onDetach.
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.setViewPagerCurrentPage(1);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.setViewPagerCurrentPage(3);
            }
        });

        return view;
    }

    /**
     * Reloads every land record for the registration stored in preferences. Each reply element is
     * one 8A entry with its own cls712 array. It becomes a Header in listDataHeader, and its 7/12
     * entries become Child items in listDataChild under the entry's LandID. The collections are
     * cleared first, so calling this again after a save replaces the list instead of appending to
     * it.
     */
    private void getLandDetails() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.landportal.example/app/APPData/registration.asmx/GetLandDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    listDataHeader.clear();
                    listDataChild.clear();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Header takes survey number, hectare, are, district, taluka and village
                        // in that order; the other keys are set afterwards. getString throws if
                        // any key is missing, which ends the loop in the catch below.
                        Header header = new Header(jsonObject.getString("SURVEYNo8A"), jsonObject.getString
                                ("Hectare8A"), jsonObject.getString("Are8A"), jsonObject.getString
                                ("LANDDISTRICT"), jsonObject.getString("LANDTALUKA"), jsonObject.getString
                                ("LANDVILLAGE"));
                        header.setFileFORM8A(jsonObject.getString("FileFORM8A"));
                        header.setLandID(jsonObject.getString("LandID"));
                        header.setTalukaID(jsonObject.getString("TalukaID"));
                        header.setCity_ID(jsonObject.getString("City_ID"));
                        header.setVillageID(jsonObject.getString("VillageID"));
                        header.setUpDateLink(jsonObject.getString("UpDateLink"));
                        listDataHeader.add(header);

                        // Each land must carry a cls712 array. An empty array gives that land an
                        // empty child list.
                        JSONArray jsonArray1 = jsonObject.getJSONArray("cls712");
                        // A new list per land keeps children from mixing. The childs field ends up
                        // pointing at the last land's list.
                        childs = new ArrayList<>();
                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject jsonObject1 = jsonArray1.getJSONObject(j);
                            Child subMenu = new Child(jsonObject1.getString("SurveyNo712"), jsonObject1.getString("Hectare712"), jsonObject1.getString("Are712"), jsonObject1.getString("LandID"));
                            subMenu.setFile712(jsonObject1.getString("File712"));
                            subMenu.setUpDateLink(jsonObject1.getString("UpDateLink"));
                            childs.add(subMenu);
                        }
                        // Children are keyed by LandID, so duplicates collapse. For example, two
                        // lands with LandID 7 give two headers but one child list, the second
                        // land's.
                        listDataChild.put(jsonObject.getString("LandID"), childs);

                    }
                    // The adapter is notified once, after the whole reply is parsed. On a parse
                    // failure it is not notified, even though the collections may already be
                    // cleared or partly filled.
                    listAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    AppLogger.appendLog(e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged; the list keeps what it already showed.
                AppLogger.appendLog(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // A missing registration_id falls back to an empty string, so the Hashtable never
                // receives null here.
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditLandDetailsFarmer.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the farmer's saved 8A entries into the khata spinner: labels from Value, keys from
     * KeyID, placeholder first. It runs when the view is created and again after each successful
     * 8A save, so a newly saved entry can be chosen for 7/12 entries.
     */
    private void get8ADetail() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.landportal.example/app/APPData/registration.asmx/Get8A", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Index 0 is kept as the placeholder, and khataKramankId is reset to it.
                    khataKramankId = khataKramankID.get(0);
                    khataKramank.clear();
                    khataKramankID.clear();
                    khataKramank.add(khataKramankId);
                    khataKramankID.add(khataKramankId);
                    JSONArray jsonArray = new JSONArray(response);
                    // The 7/12 section is shown once at least one 8A entry exists. An empty reply
                    // leaves its visibility as it was.
                    if (jsonArray.length() > 0) {
                        ll712.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        khataKramank.add(jsonObject.getString("Value"));
                        khataKramankID.add(jsonObject.getString("KeyID"));
                    }
                    // SpinnerAdapter receives only the labels; positions map to keys through
                    // khataKramankID.
                    SpinnerAdapter khataKramankAdapter = new SpinnerAdapter(activity, khataKramank);
                    spKhataKramank.setAdapter(khataKramankAdapter);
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
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("Lang", getResources().getString(R.string.lang));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditLandDetailsFarmer.class);
        queue.add(stringRequest);
    }

    /**
     * Posts the 8A fields, documentFile and LandStatus YES while a progress dialog shows. On
     * success it shows a reminder, stores LandStatus, resets the location spinners and 8A fields,
     * reloads the 8A spinner and has the host disable page 3. Otherwise it shows the server's
     * Message.
     */
    private void save8ADetail() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.landportal.example/app/APPData/registration.asmx/Save8ADetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is hidden before parsing, so a bad reply cannot leave it on
                    // screen.
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    // Only the first element is read. An empty array throws here and lands in the
                    // catch, which shows the generic error.
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Success is a substring test of MessageType against the exact literal used
                    // here, so the server's value must contain those characters.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Land Portal")
                                .setMessage("Please add at least 1 712 form with every 8A form")
                                .setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // Stored in the same user_details preferences that hold registration_id.
                        sharedPreferences.edit().putString("LandStatus", "YES").apply();
                        rdWith.setEnabled(false);
                        rdWithout.setEnabled(false);
                        ll712.setVisibility(View.VISIBLE);

                        // District goes back to the placeholder row, and the taluka list is
                        // rebuilt by hand to its index-0 entry. These adapters use the constructor
                        // without a text-view id.
                        spDistrict.setSelection(0);
                        talukaId = talukaID.get(0);
                        taluka.clear();
                        talukaID.clear();
                        taluka.add(talukaId);
                        talukaID.add(talukaId);
                        ArrayAdapter spTalukaA = new ArrayAdapter<>(context, R.layout.spinner_item, taluka);
                        spTaluka.setAdapter(spTalukaA);

                        // The village spinner stays disabled until a 7/12 save succeeds and
                        // re-enables it.
                        spVillage.setEnabled(false);
                        villageId = villageID.get(0);
                        village.clear();
                        villageID.clear();
                        village.add(villageId);
                        villageID.add(villageId);
                        ArrayAdapter spVillageAA = new ArrayAdapter<>(context, R.layout.spinner_item, village);
                        spVillage.setAdapter(spVillageAA);
                        // documentFile keeps its old Base64 text and only the label is reset. That
                        // is enough for validation() to demand a new pick before the next 8A save.
                        etKhataKramank.setText("");
                        etHectare.setText("");
                        etAre.setText("");
                        txtForm8A.setText(context.getResources().getString(R.string.no_file_chosen));
                        // Reloads the 8A spinner so the entry just saved can be chosen for a 7/12
                        // entry.
                        get8ADetail();
                        // The host disables page 3 after each new 8A entry.
                        mCallback.disableTab(3);
                    } else {
                        // The server's Message is shown in a dialog as it arrives.
                        Config.alertDialog(context, jsonObject.getString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure only the progress dialog is closed. No message appears, and
                // the fields keep their input for another try.
                customProgressDialogOne.hideCustomDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                // This screen always sends LandStatus as YES. The location parameters are the ids
                // chosen in the three spinners.
                params.put("LandStatus", "YES");
                params.put("LANDDISTRICT", districtId);
                params.put("LANDTALUKA", talukaId);
                params.put("LANDVILLAGE", villageId);
                // The typed text is sent untrimmed; the field's own value goes out as SURVEYNo8A.
                params.put("SURVEYNo8A", etKhataKramank.getText().toString());
                params.put("Hectare8A", etHectare.getText().toString());
                params.put("Are8A", etAre.getText().toString());
                params.put("FileFORM8A", documentFile);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditLandDetailsFarmer.class);
        queue.add(stringRequest);
    }

    /**
     * Posts a 7/12 entry for the chosen 8A key while a progress dialog shows. On success it
     * re-enables the 8A controls and clears the 7/12 area fields, the label and documentFile1. It
     * then reloads the land list so the new child shows under its 8A entry.
     */
    private void save712Detail() {
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.landportal.example/app/APPData/registration.asmx/Save712Detail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    customProgressDialogOne.hideCustomDialog();
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        spDistrict.setEnabled(true);
                        spTaluka.setEnabled(true);
                        spVillage.setEnabled(true);
                        etKhataKramank.setEnabled(true);
                        etHectare.setEnabled(true);
                        etAre.setEnabled(true);
                        // Resetting to index 0 selects the placeholder, which the listener skips.
                        // khataKramankId therefore keeps the last key until another row is chosen.
                        spKhataKramank.setSelection(0);
                        // etSurveyNumber is not cleared here, so its text carries over to the next
                        // entry.
                        et712Hectare.setText("");
                        et712Are.setText("");
                        txtForm712.setText(context.getResources().getString(R.string.no_file_chosen));
                        // documentFile1 is emptied here, whereas documentFile keeps its data after
                        // an 8A save.
                        documentFile1 = "";
                        btnForm8A.setEnabled(true);
                        btnAdd8A.setEnabled(true);
                        expListView.setVisibility(View.VISIBLE);
                        getLandDetails();
                    } else {
                        // Server-side refusals show as a short toast rather than a dialog.
                        Toast.makeText(context, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                // khataKramankId must be non-null here because of the Hashtable. It is set once a
                // Get8A reply arrives.
                params.put("SURVEYNo8A", khataKramankId);
                params.put("SurveyNo712", etSurveyNumber.getText().toString());
                params.put("Hectare712", et712Hectare.getText().toString());
                params.put("Are712", et712Are.getText().toString());
                params.put("File712", documentFile1);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditLandDetailsFarmer.class);
        queue.add(stringRequest);
    }

    /**
     * Builds the 8A rule set: document label, then the are, hectare and khata text fields, then
     * the village, taluka and district spinners. A new AwesomeValidation replaces the field each
     * time, so only these rules run on the next validate().
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // Passes when txtForm8A shows anything other than the no-file text, that is, once
        // onActivityResult has accepted a document. On failure the label turns red, shows the
        // error and takes focus; reset restores the grey colour.
        mAwesomeValidation.addValidation(activity, R.id.txtForm8A, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                TextView tv = (TextView) validationHolder.getView();
                return !tv.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {

                TextView tv = (TextView) validationHolder.getView();
                tv.setError(validationHolder.getErrMsg());
                tv.setTextColor(Color.RED);
                tv.setFocusable(true);
                tv.setFocusableInTouchMode(true);
                tv.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {

                TextView tv = (TextView) validationHolder.getView();
                tv.setError(null);
                tv.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            }
        }, R.string.err_form_8A);
        // The pattern needs at least one non-whitespace character. An empty or all-blank field
        // fails, while '2', '0.5' or 'abc' pass, because no number format is enforced.
        mAwesomeValidation.addValidation(activity, R.id.etAre, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_are);
        mAwesomeValidation.addValidation(activity, R.id.etHectare, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_hectare);
        mAwesomeValidation.addValidation(activity, R.id.etKhataKramank, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_khata_kramank);
        // The spinner rules compare the selected label with the placeholder text. The error is
        // drawn on the selected row's view, cast to TextView, so the row layout must be a
        // TextView.
        mAwesomeValidation.addValidation(activity, R.id.spLandVillage, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                return !spn.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                TextView errorText = (TextView) spn.getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                spn.setFocusable(true);
                spn.setFocusableInTouchMode(true);
                spn.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                TextView errorText = (TextView) spn.getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_village);

        // Same label check and error drawing as the village rule, for the taluka spinner.
        mAwesomeValidation.addValidation(activity, R.id.spLandTaluka, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                return !spn.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                TextView errorText = (TextView) spn.getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                spn.setFocusable(true);
                spn.setFocusableInTouchMode(true);
                spn.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                TextView errorText = (TextView) spn.getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);

        // Same again for the district spinner, the last rule added.
        mAwesomeValidation.addValidation(activity, R.id.spLandDistrict, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                return !spn.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                TextView errorText = (TextView) spn.getSelectedView();
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                spn.setFocusable(true);
                spn.setFocusableInTouchMode(true);
                spn.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();

                TextView errorText = (TextView) spn.getSelectedView();
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_district);
    }

    /**
     * Builds the 7/12 rule set: document label, the two area fields, the survey number and the 8A
     * spinner. It replaces whatever rules the 8A button installed.
     */
    private void validation712() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        mAwesomeValidation.addValidation(activity, R.id.txtForm712, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                TextView tv = (TextView) validationHolder.getView();
                return !tv.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView tv = (TextView) validationHolder.getView();
                tv.setError(validationHolder.getErrMsg());
                tv.setTextColor(Color.RED);
                tv.setFocusable(true);
                tv.setFocusableInTouchMode(true);
                tv.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {

                TextView tv = (TextView) validationHolder.getView();
                tv.setError(null);
                tv.setTextColor(Color.BLACK);
            }
        }, R.string.err_form_712);
        mAwesomeValidation.addValidation(activity, R.id.et712Are, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_are);
        mAwesomeValidation.addValidation(activity, R.id.et712Hectare, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_hectare);
        mAwesomeValidation.addValidation(activity, R.id.etSurveyNumber, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_survey_no);
        mAwesomeValidation.addValidation(activity, R.id.spKhataKramank, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                // This rule also fails on a null selection, which happens while the spinner's
                // adapter holds no rows.
                return spn.getSelectedItem() != null && !spn.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                TextView errorText = (TextView) spn.getSelectedView();
                // getSelectedView can be null when no row is laid out; the callbacks then return
                // without marking anything.
                if (errorText == null) return;
                errorText.setError(validationHolder.getErrMsg());
                errorText.setTextColor(Color.RED);
                spn.setFocusable(true);
                spn.setFocusableInTouchMode(true);
                spn.requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                Spinner spn = (Spinner) validationHolder.getView();
                TextView errorText = (TextView) spn.getSelectedView();
                if (errorText == null) return;
                errorText.setError(null);
                errorText.setTextColor(Color.BLACK);
            }
        }, R.string.err_khata_kramank1);
    }

    /**
     * Sets each caption to bold grey text followed by a red superscript asterisk that marks the
     * field as required. On N and later the two-argument fromHtml with the legacy mode is used;
     * earlier versions use the deprecated one-argument form, which the annotation covers. Both
     * branches build the same markup.
     */
    @SuppressWarnings("deprecation")
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            TextView txtDistrict = view.findViewById(R.id.txtDistrict);
            txtDistrict.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtTaluka = view.findViewById(R.id.txtTaluka);
            txtTaluka.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtVillage = view.findViewById(R.id.txtVillage);
            txtVillage.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtKhataKramank = view.findViewById(R.id.txtKhataKramank);
            txtKhataKramank.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.khata_kramank) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txt8AHectare = view.findViewById(R.id.txt8AHectare);
            txt8AHectare.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.hectare) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txt8A_Are = view.findViewById(R.id.txt8A_Are);
            txt8A_Are.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.are) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtUploadForm8A = view.findViewById(R.id.txtUploadForm8A);
            txtUploadForm8A.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.form_8A) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txt8A_KhatKramank = view.findViewById(R.id.txt8A_KhatKramank);
            txt8A_KhatKramank.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string._8A_khata_kramank) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtSurveyNo = view.findViewById(R.id.txtSurveyNo);
            txtSurveyNo.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.survey_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txt712Hectare = view.findViewById(R.id.txt712Hectare);
            txt712Hectare.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.hectare) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txt712Are = view.findViewById(R.id.txt712Are);
            txt712Are.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.are) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            TextView txtUploadForm712 = view.findViewById(R.id.txtUploadForm712);
            txtUploadForm712.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string._712_extracts) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            TextView txtDistrict = view.findViewById(R.id.txtDistrict);
            txtDistrict.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtTaluka = view.findViewById(R.id.txtTaluka);
            txtTaluka.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtVillage = view.findViewById(R.id.txtVillage);
            txtVillage.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtKhataKramank = view.findViewById(R.id.txtKhataKramank);
            txtKhataKramank.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.khata_kramank) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txt8AHectare = view.findViewById(R.id.txt8AHectare);
            txt8AHectare.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.hectare) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txt8A_Are = view.findViewById(R.id.txt8A_Are);
            txt8A_Are.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.are) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtUploadForm8A = view.findViewById(R.id.txtUploadForm8A);
            txtUploadForm8A.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.form_8A) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txt8A_KhatKramank = view.findViewById(R.id.txt8A_KhatKramank);
            txt8A_KhatKramank.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string._8A_khata_kramank) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtSurveyNo = view.findViewById(R.id.txtSurveyNo);
            txtSurveyNo.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.survey_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txt712Hectare = view.findViewById(R.id.txt712Hectare);
            txt712Hectare.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.hectare) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txt712Are = view.findViewById(R.id.txt712Are);
            txt712Are.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.are) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
            TextView txtUploadForm712 = view.findViewById(R.id.txtUploadForm712);
            txtUploadForm712.setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string._712_extracts) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }
    }

    /**
     * Closes a progress dialog that may still be showing, cancels every request tagged with this
     * class, stops the queue and tells the adapter to stop. The filter calls equals on getTag(),
     * so an untagged request would throw; every request added in this class is tagged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(EditLandDetailsFarmer.class);
            }
        });
        queue.stop();
        listAdapter.onStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement Callback, or this cast throws ClassCastException at attach time.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null; // avoid leaking the activity
    }

    /**
     * Codes 101 and 102 fill the same two documents from the photo at Config.imageUrl and need no
     * intent data. Codes 10 and 20 differ from 1 and 2 only in passing the picked path through
     * Config.compressImage before it is read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 2 and 20 fill the 7/12 file (documentFile1 and txtForm712). Codes 1 and 10
        // fill the 8A file. Cancelled picks are ignored.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            try {

                // The picked path comes in the PickFile extra. If it is absent, the File
                // constructor throws, the catch absorbs it and the previous document stays.
                File myExternalFile = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = myExternalFile.getName();
                // Counts the dots in the name; below, only exactly one is accepted. For example,
                // scan.pdf gives 1 and is accepted, while scan.v2.pdf gives 2 and scan gives 0, so
                // both are refused. count keeps its old value if the name is empty.
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String character = String.valueOf(filename.charAt(i));
                        System.out.println(character);
                        if (character.equals(".")) {
                            count++;
                        }
                    }
                }
                // Reads the whole file into memory in 11 KB chunks. A 30 KB file is usually read
                // as 11, 11 and 8 KB before read returns -1.
                InputStream inputStream = new FileInputStream(myExternalFile);
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[11 * 1024];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] files = byteBuffer.toByteArray();
                // The file is read before the name check, so a refused file is still loaded.
                // Base64.DEFAULT output is about four thirds of the input plus a line break every
                // 76 characters, so a 300 KB file gives roughly 400 KB of text.
                if (count == 1) {
                    String fileData = Base64.encodeToString(files, Base64.DEFAULT);
                    documentFile1 = fileData;
                    txtForm712.setText(myExternalFile.getName());
                } else {
                    // On refusal, documentFile1 keeps its earlier value but the label returns to
                    // the no-file text, so validation712 blocks the save until a valid pick.
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    txtForm712.setText(getResources().getString(R.string.no_file_chosen));
                }
                // The error and colour are cleared whether or not the file was accepted.
                txtForm712.setError(null);
                txtForm712.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                // The picked image is compressed first, and the returned path is what gets
                // counted, read and named.
                String filePath = Config.compressImage(activity, data.getStringExtra("PickFile"));
                File myExternalFile = new File(filePath);
                filename = "";

                filename = myExternalFile.getName();

                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String character = String.valueOf(filename.charAt(i));
                        System.out.println(character);
                        if (character.equals(".")) {
                            count++;
                        }
                    }
                }
                InputStream inputStream = new FileInputStream(myExternalFile);
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[11 * 1024];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] files = byteBuffer.toByteArray();
                if (count == 1) {
                    String fileData = Base64.encodeToString(files, Base64.DEFAULT);
                    documentFile1 = fileData;
                    txtForm712.setText(myExternalFile.getName());
                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    txtForm712.setText(getResources().getString(R.string.no_file_chosen));
                }
                txtForm712.setError(null);
                txtForm712.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 8A counterpart of the code-2 branch: the result goes to documentFile and txtForm8A.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {

            try {
                File myExternalFile = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = myExternalFile.getName();

                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String character = String.valueOf(filename.charAt(i));
                        System.out.println(character);
                        if (character.equals(".")) {
                            count++;
                        }
                    }
                }
                InputStream inputStream = new FileInputStream(myExternalFile);
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[11 * 1024];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] files = byteBuffer.toByteArray();
                if (count == 1) {
                    String fileData = Base64.encodeToString(files, Base64.DEFAULT);
                    documentFile = fileData;
                    txtForm8A.setText(myExternalFile.getName());
                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    txtForm8A.setText(getResources().getString(R.string.no_file_chosen));
                }
                txtForm8A.setError(null);
                txtForm8A.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 8A counterpart of the code-20 branch, again compressing the picked image before reading
        // it.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String filePath = Config.compressImage(activity, data.getStringExtra("PickFile"));
                File myExternalFile = new File(filePath);
                filename = "";
                filename = myExternalFile.getName();

                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String character = String.valueOf(filename.charAt(i));
                        System.out.println(character);
                        if (character.equals(".")) {
                            count++;
                        }
                    }
                }
                InputStream inputStream = new FileInputStream(myExternalFile);
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                byte[] buffer = new byte[11 * 1024];
                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] files = byteBuffer.toByteArray();
                if (count == 1) {
                    String fileData = Base64.encodeToString(files, Base64.DEFAULT);
                    documentFile = fileData;
                    txtForm8A.setText(myExternalFile.getName());
                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    txtForm8A.setText(getResources().getString(R.string.no_file_chosen));
                }
                txtForm8A.setError(null);
                txtForm8A.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Camera result for the 8A document. No intent data is read, because the photo path comes
        // from Config.imageUrl, and no dot check applies. The compressed image is decoded and
        // re-encoded as PNG, which is lossless, so the quality value 100 has no effect.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                String filePath = Config.compressImage(activity, Config.imageUrl);
                // decodeFile returns null for an unreadable image. The compress call then throws,
                // and the catch leaves documentFile unchanged.
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap object
                byte[] b = baos.toByteArray();
                String fileData = Base64.encodeToString(b, Base64.DEFAULT);
                documentFile = fileData;

                File myExternalFile = new File(filePath);

                // The label shows the compressed file's name, which also satisfies validation().
                txtForm8A.setText(myExternalFile.getName());

                txtForm8A.setError(null);
                txtForm8A.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Same as the code-101 branch, but for documentFile1 and txtForm712.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {

                String filePath = Config.compressImage(activity, Config.imageUrl);
                Bitmap bm = BitmapFactory.decodeFile(filePath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos); //bm is the bitmap object
                byte[] b = baos.toByteArray();
                String fileData = Base64.encodeToString(b, Base64.DEFAULT);
                documentFile1 = fileData;

                File myExternalFile = new File(filePath);

                txtForm712.setText(myExternalFile.getName());

                txtForm712.setError(null);
                txtForm712.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows msg in a support-library dialog titled with the app name. It cannot be cancelled by
     * back or an outside tap, only by its OK button.
     */
    public void alertDialogBox(Context contextO, String msg) {
        android.support.v7.app.AlertDialog.Builder builder1 = new android.support.v7.app.AlertDialog.Builder(contextO);
        builder1.setMessage(msg).setTitle(R.string.app_name);
        // Set up the buttons
        builder1.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

            }
        });

        android.support.v7.app.AlertDialog alertDoalog = builder1.create();
        alertDoalog.show();
    }

    /**
     * Handles the permission requests made by the two document buttons: code 1 comes from the 8A
     * button and code 2 from the 7/12 button. The three result positions match the order
     * requested: write storage, read storage, camera.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted. Nothing is shown, and the button can
        // be pressed again.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 2) {
            // With all three granted, the 7/12 document dialog opens at once, with the same
            // arguments as its button.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED
                    ) {
                // Permission is granted
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(EditLandDetailsFarmer.this, 2, 102);
            } else if (!shouldShowRequestPermissionRationale(permissions[0]) && !shouldShowRequestPermissionRationale(permissions[1]) && !shouldShowRequestPermissionRationale(permissions[2])) {
                // Reached when no permission asks for a rationale, as Android reports once the
                // user chose not to be asked again. Config.permission is raised and
                // permission_denied is shown; otherwise permission_denied1 appears.
                Config.permission = true;
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
            } else {


                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));


            }
        }
        // Same handling for the 8A button, reopening its dialog with arguments 1 and 101 when all
        // three permissions are granted.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[2] == PackageManager.PERMISSION_GRANTED
                ) {
                // Permission is granted
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                Config.documentDialog(EditLandDetailsFarmer.this, 1, 101);
            } else if (!shouldShowRequestPermissionRationale(permissions[0]) && !shouldShowRequestPermissionRationale(permissions[1]) && !shouldShowRequestPermissionRationale(permissions[2])) {
                Config.permission = true;
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));
            } else {


                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));


            }
        }
    }
}
