package com.brivaro.dbt_pocra.beneficiary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.ApplicationStageAdapter;
import com.brivaro.dbt_pocra.data.ApplicationStatus;
import com.brivaro.dbt_pocra.data.MySingleton;

import java.util.ArrayList;

/**
 * Lists the approval log of one application, one row per stage, from the log held in MySingleton.
 */
public class ApprovalStatusLog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_status_log);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.application_status));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The dashboard stores the chosen application's log just before starting this screen, and
        // offers this screen only when that log has at least one entry.
        ArrayList<ApplicationStatus> applicationStatuses = MySingleton.getInstance().applicationStatuses;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ApplicationStageAdapter(this, applicationStatuses));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
