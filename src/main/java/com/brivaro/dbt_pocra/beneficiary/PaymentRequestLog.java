/*
 * Lists the payment requests kept in the shared MySingleton in a RecyclerView. When the
 * singleton's open flag is true, it also offers a button to start a new request. The activity
 * holds the singleton's own list object and notifies the adapter on every resume, so the list
 * redraws after another screen returns. A new request opens WorkCompletionUpdation with details
 * copied from the first payment in the list.
 */
package com.brivaro.dbt_pocra.beneficiary;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.PaymentRequestAdapter;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.data.Payment;

import java.util.ArrayList;

public class PaymentRequestLog extends AppCompatActivity {

    private ArrayList<Payment> payments;
    private PaymentRequestAdapter paymentRequestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_request_list);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Payment Request Status");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        payments = MySingleton.getInstance().payments;
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        Button newPayment = (Button) findViewById(R.id.txtNewPayment);
        // Only true opens the button up; otherwise it keeps the visibility set in the layout.
        if (MySingleton.getInstance().open) {
            newPayment.setVisibility(View.VISIBLE);
        }
        newPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent workCompletion = new Intent(PaymentRequestLog.this, WorkCompletionUpdation.class);
                // Every extra comes from index 0, so this needs at least one payment; an empty
                // list makes get(0) throw.
                workCompletion.putExtra("activity_name", payments.get(0).getActivity());
                workCompletion.putExtra("activity_code", payments.get(0).getActivityCode());
                workCompletion.putExtra("application_id", payments.get(0).getApplicationID());
                workCompletion.putExtra("application_date", payments.get(0).getApplicationDate());
                workCompletion.putExtra("application_image", payments.get(0).getActivityImage());
                // The static flag is set before startActivity, so it is already true when the new
                // screen reads it.
                WorkCompletionUpdation.newRequest = true;
                startActivity(workCompletion);
            }
        });
        recyclerView.setNestedScrollingEnabled(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        paymentRequestAdapter = new PaymentRequestAdapter(this, payments);
        // open is copied into the adapter once, here, and is not refreshed on resume.
        paymentRequestAdapter.open = MySingleton.getInstance().open;
        recyclerView.setAdapter(paymentRequestAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The adapter redraws on each resume, so changes made to the list while another screen was
        // on top become visible.
        paymentRequestAdapter.notifyDataSetChanged();
    }
}
