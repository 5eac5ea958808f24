/*
 * Drives the app's login screen, splash screen and both home activities under Robolectric through
 * the Screens helpers, and checks what each role gets. Officials land on PoCRANavigationActivity
 * with a drawer filtered by role. Beneficiaries land on MainNavigation with a dashboard first.
 * Every test shares the "user_details" preferences, where login leaves the session flag, the
 * beneficiary type and the auth token, and the splash screen reads them. Rows of the shared Store
 * that a test changes, such as the app version, are put back in a finally block so later tests see
 * the seeded values.
 */
package com.brivaro.dbt_pocra;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.brivaro.dbt_pocra.beneficiary.MainNavigation;
import com.brivaro.dbt_pocra.fragment.ActivityGroupFragment;
import com.brivaro.dbt_pocra.fragment.DashBoard;
import com.brivaro.dbt_pocra.pocraofficials.PoCRANavigationActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.Store;

/** Logging in and out, and the two homes with what each role is given. */
@RunWith(RobolectricTestRunner.class)
public class HomesTest {

    /**
     * Every drawer item whose visibility depends on the official's role; official1 is expected to
     * see all nine.
     */
    private static final List<Integer> DRAWER = Arrays.asList(R.id.txtFarmerVerification, R.id.txtCommunityVerification,
            R.id.txtFPOVerification, R.id.txtVCRMCMeeting, R.id.txtVCRMCMeetingImport, R.id.txtPreSanction1,
            R.id.txtApplication, R.id.txtSanction4, R.id.txtWillingness);

