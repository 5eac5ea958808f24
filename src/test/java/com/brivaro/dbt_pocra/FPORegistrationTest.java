/*
 * Robolectric tests that drive a group's registration end to end. The login screen starts
 * FPORegistrationActivity, and the tests fill its ViewPager pages in order: details (0),
 * registered address (1), correspondence address (2) and declaration (3). The helpers find each
 * page's fragment, set text directly, wait for spinners filled by look-ups, and answer the
 * document chooser with a small prepared PDF. Saved data is read back from Store's "registrations"
 * table by RegistrationNo. The field registration keeps the intent the login screen started, so
 * the results of later screens can be fed back to the login screen with receiveResult.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.loginScreen;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.type;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.beneficiary.FPOPasswordActivity;
import com.brivaro.dbt_pocra.beneficiary.FPORegistrationActivity;
import com.brivaro.dbt_pocra.beneficiary.MainNavigation;
import com.brivaro.dbt_pocra.fragment.CorrespondenceAddressFPO;
import com.brivaro.dbt_pocra.fragment.DashBoard;
import com.brivaro.dbt_pocra.fragment.RegisteredAddressFPO;
import com.brivaro.dbt_pocra.fragment.RegistrationDetailsFPO;
import com.brivaro.dbt_pocra.util.Config;
import com.brivaro.dbt_pocra.util.FilePickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** A group (FPO, FPC, FIG, SHG, other) registers from the login screen, sets its password and logs in. */
@RunWith(RobolectricTestRunner.class)
public class FPORegistrationTest {

    /**
     * A minimal PDF in the cache directory, recreated before each test. Its path is the answer
     * pickPdf gives to every file request.
     */
    private File proof;
    /**
     * The intent the login screen started, set by startRegistration and reused to deliver results
     * back to the login screen. It stays unset in tests that build the screen another way.
     */
    private Intent registration;

    @Before
    public void grantAndMakeAFile() throws IOException {
        // The storage and camera permissions are granted up front, so each test runs as if the
        // person had already allowed them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        proof = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.pdf");
        try (FileOutputStream out = new FileOutputStream(proof)) {
            // Only a PDF header and an end marker are written, which is enough for a file that has
            // to end in .pdf and exist on disk.
            out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        }
    }

