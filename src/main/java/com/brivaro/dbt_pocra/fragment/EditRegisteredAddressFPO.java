/*
 * Shows an editable registered-address form for a producer organisation and sends the edited
 * values to a remote registration service. It fills the text fields and four cascading spinners
 * (district, taluka, post, village) from a local preferences store. It loads each spinner's
 * choices from a lookup service as the spinner above it changes. Picking a post or village also
 * fetches a pin code or cluster code into the matching read-only-style field. Any edit that
 * differs from the stored value raises a shared "change" flag. Continue validates the form, posts
 * it, and on success writes the values back to the store and tells the host to move to another
 * pager page.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for one page of a pager hosted by an activity that implements Callback; every network
 * request it makes carries this class as its tag, so onDestroy can cancel them as one group.
 */
public class EditRegisteredAddressFPO extends Fragment {
    /**
     * Page the host is asked to show after a successful save. It is static and public, and save()
     * puts it back to 2 right after using it, so any other value set from outside lasts for only
     * one successful save.
     */
    public static int newPageNumber = 2;
    /**
     * sharedPreferences is the "user_details" store and is read only for "registration_id".
     * sharedPreferences1 is the "Registered Address Details" store, which holds the last saved
     * form values, the spinner ids and the boolean "change" flag.
     */
    private SharedPreferences sharedPreferences, sharedPreferences1;
    private Context context;
    private Activity activity;
    private View view;
    private EditText etOfficeNo, etStreetNo, etMobile1, etMobile2, etLandline, etEmail, etPan, etPinCode, etClusterCode;
    private Spinner spDistrict, spTaluka, spPost, spVillage;
    /**
     * Parallel lists. Entry i of a name list is shown in its spinner, and entry i of the matching
     * ID list is the key that is sent to the server. Entry 0 of each pair is the "select"
     * placeholder, so the spinner position can be used directly as an index into both lists.
     */
    private ArrayList<String> districts, districtsID, postID, post, villageID, village, talukas, talukasID;
    /**
     * Ids of the current spinner choices. They are set by the selection listeners and by the post
     * and taluka reloads, then sent by save() and by the lookup requests that depend on them.
     */
    private String districtId, talukaId, postId, villageId;
    /**
     * One Volley queue for the fragment. It is created lazily in onCreateView and stopped in
     * onDestroy.
     */
    private RequestQueue queue;
    public Button btnContinue;
    /**
     * Host activity cast in onAttach. It is cleared in onDetach, so a response that arrives after
     * detach finds it null.
     */
    private Callback mCallback;
    /**
     * Rebuilt by every call to validation(), so the rule set always reflects the PAN field as it
     * is at that moment.
     */
    private AwesomeValidation mAwesomeValidation;
    /**
     * Progress dialog shown only while save() is waiting for its response. It is kept so that
     * onDestroy can hide it if the fragment goes away mid-request.
     */
    private CustomProgressDialogOne customProgressDialogOne;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the form, wires every listener and starts the district request. The spinner
        // cascade then runs from the district listener as responses arrive. The text fields are
        // filled by init() before their watchers are attached, so that initial fill does not raise
        // the change flag.
        view = inflater.inflate(R.layout.registered_address_fpo, container, false);

        context = view.getContext();
        // The view's context is cast to Activity because AwesomeValidation looks up fields by id
        // within an activity; this needs the layout to be inflated inside an activity context.
        activity = (Activity) view.getContext();

        // The queue is created only if none exists, so a second onCreateView on the same instance
        // reuses the same queue.
        if (queue == null) queue = Volley.newRequestQueue(context);
        districts = new ArrayList<>();
        districtsID = new ArrayList<>();
        talukas = new ArrayList<>();
        talukasID = new ArrayList<>();
        village = new ArrayList<>();
        villageID = new ArrayList<>();
        post = new ArrayList<>();
        postID = new ArrayList<>();

