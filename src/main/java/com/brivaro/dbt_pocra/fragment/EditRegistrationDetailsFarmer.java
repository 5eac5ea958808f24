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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.beneficiary.FarmerEditProfile;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Callback;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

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

public class EditRegistrationDetailsFarmer extends Fragment {

    // Controls
    private TextView etDate;
    /**
     * Label for the land document. It shows a file name or the no_file_chosen text, and
     * validation() reads this text to decide whether a document was given.
     */
    private TextView txtDocument;
    /**
     * Label for the criteria certificate, read by validation() the same way as txtDocument.
     */
    private TextView txtCertificate;
    /**
     * Link that opens the land document already stored on the server, not a newly picked one.
     */
    private TextView txtViewDocument;
    /**
     * Link that opens the criteria certificate already stored on the server.
     */
    private TextView txtViewCertificate;
    private EditText etAadhaar;
    private EditText etName;
    private RadioGroup rgAuthentication;
    private RadioGroup rgLandStatus;
    /**
     * Hidden by init(), together with the authentication radio group.
     */
    private Button btnOTP;
    /**
     * Category spinner. Item 0 is always the select_string placeholder, and choosing it hides the
     * certificate rows.
     */
    private Spinner spCategory;
    private LinearLayout llUploadDocument;
    private LinearLayout llUploadCertificate;
    private LinearLayout llReqDocument;
    private LinearLayout llReqCertificate;

    // Variables
    private String categoryId;
    /**
     * Display texts for the spinner. Index i matches index i of categoriesID, and index 0 is the
     * placeholder in both lists.
     */
    private ArrayList<String> categories;
    /**
     * Ids sent to the server. categoryId is taken from this list at the selected position.
     */
    private ArrayList<String> categoriesID;
    private Context context;
    private Activity activity;
    private View view;
    private RequestQueue queue;
    /**
     * Host callback. It is set in onAttach and cleared in onDetach, so it is non-null only while
     * the fragment is attached.
     */
    private Callback mCallback;
    private CustomProgressDialogOne customProgressDialogOne;
    private SharedPreferences sharedPreferences;
    /**
     * Name of the last file handled by onActivityResult, used only to count its dots.
     */
    String filename;
    /**
     * Number of '.' characters in filename. A file is accepted only when this is exactly 1:
     * "scan.pdf" gives 1 and is kept, "scan.v2.pdf" gives 2 and "scan" gives 0, and both are
     * rejected.
     */
    int count = 0;
    /**
     * Static flag set to true each time the view is created.
     */
    public static boolean permission= false;

    /**
     * Base64 text of the chosen land document. It is empty until a file is accepted and is sent as
     * FileLandLessCertificate only when "without land" is checked.
     */
    private String documentFile1;
    /**
     * Base64 text of the chosen criteria certificate. It is empty until a file is accepted and is
     * sent only when a real category is selected.
     */
    private String documentFile2;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public EditRegistrationDetailsFarmer() {
        // Empty constructor
    }

