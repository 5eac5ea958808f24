package com.brivaro.dbt_pocra.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brivaro.dbt_pocra.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Drop-down whose choices are picked from a dialog that filters them as the user types. Position 0
 * is its own "select" entry, so the data list carries no placeholder; the data item i is position
 * i + 1.
 */
public class SearchableSpinner extends AppCompatTextView {

    public interface OnSelectionListener {
        /**
         * position counts the "select" entry; id is the index in the data list (-1 for "select");
         * value is the text shown, R.string.select_string for "select".
         */
        void onSelect(int position, int id, String value);
    }

    private final ArrayList<String> items = new ArrayList<>();
    private OnSelectionListener selectionListener;
    private int selectedPosition = 0;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        // The theme's spinner style gives it the look of a Spinner.
        super(context, attrs, android.R.attr.spinnerStyle);
        items.add(context.getString(R.string.select_string));
        setText(items.get(0));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchDialog();
            }
        });
    }

    public void setData(ArrayList<String> data) {
        items.subList(1, items.size()).clear();
        items.addAll(data);
        selectedPosition = -1;
        setSelection(0);
    }

    public void setSelectionListener(OnSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Shows the entry at position; the listener hears of it when the selection changes.
     */
    public void setSelection(int position) {
        boolean changed = position != selectedPosition;
        selectedPosition = position;
        setText(items.get(position));
        if (changed && selectionListener != null) {
            selectionListener.onSelect(position, position - 1, items.get(position));
        }
    }

    private void showSearchDialog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.searchable_spinner_dialog, null);
        EditText etSearch = view.findViewById(R.id.etSearch);
        ListView lvSearch = view.findViewById(R.id.lvSearch);
        final ArrayList<String> shown = new ArrayList<>(items);
        final ArrayList<Integer> shownPositions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            shownPositions.add(i);
        }
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, shown);
        lvSearch.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(view)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The "select" entry stays first; the others are kept when they contain the text,
                // case ignored.
                String query = s.toString().trim().toLowerCase(Locale.ENGLISH);
                shown.clear();
                shownPositions.clear();
                for (int i = 0; i < items.size(); i++) {
                    if (i == 0 || items.get(i).toLowerCase(Locale.ENGLISH).contains(query)) {
                        shown.add(items.get(i));
                        shownPositions.add(i);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelection(shownPositions.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
