/*
 * Drives the officials' dashboard and the verification of farmer, community and FPO registrations,
 * logged in as official1, and checks the results in Store. Registrations are first created by
 * posting the registration forms in order: registerFarmer for a farmer, or the three Other* posts
 * for an FPO. The screens then find them as pending. The helpers bind list rows through the
 * RecyclerView's own scrolling, open row menus through the latest popup window, and set spinners
 * by label once their adapters hold it. Maps taken from Store before a decision show the new
 * ApprovalStatus afterwards, and the update screen's approval log is checked for the last entry.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.loginFarmer;
import static com.brivaro.dbt_pocra.Screens.next;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.unreachable;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.fragment.PendingApplicationsFragment;
import com.brivaro.dbt_pocra.pocraofficials.CommunityDetails;
import com.brivaro.dbt_pocra.pocraofficials.CommunityVerificationActivity;
import com.brivaro.dbt_pocra.pocraofficials.FPODetails;
import com.brivaro.dbt_pocra.pocraofficials.FPOVerificationActivity;
import com.brivaro.dbt_pocra.pocraofficials.FarmerDetails;
import com.brivaro.dbt_pocra.pocraofficials.FarmerVerificationActivity;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;

/** The officials' dashboard and the verification of farmer, community and FPO registrations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerificationTest {

    /**
     * Base64 text of an image, sent wherever a form field takes a picture file.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAADCAIAAAA7ljmRAAAAEElEQVR4nGM4UaEBRww4OQBQxhDhqjivfwAAAABJRU5ErkJggg==";
    /**
     * A bare PDF header and end marker, base64-encoded like PNG, for fields that take a PDF file.
     */
    private static final String PDF = Base64.getEncoder().encodeToString("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));

    /** Posts a form to one of the stand-in's endpoints, as the app's registration screens do. */
    private static JSONArray post(String endpoint, String... pairs) throws Exception {
        // Every call goes to the registration service with the endpoint name appended; the reply
        // is parsed as a JSON array, so any other reply throws.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/app/APPData/registration.asmx/" + endpoint).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder("SecurityKey=")
                .append(RuntimeEnvironment.getApplication().getString(R.string.security_key)).append("&Lang=en-IN");
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Keys are appended as given and only values are URL-encoded; a trailing key without a
            // value is dropped.
            body.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return new JSONArray(bytes.toString("UTF-8"));
        }
    }

    /** Registers a farmer through the registration endpoints: Aadhaar OTP, details, basic details, land, declaration. */
    private static String registerFarmer(String name, String aadhaar) throws Exception {
        // The mobile number is 98 followed by the Aadhaar number from its fifth digit, e.g.
        // 456789012399 gives 9889012399, ten digits.
        post("SendAadharOTP", "AadharNo", aadhaar, "MobileNumber", "98" + aadhaar.substring(4));
        // The OTP is read from Store's otps row for this Aadhaar number and sent back to verify
        // it.
        post("VerifyAadharOTP", "AadharNo", aadhaar, "OTP", Store.get().one("otps", "UserName", aadhaar).get("OTP"));
        // An empty RegistrationID creates the registration; the id in the reply goes with every
        // later step.
        String id = post("SaveRegistrationDetails", "RegistrationID", "", "AadharNo", aadhaar, "Name", name, "DOB", "01/06/1990",
                "Gender", "Female", "MobileNumber", "98" + aadhaar.substring(4), "EmailId", "", "LandStatus", "YES",
                "FileLandLessCertificate", "", "RelatedToBeneficiaryCriteria", "3", "BENEFICIARYCriteriaCertificates", "")
                .getJSONObject(0).getString("RegistrationID");
        // Basic details give the address and set category 2 with PNG as its certificate, which the
        // details screen later opens.
        post("SaveBasicDetails", "RegistrationID", id, "PanNumber", "", "EmailID", "", "LandLineNumber", "", "MobileNumber2", "",
                "MobileNumber", "98" + aadhaar.substring(4), "Address1VillageID", "3", "Address1PinCode", "431109",
                "Address1HouseNo", "4", "Address1StreetName", "Canal road", "Address1City_ID", "1", "Address1TalukaID", "2",
                "Address1Post_ID", "3", "PhysicallyHandicap", "NO", "CATEGORY", "2", "FileCATEGORYCERITIFICATE", PNG);
        // The 8A land, survey 731, is saved first; Get8A returns its KeyID, and the 7/12 entry
        // sends that id as SURVEYNo8A, so Store records the extract with that land as its parent.
        post("Save8ADetail", "RegistrationID", id, "LandStatus", "YES", "LANDDISTRICT", "1", "LANDTALUKA", "2", "LANDVILLAGE", "3",
                "SURVEYNo8A", "731", "Hectare8A", "1", "Are8A", "10", "FileFORM8A", PDF);
        String landId = post("Get8A", "RegistrationID", id).getJSONObject(0).getString("KeyID");
        post("Save712Detail", "RegistrationID", id, "SURVEYNo8A", landId, "SurveyNo712", "731/2", "Hectare712", "1",
                "Are712", "10", "File712", PNG);
        // The declaration comes last, after the land, completing the registration.
        post("SaveDeclretion", "RegistrationID", id, "AADHARNo", aadhaar, "Name", name);
        return id;
    }

    private static Fragment open(Activity home, int drawerItem) {
        click(home, drawerItem);
        settle();
        // Returns the fragment the drawer item placed in frameLayout, so callers can reach its
        // view.
        return ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.frameLayout);
    }

    private static void select(View root, int spinnerId, String label) {
        Spinner spinner = root.findViewById(spinnerId);
        // Waits for the label to appear, since the adapter may fill after a reply.
        waitFor(() -> position(spinner.getAdapter(), label) >= 0);
        // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
        spinner.setSelection(position(spinner.getAdapter(), label), false);
        settle();
    }

    private static int position(Adapter adapter, String text) {
        // Matches on String.valueOf of each item; -1 when no item has the text.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (String.valueOf(adapter.getItem(i)).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The text of a view in every row of a list, binding each row in turn. */
    private static List<String> column(RecyclerView list, int id) {
        // Each row is scrolled to and bound in turn, since a RecyclerView keeps only some rows as
        // children; the texts come in adapter order, one per item.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling makes the list bind the position; its holder exists only after the next
        // layout, hence the wait.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, String name) {
        // The first row whose name matches exactly; assertTrue fails with the name when it is not
        // listed.
        int position = column(list, R.id.txtName).indexOf(name);
        assertTrue(name + " listed", position >= 0);
        return row(list, position);
    }

    /** Opens a row's menu and picks an entry; returns the screen it starts. */
    private static Activity menu(Activity host, View row, int title) {
        row.findViewById(R.id.imgSelect).performClick();
        settle();
        // The row's menu opens as a PopupWindow; its ListView is searched for the string
        // resource's text and clicked by position, then next returns the screen that starts.
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        int position = position(items.getAdapter(), host.getString(title));
        items.performItemClick(null, position, position);
        return next(host);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, first match in child order; null when no view has the type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Ticks reasons in the decision screen's multi-select popup. */
    private static void tickReasons(Activity screen, String... reasons) {
        // Waits until the screen's reasons field, read by reflection, is not empty, so the popup
        // opened next has entries.
        waitFor(() -> !ReflectionHelpers.<List<?>>getField(screen, "reasons").isEmpty());
        click(screen, R.id.llReason);
        settle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.dropDownList);
        for (String reason : reasons) {
            // Only rows bound as children of the popup list are checked, and each matching
            // checkbox is clicked once; OK then applies the ticks.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView box = list.getChildAt(i).findViewById(R.id.checkbox);
                if (box.getText().toString().equals(reason)) {
                    box.performClick();
                }
            }
        }
        popup.getContentView().findViewById(R.id.btnOk).performClick();
        settle();
    }

    /** Opens the search panel, sets the spinners (id, label pairs), searches and closes the panel again. */
    private static void search(Activity home, View page, Object... filters) {
        // Opens the panel, sets the spinners in the order given (district before taluka and
        // village in the first test), runs Search, and the same toggle closes the panel.
        click(home, R.id.txtSearchCriteria);
        for (int i = 0; i + 1 < filters.length; i += 2) {
            // Filters alternate id and label, e.g. (R.id.spStatus, "Pending") sets the status
            // spinner to Pending; a trailing id without a label is ignored.
            select(page, (Integer) filters[i], (String) filters[i + 1]);
        }
        click(home, R.id.txtSearch);
        click(home, R.id.txtSearchCriteria);
        settle();
    }

    @Test
    public void aFarmerIsSentBackWithTwoReasonsAndSeesThemOnTheirHome() throws Exception {
        // A new farmer registration, pending, with an 8A land and a 7/12 extract.
        String id = registerFarmer("Savita Gaikwad", "456789012399");
        Map<String, String> registration = Store.get().one("registrations", "RegistrationID", id);
        // The 8A land is the row with an empty ParentLandID; the extract is the land whose parent
        // is that row's ID.
        Map<String, String> land = Store.get().one("lands", "RegistrationID", id, "ParentLandID", "");
        Map<String, String> extract = Store.get().one("lands", "ParentLandID", land.get("ID"));
        Activity home = login("official1", "Official@123");
        settle();
        View page = open(home, R.id.txtFarmerVerification).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The count before filtering; the filtered search must list fewer.
        int all = list.getAdapter().getItemCount();

        // District, taluka, village, gender and status narrow the list to pending entries that
        // still include the new farmer.
        search(home, page, R.id.spDistrict, "Aurangabad", R.id.spTaluka, "Gangapur", R.id.spVillage, "Lasur",
                R.id.spGender, home.getString(R.string.female), R.id.spStatus, "Pending");
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(list.getAdapter().getItemCount() < all);
        assertTrue(column(list, R.id.txtStatus).stream().allMatch("Pending"::equals));
        assertTrue(column(list, R.id.txtName).contains("Savita Gaikwad"));

        // the registration: its certificates and land with the 8A form and the 7/12 extract
        Activity details = menu(home, row(list, "Savita Gaikwad"), R.string.registration_details);
        assertTrue(details instanceof FarmerDetails);
        waitFor(() -> ((TextView) details.findViewById(R.id.txtName)).getText().toString().equals("Savita Gaikwad"));
        assertEquals("ST", ((TextView) details.findViewById(R.id.txtCategory)).getText().toString());
        // The category certificate opens in ImageActivity with the stored file path as its url
        // extra.
        click(details, R.id.txtCategoryCertificate);
        Intent certificate = shadowOf(details).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), certificate.getComponent().getClassName());
        assertEquals(registration.get("FileCATEGORYCERITIFICATE"), certificate.getStringExtra("url"));
        ExpandableListView lands = details.findViewById(R.id.lvExp);
        waitFor(() -> lands.getChildCount() > 0);
        // The first group row is the 8A land; its khata text ends with survey 731.
        assertTrue(((TextView) lands.getChildAt(0).findViewById(R.id.txtKhataKramank)).getText().toString().endsWith("731"));
        lands.getChildAt(0).findViewById(R.id.imgView).performClick();
        Intent form8A = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, form8A.getAction());
        // The 8A form opens as a view intent on the files host followed by the stored path.
        assertEquals("https://files.example" + land.get("FileFORM8A"), form8A.getDataString());
        // Expanding the group adds the 7/12 child under it, at child index 1.
        lands.expandGroup(0);
        waitFor(() -> lands.getChildCount() > 1);
        assertEquals("731/2", ((TextView) lands.getChildAt(1).findViewById(R.id.lblListItem1)).getText().toString());
        lands.getChildAt(1).findViewById(R.id.imgView).performClick();
        Intent extractImage = shadowOf(details).getNextStartedActivity();
        assertEquals(extract.get("File712"), extractImage.getStringExtra("url"));
        // Starting ImageActivity with that intent shows the extract loads into a bitmap.
        ImageActivity image = Screens.start(ImageActivity.class, extractImage);
        waitFor(() -> ((ImageView) image.findViewById(R.id.imgForm)).getDrawable() instanceof BitmapDrawable);

        // the decision: back to the beneficiary with two reasons
        click(details, R.id.btnContinue);
        Activity decision = next(details);
        assertTrue(decision instanceof FarmerVerificationActivity);
        assertEquals("Pending", ((TextView) decision.findViewById(R.id.txtStatus)).getText().toString());
        // android.R.id.content as the root lets the shared select search the whole decision
        // screen.
        select(decision.findViewById(android.R.id.content), R.id.spApplicationStatus, "Back To Beneficiary");
        tickReasons(decision, "Aadhaar copy not clear", "Land record mismatch");
        Screens.type(decision, R.id.etRemark, "Upload a clear Aadhaar copy and the current 7/12");
        click(decision, R.id.btnUpdate);
        waitFor(decision::isFinishing);
        // The registration map taken earlier now holds the new status, so the decision reached
        // Store.
        assertEquals("Back To Beneficiary", registration.get("ApprovalStatus"));

        // the list and the log show it
        search(home, page, R.id.spStatus, "Back To Beneficiary");
        // After the status search the farmer appears among the sent-back entries.
        waitFor(() -> column(list, R.id.txtName).contains("Savita Gaikwad"));
        assertEquals("Back To Beneficiary", ((TextView) row(list, "Savita Gaikwad").findViewById(R.id.txtStatus)).getText().toString());
        Activity update = menu(home, row(list, "Savita Gaikwad"), R.string.update);
        RecyclerView log = update.findViewById(R.id.rcApprovalLog);
        waitFor(() -> log.getAdapter().getItemCount() > 0);
        // The log's last entry is the newest decision; its reasons read joined by a comma and a
        // space, in the order they were ticked.
        View entry = row(log, log.getAdapter().getItemCount() - 1);
        assertEquals("Back To Beneficiary", ((TextView) entry.findViewById(R.id.txtStatus)).getText().toString());
        assertEquals("Aadhaar copy not clear, Land record mismatch", ((TextView) entry.findViewById(R.id.txtReason)).getText().toString());

        // the farmer's home
        Activity farmer = loginFarmer("456789012399");
        settle();
        View dashboard = ((AppCompatActivity) farmer).getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        assertEquals("Back To Beneficiary", ((TextView) dashboard.findViewById(R.id.txtStatus)).getText().toString());
        ViewGroup reasons = dashboard.findViewById(R.id.llCheckBox);
        waitFor(() -> reasons.getChildCount() == 2);
        assertEquals("Aadhaar copy not clear", ((TextView) reasons.getChildAt(0)).getText().toString());
        assertEquals("Land record mismatch", ((TextView) reasons.getChildAt(1)).getText().toString());
    }

    @Test
    public void aDecisionWithoutStatusOrWithoutAReasonIsRefused() {
        Activity home = login("official1", "Official@123");
        settle();
        RecyclerView list = open(home, R.id.txtFarmerVerification).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The first listed registration opens straight at its update screen; MySingleton's
        // registration_id names which one, so its status and log size can be compared afterwards.
        Activity decision = menu(home, row(list, 0), R.string.update);
        Map<String, String> registration = Store.get().one("registrations", "RegistrationID", MySingleton.getInstance().registration_id);
        String before = registration.get("ApprovalStatus");
        int logged = Store.get().where("approval_log", "RegistrationID", registration.get("RegistrationID")).size();
        settle();

        click(decision, R.id.btnUpdate);
        Spinner status = decision.findViewById(R.id.spApplicationStatus);
        // Update with no status puts err_sp_taluka on the spinner's selected view.
        assertEquals(decision.getString(R.string.err_sp_taluka), String.valueOf(((TextView) status.getSelectedView()).getError()));

        select(decision.findViewById(android.R.id.content), R.id.spApplicationStatus, "Rejection");
        // Waits until the spinner no longer shows the select placeholder, so Rejection is really
        // selected.
        waitFor(() -> !decision.getString(R.string.select_string).equals(String.valueOf(status.getSelectedItem())));
        settle();
        click(decision, R.id.btnUpdate);
        // Rejection with no reason puts err_reason on the reason field.
        assertEquals(decision.getString(R.string.err_reason), String.valueOf(((TextView) decision.findViewById(R.id.txtReason)).getError()));
        settle();
        assertFalse(decision.isFinishing());
        // Neither refusal changed the status or added a log entry.
        assertEquals(before, registration.get("ApprovalStatus"));
        assertEquals(logged, Store.get().where("approval_log", "RegistrationID", registration.get("RegistrationID")).size());
    }

    @Test
    public void theFarmerListComesInPagesOf25() throws Exception {
        // Twenty-six farmer registrations, one more than a page; the Aadhaar numbers run from
        // 500000000000 to 500000000025 through %02d.
        for (int i = 0; i < 26; i++) {
            post("SaveRegistrationDetails", "RegistrationID", "", "AadharNo", String.format("5000000000%02d", i), "Name", "Paging farmer " + i,
                    "DOB", "01/01/1980", "Gender", "Male", "MobileNumber", "", "EmailId", "", "LandStatus", "YES",
                    "FileLandLessCertificate", "", "RelatedToBeneficiaryCriteria", "", "BENEFICIARYCriteriaCertificates", "");
        }
        // Counts every farmer registration (type 1), seeded ones included, for the size after the
        // second page.
        int farmers = Store.get().where("registrations", "BeneficiaryTypesID", "1").size();
        Activity home = login("official1", "Official@123");
        settle();
        RecyclerView list = open(home, R.id.txtFarmerVerification).getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        settle();
        assertEquals(25, list.getAdapter().getItemCount());
        // Binding row 24, the last of the first page, makes the list load the next page.
        row(list, 24);
        waitFor(() -> list.getAdapter().getItemCount() > 25);
        settle();
        // Two pages hold at most 50 entries, e.g. 40 farmers show 40 and 70 show 50.
        assertEquals(Math.min(farmers, 50), list.getAdapter().getItemCount());
    }

    @Test
    public void theDashboardCountsFromTheStoreAndFindsAFarmersHistory() throws Exception {
        Activity home = login("official1", "Official@123");
        settle();
        // The pending tile's count matches Store's pending registrations.
        String pending = tiles(home).get("Registrations Pending Verification");
        assertEquals(String.valueOf(Store.get().where("registrations", "ApprovalStatus", "Pending").size()), pending);
        // After one more registration the dashboard is opened again as a new screen, whose tile
        // must show one more.
        registerFarmer("Kamal Bhosale", "567890123456");
        click(home, R.id.txtDashboard);
        Activity again = next(home);
        settle();
        assertEquals(String.valueOf(Integer.parseInt(pending) + 1), tiles(again).get("Registrations Pending Verification"));

        // the timeline tabs: each a fixed list of three sub-divisions
        TabLayout tabs = again.findViewById(R.id.tabs);
        // Eight tabs; the loop starts at 1, so tabs 1 to 7 must each list three rows.
        assertEquals(8, tabs.getTabCount());
        for (int i = 1; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            settle();
            ViewPager pager = again.findViewById(R.id.viewpager);
            Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            assertEquals("Timeline " + i, 3, ((RecyclerView) page.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        }

        // the farmer search: no farmer chosen yet, then one picked from the suggestions
        AutoCompleteTextView search = again.findViewById(R.id.et_book_title);
        // Select with no farmer chosen puts err_select_farmer1 on the search field.
        click(again, R.id.txtSelect);
        assertEquals(again.getString(R.string.err_select_farmer1), String.valueOf(search.getError()));
        // The window is given focus first, since an AutoCompleteTextView shows its suggestion
        // popup only in a focused window.
        focus(again);
        search.requestFocus();
        search.setText("Kamal");
        waitFor(() -> search.getAdapter().getCount() > 0 && shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().isShowing());
        String id = Store.get().one("registrations", "AadharNo", "567890123456").get("RegistrationID");
        // Suggestions read as the name, a slash and the registration id.
        assertEquals("Kamal Bhosale/" + id, search.getAdapter().getItem(0));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(0);
        assertEquals("Kamal Bhosale/" + id, ((TextView) again.findViewById(R.id.tvFarmer)).getText().toString());
        // Picking the suggestion starts the history WebActivity, whose address carries the
        // registration id as RID.
        Activity history = next(again);
        assertTrue(history instanceof WebActivity);
        String url = shadowOf((WebView) history.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals("https://api.agri-portal.example/app/admintrans/Popup/rptApplicationHistory.aspx?RID=" + id + "%20&AID=0&BID=1&", url);
        // The fetched history page names the farmer with FR in front of the registration id.
        assertTrue(get(url).contains("Kamal Bhosale (FR" + id + ")"));
        // Tapping Select again starts a screen with the same history address in its url extra.
        click(again, R.id.txtSelect);
        assertEquals(url, next(again).getIntent().getStringExtra("url"));
    }

    /** Gives the screen's window the input focus, as the device does for the screen in front. */
    private static void focus(Activity screen) throws Exception {
        // getViewRootImpl and windowFocusChanged are hidden framework methods, so they are called
        // by reflection; true marks the window as focused.
        Object root = View.class.getMethod("getViewRootImpl").invoke(screen.getWindow().getDecorView());
        root.getClass().getMethod("windowFocusChanged", boolean.class).invoke(root, true);
        settle();
    }

    private static Map<String, String> tiles(Activity home) {
        Fragment counts = null;
        // Checks every child fragment of each fragment in the screen; a later match with a view
        // replaces an earlier one, so the last wins.
        for (Fragment dashboard : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            for (Fragment fragment : dashboard.getChildFragmentManager().getFragments()) {
                if (fragment instanceof PendingApplicationsFragment && fragment.getView() != null) {
                    counts = fragment;
                }
            }
        }
        RecyclerView grid = counts.getView().findViewById(R.id.recyclerView);
        waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // A LinkedHashMap keeps the tiles in grid order, title to count text.
        Map<String, String> tiles = new LinkedHashMap<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            View tile = row(grid, i);
            tiles.put(((TextView) tile.findViewById(R.id.tvTitle)).getText().toString(), ((TextView) tile.findViewById(R.id.tvCount)).getText().toString());
        }
        return tiles;
    }

    private static String get(String url) throws Exception {
        // Reads the whole body and returns it as UTF-8 text.
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** Verifies a registration from its decision screen; returns once the screen has closed. */
    private static void verify(Activity decision) {
        // Verified is saved with a remark and no ticked reasons; the wait ends when the screen
        // finishes.
        select(decision.findViewById(android.R.id.content), R.id.spApplicationStatus, "Verified");
        Screens.type(decision, R.id.etRemark, "Documents verified");
        click(decision, R.id.btnUpdate);
        waitFor(decision::isFinishing);
    }

    private static String lastLogStatus(Activity decision) {
        RecyclerView log = decision.findViewById(R.id.rcApprovalLog);
        waitFor(() -> log.getAdapter().getItemCount() > 0);
        // The last log row is the newest entry.
        return ((TextView) row(log, log.getAdapter().getItemCount() - 1).findViewById(R.id.txtStatus)).getText().toString();
    }

    // the community and FPO lists keep their search panel open: a phone-sized screen leaves room for the rows
    @Test
    @Config(qualifiers = "h800dp")
    public void aCommunityIsVerified() {
        // GP102 names a seeded community registration; the map taken here shows its status after
        // the decision.
        Map<String, String> community = Store.get().one("registrations", "RegistrationNo", "GP102");
        Activity home = login("official1", "Official@123");
        settle();
        View page = open(home, R.id.txtCommunityVerification).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Unfiltered, the list also holds verified entries, so the status filter is what narrows
        // it.
        assertTrue(column(list, R.id.txtStatus).contains("Verified"));
        // No toggle click: the search panel is already open on these lists.
        select(page, R.id.spStatus, "Pending");
        click(home, R.id.txtSearch);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(column(list, R.id.txtStatus).stream().allMatch("Pending"::equals));

        Activity details = menu(home, row(list, "Sangita Wagh"), R.string.registration_details);
        assertTrue(details instanceof CommunityDetails);
        // The panchayat code filling in marks the details as loaded.
        waitFor(() -> ((TextView) details.findViewById(R.id.txtPanchayatCode)).getText().toString().equals("GP102"));
        assertEquals("Dhangaon", ((TextView) details.findViewById(R.id.txtVillage)).getText().toString());
        click(details, R.id.btnContinue);
        Activity decision = next(details);
        assertTrue(decision instanceof CommunityVerificationActivity);
        verify(decision);
        assertEquals("Verified", community.get("ApprovalStatus"));

        // A search for Verified lists the community again, and its update screen's last log entry
        // reads Verified.
        select(page, R.id.spStatus, "Verified");
        click(home, R.id.txtSearch);
        waitFor(() -> column(list, R.id.txtName).contains("Sangita Wagh"));
        Activity update = menu(home, row(list, "Sangita Wagh"), R.string.update);
        assertTrue(update instanceof CommunityVerificationActivity);
        assertEquals("Verified", lastLogStatus(update));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void anFpoRegisteredThroughTheAppIsVerified() throws Exception {
        // An FPO registered as type 3 through the three Other* endpoints in order: details,
        // address, declaration; the certificate goes as PDF and the proof of authorisation as PNG.
        String id = post("OtherRegistrationDetails", "PoRegistrationID", "", "RegisterAs", "3", "Name", "Shivneri Farmer Producer Company",
                "PORegistrationDate", "10/10/2023", "RegistrationNo", "FPO2002", "RegistrationCertificate", PDF,
                "RegistrationUnder", "1", "RegistrationThrough", "2", "PramoterName", "Ganesh Pawar", "Gender", "Male",
                "MobileNo", "9822000202", "CeoName", "Ganesh Pawar", "CeoGender", "Male", "CeoMobileNo", "9822000202",
                "AuthorisedPersonName", "Ganesh Pawar", "Disignation", "Director", "ProofAuthorisation", PNG,
                "AuthorizedGender", "Male", "AuthorisedMobileNo", "9822000202", "AuthorisedEmailId", "shivneri@example.com")
                .getJSONObject(0).getString("RegistrationID");
        post("OtherRegisteredAddress", "PoRegistrationID", id, "OfficeNo", "2", "StreetNo", "Market yard", "District", "1",
                "Taluka", "1", "Post", "2", "PinCode", "431105", "Village", "2", "CLUSTERCODE", "CL101", "Mobile1", "9822000202",
                "Mobile2", "", "LandlineNo", "", "EmailId", "shivneri@example.com", "PanNo", "AAACS1234K");
        post("OtherDeclaration", "PoRegistrationID", id);
        Map<String, String> fpo = Store.get().one("registrations", "RegistrationID", id);

        Activity home = login("official1", "Official@123");
        settle();
        View page = open(home, R.id.txtFPOVerification).getView();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // The status is set on the open panel directly, without the search helper's toggling.
        select(page, R.id.spStatus, "Pending");
        click(home, R.id.txtSearch);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        assertTrue(column(list, R.id.txtStatus).stream().allMatch("Pending"::equals));

        Activity details = menu(home, row(list, "Shivneri Farmer Producer Company"), R.string.registration_details);
        assertTrue(details instanceof FPODetails);
        waitFor(() -> ((TextView) details.findViewById(R.id.txtRegistrationNo)).getText().toString().equals("FPO2002"));
        // The details screen's title names an FPO registration.
        assertEquals("FPO Registration Details", ((AppCompatActivity) details).getSupportActionBar().getTitle().toString());
        click(details, R.id.txtRegistrationCertificate);
        // The certificate opens as a view intent on the storage host followed by the stored path.
        assertEquals("https://storage.example" + fpo.get("RegistrationCertificate"), shadowOf(details).getNextStartedActivity().getDataString());
        click(details, R.id.btnContinue);
        Activity decision = next(details);
        assertTrue(decision instanceof FPOVerificationActivity);
        verify(decision);
        assertEquals("Verified", fpo.get("ApprovalStatus"));

        select(page, R.id.spStatus, "Verified");
        click(home, R.id.txtSearch);
        waitFor(() -> column(list, R.id.txtName).contains("Shivneri Farmer Producer Company"));
        assertEquals("Verified", lastLogStatus(menu(home, row(list, "Shivneri Farmer Producer Company"), R.string.update)));

        // a seeded group's certificate and proof of authorisation open as those of a registration through the app
        select(page, R.id.spStatus, "Pending");
        click(home, R.id.txtSearch);
        waitFor(() -> column(list, R.id.txtName).contains("Lasur Farmers Interest Group"));
        // A seeded interest group: its certificate opens the same way, and its proof of
        // authorisation's url extra is a file Store holds.
        Activity seeded = menu(home, row(list, "Lasur Farmers Interest Group"), R.string.registration_details);
        waitFor(() -> ((TextView) seeded.findViewById(R.id.txtRegistrationNo)).getText().toString().equals("FIG5001"));
        click(seeded, R.id.txtRegistrationCertificate);
        assertEquals("https://storage.example/files/registration-certificate.pdf", shadowOf(seeded).getNextStartedActivity().getDataString());
        click(seeded, R.id.txtProofOfAuth);
        Intent proof = shadowOf(seeded).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), proof.getComponent().getClassName());
        assertNotNull(Store.get().file(proof.getStringExtra("url")));

        // a profile that could not load: its certificate and proof links open nothing
        Activity unloaded = unreachable(() -> {
            // The details screen is opened again inside Screens.unreachable, and the wait lasts
            // until it toasts that the details could not load.
            Activity screen = menu(home, row(list, "Lasur Farmers Interest Group"), R.string.registration_details);
            waitFor(() -> ShadowToast.showedToast("Unable to load registration details"));
            return screen;
        });
        click(unloaded, R.id.txtRegistrationCertificate);
        click(unloaded, R.id.txtProofOfAuth);
        // Neither link started an activity, since no profile was loaded.
        assertNull(shadowOf(unloaded).getNextStartedActivity());
    }
}
