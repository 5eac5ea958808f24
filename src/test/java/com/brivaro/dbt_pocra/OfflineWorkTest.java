/*
 * Checks that an official's desk 2 and desk 4 keep working with the connection cut, and that work
 * done offline is sent once when it returns. Places replaces the geocoder, device() grants
 * permissions and supplies a camera and a GPS fix, and connection() switches the reported network
 * and the JVM proxy ports together. runStartedServices() delivers each service start the screens
 * request to one ConnectivityReceiver instance. desk, rows, update, choose and tick drive the
 * drawer, lists, row menus, spinners and multi-choice pop-ups. The main test loads lists and
 * look-ups online, compares them offline, queues changes in the local databases, then broadcasts
 * the connection's return and checks the shared Store.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.next;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.type;
import static com.brivaro.dbt_pocra.Screens.unusedPort;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.database.DatabaseHandler;
import com.brivaro.dbt_pocra.database.DatabaseHandler4;
import com.brivaro.dbt_pocra.database.DatabaseHelper;
import com.brivaro.dbt_pocra.pocraofficials.PreSanction2;
import com.brivaro.dbt_pocra.pocraofficials.Sanction4;
import com.brivaro.dbt_pocra.pocraofficials.WorkCompletionUpdation;
import com.brivaro.dbt_pocra.util.ConnectivityReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;

/** An official's desk 2 and desk 4 work without a connection, kept on the device and sent when it returns. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfflineWorkTest.Places.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OfflineWorkTest {

    /** The device's geocoder: one address line for any fix. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Reporting a geocoder as present lets code that checks isPresent before geocoding go on
         * to call getFromLocation.
         */
        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Any coordinates and any maxResults give the same single address, whose line the
            // stored CoordinateAddress is later matched against.
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "Lasur, Gangapur");
            return Collections.singletonList(address);
        }
    }

    /**
     * starts numbers each startCommand with an increasing start id, beginning at 1, across every
     * call of runStartedServices in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<ConnectivityReceiver> service;
    private int starts;

    /** A camera, the permissions granted and a GPS fix. */
    private void device() {
        // Location, camera and storage permissions are granted up front, so the screens never stop
        // at a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        // Registering a resolver for ACTION_IMAGE_CAPTURE lets a resolveActivity check on the
        // capture intent find an activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // Both coordinates are exact binary fractions (19 + 7/8 and 75 + 11/32), so their decimal
        // text starts with exactly these digits, as the later regex expects.
        fix.setLatitude(19.875);
        fix.setLongitude(75.34375);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(fix);
    }

    /** Runs each start of the connectivity service that the screens asked for on the one service. */
    private void runStartedServices() {
        // Drains the queue of started services until it is empty; any start that is not the
        // connectivity service fails the test.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            assertEquals(ConnectivityReceiver.class.getName(), intent.getComponent().getClassName());
            // The service is built and created on the first start only; later starts go to that
            // same instance, as repeated starts would on a device.
            if (service == null) {
                service = Robolectric.buildService(ConnectivityReceiver.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++starts);
        }
    }

    /** The device's connection as the connectivity manager reports it, and whether the stand-in can be reached. */
    private static void connection(boolean up, String proxyPort) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both branches report a Wi-Fi network marked available; only the state differs, CONNECTED
        // or DISCONNECTED, which is what connectivity checks read.
        shadowOf(manager).setActiveNetworkInfo(up
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // The proxy ports change together with the reported state; the test passes an unused port
        // to make requests fail and the saved port to restore them.
        System.setProperty("http.proxyPort", proxyPort);
        System.setProperty("https.proxyPort", proxyPort);
    }

    /**
     * Opens a drawer item and waits until the recycler in the frame's fragment has at least one
     * row, so an empty list never satisfies the wait.
     */
    private static View desk(Activity home, int drawerItem) {
        click(home, drawerItem);
        settle();
        View desk = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.frameLayout).getView();
        RecyclerView list = desk.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return desk;
    }

    /**
     * Depth-first, each TextView's text is added with a newline; TextView subclasses are not
     * descended into, and other leaf views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The rows a desk list shows, as their texts. */
    private static List<String> rows(View desk) {
        // A view holder exists only for positions laid out on screen, so each position is scrolled
        // to and settled before its holder is read.
        RecyclerView list = desk.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            rows.add(texts(list.findViewHolderForAdapterPosition(i).itemView));
        }
        return rows;
    }

    /** The row of the list dated date, its menu, Update: the screen it opens. */
    private static Activity update(Activity home, View desk, String date) {
        // The first row whose text contains date is used, its overflow icon clicked, and the
        // Update entry chosen from the pop-up menu's list.
        RecyclerView list = desk.findViewById(R.id.recyclerView);
        List<String> rows = rows(desk);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(date)) {
                list.scrollToPosition(i);
                settle();
                list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgSelect).performClick();
                // The menu is the first ListView found depth-first in the latest pop-up window's
                // content.
                ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
                for (int j = 0; j < menu.getAdapter().getCount(); j++) {
                    if (((MenuItem) menu.getAdapter().getItem(j)).getItemId() == R.id.update) {
                        menu.performItemClick(null, j, j);
                    }
                }
                return next(home);
            }
        }
        // Reached only when no row contains the date; the message lists every row's text to show
        // what was there.
        throw new AssertionError("no row dated " + date + " in " + rows);
    }

    /**
     * Pre-order search returning the view itself or its first matching descendant, or null when
     * none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static List<String> items(Activity screen, int spinnerId) {
        Spinner spinner = screen.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared as strings, so spinner entries whose objects are not strings are
            // matched by their toString.
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    private static void choose(Activity screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        int position = items(screen, spinnerId).indexOf(label);
        // An absent label fails the test with the offered items, instead of selecting position -1.
        if (position < 0) {
            fail(label + " not offered: " + items(screen, spinnerId));
        }
        // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
        spinner.setSelection(position, false);
        settle();
    }

    /** Opens a multi-choice pop-up (feasibility, reasons), ticks the items whose label contains text, OK; returns all labels. */
    private static List<String> tick(Activity screen, int opener, String text) {
        // Each item view comes from the adapter's getView with no recycled view; its checkbox is
        // clicked when its label contains text, and every label is returned, ticked or not.
        click(screen, opener);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = popup.findViewById(R.id.dropDownList);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            TextView item = items.getAdapter().getView(i, null, items).findViewById(R.id.checkbox);
            labels.add(item.getText().toString());
            if (item.getText().toString().contains(text)) {
                item.performClick();
            }
        }
        // The ticks take effect only through OK; the pop-up is not otherwise closed or cancelled.
        popup.findViewById(R.id.btnOk).performClick();
        return labels;
    }

    /** A site photo from the camera, with a remark, added on desk 2's inspection screen. */
    private void addSitePhoto(PreSanction2 screen, String remark) throws Exception {
        // The capture must use request code 1888; the 64 by 48 green JPEG is written into the
        // pictures directory under the file name that the output URI ends with.
        choose(screen, R.id.spTitle, "Site photo");
        click(screen, R.id.imgCamera);
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(1888, capture.requestCode);
        Uri uri = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK hands the written file back, and the screen then fills in the
        // location text, which the test waits to contain the latitude.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        settle();
        waitFor(() -> ((TextView) screen.findViewById(R.id.txtLocation)).getText().toString().contains("19.875"));
        type(screen, R.id.etDescription, remark);
        click(screen, R.id.btnAdd);
        // Adding is done once the local-storage toast appears and the description is cleared for
        // the next photo.
        waitFor(() -> ShadowToast.showedToast("Data was saved to local storage") && ((TextView) screen.findViewById(R.id.etDescription)).getText().length() == 0);
    }

    /** Desk 2's and desk 4's look-ups on their screens: statuses, image titles, feasibility, reasons; levels, document types. */
    private static String lookups(PreSanction2 inspection, Sanction4 sanction, WorkCompletionUpdation report) {
        // The lists are concatenated in one fixed order, so the online and offline strings are
        // equal only if every list matches in content and order; the feasibility pop-up also ticks
        // its "Mandatory" items.
        return items(inspection, R.id.spApplicationStatus) + " " + items(inspection, R.id.spTitle) + " "
                + tick(inspection, R.id.llFeasibilityReport, "Mandatory") + " "
                + items(sanction, R.id.spApplicationStatus) + " " + texts(sanction.findViewById(R.id.rcBenDocument))
                + items(report, R.id.spLevels) + " " + items(report, R.id.spDocumentType);
    }

    @Test
    public void officialWorksOfflineAndTheQueuedWorkIsSentOnceWhenTheConnectionReturns() throws Exception {
        // Seeds an application at approval stage 2 dated 05/04/2024, the row that desk 2's update
        // menu is opened on.
        String inspected = Store.get().add("applications", Store.row("RegistrationID", "102", "BeneficiaryTypesID", "1",
                "ActivityID", "4", "Date", "05/04/2024", "ServeNo712", "104", "BalanceFundSource", "2", "AreaOfLandUsed", "0.9",
                "ApprovalStageID", "2", "ApplicationStatusID", "1", "ApplicationMeetingID", "101", "Closed", "NO")).get("ID");
        // dated before the willingness search of WillingnessTest, which shares the store (so is the one moved below)
        String paid = Store.get().add("applications", Store.row("RegistrationID", "102", "BeneficiaryTypesID", "1",
                "ActivityID", "3", "Date", "06/02/2024", "BalanceFundSource", "1", "ApprovalStageID", "5", "ApplicationStatusID", "5",
                "ApplicationMeetingID", "101", "Closed", "NO")).get("ID");
        // A payment request at Sanction Desk-4 on the second application, with one work document
        // that desk 4's screen lists and whose "Shed finished" text the look-ups must contain.
        String request = Store.get().add("payment_requests", Store.row("ApplicationID", paid, "RequestNumber", "PR-OFF-1",
                "RequestDate", "08/04/2024", "TotalAmtByBen", "15000", "FinalAmtApproved", "", "ApprovalStage", "Sanction Desk-4",
                "ApprovalStagesFarmer", "Submitted", "Status", "Submitted")).get("ID");
        Store.get().add("documents", Store.row("WorkReportID", request, "ApplicationID", paid, "UpdateByRegID", "102",
                "CompletionDate", "07/04/2024", "DocTypeID", "2", "DocTypes", "Work photo", "DocLevelID", "3", "DocLevels", "After work",
                "DocumentDetails", "Shed finished", "DocumentUploaded", "/files/offline-shed.jpg"));
        device();
        // The current proxy port is saved so the finally blocks can restore it; the unused port
        // makes requests fail while offline.
        String standInPort = System.getProperty("http.proxyPort");
        String unreachable = unusedPort();
        Activity home = login("official1", "Official@123");
        // Runs the service starts made during login, so the connectivity service exists before any
        // work is queued.
        runStartedServices();

        // online: desk 2 and desk 4 with their screens' look-ups (a Hold's reasons among them)
        View onlineDesk2 = desk(home, R.id.txtApplication);
        List<String> desk2 = rows(onlineDesk2);
        PreSanction2 inspection = (PreSanction2) update(home, onlineDesk2, "05/04/2024");
        // Waits for the look-ups to load: more than two statuses and more than one image title.
        waitFor(() -> items(inspection, R.id.spApplicationStatus).size() > 2 && items(inspection, R.id.spTitle).size() > 1);
        choose(inspection, R.id.spApplicationStatus, "Hold");
        // Choosing Hold loads the reasons into the screen's private reasons list, which is read by
        // reflection until it is filled, before the reason pop-up is opened.
        waitFor(() -> !ReflectionHelpers.<List<?>>getField(inspection, "reasons").isEmpty());
        // Only labels containing "-" are ticked; the online reason list must be exactly
        // ["Others"].
        List<String> holdReasons = tick(inspection, R.id.llReason, "-");
        assertEquals(List.of("Others"), holdReasons);
        View onlineDesk4 = desk(home, R.id.txtSanction4);
        List<String> desk4 = rows(onlineDesk4);
        Sanction4 sanction = (Sanction4) update(home, onlineDesk4, "06/02/2024");
        waitFor(() -> items(sanction, R.id.spApplicationStatus).size() > 2
                && ((RecyclerView) sanction.findViewById(R.id.rcBenDocument)).getAdapter().getItemCount() == 1);
        click(sanction, R.id.txtAddReport);
        WorkCompletionUpdation report = (WorkCompletionUpdation) next(sanction);
        // The report screen opened from desk 4 loads levels and document types, the last two parts
        // of the look-up string.
        waitFor(() -> items(report, R.id.spLevels).size() > 1 && items(report, R.id.spDocumentType).size() > 1);
        String online = lookups(inspection, sanction, report);
        assertTrue(online, online.contains("Shed finished") && online.contains("Final inspection") && online.contains("Site photo"));

        // offline: the same lists and look-ups, from the device
        connection(false, unreachable);
        try {
            View offlineDesk2 = desk(home, R.id.txtApplication);
            // With no connection the desk 2 search bar is hidden, while the rows must equal those
            // loaded online.
            assertEquals(View.GONE, offlineDesk2.findViewById(R.id.llSearchView).getVisibility());
            assertEquals(desk2, rows(offlineDesk2));
            PreSanction2 offlineInspection = (PreSanction2) update(home, offlineDesk2, "05/04/2024");
            waitFor(() -> items(offlineInspection, R.id.spApplicationStatus).size() > 2 && items(offlineInspection, R.id.spTitle).size() > 1);
            // The offline inspection screen must show the same sub-component name as the online
            // one, so its details come from what the device kept.
            assertEquals(((TextView) inspection.findViewById(R.id.txtSubComponentName)).getText().toString(),
                    ((TextView) offlineInspection.findViewById(R.id.txtSubComponentName)).getText().toString());
            View offlineDesk4 = desk(home, R.id.txtSanction4);
            assertEquals(desk4, rows(offlineDesk4));
            Sanction4 offlineSanction = (Sanction4) update(home, offlineDesk4, "06/02/2024");
            waitFor(() -> items(offlineSanction, R.id.spApplicationStatus).size() > 2
                    && ((RecyclerView) offlineSanction.findViewById(R.id.rcBenDocument)).getAdapter().getItemCount() == 1);
            click(offlineSanction, R.id.txtAddReport);
            WorkCompletionUpdation offlineReport = (WorkCompletionUpdation) next(offlineSanction);
            waitFor(() -> items(offlineReport, R.id.spLevels).size() > 1 && items(offlineReport, R.id.spDocumentType).size() > 1);
            assertEquals(online, lookups(offlineInspection, offlineSanction, offlineReport));

            // two geotags and a Hold on desk 2, a rejection on desk 4: kept on the device
            addSitePhoto(offlineInspection, "Well site offline");
            addSitePhoto(offlineInspection, "Field boundary offline");
            choose(offlineInspection, R.id.spApplicationStatus, "Hold");
            assertEquals(holdReasons, tick(offlineInspection, R.id.llReason, "Others"));
            type(offlineInspection, R.id.etRemark, "Owner away, held offline");
            click(offlineInspection, R.id.btnUpdate);
            // Each update counts as sent to the device queue only when its table holds exactly one
            // row: desk 2's in DatabaseHelper, desk 4's in DatabaseHandler4.
            waitFor(() -> new DatabaseHelper(app).getSanction2UpdatedataCount() == 1);
            choose(offlineSanction, R.id.spApplicationStatus, "Rejected");
            type(offlineSanction, R.id.etRemark, "Work not done, rejected offline");
            click(offlineSanction, R.id.btnUpdate);
            waitFor(() -> new DatabaseHandler4(app).getDataUpdateCount() == 1);
            // Any service starts the offline screens requested are run now, while still offline,
            // and the image queue must still hold both photos.
            runStartedServices();
            assertEquals(2, new DatabaseHandler(app).getImagesCount());

            // the geotags taken offline are shown on the inspection screen when it opens again
            PreSanction2 again = (PreSanction2) update(home, desk(home, R.id.txtApplication), "05/04/2024");
            RecyclerView grid = again.findViewById(R.id.recycler_view);
            // The reopened screen shows three grid entries including a site photo, while the Store
            // has no geotag for the application yet, so the shown entries come from the device.
            waitFor(() -> grid.getAdapter().getItemCount() == 3);
            assertTrue(texts(grid), texts(grid).contains("Site photo"));
            assertEquals(0, Store.get().where("geotags", "ApplicationID", inspected).size());
        } finally {
            // Restoring the connection in finally keeps a failed offline step from leaving later
            // code and tests offline.
            connection(true, standInPort);
        }

        // the connection returns and is reported twice while the first sends are pending: each queued item
        // reaches the stand-in once, and the queues empty
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Waits until all three local queues are empty, meaning every item was sent and removed.
        waitFor(() -> new DatabaseHandler(app).getImagesCount() == 0 && new DatabaseHelper(app).getSanction2UpdatedataCount() == 0
                && new DatabaseHandler4(app).getDataUpdateCount() == 0);
        settle();
        List<Map<String, String>> geotags = Store.get().where("geotags", "ApplicationID", inspected);
        // Exactly two geotags: a duplicate send would show up as a third. Remarks are sorted
        // because the order of sending is not fixed.
        assertEquals(2, geotags.size());
        assertEquals(List.of("Field boundary offline", "Well site offline"),
                geotags.stream().map(g -> g.get("Remarks")).sorted().toList());
        for (Map<String, String> geotag : geotags) {
            // Each address joins the latitude, the longitude and the geocoder's line; the \d* lets
            // the coordinates be printed with more digits.
            assertTrue(geotag.get("CoordinateAddress"), geotag.get("CoordinateAddress").matches("19\\.875\\d*, 75\\.34375\\d*, Lasur, Gangapur"));
        }
        // One approval log entry with the Hold remark, and the application's status moves from the
        // seeded 1 to 6.
        assertEquals(1, Store.get().where("approval_log", "ApplicationID", inspected, "Remark", "Owner away, held offline").size());
        assertEquals("6", Store.get().one("applications", "ID", inspected).get("ApplicationStatusID"));
        assertEquals(1, Store.get().where("approval_log", "ApplicationID", paid, "Remark", "Work not done, rejected offline").size());
        // Desk 4's offline rejection reaches the payment request's status and adds one log entry
        // for the paid application.
        assertEquals("Rejected", Store.get().one("payment_requests", "ID", request).get("Status"));
    }

    @Test
    public void theListKeptForOfflineUseIsTheLatestOneReceived() throws Exception {
        // The returned row is edited in place below; the next list load reflects the change, as a
        // decision made on another device would.
        Map<String, String> moved = Store.get().add("applications", Store.row("RegistrationID", "102", "BeneficiaryTypesID", "1",
                "ActivityID", "4", "Date", "09/02/2024", "ServeNo712", "104", "BalanceFundSource", "2", "AreaOfLandUsed", "0.9",
                "ApprovalStageID", "2", "ApplicationStatusID", "1", "ApplicationMeetingID", "101", "Closed", "NO"));
        String standInPort = System.getProperty("http.proxyPort");
        Activity home = login("official1", "Official@123");
        // Online, the first load of desk 2 shows the 09/02/2024 row.
        assertTrue(String.join("", rows(desk(home, R.id.txtApplication))).contains("09/02/2024"));
        // decided on another device: the next list no longer has it
        moved.put("ApprovalStageID", "5");
        List<String> latest = rows(desk(home, R.id.txtApplication));
        assertTrue(latest.size() > 0 && !String.join("", latest).contains("09/02/2024"));

        // Offline, the desk 2 list must equal the second, latest load, not the first one that
        // still had the moved row.
        connection(false, unusedPort());
        try {
            assertEquals(latest, rows(desk(home, R.id.txtApplication)));
        } finally {
            connection(true, standInPort);
        }
    }
}
