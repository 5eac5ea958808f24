/*
 * Drives the beneficiary side of the app end to end under Robolectric: it logs a farmer or a group
 * in, then walks from the home drawer through a scheme group, an activity's list, its details and
 * the submission form, and checks what the home list, the approval log and the store then hold.
 * The helpers share one pattern: they trigger an action, poll the main looper with waitFor until
 * the back end's reply has been laid out, and start the following screen with next(), because
 * Robolectric records started activities rather than launching them. The store is seeded and read
 * directly through Store.get(), so on-screen text can be checked against the registrations,
 * applications and approval_log tables.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.answered;
import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.loginFarmer;
import static com.brivaro.dbt_pocra.Screens.next;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.beneficiary.ActivityDetails;
import com.brivaro.dbt_pocra.beneficiary.ApplyforSchemeActivity;
import com.brivaro.dbt_pocra.beneficiary.ApprovalStatusLog;
import com.brivaro.dbt_pocra.beneficiary.MainNavigation;
import com.brivaro.dbt_pocra.beneficiary.SubmitActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.Store;

/** The beneficiary home, applying for a scheme activity, the approval log, re-verification. */
@RunWith(RobolectricTestRunner.class)
public class SchemeApplicationTest {

    /** Lays the list out tall enough for every row and returns the row views. */
    static List<View> rows(RecyclerView list) {
        // Measuring at exactly 1080 by 20000 pixels makes the RecyclerView bind a child for each
        // adapter item that fits in that height, not only the few that fit a phone screen, so
        // getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        // Children exist only after layout; before the adapter has data the returned list is
        // empty, not null.
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if no view
     * with that id is under parent.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The row of the list whose txtActivityName reads name, once the back end has filled it. */
    static View row(RecyclerView list, String name) {
        // A one-element array lets the lambda, which may only capture effectively final locals,
        // hand the matching row back out.
        View[] found = new View[1];
        // Each poll lays the list out again, so rows bound by a late response are seen; if no row
        // ever matches, waitFor fails the test rather than returning null.
        waitFor(() -> {
            for (View row : rows(list)) {
                if (text(row, R.id.txtActivityName).equals(name)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Picks the first adapter item whose toString equals item; the wait covers spinners whose
     * adapter is filled by a response.
     */
    static void select(Spinner spinner, String item) {
        waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().equals(item)) {
                    // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
                    spinner.setSelection(i, false);
                    return true;
                }
            }
            return false;
        });
        // Gives any requests started by the selection listener time to be answered before the
        // caller goes on.
        settle();
    }

    /** From the home's drawer: the group's card, the activity's row, its details, on to the form. */
    static SubmitActivity applicationForm(Activity home, String group, String activity) {
        // The group cards and the activity rows both carry their name in txtActivityName, so row()
        // finds either kind.
        click(home, R.id.txtSchemeApplication);
        settle();
        row((RecyclerView) home.findViewById(R.id.recyclerView), group).performClick();
        ApplyforSchemeActivity list = (ApplyforSchemeActivity) next(home);
        row((RecyclerView) list.findViewById(R.id.recyclerView), activity).performClick();
        ActivityDetails details = (ActivityDetails) next(list);
        // A filled subsidy block shows that the details response has arrived and been drawn.
        waitFor(() -> ((LinearLayout) details.findViewById(R.id.llSubsidy)).getChildCount() > 0);
        // the activity's feasibility entries are listed under their heading
        RecyclerView feasibility = details.findViewById(R.id.rvFeasibility);
        waitFor(() -> feasibility.getAdapter() != null && feasibility.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, feasibility.getVisibility());
        // Continue is pressed only after the details are loaded, so the form is started with the
        // activity's data.
        click(details, R.id.btnContinue);
        return (SubmitActivity) next(details);
    }

    /**
     * Ticks every box the form has built; setChecked runs change listeners, not click listeners.
     */
    static void tickUndertakings(Activity form) {
        LinearLayout boxes = form.findViewById(R.id.llCheckboxes);
        for (int i = 0; i < boxes.getChildCount(); i++) {
            ((CheckBox) boxes.getChildAt(i)).setChecked(true);
        }
    }

    /** Fills the form (land when asked), submits, answers the success dialog and returns home. */
    static void apply(Activity home, String group, String activity) {
        SubmitActivity form = applicationForm(home, group, activity);
        // The land section is shown only for some activities, so 8A, survey number and area are
        // filled only when it is visible.
        if (form.findViewById(R.id.llLandDetails).getVisibility() == View.VISIBLE) {
            select(form.findViewById(R.id.spKhataKramank), "245");
            // each 8A the form shows (--Select--, then 245) asks for survey numbers; a list coming after the pick drops it
            waitFor(() -> answered(form, form.getWindow().getDecorView()));
            select(form.findViewById(R.id.spSurveyNo), "112/2");
            // Called through the class because type is not statically imported.
            Screens.type(form, R.id.etLandUsed, "0.5");
        }
        select(form.findViewById(R.id.spBalanceFunds), "Own funds");
        click(form, R.id.rdNo);
        tickUndertakings(form);
        click(form, R.id.btnSubmit);
        // Waiting for a dialog that has txtMessage skips any other dialog shown first without that
        // view.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is the activity name between two strings, for example submit_success1 +
        // "Power tiller" + submit_success2.
        assertEquals(form.getString(R.string.submit_success1) + activity + form.getString(R.string.submit_success2),
                ((TextView) done.findViewById(R.id.txtMessage)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Pressing OK must both start MainNavigation and finish the form; the two assertions check
        // each.
        Intent back = shadowOf(form).getNextStartedActivity();
        assertEquals(MainNavigation.class.getName(), back.getComponent().getClassName());
        assertTrue(form.isFinishing());
        // Returning to the dashboard leaves the home list showing the open applications for the
        // next apply call or lookup.
        click(home, R.id.txtDashboard);
        settle();
    }

    @Test
    public void farmerAndGroupApplyInTwoGroupsAndSeeTheLog() {
        // The farmer logs in by OTP with an Aadhaar number; the group later in the test uses a
        // user name and password.
        Activity home = loginFarmer("123456789012");
        settle();
        apply(home, "Water management", "Farm pond (individual)");
        apply(home, "Farm machinery and livestock", "Power tiller");
        // After two applications, each row shows the first desk with a pending status.
        RecyclerView open = home.findViewById(R.id.recyclerView);
        View pond = row(open, "Farm pond (individual)");
        assertEquals("Pre-Sanction Desk-1 (Pending)", text(pond, R.id.txtStages));
        assertEquals("Pre-Sanction Desk-1 (Pending)", text(row(open, "Power tiller"), R.id.txtStages));

        // The row's image opens its popup menu, which openMenuItem then drives.
        row(open, "Farm pond (individual)").findViewById(R.id.imgSelect).performClick();
        openMenuItem(open, R.id.regDetails);
        ApprovalStatusLog log = (ApprovalStatusLog) next(home);
        // The first entry of the log is the submission just made.
        View entry = rows(log.findViewById(R.id.recyclerView)).get(0);
        assertEquals("Pre-Sanction Desk-1", text(entry, R.id.txtStage));
        assertEquals("Pending", text(entry, R.id.txtStatus));
        assertEquals("Application submitted", text(entry, R.id.txtRemark));

        Activity group = login("FPO1001", "Fpo@1234");
        settle();
        apply(group, "Storage and processing", "Custom hiring centre");
        apply(group, "Farm machinery and livestock", "Farm machinery bank");
        RecyclerView groupOpen = group.findViewById(R.id.recyclerView);
        assertEquals("Pre-Sanction Desk-1 (Pending)", text(row(groupOpen, "Custom hiring centre"), R.id.txtStages));
        assertEquals("Pre-Sanction Desk-1 (Pending)", text(row(groupOpen, "Farm machinery bank"), R.id.txtStages));
    }

    /** A farmer whose registration an official has sent back with two reasons (as the verification desk writes it). */
    static String sentBackFarmer(String aadhaar) {
        // Copying registration 101 gives the new farmer every column the screens read; removing ID
        // lets add assign a fresh one.
        Map<String, String> copy = new LinkedHashMap<>(Store.get().one("registrations", "RegistrationID", "101"));
        copy.remove("ID");
        Map<String, String> registration = Store.get().add("registrations", copy);
        // The new ID is also the RegistrationID and the tail of the mobile number, so each call
        // yields a distinct number.
        String id = registration.get("ID");
        registration.putAll(Store.row("RegistrationID", id, "AadharNo", aadhaar, "MobileNumber", "9876500" + id,
                "Name", "Ganesh Pawar", "ApprovalStatus", "Back To Beneficiary"));
        Map<String, String> user = Store.get().add("users", Store.row("UserName", aadhaar, "Password", "", "Name", "Ganesh Pawar",
                "Desig_ID", "", "Designation", "Farmer", "BeneficiaryTypesID", "1", "RegistrationID", id, "AuthTokenID", ""));
        // UserId mirrors the ID the store assigned to the user row.
        user.put("UserId", user.get("ID"));
        // ReasonID "1/3" goes with the two comma-separated reasons; the test later expects the
        // same ReasonID on the last log row.
        Store.get().add("approval_log", Store.row("ApplicationID", "", "RegistrationID", id, "Date", "01/03/2024",
                "UpdatedBy", "Sunil Deshmukh", "Level", "Taluka Agriculture Officer", "Stage", "Registration",
                "Status", "Back To Beneficiary", "ApplicationStatusID", "4", "Remark", "Documents unclear",
                "ReasonID", "1/3", "Reason", "Aadhaar copy not clear, Category certificate missing", "WorkReportID", ""));
        return id;
    }

    @Test
    public void farmerSentBackTicksEveryReasonAndSendsForReVerification() {
        String id = sentBackFarmer("456789012388");
        Activity home = loginFarmer("456789012388");
        settle();
        assertEquals("Back To Beneficiary", text(home.findViewById(R.id.txtStatus)));
        LinearLayout reasons = home.findViewById(R.id.llCheckBox);
        // One checkbox is built for each comma-separated reason, so two are expected.
        waitFor(() -> reasons.getChildCount() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.llVerification).getVisibility());
        assertEquals("Aadhaar copy not clear", text(reasons.getChildAt(0)));
        assertEquals("Category certificate missing", text(reasons.getChildAt(1)));
        // each reason is drawn in one size to its last letter
        Spanned reason = (Spanned) ((TextView) reasons.getChildAt(1)).getText();
        // Only the first AbsoluteSizeSpan is checked, and it must end at the text's length.
        AbsoluteSizeSpan size = reason.getSpans(0, reason.length(), AbsoluteSizeSpan.class)[0];
        assertEquals(reason.length(), reason.getSpanEnd(size));

        ((CheckBox) reasons.getChildAt(0)).setChecked(true);
        // With one of two reasons ticked, sending shows the reason error and leaves the stored
        // status as it was.
        click(home, R.id.txtSend);
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.llReasonError).getVisibility());
        assertEquals("Back To Beneficiary", Store.get().one("registrations", "RegistrationID", id).get("ApprovalStatus"));

        ((CheckBox) reasons.getChildAt(1)).setChecked(true);
        click(home, R.id.txtSend);
        // With both ticked, the send goes through: the status becomes Pending and the last log row
        // carries the same reasons.
        waitFor(() -> home.findViewById(R.id.llVerificationComplete).getVisibility() == View.VISIBLE);
        assertEquals("Pending", Store.get().one("registrations", "RegistrationID", id).get("ApprovalStatus"));
        List<Map<String, String>> log = Store.get().where("approval_log", "RegistrationID", id);
        assertEquals("1/3", log.get(log.size() - 1).get("ReasonID"));
    }

    @Test
    public void applicationWithoutUndertakingOrFundSourceIsRefused() {
        Activity home = login("GP101", "Gp@12345");
        settle();
        SubmitActivity form = applicationForm(home, "Water management", "Village water harvesting structure");
        // Waiting for more than one fund entry shows that the list has loaded, so the refusal
        // comes from checking the form.
        waitFor(() -> ((Spinner) form.findViewById(R.id.spBalanceFunds)).getCount() > 1);
        click(form, R.id.rdNo);
        // Submitting with no undertaking ticked and no fund source chosen must show the
        // undertaking error first.
        click(form, R.id.btnSubmit);
        View undertakingError = form.findViewById(R.id.llUndertakingError);
        assertEquals(View.VISIBLE, undertakingError.getVisibility());
        assertTrue(texts(undertakingError).contains(form.getString(R.string.err_undertaking)));

        // The error's icon hides the message; after ticking, the next submit fails only on the
        // fund source, and the undertaking error stays gone.
        click(form, R.id.imgUndertakingError);
        tickUndertakings(form);
        click(form, R.id.btnSubmit);
        // The fund error is set on the spinner's selected view, a TextView, through setError.
        TextView fund = (TextView) ((Spinner) form.findViewById(R.id.spBalanceFunds)).getSelectedView();
        assertEquals(form.getString(R.string.err_sp_balance_funds), String.valueOf(fund.getError()));
        assertEquals(View.GONE, undertakingError.getVisibility());
        settle();
        // A refused form starts no screen and stores no application under RegistrationID 3.
        assertNull(shadowOf(form).getNextStartedActivity());
        assertTrue(Store.get().where("applications", "RegistrationID", "3").isEmpty());
    }

    @Test
    public void statusButtonOpensThePreSanctionLetter() {
        Activity home = loginFarmer("345678901234");
        settle();
        RecyclerView open = home.findViewById(R.id.recyclerView);
        View issued = row(open, "Goat rearing");
        View atDesk = row(open, "Drip irrigation");
        // A row still at a desk hides the status button, while an issued row shows txtUpdate.
        assertEquals(View.GONE, atDesk.findViewById(R.id.txtStatus).getVisibility());
        assertEquals(View.VISIBLE, issued.findViewById(R.id.txtUpdate).getVisibility());
        row(open, "Goat rearing").findViewById(R.id.txtStatus).performClick();
        // The status button opens the pre-sanction letter as an ACTION_VIEW intent whose query
        // carries ApplicationID 103.
        Intent letter = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, letter.getAction());
        assertEquals("https://dbt-api.mahapocra.gov.in/app/APPData/PreSanctionLetter.aspx?ApplicationID=103",
                letter.getData().toString());
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Collects texts depth-first in child order; buttons and edit texts count as TextViews, and
     * any other leaf adds nothing.
     */
    static List<String> texts(View view) {
        List<String> all = new ArrayList<>();
        if (view instanceof TextView) {
            all.add(text(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all;
    }

    /** Chooses an item of the row menu that the adapter has just shown. */
    static void openMenuItem(RecyclerView list, int item) {
        try {
            // getDeclaredField looks only at the adapter's own runtime class, so a popup field
            // declared in a superclass is not found.
            Field field = list.getAdapter().getClass().getDeclaredField("popup");
            field.setAccessible(true);
            PopupMenu popup = (PopupMenu) field.get(list.getAdapter());
            assertTrue(popup.getMenu().findItem(item) != null);
            // performIdentifierAction runs the item's handler as a tap would; flags 0 asks for no
            // extra behaviour.
            popup.getMenu().performIdentifierAction(item, 0);
        } catch (ReflectiveOperationException e) {
            // Wrapping the reflection failure in AssertionError makes a missing or inaccessible
            // field fail the test as an assertion.
            throw new AssertionError(e);
        }
    }
}
