/*
 * Exercises, logged in as official1, the VCRMC meeting export and import screens and pre-sanction
 * desk 1, checking both the widgets and the rows read back through Store. Each test first creates
 * its data with direct POSTs: submit makes applications, under registration 1001, 1002 or 1003,
 * and meeting puts them before a GP201 meeting. It then drives the screens with the Screens
 * helpers and the pickers here. The popup helpers depend on the window manager's list of views,
 * whose last entries are the newest windows: choose searches from the end of that list, and
 * holdPopup takes its very last view.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.next;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.unreachable;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.pocraofficials.PreSanction1;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.SearchableSpinner;
import com.brivaro.dbt_pocra.util.WebActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stub.Store;

/**
 * The VCRMC meeting (export: a date for ticked applications; import: its minutes and photograph)
 * and pre-sanction desk 1 (link an application to its meeting and decide), as official1 sees them.
 * The applications are those self help groups of Jamkhed (GP201, village 4) submit in each test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VcrmcMeetingDesk1Test {

    // ---- the back end, as the app calls it (setup only) ----

    private static String post(String url, String... keyValues) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        // The body always begins with the app's security key and en-IN, then each key and value
        // pair URL-encoded; the loop needs i + 1 in range, so a trailing key without a value is
        // dropped, e.g. ("A", "1", "B") sends only &A=1.
        StringBuilder body = new StringBuilder("SecurityKey=" + context.getString(R.string.security_key) + "&Lang=en-IN");
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            body.append('&').append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        // The reply is read as UTF-8 text; getInputStream throws for an HTTP error status, so a
        // refused POST fails the test at once.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(read(connection), StandardCharsets.UTF_8);
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        // Shared by post and get: reads the whole body and closes the stream even when reading
        // fails.
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    private static byte[] get(String url) throws IOException {
        // A plain GET with the connection's default method, used to fetch pages and files whose
        // addresses the screens hand out.
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    /** An application of a registration, submitted as SubmitActivity submits it; answers its id. */
    private static String submit(String registrationId, String activityId) throws Exception {
        String reply = post("https://api.example/app/APPData/registration.asmx/SubmitApplication", "RegistrationID", registrationId,
                "ServeNo712", "", "ActivityID", activityId, "BalanceFundSource", "1", "PastBenefitHistory", "",
                "AreaOfLandUsed", "");
        // The reply is a JSON array whose first object carries the new ApplicationID; ServeNo712,
        // PastBenefitHistory and AreaOfLandUsed go empty and BalanceFundSource as 1.
        return new JSONArray(reply).getJSONObject(0).getString("ApplicationID");
    }

    /** A VCRMC meeting of GP201 for the applications, saved as the export screen saves it. */
    private static void meeting(String date, String... applicationIds) throws Exception {
        // The ids are joined with a slash into one field, e.g. ids 17 and 18 become "17/18"; user
        // 1 saves the meeting for GP201 with GPCode 4 and empty minutes.
        String reply = post("https://api.example/app/APPData/ApplicationDetailSD.asmx/SaveDataVCRMCMeetingDate", "UserID", "1",
                "GPCode", "4", "VCRMCGPCode", "GP201", "ApplicationID", String.join("/", applicationIds), "MeetingDate", date,
                "MinuteOfmeeting", "");
        // The whole reply is the assertion message, so a failed save shows what came back;
        // MessageType must match the expected text exactly.
        assertEquals(reply, "Sucess", new JSONArray(reply).getJSONObject(0).getString("MessageType"));
    }

    // ---- the screens ----

    private static Activity official() {
        return login("official1", "Official@123");
    }

    private static void open(Activity home, int drawerItem) {
        click(home, drawerItem);
        settle();
    }

    /** Chooses the entry with the given text in the topmost list window (popup menu, dialog list). */
    private static void choose(Activity activity, String text) {
        // Windows are scanned from the last added back to the first, so a list in the newest popup
        // or dialog is found before any list in the windows beneath it.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        for (int w = views.size() - 1; w >= 0; w--) {
            AdapterView<?> list = findList(views.get(w));
            if (list == null) {
                continue;
            }
            // Entries match on String.valueOf of each item, and the adapter's own item id is
            // passed with the click so listeners that read the id see the real one.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).equals(text)) {
                    list.performItemClick(null, i, list.getAdapter().getItemId(i));
                    settle();
                    return;
                }
            }
        }
        // No shown list has the entry; pickGpCode catches this AssertionError to retry while its
        // list is still loading.
        throw new AssertionError("no choice " + text);
    }

    private static AdapterView<?> findList(View view) {
        // Spinners are AdapterViews too but are passed over, so a screen's spinner is never taken
        // for a popup's list; lists not shown are passed over as well.
        if (view instanceof AdapterView && !(view instanceof Spinner) && view.isShown()) {
            return (AdapterView<?>) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched last to first, so the list drawn on top in a window is found
            // first.
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pickGpCode(Activity activity, String gpCode) {
        // Each attempt taps the searchable spinner and tries to choose the code; when the code is
        // not listed yet, the latest dialog is dismissed, so attempts do not pile dialogs on one
        // another.
        SearchableSpinner spinner = activity.findViewById(R.id.spGpCode);
        waitFor(() -> {
            spinner.performClick();
            settle();
            try {
                choose(activity, gpCode);
                return true;
            } catch (AssertionError notYet) {
                ShadowDialog.getLatestDialog().dismiss();
                return false;
            }
        });
        // The spinner's own text then reads the code, so the choice reached the spinner and not
        // just the list.
        assertEquals(gpCode, spinner.getText().toString());
    }

    private static void pickDate(Activity activity, int dateView, int day, int month, int year) {
        click(activity, dateView);
        // The month is given 1-based and passed to the dialog 0-based: day 20, month 3, year 2024
        // sets 20 March, which the export stores as 20/03/2024. The positive button then hands the
        // date to the screen.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month - 1, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void select(Activity activity, int spinnerId, String text) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Waits until the adapter holds the text, since lists filled from a reply may arrive after
        // the screen opens.
        waitFor(() -> {
            for (int i = 0; i < spinner.getCount(); i++) {
                if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) {
                    // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
                    spinner.setSelection(i, false);
                    return true;
                }
            }
            return false;
        });
        settle();
    }

    /** The row of the list whose text view holds the text, or null. */
    private static View row(Activity activity, int textId, String text) {
        // The list is measured and laid out by hand at 1080 pixels wide and up to 20000 high, so
        // rows up to that height are bound as children and getChildAt reaches them, not only those
        // a screen would show.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView field = list.getChildAt(i).findViewById(textId);
            // Rows without the text view are passed over, and the first row whose text matches
            // exactly is returned.
            if (field != null && field.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static int rows(Activity activity) {
        // Called with empty text only for its layout pass, so the child count below counts rows
        // just bound; its result is ignored.
        row(activity, R.id.txtName, "");
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount();
    }

    /** The home is paused while a screen it opened is on top, and resumed when that one finishes. */
    private static void comeBack(Activity home) {
        // Running onPause and onResume on the home through the instrumentation stands for the
        // decision screen closing over it; the row counts after each comeBack show the decision
        // just saved.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        settle();
    }

    private static void rowMenu(Activity activity, View row, String item) {
        // The row's menu image opens a list window, and choose picks the entry from the newest
        // window holding a list.
        row.findViewById(R.id.imgSelect).performClick();
        settle();
        choose(activity, item);
    }

    // ---- VCRMC export ----

    @Test
    public void exportSetsAMeetingDateForTheTickedApplications() throws Exception {
        // Two applications of registration 1001, for activities 5 and 6, which the GP201 search
        // below lists together.
        String first = submit("1001", "5");
        String second = submit("1001", "6");
        Activity home = official();
        open(home, R.id.txtVCRMCMeeting);
        click(home, R.id.txtSearchCriteria);
        pickGpCode(home, "GP201");
        click(home, R.id.txtSearch);
        waitFor(() -> row(home, R.id.txtName, "Savitribai Mahila Bachat Gat") != null);
        assertEquals(2, rows(home));
        pickDate(home, R.id.llMeetingDate, 20, 3, 2024);

        // nothing ticked: the code's own message, nothing saved
        click(home, R.id.txtSave);
        settle();
        // Nothing was saved: the first application's meeting id is still empty.
        assertEquals(View.VISIBLE, home.findViewById(R.id.llMeetingError).getVisibility());
        assertEquals("", Store.get().one("applications", "ID", first).get("ApplicationMeetingID"));

        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Empty text only lays the list out, so getChildAt(0) below is a bound row.
        row(home, R.id.txtName, "");
        // a tick does not outlive a new search
        list.getChildAt(0).findViewById(R.id.chkSelect).performClick();
        // The first row was ticked before this search; after the results come back, the same row's
        // box is unticked.
        click(home, R.id.txtSearch);
        waitFor(() -> rows(home) == 2);
        assertFalse(((CompoundButton) list.getChildAt(0).findViewById(R.id.chkSelect)).isChecked());
        // Ticks every row listed, both applications, before saving.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.chkSelect).performClick();
        }
        click(home, R.id.txtSave);
        waitFor(() -> home.findViewById(R.id.llSuccessMessage).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.llMeetingError).getVisibility());
        // Both applications point to the same new meeting row, whose date is stored as
        // day/month/year.
        String meetingId = Store.get().one("applications", "ID", first).get("ApplicationMeetingID");
        assertEquals(meetingId, Store.get().one("applications", "ID", second).get("ApplicationMeetingID"));
        assertEquals("20/03/2024", Store.get().one("meetings", "ID", meetingId).get("MeetingDate"));

        // both are now before a meeting, so the next search no longer offers them
        click(home, R.id.txtSearch);
        settle();
        assertEquals(0, rows(home));
    }

    // ---- VCRMC import ----

    @Test
    public void importUploadsTheMinutesAndPhotographOfAMeetingAndShowsThem() throws Exception {
        // One application of registration 1002 is placed before a 21/03/2024 meeting directly,
        // without the export screen.
        meeting("21/03/2024", submit("1002", "5"));
        Activity home = official();
        // Storage and camera permissions are granted up front, so the upload path does not stop at
        // a permission request.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        open(home, R.id.txtVCRMCMeetingImport);
        // Meetings are found by their date cell; the row is looked up again later, since the list
        // is bound afresh after the upload.
        waitFor(() -> row(home, R.id.txtDate, "21/03/2024") != null);
        View meeting = row(home, R.id.txtDate, "21/03/2024");
        assertEquals("GP201", ((TextView) meeting.findViewById(R.id.txtGPCode)).getText().toString());

        // the list of beneficiaries names the meeting's application
        rowMenu(home, meeting, "View List of beneficiary");
        // The menu entry starts an intent whose data is an address; fetching it gives a page that
        // names the submitted group.
        String list = shadowOf(home).getNextStartedActivity().getData().toString();
        assertTrue(new String(get(list), StandardCharsets.UTF_8).contains("Jijau Mahila Bachat Gat"));

        rowMenu(home, meeting, "Upload Minute of Meeting");
        android.app.Dialog upload = ShadowDialog.getLatestDialog();
        File pdf = new File(home.getCacheDir(), "minutes.pdf");
        // A few bytes starting and ending with PDF markers serve as the minutes; the same bytes
        // are compared with what the view link serves later.
        byte[] minutes = "%PDF-1.4\n% minutes of the VCRMC meeting\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
        Files.write(pdf.toPath(), minutes);
        File photo = new File(home.getCacheDir(), "meeting.png");
        // A 40 by 30 bitmap of one colour, saved as PNG, is the meeting photograph; decoding what
        // is served back later shows an image came through.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // a photograph but no minutes: the code's own message, nothing sent
        pickFile(home, upload, R.id.btnPhotoVCRMCMeeting, home.getString(R.string.document_gallery), photo);
        upload.findViewById(R.id.btnUpload).performClick();
        settle();
        TextView minutesLabel = upload.findViewById(R.id.txtMinuteOfMeeting);
        assertEquals(home.getString(R.string.err_upload_document), String.valueOf(minutesLabel.getError()));
        assertTrue(upload.isShowing());

        pickFile(home, upload, R.id.btnMinuteOfMeeting, home.getString(R.string.document_pdf), pdf);
        upload.findViewById(R.id.btnUpload).performClick();
        // With both files chosen, the upload goes through and the home shows its success row.
        waitFor(() -> home.findViewById(R.id.llSuccessMessage).getVisibility() == View.VISIBLE);

        // both are shown from the meeting's row: the minutes as a PDF, the photograph as an image
        rowMenu(home, row(home, R.id.txtDate, "21/03/2024"), "View Minute of Meeting");
        Intent viewMinutes = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewMinutes.getAction());
        // The served minutes equal, as ASCII text, the bytes written above.
        assertEquals(new String(minutes, StandardCharsets.US_ASCII),
                new String(get(viewMinutes.getData().toString()), StandardCharsets.US_ASCII));
        rowMenu(home, row(home, R.id.txtDate, "21/03/2024"), "View Photographs of Meeting");
        Intent viewPhoto = shadowOf(home).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewPhoto.getComponent().getClassName());
        // The photograph's url extra is a path, so the files host is put in front before fetching;
        // BitmapFactory returns null for bytes that are not an image.
        byte[] shown = get("https://files.example" + viewPhoto.getStringExtra("url"));
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(shown, 0, shown.length));
    }

    /** Chooses a file in the upload dialog as the picker returns it (its path under "PickFile"). */
    private static void pickFile(Activity home, android.app.Dialog dialog, int button, String kind, File file) {
        // Taps the dialog's button, picks the kind (gallery or PDF) from the chooser list, then
        // answers the picker that was started with RESULT_OK and the file's absolute path under
        // PickFile; receiveResult hands this to the home's onActivityResult.
        dialog.findViewById(button).performClick();
        settle();
        choose(home, kind);
        ShadowActivity.IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        // The chosen kind must have started an activity for result, or there is nothing to answer.
        assertNotNull(picker);
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("PickFile", file.getAbsolutePath()));
        settle();
    }

    // ---- pre-sanction desk 1 ----

    @Test
    public void desk1LinksTheMeetingApprovesOneAndHoldsAnother() throws Exception {
        // Two applications of registration 1003, for activities 5 and 6, both put before the
        // 22/03/2024 meeting.
        String approved = submit("1003", "5");
        String held = submit("1003", "6");
        meeting("22/03/2024", approved, held);
        Activity home = official();
        open(home, R.id.txtPreSanction1);
        click(home, R.id.txtSearchCriteria);
        pickGpCode(home, "GP201");
        // The beneficiary name narrows the GP201 search to this group's two applications.
        Screens.type(home, R.id.etBeneficiaryName, "Ahilya");
        click(home, R.id.txtSearch);
        waitFor(() -> rows(home) == 2);

        // approve the first, linked to the meeting, through the application details
        rowMenu(home, row(home, R.id.txtActivityName, "Custom hiring centre - A301"), home.getString(R.string.application_details));
        Activity details = next(home);
        // The details fill in after their reply; the name field having text marks the load as
        // done.
        waitFor(() -> ((TextView) details.findViewById(R.id.txtName)).getText().length() > 0);
        click(details, R.id.btnContinue);
        Activity decision = next(details);
        assertTrue(decision instanceof PreSanction1);
        // Meeting entries read as the GP code, a dash and the meeting date.
        select(decision, R.id.spGpCode, "GP201 - 22/03/2024");
        select(decision, R.id.spApplicationStatus, "Approved");
        click(decision, R.id.btnUpdate);
        // Update closes the decision screen once the save succeeds.
        waitFor(decision::isFinishing);
        comeBack(home);
        // One row is left: the approved application leaves desk 1, the other stays.
        assertEquals(1, rows(home));
        // The approved application now carries the id of the 22/03/2024 meeting.
        assertEquals(Store.get().one("meetings", "MeetingDate", "22/03/2024").get("ID"),
                Store.get().one("applications", "ID", approved).get("ApplicationMeetingID"));

        // hold the other with the reason "Others": refused without a remark, then saved
        View other = row(home, R.id.txtActivityName, "Warehouse - A302");
        // The second application goes through registration details instead; its Continue also
        // leads to the PreSanction1 decision screen.
        rowMenu(home, other, home.getString(R.string.registration_details));
        Activity group = next(home);
        waitFor(() -> ((TextView) group.findViewById(R.id.txtRegistrationNo)).getText().toString().equals("SHG1003"));
        click(group, R.id.btnContinue);
        Activity hold = next(group);
        assertTrue(hold instanceof PreSanction1);
        select(hold, R.id.spGpCode, "GP201 - 22/03/2024");
        select(hold, R.id.spApplicationStatus, "Hold");
        // The reason popup may open before its reasons arrive, so each attempt taps the reason row
        // and looks for a list with entries in the newest window.
        waitFor(() -> {
            click(hold, R.id.llReason);
            settle();
            return findList(holdPopup(hold)) != null && findList(holdPopup(hold)).getAdapter().getCount() > 0;
        });
        // The first reason's view is built straight from the adapter; its checkbox must read
        // Others, and clicking it ticks that reason.
        View reason = findList(holdPopup(hold)).getAdapter().getView(0, null, findList(holdPopup(hold)));
        assertEquals("Others", ((TextView) reason.findViewById(R.id.checkbox)).getText().toString());
        reason.findViewById(R.id.checkbox).performClick();
        click(hold, R.id.btnUpdate);
        settle();
        // Others without a remark: Update puts the remark error on the remark field and the screen
        // stays open.
        assertEquals(hold.getString(R.string.err_remark), String.valueOf(((TextView) hold.findViewById(R.id.etRemark)).getError()));
        assertTrue(!hold.isFinishing());
        Screens.type(hold, R.id.etRemark, "Group to open its bank account first");
        click(hold, R.id.btnUpdate);
        waitFor(hold::isFinishing);
        comeBack(home);
        // The held application stays listed, its status cell reading Hold.
        assertEquals("Hold", ((TextView) row(home, R.id.txtActivityName, "Warehouse - A302").findViewById(R.id.txtAppStatus)).getText().toString());

        // the approved one waits at desk 2
        open(home, R.id.txtApplication);
        // The desk 2 list is searched by group name; the row's activity shows it is the approved
        // application and not the held one.
        waitFor(() -> row(home, R.id.txtName, "Ahilya Mahila Bachat Gat") != null);
        assertEquals("Custom hiring centre - A301",
                ((TextView) row(home, R.id.txtName, "Ahilya Mahila Bachat Gat").findViewById(R.id.txtActivityName)).getText().toString());

        // the beneficiary's history shows both decisions
        open(home, R.id.txtPreSanction1);
        click(home, R.id.txtSearchCriteria);
        Screens.type(home, R.id.etBeneficiaryName, "Ahilya");
        click(home, R.id.txtSearch);
        waitFor(() -> rows(home) == 1);
        // Application Till Date opens a WebActivity; the page it last loaded is fetched again and
        // must name both statuses, the reason and the remark.
        rowMenu(home, row(home, R.id.txtName, "Ahilya Mahila Bachat Gat"), "Application Till Date");
        Activity history = next(home);
        assertTrue(history instanceof WebActivity);
        ShadowWebView web = shadowOf((android.webkit.WebView) history.findViewById(R.id.webView));
        String page = new String(get(web.getLastLoadedUrl()), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Approved") && page.contains("Hold") && page.contains("Others")
                && page.contains("Group to open its bank account first"));

        // a decision screen whose status and GP code lists could not come refuses Update
        rowMenu(home, row(home, R.id.txtName, "Ahilya Mahila Bachat Gat"), home.getString(R.string.registration_details));
        Activity profile = next(home);
        waitFor(() -> ((TextView) profile.findViewById(R.id.txtRegistrationNo)).getText().toString().equals("SHG1003"));
        // The toast count before the attempt: two more toasts mark that both of the decision
        // screen's list loads have failed.
        int toasts = ShadowToast.shownToastCount();
        // The decision screen is opened inside Screens.unreachable, and the wait inside lasts
        // until those two toasts have shown.
        Activity unlisted = unreachable(() -> {
            click(profile, R.id.btnContinue);
            Activity screen = next(profile);
            waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
            return screen;
        });
        // With neither list loaded, Update leaves the screen open.
        click(unlisted, R.id.btnUpdate);
        settle();
        assertFalse(unlisted.isFinishing());
    }

    private static View holdPopup(Activity activity) {
        // The last view in the window manager's list is the newest window, here the reason popup
        // opened by the last tap.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        return views.get(views.size() - 1);
    }
}
