/*
 * Lists uploaded work-completion documents, with view and delete actions on each row. Viewing
 * sends names ending in .pdf to an external viewer through Config.startViewer. Other files open in
 * ImageActivity, either through a url extra or, in report mode, by passing the Document through
 * MySingleton. Deleting asks for confirmation, then posts the record's WorkCompletionID and a
 * security key to a remote service; on success the row is removed locally and the owner's success
 * banner is shown. Requests are tagged with this adapter so that onStop can cancel every request
 * still in flight together.
 */
package com.brivaro.dbt_pocra.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Document;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.CustomProgressDialogOne;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.StringUTF8Request;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class DocumentAdapter extends RecyclerView.Adapter<DocumentAdapter.MyViewHolder> {
    private Activity activity;
    private ArrayList<Document> documents;
    /**
     * Public banner that the owner must assign before a delete succeeds; the success callback
     * makes it visible without a null check.
     */
    public LinearLayout llSuccessMessage;
    /**
     * A value of 1 hides the delete action on every row; any other value shows it while the
     * network is available.
     */
    public int flag = 0;
    private CustomProgressDialogOne customProgressDialogOne;
    private RequestQueue queue;
    /**
     * When true, the date header is relabelled and non-PDF documents go to ImageActivity as a
     * whole record instead of a url.
     */
    public boolean report;

    public DocumentAdapter(Activity activity, ArrayList<Document> documents) {
        this.activity = activity;
        this.documents = documents;
        customProgressDialogOne = new CustomProgressDialogOne(activity);
        // Shared queue from Config, which is why cancelling in onStop selects requests by tag.
        queue = Config.getSharedQueue(activity);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = activity.getLayoutInflater().inflate(R.layout.document_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        holder.txtNo.setText(String.valueOf(holder.getAdapterPosition() + 1));
        holder.txtDate.setText(documents.get(holder.getAdapterPosition()).getCompletionDate());
        holder.txtDocumentDetails.setText(documents.get(holder.getAdapterPosition()).getDocumentDetails());
        holder.txtDocumentType.setText(documents.get(holder.getAdapterPosition()).getDocTypes());
        holder.txtLevel.setText(documents.get(holder.getAdapterPosition()).getDocLevels());
        if (report) {
            holder.txtVDate.setText(R.string.verification_date);
        }
        if (flag == 1) {
            holder.txtDelete.setVisibility(View.GONE);
        }
        holder.txtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The suffix check ignores case, so "Work.PDF" opens as a PDF.
                if (documents.get(holder.getAdapterPosition()).getDocumentUploaded().toLowerCase().endsWith(".pdf")) {
                    // The full address is built by appending the stored path to the storage host.
                    Intent pdf = new Intent(Intent.ACTION_VIEW, Uri.parse("https://storage.example" + documents.get(holder.getAdapterPosition()).getDocumentUploaded()));
                    Log.d("sfbdgbn", "dgnbdgn" + "https://storage.example" + documents.get(holder.getAdapterPosition()).getDocumentUploaded());
                    Config.startViewer(activity, pdf);
                } else {
                    if (report) {
                        Intent intent = new Intent(activity, ImageActivity.class).putExtra("report_details", "yes");
                        // The record goes through MySingleton rather than through intent extras.
                        MySingleton.getInstance().report = documents.get(holder.getAdapterPosition());
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, ImageActivity.class).putExtra("url", documents.get(holder.getAdapterPosition()).getDocumentUploaded());
                        activity.startActivity(intent);
                    }
                }
            }
        });

        // Visibility is set both ways on every bind because holders are recycled; delete shows
        // only when flag is not 1 and the network is enabled.
        if (flag != 1 && Config.isNetworkEnabled(activity)) {
            holder.txtDelete.setVisibility(View.VISIBLE);
        } else {
            holder.txtDelete.setVisibility(View.GONE);
        }
        holder.txtDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(activity.getResources().getString(R.string.delete_message)).setTitle(R.string.app_name);
                // The dialog cannot be cancelled, so it closes only through yes or no.
                builder.setCancelable(false).setPositiveButton(R.string.alert_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Uses the row's position at the moment the user confirms, not the
                        // position it had when bound.
                        removeDocument(holder.getAdapterPosition());
                    }
                }).setNegativeButton(R.string.alert_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate, txtNo, txtDocumentType, txtView, txtDocumentDetails, txtLevel, txtDelete, txtVDate;

        MyViewHolder(View view) {
            super(view);

            txtNo = view.findViewById(R.id.txtNo);
            txtDate = view.findViewById(R.id.txtDate);
            txtDocumentType = view.findViewById(R.id.txtDocumentType);
            txtLevel = view.findViewById(R.id.txtLevel);
            txtDocumentDetails = view.findViewById(R.id.txtDocumentDetails);
            txtView = view.findViewById(R.id.txtView);
            txtDelete = view.findViewById(R.id.txtDelete);
            txtVDate = view.findViewById(R.id.txtVDate);
        }
    }

    /**
     * Shows the progress dialog and posts the removal request. The position is captured at call
     * time and reused both for the request parameter and for the local removal on success.
     */
    private void removeDocument(final int position) {
        customProgressDialogOne.showCustomDialog();
        String url = "https://api.example/app/APPData/registration.asmx/RemoveCompletedWork";
        StringUTF8Request stringRequest = new StringUTF8Request(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        customProgressDialogOne.hideCustomDialog();
                        // Removes the element at the captured index; the full refresh then
                        // renumbers the serial column.
                        documents.remove(position);
                        llSuccessMessage.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                customProgressDialogOne.hideCustomDialog();
                // On any error, including a timeout, the list stays as it was and a generic
                // network message is shown.
                Config.alertDialog(activity, activity.getResources().getString(R.string.err_internet1));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return super.getHeaders();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Hashtable rejects null values, so a null WorkCompletionID throws here rather
                // than sending an empty field.
                Map<String, String> params = new Hashtable<>();
                params.put("SecurityKey", activity.getResources().getString(R.string.security_key));
                params.put("WorkCompletionID", documents.get(position).getWorkCompletionID());
                return params;
            }
        };
        // Allows each attempt up to 120000 ms, which is two minutes.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(120000,
                -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The adapter instance is the tag, so onStop can pick out only the requests started here.
        stringRequest.setTag(this);
        queue.add(stringRequest);
    }

    // Cancels the pending requests started by this adapter
    public void onStop() {
        if (queue != null) {
            queue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // The tag is compared by identity with this adapter instance.
                    return request.getTag() == DocumentAdapter.this;
                }
            });
        }
    }
}
