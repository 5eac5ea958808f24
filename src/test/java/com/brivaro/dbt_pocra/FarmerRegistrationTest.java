/*
 * Robolectric tests for a farmer registering from the login screen. The pages are details with an
 * Aadhaar OTP (0), the address and basic details (1), land (2) and the declaration (3). The
 * helpers share the login and reg fields set by open(), so open() must run first. They find page
 * fragments that have a view, set text, wait for spinners filled by look-ups, and answer file
 * requests with PDFs written into the app's files directory. Results are checked through Store's
 * tables ("registrations", "lands", "otps", "villages") and through the login screen that receives
 * the registration's result.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.loginFarmer;
import static com.brivaro.dbt_pocra.Screens.loginScreen;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.beneficiary.FarmerRegistrationActivity;
import com.brivaro.dbt_pocra.beneficiary.MainNavigation;
import com.brivaro.dbt_pocra.fragment.BasicDetailsFarmer;
import com.brivaro.dbt_pocra.fragment.DeclarationFarmer;
import com.brivaro.dbt_pocra.fragment.LandDetailsFarmer;
import com.brivaro.dbt_pocra.fragment.RegistrationDetailsFarmer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** A farmer registers from the login screen through the four pages, then logs in; the rules of the pages. */
@RunWith(RobolectricTestRunner.class)
public class FarmerRegistrationTest {

    /**
     * The login screen that started the registration. finishAtLogin passes the registration's
     * result back to it.
     */
    private MainActivity login;
    /**
     * The registration screen shown by open(). Every page helper reads its fragments and pager
     * from here.
     */
    private FarmerRegistrationActivity reg;

