/*
 * Shows the declaration page read-only during an edit: Submit is hidden, and every checkbox is
 * ticked and disabled. Previous asks the host Callback to show pager page 2. When the stored
 * BeneficiaryTypesID is "2", the returned view is a community_declaration layout. The buttons and
 * checkbox list are always looked up in the first fpo_declaration view, and the title is set on
 * whichever view is returned.
 */
package com.brivaro.dbt_pocra.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.util.Callback;

public class EditDeclarationFPO extends Fragment {

    private Callback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fpo_declaration, container, false);

        Context context = root.getContext();

        Button btnSubmit = root.findViewById(R.id.btnSubmit);
        Button btnPrevious = root.findViewById(R.id.btnPrevious);
        LinearLayout llDeclaration = root.findViewById(R.id.llDeclaration);

        // user_details holds the logged-in beneficiary's type, and a missing key reads as an empty
        // string.
        SharedPreferences sharedPreferences = context.getSharedPreferences("user_details", Context.MODE_PRIVATE);
        String type = sharedPreferences.getString("BeneficiaryTypesID", "");

        // The comparison ignores case. Any value other than "2", including an empty one, keeps the
        // fpo_declaration layout.
        if (type.equalsIgnoreCase("2"))
            root = inflater.inflate(R.layout.community_declaration, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ((TextView) root.findViewById(R.id.txtDeclaration))
                    .setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.declarations)
                                    + "</b></font> <font color=#ed5564><sup>*</sup></font>",
                            Html.FROM_HTML_MODE_LEGACY));
        } else {
            ((TextView) root.findViewById(R.id.txtDeclaration))
                    .setText(Html.fromHtml("<font color=#808080><b>" + getResources().getString(R.string.declarations)
                            + "</b></font> <font color=#ed5564><sup>*</sup></font>"));
        }

        btnSubmit.setVisibility(View.GONE);

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.setViewPagerCurrentPage(2);
            }
        });

        // Each checkbox is ticked and then disabled, so the accepted declarations show as given
        // and cannot be changed here.
        for (View view : llDeclaration.getTouchables()) {
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            }
        }

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement Callback, or this cast throws ClassCastException.
        mCallback = (Callback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }
}