    /**
     * Builds the screen. Field setup, preference loading and listener wiring all happen here,
     * before init() and getCriteria() run at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because the listeners, init() and the delayed task
        // look up views through it.
        view = inflater.inflate(R.layout.registration_details_farmer, container, false);

        // Getting Context
        context = view.getContext();

        // Getting Activity
        activity = (Activity) view.getContext();

        // Getting Volley Queue
        if (queue == null) {
            // The queue is created only when none exists. onDestroy stops it and sets it back to
            // null.
            queue = Volley.newRequestQueue(context);
        }

        // For Getting Permission
        permission = true;

        // For Storing Document File
        documentFile1 = "";
        // Both encoded files start empty, so a save without a new pick sends empty strings.
        documentFile2 = "";

        // For Criteria
        categories = new ArrayList<>();
        // The lists are rebuilt here and then seeded with the placeholder below, before
        // getCriteria() fills them.
        categoriesID = new ArrayList<>();

        // Initialize Dialog
        customProgressDialogOne = new CustomProgressDialogOne(context);

        // Init Controls
        etDate = view.findViewById(R.id.etDate);
        txtDocument = view.findViewById(R.id.txtDocument);
        txtCertificate = view.findViewById(R.id.txtCertificate);
        txtViewDocument = view.findViewById(R.id.txtViewDocument);
        txtViewCertificate = view.findViewById(R.id.txtViewCertificate);
        etAadhaar = view.findViewById(R.id.etAadhaar);
        etName = view.findViewById(R.id.etName);
        rgAuthentication = view.findViewById(R.id.rgAuthentication);
        rgLandStatus = view.findViewById(R.id.rgLandStatus);
        Button btnContinue = view.findViewById(R.id.btnContinue);
        // The Save button is shown here, since this fragment is used for editing.
        final Button btnSave = view.findViewById(R.id.btnSave);
        // For Showing Save Button
        btnSave.setVisibility(View.VISIBLE);
        // The OTP button is looked up only so init() can hide it.
        btnOTP = view.findViewById(R.id.btnOTP);
        Button btnUploadDocument = view.findViewById(R.id.btnUploadDocument);
        Button btnUploadCertificate = view.findViewById(R.id.btnUploadCertificate);
        ImageView imgProfile = view.findViewById(R.id.imgProfile);
        llUploadDocument = view.findViewById(R.id.llUploadDocument);
        llUploadCertificate = view.findViewById(R.id.llUploadCertificate);
        llReqDocument = view.findViewById(R.id.llReqDocument);
        llReqCertificate = view.findViewById(R.id.llReqCertificate);
        // The spinner's view id is spCategoryCertificate.
        spCategory = view.findViewById(R.id.spCategoryCertificate);

        // For Getting Data From SharedPreferences
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        // For Getting Data
        etAadhaar.setText(sharedPreferences.getString("AadharNo", ""));
        // A missing preference key shows an empty field, because each lookup defaults to "".
        etName.setText(sharedPreferences.getString("Name", ""));
        etDate.setText(sharedPreferences.getString("DOB", ""));
        ((RadioButton) view.findViewById(R.id.rdOther)).setChecked(true);

        // Both lists get the same placeholder string, so the spinner and the id list stay aligned
        // at index 0 until getCriteria() replaces them.
        categories.add(context.getResources().getString(R.string.select_string));
        categoriesID.add(context.getResources().getString(R.string.select_string));
        // Until the criteria response arrives, the spinner offers only the placeholder.
        spCategory.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item,
                R.id.customSpinnerItem, categories));

        // The profile picture is loaded from the remote storage path joined with the stored
        // ProfilImage name; the u2 drawable shows while it loads or if it fails.
        Glide.with(context).load("https://storage.example/AdminTrans/" + sharedPreferences.getString("ProfilImage", "")).apply(new RequestOptions().placeholder(R.drawable.u2).dontAnimate()).into(imgProfile);

        // For Setting Data
        ((RadioButton) view.findViewById(R.id.rdOther)).setChecked(true);
        // rdOther is checked first, so any stored Gender other than Male or Female (compared
        // ignoring case), including a missing one, leaves Other selected.
        if (sharedPreferences.getString("Gender", "").equalsIgnoreCase("Male")) {
            ((RadioButton) view.findViewById(R.id.rdMale)).setChecked(true);
        } else if (sharedPreferences.getString("Gender", "").equalsIgnoreCase("Female")) {
            ((RadioButton) view.findViewById(R.id.rdFemale)).setChecked(true);
        }

        // The land-status radios and document rows are set from preferences only while the shared
        // FarmerEditProfile.isLoaded flag is false. Setting it here means later view creations
        // skip this block.
        if(!FarmerEditProfile.isLoaded) {
            FarmerEditProfile.isLoaded = true;
            // A missing LandStatus defaults to "NO", so it is treated as without land and the
            // document rows are shown.
            if (sharedPreferences.getString("LandStatus", "NO").equalsIgnoreCase("YES")) {
                ((RadioButton) view.findViewById(R.id.rdWith)).setChecked(true);
                llReqDocument.setVisibility(View.GONE);
                llUploadDocument.setVisibility(View.GONE);
            } else {
                ((RadioButton) view.findViewById(R.id.rdWithout)).setChecked(true);
                llReqDocument.setVisibility(View.VISIBLE);
                llUploadDocument.setVisibility(View.VISIBLE);
                // Shows only the part after the last '/': "/docs/land/cert.pdf" becomes
                // "cert.pdf". With no stored value, the no_file_chosen text has no '/', so
                // lastIndexOf gives -1, substring(0) keeps the whole text, and validation() still
                // sees no file.
                txtDocument.setText(sharedPreferences.getString("LandLessCertificate", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences.getString("LandLessCertificate", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
            }
        }

        // Show Dialog
        customProgressDialogOne.showCustomDialog();

        // Set Change Listener After Delay
        new Handler().postDelayed(new Runnable() {
            // Runs once on the main thread 9000 ms after the view is created, while the progress
            // dialog shown just before covers the screen.
            @Override
            public void run() {

                // The listener is attached only now, so the setChecked calls made during setup do
                // not call addPage or removePage on the host.
                rgLandStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // "With land" asks the host to add page 2 and hides every land-document
                        // row. "Without land" removes page 2 and shows the rows again.
                        if (checkedId == R.id.rdWith) {
                            ((FarmerEditProfile) context).addPage(2);
                            view.findViewById(R.id.txtReqDocument).setVisibility(View.GONE);
                            txtViewDocument.setVisibility(View.GONE);
                            llUploadDocument.setVisibility(View.GONE);
                            llReqDocument.setVisibility(View.GONE);
                        } else {
                            ((FarmerEditProfile) context).removePage(2);
                            view.findViewById(R.id.txtReqDocument).setVisibility(View.VISIBLE);
                            txtViewDocument.setVisibility(View.VISIBLE);
                            llUploadDocument.setVisibility(View.VISIBLE);
                            llReqDocument.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // Hide Dialog
                customProgressDialogOne.hideCustomDialog();

                // For Enabling RadioButton
                ((RadioButton) view.findViewById(R.id.rdWith)).setEnabled(true);
                ((RadioButton) view.findViewById(R.id.rdWithout)).setEnabled(true);

            }
        }, 9000);

        // Continue moves the host's pager to page index 1. It relies on mCallback, which is
        // non-null only while the fragment is attached.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCallback.setViewPagerCurrentPage(1);

            }
        });

        // Nothing is sent unless validation() passes and calls save().
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validation
                validation();

            }
        });

        // On API 23 and later, the picker dialog opens only when storage-write, camera and
        // storage-read are all granted. Otherwise they are requested with code 1, and
        // onRequestPermissionsResult opens the same dialog once all three are granted.
        // onActivityResult handles codes 1 (path in the PickFile extra) and 101 (path in
        // Config.imageUrl) for the land document.
        btnUploadDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For Checking Permissions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

                            && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        Config.documentDialog(EditRegistrationDetailsFarmer.this, 1, 101);

                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                } else {
                    // Below API 23, permissions are granted at install, so the dialog opens
                    // directly.
                    Config.documentDialog(EditRegistrationDetailsFarmer.this, 1, 101);
                }

            }
        });

        // Same flow as the land-document button, but with permission code 2 and result codes 2 and
        // 102, which fill documentFile2 and txtCertificate.
        btnUploadCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // For Checking Permissions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED

                            && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        Config.documentDialog(EditRegistrationDetailsFarmer.this, 2, 102);

                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                    }
                } else {
                    Config.documentDialog(EditRegistrationDetailsFarmer.this, 2, 102);
                }

            }
        });

        // Opens the LandLessCertificate path saved in preferences. A file picked in this session
        // lives only in documentFile1 and is not shown here.
        txtViewDocument.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!sharedPreferences.getString("LandLessCertificate", "").equalsIgnoreCase("")) {
                    // Checks, ignoring case, whether the stored path ends in ".pdf": "/x/cert.PDF"
                    // matches. PDFs open in an external viewer with the storage
                    // base prefixed. Other files go to ImageActivity with the stored path
                    // unchanged.
                    if (sharedPreferences.getString("LandLessCertificate", "").toLowerCase().endsWith(".pdf")) {
                        Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://storage.example" + sharedPreferences.getString("LandLessCertificate", "")));
                        Config.startViewer(context, intent3);
                    } else {
                        Intent intent3 = new Intent(context, ImageActivity.class).putExtra("url", sharedPreferences.getString("LandLessCertificate", ""));
                        context.startActivity(intent3);
                    }
                } else {
                    // With no stored path, an error alert is shown instead of opening anything.
                    Config.alertDialog(context, context.getResources().getString(R.string.err_no_file));
                }

            }
        });

        // Keeps categoryId and the certificate rows in step with the spinner. The same code runs
        // for user choices and for the selection made in getCriteria().
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // The placeholder is recognised by its display text. For a real entry, categoryId
                // is taken from the parallel id list at the same position, so position 2 gives
                // categoriesID.get(2).
                if (!spCategory.getSelectedItem().toString().equalsIgnoreCase(context.getResources().getString(R.string.select_string))) {
                    categoryId = categoriesID.get(position);
                    view.findViewById(R.id.txtReqCertificate).setVisibility(View.VISIBLE);
                    txtViewCertificate.setVisibility(View.VISIBLE);
                    llUploadCertificate.setVisibility(View.VISIBLE);
                    llReqCertificate.setVisibility(View.VISIBLE);
                    // Shows the stored certificate's file name after its last '/'. With no stored
                    // value, it falls back to the whole no_file_chosen text.
                    txtCertificate.setText(sharedPreferences.getString("BeneficiaryCriteriaCertificate", context.getResources().getString(R.string.no_file_chosen)).substring(sharedPreferences.getString("BeneficiaryCriteriaCertificate", context.getResources().getString(R.string.no_file_chosen)).lastIndexOf("/") + 1));
                } else {
                    // "NA" is the id sent as RelatedToBeneficiaryCriteria when no category is
                    // chosen.
                    categoryId = "NA";
                    view.findViewById(R.id.txtReqCertificate).setVisibility(View.GONE);
                    txtViewCertificate.setVisibility(View.GONE);
                    llUploadCertificate.setVisibility(View.GONE);
                    llReqCertificate.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Opens the stored BeneficiaryCriteriaCertificate. Paths ending in ".pdf" (ignoring case)
        // go to an external viewer with the storage base prefixed, and other paths go to
        // ImageActivity unchanged. An empty value shows the err_no_file alert.
        txtViewCertificate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!sharedPreferences.getString("BeneficiaryCriteriaCertificate", "").equalsIgnoreCase("")) {
                    if (sharedPreferences.getString("BeneficiaryCriteriaCertificate", "").toLowerCase().endsWith(".pdf")) {
                        Intent intent3 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://storage.example" + sharedPreferences.getString("BeneficiaryCriteriaCertificate", "")));
                        Config.startViewer(context, intent3);
                    } else {
                        Intent intent3 = new Intent(context, ImageActivity.class).putExtra("url", sharedPreferences.getString("BeneficiaryCriteriaCertificate", ""));
                        context.startActivity(intent3);
                    }
                } else {
                    Config.alertDialog(context, context.getResources().getString(R.string.err_no_file));
                }

            }
        });

        // Init
        init();

        // For Getting Criteria
        getCriteria();

        // Returning View
        return view;
    }

    /**
     * The cast throws ClassCastException if the host does not implement Callback.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mCallback = (Callback) context;
    }

    /**
     * Clearing the callback keeps the fragment from holding the activity after it detaches.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    /**
     * Shows a non-cancelable alert, titled with the app name, whose single OK button only
     * dismisses it. onActivityResult uses it for rejected file names.
     */
    public void alertDialogBox(Context ctx, String msg)
    {

        android.support.v7.app.AlertDialog.Builder builder = null;
        builder = new android.support.v7.app.AlertDialog.Builder(ctx);
        builder.setMessage(msg)
                .setTitle(R.string.app_name);
        builder.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Codes 1, 10 and 101 fill documentFile1 and txtDocument; codes 2, 20 and 102 fill
     * documentFile2 and txtCertificate. 10 and 20 compress the picked image before reading it, and
     * 101 and 102 take the captured image from Config.imageUrl. Any exception is printed and
     * swallowed, so the earlier file and label stay as they were.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked file is read whole into memory and Base64-encoded.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                InputStream is;
                // The path comes from the PickFile extra. If it is null, the File constructor
                // throws NullPointerException, which is caught below and changes nothing.
                File file = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = file.getName();

                if (filename != null && filename.length() > 0) {


                    // The count is reset before each file so dots from an earlier file name do not
                    // carry over.
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String temp = String.valueOf(filename.charAt(i));
                        System.out.println(temp);

                        if (temp.equals(".")) {
                            count++;
                        }

                    }

                }

