/*
 * Shows a paged list of meeting rows fetched from a web service, and lets the user attach two
 * files to a row and upload them: a minutes document and a meeting photo. onCreateView sets up the
 * list and loads page 1, and an endless-scroll listener raises pageNumber to append later pages.
 * For a row, showDialog opens an upload dialog whose pick buttons check or request storage and
 * camera permissions before calling Config.documentDialog. The chosen file comes back through
 * onActivityResult, which Base64-encodes it into documentFile1 or documentFile2 and shows its
 * name. The Upload button runs validation and then uploadMinuteOfMeeting, which posts both encoded
 * files and updates the row on success; every request shares one Volley queue and carries this
 * class as its tag so that onDestroy can cancel them.
 */
package com.brivaro.dbt_pocra.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.VCRMCImportAdapter;
import com.brivaro.dbt_pocra.data.VCRMCImportData;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.EndlessRecyclerOnScrollListener;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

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

public class VCRMCImportFragment extends Fragment {

    private RecyclerView recyclerView;
    private VCRMCImportAdapter vcrmcImportAdapter;
    private RequestQueue queue;
    private Context context;
    private Activity activity;
    /**
     * One-based page index sent as PageNo. It is reset to 1 in onCreateView and raised before each
     * load-more request, so with the fixed PageSize of 25, page 3 asks for rows 51 to 75.
     */
    private int pageNumber = 1;
    private SharedPreferences sharedPreferences;
    /**
     * Backing list shared with the adapter. Fetches append to it and uploads update entries in
     * place by index, so the position given to showDialog is an index into this list.
     */
    private ArrayList<VCRMCImportData> vcrmcData;
    /**
     * Both labels are rebound by showDialog to views in the current upload dialog. They stay null
     * until a dialog has been shown, and onActivityResult and validation act on whichever dialog
     * was built last.
     */
    private TextView txtNoRecord, txtPhotoMoM;
    private ProgressBar itemProgressBar;
    private CustomProgressDialogOne customProgressDialogOne;
    private Dialog dialog;
    private TextView txtMinuteOfMeeting;
    /**
     * Base64 text of the chosen minutes file (1) and meeting photo (2). onActivityResult sets them
     * and uploadMinuteOfMeeting sends them unchanged.
     */
    private String documentFile1, documentFile2;
    String filename;
    private LinearLayout llSuccessMessage;
    /**
     * Number of dots in the last picked file name; only a count of exactly 1 lets a picked file be
     * accepted.
     */
    int count = 0;
    public static boolean permission = true;

