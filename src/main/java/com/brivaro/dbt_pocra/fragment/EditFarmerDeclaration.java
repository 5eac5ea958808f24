/*
 * Shows the farmer declaration page read-only during an edit. Submit is hidden, and every checkbox
 * under llDeclaration is ticked and disabled. Previous asks the host Callback, set in onAttach and
 * cleared in onDetach, to show pager page 2. The title gets the same grey bold label with a red
 * asterisk as the editable form.
 */
package com.brivaro.dbt_pocra.fragment;

import android.content.Context;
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

public class EditFarmerDeclaration extends Fragment {

    private Callback mCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.farmer_declaration, container, false);

        Button btnSubmit = root.findViewById(R.id.btnSubmit);
        Button btnPrevious = root.findViewById(R.id.btnPrevious);
        LinearLayout llDeclaration = root.findViewById(R.id.llDeclaration);

        // No submission happens from this screen.
        btnSubmit.setVisibility(View.GONE);

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.setViewPagerCurrentPage(2);
            }
        });

        // getTouchables finds checkboxes at any depth, and each one is shown ticked and locked.
        for (View view : llDeclaration.getTouchables()) {
            if (view instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) view;
                checkBox.setChecked(true);
                checkBox.setEnabled(false);
            }
        }

        // The FROM_HTML_MODE_LEGACY overload exists only from Android N, and older versions use
        // the one-argument form.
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