    /** Opens the registration as the login screen starts it (the person has granted the file permissions). */
    private void open() {
        login = loginScreen();
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        login.findViewById(R.id.btnFarmerRegistration).performClick();
        // The registration is built from the exact intent the login screen started, so the extras
        // it received are the real ones.
        reg = Robolectric.buildActivity(FarmerRegistrationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        // Runs every task already posted to the main looper, such as clicks and dialog callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment f : reg.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view has been created counts, so a page the pager has not
            // built yet is not returned.
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private int current() {
        return reg.<ViewPager>findViewById(R.id.viewPager).getCurrentItem();
    }

    private static <T extends View> T v(Fragment page, int id) {
        return page.getView().findViewById(id);
    }

    private static void type(Fragment page, int id, String text) {
        ((EditText) v(page, id)).setText(text);
    }

    private static void tap(Fragment page, int id) {
        v(page, id).performClick();
        idle();
    }

    /**
     * For a spinner, the error is read from its selected item's view, because that is where a
     * spinner's error message sits.
     */
    private static CharSequence error(Fragment page, int id) {
        View view = v(page, id);
        return ((TextView) (view instanceof Spinner ? ((Spinner) view).getSelectedView() : view)).getError();
    }

    /** Selects the item with this label once the back end has filled the spinner. */
    private static void pick(Fragment page, int id, String label) {
        Spinner spinner = v(page, id);
        waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                // Items are compared with equals on the item object itself, so this finds only
                // items that are strings matching the label.
                if (label.equals(spinner.getItemAtPosition(i))) {
                    // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
                    spinner.setSelection(i, false);
                    return true;
                }
            }
            return false;
        });
        settle();
    }

    /** Chooses a PDF through the document dialog; the result comes back as the PDF list answers it. */
    private void attach(Fragment page, int button, String name) throws IOException {
        tap(page, button);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first row of the laid-out list is clicked, and the file request it starts is then
        // answered.
        items.performItemClick(items.getChildAt(0), 0, 0);
        idle();
        Intent request = shadowOf(reg).getNextStartedActivity();
        // A new file with the given name is written into the app's files directory each time. Its
        // absolute path is returned as "PickFile".
        File file = new File(reg.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("%PDF-1.4\n%stand-in\n".getBytes());
        }
        shadowOf(reg).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("PickFile", file.getAbsolutePath()));
        idle();
    }

    /** Page 0: the details, the Aadhaar OTP through the stand-in, then Continue. */
    private void registrationDetails(String aadhaar, String name, boolean withLand) throws IOException {
        RegistrationDetailsFarmer p0 = page(RegistrationDetailsFarmer.class);
        type(p0, R.id.etAadhaar, aadhaar);
        type(p0, R.id.etName, name);
        tap(p0, R.id.etDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 5 means June, giving 12 June 1984.
        date.updateDate(1984, 5, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(p0, R.id.rdMale);
        type(p0, R.id.etMobile, "9123456780");
        tap(p0, withLand ? R.id.rdWith : R.id.rdWithout);
        // A landless farmer has to attach a document. Continue is tried first without one to check
        // the error.
        if (!withLand) {
            tap(p0, R.id.btnContinue);
            assertEquals(reg.getString(R.string.err_upload_document), error(p0, R.id.txtDocument));
            attach(p0, R.id.btnUploadDocument, "landless.pdf");
        }
        // The first OTP tap shows the OTP field. The OTP is read from Store's "otps" table for
        // this Aadhaar number, and the second tap checks it. A disabled button marks the number as
        // verified.
        tap(p0, R.id.btnOTP);
        waitFor(() -> v(p0, R.id.etOTP).getVisibility() == View.VISIBLE);
        type(p0, R.id.etOTP, Store.get().one("otps", "UserName", aadhaar).get("OTP"));
        tap(p0, R.id.btnOTP);
        waitFor(() -> !v(p0, R.id.btnOTP).isEnabled());
        tap(p0, R.id.btnContinue);
        waitFor(() -> current() == 1);
    }

    /** Page 1: the address cascade; the category and the disability answer are the caller's. */
    private BasicDetailsFarmer address(String district) {
        BasicDetailsFarmer p1 = page(BasicDetailsFarmer.class);
        type(p1, R.id.etHouseNo, "14");
        type(p1, R.id.etStreetNo, "Well road");
        type(p1, R.id.etMobile1, "9123456780");
        pick(p1, R.id.spDistrict, district);
        pick(p1, R.id.spTaluka, "Paithan");
        pick(p1, R.id.spPost, "Bidkin");
        pick(p1, R.id.spVillage, "Dhangaon");
        // Choosing village Dhangaon has to fill pin 431105 and cluster CL101.
        waitFor(() -> ((EditText) v(p1, R.id.etPinCode)).getText().toString().equals("431105")
                && ((EditText) v(p1, R.id.etClusterCode)).getText().toString().equals("CL101"));
        return p1;
    }

    private void declare(boolean tickAll) {
        DeclarationFarmer p3 = page(DeclarationFarmer.class);
        for (View box : v(p3, R.id.llDeclaration).getTouchables()) {
            if (box instanceof CheckBox) {
                ((CheckBox) box).setChecked(tickAll);
            }
        }
        tap(p3, R.id.btnSubmit);
    }

    /** The registration ends; its result reaches the login screen as the program hands it back. */
    private void finishAtLogin() {
        // The registration must end with the toast and result code 1.
        waitFor(() -> reg.isFinishing());
        assertEquals("Registration Successful", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(reg).getResultCode());
        // An intent naming the registration component stands in for the request, so the login
        // screen's result handling sees that registration's result.
        shadowOf(login).receiveResult(new Intent(login, FarmerRegistrationActivity.class),
                shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
        assertEquals(login.getString(R.string.registration_success_login), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void farmerWithLandRegistersWithTwo8AEntriesAndLogsIn() throws IOException {
        open();
        registrationDetails("611111111101", "Sakharam Gaikwad", true);
        BasicDetailsFarmer p1 = address("Aurangabad");
        pick(p1, R.id.spCategory, "General");
        tap(p1, R.id.rdNo);
        tap(p1, R.id.btnContinue);
        waitFor(() -> current() == 2);

        LandDetailsFarmer p2 = page(LandDetailsFarmer.class);
        // Each entry lists the khata number, hectare, are, village and survey number.
        String[][] entries = {{"501", "1", "20", "Adul", "61/1"}, {"502", "0", "60", "Dhangaon", "62"}};
        for (int i = 0; i < entries.length; i++) {
            pick(p2, R.id.spLandDistrict, "Aurangabad");
            pick(p2, R.id.spLandTaluka, "Paithan");
            pick(p2, R.id.spLandVillage, entries[i][3]);
            type(p2, R.id.etKhataKramank, entries[i][0]);
            type(p2, R.id.etHectare, entries[i][1]);
            type(p2, R.id.etAre, entries[i][2]);
            attach(p2, R.id.btnForm8A, "form8a.pdf");
            tap(p2, R.id.btnAdd8A);
            int count = i + 2;
            // The khata spinner holds one item more than the entries added so far: 2 after the
            // first add and 3 after the second.
            waitFor(() -> ((Spinner) v(p2, R.id.spKhataKramank)).getCount() == count);
        }
        ExpandableListView land = v(p2, R.id.lvExp);
        for (int i = 0; i < entries.length; i++) {
            pick(p2, R.id.spKhataKramank, entries[i][0]);
            type(p2, R.id.etSurveyNumber, entries[i][4]);
            type(p2, R.id.et712Hectare, "0");
            type(p2, R.id.et712Are, "50");
            attach(p2, R.id.btnForm712, "form712.pdf");
            tap(p2, R.id.btnAdd712);
            int group = i;
            // Each 8A entry becomes a group in the list and gets one 7/12 child.
            waitFor(() -> land.getExpandableListAdapter().getGroupCount() == 2
                    && land.getExpandableListAdapter().getChildrenCount(group) == 1);
        }
        tap(p2, R.id.btnContinue);
        waitFor(() -> current() == 3);
        declare(true);
        finishAtLogin();

        Map<String, String> row = Store.get().one("registrations", "AadharNo", "611111111101");
        String id = row.get("RegistrationID");
        assertEquals("YES", row.get("LandStatus"));
        assertEquals("YES", row.get("Declaration"));
        for (String[] entry : entries) {
            // Each 8A row is found by its khata number under "SURVEYNo8A". Its 7/12 row points
            // back to it through "ParentLandID".
            Map<String, String> khata = Store.get().one("lands", "RegistrationID", id, "SURVEYNo8A", entry[0]);
            assertEquals(entry[3], Store.get().one("villages", "KeyID", khata.get("VillageID")).get("Value"));
            assertTrue(khata.get("FileFORM8A").endsWith(".pdf"));
            Map<String, String> survey = Store.get().one("lands", "ParentLandID", khata.get("ID"));
            assertEquals(entry[4], survey.get("SurveyNo712"));
            assertTrue(survey.get("File712").endsWith(".pdf"));
        }

        Activity home = loginFarmer("611111111101");
        assertTrue(home instanceof MainNavigation);
        idle();
        assertEquals("Sakharam Gaikwad", ((TextView) home.findViewById(R.id.txtName)).getText().toString());
        assertEquals("9123456780", ((TextView) home.findViewById(R.id.txtMobile)).getText().toString());
        // A new registration shows as "Pending" on the home screen.
        assertEquals("Pending", ((TextView) home.findViewById(R.id.txtStatus)).getText().toString());
    }

    @Test
    public void farmerWithoutLandRegistersWithALandlessCertificate() throws IOException {
        open();
        TabLayout tabs = reg.findViewById(R.id.tabLayout);
        // Selecting tab 3 before page 0 is saved has to leave the pager on page 0.
        tabs.getTabAt(3).select();
        idle();
        assertEquals(0, current());
        registrationDetails("611111111102", "Parvati Kamble", false);
        // Choosing "without land" leaves 3 tabs, so Continue from the address page goes straight
        // to the declaration at index 2.
        assertEquals(3, tabs.getTabCount());
        BasicDetailsFarmer p1 = address("Aurangabad");
        assertFalse(options(p1, R.id.spDistrict).contains("Pune"));
        pick(p1, R.id.spCategory, "General");
        tap(p1, R.id.rdNo);
        tap(p1, R.id.btnContinue);
        waitFor(() -> current() == 2);

        // With the boxes unticked, submitting is refused with a toast and the registration stays
        // open.
        declare(false);
        assertEquals("Check all Declarations", ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        declare(true);
        finishAtLogin();
        Map<String, String> row = Store.get().one("registrations", "AadharNo", "611111111102");
        assertEquals("NO", row.get("LandStatus"));
        assertTrue(row.get("LandLessCertificate").endsWith(".pdf"));
        assertTrue(Store.get().where("lands", "RegistrationID", row.get("RegistrationID")).isEmpty());
    }

    @Test
    public void basicDetailsRefuseAWrongMobileNoDistrictAndMissingCertificatesThenSaveOnLeaving() throws IOException {
        open();
        registrationDetails("611111111103", "Dattatray Mane", true);
        BasicDetailsFarmer p1 = page(BasicDetailsFarmer.class);
        waitFor(() -> options(p1, R.id.spDistrict).contains("Pune"));
        type(p1, R.id.etMobile1, "98765");
        pick(p1, R.id.spCategory, "General");
        // With General chosen, the category certificate row stays hidden.
        assertEquals(View.GONE, v(p1, R.id.llCategoryCertificate).getVisibility());
        tap(p1, R.id.btnContinue);
        assertEquals(reg.getString(R.string.err_mobile_no1), error(p1, R.id.etMobile1));
        assertEquals(reg.getString(R.string.err_sp_district), error(p1, R.id.spDistrict));

        address("Aurangabad");
        pick(p1, R.id.spCategory, "SC");
        tap(p1, R.id.rdYes);
        type(p1, R.id.etDisabilityPercent, "40");
        // A disability of 40 percent shows the certificate row, and 39 percent hides it again.
        assertEquals(View.VISIBLE, v(p1, R.id.llDisabilityCertificate).getVisibility());
        tap(p1, R.id.btnContinue);
        assertEquals(reg.getString(R.string.err_upload_category_certificate), error(p1, R.id.txtCategoryCertificate));
        assertEquals(reg.getString(R.string.err_upload_disability_certificate), error(p1, R.id.etDisabilityCertificate));
        assertEquals(1, current());

        attach(p1, R.id.btnCategoryCertificate, "caste.pdf");
        type(p1, R.id.etDisabilityPercent, "39");
        assertEquals(View.GONE, v(p1, R.id.llDisabilityCertificate).getVisibility());
        // leaving the page with these changes unsaved: Yes saves them and opens the chosen tab
        reg.<TabLayout>findViewById(R.id.tabLayout).getTabAt(0).select();
        idle();
        // All shown dialogs are searched for the save prompt, because the latest dialog may be a
        // different one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().equals(reg.getString(R.string.save_message))) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
        Map<String, String> row = Store.get().one("registrations", "AadharNo", "611111111103");
        // "1" is the CATEGORY value saved for SC, the category chosen here, and it is checked
        // together with the pager going back to page 0.
        waitFor(() -> row.get("CATEGORY").equals("1") && current() == 0);
        settle();
        // the save keeps the chosen district, and the page keeps its address
        assertEquals("1", row.get("Address1City_ID"));
        // District "1" is Aurangabad. It is saved both in the row and in "Basic Details"
        // preferences.
        assertEquals("1", reg.getSharedPreferences("Basic Details", 0).getString("district_id", ""));
        assertEquals("Aurangabad", ((Spinner) v(p1, R.id.spDistrict)).getSelectedItem());
        assertEquals("Dhangaon", ((Spinner) v(p1, R.id.spVillage)).getSelectedItem());
        assertTrue(row.get("FileCATEGORYCERITIFICATE").endsWith(".pdf"));
        // With the percent set to 39 and no certificate attached, the saved row holds HANDICAP
        // "NO" and an empty DISABILITYPer.
        assertEquals("NO", row.get("HANDICAP"));
        assertEquals("", row.get("DISABILITYPer"));
    }

    private static List<Object> options(Fragment page, int id) {
        // Returns every item the spinner holds at this moment, in order, without waiting for a
        // look-up to fill it.
        Spinner spinner = v(page, id);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }
}