                is = new FileInputStream(file);

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int readNum;
                // Reads in 11 KB chunks until read returns -1, so a file of any size is collected
                // whole in the buffer.
                byte[] data1 = new byte[(1024)*11];
                try {
                    while ((readNum = is.read(data1)) != -1) {
                        buffer.write(data1, 0, readNum);
                    }
                } finally {
                    // Closing in finally releases the stream even when a read fails.
                    is.close();
                }
                byte[] filedata = buffer.toByteArray();

                // Only a name with exactly one dot is accepted. On rejection, the bytes already
                // read are dropped, the label resets to no_file_chosen, and documentFile1 keeps
                // its previous value.
                if (count == 1) {
                    documentFile1 = Base64.encodeToString(filedata, Base64.DEFAULT);

                    txtDocument.setText(file.getName());

                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));

                    txtDocument.setText(getResources().getString(R.string.no_file_chosen));

                }

                // Clears the error and red colour that validation() may have set, whether the file
                // was accepted or not.
                txtDocument.setError(null);
                txtDocument.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            try {

                // Compresses the picked image first. The dot check and encoding then use the
                // compressed file's name and bytes.
                String mCompress = Config.compressImage(activity, data.getStringExtra("PickFile"));
                InputStream is;
                File file = new File(mCompress);
                filename = "";
                filename = file.getName();

                if (filename != null && filename.length() > 0) {


                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String temp = String.valueOf(filename.charAt(i));
                        System.out.println(temp);

                        if (temp.equals(".")) {
                            count++;
                        }

                    }

                }

                is = new FileInputStream(file);

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int readNum;
                byte[] data1 = new byte[(1024)*11];
                try {
                    while ((readNum = is.read(data1)) != -1) {
                        buffer.write(data1, 0, readNum);
                    }
                } finally {
                    is.close();
                }
                byte[] filedata = buffer.toByteArray();

                if (count == 1) {
                    documentFile1 = Base64.encodeToString(filedata, Base64.DEFAULT);

                    txtDocument.setText(file.getName());

                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));

                    txtDocument.setText(getResources().getString(R.string.no_file_chosen));

                }

                txtDocument.setError(null);
                txtDocument.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {

                // This branch does not read the intent, because the capture path is taken from
                // Config.imageUrl. It has no dot check.
                String mCompress = Config.compressImage(getActivity(), Config.imageUrl);
                Bitmap bm = BitmapFactory.decodeFile(mCompress);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The decoded bitmap is re-encoded as PNG, a lossless format that ignores the
                // quality value. If decodeFile returns null, the call throws and the catch below
                // leaves documentFile1 unchanged.
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] b = baos.toByteArray();
                documentFile1 = Base64.encodeToString(b, Base64.DEFAULT);

                File imgFile = new File(mCompress);

                txtDocument.setText(imgFile.getName());

                txtDocument.setError(null);
                txtDocument.setTextColor(ContextCompat.getColor(context, R.color.login_grey));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Mirrors branch 1 for the certificate and writes documentFile2 and txtCertificate.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                InputStream is;
                File file = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = file.getName();

                if (filename != null && filename.length() > 0) {


                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String temp = String.valueOf(filename.charAt(i));
                        System.out.println(temp);

                        if (temp.equals(".")) {
                            count++;
                        }

                    }

                }

                is = new FileInputStream(file);

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int readNum;
                byte[] data1 = new byte[(1024)*11];
                try {
                    while ((readNum = is.read(data1)) != -1) {
                        buffer.write(data1, 0, readNum);
                    }
                } finally {
                    is.close();
                }
                byte[] filedata = buffer.toByteArray();

                if (count == 1) {
                    documentFile2 = Base64.encodeToString(filedata, Base64.DEFAULT);

                    txtCertificate.setText(file.getName());

                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));

                    txtCertificate.setText(getResources().getString(R.string.no_file_chosen));

                }

                txtCertificate.setError(null);
                txtCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Mirrors branch 10 for the certificate: compress, check dots, encode into documentFile2.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && data != null) {
            try {

                String mCompress = Config.compressImage(activity, data.getStringExtra("PickFile"));
                InputStream is;
                File file = new File(mCompress);
                filename = "";
                filename = file.getName();

                if (filename != null && filename.length() > 0) {


                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String temp = String.valueOf(filename.charAt(i));
                        System.out.println(temp);

                        if (temp.equals(".")) {
                            count++;
                        }

                    }

                }

                is = new FileInputStream(file);

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                int readNum;
                byte[] data1 = new byte[(1024)*11];
                try {
                    while ((readNum = is.read(data1)) != -1) {
                        buffer.write(data1, 0, readNum);
                    }
                } finally {
                    is.close();
                }
                byte[] filedata = buffer.toByteArray();

                if (count == 1) {
                    documentFile2 = Base64.encodeToString(filedata, Base64.DEFAULT);

                    txtCertificate.setText(file.getName());

                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));

                    txtCertificate.setText(getResources().getString(R.string.no_file_chosen));

                }
                txtCertificate.setError(null);
                txtCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Mirrors branch 101 for the certificate, taking the captured image from Config.imageUrl.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {

                String mCompress = Config.compressImage(getActivity(), Config.imageUrl);
                Bitmap bm = BitmapFactory.decodeFile(mCompress);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.PNG, 100, baos);

                byte[] b = baos.toByteArray();
                documentFile2 = Base64.encodeToString(b, Base64.DEFAULT);

                File imgFile = new File(mCompress);

                txtCertificate.setText(imgFile.getName());

                txtCertificate.setError(null);
                txtCertificate.setTextColor(ContextCompat.getColor(context, R.color.login_grey));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both upload buttons request the same three permissions in the same order, so index 0 is
     * storage-write, 1 is camera and 2 is storage-read.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 1) {
            // The picker opens only if all three permissions were granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(context, R.string.permission_granted, Toast.LENGTH_LONG).show();
                Config.documentDialog(EditRegistrationDetailsFarmer.this, 1, 101);
            } else {

                // If no rationale is due for any of the three after a denial, the user has stopped
                // the prompts. Config.permission is then set and the permission_denied alert
                // shown; otherwise permission_denied1 is shown.
                if (!shouldShowRequestPermissionRationale(permissions[0]) && !shouldShowRequestPermissionRationale(permissions[1]) &&
                        !shouldShowRequestPermissionRationale(permissions[2])) {

                    Config.permission = true;
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));

                } else {

                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));

                }
            }
        }

        // Same handling for the certificate button, which reopens the dialog with codes 2 and 102.
        if (requestCode == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(context, R.string.permission_granted, Toast.LENGTH_LONG).show();
                Config.documentDialog(EditRegistrationDetailsFarmer.this, 2, 102);
            } else {

                if (!shouldShowRequestPermissionRationale(permissions[0]) && !shouldShowRequestPermissionRationale(permissions[1]) &&
                        !shouldShowRequestPermissionRationale(permissions[2])) {

                    Config.permission = true;
                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));

                } else {

                    Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));

                }
            }
        }
    }

    /**
     * Hides the progress dialog so it does not outlive the fragment, then cancels this fragment's
     * pending requests and stops the queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }

        // Cancel Pending Requests
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Both requests in this class are tagged with the class object, so this filter
                // matches exactly those.
                return request.getTag().equals(EditRegistrationDetailsFarmer.class);
            }
        });
        queue.stop();
        // Nulling the queue lets onCreateView build a new one if the view is created again on this
        // instance.
        queue = null;
    }

    /**
     * Checks run in order and stop at the first failure, which is marked on its label. A land
     * document is needed only when "without land" is checked, and a certificate only when a real
     * category is selected. A label holding any text other than no_file_chosen or "" counts as a
     * given file, including a name shown from preferences.
     */
    private void validation() {

            if (rgLandStatus.getCheckedRadioButtonId() == R.id.rdWithout && (txtDocument.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen)) ||
                    txtDocument.getText().toString().equalsIgnoreCase(""))) {

                txtDocument.setError(context.getResources().getString(R.string.err_upload_document));
                txtDocument.setTextColor(Color.RED);
                // TextViews are not focusable by default. Making this one focusable lets
                // requestFocus move to it so its error is shown.
                txtDocument.setFocusable(true);
                txtDocument.setFocusableInTouchMode(true);
                txtDocument.requestFocus();

            } else if (!spCategory.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string)) && (txtCertificate.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen)) ||
                    txtCertificate.getText().toString().equalsIgnoreCase(""))) {

                // Same marking as for the land document, applied to the certificate label.
                txtCertificate.setError(context.getResources().getString(R.string.err_upload_document));
                txtCertificate.setTextColor(Color.RED);
                txtCertificate.setFocusable(true);
                txtCertificate.setFocusableInTouchMode(true);
                txtCertificate.requestFocus();

            } else {


                // For Saving Data
                save();

            }

    }

    // Init
    private void init() {

        // Hiding Authentication
        ((TextView) view.findViewById(R.id.txtAuthentication)).setVisibility(View.GONE);

        // Initializing Controls
        etAadhaar.setEnabled(false);
        // All identity fields and both gender and land radio groups are locked. Only the delayed
        // task in onCreateView re-enables the two land-status radios.
        etName.setEnabled(false);
        etDate.setEnabled(false);
        rgAuthentication.setVisibility(View.GONE);
        // The certificate view link starts visible here, though the spinner listener hides it
        // while the placeholder is selected.
        txtViewCertificate.setVisibility(View.VISIBLE);
        btnOTP.setVisibility(View.GONE);
        ((RadioButton) view.findViewById(R.id.rdMale)).setEnabled(false);
        ((RadioButton) view.findViewById(R.id.rdFemale)).setEnabled(false);
        ((RadioButton) view.findViewById(R.id.rdOther)).setEnabled(false);
        ((RadioButton) view.findViewById(R.id.rdWith)).setEnabled(false);
        ((RadioButton) view.findViewById(R.id.rdWithout)).setEnabled(false);

        // Setting Star
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtOTP)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.fill_otp) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtName)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.name) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtAadhaar)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.aadhar_number) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDate)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.date_birth) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtGender)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.gender) + "</font>" + " <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.txtOTP)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.fill_otp) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtName)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.name) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtAadhaar)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.aadhar_number) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtDate)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.date_birth) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
            ((TextView) view.findViewById(R.id.txtGender)).setText(Html.fromHtml("<font color=#808080>" + getResources().getString(R.string.gender) + "</font>" + " <font color=#ed5564><sup>*</sup></font>"));
        }

    }

    /**
     * Shows the progress dialog and posts the form. The reply is read as a JSON array whose first
     * object has MessageType and Message. Each reply and network error hides the dialog.
     */
    private void save() {

        // Show Dialog
        customProgressDialogOne.showCustomDialog();

        // Sending Data To Server
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/SaveLandStatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // A reply that is not a JSON array with at least one object throws JSONException,
                // handled by the catch below.
                try {

                    // Hide Dialog
                    customProgressDialogOne.hideCustomDialog();

                    // Converting To JSONArray
                    JSONArray jsonArray = new JSONArray(response);

                    // Getting Single Object
                    JSONObject jsonObject = jsonArray.getJSONObject(0);


                    // For Checking
                    if (jsonObject.getString("MessageType").contains("Sucess")) {

                        // Showing Message
                        Config.alertDialog(context, jsonObject.getString("Message"));

                        // Preferences change only when MessageType contains the text being
                        // checked, so a refused save leaves the stored land status and category as
                        // they were.
                        if(rgLandStatus.getCheckedRadioButtonId() == R.id.rdWith) {
                            sharedPreferences.edit().putString("LandStatus", "YES").apply();
                        } else {
                            sharedPreferences.edit().putString("LandStatus", "NO").apply();
                        }
                        // Stores the current categoryId, which getCriteria() uses next time to
                        // preselect the spinner.
                        sharedPreferences.edit().putString("RelatedToBeneficiaryCriteria", categoryId).apply();

                    } else {

                        // Showing Message
                        Config.alertDialog(context, jsonObject.getString("Message"));

                    }

                } catch (JSONException e) {

                    // A malformed reply is logged and reported with the same err_internet1 message
                    // used for network errors.
                    AppLogger.appendLog(e.getMessage());

                    // Show Alert
                    Config.alertDialog(context,context.getResources().getString(R.string.err_internet1));

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Hide Dialog
                customProgressDialogOne.hideCustomDialog();

                // Network and server errors are logged, and the user sees the generic
                // err_internet1 alert.
                AppLogger.appendLog(error.getMessage());

                // Show Alert
                Config.alertDialog(context,context.getResources().getString(R.string.err_internet1));

            }
        }) {
            // Returns the parent's headers unchanged.
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null keys and values, so every value put here must be non-null
                // when the request is built.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                // The land document is sent only for "without land". "With land" sends an empty
                // file field.
                if (rgLandStatus.getCheckedRadioButtonId() == R.id.rdWith) {
                    params.put("LandStatus", "YES");
                    params.put("FileLandLessCertificate", "");
                } else {
                    params.put("LandStatus", "NO");
                    params.put("FileLandLessCertificate", documentFile1);
                }
                params.put("RelatedToBeneficiaryCriteria", categoryId);
                // The certificate field defaults to empty and is replaced by documentFile2 only
                // when the spinner is not on the placeholder.
                params.put("BENEFICIARYCriteriaCertificates", "");
                if (!spCategory.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    params.put("BENEFICIARYCriteriaCertificates", documentFile2);
                }
                // Lang is taken from string resources and so follows the app's current locale.
                params.put("Lang", context.getResources().getString(R.string.lang));
                return params;
            }
        };

        // Setting Policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding Tag
        stringRequest.setTag(EditRegistrationDetailsFarmer.class);

        // Adding to Queue
        queue.add(stringRequest);

    }

    /**
     * Fetches the criteria list with only the security key. Together, the 120000 ms timeout and -1
     * retry limit make Volley send a single attempt with no retry.
     */
    private void getCriteria() {

        // Sending Data To Server
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/ApplicationDetailSD.asmx/GetRelatedToBeneficiaryCriteria", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Relies on index 0 holding the placeholder added in onCreateView. The lists
                    // are rebuilt with it first, so a repeated response does not duplicate
                    // entries.
                    categoryId = categoriesID.get(0);
                    categories.clear();
                    categoriesID.clear();
                    categories.add(categoryId);
                    categoriesID.add(categoryId);

                    JSONArray jsonArray= new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // Each object adds its Value to the display list and its KeyID to the id
                        // list at the same index. For [{"KeyID":"3","Value":"A"}], categories
                        // becomes [placeholder, "A"] and categoriesID becomes [placeholder, "3"].
                        categories.add(jsonObject.getString("Value"));
                        categoriesID.add(jsonObject.getString("KeyID"));
                    }

                    spCategory.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item,
                            R.id.customSpinnerItem, categories));

                    // Preselects the position Config.getIndex returns for the stored
                    // RelatedToBeneficiaryCriteria id, or for the placeholder text when none is
                    // stored.
                    spCategory.setSelection(Config.getIndex(sharedPreferences.getString("RelatedToBeneficiaryCriteria", context.getResources().getString(R.string.select_string)), categoriesID));

                } catch (JSONException e) {

                    // A malformed reply is only printed, and no new adapter is set.
                    e.printStackTrace();

                }

            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, so the spinner keeps only the placeholder and the
            // certificate rows stay hidden.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            // The criteria request sends only SecurityKey.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", context.getResources().getString(R.string.security_key));
                return params;
            }
        };

        // Setting Policy
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                120000,
                -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding Tag
        stringRequest.setTag(EditRegistrationDetailsFarmer.class);

        // Adding to Queue
        queue.add(stringRequest);

    }

}
