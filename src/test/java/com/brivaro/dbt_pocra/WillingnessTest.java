/*
 * Drives the field official's willingness flow end to end under Robolectric, against the local
 * stub store. It logs in with a fixed device position, filters the willingness list down to two
 * applications, and checks the dial and print links on the first row. The helper `open` then
 * answers the form once per row: a yes with a start week, which is refused until a selfie exists,
 * and a no with a typed reason. The steps share the home activity and the list, so they must run
 * in this order; the test ends by reading both saved records back from the store.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.SanctionDesk4Test.choose;
import static com.brivaro.dbt_pocra.SanctionDesk4Test.device;
import static com.brivaro.dbt_pocra.SanctionDesk4Test.follow;
import static com.brivaro.dbt_pocra.SanctionDesk4Test.rows;
import static com.brivaro.dbt_pocra.SanctionDesk4Test.takePhoto;
import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.type;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivaro.dbt_pocra.pocraofficials.FarmerWillignessActivity;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Store;

/** Willingness to work: an official records for two applications whether the beneficiary will start the work. */
@RunWith(RobolectricTestRunner.class)
public class WillingnessTest {

    /** Answers the form for the list's row: the choice, the week or reason, the selfie; returns the screen. */
    private static FarmerWillignessActivity open(Activity home, RecyclerView list, int row) {
        // `findViewHolderForAdapterPosition` only finds rows that are laid out, so the scroll and
        // `settle` must come before the lookup.
        list.scrollToPosition(row);
        settle();
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btnSelect).performClick();
        FarmerWillignessActivity form = follow(home, FarmerWillignessActivity.class).get();
        // Blocks until the form shows the device latitude, so the position saved on submit is the
        // one passed to `device`, not an empty value.
        waitFor(() -> ((TextView) form.findViewById(R.id.txtLocation)).getText().toString().contains("19.9"));
        return form;
    }

    @Test
    public void anOfficialRecordsWillingnessForTwoApplications() throws Exception {
        // These coordinates are the ones checked later in the form's location text and in the
        // stored LatitudeMap.
        device(19.9012, 75.1234);
        Activity home = login("official1", "Official@123");
        settle();
        click(home, R.id.txtWillingness);
        settle();
        // The willingness list lives in a fragment inside frameLayout, so its views are looked up
        // under that fragment's root rather than the activity.
        View screen = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Waiting for the unfiltered list first means the later count of two reflects the search
        // and not a list that had not yet loaded.
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // the search: GP, from date and name
        screen.findViewById(R.id.spGpCode).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etSearch)).setText("GP103");
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvSearch)).performItemClick(null, 1, 1);
        screen.findViewById(R.id.llFromDate).performClick();
        DatePickerDialog from = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, as in Android's DatePicker.
        from.updateDate(2024, 2, 6);
        from.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        ((EditText) screen.findViewById(R.id.etBeneficiaryName)).setText("vitthal");
        screen.findViewById(R.id.txtSearch).performClick();
        settle();
        // The GP, date and name filters together must leave exactly two rows, which the rest of
        // the test reads as positions 0 and 1.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        String found = rows(list);
        assertTrue(found, found.contains("Vitthal Shinde|Mobile Number|9876500002|") && found.contains("Farm pond (individual)")
                && found.contains("Drip irrigation"));

        // the phone link dials the beneficiary; the name opens the application print
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.imgSelect).performClick();
        // `getNextStartedActivity` takes started intents in order, so the dial intent has to be
        // read before the name click queues the print intent.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9876500002", dial.getDataString());
        first.findViewById(R.id.txtName).performClick();
        Intent print = shadowOf(home).getNextStartedActivity();
        // The first row is application 120, the ID later used to look up the interested record.
        assertEquals("https://api.example/app/APPData/ApplicationPrint.aspx?ApplicationID=120", print.getDataString());

        // interested, starting within two weeks; refused until the selfie is taken
        FarmerWillignessActivity yes = open(home, list, 0);
        click(yes, R.id.rdYes);
        choose(yes, R.id.spWork, yes.getString(R.string.week2));
        click(yes, R.id.btnSubmit);
        settle();
        // `getError` returns a CharSequence, so it is turned into a String before being compared
        // with the resource text.
        assertEquals(yes.getString(R.string.err_take_picture), String.valueOf(((TextView) yes.findViewById(R.id.txtTakePic)).getError()));
        assertFalse(yes.isFinishing());
        // The rejected submit must neither close the form nor write anything to the store.
        assertTrue(Store.get().where("willingness", "ApplicationID", "120").isEmpty());
        click(yes, R.id.imgCamera);
        settle();
        takePhoto(yes);
        click(yes, R.id.btnSubmit);
        // Submission finishes asynchronously, so the test polls until the form closes before
        // opening the next row.
        waitFor(yes::isFinishing);

        // not interested, for a reason typed in
        FarmerWillignessActivity no = open(home, list, 1);
        click(no, R.id.rdNo);
        choose(no, R.id.spWork, no.getString(R.string.reason4));
        // Choosing this reason reveals the free-text reason field, which must be visible before it
        // can be typed into.
        assertEquals(View.VISIBLE, no.findViewById(R.id.llReason).getVisibility());
        type(no, R.id.etReason, "Waiting for the bank loan");
        click(no, R.id.imgCamera);
        settle();
        takePhoto(no);
        click(no, R.id.btnSubmit);
        waitFor(no::isFinishing);

        Map<String, String> interested = Store.get().one("willingness", "ApplicationID", "120");
        assertEquals("YES", interested.get("IsInterested"));
        // The week2 choice is stored as "2".
        assertEquals("2", interested.get("ExpectedStartWeek"));
        assertEquals("19.9012", interested.get("LatitudeMap"));
        assertFalse(interested.get("SelfiImage").isEmpty());
        // The second row is application 121.
        Map<String, String> notInterested = Store.get().one("willingness", "ApplicationID", "121");
        assertEquals("NO", notInterested.get("IsInterested"));
        assertEquals("Waiting for the bank loan", notInterested.get("ReasonofNotInterested"));
    }
}
