/*
 * Lists farmer applications for willingness capture by reusing the shared application row layout
 * and reshaping it in the holder. The date column is relabelled, the status and land sections are
 * hidden, and a select button and a phone icon are shown. The phone icon opens the dialer with the
 * number stored in the row's date field, and the underlined name opens a web page built from
 * getBtnStatus. The button saves the row's application id to shared preferences and then starts
 * FarmerWillignessActivity for a result. Rows slide in the first time a new, higher position is
 * bound.
 */
package com.brivaro.dbt_pocra.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.pocraofficials.FarmerWillignessActivity;
import com.brivaro.dbt_pocra.util.Config;

import java.util.ArrayList;

public class WillingnessAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private Context context;
    private int lastPosition = -1;
    private ArrayList<Applications> applications;
    public WillingnessAdapter(Context context, Activity activity, ArrayList<Applications> applications) {
        this.activity = activity;
        this.context = context;
        this.applications = applications;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.application_list_item, viewGroup, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Applications application = applications.get(position);
        // The cast needs no instanceof check because onCreateViewHolder only ever returns
        // MyViewHolder.
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        myViewHolder.txtNo.setText(String.valueOf(position + 1));
        SpannableString content = new SpannableString(application.getRegisterName());
        // Underlining the whole name, from index 0 to its length, marks it as the clickable link
        // that the holder handles.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        myViewHolder.txtName.setText(content);
        myViewHolder.txtActivityName.setText(application.getActivity());
        // This getter holds the mobile number here, and the dial handler reads the same getter.
        myViewHolder.txtDate.setText(application.getDate());

        setAnimation(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        return applications.size();
    }

    /**
     * lastPosition starts at -1, and only a position above the highest one animated so far slides
     * in; after rows 0 to 5 have been bound, rebinding row 2 shows no slide.
     */
    private void setAnimation(View view, int position) {
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
            view.startAnimation(animation);
            lastPosition = position;
        }
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView txtNo, txtName, txtDate, txtActivityName;
        ImageView imgSelect;
        Button btnSelect;
        @SuppressLint("ClickableViewAccessibility")
        MyViewHolder(@NonNull View view) {
            super(view);

            imgSelect = view.findViewById(R.id.imgSelect);
            btnSelect = view.findViewById(R.id.btnSelect);
            txtNo = view.findViewById(R.id.txtNo);
            txtName = view.findViewById(R.id.txtName);
            txtDate = view.findViewById(R.id.txtDate);
            txtActivityName = view.findViewById(R.id.txtActivityName);

            // These layout edits run once per inflated view rather than on each bind, so every
            // recycled row keeps this reshaped form.
            imgSelect.setImageResource(R.drawable.ic_phone);
            // A width of 0 with weight 10 lets the name take its share of the row's remaining
            // width. The same params object goes to the name header so that the header and the
            // rows line up.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);
            txtName.setLayoutParams(params);

            // In this list the date column shows the mobile number
            TextView txtDateTitle = view.findViewById(R.id.txtDateTitle);
            txtDateTitle.setText(activity.getResources().getString(R.string.mobile));
            TextView txtNameTitle = view.findViewById(R.id.txtNameTitle);
            txtNameTitle.setLayoutParams(params);

            btnSelect.setVisibility(View.VISIBLE);
            view.findViewById(R.id.txtStatusTitle).setVisibility(View.GONE);
            view.findViewById(R.id.txtAppStatus).setVisibility(View.GONE);
            view.findViewById(R.id.llComponent).setVisibility(View.GONE);
            view.findViewById(R.id.llLand).setVisibility(View.GONE);
            view.findViewById(R.id.llLandDetails).setVisibility(View.GONE);

            imgSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition at click time picks the row the holder currently shows.
                    // Uri.fromParts builds a tel URI from the number, and ACTION_DIAL only opens
                    // the dialer with the number filled in; it does not place the call.
                    String mobile = applications.get(getAdapterPosition()).getDate();
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", mobile, null));
                    activity.startActivity(intent);
                }
            });

            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // apply updates the in-memory preferences at once and writes to disk later, so
                    // app_id in application_data already holds this id when the next activity
                    // starts. The result comes back to the activity's onActivityResult with
                    // request code 1.
                    activity.getSharedPreferences("application_data",Context.MODE_PRIVATE).edit().putString("app_id",applications.get(getAdapterPosition()).getApplicationID()).apply();
                    Intent intent = new Intent(activity, FarmerWillignessActivity.class);
                    activity.startActivityForResult(intent,1);
                }
            });

            txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The page URL is the base prefix followed by a slash and the row's
                    // getBtnStatus value, and it is opened through Config.startViewer.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.example/app/"+applications.get(getAdapterPosition()).getBtnStatus()));
                    Config.startViewer(activity, intent);
                }
            });
        }
    }

}
