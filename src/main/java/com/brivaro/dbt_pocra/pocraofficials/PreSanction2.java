package com.brivaro.dbt_pocra.pocraofficials;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.ApplicationStageAdapter;
import com.brivaro.dbt_pocra.adapter.DropDownListAdapter;
import com.brivaro.dbt_pocra.adapter.SectionedExpandableLayoutHelper;
import com.brivaro.dbt_pocra.adapter.SpinnerAdapter;
import com.brivaro.dbt_pocra.data.ApplicationStatus;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.data.Item;
import com.brivaro.dbt_pocra.data.ItemSanction2Update;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Section;
import com.brivaro.dbt_pocra.database.DatabaseHandler;
import com.brivaro.dbt_pocra.database.DatabaseHandler2;
import com.brivaro.dbt_pocra.database.DatabaseHelper;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.ConnectivityReceiver;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.ItemClickListener;
import com.brivaro.dbt_pocra.util.StringUTF8Request;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreSanction2 extends AppCompatActivity implements ItemClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private LinearLayout llCameraImage;
    private LinearLayout llUploadDocument;
    private Spinner spTitle;
    private EditText etRemark;
    private EditText etDescription;
    private TextView txtLocation;
    /**
     * imgGetLocation's background is an animation drawable that runs while a location fix is
     * pending; tapping it calls getLocationDetails again.
     */
    private ImageView imgCamera, imgGetLocation;
    private Spinner spAssignTo;
    private TextView txtCertificate;
    private Spinner spApplicationStatus;
    private LinearLayout llFeasibilityReport;
    private TextView txtFeasibilityReport;
    private LinearLayout llReason;
    private TextView txtReason;
    private LinearLayout llBackToStage;
    /**
     * Error panel shown when status "5" is submitted with no uploaded section; imgInspectionError
     * hides it again.
     */
    private LinearLayout llErrorMessage;
    /**
     * Rebuilt from scratch by validation() or updateValidation() on each button press, so its
     * rules always match the current title and status choices.
     */
    private AwesomeValidation mAwesomeValidation;
    /**
     * Feasibility options from GetFeasibility or the local cache; checkSelected holds one flag per
     * entry at the same index, and feasibilityReportsId holds the keys of the ticked entries.
     */
    private ArrayList<Data> feasibilityReports;
    private ArrayList<String> feasibilityReportsId;
    /**
     * Reasons for the chosen status; checkSelected1 is its parallel tick array and reasonsId the
     * selected keys that are joined with "/" on submit.
     */
    private ArrayList<Data> reasons;
    private ArrayList<String> reasonsId;
    /**
     * Either "lat, long" text or the geocoded address lines; sent as CoordinateAddress and shown
     * on the new list item.
     */
    private String address;
    /**
     * Path of the current image file: set to the temp file before the camera starts, then replaced
     * by the compressed copy's path once a result arrives.
     */
    private String imageurl;
    /**
     * Base64 PNG of the camera photo; the empty string means no photo, which the title "1"
     * validation rule checks.
     */
    private String encoded;
    /**
     * Key of the selected status, taken from applicationStatusID at the spinner position; "100"
     * stands for the locally added "Back To Stage" entry, and it is null until a real status is
     * chosen.
     */
    private String applicationStatusId;
    private String applicationId;
    /**
     * Absolute path of the document picked through request code 2; stored in the offline item when
     * the document upload fails.
     */
    private String fileUrl;
    /**
     * Base64 of the picked document or image, sent as CoordinateImage when the image title ID is
     * "2".
     */
    private String documentFile2;
    private Bitmap photo;
    private ArrayList<Bitmap> photo2;
    /**
     * Allocated with one false entry per feasibility option when that list loads; null before
     * then.
     */
    private Boolean[] checkSelected;
    /**
     * Tick flags for reasons, reallocated each time the reason list is reloaded for a new status.
     */
    private Boolean[] checkSelected1;
    private DropDownListAdapter adapter;
    /**
     * Display texts for the status spinner; applicationStatusID holds the keys at the same
     * positions, with the placeholder at 0 and "100" last.
     */
    private ArrayList<String> applicationStatus;
    private ArrayList<String> applicationStatusID;
    private ArrayList<String> assignTo;
    private ArrayList<String> assignToID;
    /**
     * Keys paired by position with the local backToStage list built in onCreate; index 1 is "1".
     */
    private ArrayList<String> backToStageID;
    /**
     * Titles for the spTitle spinner; imageTitleID holds matching keys at the same positions.
     */
    private ArrayList<String> imageTitle;
    private ArrayList<String> imageTitleID;
    /**
     * Key of the selected image title; "1" shows the camera block and "2" the document block, and
     * it keeps its last value when the placeholder is reselected.
     */
    private String imageTitleId;
    private PopupWindow pw;
    /**
     * Key of the chosen assignee, or "" when the placeholder is selected; sent only for status
     * "100".
     */
    private String assignToId;
    /**
     * Holds the uploaded items grouped by title; its section map size decides whether status "5"
     * may be submitted.
     */
    private SectionedExpandableLayoutHelper sectionedExpandableLayoutHelper;
    private DatabaseHandler db;
    Context context;
    private Applications application;
    private SharedPreferences sharedPreference;
    private AnimationDrawable animationDrawable;
    private ArrayList<ApplicationStatus> logs;
    private ApplicationStageAdapter applicationStageAdapter;
    private Uri imageUri;
    /**
     * Static flag set true in onCreate; when true, closing alertDialogBox resets the certificate
     * label to "no file chosen".
     */
    public static boolean permission;
    String filename;
    private String latitude;
    private String longitude;
    private RequestQueue queue;
    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Set to "2" whenever a request-code-2 result arrives, even a cancelled one; saveGeoFencing's
     * error handler uses it to pick the document offline path and then resets it to "0".
     */
    String reqCode = "0";
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * Readiness marker for the add button, which proceeds only when it equals 1; photo results set
     * it to 1 and document picks set it to the dot count of the file name.
     */
    int count = 0;
    /**
     * GPS flag written by checkGps and by its settings callback.
     */
    private boolean check;
    /**
     * Built lazily by checkGps on first use and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the views and lists, starts the lookups and a first location fetch, and wires all
        // listeners; the lookup responses arrive later and fill the spinners.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.presanction2_layout);
        context = this;
        // Every request this activity adds is tagged with PreSanction2.class, so onDestroy can
        // cancel them all before stopping this queue.
        queue = Volley.newRequestQueue(this);
        applicationStatus = new ArrayList<>();
        applicationStatusID = new ArrayList<>();
        assignTo = new ArrayList<>();
        // Local list only: its IDs live in the backToStageID field, which updateApplicationStatus
        // reads by spinner position.
        ArrayList<String> backToStage = new ArrayList<>();
        backToStageID = new ArrayList<>();
        assignToID = new ArrayList<>();
        feasibilityReports = new ArrayList<>();
        feasibilityReportsId = new ArrayList<>();
        reasons = new ArrayList<>();
        reasonsId = new ArrayList<>();
        imageTitle = new ArrayList<>();
        imageTitleID = new ArrayList<>();
        // Backs the approval log adapter; getDataApprovalLog appends to it in place so the adapter
        // sees the same list.
        logs = new ArrayList<>();

        // Starts empty so the photo validation rule fails until a picture is taken.
        encoded = "";
        permission = true;
        spTitle = findViewById(R.id.spTitle);
        Button btnAdd = findViewById(R.id.btnAdd);
        Button btnUpdate = findViewById(R.id.btnUpdate);
        etRemark = findViewById(R.id.etRemark);
        etDescription = findViewById(R.id.etDescription);
        txtLocation = findViewById(R.id.txtLocation);
        llCameraImage = findViewById(R.id.llCameraImage);
        llUploadDocument = findViewById(R.id.llUploadCertificate);
        TextView txtName = findViewById(R.id.txtName);
        TextView txtActivityName = findViewById(R.id.txtActivityName);
        TextView txtComponentName = findViewById(R.id.txtComponentName);
        TextView txtSubComponentName = findViewById(R.id.txtSubComponentName);
        TextView txtAadhaarStatus = findViewById(R.id.txtAadhaarStatus);
        imgGetLocation = findViewById(R.id.imgGetLocation);
        txtFeasibilityReport = findViewById(R.id.txtFeasibilityReport);
        txtReason = findViewById(R.id.txtReason);
        imgCamera = findViewById(R.id.imgCamera);
        txtCertificate = findViewById(R.id.txtCertificate);
        Button btnUploadCertificate = findViewById(R.id.btnUploadCertificate);
        ImageView imgInspectionError = findViewById(R.id.imgInspectionError);
        spApplicationStatus = findViewById(R.id.spApplicationStatus);
        Spinner spBackToStage = findViewById(R.id.spBackToStage);
        spAssignTo = findViewById(R.id.spAssignTo);
        llFeasibilityReport = findViewById(R.id.llFeasibilityReport);
        llReason = findViewById(R.id.llReason);
        llBackToStage = findViewById(R.id.llBackToStage);
        llErrorMessage = findViewById(R.id.llErrorMessage);
        LinearLayout llApproval = findViewById(R.id.llApproval);

        imgGetLocation.setBackgroundResource(R.drawable.loading_animation);
        // Kept so getLocationDetails can start it and later stop it on frame 0.
        animationDrawable = (AnimationDrawable) imgGetLocation.getBackground();
        Config.isNetworkEnabled(PreSanction2.this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The item-click callbacks this helper invokes go to this activity's itemClicked methods,
        // which do nothing.
        sectionedExpandableLayoutHelper = new SectionedExpandableLayoutHelper(this, recyclerView, this, 2);
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView rcApprovalLog = findViewById(R.id.rcApprovalLog);
        rcApprovalLog.setNestedScrollingEnabled(false);
        rcApprovalLog.setLayoutManager(new LinearLayoutManager(this));
        applicationStageAdapter = new ApplicationStageAdapter(this, logs);
        // Set straight after construction, before the adapter is attached to the view.
        applicationStageAdapter.flag = true;
        rcApprovalLog.setAdapter(applicationStageAdapter);
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        // The back-to-stage choices are fixed here: the placeholder plus one desk with ID "1",
        // sent as BackToStageID.
        backToStage.add(getResources().getString(R.string.select_string));
        backToStageID.add(getResources().getString(R.string.select_string));
        backToStage.add("Pre-Sanction Desk-1");
        backToStageID.add("1");
        spBackToStage.setAdapter(new SpinnerAdapter(this, backToStage));
        // The location_error text doubles as the "no fix" marker: the location rule in validation
        // fails while this exact string is shown.
        txtLocation.setText(getResources().getString(R.string.location_error));
        imgGetLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocationDetails();
            }
        });
        // Asks for a fix at once; when GPS is off, checkGps may show the enable dialog with
        // request code 1001 and this call does nothing further.
        getLocationDetails();
        sharedPreference = getSharedPreferences("user_details", MODE_PRIVATE);
        // Set by the screen that opened this one; it must not be null, since the title and every
        // request read from it.
        application = MySingleton.getInstance().application;
        if (getSupportActionBar() != null) {
            // The action bar title reads as stage followed by the status in brackets.
            getSupportActionBar().setTitle(application.getApprovalStages() + "(" + application.getAPPStatus() + ")");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        applicationId = application.getApplicationID();
        txtName.setText(application.getRegisterName());
        txtComponentName.setText(application.getComponent());
        txtActivityName.setText(application.getActivity());
        txtSubComponentName.setText(application.getSubComponentName());
        txtAadhaarStatus.setText(application.getLinkStatus());
        // The lookups below run concurrently; spinners get adapters only when their response or
        // cache fallback arrives, and setting an adapter fires the selection listener for position
        // 0.
        getFeasibility();
        getApplicationStatus();
        // Seeds the placeholder so the title lists are index-aligned even before GetImageTitle
        // answers; the response clears and reseeds them anyway.
        imageTitle.add(getResources().getString(R.string.select_string));
        imageTitleID.add(getResources().getString(R.string.select_string));
        getImageTitles();
        spTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into imageTitleID because both lists start with the
                // placeholder; picking the placeholder leaves imageTitleId and the visible block
                // unchanged.
                if (!spTitle.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    imageTitleId = imageTitleID.get(position);
                    // Title "1" takes a camera picture, title "2" uploads a document
                    if (imageTitleId.equals("1")) {
                        llCameraImage.setVisibility(View.VISIBLE);
                        llUploadDocument.setVisibility(View.GONE);
                    } else if (imageTitleId.equals("2")) {
                        llCameraImage.setVisibility(View.GONE);
                        llUploadDocument.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spApplicationStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // "Back To Stage" is matched by its display text here, while the submit code
                    // uses its key "100".
                    if (spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase("Back To Stage")) {
                        llBackToStage.setVisibility(View.VISIBLE);
                    } else {
                        llBackToStage.setVisibility(View.GONE);
                    }
                    // Each new status reloads its reasons; the response or cache fallback also
                    // clears any reasons picked for the previous status.
                    applicationStatusId = applicationStatusID.get(position);
                    getReasons();
                } else {
                    // The placeholder clears reasons and their selection, so the reason rule then
                    // passes on an empty list.
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spAssignTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!spAssignTo.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // Same positional mapping as the other spinners; "" marks no assignee.
                    assignToId = assignToID.get(position);
                } else {
                    assignToId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rules are rebuilt each press because which proof is required depends on the
                // current imageTitleId.
                validation();

                if (mAwesomeValidation.validate()) {

                    // Example: a camera photo sets count to 1 and proceeds; a picked document
                    // named "report.pdf" has one dot and proceeds, while "scan.v2.pdf" has two, so
                    // the extension alert appears instead.
                    if (count == 1) {
                        saveGeoFencing();
                    } else {
                        alertDialogBox(PreSanction2.this, getResources().getString(R.string.err_fileextension));
                    }


                }

            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status-dependent rules (remark, back-to-stage target) are added only for the
                // current selection.
                updateValidation();
                if (mAwesomeValidation.validate()) {
                    // Status id "100" is the locally added "Back To Stage" entry
                    if (applicationStatusId.equalsIgnoreCase("100")) {
                        updateApplicationStatus("https://api.service.example/app/APPData/ApplicationDetailSD.asmx/UpdateBackToBenPreSanctionDesk2");
                    } else if (applicationStatusId.equalsIgnoreCase("5") && sectionedExpandableLayoutHelper.mSectionDataMap.size() < 1) {
                        llErrorMessage.setVisibility(View.VISIBLE);
                        llErrorMessage.setFocusable(true);
                        llErrorMessage.setFocusableInTouchMode(true);
                        llErrorMessage.requestFocus();
                    } else {
                        // Every status other than "100" goes to the desk-2 update endpoint with
                        // the same parameters.
                        updateApplicationStatus("https://api.service.example/app/APPData/registration.asmx/UpdatePreSanctionDesk2");
                    }
                }
            }
        });
        imgInspectionError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llErrorMessage.setVisibility(View.GONE);
            }
        });
        imgCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Devices without a camera get an error dialog and nothing is launched.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                    // Runtime permission checks exist only from API 23; older versions hold the
                    // manifest permissions from install.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            // If location settings need changing, checkGps opens the system dialog
                            // with code 1000, and a RESULT_OK for that code relaunches the camera
                            // from onActivityResult.
                            if (checkGps(1000)) {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (intent.resolveActivity(getPackageManager()) != null) {
                                        File photoFile = null;
                                        try {
                                            // The temp file lives in the app's external pictures
                                            // folder; an IOException is swallowed, leaving
                                            // photoFile null so no camera is launched.
                                            photoFile = File.createTempFile("IMG_",
                                                    ".png",
                                                    getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                        } catch (IOException ex) {

                                        }
                                        if (photoFile != null) {
                                            // The authority must match the FileProvider declared
                                            // for this package as packageName + ".provider", or
                                            // getUriForFile throws and the toast below shows its
                                            // message.
                                            imageUri = FileProvider.getUriForFile(PreSanction2.this,
                                                    PreSanction2.this.getPackageName() + ".provider",
                                                    photoFile);
                                            // The camera writes the full image to EXTRA_OUTPUT and
                                            // returns no bitmap, so the path is remembered for the
                                            // 1888 result.
                                            imageurl = photoFile.getAbsolutePath();
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            startActivityForResult(intent, 1888);
                                        }
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(PreSanction2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            // Code 102 is answered in onRequestPermissionsResult, which reads the
                            // five results in exactly this order.
                            requestPermissions(new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.ACCESS_COARSE_LOCATION,
                                            Manifest.permission.ACCESS_FINE_LOCATION,
                                            Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    102);

                        }
                    } else {
                        // Same launch as the API 23+ branch, without runtime permission checks.
                        if (checkGps(1000)) {
                            try {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                if (intent.resolveActivity(getPackageManager()) != null) {
                                    File photoFile = null;
                                    try {
                                        photoFile = File.createTempFile("IMG_",
                                                ".png",
                                                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                    } catch (IOException ex) {

                                    }
                                    if (photoFile != null) {
                                        imageUri = FileProvider.getUriForFile(PreSanction2.this,
                                                PreSanction2.this.getPackageName() + ".provider",
                                                photoFile);
                                        imageurl = photoFile.getAbsolutePath();
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                        startActivityForResult(intent, 1888);
                                    }
                                }
                            } catch (Exception e) {
                                Toast.makeText(PreSanction2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } else {
                    Config.alertDialog(PreSanction2.this, getResources().getString(R.string.err_camera));
                }
            }
        });
        btnUploadCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Storage and camera access must all be granted before the document dialog
                    // opens.
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // Whatever this dialog starts reports back through onActivityResult.
                        Config.documentDialogTwo(PreSanction2.this, 2, 102);
                    } else {
                        // Requested with code 2; onRequestPermissionsResult has no branch for that
                        // code, so the user must tap the button again after granting.
                        requestPermissions(new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE},
                                2);
                    }
                } else {
                    Config.documentDialogTwo(PreSanction2.this, 2, 102);
                }
            }
        });
        // Loads the already uploaded images for this application into the sectioned list.
        getUploadImagePreSanctionDesk2();
        getAssignToEmployee();
        getDataApprovalLog();
        llFeasibilityReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkSelected field is read at click time, so the popup uses the array
                // allocated by the latest feasibility load.
                initiatePopUp(feasibilityReports, txtFeasibilityReport, llFeasibilityReport, checkSelected, feasibilityReportsId);

            }
        });
        llReason.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reasons use their own tick array and ID list, both reset whenever the status
                // changes.
                initiatePopUp(reasons, txtReason, llReason, checkSelected1, reasonsId);
            }
        });
    }



    /**
     * Shows a non-cancelable message under the app name; the only way out is OK.
     */
    public void alertDialogBox(Context context, String msg) {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setTitle(R.string.app_name);
        builder.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // With the static flag set (onCreate sets it), OK also resets the certificate
                // label, so the document rule fails until a new file is chosen.
                if (permission) {
                    txtCertificate.setText(getResources().getString(R.string.no_file_chosen));
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Stamps the resume time in milliseconds under "time" in the user_details preferences on
        // every resume.
        sharedPreference.edit().putLong("time", System.currentTimeMillis()).apply();
    }

    /**
     * Returns null when the file does not exist or decoding throws; decodeFile itself also yields
     * null for data it cannot decode.
     */
    public static Bitmap loadFromFile(String filename) {
        try {
            File f = new File(filename);
            if (!f.exists()) {
                return null;
            }
            return BitmapFactory.decodeFile(filename);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request codes are checked in separate ifs, except the final chain from 1888 onward,
        // which is an else-if ladder.
        super.onActivityResult(requestCode, resultCode, data);
        // Code 102 reads the path held in Config.imageUrl, compresses it, and re-encodes it as PNG
        // (the 100 quality has no effect for PNG) before Base64; any exception is only logged and
        // leaves the earlier state.
        if (requestCode == 102 && resultCode == RESULT_OK) {
            try {
                imageurl = Config.compressImage(this, Config.imageUrl);
                photo = BitmapFactory.decodeFile(imageurl);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                byte[] imageBytes = byteArrayOutputStream.toByteArray();
                documentFile2 = "";
                documentFile2 = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                File file = new File(imageurl);
                txtCertificate.setText(file.getName());
                txtCertificate.setError(null);
                txtCertificate.setTextColor(ContextCompat.getColor(this, R.color.login_grey));
                // Marks a valid upload so the add button proceeds.
                count = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // reqCode is set before the result check, so even a cancelled pick switches
        // saveGeoFencing's error path to the document branch.
        if (requestCode == 2) {
            reqCode = "2";
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    try {
                        // A missing PickFile extra gives a null path, and the File constructor
                        // then throws, which the outer catch logs.
                        File pickedFile = new File(data.getStringExtra("PickFile"));
                        fileUrl = pickedFile.getAbsolutePath();
                        // The reader only probes that the file can be opened and is closed at
                        // once; the checks below only log.
                        FileReader in = null;
                        try {
                            in = new FileReader(pickedFile);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (in == null) {
                            Log.d("sgsfg", "xfbxbf" + pickedFile);
                        } else {
                            Log.d("sgsfg", "xfbxbf" + pickedFile);
                            in.close();
                        }
                        if (pickedFile.length() == 0) {
                            Log.d("sgsfg", "xfbxbf" + pickedFile);
                        } else {
                            Log.d("sgsfg", "xfbxbf" + pickedFile);
                        }
                        Log.d("sgsfg", "xfbxbf" + pickedFile);

                        // Reads the whole file into memory in 11 KB chunks (1024 × 11 = 11264
                        // bytes) and Base64-encodes it, so a large file means a large request
                        // body.
                        try {
                            InputStream iStream = new FileInputStream(pickedFile);
                            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                            int bufferSize = 1024 * 11;
                            byte[] buffer = new byte[bufferSize];
                            int len = 0;
                            try {
                                while ((len = iStream.read(buffer)) != -1) {
                                    byteBuffer.write(buffer, 0, len);
                                }
                            } finally {
                                iStream.close();
                            }
                            byte[] bytes = byteBuffer.toByteArray();
                            documentFile2 = "";
                            documentFile2 = Base64.encodeToString(bytes, Base64.DEFAULT);
                            Log.d("fhdgh", "dfhdgh" + documentFile2);
                        } catch (IOException e) {
                            e.printStackTrace();
                            count = 0;
                            txtCertificate.setText(getResources().getString(R.string.no_file_chosen));
                            return;
                        }

                        // Example: "site_photo.jpeg" contains one dot, so count becomes 1 and the
                        // add button accepts it; a name without an extension gives 0 and is
                        // refused.
                        filename = "";
                        filename = pickedFile.getName();
                        // count ends up as the number of dots in the file name
                        if (filename != null && filename.length() > 0) {
                            count = 0;
                            int temp = filename.length();

                            for (int i = 0; i < temp; i++) {
                                String num = String.valueOf(filename.charAt(i));
                                System.out.println(num);
                                if (num.equals(".")) {
                                    count++;
                                }
                            }

                        }

                        // Replacing the label text is what lets the document rule pass, since that
                        // rule compares the label with no_file_chosen.
                        txtCertificate.setText(pickedFile.getName());
                        txtCertificate.setError(null);
                        txtCertificate.setTextColor(ContextCompat.getColor(this, R.color.login_grey));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
        // Code 20 compresses the picked image first, so the name whose dots are counted is the
        // compressed file's name.
        if (requestCode == 20 && resultCode == RESULT_OK) {
            try {
                if (data != null) {
                    photo = null;
                    imageurl = Config.compressImage(PreSanction2.this, data.getStringExtra("PickFile"));
                    photo = BitmapFactory.decodeFile(imageurl);
                    File imageFile = new File(imageurl);

                    filename = "";
                    filename = imageFile.getName();


                    Log.d("ugyhugyug", "hbhj");
                    if (filename != null && filename.length() > 0) {
                        count = 0;
                        int temp = filename.length();

                        for (int i = 0; i < temp; i++) {
                            String num = String.valueOf(filename.charAt(i));
                            System.out.println(num);
                            if (num.equals(".")) {
                                count++;
                            }
                        }
                    }

                    System.out.println(count);

                    Log.d("ugyhugyug", "hbhj");

                    // The compressed file's bytes are sent as they are, not re-encoded through the
                    // decoded bitmap.
                    InputStream iStream = new FileInputStream(imageFile);
                    ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                    int bufferSize = 1024 * 11;
                    byte[] buffer = new byte[bufferSize];
                    int len = 0;
                    try {
                        while ((len = iStream.read(buffer)) != -1) {
                            byteBuffer.write(buffer, 0, len);
                        }
                    } finally {
                        iStream.close();
                    }
                    byte[] bytes = byteBuffer.toByteArray();
                    documentFile2 = "";
                    documentFile2 = Base64.encodeToString(bytes, Base64.DEFAULT);

                    txtCertificate.setText(imageFile.getName());
                    txtCertificate.setError(null);
                    txtCertificate.setTextColor(ContextCompat.getColor(PreSanction2.this, R.color.login_grey));
                    // count is set to 1 after encoding, so for this path the add button proceeds
                    // whatever dot count was computed above.
                    count = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Code 1888 is the camera result; imageurl still holds the temp file path set before
        // launch.
        if (requestCode == 1888 && resultCode == RESULT_OK) {
            try {
                imageurl = Config.compressImage(PreSanction2.this, imageurl);
                photo = BitmapFactory.decodeFile(imageurl);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] image = stream.toByteArray();
                TextView txtTakePic = findViewById(R.id.txtTakePic);
                txtTakePic.setError(null);
                txtTakePic.setTextColor(ContextCompat.getColor(PreSanction2.this, R.color.white));
                // Glide loads the preview from the PNG bytes, so the thumbnail matches what will
                // be sent.
                Glide.with(PreSanction2.this).load(image)
                        .apply(new RequestOptions().placeholder(R.drawable.place_holder).dontAnimate())
                        .into(imgCamera);
                encoded = Base64.encodeToString(image, Base64.DEFAULT);
                count = 1;
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Refreshes the location after every camera result, even when encoding failed, so the
            // coordinates reflect where the picture was taken.
            getLocationDetails();
        } else if (requestCode == 1000 && resultCode == RESULT_OK) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    File photoFile = null;
                    try {
                        photoFile = File.createTempFile("IMG_",
                                ".png",
                                getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    } catch (IOException ex) {

                    }
                    if (photoFile != null) {
                        imageUri = FileProvider.getUriForFile(PreSanction2.this,
                                PreSanction2.this.getPackageName() + ".provider",
                                photoFile);
                        imageurl = photoFile.getAbsolutePath();
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, 1888);
                    }
                }
            } catch (Exception e) {
                Toast.makeText(PreSanction2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            getLocationDetails();
        } else if (requestCode == 1000 || requestCode == 1001 && resultCode == RESULT_CANCELED) {
            Config.alertDialog(this, getResources().getString(R.string.err_gps));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted permission request delivers empty arrays; returning here keeps the index
        // reads below in range.
        if (grantResults.length == 0) {
            return;
        }
        // Code 1 expects three results and, when all are granted, opens the first document dialog
        // with 101.
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                Config.documentDialog(this, 1, 101);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // When no denied permission would show a rationale, Config.permission is set
                    // and the plain denial message is shown; otherwise the alternative message is
                    // shown.
                    if (!shouldShowRequestPermissionRationale(permissions[0])
                            && !shouldShowRequestPermissionRationale(permissions[1])
                            && !shouldShowRequestPermissionRationale(permissions[2])) {
                        Config.permission = true;
                        Config.alertDialog(this, getResources().getString(R.string.permission_denied));
                    } else {
                        Config.alertDialog(this, getResources().getString(R.string.permission_denied1));
                    }
                }
            }
        }
        // Indices follow the array requested by the camera button: camera, coarse location, fine
        // location, read storage, write storage; all five must be granted.
        if (requestCode == 102) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED
                    && grantResults[3] == PackageManager.PERMISSION_GRANTED
                    && grantResults[4] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                if (checkGps(1000)) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            // The prefix carries the capture time, e.g. "PNG20240101_093000_", and
                            // createTempFile appends its own unique digits and ".png".
                            String imageFileName = "PNG" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + "_";

                            photoFile = File.createTempFile(imageFileName,
                                    ".png",
                                    getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        } catch (IOException ex) {

                        }
                        if (photoFile != null) {
                            imageUri = FileProvider.getUriForFile(PreSanction2.this,
                                    PreSanction2.this.getPackageName() + ".provider",
                                    photoFile);
                            imageurl = photoFile.getAbsolutePath();
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            // Same camera launch as the button, so the 1888 result handling is
                            // shared.
                            startActivityForResult(intent, 1888);
                        }
                    }
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])
                            && !shouldShowRequestPermissionRationale(permissions[1])
                            && !shouldShowRequestPermissionRationale(permissions[2])
                            && !shouldShowRequestPermissionRationale(permissions[3])
                            && !shouldShowRequestPermissionRationale(permissions[4])) {
                        Config.permission = true;
                        Config.alertDialog(this, getResources().getString(R.string.permission_denied));
                    } else {
                        Config.alertDialog(this, getResources().getString(R.string.permission_denied1));
                    }
                }
            }
        }
        // Code 101 comes from getLocationDetails with coarse then fine location; when both are
        // granted the fetch is retried.
        if (requestCode == 101) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_granted, Toast.LENGTH_LONG).show();
                getLocationDetails();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shouldShowRequestPermissionRationale(permissions[0])
                            && !shouldShowRequestPermissionRationale(permissions[1])) {
                        Config.permission = true;
                        Config.alertDialog(this, getResources().getString(R.string.permission_denied));
                    } else {
                        Config.alertDialog(this, getResources().getString(R.string.permission_denied1));
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like back; the two language items switch the app locale through Config and
        // consume the event.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.lng_English:
                Config.setLanguageEnglish(this);
                return true;
            case R.id.lng_Marathi:
                Config.setLanguageMarathi(this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The progress dialog may still be showing if a request was in flight, so it is hidden
        // before the window goes.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }
        // Cancelling by tag stops pending callbacks from touching this destroyed activity's views;
        // every request added here sets that tag, so getTag is non-null.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(final Request<?> request) {
                return request.getTag().equals(PreSanction2.class);
            }
        });
        queue.stop();
    }

    private void validation() {
        // A title must be chosen; the callbacks return early when the spinner has no selected view
        // to mark.
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        mAwesomeValidation.addValidation(this, R.id.spTitle, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString()
                        .equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                if (((Spinner) validationHolder.getView()).getSelectedView() == null) return;
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(validationHolder.getErrMsg());
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                if (((Spinner) validationHolder.getView()).getSelectedView() == null) return;
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(null);
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);
        // The proof rule depends on the title: "1" needs a photo in encoded, any other key needs a
        // chosen file; with no title yet, only the title rule fires.
        if (imageTitleId != null){
        if (imageTitleId.equals("1")){
            mAwesomeValidation.addValidation(this, R.id.txtTakePic, new CustomValidation() {
                @Override
                public boolean compare(ValidationHolder validationHolder) {
                    // encoded is emptied after a successful save, so a fresh photo is needed for
                    // every item.
                    return !encoded.equalsIgnoreCase("");
                }
            }, new CustomValidationCallback() {
                @Override
                public void execute(ValidationHolder validationHolder) {
                    ((TextView) validationHolder.getView()).setError(validationHolder.getErrMsg());
                    ((TextView) validationHolder.getView()).setTextColor(Color.RED);
                    ((TextView) validationHolder.getView()).setFocusable(true);
                    ((TextView) validationHolder.getView()).setFocusableInTouchMode(true);
                    ((TextView) validationHolder.getView()).requestFocus();
                }
            }, new CustomErrorReset() {
                @Override
                public void reset(ValidationHolder validationHolder) {
                    ((TextView) validationHolder.getView()).setError(null);
                    ((TextView) validationHolder.getView()).setTextColor(Color.BLACK);
                }
            }, R.string.err_take_picture);
        }
       else {
            mAwesomeValidation.addValidation(this, R.id.txtCertificate, new CustomValidation() {
                @Override
                public boolean compare(ValidationHolder validationHolder) {
                    return !((TextView) validationHolder.getView()).getText().toString().equalsIgnoreCase(getResources().getString(R.string.no_file_chosen));
                }
            }, new CustomValidationCallback() {
                @Override
                public void execute(ValidationHolder validationHolder) {
                    ((TextView) validationHolder.getView()).setError(validationHolder.getErrMsg());
                    ((TextView) validationHolder.getView()).setTextColor(Color.RED);
                    ((TextView) validationHolder.getView()).setFocusable(true);
                    ((TextView) validationHolder.getView()).setFocusableInTouchMode(true);
                    ((TextView) validationHolder.getView()).requestFocus();
                }
            }, new CustomErrorReset() {
                @Override
                public void reset(ValidationHolder validationHolder) {
                    ((TextView) validationHolder.getView()).setError(null);
                    ((TextView) validationHolder.getView()).setTextColor(Color.BLACK);
                }
            }, R.string.err_upload_document);
        }
        }
        // Fails while the label still shows location_error, i.e. until getLocationDetails has a
        // fix.
        mAwesomeValidation.addValidation(this, R.id.txtLocation, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return !((TextView) validationHolder.getView()).getText().toString()
                        .equalsIgnoreCase(getResources().getString(R.string.location_error));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(validationHolder.getErrMsg());
                ((TextView) validationHolder.getView()).setTextColor(Color.RED);
                ((TextView) validationHolder.getView()).setFocusable(true);
                ((TextView) validationHolder.getView()).setFocusableInTouchMode(true);
                ((TextView) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(null);
                ((TextView) validationHolder.getView()).setTextColor(Color.BLACK);
            }
        }, R.string.err_get_location);

    }

    /**
     * The rules here cover the status submission only; the upload fields are not checked.
     */
    private void updateValidation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);
        mAwesomeValidation.addValidation(this, R.id.txtFeasibilityReport, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {

                // Every option whose value contains "Mandatory" must be ticked; e.g. values ["Site
                // OK (Mandatory)", "Map"] with ticks [false, true] fail, while an empty list
                // passes.
                if (feasibilityReports.size() > 0) {
                    for (int i = 0; i < feasibilityReports.size(); i++) {
                        if (feasibilityReports.get(i).getValue().contains("Mandatory") && !checkSelected[i]) {
                            return false;
                        }
                    }
                }
                return true;
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(validationHolder.getErrMsg());
                ((TextView) validationHolder.getView()).setTextColor(Color.RED);
                ((TextView) validationHolder.getView()).setFocusable(true);
                ((TextView) validationHolder.getView()).setFocusableInTouchMode(true);
                ((TextView) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(null);
                ((TextView) validationHolder.getView()).setTextColor(Color.BLACK);
            }
        }, R.string.err_mandatory_options);
        // The pattern needs at least one non-whitespace character anywhere: "  ok" passes, "   "
        // fails.
        if (spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase("Back To Stage")) {
            mAwesomeValidation.addValidation(this, R.id.etRemark, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_remark);
        }
        // A ticked "Other" or "Others" reason also makes the remark required; the same regex rule
        // is used.
        for (int i = 0; i < reasons.size(); i++) {
            if ((reasons.get(i).getValue().equalsIgnoreCase("Others") || reasons.get(i).getValue().equalsIgnoreCase("Other")) && checkSelected1[i]) {
                mAwesomeValidation.addValidation(this, R.id.etRemark, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_remark);
            }
        }
        // With reasons available at least one must be picked; a status that has no reasons passes.
        mAwesomeValidation.addValidation(this, R.id.txtReason, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                if (reasons.size() >= 1) {
                    if (reasonsId.size() < 1) {
                        return false;
                    }
                } else {
                    return true;
                }
                return true;
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(validationHolder.getErrMsg());
                ((TextView) validationHolder.getView()).setTextColor(Color.RED);
                ((TextView) validationHolder.getView()).setFocusable(true);
                ((TextView) validationHolder.getView()).setFocusableInTouchMode(true);
                ((TextView) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                ((TextView) validationHolder.getView()).setError(null);
                ((TextView) validationHolder.getView()).setTextColor(Color.BLACK);
            }
        }, R.string.err_reason);
        // Only for "Back To Stage": the target desk must not be the placeholder.
        if (spApplicationStatus.getSelectedItem().toString().equalsIgnoreCase("Back To Stage")) {
            mAwesomeValidation.addValidation(this, R.id.spBackToStage, new CustomValidation() {
                @Override
                public boolean compare(ValidationHolder validationHolder) {
                    return !((Spinner) validationHolder.getView()).getSelectedItem().toString()
                            .equalsIgnoreCase(getResources().getString(R.string.select_string));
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
            }, R.string.err_sp_taluka);
        }

        // Status must be a real entry; as with the title spinner, the callbacks skip marking when
        // there is no selected view.
        mAwesomeValidation.addValidation(this, R.id.spApplicationStatus, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString()
                        .equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                if (((Spinner) validationHolder.getView()).getSelectedView() == null) return;
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(validationHolder.getErrMsg());
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.RED);
                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                if (((Spinner) validationHolder.getView()).getSelectedView() == null) return;
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setError(null);
                ((TextView) ((Spinner) validationHolder.getView()).getSelectedView()).setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);
    }

    // Returns the current GPS provider state and asynchronously asks the user to enable location if needed
    private boolean checkGps(int code) {
        // One client is built per activity and connected again on every call.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this).build();
        }
        mGoogleApiClient.connect();

        // This request is only used to describe the needed settings (high accuracy, 30 s interval,
        // 5 s fastest); no updates are requested.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(30000);
        mLocationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Seeds the flag from the GPS provider, since the settings task below completes only after
        // this method has returned.
        check = mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // Asks for the enable-location dialog to be shown with no option to skip it permanently.
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(this).checkLocationSettings(builder.build())
                .addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
            @Override
            public void onComplete(Task<LocationSettingsResponse> task) {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    check = true;
                } catch (ApiException exception) {
                    // A resolvable failure opens the system dialog with the caller's code (1000
                    // from the camera, 1001 from location), answered in onActivityResult; other
                    // status codes leave the flag as it is.
                    switch (exception.getStatusCode()) {
                        case CommonStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvable = (ResolvableApiException) exception;
                                resolvable.startResolutionForResult(PreSanction2.this, code);
                            } catch (IntentSender.SendIntentException e) {
                                check = false;
                            } catch (ClassCastException e) {
                                check = false;
                            }
                            break;
                        case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                            check = false;
                            break;
                    }
                }
            }
        });
        return check;
    }

    /**
     * Shows a checkbox list over the given options; checkSelected must hold at least data.size()
     * flags at matching indices, and selectedIds collects the chosen keys.
     */
    private void initiatePopUp(ArrayList<Data> data, TextView txtSelection, LinearLayout llSelection, Boolean[] checkSelected, ArrayList<String> selectedIds) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflating with a root found in this layout; when that ID is absent the root is null and
        // the layout is inflated unattached.
        LinearLayout popUpView = (LinearLayout) inflater.inflate(R.layout.pop_up_window, (ViewGroup) findViewById(R.id.PopUpView));
        pw = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.setTouchable(true);
        pw.setOutsideTouchable(false);
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btnOk = popUpView.findViewById(R.id.btnOk);
        CheckBox chkSelectAll = popUpView.findViewById(R.id.chkSelectAll);

        ListView dropDownList = (ListView) popUpView.findViewById(R.id.dropDownList);
        adapter = new DropDownListAdapter(this, data, txtSelection, checkSelected, selectedIds, chkSelectAll);
        dropDownList.setAdapter(adapter);
        chkSelectAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all replaces selectedIds with every key in list order and ticks each
                // flag; unticking empties the IDs and clears every flag.
                if (chkSelectAll.isChecked()) {
                    selectedIds.clear();
                    for (int i = 0; i < data.size(); i++) {
                        selectedIds.add(data.get(i).getKey());
                        checkSelected[i] = true;
                    }
                } else {
                    selectedIds.clear();
                    for (int i = 0; i < data.size(); i++) {
                        checkSelected[i] = false;
                    }
                }
                // Redraws the rows so their checkboxes reflect the new flags.
                adapter.notifyDataSetChanged();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
        pw.setContentView(popUpView);
        // Select-all starts ticked when the count of selected IDs equals the option count, e.g. 3
        // of 3.
        if (selectedIds.size() == data.size()) {
            chkSelectAll.setChecked(true);
        }
        // Feasibility opens centred with its top as y offset; reasons open as a drop-down under
        // their row; other layouts are not shown.
        if (llSelection == llFeasibilityReport){
            pw.showAtLocation(llSelection, Gravity.CENTER, 0, llSelection.getTop());
        }else if (llSelection==llReason){
            pw.showAsDropDown(llSelection);
        }
    }

    /**
     * Clicks in the sectioned upload list need no action on this screen.
     */
    @Override
    public void itemClicked(Item item) {

    }

    @Override
    public void itemClicked(Section section) {

    }

    private void getLocationDetails() {
        // Without GPS on, nothing is fetched here; the settings dialog may reply later with code
        // 1001.
        if (checkGps(1001)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // Resets the label and address first, so a missing fix leaves the location
                    // rule failing.
                    animationDrawable.start();
                    txtLocation.setText(getResources().getString(R.string.location_error));
                    address = "";
                    // Uses the last known location only; when it is null the label keeps
                    // location_error and the animation is stopped.
                    mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            if (location != null) {
                                // Keeps at most six fraction digits: 18.5204303 becomes
                                // "18.52043", since 18.520430 rounds to six places and the
                                // trailing zero is dropped.
                                latitude = new DecimalFormat("###.######").format(location.getLatitude());
                                longitude = new DecimalFormat("###.######").format(location.getLongitude());
                                // The text is parsed back and turned into the Number's toString;
                                // on ParseException the formatted text is kept unchanged.
                                NumberFormat format = NumberFormat.getInstance(new Locale("hin", "IND"));
                                try {
                                    latitude = format.parse(latitude).toString();
                                    longitude = format.parse(longitude).toString();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                address = latitude + ", " + longitude;
                                txtLocation.setText(address);
                                txtLocation.setError(null);
                                txtLocation.setTextColor(ContextCompat.getColor(PreSanction2.this, R.color.login_grey));

                                // Geocodes one result and joins its lines with ", "; the label
                                // then shows the address above "lat, long", while address itself
                                // keeps only the address text.
                                List<Address> addresses = new ArrayList<>();
                                Geocoder geocoder;
                                geocoder = new Geocoder(PreSanction2.this, Locale.getDefault());
                                try {
                                    addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                    address = "";

                                    for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                                        address = address.concat(addresses.get(0).getAddressLine(i));
                                        if (i < addresses.get(0).getMaxAddressLineIndex()) {
                                            address = address.concat(", ");
                                        }
                                    }
                                    txtLocation.setText(address + "\n" + latitude + ", " + longitude);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(PreSanction2.this, "Error Fetching Location", Toast.LENGTH_SHORT).show();
                                    address = latitude + ", " + longitude;
                                    txtLocation.setText(address);
                                }
                            }
                            // Runs whether or not a fix came back, so the icon always returns to
                            // its first frame.
                            animationDrawable.stop();
                            animationDrawable.selectDrawable(0);
                        }
                    });
                } else {
                    // Code 101 is answered in onRequestPermissionsResult, which retries this
                    // method when both are granted.
                    requestPermissions(new String[]{
                                    Manifest.permission.ACCESS_COARSE_LOCATION,
                                    Manifest.permission.ACCESS_FINE_LOCATION},
                            101);
                }
            } else {
                // Before API 23 the coordinates skip the locale parse, and the label shows only
                // the address, or the coordinates when geocoding gave nothing.
                animationDrawable.start();
                txtLocation.setText(getResources().getString(R.string.location_error));
                address = "";
                mFusedLocationClient.getLastLocation().addOnSuccessListener(this, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            latitude = new DecimalFormat("###.######").format(location.getLatitude());
                            longitude = new DecimalFormat("###.######").format(location.getLongitude());
                            address = latitude + ", " + longitude;
                            txtLocation.setText(address);
                            txtLocation.setError(null);
                            txtLocation.setTextColor(ContextCompat.getColor(PreSanction2.this, R.color.login_grey));

                            List<Address> addresses = new ArrayList<>();
                            Geocoder geocoder = new Geocoder(PreSanction2.this, Locale.getDefault());
                            try {
                                addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(PreSanction2.this, "Error Fetching Location", Toast.LENGTH_SHORT).show();
                            }

                            if (addresses.size() > 0) {
                                address = "";
                                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                                    address = address.concat(addresses.get(0).getAddressLine(i));
                                    if (i < addresses.get(0).getMaxAddressLineIndex()) {
                                        address = address.concat(", ");
                                    }
                                }
                            }
                            txtLocation.setText(address);
                        }
                        animationDrawable.stop();
                        animationDrawable.selectDrawable(0);
                    }
                });
            }
        }
        imgGetLocation.clearAnimation();
    }

    /**
     * Fills the sectioned list with the images already saved for this application, grouped by
     * ImageTitleName; each item's image link is the file host plus the returned CoordinateImage
     * path.
     */
    private void getUploadImagePreSanctionDesk2() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.service.example/app/APPData/registration.asmx/GetUploadImagePreSanctionDesk2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);

                                sectionedExpandableLayoutHelper.addItem(obj.getString("ImageTitleName"),
                                        new Item(null, obj.getString("ImageTitleName"),
                                                obj.getString("CoordinateAddress"),
                                                obj.getString("Remarks"), null,
                                                "https://files.service.example" + obj.getString("CoordinateImage"), obj.getString("LatitudeMap"), obj.getString("LongitudeMap")));
                            }
                            sectionedExpandableLayoutHelper.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DatabaseHandler db = new DatabaseHandler(PreSanction2.this);
                ArrayList<Item> listItems = new ArrayList<>();
                db.getOfflineImages(listItems, applicationId);
                for (Item item : listItems) {
                    sectionedExpandableLayoutHelper.addItem(item.getTitle(), item);
                }
                sectionedExpandableLayoutHelper.notifyDataSetChanged();
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("ApplicationID", applicationId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // A 120000 ms timeout (2 × 60 × 1000) with a negative retry count, so a timed-out request
        // fails at once without retrying; every request in this class uses this policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);
    }

    private void updateApplicationStatus(String url) {
        // The dialog is kept in a field so both callbacks and onDestroy can hide it.
        customProgressDialogOne = new CustomProgressDialogOne(PreSanction2.this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        try {
                            JSONArray array = new JSONArray(response);
                            JSONObject obj = array.getJSONObject(0);
                            // Success matches the literal "Sucess" sent by the service, compared
                            // without case.
                            if (obj.getString("MessageType").equalsIgnoreCase("Sucess")) {
                                Toast.makeText(PreSanction2.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                                // Statuses "5" and "100" drop the application from the shared list
                                // the previous screen reads; any other status only rewrites its
                                // status text there.
                                if (applicationStatusId.equalsIgnoreCase("5") || applicationStatusId.equalsIgnoreCase("100")) {
                                    MySingleton.getInstance().applications.remove(application);
                                } else {
                                    application.setAPPStatus(spApplicationStatus.getSelectedItem().toString());
                                }
                                finish();
                            } else {
                                // A non-success reply keeps the screen open and shows the server
                                // message, or "Update failed" when none is given.
                                Toast.makeText(PreSanction2.this, obj.optString("Message", "Update failed"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not a JSON array is reported as a connection problem.
                            Config.alertDialog(PreSanction2.this, getResources().getString(R.string.err_internet1));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DatabaseHelper databaseHelper = new DatabaseHelper(PreSanction2.this);
                        customProgressDialogOne.hideCustomDialog();
                        // Selected IDs are joined with "/", e.g. ["3", "7"] gives "3/7", the same
                        // format sent online.
                        String feasibilityIds = TextUtils.join("/", feasibilityReportsId);
                        String reasonIds = TextUtils.join("/", reasonsId);
                        ItemSanction2Update objItemSanction2Update = new ItemSanction2Update();
                        objItemSanction2Update.setApplicationId(applicationId);
                        objItemSanction2Update.setApplicationStatusId(applicationStatusId);
                        objItemSanction2Update.setReasonidCommaSeparated(reasonIds);
                        objItemSanction2Update.setFeasibilityRepotsidCommaSeparated(feasibilityIds);
                        objItemSanction2Update.setEtRemark(etRemark.getText().toString());
                        objItemSanction2Update.setAssignToid(assignToId);
                        databaseHelper.addItemSanction2Update(objItemSanction2Update);
                        databaseHelper.getSanction2UpdatedataCount();
                        // Only when the local table holds rows is the user told and the sync
                        // service started if not already running.
                        if (databaseHelper.getSanction2UpdatedataCount() > 0) {
                            Toast.makeText(PreSanction2.this, "Data was saved to local storage", Toast.LENGTH_SHORT).show();
                            if (Config.isMyServiceNotRunning(ConnectivityReceiver.class, getApplicationContext())) {
                                Intent intent = new Intent(getBaseContext(), ConnectivityReceiver.class);
                                startService(intent);
                            }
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
                Map<String, String> params = new Hashtable<>();
                String feasibilityIds = TextUtils.join("/", feasibilityReportsId);
                String reasonIds = TextUtils.join("/", reasonsId);
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // The user ID comes from the user_details preferences, "" when absent.
                params.put("UpdateByRegID", sharedPreference.getString("UserId", ""));
                params.put("ApplicationID", applicationId);
                params.put("ApplicationStatusID", applicationStatusId);
                // This screen always submits as approval stage "3".
                params.put("ApprovalStageID", "3");
                params.put("ReasonID", reasonIds);
                params.put("FeasibilityID", feasibilityIds);
                params.put("LogDetails", etRemark.getText().toString());
                // Only "Back To Stage" sends an assignee and target desk; the target key is read
                // by spinner position, e.g. position 1 gives "1".
                if (applicationStatusId.equalsIgnoreCase("100")) {
                    params.put("AssignTo", assignToId);
                    params.put("BackToStageID", backToStageID.get(((Spinner) findViewById(R.id.spBackToStage)).getSelectedItemPosition()));
                }
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);
    }

    /**
     * Posts the current photo or document with coordinates, address, remark and title; on success
     * the screen restarts, on failure the item is kept offline.
     */
    private void saveGeoFencing() {
        customProgressDialogOne = new CustomProgressDialogOne(PreSanction2.this);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.service.example/app/APPData/GeographicAPI.asmx/SaveGeofencing",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        customProgressDialogOne.hideCustomDialog();
                        try {
                            JSONArray array = new JSONArray(response);
                            Log.d("czvbsxbf", "sfbfb" + response);
                            JSONObject obj = array.getJSONObject(0);
                            if (obj.getString("MessageType").equalsIgnoreCase("Sucess")) {
                                // The saved item joins the list under its title with the local
                                // bitmap and path, before the screen is restarted.
                                sectionedExpandableLayoutHelper.addItem(spTitle.getSelectedItem().toString().trim(),
                                        new Item(photo, spTitle.getSelectedItem().toString(),
                                                address, etDescription.getText().toString(), imageurl, null, latitude, longitude));
                                sectionedExpandableLayoutHelper.notifyDataSetChanged();
                                etDescription.setText("");
                                spTitle.setSelection(0);
                                imgCamera.setImageDrawable(ContextCompat.getDrawable(PreSanction2.this, R.drawable.ic_camera));
                                encoded = "";
                                documentFile2="";
                                txtCertificate.setText(getResources().getString(R.string.no_file_chosen));
                                // Finishing and restarting with the same intent, without
                                // animation, reloads every list and clears the form.
                                final Intent intent = getIntent();
                                overridePendingTransition(0, 0);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                finish();
                                overridePendingTransition(0, 0);
                                startActivity(intent);
                                Toast.makeText(PreSanction2.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(PreSanction2.this, obj.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // "2" means a document was picked last: the offline item keeps the file
                        // path instead of a bitmap, and reqCode returns to "0".
                        if (reqCode.equals("2")) {
                            customProgressDialogOne.hideCustomDialog();
                            DatabaseHandler db = new DatabaseHandler(PreSanction2.this);
                            // Row counts before and after the insert decide whether the save
                            // worked, e.g. 4 then 5 means stored, so the form is cleared only
                            // then.
                            int prevCount = db.getImagesCount();
                            Item item = new Item(null, imageTitleId, etDescription.getText().toString(), latitude, longitude, sharedPreference.getString("UserId", ""), applicationId, fileUrl,null);
                            item.setTitle(spTitle.getSelectedItem().toString());
                            sectionedExpandableLayoutHelper.addItem(spTitle.getSelectedItem().toString().trim(),
                                    new Item(null, spTitle.getSelectedItem().toString(),
                                            address, etDescription.getText().toString(), null, fileUrl, latitude, longitude));
                            sectionedExpandableLayoutHelper.notifyDataSetChanged();
                            reqCode = "0";
                            db.addItem(item);
                            db.addOfflineImages(item);
                            int currentCount = db.getImagesCount();
                            if (currentCount > prevCount) {
                                Toast.makeText(PreSanction2.this, "Data was saved to local storage", Toast.LENGTH_SHORT).show();
                                if (Config.isMyServiceNotRunning(ConnectivityReceiver.class, getApplicationContext())) {
                                    Intent intent = new Intent(getBaseContext(), ConnectivityReceiver.class);
                                    startService(intent);
                                }
                                etDescription.setText("");
                                spTitle.setSelection(0);
                                imgCamera.setImageDrawable(ContextCompat.getDrawable(PreSanction2.this, R.drawable.ic_camera));
                                encoded = "";
                                documentFile2="";
                                txtCertificate.setText(getResources().getString(R.string.no_file_chosen));
                            }
                        } else {
                            customProgressDialogOne.hideCustomDialog();
                            DatabaseHandler db = new DatabaseHandler(PreSanction2.this);
                            int prevCount = db.getImagesCount();
                            // getParams, which has run before a request fails, already stamped a photo of title 1
                            if (!"1".equals(imageTitleId)) {
                                photo = Config.timestampItAndSave(PreSanction2.this, photo, latitude, longitude);
                            }
                            // The offline item stores the bitmap, title key, remark, coordinates,
                            // user and application; the list item also gets the address and image
                            // path.
                            Item item = new Item(photo, imageTitleId, etDescription.getText().toString(), latitude, longitude, sharedPreference.getString("UserId", ""), applicationId, null, null);
                            item.setTitle(spTitle.getSelectedItem().toString());
                            sectionedExpandableLayoutHelper.addItem(spTitle.getSelectedItem().toString().trim(),
                                    new Item(photo, spTitle.getSelectedItem().toString(),
                                            address, etDescription.getText().toString(), imageurl, null, latitude, longitude));
                            sectionedExpandableLayoutHelper.notifyDataSetChanged();
                            db.addItem(item);
                            db.addOfflineImages(item);
                            int currentCount = db.getImagesCount();
                            // Same count comparison as the document branch; an unchanged count
                            // leaves the form filled.
                            if (currentCount > prevCount) {
                                Toast.makeText(PreSanction2.this, "Data was saved to local storage", Toast.LENGTH_SHORT).show();
                                if (Config.isMyServiceNotRunning(ConnectivityReceiver.class, getApplicationContext())) {
                                    Intent intent = new Intent(getBaseContext(), ConnectivityReceiver.class);
                                    startService(intent);
                                }
                                etDescription.setText("");
                                spTitle.setSelection(0);
                                imgCamera.setImageDrawable(ContextCompat.getDrawable(PreSanction2.this, R.drawable.ic_camera));
                                encoded = "";
                                documentFile2="";
                                txtCertificate.setText(getResources().getString(R.string.no_file_chosen));
                            }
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
                Map<String, String> params = new Hashtable<>();
                // Title "1" photos get coordinates stamped on them through Config before encoding;
                // the stamped bitmap replaces photo, so the offline path reuses it.
                if (imageTitleId.equals("1")) {
                    photo = Config.timestampItAndSave(PreSanction2.this, photo, latitude, longitude);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.PNG, 100, out);
                    byte[] imageBytes = out.toByteArray();
                    encoded = "";
                    encoded = Base64.encodeToString(imageBytes, Base64.DEFAULT);
                }
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UserID", sharedPreference.getString("UserId", ""));
                params.put("ApplicationID", applicationId);
                params.put("LatitudeMap", latitude);
                params.put("LongitudeMap", longitude);
                params.put("CoordinateAddress", address);
                // Title "2" sends the document's Base64; every other title sends the photo's.
                if (imageTitleId.equals("2")) {
                    params.put("CoordinateImage", documentFile2);
                } else {
                    params.put("CoordinateImage", encoded);
                }
                params.put("Remark", etDescription.getText().toString());
                params.put("ImageTitleID", imageTitleId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);
    }

    private void getFeasibility() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.service.example/app/APPData/CommanAPI.asmx/GetFeasibility",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The list is cleared before parsing, so a bad response leaves it empty
                        // and checkSelected unchanged.
                        feasibilityReports.clear();
                        try {
                            JSONArray array = new JSONArray(response);
                            DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                            // The cached feasibility table is replaced as each option is parsed,
                            // for use by the offline path below.
                            db2.deleteAllFeasibilityItems();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Data data = new Data(obj.getString("KeyID"), obj.getString("Value"));
                                feasibilityReports.add(data);
                                db2.addFeasibilityItem(data);

                            }
                            // Flags are reallocated with the list size, so indices match
                            // feasibilityReports for the popup and the mandatory rule.
                            checkSelected = new Boolean[feasibilityReports.size()];
                            for (int i = 0; i < checkSelected.length; i++) {
                                checkSelected[i] = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                feasibilityReports.clear();
                DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                // Offline, the application ID is recorded both in the app-id table, which is
                // emptied first, and in preferences under "Application_id".
                db2.deleteAllAppid();
                sharedPreference.edit().putString("Application_id", applicationId).apply();
                Data data = new Data(applicationId);
                db2.addAppid(data);
                // The cached options replace the list, with a fresh all-false tick array of the
                // same length.
                ArrayList<Data> listItems2 = db2.getAllFeasibilityItems();
                for (int i = 0; i < listItems2.size(); i++) {
                    Data data2 = new Data(listItems2.get(i).getKey(), listItems2.get(i).getValue());
                    feasibilityReports.add(data2);
                }
                checkSelected = new Boolean[feasibilityReports.size()];
                for (int i = 0; i < checkSelected.length; i++) {
                    checkSelected[i] = false;
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("ApplicationID", applicationId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);
    }

    private void getReasons() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.service.example/app/APPData/CommanAPI.asmx/GetApplicationStatusWiseReason",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Clearing here drops any reasons picked for the previous status before
                        // the new ones arrive.
                        reasons.clear();
                        reasonsId.clear();
                        txtReason.setText(getResources().getString(R.string.select_string));
                        try {
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                Data data = new Data(obj.getString("KeyID"), obj.getString("Value"));
                                reasons.add(data);

                            }
                            // Caches the new list in the chosen status's table before the tick
                            // flags are reset.
                            keepReasons();
                            checkSelected1 = new Boolean[reasons.size()];
                            for (int i = 0; i < checkSelected1.length; i++) {
                                checkSelected1[i] = false;
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Resetting the status spinner fires its listener, which clears
                            // reasons and their label.
                            spApplicationStatus.setSelection(0);
                            Toast.makeText(PreSanction2.this, getResources().getString(R.string.err_internet1), Toast.LENGTH_SHORT).show();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Offline, reasons come from the table cached for statuses "5", "6", "1", "8" or
                // "2"; for any other key, including "100", the previous lists are left as they
                // were.
                if (applicationStatusId.equals("5")) {
                    DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                    ArrayList<Data> listItems3 = db2.getAllReasonItems5();
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                    for (int i = 0; i < listItems3.size(); i++) {
                        Data data9 = new Data(listItems3.get(i).getKey(), listItems3.get(i).getValue());
                        reasons.add(data9);
                    }
                    checkSelected1 = new Boolean[reasons.size()];
                    for (int i = 0; i < checkSelected1.length; i++) {
                        checkSelected1[i] = false;
                    }
                } else if (applicationStatusId.equals("6")) {
                    DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                    ArrayList<Data> listItems3 = db2.getAllReasonItems6();
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                    for (int i = 0; i < listItems3.size(); i++) {
                        Data data9 = new Data(listItems3.get(i).getKey(), listItems3.get(i).getValue());
                        reasons.add(data9);
                    }
                    checkSelected1 = new Boolean[reasons.size()];
                    for (int i = 0; i < checkSelected1.length; i++) {
                        checkSelected1[i] = false;
                    }
                } else if (applicationStatusId.equals("1")) {
                    DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                    ArrayList<Data> listItems3 = db2.getAllReasonItems1();
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                    for (int i = 0; i < listItems3.size(); i++) {
                        Data data9 = new Data(listItems3.get(i).getKey(), listItems3.get(i).getValue());
                        reasons.add(data9);
                    }
                    checkSelected1 = new Boolean[reasons.size()];
                    for (int i = 0; i < checkSelected1.length; i++) {
                        checkSelected1[i] = false;
                    }
                } else if (applicationStatusId.equals("8")) {
                    DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                    ArrayList<Data> listItems3 = db2.getAllReasonItems8();
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                    for (int i = 0; i < listItems3.size(); i++) {
                        Data data9 = new Data(listItems3.get(i).getKey(), listItems3.get(i).getValue());
                        reasons.add(data9);
                    }
                    checkSelected1 = new Boolean[reasons.size()];
                    for (int i = 0; i < checkSelected1.length; i++) {
                        checkSelected1[i] = false;
                    }
                } else if (applicationStatusId.equals("2")) {
                    DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                    ArrayList<Data> listItems3 = db2.getAllReasonItems2();
                    reasons.clear();
                    reasonsId.clear();
                    txtReason.setText(getResources().getString(R.string.select_string));
                    for (int i = 0; i < listItems3.size(); i++) {
                        Data data9 = new Data(listItems3.get(i).getKey(), listItems3.get(i).getValue());
                        reasons.add(data9);
                    }
                    checkSelected1 = new Boolean[reasons.size()];
                    for (int i = 0; i < checkSelected1.length; i++) {
                        checkSelected1[i] = false;
                    }
                }
            }
        }
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Reasons are requested for stage "3" and the chosen status.
                params.put("ApprovalStageID", "3");
                params.put("ApplicationStatusID", applicationStatusId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);
    }

    /**
     * Keeps the reasons just received for the chosen status in that status's local table, which
     * getReasons reads when offline.
     */
    private void keepReasons() {
        DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
        // Each of the five statuses has its own table, emptied before refill; any other status key
        // stores nothing.
        switch (applicationStatusId) {
            case "5": db2.deleteAllReasonItems5(); for (Data data : reasons) db2.addReasonItem5(data); break;
            case "6": db2.deleteAllReasonItems6(); for (Data data : reasons) db2.addReasonItem6(data); break;
            case "1": db2.deleteAllReasonItems1(); for (Data data : reasons) db2.addReasonItem1(data); break;
            case "8": db2.deleteAllReasonItems8(); for (Data data : reasons) db2.addReasonItem8(data); break;
            case "2": db2.deleteAllReasonItems2(); for (Data data : reasons) db2.addReasonItem2(data); break;
        }
    }

    private void getImageTitles() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.service.example/app/APPData/CommanAPI.asmx/GetImageTitle",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The lists are rebuilt with the placeholder first, so positions stay
                        // aligned with imageTitleID.
                        imageTitle.clear();
                        imageTitle.add(getResources().getString(R.string.select_string));
                        imageTitleID.clear();
                        imageTitleID.add(getResources().getString(R.string.select_string));
                        try {
                            JSONArray array = new JSONArray(response);
                            DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                            // Replaces the cached title table in the same pass, for the offline
                            // fallback below.
                            db2.deleteAllItems();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                imageTitle.add(obj.getString("Value"));
                                imageTitleID.add(obj.getString("KeyID"));
                                db2.addItem(new Item(obj.getString("KeyID"), obj.getString("Value")));
                            }

                            // A new adapter resets the spinner to position 0, the placeholder.
                            spTitle.setAdapter(new SpinnerAdapter(PreSanction2.this, imageTitle));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                ArrayList<Item> listItems2 = new ArrayList<>();
                listItems2 = db2.getAllItems();
                imageTitle.clear();
                imageTitle.add(getResources().getString(R.string.select_string));
                imageTitleID.clear();
                imageTitleID.add(getResources().getString(R.string.select_string));
                for (int i = 0; i < listItems2.size(); i++) {
                    // Cached titles rebuild both lists in the same order as the spinner texts.
                    imageTitle.add(listItems2.get(i).getTitle());
                    imageTitleID.add(listItems2.get(i).getTitleId());
                }
                spTitle.setAdapter(new SpinnerAdapter(PreSanction2.this, imageTitle));

            }

        }
        ) {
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
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);

    }

    private void getApplicationStatus() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.service.example/app/APPData/CommanAPI.asmx/GetPreSanctionApplicationStatus",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The server statuses sit between the placeholder and the local "Back
                            // To Stage" entry.
                            applicationStatus.clear();
                            applicationStatus.add(getResources().getString(R.string.select_string));
                            applicationStatusID.clear();
                            applicationStatusID.add(getResources().getString(R.string.select_string));
                            JSONArray array = new JSONArray(response);
                            DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                            // Only server statuses are cached; "Back To Stage" is appended again
                            // on each load.
                            db2.deleteAllApplicationsItems();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                applicationStatus.add(obj.getString("Value"));
                                applicationStatusID.add(obj.getString("KeyID"));
                                db2.addApplicationItem(new Item(obj.getString("KeyID"), obj.getString("Value")));
                            }
                            // Key "100" is added locally and is what the update button and submit
                            // parameters test for.
                            applicationStatus.add("Back To Stage");
                            applicationStatusID.add("100");
                            spApplicationStatus.setAdapter(new SpinnerAdapter(PreSanction2.this, applicationStatus));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DatabaseHandler2 db2 = new DatabaseHandler2(PreSanction2.this);
                ArrayList<Item> listItems2 = new ArrayList<>();
                listItems2 = db2.getAllApplicationItems();
                applicationStatus.clear();
                applicationStatus.add(getResources().getString(R.string.select_string));
                applicationStatusID.clear();
                applicationStatusID.add(getResources().getString(R.string.select_string));
                for (int i = 0; i < listItems2.size(); i++) {
                    applicationStatus.add(listItems2.get(i).getTitle());
                    applicationStatusID.add(listItems2.get(i).getTitleId());
                }
                // The offline list gets the same local entry last, so its position logic matches
                // the online case.
                applicationStatus.add("Back To Stage");
                applicationStatusID.add("100");
                spApplicationStatus.setAdapter(new SpinnerAdapter(PreSanction2.this, applicationStatus));

            }
        }

        ) {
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
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);

    }

    /**
     * Assignees are not cached: on failure the error is only logged and the spinner keeps no
     * entries, so assignToId stays as it was.
     */
    private void getAssignToEmployee() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.service.example/app/APPData/CommanAPI.asmx/GetAssignToEmployee",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            assignTo.clear();
                            assignTo.add(getResources().getString(R.string.select_string));
                            assignToID.clear();
                            assignToID.add(getResources().getString(R.string.select_string));
                            JSONArray array = new JSONArray(response);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = array.getJSONObject(i);
                                assignTo.add(obj.getString("Value"));
                                assignToID.add(obj.getString("KeyID"));
                            }
                            spAssignTo.setAdapter(new SpinnerAdapter(PreSanction2.this, assignTo));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLogger.appendLog(error.getMessage());
            }
        }

        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // The list is requested for the logged-in user's registration ID from preferences.
                params.put("RegistrationID", sharedPreference.getString("UserId", ""));
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);

    }

    private void getDataApprovalLog() {
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST,
                "https://api.service.example/app/APPData/ApplicationDetailSD.asmx/GetDataApprovalLog",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray array = new JSONArray(response);
                            // The approval log heading is hidden for an empty log and shown as
                            // soon as one entry is parsed.
                            if (array.length() == 0) {
                                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.GONE);
                            }
                            for (int i = 0; i < array.length(); i++) {
                                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.VISIBLE);
                                JSONObject obj = array.getJSONObject(i);
                                // Each entry maps Date, UpdatedBy, Hierarchy, Stage, Status,
                                // Remark and Reason onto a log row.
                                ApplicationStatus log = new ApplicationStatus();
                                log.setPreArvDate(obj.getString("Date"));
                                log.setUpdatedBy(obj.getString("UpdatedBy"));
                                log.setLevel(obj.getString("Hierarchy"));
                                log.setPreStage(obj.getString("Stage"));
                                log.setPreStatus(obj.getString("Status"));
                                log.setRemark(obj.getString("Remark"));
                                log.setReason(obj.getString("Reason"));
                                // Rows are appended to the list the adapter holds, which is loaded
                                // once from onCreate.
                                logs.add(log);
                            }
                            applicationStageAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            // On failure the heading is hidden and the log stays empty.
            @Override
            public void onErrorResponse(VolleyError error) {
                ((TextView) findViewById(R.id.txtApprovalLog)).setVisibility(View.GONE);

            }
        }

        ) {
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
                params.put("ApplicationID", applicationId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2 * 60 * 1000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(PreSanction2.class);
        queue.add(stringRequest);

    }

    /**
     * The connection callbacks take no action; checkGps reads provider state and the settings
     * client result instead of waiting for a connection.
     */
    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
