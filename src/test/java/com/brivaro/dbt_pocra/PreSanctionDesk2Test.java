/*
 * Robolectric tests of the second pre-sanction desk's inspection and decision screen, on a device
 * with permissions, a camera app and an enabled GPS provider. Geocoder is replaced by Places.
 * passedByDesk1 seeds an application in the stub store and posts desk 1's approval to the stub
 * service, moving it to stage 2. open finds that application's row by date in desk 2's list and
 * chooses Update. addGeotag saves a camera photo, a photographed document or a picked PDF, and
 * returns the screen the save reopens once loaded has seen its look-ups arrive. The tests check
 * the shown and stored place, the stamp on camera photos, both decisions, and the refusals with no
 * fix, no mandatory items or no geotag.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.login;
import static com.brivaro.dbt_pocra.Screens.loginFarmer;
import static com.brivaro.dbt_pocra.Screens.next;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.type;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brivaro.dbt_pocra.pocraofficials.PreSanction2;
import com.brivaro.dbt_pocra.util.ImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;

/** Pre-sanction desk 2: the field inspection with geotagged photos and documents, and the decision. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreSanctionDesk2Test.Places.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreSanctionDesk2Test {
    /**
     * Places' two address lines joined with ", ", which is the form the screens and stored geotags
     * are checked against.
     */
    private static final String PLACE = "Lasur, Gangapur, Maharashtra";

    /** The device's geocoder: answers the inspected site's address (two address lines) for any fix, or nothing when not found. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so it outlives a test; a test that clears it must restore it, as the no-address
         * test does in its finally.
         */
        static boolean found = true;

        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as available, so the app goes on to call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and maxResults are ignored; every lookup gets the same place.
            Address address = new Address(Locale.ENGLISH);
            address.setAddressLine(0, "Lasur");
            address.setAddressLine(1, "Gangapur, Maharashtra");
            return found ? Collections.singletonList(address) : Collections.emptyList();
        }
    }

    private Application app;

    @Before
    public void device() {
        // Set before each test and used to reach the package manager, location service and files
        // directories.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The camera feature plus a ResolveInfo for ACTION_IMAGE_CAPTURE give the app's capture
        // intent a handler to resolve to.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // GPS is only enabled here; no position arrives until fix is called, which the refusal
        // test relies on.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // each test has its own files directory, while FileProvider keeps the roots it read first
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Simulates a GPS fix stamped with the current time; the tests call it before logging in, so
     * the screen has a position when it opens.
     */
    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** A new application of farmer 102 (GP103), dated date, that desk 1 approves in VCRMC meeting 101. */
    private static String passedByDesk1(String date) throws Exception {
        // A fresh row at stage 1 and status 1, dated as given so open can find it; add returns the
        // generated ID.
        String id = Store.get().add("applications", Store.row("RegistrationID", "102", "BeneficiaryTypesID", "1",
                "ActivityID", "4", "Date", date, "ServeNo712", "104", "BalanceFundSource", "2", "AreaOfLandUsed", "0.9",
                "ApprovalStageID", "1", "ApplicationStatusID", "1", "Closed", "NO")).get("ID");
        // Desk 1's form: status 5 in meeting 101 for the new ID, URL-encoded.
        String form = "SecurityKey=stand-in-security-key&UserId=1&ApplicationStatusID=5&ReasonID=&LogDetails=Approved&Lang=en-IN"
                + "&ApplicationMeetingID=101&ApplicationID=" + URLEncoder.encode(id, "UTF-8");
        HttpURLConnection http = (HttpURLConnection) new URL("https://api.service.example/app/APPData/ApplicationDetailSD.asmx/UpdatePreDeskOne").openConnection();
        http.setDoOutput(true);
        http.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reading the reply sends the request, and the reply must contain the service's success
        // word.
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("Sucess"));
        // Stage 2 is what puts the application in desk 2's list.
        assertEquals("2", Store.get().one("applications", "ID", id).get("ApprovalStageID"));
        return id;
    }

    private static View laidOut(View view) {
        // Exactly 1080 wide and at most 8000 high, then laid out, so the RecyclerView binds every
        // row that fits; rows past that height would not appear.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
        return view;
    }

    private static List<View> rows(RecyclerView list) {
        laidOut(list);
        List<View> rows = new ArrayList<>();
        // Only attached children, in layout order, so indices match positions from the top.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // Looks up from the decor view so any view of the window is found.
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Desk 2's list, the row of the application dated date, its menu, Update. */
    private static PreSanction2 open(Activity home, String date) {
        click(home, R.id.txtApplication);
        settle();
        // Desk 2's list lives in the fragment held in frameLayout, not in the activity's own
        // layout.
        RecyclerView list = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentById(R.id.frameLayout)
                .getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The first row with that date; get throws if none, so each test seeds distinct dates.
        View row = rows(list).stream().filter(r -> text(r, R.id.txtDate).equals(date)).findFirst().get();
        row.findViewById(R.id.imgSelect).performClick();
        // The row's menu shows as a popup; its ListView is found by type in the content view.
        ListView menu = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Clicks the entry whose MenuItem id is update, whatever its position.
            if (((android.view.MenuItem) menu.getAdapter().getItem(i)).getItemId() == R.id.update) {
                menu.performItemClick(null, i, 0);
            }
        }
        return loaded((PreSanction2) next(home));
    }

    /** Waits for the screen's look-ups: statuses, image titles and feasibility items. */
    private static PreSanction2 loaded(PreSanction2 screen) {
        // Both spinners must hold more than one entry, and the private feasibilityReports list,
        // read by reflection, must be non-empty.
        waitFor(() -> ((Spinner) screen.findViewById(R.id.spApplicationStatus)).getCount() > 1
                && ((Spinner) screen.findViewById(R.id.spTitle)).getCount() > 1
                && !ReflectionHelpers.<List<?>>getField(screen, "feasibilityReports").isEmpty());
        return screen;
    }

    private static View find(View view, Class<?> type) {
        // Depth-first, returning the first match in pre-order or null when nothing matches.
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void choose(Activity screen, int spinnerId, String label) {
        Spinner spinner = screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches by prefix and does not stop, so the last matching entry ends up selected.
            if (spinner.getItemAtPosition(i).toString().startsWith(label)) {
                // reported once, on layout, as a tap is (Robolectric reports setSelection(i) at once and again on layout)
                spinner.setSelection(i, false);
            }
        }
        settle();
        // Fails if no entry matched the label.
        assertTrue(spinner.getSelectedItem().toString().startsWith(label));
    }

    /** The camera: writes a small JPEG into the file the app passed and answers RESULT_OK. */
    private void photograph(Activity screen, int requestCode) throws Exception {
        ShadowActivity.IntentForResult capture = shadowOf(screen).getNextStartedActivityForResult();
        // Drops the same start from the plain queue so later viewer checks see the next start.
        shadowOf(screen).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(requestCode, capture.requestCode);
        // The app's FileProvider URI; its first segment names the pictures root, and the JPEG is
        // written to the Pictures files directory under the URI's last segment.
        Uri uri = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("pictures", uri.getPathSegments().get(0));
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // The 64-by-48 green picture written where the app expects the camera to store it.
        try (OutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment()))) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent, since a camera that writes to EXTRA_OUTPUT returns none.
        shadowOf(screen).receiveResult(capture.intent, Activity.RESULT_OK, null);
        settle();
    }

    /** Adds a geotag: a camera photo ("Site photo"), a photographed document ("Document") or a picked PDF ("Document (PDF)"). */
    private PreSanction2 addGeotag(PreSanction2 screen, String title, String remark) throws Exception {
        // Strips the bracketed part, so "Document (PDF)" and "Document" both choose the Document
        // title.
        choose(screen, R.id.spTitle, title.split(" \\(")[0]);
        if (title.equals("Document (PDF)")) {
            click(screen, R.id.btnUploadCertificate);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
            shadowOf(screen).getNextStartedActivity();
            assertEquals(2, pick.requestCode);
            // A minimal PDF in the app's external files root, handed back as the picker's
            // "PickFile" path.
            File pdf = new File(app.getExternalFilesDir(null), "survey-map.pdf");
            try (OutputStream out = new FileOutputStream(pdf)) {
                out.write("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
            }
            shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("PickFile", pdf.getAbsolutePath()));
            settle();
        } else if (title.equals("Document")) {
            click(screen, R.id.btnUploadCertificate);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
            photograph(screen, 102);
        } else {
            click(screen, R.id.imgCamera);
            photograph(screen, 1888);
        }
        type(screen, R.id.etDescription, remark);
        click(screen, R.id.btnAdd);
        // Saving opens a fresh screen, so chained calls must use the one returned here and not the
        // old one.
        PreSanction2 again = (PreSanction2) next(screen);
        assertEquals("Geotag saved", ShadowToast.getTextOfLatestToast());
        return loaded(again);
    }

    /** Ticks the feasibility items whose label says Mandatory. */
    private static void tickMandatory(PreSanction2 screen) {
        // The feasibility items open in a popup whose list is read through its adapter.
        click(screen, R.id.llFeasibilityReport);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = popup.findViewById(R.id.dropDownList);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Each row is built anew from the adapter rather than taken from the list, and its
            // checkbox is clicked when the label says Mandatory.
            TextView item = items.getAdapter().getView(i, null, items).findViewById(R.id.checkbox);
            if (item.getText().toString().contains("Mandatory")) {
                item.performClick();
            }
        }
        // OK closes the popup with the ticked items.
        tap(popup, R.id.btnOk);
    }

    /**
     * A pure green picture has red near 0 even after JPEG, so any pixel with red above 128 comes
     * from the stamp drawn in yellow.
     */
    private static boolean stamped(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (Color.red(bitmap.getPixel(x, y)) > 128) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    @Test
    public void officialInspectsAndApprovesOneAndSendsAnotherBackToStage() throws Exception {
        // Two applications with different dates, so open can tell their rows apart.
        String approved = passedByDesk1("01/03/2024");
        String sentBack = passedByDesk1("02/03/2024");
        // The fix comes before login, so the screen has a position on opening.
        fix(19.875, 75.34375);
        Activity home = login("desk2", "Official@123");

        PreSanction2 screen = open(home, "01/03/2024");
        waitFor(() -> text(screen, R.id.txtLocation).startsWith(PLACE));
        // The address line, a newline, then latitude and longitude.
        assertEquals(PLACE + "\n19.875, 75.34375", text(screen, R.id.txtLocation));
        // Two site photos, a photographed document and a PDF; each call takes the screen the
        // previous save reopened.
        PreSanction2 inspected = addGeotag(addGeotag(addGeotag(addGeotag(screen, "Site photo", "Well site"), "Site photo", "Field boundary"),
                "Document", "7/12 extract"), "Document (PDF)", "Survey map");

        // the geotags taken, grouped by title, each opening with its place; the PDF opens in a viewer
        RecyclerView grid = inspected.findViewById(R.id.recycler_view);
        // Six cells: a header for each title plus four geotags, so cell 0 heads the photos at 1
        // and 2, and cell 3 heads the document at 4 and the PDF at 5.
        waitFor(() -> grid.getAdapter().getItemCount() == 6);
        List<View> cells = rows(grid);
        assertEquals("Site photo 2", text(cells.get(0), R.id.tvTitle) + " " + text(cells.get(0), R.id.tvCount));
        assertEquals("Document 2", text(cells.get(3), R.id.tvTitle) + " " + text(cells.get(3), R.id.tvCount));
        cells.get(5).performClick();
        Intent viewer = shadowOf(inspected).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getDataString(), viewer.getDataString().matches("https://files\\.service\\.example/files/\\d+\\.pdf"));
        // Indexed by cell; the null entries sit at header positions and are never read.
        String[] remarks = {null, "Well site", "Field boundary", null, "7/12 extract"};
        for (int i : new int[]{1, 2, 4}) {
            cells.get(i).performClick();
            ImageActivity image = (ImageActivity) next(inspected);
            waitFor(() -> text(image, R.id.txtLocation).contains(PLACE)
                    && ((ImageView) image.findViewById(R.id.imgForm)).getDrawable() instanceof BitmapDrawable);
            assertEquals("Location: " + PLACE, text(image, R.id.txtLocation));
            assertEquals("Remark: " + remarks[i], text(image, R.id.txtRemark));
            assertEquals(64, ((BitmapDrawable) ((ImageView) image.findViewById(R.id.imgForm)).getDrawable()).getBitmap().getHeight());
            Screens.click(image, R.id.txtLocation);
            // The place opens as a geo URI with both coordinates at six decimals.
            assertEquals("geo:19.875000,75.343750?q=19.875000,75.343750", shadowOf(image).getNextStartedActivity().getDataString());
        }
        List<Map<String, String>> geotags = Store.get().where("geotags", "ApplicationID", approved);
        // Only the first three stored rows, in store order, are checked: the two photos and the
        // photographed document.
        assertEquals(4, geotags.size());
        for (Map<String, String> geotag : geotags.subList(0, 3)) {
            assertEquals("19.875 75.34375 " + PLACE, geotag.get("LatitudeMap") + " " + geotag.get("LongitudeMap") + " " + geotag.get("CoordinateAddress"));
            // the camera photos carry the time and place drawn in yellow on them; the document goes as taken
            assertEquals(geotag.get("ImageTitleID").equals("1"), stamped(Store.get().file(geotag.get("CoordinateImage"))));
        }

        // the decision: approved, it moves on to the pre-sanction letter
        tickMandatory(inspected);
        choose(inspected, R.id.spApplicationStatus, "Approved");
        click(inspected, R.id.btnUpdate);
        waitFor(inspected::isFinishing);
        assertEquals("Application updated: Approved", ShadowToast.getTextOfLatestToast());
        // Approval moves the application to stage 5 with FeasibilityID "1/2".
        assertEquals("5 1/2", Store.get().one("applications", "ID", approved).get("ApprovalStageID") + " "
                + Store.get().one("applications", "ID", approved).get("FeasibilityID"));

        // another goes back to desk 1, assigned to an official, with a remark
        PreSanction2 other = open(home, "02/03/2024");
        tickMandatory(other);
        choose(other, R.id.spApplicationStatus, "Back To Stage");
        // The back-to-stage choices only appear once that status is chosen.
        assertEquals(View.VISIBLE, other.findViewById(R.id.llBackToStage).getVisibility());
        choose(other, R.id.spBackToStage, "Pre-Sanction Desk-1");
        // Assigns the official listed under that name.
        choose(other, R.id.spAssignTo, "Sunil Deshmukh");
        type(other, R.id.etRemark, "Survey number differs on site");
        click(other, R.id.btnUpdate);
        waitFor(other::isFinishing);
        assertEquals("Application sent back to Pre-Sanction Desk-1", ShadowToast.getTextOfLatestToast());
        Map<String, String> back = Store.get().one("applications", "ID", sentBack);
        // Back at stage 1 and assigned to official 1.
        assertEquals("1 1", back.get("ApprovalStageID") + " " + back.get("AssignTo"));
        List<Map<String, String>> log = Store.get().where("approval_log", "ApplicationID", sentBack);
        // The newest approval-log row carries the remark.
        assertEquals("Survey number differs on site", log.get(log.size() - 1).get("Remark"));

        // the beneficiary's home shows the approved application at the pre-sanction letter
        Activity farmer = loginFarmer("345678901234");
        settle();
        RecyclerView open = ((AppCompatActivity) farmer).getSupportFragmentManager().findFragmentById(R.id.frameLayout)
                .getView().findViewById(R.id.recyclerView);
        waitFor(() -> open.getAdapter().getItemCount() > 0);
        View row = rows(open).stream().filter(r -> text(r, R.id.txtDate).equals("01/03/2024")).findFirst().get();
        // The farmer's home shows the approved application at the pre-sanction letter.
        assertEquals("Pre-Sanction Letter Issued (Approved)", text(row, R.id.txtStages));
    }

    @Test
    public void aSiteWithNoAddressFoundKeepsItsCoordinates() throws Exception {
        passedByDesk1("04/03/2024");
        fix(19.875, 75.34375);
        // With no address found, the screen shows an error toast and falls back to the bare
        // coordinates.
        Places.found = false;
        try {
            PreSanction2 screen = open(login("desk2", "Official@123"), "04/03/2024");
            waitFor(() -> ShadowToast.showedToast("Error Fetching Location"));
            assertEquals("19.875, 75.34375", text(screen, R.id.txtLocation));
        } finally {
            // Restored even on failure, since the flag is static and later tests expect an
            // address.
            Places.found = true;
        }
    }

    @Test
    public void refusesAPhotoWithoutLocationAndApprovalWithoutMandatoryItemsOrGeotag() throws Exception {
        String id = passedByDesk1("03/03/2024");
        PreSanction2 screen = open(login("desk2", "Official@123"), "03/03/2024");
        // No fix is simulated in this test, so the screen reports that it has no location.
        settle();
        // the device has no fix: the photo is taken but not added
        assertEquals(screen.getString(R.string.location_error), text(screen, R.id.txtLocation));
        choose(screen, R.id.spTitle, "Site photo");
        Screens.click(screen, R.id.imgCamera);
        photograph(screen, 1888);
        type(screen, R.id.etDescription, "Well site");
        Screens.click(screen, R.id.btnAdd);
        // The photo is taken, but adding it is refused with the location error.
        assertEquals(screen.getString(R.string.err_get_location), ((TextView) screen.findViewById(R.id.txtLocation)).getError());

        // approval without the mandatory feasibility items, then without a geotag
        choose(screen, R.id.spApplicationStatus, "Approved");
        Screens.click(screen, R.id.btnUpdate);
        // The mandatory-items check comes first.
        assertEquals(screen.getString(R.string.err_mandatory_options), ((TextView) screen.findViewById(R.id.txtFeasibilityReport)).getError());
        tickMandatory(screen);
        Screens.click(screen, R.id.btnUpdate);
        // With the items ticked, approval still fails for want of a geotag, shown in the error
        // section.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llErrorMessage).getVisibility());
        settle();
        // Nothing is started, the screen stays open, no geotag is stored, and the application
        // stays at stage 2, status 1.
        assertNull(shadowOf(screen).peekNextStartedActivity());
        assertTrue(!screen.isFinishing() && Store.get().where("geotags", "ApplicationID", id).isEmpty());
        assertEquals("2 1", Store.get().one("applications", "ID", id).get("ApprovalStageID") + " "
                + Store.get().one("applications", "ID", id).get("ApplicationStatusID"));
    }
}
