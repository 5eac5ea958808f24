/*
 * Shows land records in a two-level list: each group is a Header, and its children are the Child
 * entries stored in a map under that header's land ID. The static flag picks the mode. Mode 1
 * shows the view, delete and update controls, and mode 2 shows only a view control with a
 * different label. A confirmed delete posts to a remote service through a shared Volley queue. On
 * success it removes the row from the backing list, shows llDeleteSuccess, refreshes the list and
 * stores the returned LandStatus in preferences. The host must call onStop to drop this adapter's
 * pending requests.
 */
package com.brivaro.dbt_pocra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.beneficiary.FarmerEditProfile;
import com.brivaro.dbt_pocra.data.Child;
import com.brivaro.dbt_pocra.data.Header;
import com.brivaro.dbt_pocra.util.AppLogger;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.StringUTF8Request;
import com.brivaro.dbt_pocra.util.WebActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Static, so one value governs every instance. Only 1 and 2 change the controls, and any other
     * value leaves the inflated layout's defaults.
     */
    public static int flag = 0;
    private Context _context;
    private ArrayList<Header> _listDataHeader;
    /**
     * Each header's land ID must have an entry here, or getChild and getChildrenCount throw a
     * NullPointerException.
     */
    private HashMap<String, ArrayList<Child>> _listDataChild;
    private SharedPreferences sharedPreferences;
    private CustomProgressDialogOne customProgressDialogOne;
    /**
     * Assigned from outside this class. It must be set before a delete succeeds, because the
     * success path makes it visible.
     */
    public LinearLayout llDeleteSuccess;

    private RequestQueue queue;

    // Constructor
    public ExpandableListAdapter(Context context, ArrayList<Header> listDataHeader,
                                 HashMap<String, ArrayList<Child>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        // All adapters share one queue. onStop cancels only the requests this adapter tagged.
        queue = Config.getSharedQueue(_context);

    }

    @Override
    public Object getChild(int groupPosition, int childPositon) {
        // Two-step lookup: the header at the group position gives the land ID, which selects that
        // group's child list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getLandID())
                .get(childPositon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions are used as ids, so ids shift when a row is removed; hasStableIds returns
        // false to match.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final Child child = (Child) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_item,
                    null);
        }

        LinearLayout llChild = (LinearLayout) convertView.findViewById(R.id.llChild);
        TextView txtSurveyNo = (TextView) convertView.findViewById(R.id.lblListItem1);
        TextView txtArea = (TextView) convertView.findViewById(R.id.lblListItem2);
        TextView txtAre = (TextView) convertView.findViewById(R.id.lblListItem3);
        LinearLayout llImages = (LinearLayout) convertView.findViewById(R.id.llImages);

        TextView txtView = (TextView) convertView.findViewById(R.id.imgView);
        TextView txtDelete = (TextView) convertView.findViewById(R.id.imgEdit);
        TextView txtUpdate = (TextView) convertView.findViewById(R.id.tvUpdate);

        // In mode 1 the update control appears only when the child has a non-empty update link, so
        // getUpDateLink must not return null.
        if (flag == 1) {
            llImages.setVisibility(View.VISIBLE);

            if (child.getUpDateLink().length() > 0) {
                txtUpdate.setVisibility(View.VISIBLE);
            } else {
                txtUpdate.setVisibility(View.GONE);
            }
        }
        // In mode 2 the row is view-only, and the view control is relabelled for 7/12 extracts.
        if (flag == 2) {
            llImages.setVisibility(View.VISIBLE);
            txtDelete.setVisibility(View.GONE);

            txtView.setText("View " + _context.getResources().getString(R.string._712_extracts));
        }

        txtSurveyNo.setText(child.getSurvey());
        txtArea.setText(child.getHectare());
        txtAre.setText(child.getAre());

        // This control deletes the land entry after a yes/no confirmation. Back and outside
        // touches cannot dismiss the dialog.
        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
                alertDialogBuilder.setMessage(_context.getResources()
                        .getString(R.string.delete_message))
                        .setTitle(R.string.app_name);

                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // Removes from this group's child list at childPosition, while the
                                // server is told the child's own land ID.
                                deleteLand(child.getLandID(), _listDataChild.get(_listDataHeader.get(groupPosition).getLandID()),
                                        childPosition);

                            }
                        })
                        .setNegativeButton(R.string.alert_no,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });

        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The match ignores case, so "x.PDF" also counts. PDFs go to any viewer as
                // a full URL, and other files go to ImageActivity with the bare path.
                if (child.getFile712().toLowerCase().endsWith(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example" + child.getFile712()));
                    Config.startViewer(_context, intent);

                } else {
                    Intent intent = new Intent(_context, ImageActivity.class)
                            .putExtra("url", child.getFile712());
                    _context.startActivity(intent);
                }
            }
        });

        // Opens the child's update link in WebActivity. The button is visible only in mode 1 with
        // a non-empty link.
        txtUpdate.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(_context, WebActivity.class);
                intent.putExtra("url", child.getUpDateLink());
                _context.startActivity(intent);
            }
        });

        // Only a group's last child gets bottom padding, which separates the group from the next
        // one. At density 2.0 the margin is (2.0 + 0.5) * 10 = 25 px.
        if (childPosition == getChildrenCount(groupPosition) - 1) {

            int dpValue = 10; // margin in dips
            float d = _context.getResources().getDisplayMetrics().density;
            int margin = (int) ((d + 0.5f) * dpValue); // margin in pixels

            llChild.setPadding(0, 0, 0, margin);
        } else {
            llChild.setPadding(0, 0, 0, 0);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Throws if the header's land ID has no entry in the child map.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition).getLandID()).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Header header = (Header) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group,
                    null);
        }

        LinearLayout llGroup = (LinearLayout) convertView.findViewById(R.id.llGroup);
        TextView txtKhata = (TextView) convertView.findViewById(R.id.txtKhataKramank);
        TextView txt8A_Hectare = (TextView) convertView.findViewById(R.id.txt8AHectare);
        TextView txt8A_Are = (TextView) convertView.findViewById(R.id.txt8A_Are);
        TextView txtVillage = (TextView) convertView.findViewById(R.id.txtVillage);
        TextView txtDistrict = (TextView) convertView.findViewById(R.id.txtDistrict);
        TextView txtTaluka = (TextView) convertView.findViewById(R.id.txtTaluka);
        TextView txtView = (TextView) convertView.findViewById(R.id.imgView);
        TextView txtDelete = (TextView) convertView.findViewById(R.id.imgEdit);
        TextView txtUpdate = (TextView) convertView.findViewById(R.id.tvUpdate);

        // An expanded group has no bottom padding because its children follow directly. A
        // collapsed group gets the same margin as a last child, so the gap between groups matches
        // in both states.
        if (isExpanded) {
            llGroup.setPadding(0, 0, 0, 0);

        } else {
            int dpValue = 10; // margin in dips
            float d = _context.getResources().getDisplayMetrics().density;
            int margin = (int) ((d + 0.5f) * dpValue); // margin in pixels

            llGroup.setPadding(0, 0, 0, margin);
        }

        // Mode 1 shows delete and view on the header, and shows update only for a non-empty header
        // link.
        if (flag == 1) {
            txtDelete.setVisibility(View.VISIBLE);
            txtView.setVisibility(View.VISIBLE);

            if (header.getUpDateLink().length() > 0) {
                txtUpdate.setVisibility(View.VISIBLE);
            } else {
                txtUpdate.setVisibility(View.GONE);
            }
        }
        // Mode 2 shows the view control with a fixed label and leaves delete as inflated.
        if (flag == 2) {
            txtView.setVisibility(View.VISIBLE);
            txtView.setText("View 8A Form");
        }

        // Html.fromHtml with a mode flag exists only from API 24, so older devices use the
        // one-argument form. Every field below uses the same pattern: a bold blue label, then the
        // value in grey.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtKhata.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string._8A_khata_kramank) +
                    ": </b></font><font color='#607D8B'>" + header.getAccount() + "</font>", Html.FROM_HTML_MODE_LEGACY)));
        } else {
            txtKhata.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string._8A_khata_kramank) +
                    ": </b></font><font color='#607D8B'>" + header.getAccount() + "</font>")));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt8A_Hectare.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.hectare) +
                    ": </b></font><font color='#607D8B'>" + header.getHectare() + "</font>", Html.FROM_HTML_MODE_LEGACY)));
        } else {
            txt8A_Hectare.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.hectare) +
                    ": </b></font><font color='#607D8B'>" + header.getHectare() + "</font>")));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txt8A_Are.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.are) +
                    ": </b></font><font color='#607D8B'>" + header.getAre() + "</font>", Html.FROM_HTML_MODE_LEGACY)));
        } else {
            txt8A_Are.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.are) +
                    ": </b></font><font color='#607D8B'>" + header.getAre() + "</font>")));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtVillage.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.village) +
                    ": </b></font><font color='#607D8B'>" + header.getVillage() + "</font>", Html.FROM_HTML_MODE_LEGACY)));
        } else {
            txtVillage.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.village) +
                    ": </b></font><font color='#607D8B'>" + header.getVillage() + "</font>")));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDistrict.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.district) +
                    ": </b></font><font color='#607D8B'>" + header.getDistrict() + "</font>", Html.FROM_HTML_MODE_LEGACY)));
        } else {
            txtDistrict.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.district) +
                    ": </b></font><font color='#607D8B'>" + header.getDistrict() + "</font>")));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtTaluka.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.taluka) +
                    ": </b></font><font color='#607D8B'>" + header.getTaluka() + "</font>", Html.FROM_HTML_MODE_LEGACY)));
        } else {
            txtTaluka.setText(new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + _context.getResources().getString(R.string.taluka) +
                    ": </b></font><font color='#607D8B'>" + header.getTaluka() + "</font>")));
        }

        // Same routing as for children, using the group's 8A form file.
        txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same rule as for children: only a ".pdf" ending, in
                // any case, opens outside the app.
                if (header.getFileFORM8A().toLowerCase().endsWith(".pdf")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://files.example" + header.getFileFORM8A()));
                    Config.startViewer(_context, intent);

                } else {
                    Intent intent = new Intent(_context, ImageActivity.class)
                            .putExtra("url", header.getFileFORM8A());
                    _context.startActivity(intent);
                }
            }
        });

        txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);
                alertDialogBuilder.setMessage(_context.getResources()
                        .getString(R.string.delete_message))
                        .setTitle(R.string.app_name);

                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                // A group delete removes the header at groupPosition from the
                                // header list. Its child list stays in the map under the old land
                                // ID.
                                deleteLand(header.getLandID(), _listDataHeader,
                                        groupPosition);
                            }
                        })
                        .setNegativeButton(R.string.alert_no,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {

                                        dialog.dismiss();
                                    }
                                });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
        });

        // Opens the header's update link in WebActivity.
        txtUpdate.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(_context, WebActivity.class);
                intent.putExtra("url", header.getUpDateLink());
                _context.startActivity(intent);
            }
        });


        return convertView;
    }

    /**
     * LandList is the list that holds the row, either the header list or one group's child list,
     * and position is that row's index in it. The progress dialog opens before the request and is
     * closed by whichever listener fires.
     */
    private void deleteLand(final String landID, final ArrayList LandList, final int position) {

        customProgressDialogOne = new CustomProgressDialogOne(_context);
        customProgressDialogOne.showCustomDialog();

        // Request a string response from the provided URL.
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, "https://api.example/app/APPData/registration.asmx/RemoveLandDetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Hidden first, so the dialog closes even if the response then fails to parse.
                    customProgressDialogOne.hideCustomDialog();

                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    // Reads the first object of a JSON array, and success is a substring match
                    // against the literal. Any other MessageType shows the server's Message in an
                    // alert and leaves the list unchanged.
                    if (jsonObject.getString("MessageType").contains("Sucess")) {
                        LandList.remove(position);
                        llDeleteSuccess.setVisibility(View.VISIBLE);
                        ExpandableListAdapter.this.notifyDataSetChanged();
                        // The returned LandStatus is always saved. A value of "NO", in any case,
                        // is re-saved as exactly "NO", sets FarmerEditProfile.changeLandStatus and
                        // moves the host's pager to page 0.
                        sharedPreferences.edit().putString("LandStatus", jsonObject.getString("LandStatus")).apply();
                        if (jsonObject.getString("LandStatus").equalsIgnoreCase("NO")) {
                            sharedPreferences.edit().putString("LandStatus", "NO").apply();
                            FarmerEditProfile.changeLandStatus = true;
                            ((FarmerEditProfile) _context).setViewPagerCurrentPage(0);
                        }
                    } else {
                        Config.alertDialog(_context, jsonObject.getString("Message"));
                    }
                } catch (Exception e) {
                    AppLogger.appendLog(e.getMessage());
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures close the dialog and are logged, with no message shown to the
                // user.
                customProgressDialogOne.hideCustomDialog();
                AppLogger.appendLog(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Returns the parent's headers unchanged, so no extra headers are sent.
                Map<String, String> headers = super.getHeaders();
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Hashtable rejects null values, so a null landID makes building the params throw.
                // A missing registration_id is sent as an empty string.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", _context.getResources().getString(R.string.security_key));
                params.put("LandID", landID);
                params.put("RegistrationID", sharedPreferences.getString("registration_id", ""));
                params.put("Lang", _context.getResources().getString(R.string.lang));
                return params;
            }
        };

        // Uses a 120000 ms (two-minute) timeout. With a retry count of -1, Volley's
        // DefaultRetryPolicy has no attempt left after the first, so the request is never retried.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000, -1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The adapter tag lets onStop cancel just this adapter's requests.
        stringRequest.setTag(this);
        queue.add(stringRequest);


    }

    /**
     * Cancels only requests tagged with this adapter, compared by identity, and leaves other users
     * of the shared queue untouched.
     */
    public void onStop() {
        if (queue != null)
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return request.getTag() == ExpandableListAdapter.this;
                }
            });
    }

    @Override
    public boolean hasStableIds() {
        // False because ids are positions, which change after a delete.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row accepts selection.
        return true;
    }
}