    public VCRMCImportFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.vcrmc_import_layout, container, false);
        context = view.getContext();
        // The view's context is cast to Activity because the upload dialog and the image
        // compression calls need an Activity.
        activity = (Activity) view.getContext();
        // Created once per fragment instance, so a recreated view reuses the same queue.
        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }

        recyclerView = view.findViewById(R.id.recyclerView);
        llSuccessMessage = view.findViewById(R.id.llSuccessMessage);

        ImageView imgSuccessMessage = view.findViewById(R.id.imgSuccessMessage);

        itemProgressBar = view.findViewById(R.id.item_progress_bar);
        txtNoRecord = view.findViewById(R.id.txtNoRecord);

        // A fresh list and page 1 on each view creation, so a recreated view starts the listing
        // from the beginning instead of adding to old rows.
        vcrmcData = new ArrayList<>();
        pageNumber = 1;

        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);

        // The adapter receives this fragment as well as the activity and the shared list.
        vcrmcImportAdapter = new VCRMCImportAdapter(VCRMCImportFragment.this, activity, vcrmcData);
        recyclerView.setAdapter(vcrmcImportAdapter);

        // Load-more raises the page number before fetching, so getParams reads the new number;
        // each call appends up to 25 more rows.
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                pageNumber++;
                getVCRMCImportData();
            }
        });

        // An empty listener still makes the image clickable, so taps on it are consumed and do not
        // reach views behind it.
        imgSuccessMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Do Nothing
            }
        });
        // Loads the first page; rows arrive later through the Volley listener.
        getVCRMCImportData();
        return view;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is a file path returned under the PickFile extra, for the minutes field.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != data) {
            try {
                File file = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = file.getName();
                // Counts the dots in the name, and only a name with exactly one dot is accepted
                // below. For example, report.pdf gives 1 and passes, while scan.v2.pdf gives 2 and
                // meeting gives 0, and both are rejected. The extension itself is never checked.
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String str1 = String.valueOf(filename.charAt(i));
                        System.out.println(str1);
                        if (str1.equals(".")) {
                            count++;
                        }
                    }
                }

                // Reads the whole file into memory in 11 KB (11264-byte) chunks. The finally block
                // closes the stream even when a read throws, and a missing file raises an
                // IOException that is caught below.
                InputStream inputStream = new FileInputStream(file);//You can get an inputStream using any IO API
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 1024 * 11;
                byte[] buffer = new byte[bufferSize];

                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] data1 = byteBuffer.toByteArray();
                // If the name is accepted, its Base64 text replaces documentFile1. If it is
                // rejected, the label goes back to the no-file text, which validation treats as
                // missing, and documentFile1 keeps whatever it held before.
                if (count == 1) {
                    documentFile1 = Base64.encodeToString(data1, Base64.DEFAULT);
                    txtMinuteOfMeeting.setText(file.getName());
                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    txtMinuteOfMeeting.setText(getResources().getString(R.string.no_file_chosen));
                }
                // Clears any error and red colour left by a failed validation, whether or not the
                // file was accepted.
                txtMinuteOfMeeting.setError(null);
                txtMinuteOfMeeting.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Code 10 passes the picked image through Config.compressImage and then reads the path it
        // returns; the rest matches code 1.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && null != data) {
            try {

                String imagePath = Config.compressImage(activity, data.getStringExtra("PickFile"));

                File file = new File(imagePath);
                filename = "";
                filename = file.getName();
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String str1 = String.valueOf(filename.charAt(i));
                        System.out.println(str1);
                        if (str1.equals(".")) {
                            count++;
                        }
                    }
                }

                InputStream inputStream = new FileInputStream(file);//You can get an inputStream using any IO API
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 1024 * 11;
                byte[] buffer = new byte[bufferSize];

                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] data1 = byteBuffer.toByteArray();
                if (count == 1) {
                    documentFile1 = Base64.encodeToString(data1, Base64.DEFAULT);
                    txtMinuteOfMeeting.setText(file.getName());
                } else {

                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    txtMinuteOfMeeting.setText(getResources().getString(R.string.no_file_chosen));

                }
                txtMinuteOfMeeting.setError(null);
                txtMinuteOfMeeting.setTextColor(ContextCompat.getColor(context, R.color.login_grey));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Code 101 skips the Intent null check because the image location comes from
        // Config.imageUrl, not from the result data. This path also has no dot-count check.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            try {
                String imagePath = Config.compressImage(activity, Config.imageUrl);
                // The file is decoded and re-encoded as PNG, so the uploaded bytes are PNG
                // whatever format the compressed file had; the quality value 100 has no effect on
                // lossless PNG. If decoding fails it yields null, and the exception that follows
                // is caught by the broad catch.
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                documentFile1 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT); //Base64 encoded Document image

                File file = new File(imagePath);
                txtMinuteOfMeeting.setText(file.getName());
                txtMinuteOfMeeting.setError(null);
                txtMinuteOfMeeting.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Codes 2, 20 and 102 repeat codes 1, 10 and 101 for the meeting photo, writing
        // documentFile2 and txtPhotoMoM instead.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK && null != data) {
            try {
                File file = new File(data.getStringExtra("PickFile"));
                filename = "";
                filename = file.getName();
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String str1 = String.valueOf(filename.charAt(i));
                        System.out.println(str1);
                        if (str1.equals(".")) {
                            count++;
                        }
                    }
                }

                InputStream inputStream = new FileInputStream(file);//You can get an inputStream using any IO API
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 1024 * 11;
                byte[] buffer = new byte[bufferSize];

                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] data1 = byteBuffer.toByteArray();
                if (count == 1) {
                    documentFile2 = Base64.encodeToString(data1, Base64.DEFAULT);
                    txtPhotoMoM.setText(file.getName());
                } else {
                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    txtPhotoMoM.setText(getResources().getString(R.string.no_file_chosen));
                }

                txtPhotoMoM.setError(null);
                txtPhotoMoM.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Compressed-image variant for the photo field, matching code 10.
        if (requestCode == 20 && resultCode == Activity.RESULT_OK && null != data) {
            try {
                String imagePath = Config.compressImage(activity, data.getStringExtra("PickFile"));
                File file = new File(imagePath);
                filename = "";
                filename = file.getName();
                if (filename != null && filename.length() > 0) {
                    count = 0;
                    for (int i = 0; i < filename.length(); i++) {
                        String str1 = String.valueOf(filename.charAt(i));
                        System.out.println(str1);
                        if (str1.equals(".")) {
                            count++;
                        }
                    }
                }

                InputStream inputStream = new FileInputStream(file);//You can get an inputStream using any IO API
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 1024 * 11;
                byte[] buffer = new byte[bufferSize];

                int len;
                try {
                    while ((len = inputStream.read(buffer)) != -1) {
                        byteBuffer.write(buffer, 0, len);
                    }
                } finally {
                    inputStream.close();
                }
                byte[] data1 = byteBuffer.toByteArray();
                if (count == 1) {
                    documentFile2 = Base64.encodeToString(data1, Base64.DEFAULT);
                    txtPhotoMoM.setText(file.getName());
                } else {

                    alertDialogBox(context, getResources().getString(R.string.err_fileextension));
                    txtPhotoMoM.setText(getResources().getString(R.string.no_file_chosen));

                }
                txtPhotoMoM.setError(null);
                txtPhotoMoM.setTextColor(ContextCompat.getColor(context, R.color.login_grey));

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Camera variant for the photo field, matching code 101, again reading the path from
        // Config.imageUrl.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            try {
                String imagePath = Config.compressImage(activity, Config.imageUrl);
                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                documentFile2 = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT); //Base64 encoded Document image

                File file = new File(imagePath);
                txtPhotoMoM.setText(file.getName());
                txtPhotoMoM.setError(null);
                txtPhotoMoM.setTextColor(ContextCompat.getColor(context, R.color.login_grey));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Shows a message box that cannot be cancelled, with the app name as its title; only the OK
     * button closes it.
     */
    public void alertDialogBox(Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(msg).setTitle(R.string.app_name);
        builder.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * Handles the permission requests made by showDialog: code 1 comes from the minutes picker and
     * code 2 from the photo picker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so nothing is done.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 2) {
            // Indices 0 to 2 follow the order requested in showDialog (write storage, read
            // storage, camera), and all three must be granted.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                // Once granted, the picker opens straight away with the same codes the photo
                // button uses.
                Config.documentDialog(VCRMCImportFragment.this, 2, 102);

            } else if (!shouldShowRequestPermissionRationale(permissions[0]) && !shouldShowRequestPermissionRationale(permissions[1]) && !shouldShowRequestPermissionRationale(permissions[2])) {
                // When none of the three needs a rationale, as after a permanent denial,
                // Config.permission is set and the permission_denied message is shown; otherwise
                // permission_denied1 is shown.
                Config.permission = true;
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));

            } else {
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));

            }
        }
        if (requestCode == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Permission Granted", Toast.LENGTH_LONG).show();
                // Once granted, the minutes picker opens with codes 1 and 101, the same codes its
                // button uses.
                Config.documentDialog(VCRMCImportFragment.this, 1, 101);

            } else if (!shouldShowRequestPermissionRationale(permissions[0]) && !shouldShowRequestPermissionRationale(permissions[1]) && !shouldShowRequestPermissionRationale(permissions[2])) {
                Config.permission = true;
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied));

            } else {
                Config.alertDialog(context, context.getResources().getString(R.string.permission_denied1));

            }
        }
    }

    /**
     * Hides an upload progress dialog that may still be showing, cancels the tagged requests, then
     * stops the queue.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Both request builders set this class as the tag, which is the value this filter compares
        // against.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(VCRMCImportFragment.class);
            }
        });
        queue.stop();
    }

    /**
     * Fetches one page of rows for the stored user and appends them; the progress bar stays
     * visible until a success or an error arrives.
     */
    private void getVCRMCImportData() {
        itemProgressBar.setVisibility(View.VISIBLE);
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.farm-services.example/app/APPData/ApplicationDetailSD.asmx/GetDataVCRMCMeetingDate",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            recyclerView.setVisibility(View.VISIBLE);
                            // The response must be a JSON array of row objects. Each object is
                            // mapped into a VCRMCImportData using the server's keys as spelt here,
                            // added at the end, and reported to the adapter one row at a time.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                VCRMCImportData data = new VCRMCImportData();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                data.setApplicationMeetingID(jsonObject.getString("ApplicationMeetingID"));
                                data.setMeetingDate(jsonObject.getString("MeetingnDate"));
                                data.setGPCode(jsonObject.getString("VCRMCGPCode"));
                                data.setFileMinuteOfMeeting(jsonObject.getString("FileMinuteOfmeeting"));
                                data.setListOfBeneficiary(jsonObject.getString("ListOfbeneficiary"));
                                data.setPhotographsOfMeeting(jsonObject.getString("FilePhotographsVCRMC"));
                                vcrmcData.add(data);
                                vcrmcImportAdapter.notifyItemInserted(vcrmcData.size() - 1);
                            }

                            // The empty-state text depends on the whole list, not just this page,
                            // so a later empty page leaves earlier rows visible.
                            if (vcrmcData.size() < 1) {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            } else {
                                txtNoRecord.setVisibility(View.GONE);
                            }

                            itemProgressBar.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            itemProgressBar.setVisibility(View.GONE);
                            vcrmcImportAdapter.notifyDataSetChanged();
                            if (vcrmcData.size() < 1) {
                                txtNoRecord.setVisibility(View.VISIBLE);
                            }
                            itemProgressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        itemProgressBar.setVisibility(View.GONE);
                        // After a network error the empty-state text appears only if no page has
                        // loaded yet.
                        if (vcrmcData.size() < 1) {
                            txtNoRecord.setVisibility(View.VISIBLE);
                        }
                        itemProgressBar.setVisibility(View.GONE);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            // The form fields are read when the request body is built, so PageNo reflects
            // pageNumber at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // UserID comes from the user_details preferences; if no UserId was stored, an
                // empty string is sent.
                params.put("UserID", sharedPreferences.getString("UserId", ""));
                params.put("PageSize", "25");
                params.put("PageNo", String.valueOf(pageNumber));
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Sets a 120-second timeout, a retry count of -1 and the default backoff multiplier. The
        // tag lets onDestroy cancel the request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(VCRMCImportFragment.class);
        queue.add(stringRequest);
    }

    /**
     * Posts both Base64 files for the row at position. On success it replaces that row's two file
     * fields with the values returned and redraws the row. A progress dialog covers the screen
     * until a response or an error arrives.
     */
    private void uploadMinuteOfMeeting(final int position) {
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();
        StringUTF8Request requestUploadMenuteofMeeting = new StringUTF8Request(Request.Method.POST, "https://api.farm-services.example/app/APPData/ApplicationDetailSD.asmx/SaveUploadMenuteofMeeting",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String uploadResponse) {
                        customProgressDialogOne.hideCustomDialog();
                        try {
                            JSONArray jsonArray = new JSONArray(uploadResponse);
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // Only a MessageType equal to Sucess, in any letter case, counts as
                            // success; any other type shows the server's Message text.
                            if (jsonObject.getString("MessageType").equalsIgnoreCase("Sucess")) {

                                llSuccessMessage.setVisibility(View.VISIBLE);
                                // Both file fields of the row are replaced from the response.
                                vcrmcData.get(position).setFileMinuteOfMeeting(jsonObject.getString("MinuteofMeetingCont"));
                                vcrmcData.get(position).setPhotographsOfMeeting(jsonObject.getString("PhotographsVCRMCCont"));
                                vcrmcImportAdapter.notifyItemChanged(position);
                            } else {
                                Config.alertDialog(context, jsonObject.getString("Message"));
                            }

                        } catch (JSONException e) {
                            // Malformed JSON is logged and reported with the generic connection
                            // error text.
                            AppLogger.appendLog(e.getMessage());
                            Config.alertDialog(context, context.getResources().getString(R.string.err_internet1));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        customProgressDialogOne.hideCustomDialog();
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
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // position is the index captured when the dialog opened, so it must still point to
                // the same row in vcrmcData when the body is built.
                params.put("ApplicationMeetingID", vcrmcData.get(position).getApplicationMeetingID());
                // Both documents are sent together. validation only checks that both labels show a
                // chosen file before this request is made.
                params.put("FileMinuteOfmeeting", documentFile1);
                params.put("FilePhotographsVCRMC", documentFile2);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        requestUploadMenuteofMeeting.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestUploadMenuteofMeeting.setTag(VCRMCImportFragment.class);
        queue.add(requestUploadMenuteofMeeting);
    }

    /**
     * Builds a new upload dialog for the row at position on every call and rebinds the two label
     * fields to this dialog's views, so onActivityResult and validation act on it. It is public so
     * that code holding this fragment can open it for a row.
     */
    public void showDialog(final int position) {
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.upload_mom_layout);

        Button btnUpload = dialog.findViewById(R.id.btnUpload);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        Button btnMinuteOfMeeting = dialog.findViewById(R.id.btnMinuteOfMeeting);
        Button btnPhotoVCRMCMeeting = dialog.findViewById(R.id.btnPhotoVCRMCMeeting);

        txtPhotoMoM = dialog.findViewById(R.id.txtPhotoMoM);
        txtMinuteOfMeeting = dialog.findViewById(R.id.txtMinuteOfMeeting);

        btnMinuteOfMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From API 23 on, runtime permissions apply. If all three are granted the picker
                // opens at once; otherwise they are requested with code 1 and
                // onRequestPermissionsResult opens the picker after a grant. Older versions open
                // the picker directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
                    Config.documentDialog(VCRMCImportFragment.this, 1, 101);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 1);
                }
            } else {
                    Config.documentDialog(VCRMCImportFragment.this, 1, 101);
            }

            }
        });

        btnPhotoVCRMCMeeting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow as the minutes button, using permission code 2 and picker codes 2 and
                // 102 for the photo.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        Config.documentDialog(VCRMCImportFragment.this, 2, 102);

                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2);
                    }
                } else {
                    Config.documentDialog(VCRMCImportFragment.this, 2, 102);
                }

            }
        });

        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog closes and the upload starts only when validation passes; otherwise
                // the missing label is marked and the dialog stays open.
                if (validation()) {
                    dialog.dismiss();
                    uploadMinuteOfMeeting(position);
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns false for the first label that still shows the no-file text, checking the photo
     * before the minutes, so only one error shows at a time. It reads the label text, not
     * documentFile1 or documentFile2. For example, with neither file chosen only the photo label
     * turns red and takes focus.
     */
    private boolean validation() {

        if (txtPhotoMoM.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen))) {
            txtPhotoMoM.setError(context.getResources().getString(R.string.err_upload_document));
            txtPhotoMoM.setTextColor(Color.RED);
            // Making the label focusable in touch mode lets requestFocus move focus onto it so
            // that its error is shown.
            txtPhotoMoM.setFocusable(true);
            txtPhotoMoM.setFocusableInTouchMode(true);
            txtPhotoMoM.requestFocus();
            return false;

        } else if (txtMinuteOfMeeting.getText().toString().equalsIgnoreCase(context.getResources().getString(R.string.no_file_chosen))) {
            txtMinuteOfMeeting.setError(context.getResources().getString(R.string.err_upload_document));
            txtMinuteOfMeeting.setTextColor(Color.RED);
            txtMinuteOfMeeting.setFocusable(true);
            txtMinuteOfMeeting.setFocusableInTouchMode(true);
            txtMinuteOfMeeting.requestFocus();
            return false;

        }
        return true;
    }
}
