/*
 * Drives the profile-edit screens, the password change and the language switch end to end under
 * Robolectric, checking both what each screen shows and what the stub Store holds afterwards. Each
 * test logs in through the Screens helpers, opens a screen, moves between its tabs, fills fields
 * or picks spinner items, and answers the save prompt that leaving a changed page raises. The
 * private helpers share one rule: a page is read or changed only after `answered` reports that
 * every list it asked for has come back, because a list that arrives later resets what was picked
 * in it. The three profile tests then log out, log in again and check that the saved values come
 * back in the new session.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.answered;
import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.loginFarmer;
import static com.brivaro.dbt_pocra.Screens.loginScreen;
import static com.brivaro.dbt_pocra.Screens.next;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.type;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.beneficiary.ApplyforSchemeActivity;
import com.brivaro.dbt_pocra.beneficiary.CommunityEditProfile;
import com.brivaro.dbt_pocra.beneficiary.FPOEditProfile;
import com.brivaro.dbt_pocra.beneficiary.FarmerEditProfile;
import com.brivaro.dbt_pocra.beneficiary.MainNavigation;
import com.brivaro.dbt_pocra.data.Header;
import com.brivaro.dbt_pocra.fragment.EditBasicDetailsFarmer;
import com.brivaro.dbt_pocra.fragment.EditCorrespondenceAddressFPO;
import com.brivaro.dbt_pocra.fragment.EditLandDetailsFarmer;
import com.brivaro.dbt_pocra.fragment.EditRegistrationDetailsCommunity;
import com.brivaro.dbt_pocra.fragment.EditVCRMCBankDetails;
import com.brivaro.dbt_pocra.fragment.RegisteredAddressCommunity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Editing the farmer, FPO and community profiles, changing the password and switching the language. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditTest {

    /** The page of that type, once it has shown every list it asked for. */
    private static <T extends Fragment> T page(Activity edit, Class<T> type) {
        // Takes the first attached fragment of the given type and waits until its lists have
        // answered before handing it back, so callers never read or pick from a spinner that is
        // still loading.
        for (Fragment fragment : ((AppCompatActivity) edit).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                waitFor(() -> answered(fragment, fragment.getView()));
                return type.cast(fragment);
            }
        }
        // Fails the test when no fragment of that type is attached to the edit activity.
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Selects the tab as a tap would, so the save prompt that a changed page raises appears just
     * as it would for a person; settle then lets the page switch finish.
     */
    private static void tab(Activity edit, int position) {
        ((TabLayout) edit.findViewById(R.id.tabLayout)).getTabAt(position).select();
        settle();
    }

    private static int shownTab(Activity edit) {
        // Used after a save prompt to check which page stayed shown; TabLayout gives -1 when no
        // tab is selected.
        return ((TabLayout) edit.findViewById(R.id.tabLayout)).getSelectedTabPosition();
    }

    private static void set(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a null selection, as an empty spinner gives, into the text "null"
     * rather than throwing, so an assertion against it fails with a readable message.
     */
    private static String chosen(View page, int id) {
        return String.valueOf(((Spinner) page.findViewById(id)).getSelectedItem());
    }

    /** Whether the page has shown every list it asked for (a list still to come resets what was picked in it). */
    private static boolean loaded(View page) {
        // The cast assumes the view was inflated with the edit activity as its context; matching
        // on the root view finds the fragment that owns this exact page.
        for (Fragment fragment : ((AppCompatActivity) page.getContext()).getSupportFragmentManager().getFragments()) {
            if (fragment.getView() == page) {
                return answered(fragment, page);
            }
        }
        // Fails when the view belongs to no attached fragment, instead of reading it as loaded.
        throw new AssertionError("no page");
    }

    /** Picks the item with that label, as a person does, once the page has loaded, and lets the cascade it starts finish. */
    private static void choose(View page, int id, String label) {
        Spinner spinner = page.findViewById(id);
        // Waiting for the page's own lists first keeps a late list from wiping out the pick made
        // below.
        waitFor(() -> loaded(page));
        // The label can arrive after the page has loaded, for instance a taluka list that is
        // filled only after a district is picked, so this polls the adapter until an item with
        // exactly that text is offered.
        waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (spinner.getItemAtPosition(i).toString().equals(label)) {
                    return true;
                }
            }
            return false;
        });
        // Every item whose text matches is selected in turn, so when labels repeat the last one
        // wins.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
                spinner.setSelection(i, false);
            }
        }
        // The pick starts a cascade that reloads the lists below it; waiting again means the next
        // choose sees their new items rather than the old ones.
        waitFor(() -> loaded(page));
    }

    /** Answers the save prompt that leaving a changed page shows. */
    private static void answerSavePrompt(Activity edit, int button) {
        // The latest dialog must be the save prompt; checking its message keeps the test from
        // pressing a button on some other dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(edit.getString(R.string.save_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(button).performClick();
        // the answer runs; yes saves the page, whose reply has come when the progress dialog it shows next goes
        // (a dialog that shows after that, once the page is left, is not waited for)
        shadowOf(Looper.getMainLooper()).idle();
        // The progress dialog is taken to be the one shown right after the prompt; when none came
        // after it, as with "no", the index is clamped to the prompt itself. For example, with
        // shown dialogs [x, prompt] the index is min(1 + 1, 2 - 1) = 1, the prompt, which is
        // already dismissed, so the wait ends at once.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        Dialog progress = shown.get(Math.min(shown.indexOf(dialog) + 1, shown.size() - 1));
        waitFor(() -> !progress.isShowing());
    }

    /** Picks a PDF for a document button through the app's chooser; the picker answers with its path. */
    private static void pickPdf(Activity edit, View page, int button) throws Exception {
        // A real file with a PDF header is written, so the absolute path the picker hands back
        // names a file that exists.
        File pdf = File.createTempFile("form", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 land record".getBytes());
        page.findViewById(button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The chooser's first entry starts the picker for a result; its intent is kept so that the
        // reply can be matched to that request.
        Intent picker = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Robolectric records a start for result in the plain started-activity queue as well;
        // popping it here keeps a later next() from returning the picker.
        shadowOf(edit).getNextStartedActivity();
        // The picker replies with the file's path under the "PickFile" extra.
        shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("PickFile", pdf.getAbsolutePath()));
        settle();
    }

    /**
     * Taps the home screen's edit link and returns the edit activity started from it, settled so
     * that its tabs exist.
     */
    private static Activity openProfile(Activity home) {
        click(home, R.id.txtViewEditProfile);
        Activity edit = next(home);
        settle();
        return edit;
    }

    private static void logout(Activity home) {
        click(home, R.id.txtLogout);
        // Logging out must lead back to the login screen.
        assertTrue(next(home) instanceof MainActivity);
    }

    @Test
    public void farmerChangesAddressAndAddsLand() throws Exception {
        // Storage and camera permissions are granted up front, so the document pick in pickPdf
        // meets no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Activity home = loginFarmer("456789012345");
        settle();
        Activity edit = openProfile(home);
        assertTrue(edit instanceof FarmerEditProfile);
        // Tab 1 holds the basic details, whose address starts at the seeded district.
        tab(edit, 1);
        View basic = page(edit, EditBasicDetailsFarmer.class).getView();
        assertEquals("Aurangabad", chosen(basic, R.id.spDistrict));
        set(basic, R.id.etHouseNo, "22");
        set(basic, R.id.etStreetNo, "Market road");
        // District, taluka, post and village are picked in that order because each pick refills
        // the list below it; the pin code is then filled in by the page.
        choose(basic, R.id.spDistrict, "Jalna");
        choose(basic, R.id.spTaluka, "Ambad");
        choose(basic, R.id.spPost, "Ambad");
        choose(basic, R.id.spVillage, "Jamkhed");
        assertEquals("431204", text(basic, R.id.etPinCode));
        // leaving the changed page asks to save; yes saves it and comes back to it
        tab(edit, 2);
        // "Yes" saves the page and the tab change it interrupted is undone.
        answerSavePrompt(edit, AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, shownTab(edit));
        // The save has reached the stub store while the screen is still open, seen in registration
        // 801's house number.
        assertEquals("22", Store.get().one("registrations", "RegistrationID", "801").get("Address1HouseNo"));
        // Selected again now that the page holds no unsaved change, so this time no prompt is
        // answered.
        tab(edit, 2);

        View land = page(edit, EditLandDetailsFarmer.class).getView();
        // The land page has its own district, taluka and village chain, filled in the same
        // cascading order.
        choose(land, R.id.spLandDistrict, "Jalna");
        choose(land, R.id.spLandTaluka, "Ambad");
        choose(land, R.id.spLandVillage, "Jamkhed");
        set(land, R.id.etKhataKramank, "310");
        set(land, R.id.etHectare, "0");
        set(land, R.id.etAre, "75");
        // The 8A form is attached before Add is tapped.
        pickPdf(edit, land, R.id.btnForm8A);
        // Add shows a confirmation built as a platform android.app.AlertDialog rather than the
        // support one, hence the different cast when its positive button is tapped.
        land.findViewById(R.id.btnAdd8A).performClick();
        settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The khata number just added is offered in the 7/12 section's khata list, which ties the
        // survey row to it.
        choose(land, R.id.spKhataKramank, "310");
        set(land, R.id.etSurveyNumber, "310/2");
        set(land, R.id.et712Hectare, "0");
        set(land, R.id.et712Are, "75");
        pickPdf(edit, land, R.id.btnForm712);
        land.findViewById(R.id.btnAdd712).performClick();
        settle();
        // Back finishes the screen here without a save prompt.
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        logout(home);
        // A fresh login and a new edit screen show the values come from the store, not from the
        // views of the screen just closed.
        edit = openProfile(loginFarmer("456789012345"));
        tab(edit, 1);
        basic = page(edit, EditBasicDetailsFarmer.class).getView();
        assertEquals("22", text(basic, R.id.etHouseNo));
        assertEquals("Market road", text(basic, R.id.etStreetNo));
        assertEquals("Jalna", chosen(basic, R.id.spDistrict));
        assertEquals("Ambad", chosen(basic, R.id.spTaluka));
        assertEquals("Jamkhed", chosen(basic, R.id.spVillage));
        assertEquals("431204", text(basic, R.id.etPinCode));
        tab(edit, 2);
        // The expandable list groups lands by khata: two groups means the existing land plus the
        // new one at group 1, whose single child is the 7/12 survey row.
        ExpandableListAdapter lands = ((ExpandableListView) page(edit, EditLandDetailsFarmer.class).getView().findViewById(R.id.lvExp))
                .getExpandableListAdapter();
        assertEquals(2, lands.getGroupCount());
        assertEquals("310", ((Header) lands.getGroup(1)).getAccount());
        assertEquals("Jalna", ((Header) lands.getGroup(1)).getDistrict());
        assertEquals(1, lands.getChildrenCount(1));
    }

    @Test
    public void fpoChangesCorrespondenceAddress() {
        Activity home = login("FPO8001", "Fpo@8001");
        settle();
        Activity edit = openProfile(home);
        assertTrue(edit instanceof FPOEditProfile);
        // Tab 2 is the correspondence address, which opens ticked as the same as the registered
        // address, with the registered office number shown.
        tab(edit, 2);
        View address = page(edit, EditCorrespondenceAddressFPO.class).getView();
        CheckBox same = address.findViewById(R.id.chkSame);
        assertTrue(same.isChecked());
        assertEquals("Office 8", text(address, R.id.etOfficeNo));
        // Unticking the box lets the page keep an address of its own; after logging in again the
        // box must still be unticked.
        same.setChecked(false);
        set(address, R.id.etOfficeNo, "Shop 3");
        set(address, R.id.etStreetNo, "Station road");
        choose(address, R.id.spDistrict, "Jalna");
        choose(address, R.id.spTaluka, "Ambad");
        choose(address, R.id.spPost, "Ambad");
        choose(address, R.id.spVillage, "Jamkhed");
        set(address, R.id.etMobile1, "9822008099");
        set(address, R.id.etLandline, "02482123456");
        // this page checks its own office number (the registered address page beside it has one)
        set(address, R.id.etOfficeNo, "");
        // Continue checks the fields and puts the house-number error on the emptied office number.
        address.findViewById(R.id.btnContinue).performClick();
        assertEquals(edit.getString(R.string.err_house_no), String.valueOf(((TextView) address.findViewById(R.id.etOfficeNo)).getError()));
        set(address, R.id.etOfficeNo, "Shop 3");
        // leaving the changed page asks to save; yes saves it and comes back to it
        tab(edit, 1);
        answerSavePrompt(edit, AlertDialog.BUTTON_POSITIVE);
        // After "yes" the page stays on tab 2 instead of moving to tab 1.
        assertEquals(2, shownTab(edit));
        // a later change thrown away with "no" brings back what was saved
        set(address, R.id.etOfficeNo, "Shop 4");
        tab(edit, 1);
        // "No" drops the unsaved "Shop 4" and the field shows the saved "Shop 3" again.
        answerSavePrompt(edit, AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Shop 3", text(address, R.id.etOfficeNo));
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        logout(home);
        edit = openProfile(login("FPO8001", "Fpo@8001"));
        tab(edit, 2);
        address = page(edit, EditCorrespondenceAddressFPO.class).getView();
        // The unticked box is saved along with the address fields.
        assertFalse(((CheckBox) address.findViewById(R.id.chkSame)).isChecked());
        assertEquals("Shop 3", text(address, R.id.etOfficeNo));
        assertEquals("Station road", text(address, R.id.etStreetNo));
        assertEquals("Jalna", chosen(address, R.id.spDistrict));
        assertEquals("Ambad", chosen(address, R.id.spTaluka));
        assertEquals("Ambad", chosen(address, R.id.spPost));
        assertEquals("Jamkhed", chosen(address, R.id.spVillage));
        // The pin code follows the village picked earlier.
        assertEquals("431204", text(address, R.id.etPinCode));
        assertEquals("9822008099", text(address, R.id.etMobile1));
        assertEquals("02482123456", text(address, R.id.etLandline));
    }

    @Test
    public void communitySetsBankAccount() {
        Activity home = login("GP801", "Gp@80001");
        settle();
        // Here the edit screen is opened from the txtEdit link; after logging in again it is
        // opened through openProfile's link.
        click(home, R.id.txtEdit);
        Activity edit = next(home);
        settle();
        assertTrue(edit instanceof CommunityEditProfile);
        // Back on a changed page asks to save; "no" restores the page
        View details = page(edit, EditRegistrationDetailsCommunity.class).getView();
        set(details, R.id.etAuthPerson, "Someone else");
        // Back on a changed page raises the same save prompt that changing tabs does.
        edit.onBackPressed();
        answerSavePrompt(edit, AlertDialog.BUTTON_NEGATIVE);
        // "No" puts back the name the page loaded with.
        assertEquals("Sunanda Gaikwad", text(details, R.id.etAuthPerson));
        // and "yes" saves it
        tab(edit, 1);
        View registered = page(edit, RegisteredAddressCommunity.class).getView();
        set(registered, R.id.etOfficeNo, "New Gram Panchayat office");
        set(registered, R.id.etLandline, "0243112345");
        edit.onBackPressed();
        answerSavePrompt(edit, AlertDialog.BUTTON_POSITIVE);
        // "Yes" writes registration 803 in the store, checked through the landline just typed.
        assertEquals("0243112345", Store.get().one("registrations", "RegistrationID", "803").get("LandLineNumber"));

        tab(edit, 2);
        // The fragment itself is kept because its btnContinue field is tapped directly.
        EditVCRMCBankDetails bankPage = page(edit, EditVCRMCBankDetails.class);
        View bank = bankPage.getView();
        set(bank, R.id.etAccountNo, "50100200300");
        choose(bank, R.id.spBankName, "State Bank of India");
        choose(bank, R.id.spBranchName, "Aurangabad Main");
        // no holder name and no IFSC chosen: refused with the code's own messages, nothing saved
        bankPage.btnContinue.performClick();
        settle();
        // The holder-name error is set on the EditText itself.
        assertEquals(edit.getString(R.string.err_name), ((TextView) bank.findViewById(R.id.etHolderName)).getError().toString());
        // The IFSC error sits on the spinner's selected view, since a Spinner has no setError of
        // its own.
        assertEquals(edit.getString(R.string.err_sp_village),
                ((TextView) ((Spinner) bank.findViewById(R.id.spIFSCCode)).getSelectedView()).getError().toString());
        // An empty account number in the store shows the refused save wrote nothing.
        assertEquals("", Store.get().one("registrations", "RegistrationID", "803").get("BankAccoNo"));
        set(bank, R.id.etHolderName, "Gram Panchayat Dhangaon");
        choose(bank, R.id.spIFSCCode, "SBIN0000456");
        // The first Back raises the prompt, which saves; the second, with nothing left unsaved,
        // finishes the screen.
        edit.onBackPressed();
        answerSavePrompt(edit, AlertDialog.BUTTON_POSITIVE);
        edit.onBackPressed();
        assertTrue(edit.isFinishing());

        logout(home);
        edit = openProfile(login("GP801", "Gp@80001"));
        tab(edit, 2);
        bank = page(edit, EditVCRMCBankDetails.class).getView();
        assertEquals("50100200300", text(bank, R.id.etAccountNo));
        assertEquals("Gram Panchayat Dhangaon", text(bank, R.id.etHolderName));
        assertEquals("State Bank of India", chosen(bank, R.id.spBankName));
        assertEquals("Aurangabad Main", chosen(bank, R.id.spBranchName));
        assertEquals("SBIN0000456", chosen(bank, R.id.spIFSCCode));
    }

    @Test
    public void passwordChangesOnlyWithTheCurrentOne() {
        Activity home = login("SHG8004", "Shg@8004");
        settle();
        click(home, R.id.txtChangePassword);
        Activity screen = next(home);
        // A wrong current password with a matching new pair means only the current-password check
        // can refuse the change.
        type(screen, R.id.etPassword, "Wrong@8004");
        type(screen, R.id.etNewPassword, "Shg@9004");
        type(screen, R.id.etConfirmPassword, "Shg@9004");
        click(screen, R.id.btnChange);
        settle();
        assertEquals(screen.getString(R.string.err_password2), ((EditText) screen.findViewById(R.id.etPassword)).getError().toString());
        // After the refusal the store still holds the old password.
        assertEquals("Shg@8004", Store.get().one("users", "UserName", "SHG8004").get("Password"));
        type(screen, R.id.etPassword, "Shg@8004");
        click(screen, R.id.btnChange);
        // The success toast, matched exactly, is the sign that the change went through.
        waitFor(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
        // The change-password screen is finished by hand before logging out.
        screen.finish();

        logout(home);
        MainActivity again = loginScreen();
        type(again, R.id.etUserName, "SHG8004");
        type(again, R.id.etPassword, "Shg@8004");
        click(again, R.id.btnLogin);
        settle();
        // The old password must now fail: the login screen starts no next screen.
        assertNull(shadowOf(again).peekNextStartedActivity());
        // The new password logs in to the main navigation.
        assertTrue(login("SHG8004", "Shg@9004") instanceof MainNavigation);
    }

    @Test
    public void marathiIsAskedForAfterTheSwitch() {
        MainActivity screen = loginScreen();
        type(screen, R.id.etUserName, "FPO8001");
        type(screen, R.id.etPassword, "Fpo@8001");
        click(screen, R.id.btnLogin);
        // The login is done by hand so that the home can be built through a controller from the
        // intent the login screen started.
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        ActivityController<MainNavigation> home = Robolectric.buildActivity(MainNavigation.class,
                shadowOf(screen).getNextStartedActivity()).setup();
        settle();
        // The drawer's Marathi item must switch the resources the home resolves, seen through its
        // lang string.
        shadowOf(home.get()).clickMenuItem(R.id.lng_Marathi);
        settle();
        assertEquals("mr-IN", home.get().getString(R.string.lang));
        View group = firstActivityGroup(home.get());
        // The activity group names now come back in Marathi.
        assertEquals("शेती यंत्रे व पशुधन", text(group, R.id.txtActivityName));
        group.performClick();
        // Tapping the group opens the scheme form, whose activity list is also fetched in the
        // chosen language.
        Activity scheme = next(home.get());
        assertTrue(scheme instanceof ApplyforSchemeActivity);
        AdapterView<?> activities = scheme.findViewById(R.id.spActivity);
        // More than one item means the list has been filled beyond its first entry.
        waitFor(() -> activities.getCount() > 1);
        assertEquals("कृषी यंत्र बँक", activities.getItemAtPosition(1).toString());

        // Switching back turns the same first group's name into English again.
        shadowOf(home.get()).clickMenuItem(R.id.lng_English);
        settle();
        assertEquals("en-IN", home.get().getString(R.string.lang));
        assertEquals("Farm machinery and livestock", text(firstActivityGroup(home.get()), R.id.txtActivityName));
    }

    /** Opens the scheme application from the drawer and answers its first activity group. */
    private static View firstActivityGroup(Activity home) {
        // Opens the scheme application from the drawer and waits until the group list has items.
        click(home, R.id.txtSchemeApplication);
        settle();
        android.support.v7.widget.RecyclerView groups = home.findViewById(R.id.recyclerView);
        waitFor(() -> groups.getAdapter().getItemCount() > 0);
        // Robolectric gives the list no size of its own, so it is measured and laid out by hand at
        // 1080 by 1920; without that the layout manager has no child views and findViewByPosition
        // returns null.
        groups.measure(0, 0);
        groups.layout(0, 0, 1080, 1920);
        View item = groups.getLayoutManager().findViewByPosition(0);
        if (item == null) {
            fail("no activity group shown");
        }
        // Returns the row view at position 0, the first activity group.
        return item;
    }
}
