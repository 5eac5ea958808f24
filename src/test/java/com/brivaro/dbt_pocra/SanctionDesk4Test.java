/*
 * Runs desk 4's sanction of a farmer's payment request end to end: filtering the desk's list,
 * opening the request, refusing approval while no inspection report exists, then recording a
 * located photo, a PDF and the inspector's amount before approving. Afterwards it checks the
 * store, the shared MySingleton and the farmer's own home screen. The static, package-visible
 * helpers fake the device (camera app, permissions, GPS fix), answer camera and file-picker
 * requests, pick spinner items, and read the texts of lists and pop-up menus. Screens are built
 * through follow with an ActivityController, so the desk screen can be stopped while the report
 * screen runs and restarted afterwards.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.loginFarmer;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.type;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.MySingleton;
import com.brivaro.dbt_pocra.pocraofficials.Sanction4;
import com.brivaro.dbt_pocra.pocraofficials.WorkCompletionUpdation;
import com.brivaro.dbt_pocra.util.FilePickerActivity;
import com.brivaro.dbt_pocra.util.ImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;

/** Sanction desk 4 on a beneficiary's payment request, with the inspector's report and amount. */
@RunWith(RobolectricTestRunner.class)
public class SanctionDesk4Test {

    /** The started screen, built with its controller so that it can be left and returned to. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Waits for the start, checks that it targets the expected class, then builds that
        // activity from the very intent so its extras reach it; setup takes it to resumed.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** A device with a camera app, the permissions granted and a GPS fix at the given place. */
    static void device(double latitude, double longitude) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the file provider keeps the folders of the first test that used it (a static cache); each test has its own
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera activity with an IMAGE_CAPTURE filter in the default category is registered, so
        // an image-capture intent resolves to an activity.
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        packages.addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capture);
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The fix carries the current time, a fresh elapsed-realtime stamp and 5 m accuracy, so it
        // reads as a current, precise GPS position.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(fix);
    }

    /** The next screen started for a result (plain starts are skipped). */
    static ShadowActivity.IntentForResult forResult(Activity screen) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // Activity.startActivity goes through startActivityForResult with request code -1, so
        // plain starts land in this queue too and are passed over.
        while (request != null && request.requestCode < 0) {
            request = shadowOf(screen).getNextStartedActivityForResult();
        }
        // Fails when the screen started nothing for a result.
        assertNotNull(request);
        return request;
    }

    /** Answers the camera the screen opened: a small JPEG written where it asked, RESULT_OK. */
    static void takePhoto(Activity screen) throws IOException {
        ShadowActivity.IntentForResult request = forResult(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A 64 by 48 RGB image with a filled rectangle gives a real, non-empty JPEG.
        BufferedImage photo = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        photo.getGraphics().fillRect(8, 8, 32, 24);
        // the provider's "pictures" path is the app's external Pictures folder, where the screen made the file
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        // The file must already exist, created before the camera was asked.
        assertTrue(file.exists());
        assertTrue(ImageIO.write(photo, "jpg", file));
        // RESULT_OK with an empty intent is the reply a camera gives when it has written to
        // EXTRA_OUTPUT.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }

    static void choose(Activity screen, int spinnerId, String label) {
        // Searches the whole window, so a spinner anywhere on the activity is found.
        choose(screen.getWindow().getDecorView(), spinnerId, label);
    }

    static void choose(View screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        // Unlike the waiting choose of the profile tests, this one expects the label to be offered
        // already; only the first match is selected, and the test fails when there is none.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
                spinner.setSelection(i, false);
                settle();
                return;
            }
        }
        fail(label + " not offered");
    }

    static String dialogMessage() {
        // Reads the message of the latest dialog through the platform's android.R.id.message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static String texts(View view) {
        // Collects the text of every TextView in the subtree, depth first, one line each; a view
        // that is neither a TextView nor a ViewGroup adds nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** The texts of every row of a list, each row's texts joined by "|". */
    static String rows(RecyclerView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to and settled first because a RecyclerView keeps holders
            // only for rows it has laid out; without this, rows off screen give a null holder. A
            // row with texts "A" and "B" becomes "A|B|".
            list.scrollToPosition(i);
            settle();
            all.append(texts(list.findViewHolderForAdapterPosition(i).itemView).replace('\n', '|')).append('\n');
        }
        return all.toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, the root included, or null
        // when there is none.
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

    /** Taps an entry of the row's pop-up menu. */
    static void popupItem(int itemId) {
        // The row's pop-up menu is the latest PopupWindow; its list holds MenuItems, matched by id
        // rather than by position.
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = find(window.getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == itemId) {
                // A null view is enough for the list to pass the position to its item listener.
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail("no such menu entry");
    }

    @Test
    @Config(shadows = PreSanctionDesk2Test.Places.class)
    public void desk4InspectsAndSanctionsAPaymentRequest() throws Exception {
        // The GPS fix set here is the latitude later looked for in the location text and in the
        // stored report.
        device(19.8762, 75.3433);
        Activity home = login("desk4", "Official@123");
        settle();
        click(home, R.id.txtSanction4);
        settle();
        // Desk 4 is a fragment in the home's frame, so its views are reached through that
        // fragment, not through a new activity.
        View desk4 = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        RecyclerView list = desk4.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 0);

        // the beneficiary-type filter: no FPO request is pending, the farmer's is
        choose(desk4, R.id.spBeneficiaryType, "FPO");
        desk4.findViewById(R.id.txtSearch).performClick();
        // txtNoRecord becoming visible marks the filtered search as finished with no rows.
        waitFor(() -> desk4.findViewById(R.id.txtNoRecord).getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getItemCount());
        // reset drops the filter again
        desk4.findViewById(R.id.txtReset).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        // Reset must both reload the rows and put the type spinner back at its first entry.
        assertEquals(0, ((Spinner) desk4.findViewById(R.id.spBeneficiaryType)).getSelectedItemPosition());
        choose(desk4, R.id.spBeneficiaryType, "Farmer");
        desk4.findViewById(R.id.txtSearch).performClick();
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        String[] shown = rows(list).split("\n");
        // the seeded request comes first; other tests may add later ones on the same application
        int row = 0;
        while (row < shown.length && !(shown[row].contains("Vitthal Shinde") && shown[row].contains("Goat rearing - A201"))) {
            row++;
        }
        assertTrue(row < shown.length);
        list.scrollToPosition(row);
        settle();
        // Tapping the row's select icon opens its pop-up menu, and the request is then read from
        // MySingleton.
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgSelect).performClick();
        settle();
        Applications request = MySingleton.getInstance().application;
        // Work report 101 is the payment request checked in the store at the end.
        assertEquals("101", request.getWorkReportID());
        popupItem(R.id.update);
        // The update entry starts Sanction4, kept with its controller so it can be stopped while
        // the report screen runs.
        ActivityController<Sanction4> desk = follow(home, Sanction4.class);
        Sanction4 sanction = desk.get();
        RecyclerView documents = sanction.findViewById(R.id.rcBenDocument);
        // The document list and the status spinner load separately; the wait covers both.
        waitFor(() -> documents.getAdapter().getItemCount() == 1 && ((Spinner) sanction.findViewById(R.id.spApplicationStatus)).getCount() > 1);
        // The amount the beneficiary asked for, before the inspector's figure is known.
        assertEquals("28000", ((TextView) sanction.findViewById(R.id.txtBenAmount)).getText().toString());

        // the beneficiary's document opens in the image viewer
        settle();
        documents.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtView).performClick();
        Intent viewer = shadowOf(sanction).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer is given the document's path under the "url" extra.
        assertEquals("/files/work-101.jpg", viewer.getStringExtra("url"));

        // no inspection report yet: approving is refused
        choose(sanction, R.id.spApplicationStatus, "Approved");
        // Picking Approved with no report shows the inspection warning at once, and Update then
        // refuses with a dialog rather than saving.
        assertEquals(View.VISIBLE, sanction.findViewById(R.id.llInspectionError).getVisibility());
        click(sanction, R.id.btnUpdate);
        assertEquals("Inspection report Required", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();

        // the inspector's report: a photo with the location, then a PDF, then the amount
        click(sanction, R.id.txtAddReport);
        // The desk is stopped by hand as the report screen takes over; restarting it later makes
        // it show the new reports.
        desk.pause().stop();
        WorkCompletionUpdation report = follow(sanction, WorkCompletionUpdation.class).get();
        // Both spinners are filled from replies, so the choices below wait until each has more
        // than its first entry.
        waitFor(() -> ((Spinner) report.findViewById(R.id.spLevels)).getCount() > 1
                && ((Spinner) report.findViewById(R.id.spDocumentType)).getCount() > 1);
        choose(report, R.id.spDocumentType, "Site photo");
        // Site photo shows the take-picture block; Document, further on, shows the choose-file
        // block instead.
        assertEquals(View.VISIBLE, report.findViewById(R.id.lltakepicture).getVisibility());
        choose(report, R.id.spLevels, "Final inspection");
        type(report, R.id.etRemark, "Shed built as planned");
        click(report, R.id.btnUploadDocument);
        settle();
        takePhoto(report);
        // The location text is complete once it carries the fix's latitude.
        waitFor(() -> ((TextView) report.findViewById(R.id.txtLocation)).getText().toString().contains("19.8762"));
        String located = ((TextView) report.findViewById(R.id.txtLocation)).getText().toString();
        // every address line of the place (the geocoder of the desk 2 test answers two)
        assertTrue(located, located.startsWith("Lasur, Gangapur, Maharashtra\n19.8762"));
        click(report, R.id.btnAdd);
        // Add puts one entry in MySingleton.reports for each report added.
        waitFor(() -> MySingleton.getInstance().reports.size() == 1);
        assertEquals(View.VISIBLE, report.findViewById(R.id.llSuccessMessage).getVisibility());

        choose(report, R.id.spDocumentType, "Document");
        assertEquals(View.VISIBLE, report.findViewById(R.id.llchoosefile).getVisibility());
        choose(report, R.id.spLevels, "Final inspection");
        type(report, R.id.etRemark, "Inspection report");
        // The chooser's first entry starts FilePickerActivity for a result.
        click(report, R.id.btnUploadDocumentFile);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = forResult(report);
        assertEquals(FilePickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A minimal one-page PDF is written in the app's external files folder, and its path is
        // what the picker hands back.
        File pdf = new File(report.getExternalFilesDir(null), "inspection.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n"
                    + "3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n")
                    .getBytes(StandardCharsets.US_ASCII));
        }
        shadowOf(report).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("PickFile", pdf.getAbsolutePath()));
        click(report, R.id.btnAdd);
        waitFor(() -> MySingleton.getInstance().reports.size() == 2);
        type(report, R.id.etExpenditureAmount, "27500");
        // Submit sends the amount and the two reports and finishes the report screen.
        click(report, R.id.btnSubmit);
        waitFor(report::isFinishing);

        // back on desk 4: the reports and the inspector's amount are shown; approve
        desk.restart().resume();
        settle();
        assertEquals("27500", ((TextView) sanction.findViewById(R.id.txtInspectorAmount)).getText().toString());
        assertEquals(2, ((RecyclerView) sanction.findViewById(R.id.rcInspectionReport)).getAdapter().getItemCount());
        choose(sanction, R.id.spApplicationStatus, "Approved");
        type(sanction, R.id.etRemark, "Work verified on site");
        click(sanction, R.id.btnUpdate);
        // Approving finishes the desk screen.
        waitFor(sanction::isFinishing);
        Map<String, String> stored = Store.get().one("payment_requests", "ID", "101");
        // The inspector's 27500, not the 28000 asked for, is stored as the final amount.
        assertEquals("27500", stored.get("FinalAmtApproved"));
        List<Map<String, String>> reports = Store.get().where("inspection_documents", "WorkReportID", "101");
        assertEquals(2, reports.size());
        // Reports are stored in the order they were added: the photo with its latitude first, the
        // PDF second.
        assertEquals("Site photo", reports.get(0).get("DocTypes"));
        assertEquals("19.8762", reports.get(0).get("LatitudeMap"));
        assertTrue(reports.get(1).get("DocumentUploaded").endsWith(".pdf"));
        // The sanctioned request leaves the shared list of pending applications.
        assertFalse(MySingleton.getInstance().applications.contains(request));

        // the beneficiary's home shows the new stage
        Activity farmerHome = loginFarmer("345678901234");
        settle();
        RecyclerView open = farmerHome.findViewById(R.id.recyclerView);
        // The farmer's home list is read row by row through rows() and polled until the refreshed
        // row shows the new stage.
        waitFor(() -> rows(open).contains("Goat rearing|Activity Code|A201|Component|Climate resilient agriculture|"
                + "Application Date|01/02/2024|Stage|Payment Released (Approved)|"));
    }
}