        // Both stores are opened in private mode. Keys read here must match the keys written in
        // save() exactly, or restored selections will not be found.
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        sharedPreferences1 = context.getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);

        btnContinue = view.findViewById(R.id.btnContinue);
        Button btnPrevious = view.findViewById(R.id.btnPrevious);
        etOfficeNo = view.findViewById(R.id.etOfficeNo);
        etStreetNo = view.findViewById(R.id.etStreetNo);
        etPinCode = view.findViewById(R.id.etPinCode);
        etClusterCode = view.findViewById(R.id.etClusterCode);
        etMobile1 = view.findViewById(R.id.etMobile1);
        etMobile2 = view.findViewById(R.id.etMobile2);
        etLandline = view.findViewById(R.id.etLandline);
        etEmail = view.findViewById(R.id.etEmail);
        etPan = view.findViewById(R.id.etPan);
        spDistrict = view.findViewById(R.id.spDistrict);
        spTaluka = view.findViewById(R.id.spTaluka);
        spVillage = view.findViewById(R.id.spVillage);
        spPost = view.findViewById(R.id.spPost);

        // The taluka, village and post lists start holding only a placeholder. This keeps index 0
        // valid for the listeners and for reset() before any lookup response has arrived.
        talukas.add(getResources().getString(R.string.select_string));
        talukasID.add("Selelct");
        village.add(getResources().getString(R.string.select_string));
        villageID.add(getResources().getString(R.string.select_string));
        post.add(getResources().getString(R.string.select_string));
        postID.add(getResources().getString(R.string.select_string));

        // Must run after the findViewById calls above, because it writes into those fields and
        // label views.
        init();

        // Request a string response from the provided URL.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetCityPoCRA",
                new Response.Listener<String>() {
                    // Rebuilds the district list from a JSON array of objects that each carry
                    // "Value" (display name) and "KeyID" (id). Example: a reply of two objects
                    // gives three entries, with the placeholder at 0 and the two districts at 1
                    // and 2.
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Both lists are cleared and re-seeded together so names and ids stay
                            // aligned by index even if this response arrives more than once.
                            districts.clear();
                            districtsID.clear();
                            districts.add(getResources().getString(R.string.select_string));
                            districtsID.add(getResources().getString(R.string.select_string));

                            // A reply that is not a JSON array throws JSONException. The catch
                            // only logs it, leaving the lists holding just the placeholder, and no
                            // adapter is set in that case.
                            JSONArray json = new JSONArray(response);

                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);

                                districts.add(obj.getString("Value"));
                                districtsID.add(obj.getString("KeyID"));
                            }

                            // A new adapter plus setSelection makes the spinner report a selection
                            // once it is laid out. That fires the district listener and starts the
                            // taluka request, which is how a saved address is restored level by
                            // level.
                            spDistrict.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
                            // Restores the stored district by looking up its id in districtsID. An
                            // empty stored id is passed when nothing has been saved yet.
                            spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id", ""), districtsID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the spinner still gets an adapter holding
                        // only the placeholder, so it is never left without items.
                        districts.clear();
                        districtsID.clear();
                        districts.add(getResources().getString(R.string.select_string));
                        districtsID.add(getResources().getString(R.string.select_string));
                        spDistrict.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, districts));
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            // Form fields of the POST body. Hashtable rejects null keys and values, so every value
            // put here must be non-null when the request is sent.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // Fixed state id sent with every district lookup.
                params.put("State_ID", "27");
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A timeout of 120000 ms (two minutes). With a retry count of -1, Volley's
        // DefaultRetryPolicy has no attempt left after the first failure, so a timeout goes
        // straight to the error listener. The tag marks the request for cancellation in onDestroy.
        stringRequest.setTag(EditRegisteredAddressFPO.class);
        queue.add(stringRequest);

        // Top of the cascade. A real district choice loads its talukas. Choosing the placeholder
        // empties the taluka list back to the placeholder, and the taluka listener then clears
        // post and village in turn.
        spDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                // Raises the change flag when the picked id differs from the stored one. Example:
                // with "district_id" stored as "5", picking the entry whose KeyID is "7" sets
                // "change" to true. With nothing stored, the default is the placeholder text,
                // which equals placeholder id 0, so landing on the placeholder does not count as a
                // change.
                if (!sharedPreferences1.getString("district_id", getResources().getString(R.string.select_string)).equalsIgnoreCase(districtsID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                // The check is on the shown text compared case-insensitively with the placeholder
                // string. Any server entry whose name matches that string is treated as "nothing
                // selected".
                if (!spDistrict.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    // Stored before the request is built, because getPosts() and getVillages()
                    // read districtId later when their own parameters are built.
                    districtId = districtsID.get(position);

                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetTaluka",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // The taluka lists are rebuilt from scratch and talukaId
                                        // is reset to the placeholder. A taluka chosen under the
                                        // previous district can no longer be sent by save() until
                                        // the user, or the restore below, picks a new one.
                                        talukas.clear();
                                        talukasID.clear();
                                        talukasID.add(getResources().getString(R.string.select_string));
                                        talukaId = getResources().getString(R.string.select_string);
                                        talukas.add(getResources().getString(R.string.select_string));

                                        JSONArray json = new JSONArray(response);

                                        for (int i = 0; i < json.length(); i++) {
                                            JSONObject obj = json.getJSONObject(i);

                                            talukas.add(obj.getString("Value"));
                                            talukasID.add(obj.getString("KeyID"));
                                        }

                                        spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                                        // Restores the stored taluka if its id is in the new list.
                                        // The resulting selection fires the taluka listener, which
                                        // continues the cascade to post and village.
                                        spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("taluka_id", getResources().getString(R.string.select_string)), talukasID));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // On error the adapter is set from whatever the taluka list
                                    // already holds, which may still be the previous district's
                                    // talukas or only the placeholder.
                                    spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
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
                            // getParams runs when Volley sends the request, not when it is built.
                            // It reads the id through the captured position, so it assumes
                            // districtsID is not rebuilt in between.
                            params.put("City_ID", districtsID.get(position));
                            params.put("Lang", getResources().getString(R.string.lang));
                            return params;
                        }
                    };

                    // Add the request to the RequestQueue.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(EditRegisteredAddressFPO.class);
                    queue.add(stringRequest);
                } else {
                    // Placeholder chosen. Only the taluka pair is reset here; the new adapter
                    // lands on the placeholder, and the taluka listener then resets post and
                    // village.
                    talukas.clear();
                    talukas.add(getResources().getString(R.string.select_string));

                    talukasID.clear();
                    talukasID.add(getResources().getString(R.string.select_string));

                    spTaluka.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, talukas));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Middle of the cascade. A real taluka starts getPosts(), which in turn starts
        // getVillages(). The placeholder resets both lower spinners so no post or village from
        // another taluka stays selectable.
        spTaluka.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                // Same change test as the district listener, against the stored "taluka_id".
                if (!sharedPreferences1.getString("taluka_id", getResources().getString(R.string.select_string)).equalsIgnoreCase(talukasID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spTaluka.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    talukaId = talukasID.get(position);
                    // talukaId must be set first, because getPosts() and getVillages() send it as
                    // "TalukaID".
                    getPosts();
                } else {
                    // The post and village pairs are cleared together with their adapters. Their
                    // listeners then land on the placeholder, which also clears the pin code and
                    // cluster code fields.
                    post.clear();
                    post.add(getResources().getString(R.string.select_string));

                    postID.clear();
                    postID.add(getResources().getString(R.string.select_string));

                    spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));

                    village.clear();
                    village.add(getResources().getString(R.string.select_string));

                    villageID.clear();
                    villageID.add(getResources().getString(R.string.select_string));

                    spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a real village fetches that village's cluster code into etClusterCode. The
        // placeholder clears the field.
        spVillage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                // Change test against the stored "village_id".
                if (!sharedPreferences1.getString("village_id", getResources().getString(R.string.select_string)).equalsIgnoreCase(villageID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spVillage.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    villageId = villageID.get(position);

                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetVillageWiseCluster",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        // Only the first object of the reply is used, and its
                                        // "Value" becomes the cluster code. An empty array makes
                                        // getJSONObject(0) throw JSONException, which lands in the
                                        // catch and clears the field.
                                        JSONArray json = new JSONArray(response);

                                        JSONObject obj = json.getJSONObject(0);
                                        etClusterCode.setText(obj.getString("Value"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Clearing on a bad reply means a stale code from an
                                        // earlier village is never left in the field.
                                        etClusterCode.setText("");
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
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

                    // Add the request to the RequestQueue.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(EditRegisteredAddressFPO.class);
                    queue.add(stringRequest);
                } else {
                    // The placeholder has no cluster code, so the field is emptied.
                    etClusterCode.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Choosing a real post fetches its pin code into etPinCode, following the same pattern as
        // the village lookup. The placeholder clears the field.
        spPost.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {
                // Change test against the stored "post_id".
                if (!sharedPreferences1.getString("post_id", getResources().getString(R.string.select_string)).equalsIgnoreCase(postID.get(position))) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
                if (!spPost.getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string))) {
                    postId = postID.get(position);

                    StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetPostWisePin",
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    try {
                                        JSONArray json = new JSONArray(response);

                                        // The first object's "Value" is taken as the pin code. An
                                        // empty or malformed reply is caught below and empties the
                                        // field.
                                        JSONObject obj = json.getJSONObject(0);
                                        etPinCode.setText(obj.getString("Value"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        etPinCode.setText("");
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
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

                    // Add the request to the RequestQueue.
                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    stringRequest.setTag(EditRegisteredAddressFPO.class);
                    queue.add(stringRequest);
                } else {
                    etPinCode.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });



        // Validation rules are rebuilt right before checking, so a PAN typed or cleared since the
        // last check is judged correctly. save() runs only when every rule passes.
        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validation();
                if (mAwesomeValidation.validate()) {
                    save();
                }
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always returns the host pager to page 0. Nothing is saved and the change flag is
                // left as it is.
                mCallback.setViewPagerCurrentPage(0);
            }
        });

        // Each watcher below compares the field's current text with its stored value, ignoring
        // case, and raises "change" on any difference. The flag is never lowered here; only a
        // successful save() sets it back to false, so typing a value back to its stored text
        // leaves the flag raised.
        etOfficeNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The stored default is the empty string. With nothing saved, any non-empty text
                // raises the flag.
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
                if (!sharedPreferences1.getString("land_line", "").equalsIgnoreCase(etLandline.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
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
                if (!sharedPreferences1.getString("email", "").equalsIgnoreCase(etEmail.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Same pattern for the PAN field, keyed "pan". Because the comparison ignores case,
        // changing only upper or lower case does not raise the flag.
        etPan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!sharedPreferences1.getString("pan", "").equalsIgnoreCase(etPan.getText().toString())) {
                    sharedPreferences1.edit().putBoolean("change", true).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The inflated view is also kept in the view field, because init() looks up the label
        // views through it.
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement Callback, so any
        // activity that hosts this fragment must implement it.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached host is not held. The Previous button and a successful save both
        // call through it, so they assume the fragment is attached.
        mCallback = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides a save() dialog that is still showing, so it is not left on screen after the
        // fragment is gone.
        if (customProgressDialogOne != null) {
            customProgressDialogOne.hideCustomDialog();
        }
        // Cancels every queued or running request tagged with this class, so no listener runs
        // against the destroyed views. Every request in this fragment sets that tag, so getTag()
        // is non-null here.
        queue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag().equals(EditRegisteredAddressFPO.class);
            }
        });
        // Stops the queue's dispatchers. A later onCreateView on the same instance would reuse
        // this stopped queue, because the lazy creation only checks for null.
        queue.stop();
    }

    private void save() {
        // A new dialog is made on each call and the field keeps only the latest one. It is shown
        // before the request is queued and hidden in both listeners.
        customProgressDialogOne = new CustomProgressDialogOne(context);
        customProgressDialogOne.showCustomDialog();

        // Request a string response from the provided URL.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/registration.asmx/OtherRegisteredAddress",
                new Response.Listener<String>() {
                    // Handles a JSON array whose first object holds "MessageType" and "Message".
                    // Only a MessageType containing "Sucess" counts as success.
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The dialog is hidden before parsing, so it is closed even when the
                            // reply turns out to be malformed.
                            customProgressDialogOne.hideCustomDialog();
                            JSONArray json = new JSONArray(response);

                            JSONObject obj = json.getJSONObject(0);

                            if (obj.getString("MessageType").contains("Sucess")) {
                                // On success the change flag is lowered and every sent value is
                                // stored under the same keys that init(), reset() and the change
                                // tests read. Shown names go under the plain keys and ids go under
                                // the "_id" keys. Each edit is applied on its own.
                                sharedPreferences1.edit().putBoolean("change", false).apply();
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
                                sharedPreferences1.edit().putString("email", etEmail.getText().toString()).apply();
                                sharedPreferences1.edit().putString("pan", etPan.getText().toString()).apply();
                                // Moves the host pager to newPageNumber and then sets it back to
                                // 2, so the default target for the next save is always page 2.
                                mCallback.setViewPagerCurrentPage(newPageNumber);
                                newPageNumber = 2;
                            } else {
                                // The server's own message is shown, and the form stays as it is
                                // with the change flag unchanged.
                                Config.alertDialog(context, obj.getString("Message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply is reported with the same message as a network
                            // failure.
                            Config.alertDialog(context, getResources().getString(R.string.err_internet1));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or server error: the dialog is closed and the same generic error
                        // is shown. No stored value is touched.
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
                // The body carries the registration id from "user_details" plus every form value.
                // The four spinner ids come from the listener fields, and validation has made sure
                // all four spinners hold a real choice before this runs.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", getResources().getString(R.string.security_key));
                // When no registration id is stored, an empty string is sent rather than null,
                // which Hashtable would reject.
                params.put("PoRegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("OfficeNo", etOfficeNo.getText().toString());
                params.put("StreetNo", etStreetNo.getText().toString());
                params.put("District", districtId);
                params.put("Taluka", talukaId);
                params.put("Post", postId);
                params.put("PinCode", etPinCode.getText().toString());
                params.put("Village", villageId);
                params.put("CLUSTERCODE", etClusterCode.getText().toString());
                params.put("Mobile1", etMobile1.getText().toString());
                params.put("Mobile2", etMobile2.getText().toString());
                params.put("LandlineNo", etLandline.getText().toString());
                params.put("EmailId", etEmail.getText().toString());
                params.put("PanNo", etPan.getText().toString());
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditRegisteredAddressFPO.class);
        queue.add(stringRequest);
    }

    /**
     * Puts every field and spinner back to the last saved values by reopening the store and
     * reading each key again. Spinners whose lists have not loaded yet are looked up in the lists
     * as they stand, which may hold only the placeholder.
     */
    public void reset() {
        sharedPreferences1 = context.getSharedPreferences("Registered Address Details", Context.MODE_PRIVATE);
        etOfficeNo.setText(sharedPreferences1.getString("office_no", ""));
        etStreetNo.setText(sharedPreferences1.getString("street_no", ""));
        etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
        etLandline.setText(sharedPreferences1.getString("land_line", ""));
        etEmail.setText(sharedPreferences1.getString("email", ""));
        etPan.setText(sharedPreferences1.getString("pan", ""));
        etPinCode.setText(sharedPreferences1.getString("pin_code", ""));
        etClusterCode.setText(sharedPreferences1.getString("cluster_code", ""));
        // Setting the district first and the lower spinners after relies on the lists already
        // loaded. A changed district selection fires its listener and reloads the lower lists,
        // which then restore their own stored ids.
        spDistrict.setSelection(Config.getIndex(sharedPreferences1.getString("district_id", getResources().getString(R.string.select_string)), districtsID));
        spTaluka.setSelection(Config.getIndex(sharedPreferences1.getString("taluka_id", getResources().getString(R.string.select_string)), talukasID));
        spPost.setSelection(Config.getIndex(sharedPreferences1.getString("post_id", getResources().getString(R.string.select_string)), postID));
        spVillage.setSelection(Config.getIndex(sharedPreferences1.getString("village_id", getResources().getString(R.string.select_string)), villageID));

        // Only rebuilds the rule set; nothing is checked until validate() is called from the
        // Continue button.
        validation();
    }

    /**
     * Fills the free-text fields from the store and sets the required-field labels. The pin code,
     * cluster code and spinner choices are left to the lookup responses.
     */
    private void init() {
        etOfficeNo.setText(sharedPreferences1.getString("office_no", ""));
        etStreetNo.setText(sharedPreferences1.getString("street_no", ""));
        etMobile1.setText(sharedPreferences1.getString("mobile1", ""));
        etMobile2.setText(sharedPreferences1.getString("mobile2", ""));
        etLandline.setText(sharedPreferences1.getString("land_line", ""));
        etEmail.setText(sharedPreferences1.getString("email", ""));
        etPan.setText(sharedPreferences1.getString("pan", ""));

        // From API level N, fromHtml takes an explicit mode and the one-argument form is
        // deprecated. Both branches build the same label: the localised field name in bold colour
        // followed by a coloured superscript asterisk marking the field as required.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) view.findViewById(R.id.txtOfficeNo)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.office_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtDistrict)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.district) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtTaluka)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.taluka) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPost)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.post) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtPinCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.pin_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtVillage)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.village) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtClusterCode)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.cluster_code) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
            ((TextView) view.findViewById(R.id.txtMobile1)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.mobile1) + "</b></font> <font color=#ed5564><sup>*</sup></font>", Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) view.findViewById(R.id.txtOfficeNo)).setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.office_no) + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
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
     * Builds a new rule set each time. There are five fixed rules: the office number and the four
     * spinners. A sixth rule, for the PAN format, is added only while the PAN field is not empty.
     */
    private void validation() {
        mAwesomeValidation = new AwesomeValidation(ValidationStyle.BASIC);

        // An empty PAN is allowed. A non-empty one must be five capital letters, four digits and
        // one capital letter; for example "ABCDE1234F" passes and "abcde1234f" fails, because the
        // regex is case-sensitive.
        if (!etPan.getText().toString().equalsIgnoreCase("")) {
            mAwesomeValidation.addValidation(activity, R.id.etPan, "[A-Z]{5}[0-9]{4}[A-Z]{1}", R.string.err_Pan);
        }

        // Custom spinner rule: it passes only when something is selected and the shown text is not
        // the placeholder. Each of the four spinner rules below uses the same three callbacks and
        // differs only in the spinner id and the error string.
        mAwesomeValidation.addValidation(activity, R.id.spVillage, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                // The selected row view is the spinner's TextView, taken from
                // R.layout.spinner_item. It is null when the spinner has no items or has not been
                // laid out yet, in which case no error is shown.
                TextView selectedItemView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedItemView == null) return;
                selectedItemView.setError(validationHolder.getErrMsg());
                // The row is marked red with the error message, and the spinner is made focusable
                // so requestFocus can move the user to it.
                selectedItemView.setTextColor(Color.RED);

                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                // Undoes the error mark by clearing the error and setting the text back to black.
                // This also does nothing while the selected row view is null.
                TextView selectedItemView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedItemView == null) return;
                selectedItemView.setError(null);
                selectedItemView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_village);

        // Post must be chosen; error text R.string.err_sp_post.
        mAwesomeValidation.addValidation(activity, R.id.spPost, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView selectedItemView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedItemView == null) return;
                selectedItemView.setError(validationHolder.getErrMsg());
                selectedItemView.setTextColor(Color.RED);

                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView selectedItemView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedItemView == null) return;
                selectedItemView.setError(null);
                selectedItemView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_post);

        // Taluka must be chosen; error text R.string.err_sp_taluka.
        mAwesomeValidation.addValidation(activity, R.id.spTaluka, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView selectedItemView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedItemView == null) return;
                selectedItemView.setError(validationHolder.getErrMsg());
                selectedItemView.setTextColor(Color.RED);

                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView selectedItemView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedItemView == null) return;
                selectedItemView.setError(null);
                selectedItemView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_taluka);

        // District must be chosen; error text R.string.err_sp_district.
        mAwesomeValidation.addValidation(activity, R.id.spDistrict, new CustomValidation() {
            @Override
            public boolean compare(ValidationHolder validationHolder) {
                return ((Spinner) validationHolder.getView()).getSelectedItem() != null && !((Spinner) validationHolder.getView()).getSelectedItem().toString().equalsIgnoreCase(getResources().getString(R.string.select_string));
            }
        }, new CustomValidationCallback() {
            @Override
            public void execute(ValidationHolder validationHolder) {
                TextView selectedItemView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedItemView == null) return;
                selectedItemView.setError(validationHolder.getErrMsg());
                selectedItemView.setTextColor(Color.RED);

                ((Spinner) validationHolder.getView()).setFocusable(true);
                ((Spinner) validationHolder.getView()).setFocusableInTouchMode(true);
                ((Spinner) validationHolder.getView()).requestFocus();
            }
        }, new CustomErrorReset() {
            @Override
            public void reset(ValidationHolder validationHolder) {
                TextView selectedItemView = (TextView) ((Spinner) validationHolder.getView()).getSelectedView();
                if (selectedItemView == null) return;
                selectedItemView.setError(null);
                selectedItemView.setTextColor(Color.BLACK);
            }
        }, R.string.err_sp_district);

        // The office number must contain at least one non-whitespace character. For example, "  12
        // " passes and "   " fails. (?m) lets ^ and $ match at line breaks in multi-line input.
        mAwesomeValidation.addValidation(activity, R.id.etOfficeNo, "(?m)^\\s*\\S+[\\s\\S]*$", R.string.err_house_no);
    }

    /**
     * Loads the posts for the current district and taluka. Each response, success or error, then
     * starts getVillages(), so the village list is reloaded only after the post request completes.
     */
    private void getPosts() {
        // Request a string response from the provided URL.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetPostMaster",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Villages are requested before the post list is rebuilt, and also
                            // from the error listener, so a failed or malformed post reply still
                            // starts the village reload.
                            getVillages();
                            post.clear();
                            postID.clear();

                            // context.getResources() is used here instead of the fragment's
                            // getResources(); it gives the same placeholder text. postId is reset
                            // with the list, so a post from the previous taluka cannot be sent.
                            postID.add(context.getResources().getString(R.string.select_string));
                            postId = context.getResources().getString(R.string.select_string);
                            post.add(context.getResources().getString(R.string.select_string));

                            JSONArray json = new JSONArray(response);

                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);

                                post.add(obj.getString("Value"));
                                postID.add(obj.getString("KeyID"));
                            }

                            spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
                            // Restores the stored post when its id is in the new list. The
                            // resulting selection fires the post listener, which fetches the pin
                            // code.
                            spPost.setSelection(Config.getIndex(sharedPreferences1.getString("post_id", getResources().getString(R.string.select_string)), postID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error, the adapter is rebuilt from whatever post list is already
                        // held.
                        getVillages();
                        spPost.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, post));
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
                // districtId and talukaId are read when the request is sent. Both have been set by
                // the listeners before getPosts() is called, which keeps them non-null for the
                // Hashtable.
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditRegisteredAddressFPO.class);
        queue.add(stringRequest);
    }

    /**
     * Loads the villages for the current district and taluka, using the same parameters as
     * getPosts(). The result fills the village spinner and restores the stored village.
     */
    private void getVillages() {
        // Request a string response from the provided URL.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://dbt-api.example/app/APPData/CommanAPI.asmx/GetVillage",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Entry 0 is copied and put back at the head of both lists, so the
                            // placeholder survives the rebuild. It relies on the village list
                            // never being empty, which holds because every path that clears it
                            // adds the placeholder back.
                            String temp = village.get(0);
                            village.clear();
                            villageID.clear();

                            villageID.add(temp);
                            village.add(temp);

                            JSONArray json = new JSONArray(response);

                            for (int i = 0; i < json.length(); i++) {
                                JSONObject obj = json.getJSONObject(i);

                                village.add(obj.getString("Value"));
                                villageID.add(obj.getString("KeyID"));
                            }

                            spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
                            // The resulting selection fires the village listener, which fetches
                            // the cluster code.
                            spVillage.setSelection(Config.getIndex(sharedPreferences1.getString("village_id", getResources().getString(R.string.select_string)), villageID));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On error, the village spinner is rebuilt from whatever list is already
                        // held, which may be only the placeholder.
                        spVillage.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, R.id.customSpinnerItem, village));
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
                // The same district and taluka ids as the post request, read when this request is
                // sent.
                params.put("City_ID", districtId);
                params.put("TalukaID", talukaId);
                params.put("Lang", getResources().getString(R.string.lang));
                return params;
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setTag(EditRegisteredAddressFPO.class);
        queue.add(stringRequest);
    }
}
