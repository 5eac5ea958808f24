/*
 * Runs as a started service that listens for connectivity-change broadcasts and, each time the
 * device reports a connection, sends work saved offline to the backend. On each such event it
 * reads five local queues: geotag items, desk 2 sanction updates, inspection images, inspection
 * PDFs and desk 4 sanction updates. It posts one form request per row through a shared Volley
 * queue. The pending set, keyed by kind and row id, keeps a row from being sent twice while its
 * request is out. A row is deleted from its local table only when the server's reply reports
 * success, so any other outcome leaves it to be sent again on a later connection event. When the
 * connection drops, a one-second debounce on shared ConnectionHelper state marks the app offline
 * once.
 */
package com.brivaro.dbt_pocra.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Document;
import com.brivaro.dbt_pocra.data.Documentpdf;
import com.brivaro.dbt_pocra.data.Item;
import com.brivaro.dbt_pocra.data.ItemSanction2Update;
import com.brivaro.dbt_pocra.data.UpdateSanction;
import com.brivaro.dbt_pocra.database.DatabaseHandler;
import com.brivaro.dbt_pocra.database.DatabaseHandler3;
import com.brivaro.dbt_pocra.database.DatabaseHandler4;
import com.brivaro.dbt_pocra.database.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectivityReceiver extends Service {
    /**
     * The intent filter and the action check in onReceive both use this value, so they match the
     * same broadcast.
     */
    static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Set on each connection event before any desk 2 request is queued; the getParams of
     * updateApplicationStatus reads the user id from it when the request body is built.
     */
    SharedPreferences sharedPreference;
    /**
     * The handler fields are reassigned on every connection event, and the success callbacks
     * delete through the field, so a reply uses whichever instance the latest event stored.
     */
    private DatabaseHelper databaseHelper;
    private DatabaseHandler db;
    private DatabaseHandler3 db3;
    private DatabaseHandler4 db4;
    /**
     * Replaced on each connection event by the current desk 2 rows; it only drives the loop in
     * onReceive.
     */
    ArrayList<ItemSanction2Update> itemlists = new ArrayList<ItemSanction2Update>();
    /**
     * Null until the first onStartCommand; once set, it stops later starts from registering a
     * second receiver.
     */
    private BroadcastReceiver mConnReceiver;
    // The rows whose request is still out; a further connection event skips them until their reply or error arrives.
    private final Set<String> pending = new HashSet<String>();
    /**
     * Registers the receiver with this service's context on the first start only, so each queued
     * row goes out once per connection event. START_STICKY asks the system to recreate the service after it is killed, which brings the
     * listener back.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A repeated start only renews the sticky return value and leaves the existing receiver in
        // place.
        if (mConnReceiver != null) {
            return START_STICKY;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONNECTIVITY_CHANGE_ACTION);

        mConnReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // ConnectionHelper decides connected-or-connecting from the context, so the same
                // broadcast action can lead to either branch.
                if (CONNECTIVITY_CHANGE_ACTION.equals(intent.getAction())) {
                    boolean noConnectivity = !ConnectionHelper.isConnectedOrConnecting(context);
                    if (!noConnectivity) {
                        Log.i("NETWORK123", "Connected");
                        // Geotag rows go first; saveGeoFencing skips any row whose key is still in
                        // pending.
                        db = new DatabaseHandler(context);
                        ArrayList<Item> arrayList = db.getAllItems();
                        for (int i = 0; i < arrayList.size(); i++) {
                            saveGeoFencing(arrayList.get(i), context);
                        }

                        // Must be set before the desk 2 loop, because those requests read UserId
                        // from these preferences when their body is built.
                        sharedPreference = getSharedPreferences("user_details", MODE_PRIVATE);
                        databaseHelper = new DatabaseHelper(context);
                        itemlists = databaseHelper.getSanction2UpdateData();

                        for (int j = 0; j < itemlists.size(); j++) {
                            // Status "100", compared ignoring case, picks the BackToBen endpoint;
                            // every other status goes to the plain desk 2 update.
                            if (itemlists.get(j).getApplicationStatusId().equalsIgnoreCase("100")) {
                                updateApplicationStatus("https://backend.example/app/APPData/ApplicationDetailSD.asmx/UpdateBackToBenPreSanctionDesk2", itemlists.get(j), context);
                            } else {
                                updateApplicationStatus("https://backend.example/app/APPData/registration.asmx/UpdatePreSanctionDesk2", itemlists.get(j), context);
                            }
                        }

                        // Image documents and PDF documents are separate queues in the same
                        // handler class; both post to the same inspection endpoint and differ only
                        // in how InspectionImage is filled.
                        db3 = new DatabaseHandler3(context);
                        ArrayList<Document> arrayList1 = db3.getAllLocalInspectionDocuments();

                        for (int i = 0; i < arrayList1.size(); i++) {
                            uploadDocument(arrayList1.get(i), context);
                        }
                        // A new handler is stored in db3 again, so the delete callbacks of both
                        // document kinds run on this second instance.
                        db3 = new DatabaseHandler3(context);
                        ArrayList<Documentpdf> arrayList2 = db3.getAllLocalInspectionDocumentspdf();

                        for (int i = 0; i < arrayList2.size(); i++) {
                            uploadPdfDocument(arrayList2.get(i), context);
                        }

                        // Requests are only queued here and replies can come back in any order, so
                        // no step relies on an earlier kind having finished.
                        db4 = new DatabaseHandler4(context);
                        ArrayList<UpdateSanction> arrayList3 = db4.getAllUpdatedSanctionDesk4();

                        for (int i = 0; i < arrayList3.size(); i++) {
                            uploadSanction4Desk(arrayList3.get(i), context);
                        }

                        // Here if internet is on
                        ConnectionHelper.isOnline = true;
                    } else {
                        if (context != null) {
                            // The timestamp in ConnectionHelper debounces repeated loss
                            // broadcasts: -1 means no loss has been recorded yet, so the first one
                            // always counts.
                            boolean networkJustLost = false;
                            if (ConnectionHelper.lastNoConnectionTs == -1) {
                                ConnectionHelper.lastNoConnectionTs = System.currentTimeMillis();
                                networkJustLost = true;
                            } else if ((System.currentTimeMillis() - ConnectionHelper.lastNoConnectionTs) > 1000) {
                                // A later loss counts only if more than 1000 ms passed since the
                                // last counted one, and only a counted loss moves the timestamp.
                                // Example: losses at 0, 600 and 1500 ms; 0 counts, 600 is ignored,
                                // and 1500 counts because 1500 minus 0 is over 1000.
                                networkJustLost = true;
                                ConnectionHelper.lastNoConnectionTs = System.currentTimeMillis();
                            }

                            // isOnline drops to false and logs only on the first counted loss
                            // after being online; further counted losses while offline change
                            // nothing.
                            if (networkJustLost) {
                                //No internet stuff
                                if (ConnectionHelper.isOnline) {
                                    //on Lost internet
                                    ConnectionHelper.isOnline = false;
                                    Log.i("NETWORK123", "Connection lost");
                                }
                            }
                        }
                    }
                }
            }
        };
        // The receiver is registered only here, with the service's own context.
        registerReceiver(mConnReceiver, intentFilter);
        return START_STICKY;
    }

    /**
     * Returning null makes this a start-only service that clients cannot bind to.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Posts one desk 2 sanction update to the URL the caller chose from the row's status, always
     * with approval stage "3".
     */
    private void updateApplicationStatus(String serverURL, final ItemSanction2Update itemSanction2Update, final Context context) {
        final String key = "status" + itemSanction2Update.getId();
        // HashSet.add returns false for a key already present, which is the duplicate check. The
        // prefix keeps ids of different kinds apart: row 7 gives "status7", while geotag row 7
        // gives "geotag7".
        if (!pending.add(key)) {
            return;
        }
        StringUTF8Request postRequest = new StringUTF8Request(Request.Method.POST, serverURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The key is freed before parsing, so even a reply that fails to parse
                        // lets the next connection event resend the row.
                        pending.remove(key);
                        try {
                            // Only the first element of the reply array is read. Success means its
                            // MessageType equals the literal below, ignoring case; anything else,
                            // or a JSON exception, leaves the row queued.
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jObj = jsonArray.getJSONObject(0);
                            String MessageType = jObj.getString("MessageType");
                            if (MessageType.equalsIgnoreCase("Sucess"))
                            {
                                // The row leaves the local table only after a success reply,
                                // through the databaseHelper field as it stands when the reply
                                // arrives.
                                databaseHelper.deleteSanction2Updatedata(itemSanction2Update);
                            }
                        } catch (JSONException e) {

                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error frees the key without touching the row, so the row is retried
                        // on the next connection event.
                        pending.remove(key);

                    }
                }) {

            // No headers are added; the request sends the defaults from its superclass.
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, not when the request is
                // queued, so values are read from the row and the preferences at send time.
                // Hashtable accepts no null keys or values, so each getter here must return a
                // non-null string.
                Map<String, String> params = new Hashtable<String, String>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // An absent UserId sends an empty string.
                params.put("UpdateByRegID", sharedPreference.getString("UserId", ""));
                params.put("ApplicationID", itemSanction2Update.getApplicationId());
                params.put("ApplicationStatusID", itemSanction2Update.getApplicationStatusId());
                params.put("ApprovalStageID","3");
                params.put("ReasonID", itemSanction2Update.getReasonidCommaSeparated());
                params.put("FeasibilityID", itemSanction2Update.getFeasibilityRepotsidCommaSeparated());
                params.put("LogDetails", itemSanction2Update.getEtRemark());
                // This mirrors the endpoint choice in onReceive: only status "100" sends AssignTo
                // and BackToStageID "1", the one stage that desk 2 offers.
                if (itemSanction2Update.getApplicationStatusId().equalsIgnoreCase("100")) {
                    params.put("AssignTo", itemSanction2Update.getAssignToid());
                    params.put("BackToStageID", "1");
                }
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        // Each attempt has a 120000 ms timeout (1000 * 120) with the default backoff multiplier;
        // every request kind in this class sets the same policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // All calls share one request queue.
        Config.getSharedQueue(context).add(postRequest);
    }
    /**
     * Sends one locally saved inspection PDF. The key uses the work completion id rather than the
     * row id, so two rows that share that id never have requests out at the same time: the second
     * is sent on a connection event after the first has had its reply.
     */
    private void uploadPdfDocument(final Documentpdf documentPdf, final Context context) {
        final String key = "pdf" + documentPdf.getWorkCompletionID();
        if (!pending.add(key)) {
            return;
        }
        // This is the same endpoint that uploadDocument uses; the server receives PDF bytes here
        // and PNG bytes there in the same fields.
        String serverURL = "https://backend.example/app/APPData/registration.asmx/SaveEditInspectionDetails";
        StringUTF8Request postRequest = new StringUTF8Request(Request.Method.POST, serverURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Freed first, as in the other callbacks, so a parse failure still allows
                        // a resend.
                        pending.remove(key);

                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jObj = jsonArray.getJSONObject(0);
                            String MessageType = jObj.getString("MessageType");
                            if (MessageType.equalsIgnoreCase("Sucess")) {

                                // db3 is the field, which holds the second handler created in
                                // onReceive.
                                db3.deleteLocalInspectionDocumentpdf(documentPdf);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The row is kept for the next connection event.
                        pending.remove(key);
                        error.getStackTrace();
                    }


                }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                String encoded = null;
                InputStream inputStream = null;
                // The file is read at send time and fully into memory, in 11264-byte chunks, then
                // Base64-encoded; Android's DEFAULT flag wraps the encoded output into lines.
                String documentFilePath2 = documentPdf.getPdfFile();
                File file = new File(documentFilePath2);
                try {
                    inputStream = new FileInputStream(file);
                    byte[] buffer = new byte[11264];

                    ByteArrayOutputStream output = new ByteArrayOutputStream();

                    int bytesRead;
                    try {
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        // The finally closes the stream even when a read throws, and that
                        // IOException then reaches the outer catch.
                        inputStream.close();
                    }
                    byte[] bytes = output.toByteArray();
                    encoded = Base64.encodeToString(bytes, Base64.DEFAULT);
                } catch (IOException e) {
                    e.printStackTrace();
                    encoded = null;
                }

                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Both report id fields carry the same row id.
                params.put("UWorkReportID", documentPdf.getId());
                params.put("BenWorkReportID", documentPdf.getId());
                params.put("RequestNo", documentPdf.getRequestNumber());
                params.put("ApplicationID", documentPdf.getApplicationID());
                params.put("UpdateByRegID", documentPdf.getRegId());
                params.put("LatitudeMap", documentPdf.getLatitudeMap());
                params.put("LongitudeMap", documentPdf.getLongitudeMap());
                params.put("DocTypes", documentPdf.getDocTypes());
                params.put("DocLevels", documentPdf.getDocLevels());
                params.put("DocumentDetails", documentPdf.getDocumentDetails());
                // The PDF goes in the same InspectionImage field that uploadDocument fills with a
                // PNG.
                params.put("InspectionImage", encoded);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Queued on the same shared queue as the other kinds.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(1000*120, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Config.getSharedQueue(context).add(postRequest);
    }
    /**
     * Sends one desk 4 sanction update, always with approval stage "6". Its key joins the
     * application id and the work report id with a slash: application 12 with report 3 gives
     * "desk412/3", while 1 with 23 gives "desk41/23", so the two pairs stay distinct.
     */
    private void uploadSanction4Desk(final UpdateSanction sanction, final Context context) {
        final String key = "desk4" + sanction.getApplicationid() + "/" + sanction.getWorkreport_id();
        if (!pending.add(key)) {
            return;
        }
        String serverURL = "https://backend.example/app/APPData/registration.asmx/UpdateSanctionDesk4";
        StringUTF8Request postRequest = new StringUTF8Request(Request.Method.POST, serverURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pending.remove(key);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jObj = jsonArray.getJSONObject(0);
                            String MessageType = jObj.getString("MessageType");
                            if (MessageType.equalsIgnoreCase("Sucess"))
                            {
                                // Deleted through the db4 field as the latest connection event set
                                // it.
                                db4.deleteUpdateSanction4(sanction);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The row stays in its table and is sent again on a later connection
                        // event.
                        pending.remove(key);
                        error.printStackTrace();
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
                params.put("ApplicationID", sanction.getApplicationid());
                params.put("WorkReportID", sanction.getWorkreport_id());
                params.put("UpdateByRegID", sanction.getUpdatebyregid());
                params.put("ApplicationStatusID", sanction.getApplication_status_id());
                // Unlike desk 2, this fixed stage is sent without any AssignTo or BackToStageID
                // fields.
                params.put("ApprovalStageID", "6");
                params.put("ReasonID", sanction.getReasonid());
                params.put("TotalAmtByVCRMC", sanction.getTotal_amount_by_vcrmc());
                params.put("LogDetails", sanction.getLogDetails());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(1000*120, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Config.getSharedQueue(context).add(postRequest);
    }
    /**
     * Sends one geotag row with its coordinates, a reverse-geocoded address and a photo, keyed by
     * "geotag" plus the row id.
     */
    private void saveGeoFencing(final Item item, final Context context) {
        final String key = "geotag" + item.getId();
        if (!pending.add(key)) {
            return;
        }
        String serverURL = "https://backend.example/app/APPData/GeographicAPI.asmx/SaveGeofencing";
        StringUTF8Request postRequest = new StringUTF8Request(Request.Method.POST, serverURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pending.remove(key);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jObj = jsonArray.getJSONObject(0);
                            String MessageType = jObj.getString("MessageType");
                            if (MessageType.equalsIgnoreCase("Sucess"))
                            {
                                Log.d("test", "devtest successResponse");
                                // On success the geotag row is removed through db, which holds the
                                // handler from the latest connection event.
                                db.deleteImage(item);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pending.remove(key);
                        error.printStackTrace();
                    }

                }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Geocoder geocoder;
                final List<Address> addresses;
                String cordinateAddress = "";
                String documentFile2 = null, encoded = null;
                // Geocoding runs inside getParams, on Volley's thread when the body is built, with
                // the application context and the device's default locale.
                geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
                // The address starts as "lat, lng", and each address line follows it after ", ".
                // Example: "18.5, 73.8" with lines "A" and "B" gives "18.5, 73.8, A, B". If the
                // coordinates do not parse, or the lookup fails or finds nothing, the exception is
                // caught and only the coordinates are sent.
                cordinateAddress = item.getLatitudeMap() + ", " + item.getLongitudeMap();
                try {

                    addresses = geocoder.getFromLocation(Double.parseDouble(item.getLatitudeMap()), Double.parseDouble(item.getLongitudeMap()), 1);
                    // getMaxAddressLineIndex returns the last valid index, hence the <= bound.
                    for (int ii = 0; ii <= addresses.get(0).getMaxAddressLineIndex(); ii++) {
                        cordinateAddress = cordinateAddress.concat(", ").concat(addresses.get(0).getAddressLine(ii));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Map<String, String> params = new Hashtable<String, String>();
                // A non-null path sends the bytes of that file; otherwise the item's in-memory
                // Bitmap is compressed to PNG. The same null test later chooses which string goes
                // into CoordinateImage.
                if (item.getUrlPath() != null) {
                    String documentFilePath2 = item.getUrlPath();
                    Log.d("sgsfg", "xfbxbf" + documentFilePath2);
                    File file = new File(documentFilePath2);
                    Log.d("sgsfg", "xfbxbf" + file);
                    FileReader fr = null;
                    try {
                        fr = new FileReader(file);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (fr == null) {
                        Log.d("sgsfg", "xfbxbf" + file);
                    } else {
                        Log.d("sgsfg", "xfbxbf" + file);
                        try {
                            fr.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    if (file.length() == 0) {
                        Log.d("sgsfg", "xfbxbf" + file);
                    } else {
                        Log.d("sgsfg", "xfbxbf" + file);
                    }
                    Log.d("sgsfg", "xfbxbf" + file);
                    try {
                        // The whole file is read into memory in 11264-byte chunks and
                        // Base64-encoded with DEFAULT flags; a read failure is only printed.
                        InputStream inputStream = new FileInputStream(file);
                        byte[] buffer = new byte[11264];


                        ByteArrayOutputStream output = new ByteArrayOutputStream();

                        int bytesRead;


                        try {
                            while ((bytesRead = inputStream.read(buffer)) != -1) {
                                output.write(buffer, 0, bytesRead);
                            }
                        } finally {
                            inputStream.close();
                        }
                        byte[] bytes = output.toByteArray();

                        documentFile2 = Base64.encodeToString(bytes, Base64.DEFAULT);
                        Log.d("fhdgh", "dfhdgh" + documentFile2);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value 100 does not change the output;
                    // getBitmap must return a Bitmap on this path.
                    item.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byte_arr = stream.toByteArray();
                    encoded = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                }
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UserID", item.getRegistrationID());
                params.put("ApplicationID", item.getApplicationID());
                params.put("LatitudeMap", item.getLatitudeMap());
                params.put("LongitudeMap", item.getLongitudeMap());
                params.put("CoordinateAddress", cordinateAddress);
                if (item.getUrlPath() != null) {
                    params.put("CoordinateImage", documentFile2);
                } else {
                    params.put("CoordinateImage", encoded);
                }
                params.put("Remark", item.getRemark());
                params.put("ImageTitleID", item.getTitleId());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(1000*120, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Config.getSharedQueue(context).add(postRequest);
    }
    /**
     * Sends one inspection image row from its in-memory Bitmap, compressed to PNG at send time.
     */
    private void uploadDocument(final Document document, final Context context) {
        // The key uses the work completion id like uploadPdfDocument but has its own prefix, so an
        // image and a PDF with the same id can both be out at once.
        final String key = "image" + document.getWorkCompletionID();
        if (!pending.add(key)) {
            return;
        }
        String serverURL = "https://backend.example/app/APPData/registration.asmx/SaveEditInspectionDetails";
        StringUTF8Request postRequest = new StringUTF8Request(Request.Method.POST, serverURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pending.remove(key);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            JSONObject jObj = jsonArray.getJSONObject(0);
                            String MessageType = jObj.getString("MessageType");
                            if (MessageType.equalsIgnoreCase("Sucess"))
                            {
                                // db3 is the field, set a second time in onReceive, so the delete
                                // goes through that instance.
                                db3.deleteLocalInspectionDocument(document);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The image row is kept and sent again on a later connection event.
                        pending.remove(key);

                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<String, String>();
                String documentFile2 = null;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The whole bitmap is written as PNG into a memory stream before encoding, so the
                // request body holds the full image as Base64 text.
                document.getInspectionImage().compress(Bitmap.CompressFormat.PNG, 100, stream);
                byte[] byte_arr = stream.toByteArray();
                documentFile2 = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                params.put("UWorkReportID", document.getId());
                params.put("BenWorkReportID", document.getId());
                params.put("RequestNo", document.getRequestNumber());
                params.put("ApplicationID", document.getApplicationID());
                params.put("UpdateByRegID", document.getRegId());
                params.put("LatitudeMap", document.getLatitudeMap());
                params.put("LongitudeMap", document.getLongitudeMap());
                params.put("DocTypes", document.getDocTypes());
                params.put("DocLevels", document.getDocLevels());
                params.put("DocumentDetails", document.getDocumentDetails());
                params.put("InspectionImage", documentFile2);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 120, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Config.getSharedQueue(context).add(postRequest);
    }
}