    /**
     * Searches the host's fragment manager and returns the first fragment of the given type. If
     * there is none it fails the test with that type's simple name.
     */
    private static <T extends Fragment> T page(FPORegistrationActivity host, Class<T> type) {
        for (Fragment fragment : host.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private static int currentPage(FPORegistrationActivity host) {
        // The pager's current index tells which page is shown: 0 is details, 1 is the registered
        // address, 2 is the correspondence address and 3 is the declaration.
        return ((ViewPager) host.findViewById(R.id.viewPager)).getCurrentItem();
    }

    /**
     * This sets the text without any key events, the same way for an EditText as for a read-only
     * field.
     */
    private static void text(Fragment page, int id, String text) {
        ((TextView) page.getView().findViewById(id)).setText(text);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    /** Picks the item once the spinner's list (filled by a look-up) holds it. */
    private static void select(Fragment page, int id, String item) {
        Spinner spinner = page.getView().findViewById(id);
        // The look-up fills the adapter later, so this keeps waiting until the item appears
        // instead of failing on an empty list.
        waitFor(() -> index(spinner, item) >= 0);
        // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
        spinner.setSelection(index(spinner, item), false);
        settle();
    }

    /**
     * A linear search that compares each item's toString with the label. It returns -1 while the
     * adapter is still null or while no item matches.
     */
    private static int index(Spinner spinner, String item) {
        for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
            if (item.equals(spinner.getAdapter().getItem(i).toString())) {
                return i;
            }
        }
        return -1;
    }

    /** Chooses a PDF in Config.documentDialog and answers the picker as FilePickerActivity does. */
    private void pickPdf(FPORegistrationActivity host, Fragment page, int buttonId) {
        page.getView().findViewById(buttonId).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = chooser.getListView();
        // The row view is built from the adapter, so the click works even if the dialog's list has
        // not been laid out yet.
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
        Intent picker = shadowOf(host).getNextStartedActivity();
        assertEquals(FilePickerActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PickFile", proof.getPath()));
    }

    /** Page 0 of a group, everything filled; the proof of authorisation only when asked. */
    private void fillDetails(FPORegistrationActivity host, String registerAs, String name, String number, boolean withProof) {
        RegistrationDetailsFPO details = page(host, RegistrationDetailsFPO.class);
        select(details, R.id.spRegisterAs, registerAs);
        text(details, R.id.etName, name);
        text(details, R.id.etRegistrationNo, number);
        details.getView().findViewById(R.id.llDate).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pickPdf(host, details, R.id.btnRegistrationCertificate);
        select(details, R.id.spRegisteredUnder, "Companies Act 2013");
        select(details, R.id.spRegisteredThrough, "NABARD");
        text(details, R.id.etPromoterName, "Anil Pawar");
        text(details, R.id.etPromoterMobile, "9811100001");
        text(details, R.id.etCEOName, "Sunita Gaikwad");
        text(details, R.id.etCEOMobile, "9811100002");
        text(details, R.id.etAuthPerson, "Vijay Patil");
        text(details, R.id.etAuthDesignation, "Secretary");
        text(details, R.id.etAuthMobile, "9811100003");
        text(details, R.id.etAuthEmail, "vijay@example.org");
        if (withProof) {
            pickPdf(host, details, R.id.btnProofOfAuth);
        }
    }

    /**
     * The district, taluka, post and village are chosen in that order, because each list is filled
     * only after the one before it is chosen. At the end the helper waits until the village
     * look-up has filled the pin code and cluster code.
     */
    private static void address(Fragment page, String officeNo, String district, String taluka, String post, String village) {
        text(page, R.id.etOfficeNo, officeNo);
        select(page, R.id.spDistrict, district);
        select(page, R.id.spTaluka, taluka);
        select(page, R.id.spPost, post);
        select(page, R.id.spVillage, village);
        waitFor(() -> !text(page, R.id.etPinCode).isEmpty() && !text(page, R.id.etClusterCode).isEmpty());
    }

    /** The registration as the login screen starts it. */
    private FPORegistrationActivity startRegistration(MainActivity loginScreen) {
        click(loginScreen, R.id.btnFPORegistration);
        // The login screen has to start the registration for a result with request code 2. The
        // intent it started is kept so results can be routed back to it.
        assertEquals(2, shadowOf(loginScreen).getNextStartedActivityForResult().requestCode);
        registration = shadowOf(loginScreen).getNextStartedActivity();
        FPORegistrationActivity host = Screens.start(FPORegistrationActivity.class, registration);
        settle();
        return host;
    }

    /** Details and registered address saved; the correspondence page is shown. */
    private FPORegistrationActivity upToCorrespondence(MainActivity loginScreen, String registerAs, String name, String number) {
        FPORegistrationActivity host = startRegistration(loginScreen);
        fillDetails(host, registerAs, name, number, true);
        page(host, RegistrationDetailsFPO.class).btnContinue.performClick();
        waitFor(() -> currentPage(host) == 1);
        RegisteredAddressFPO registered = page(host, RegisteredAddressFPO.class);
        address(registered, "Office 12", "Aurangabad", "Paithan", "Bidkin", "Adul");
        text(registered, R.id.etStreetNo, "Station Road");
        text(registered, R.id.etMobile1, "9811100004");
        registered.btnContinue.performClick();
        waitFor(() -> currentPage(host) == 2);
        return host;
    }

    /** Answers the dialog on screen, after checking its message. */
    private static void answer(int button, String message) {
        // The dialog must be showing and carry exactly the expected message. After the button
        // click, the main looper is idled so that any work the click posted runs before the next
        // check.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the saved registration row for this registration number, or null if none was saved.
     * The proof test relies on the null.
     */
    private static Map<String, String> stored(String registrationNo) {
        return Store.get().one("registrations", "RegistrationNo", registrationNo);
    }

    @Test
    public void anFPOAndAnSHGRegisterSetAPasswordAndLogIn() {
        // Each row holds, in order, the label to choose in "Register as", the BeneficiaryTypesID
        // expected after login, the group name and the registration number.
        for (String[] group : new String[][]{{"FPO", "3", "Shivneri Farmer Producers", "FPO2001"},
                {"SHGs", "6", "Savitri Women Self Help Group", "SHG3001"}}) {
            // Each group starts from a fresh login screen, so the registration intent and its
            // result belong to that group's pass only.
            MainActivity loginScreen = loginScreen();
            FPORegistrationActivity host = upToCorrespondence(loginScreen, group[0], group[2], group[3]);
            CorrespondenceAddressFPO correspondence = page(host, CorrespondenceAddressFPO.class);
            address(correspondence, "Shop 3", "Jalna", "Ambad", "Ambad", "Jamkhed");
            correspondence.btnContinue.performClick();
            waitFor(() -> currentPage(host) == 3);
            // Every touchable view in the declaration layout is clicked once, which ticks each box
            // that starts unticked.
            for (View box : ((LinearLayout) host.findViewById(R.id.llDeclaration)).getTouchables()) {
                box.performClick();
            }
            click(host, R.id.btnSubmit);
            waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
            Intent next = shadowOf(host).getNextStartedActivity();
            // The registration has to close, and the password screen has to be started with
            // FORWARD_RESULT so its result goes to the login screen.
            assertTrue(host.isFinishing() && (next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
            // The expected string is the declaration flag, then the correspondence village's ID,
            // then its pin code, all for Jamkhed: "YES", "4" and "431204".
            assertEquals("YES 4 431204", stored(group[3]).get("Declaration") + " " + stored(group[3]).get("Address2VillageID")
                    + " " + stored(group[3]).get("Address2PinCode"));

            FPOPasswordActivity password = Screens.start(FPOPasswordActivity.class, next);
            // The user name shown on the password screen is the group's registration number, and
            // the same number is used to log in later.
            assertEquals(group[3], ((TextView) password.findViewById(R.id.txtUserName)).getText().toString());
            type(password, R.id.etPassword, "Group@2024");
            type(password, R.id.etConfirmPassword, "Group@2024");
            click(password, R.id.btnPassword);
            waitFor(password::isFinishing);
            // FORWARD_RESULT hands the password screen's result to the login screen
            shadowOf(loginScreen).receiveResult(registration, shadowOf(password).getResultCode(), shadowOf(password).getResultIntent());
            assertEquals(loginScreen.getString(R.string.registration_success_login), ShadowToast.getTextOfLatestToast());

            Activity home = login(group[3], "Group@2024");
            assertTrue(home instanceof MainNavigation);
            // After login, the beneficiary type is stored in "user_details" and has to match the
            // group. For example, "3" for FPO and "6" for SHGs.
            assertEquals(group[1], home.getSharedPreferences("user_details", 0).getString("BeneficiaryTypesID", ""));
            assertEquals(group[2], home.getSharedPreferences("user_details", 0).getString("Name", ""));
            // The check for DashBoard waits for the main looper to settle first, so the home
            // screen has already placed its fragment in frameLayout.
            settle();
            assertTrue(((MainNavigation) home).getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof DashBoard);
        }
    }

    @Test
    public void aTurnedScreenGoesOnWithTheSameRegistration() {
        MainActivity loginScreen = loginScreen();
        click(loginScreen, R.id.btnFPORegistration);
        // The activity is built through an ActivityController instead of Screens.start, so the
        // test can call recreate() on it later.
        ActivityController<FPORegistrationActivity> screen =
                Robolectric.buildActivity(FPORegistrationActivity.class, shadowOf(loginScreen).getNextStartedActivity()).setup();
        settle();
        fillDetails(screen.get(), "FPO", "Ajanta Farmer Producers", "FPO2003", true);
        page(screen.get(), RegistrationDetailsFPO.class).btnContinue.performClick();
        waitFor(() -> currentPage(screen.get()) == 1);
        // recreate() destroys the activity and builds it again, the way a screen rotation does.
        FPORegistrationActivity turned = screen.recreate().get();
        settle();
        // The registration ID held in preferences has to equal the ID of the row saved before the
        // rotation, so the rebuilt screen goes on with that row.
        assertEquals(stored("FPO2003").get("RegistrationID"), turned.getSharedPreferences("registration", 0).getString("registration_id", ""));
        assertEquals("Enabled", ((TabLayout) turned.findViewById(R.id.tabLayout)).getTabAt(1).getTag());
        RegisteredAddressFPO registered = page(turned, RegisteredAddressFPO.class);
        address(registered, "Office 14", "Aurangabad", "Paithan", "Bidkin", "Adul");
        text(registered, R.id.etStreetNo, "Station Road");
        text(registered, R.id.etMobile1, "9811100005");
        registered.btnContinue.performClick();
        // The registered address is stored on the row created before the rotation, found by the
        // same registration number.
        waitFor(() -> "Office 14".equals(stored("FPO2003").get("Address1HouseNo")));
    }

    @Test
    public void sameAsRegisteredCopiesTheSavedAddressAndLocksIt() {
        FPORegistrationActivity host = upToCorrespondence(loginScreen(), "FIG", "Godavari Farmer Interest Group", "FIG4001");
        CorrespondenceAddressFPO correspondence = page(host, CorrespondenceAddressFPO.class);
        // this page checks its own fields (the registered address page beside it is filled): nothing chosen is refused
        correspondence.btnContinue.performClick();
        assertEquals(host.getString(R.string.err_house_no),
                String.valueOf(((TextView) correspondence.getView().findViewById(R.id.etOfficeNo)).getError()));
        // Text typed before ticking has to be replaced by the copied house number.
        text(correspondence, R.id.etOfficeNo, "typed before ticking");
        CheckBox same = correspondence.getView().findViewById(R.id.chkSame);
        same.performClick();
        Spinner village = correspondence.getView().findViewById(R.id.spVillage);
        // The spinners are filled again through look-ups, so the test waits until the village,
        // cluster and pin all show the copied values.
        waitFor(() -> "Adul".equals(village.getSelectedItem()) && "CL101".equals(text(correspondence, R.id.etClusterCode))
                && "431105".equals(text(correspondence, R.id.etPinCode)));
        // These are the registered address values that upToCorrespondence entered.
        assertEquals("Office 12|Station Road|9811100004|431105|Aurangabad|Paithan|Bidkin", text(correspondence, R.id.etOfficeNo)
                + "|" + text(correspondence, R.id.etStreetNo) + "|" + text(correspondence, R.id.etMobile1)
                + "|" + text(correspondence, R.id.etPinCode)
                + "|" + ((Spinner) correspondence.getView().findViewById(R.id.spDistrict)).getSelectedItem()
                + "|" + ((Spinner) correspondence.getView().findViewById(R.id.spTaluka)).getSelectedItem()
                + "|" + ((Spinner) correspondence.getView().findViewById(R.id.spPost)).getSelectedItem());
        assertFalse(correspondence.getView().findViewById(R.id.etOfficeNo).isEnabled());
        assertFalse(village.isEnabled());
        settle();
        correspondence.btnContinue.performClick();
        waitFor(() -> currentPage(host) == 3);
        Map<String, String> row = stored("FIG4001");
        assertEquals("true", row.get("SameAsAddress"));
        // Each pair names a registered column and the matching correspondence column.
        for (String[] pair : new String[][]{{"Address1HouseNo", "Address2HouseNo"}, {"Address1StreetName", "Address2StreetName"},
                {"Address1City_ID", "Address2City_ID"}, {"Address1TalukaID", "Address2TalukaID"}, {"Address1Post_ID", "Address2Post_ID"},
                {"Address1VillageID", "Address2VillageID"}, {"Address1PinCode", "Address2PinCode"}, {"CLUSTERCODE", "Address2Clusters"},
                {"MobileNumber", "Address2Mob1"}}) {
            // The correspondence column's name is the failure message, the registered column's
            // value is what is expected, and the correspondence column's value is what is checked.
            assertEquals(pair[1], row.get(pair[0]), row.get(pair[1]));
        }
        // Unticking has to unlock the fields again.
        same.performClick();
        assertTrue(correspondence.getView().findViewById(R.id.etOfficeNo).isEnabled());
        assertTrue(village.isEnabled());
    }

    @Test
    public void leavingAChangedPageAsksToSaveAndBackClosesTheRegistration() {
        MainActivity loginScreen = loginScreen();
        FPORegistrationActivity host = startRegistration(loginScreen);
        fillDetails(host, "Other types of groups", "Jai Kisan Group", "OTH6001", true);
        page(host, RegistrationDetailsFPO.class).btnContinue.performClick();
        waitFor(() -> currentPage(host) == 1);
        TabLayout tabs = host.findViewById(R.id.tabLayout);
        // The test goes back to page 0 and edits it, then picks tab 1, which brings up the save
        // prompt.
        tabs.getTabAt(0).select();
        text(page(host, RegistrationDetailsFPO.class), R.id.etPromoterMobile, "9811199999");
        tabs.getTabAt(1).select();
        // Yes saves the page left and then opens the page chosen
        answer(DialogInterface.BUTTON_POSITIVE, host.getString(R.string.save_message));
        // The promoter mobile edited on page 0 is saved to the row's MobileNo column.
        waitFor(() -> "9811199999".equals(stored("OTH6001").get("MobileNo")) && currentPage(host) == 1);

        RegisteredAddressFPO registered = page(host, RegisteredAddressFPO.class);
        text(registered, R.id.etStreetNo, "Market Yard");
        tabs.getTabAt(0).select();
        // No drops the edit and stays on the page chosen
        answer(DialogInterface.BUTTON_NEGATIVE, host.getString(R.string.save_message));
        // After No, the street field goes back to the saved value, which is empty because this
        // page was never saved.
        assertEquals("", text(registered, R.id.etStreetNo));
        assertEquals(0, currentPage(host));

        host.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE, host.getString(R.string.close_registration));
        assertTrue(host.isFinishing());
        // The result code is 2, and "success" must be false. The default of true would make a
        // missing extra fail the test.
        assertEquals(2, shadowOf(host).getResultCode());
        assertFalse(shadowOf(host).getResultIntent().getBooleanExtra("success", true));
        shadowOf(loginScreen).receiveResult(registration, shadowOf(host).getResultCode(), shadowOf(host).getResultIntent());
        // With a failed result, the login screen must not show the success message.
        assertFalse(host.getString(R.string.registration_success_login).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailsAreRefusedWithoutAProofOfAuthorisation() {
        MainActivity loginScreen = loginScreen();
        FPORegistrationActivity host = startRegistration(loginScreen);
        fillDetails(host, "FPC", "Krishna Farmer Producer Company", "FPC5001", false);
        RegistrationDetailsFPO details = page(host, RegistrationDetailsFPO.class);
        details.btnContinue.performClick();
        settle();
        assertEquals(host.getString(R.string.err_upload_authorization_certificate),
                String.valueOf(((TextView) details.getView().findViewById(R.id.etProofOfAuth)).getError()));
        assertEquals(0, currentPage(host));
        assertNull(stored("FPC5001"));
    }

    @Test
    public void passwordMustMatchItsConfirmationAndFollowTheRule() {
        assertTrue(Config.isValidPassword("Group@2024"));
        // Each weak password differs from the accepted one in one way. They are: a shorter one, no
        // capital letter, no small letter, no digit, no symbol, and a space inside.
        for (String weak : new String[]{"Gr@1abc", "group@2024", "GROUP@2024", "Group@abcd", "Group2024", "Group @2024"}) {
            assertFalse(weak, Config.isValidPassword(weak));
        }
        // the password screen as the declaration page starts it
        FPOPasswordActivity password = Screens.start(FPOPasswordActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), FPOPasswordActivity.class.getName())
                        .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        type(password, R.id.etPassword, "Group@2024");
        type(password, R.id.etConfirmPassword, "Group@2025");
        click(password, R.id.btnPassword);
        // When the two passwords differ, only the confirmation field carries an error.
        assertEquals(password.getString(R.string.err_confirm_password),
                String.valueOf(((TextView) password.findViewById(R.id.etConfirmPassword)).getError()));
        assertNull(((TextView) password.findViewById(R.id.etPassword)).getError());
        type(password, R.id.etPassword, "group2024");
        type(password, R.id.etConfirmPassword, "group2024");
        click(password, R.id.btnPassword);
        // When the passwords match but break the rule, only the password field carries an error.
        assertEquals(password.getString(R.string.err_password),
                String.valueOf(((TextView) password.findViewById(R.id.etPassword)).getError()));
        assertNull(((TextView) password.findViewById(R.id.etConfirmPassword)).getError());
        settle();
        // After both refusals the screen stays open and no toast was shown.
        assertFalse(password.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }
}