    /**
     * The fragment currently held by the frame layout, or null when nothing has been placed there
     * yet.
     */
    private static Fragment shown(AppCompatActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    /**
     * Checks that each DRAWER item is visible exactly when it is in items, opens every allowed
     * item, then logs out and checks that the session flag is cleared.
     */
    private void checkOfficial(String user, List<Integer> items) {
        Activity home = login(user, "Official@123");
        assertTrue(home instanceof PoCRANavigationActivity);
        settle();
        // The assertion message joins the user with the resource entry name, so a failure shows
        // which role and which item differ.
        for (int id : DRAWER) {
            assertEquals(user + " " + home.getResources().getResourceEntryName(id), items.contains(id),
                    home.findViewById(id).getVisibility() == View.VISIBLE);
        }
        // Only the allowed items are clicked, since hidden ones cannot be reached by a user; each
        // must leave an added fragment in the frame.
        for (int id : items) {
            click(home, id);
            settle();
            assertTrue(shown((AppCompatActivity) home).isAdded());
        }
        click(home, R.id.txtLogout);
        assertTrue(next(home) instanceof MainActivity);
        // Logout must reset is_logged_in to false, not just leave the screen; a true value here
        // would let the splash screen reopen the home.
        assertFalse(home.getSharedPreferences("user_details", 0).getBoolean("is_logged_in", false));
    }

    @Test
    public void officialsSeeTheDrawerOfTheirRole() {
        // Roles differ only by which items they see: desk4 sees Sanction4 alone, desk2 adds
        // Application, and cluster sees everything except Sanction4.
        checkOfficial("official1", DRAWER);
        checkOfficial("desk4", Arrays.asList(R.id.txtSanction4));
        checkOfficial("desk2", Arrays.asList(R.id.txtApplication, R.id.txtSanction4));
        checkOfficial("cluster", Arrays.asList(R.id.txtFarmerVerification, R.id.txtCommunityVerification,
                R.id.txtFPOVerification, R.id.txtVCRMCMeeting, R.id.txtVCRMCMeetingImport, R.id.txtPreSanction1,
                R.id.txtApplication, R.id.txtWillingness));
    }

    @Test
    public void beneficiariesOpenTheirHome() {
        // Each row holds the user, the password and the expected BeneficiaryTypesID; a null
        // password selects the farmer login, which takes only the 12-digit id.
        for (String[] user : new String[][]{{"FPO1001", "Fpo@1234", "3"}, {"GP101", "Gp@12345", "2"}, {"123456789012", null, "1"}}) {
            Activity home = user[1] == null ? loginFarmer(user[0]) : login(user[0], user[1]);
            assertTrue(home instanceof MainNavigation);
            assertEquals(user[2], home.getSharedPreferences("user_details", 0).getString("BeneficiaryTypesID", ""));
            settle();
            assertTrue(shown((AppCompatActivity) home) instanceof DashBoard);
            // Farmers, type "1", have no password to change, so the item is GONE for them and
            // VISIBLE for the other two types.
            assertEquals(user[2].equals("1") ? View.GONE : View.VISIBLE, home.findViewById(R.id.txtChangePassword).getVisibility());
            click(home, R.id.txtSchemeApplication);
            settle();
            assertTrue(shown((AppCompatActivity) home) instanceof ActivityGroupFragment);
            click(home, R.id.txtLogout);
            assertTrue(next(home) instanceof MainActivity);
        }
    }

    @Test
    public void splashSendsAStoredOfficialSessionThroughTheTokenCheck() {
        Activity home = login("official1", "Official@123");
        assertTrue(home instanceof PoCRANavigationActivity);
        // With a session stored by the login above, the splash screen checks the token and goes
        // straight to the official's home.
        Activity splash = Screens.start(SplashActivity.class, new Intent());
        assertTrue(next(splash) instanceof PoCRANavigationActivity);
        // a later login issues a new token, so the stored one is refused
        login("official1", "Official@123").getSharedPreferences("user_details", 0).edit().putString("AuthTokenID", "stale").commit();
        // The token now stored is "stale", so the check refuses it and the splash screen falls
        // back to the login screen.
        Activity again = Screens.start(SplashActivity.class, new Intent());
        assertTrue(next(again) instanceof MainActivity);
    }

    @Test
    public void splashOffersTheUpdateWhenTheInstalledVersionIsBelowTheRequiredOne() {
        // The first app_version row is edited in place to "2", so the installed version is below
        // the required one; the old value is restored in finally.
        Map<String, String> version = Store.get().rows("app_version").get(0);
        String required = version.get("VersionCode");
        version.put("VersionCode", "2");
        try {
            Activity splash = Screens.start(SplashActivity.class, new Intent());
            // The update dialog is shown asynchronously, so the test waits until it is showing
            // before pressing its positive button.
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // Accepting the update must start an ACTION_VIEW intent whose data is the row's
            // UpdateURL.
            Intent update = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals(version.get("UpdateURL"), update.getDataString());
            // an official who puts the update off still has the stored session checked
            login("official1", "Official@123").getSharedPreferences("user_details", 0).edit().putString("AuthTokenID", "stale").commit();
            // A second splash run, with the session token made stale, takes the negative button;
            // the token check still runs and sends the user to login.
            Activity later = Screens.start(SplashActivity.class, new Intent());
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertTrue(next(later) instanceof MainActivity);
        } finally {
            version.put("VersionCode", required);
        }
    }

    @Test
    public void loginRefusesWrongAndEmptyInput() {
        MainActivity screen = loginScreen();
        // Both fields are empty, so the login_empty toast must be shown synchronously, without any
        // request.
        click(screen, R.id.btnLogin);
        assertEquals(screen.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etUserName, "official1");
        type(screen, R.id.etPassword, "wrong");
        click(screen, R.id.btnLogin);
        // A wrong password yields some other toast once the response arrives, so the test waits
        // until the latest toast is no longer login_empty.
        waitFor(() -> !screen.getString(R.string.login_empty).equals(ShadowToast.getTextOfLatestToast()));
        // The username changes to "nobody" while "wrong" stays in the password field, so an
        // unknown user is tried too.
        type(screen, R.id.etUserName, "nobody");
        click(screen, R.id.btnLogin);
        settle();
        // After both failures no activity is started, the session flag stays false and the OTP
        // field never appears.
        assertTrue(shadowOf(screen).peekNextStartedActivity() == null);
        assertFalse(screen.getSharedPreferences("user_details", 0).getBoolean("is_logged_in", false));
        assertTrue(((TextView) screen.findViewById(R.id.etOTP)).getVisibility() != View.VISIBLE);
    }
}
