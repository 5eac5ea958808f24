/*
 * Robolectric tests that walk a beneficiary through asking for payment on completed work, against
 * the stub store. The static helpers write a small JPEG or given bytes into the app's external
 * files directories. They answer the document chooser's picker with that file's path, and they
 * fill the type, level, date and remark of a document. The first test builds one request from a
 * photo and a PDF and submits an amount. It then logs in again to check the log row, the reopened
 * documents, both viewers and a delete, and ends with the first request of another application.
 * The second test checks the refusals for a missing file or remark.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.SchemeApplicationTest.row;
import static com.brivaro.dbt_pocra.SchemeApplicationTest.rows;
import static com.brivaro.dbt_pocra.SchemeApplicationTest.select;
import static com.brivaro.dbt_pocra.SchemeApplicationTest.text;
import static com.brivaro.dbt_pocra.Screens.click;
import static com.brivaro.dbt_pocra.Screens.loginFarmer;
import static com.brivaro.dbt_pocra.Screens.next;
import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.type;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaro.dbt_pocra.beneficiary.PaymentRequestLog;
import com.brivaro.dbt_pocra.beneficiary.WorkCompletionUpdation;
import com.brivaro.dbt_pocra.util.FilePickerActivity;
import com.brivaro.dbt_pocra.util.ImageActivity;
import com.brivaro.dbt_pocra.util.ImagePickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stub.Store;

/** A beneficiary reports completed work with documents and asks for payment. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentRequestTest {

    /**
     * Kept as a constant so the bytes the stub store ends up holding can be compared with what was
     * picked.
     */
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj << /Type /Catalog >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n"
            .getBytes(StandardCharsets.US_ASCII);

    /** A file on the device, where a picker would find it. */
    static File deviceFile(String name, byte[] bytes) throws IOException {
        // The app's own external documents directory; Files.write replaces any earlier file of the
        // same name.
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File file = new File(dir, name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static File devicePhoto(String name) throws IOException {
        // The 80-pixel height is what the image viewer is later checked against, so changing the
        // size means changing that assertion.
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DCIM), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Chooses a source in the document chooser and answers the picker it starts with the file. */
    static void pick(WorkCompletionUpdation screen, int source, Class<?> picker, File file) {
        click(screen, R.id.btnUploadDocument);
        settle();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tests pass 1 for the image picker and 0 for the file picker; the position doubles as
        // the item id.
        chooser.getListView().performItemClick(null, source, source);
        settle();
        // Takes the for-result start off its queue and checks it targets the expected picker
        // class.
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(picker.getName(), started.intent.getComponent().getClassName());
        // The same start can also sit in the plain started-activities queue; it is dropped there
        // so a later getNextStartedActivity, such as the PDF viewer check, sees the next real
        // start. filterEquals ignores extras, so only a matching component, action and data count
        // as the same.
        Intent same = shadowOf(screen).peekNextStartedActivity();
        if (same != null && same.filterEquals(started.intent)) {
            shadowOf(screen).getNextStartedActivity();
        }
        // The picker's answer: RESULT_OK with the file's absolute path under "PickFile".
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("PickFile", file.getAbsolutePath()));
    }

    /** Today in the completion-date picker (its earliest date). */
    static void pickDate(WorkCompletionUpdation screen) {
        click(screen, R.id.llDate);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Accepting without changing anything keeps the dialog's preset date.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Leaves out the file, so callers pick first; the refusal test calls it before any pick to get
     * the missing-file error.
     */
    static void fill(WorkCompletionUpdation screen, String type, String level, String remark) {
        select(screen.findViewById(R.id.spDocumentType), type);
        select(screen.findViewById(R.id.spLevels), level);
        pickDate(screen);
        type(screen, R.id.etRemark, remark);
    }

    static String error(Activity screen, int id) {
        // A view with no error yields the text "null" here, which is what the refusal test
        // compares against.
        return String.valueOf(((TextView) screen.findViewById(id)).getError());
    }

    /** Update on seeded application 103 (past the pre-sanction letter, one request already made) opens the log. */
    static PaymentRequestLog paymentLog(Activity home) {
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Update opens the log once the application's payment requests have come
        waitFor(() -> {
            // Reads the adapter's private "paymentLog" map through reflection, so renaming that
            // field breaks this wait.
            List<?> made = ReflectionHelpers.<Map<Integer, List<?>>>getField(list.getAdapter(), "paymentLog").get(103);
            return made != null && !made.isEmpty();
        });
        settle();
        // found again after the payment replies, which rebind the list
        row(list, "Goat rearing").findViewById(R.id.txtUpdate).performClick();
        return (PaymentRequestLog) next(home);
    }

    @Test
    public void beneficiaryRequestsPaymentWithAPhotoAndAPdf() throws IOException {
        // Camera and storage permissions are granted before any screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = loginFarmer("345678901234");
        settle();
        PaymentRequestLog log = paymentLog(home);
        click(log, R.id.txtNewPayment);
        WorkCompletionUpdation update = (WorkCompletionUpdation) next(log);

        pick(update, 1, ImagePickerActivity.class, devicePhoto("shed.jpg"));
        fill(update, "Work photo", "After work", "Goat shed built");
        click(update, R.id.btnAdd);
        // The request-details section appears once the first document is stored, and only then is
        // the request number read.
        waitFor(() -> update.findViewById(R.id.llReqDetails).getVisibility() == View.VISIBLE);
        String requestNo = text(update.findViewById(R.id.txtReqNo));

        pick(update, 0, FilePickerActivity.class, deviceFile("bill.pdf", PDF));
        fill(update, "Bill / invoice", "After work", "Bill of the shed material");
        click(update, R.id.btnAdd);
        waitFor(() -> rows(update.findViewById(R.id.recyclerView)).size() == 2);
        settle();
        // The second document joins the same request rather than starting a new one.
        assertEquals(requestNo, text(update.findViewById(R.id.txtReqNo)));

        type(update, R.id.etExpenditureAmount, "32500");
        click(update, R.id.btnSubmit);
        // Done only when the stub store's row for this request number holds the amount in
        // TotalAmtByBen.
        waitFor(() -> "32500".equals(Store.get().one("payment_requests", "RequestNumber", requestNo).get("TotalAmtByBen")));

        // the log as the home lists it after a new login
        home = loginFarmer("345678901234");
        settle();
        log = paymentLog(home);
        // Keeps the last row whose request number matches; with none, request stays null and the
        // next line throws instead of failing an assertion.
        View request = null;
        for (View candidate : rows(log.findViewById(R.id.recyclerView))) {
            if (text(candidate.findViewById(R.id.txtReqNo)).equals(requestNo)) {
                request = candidate;
            }
        }
        assertEquals("32500", text(request.findViewById(R.id.txtReqAmount)));
        assertEquals("View & Edit Request", text(request.findViewById(R.id.txtView)));

        request.findViewById(R.id.txtView).performClick();
        WorkCompletionUpdation reopened = (WorkCompletionUpdation) next(log);
        RecyclerView documents = reopened.findViewById(R.id.recyclerView);
        waitFor(() -> rows(documents).size() == 2);
        List<View> docs = rows(documents);
        assertEquals("Goat shed built", text(docs.get(0).findViewById(R.id.txtDocumentDetails)));
        assertEquals("Bill / invoice", text(docs.get(1).findViewById(R.id.txtDocumentType)));
        assertEquals("32500", text(reopened.findViewById(R.id.etExpenditureAmount)));

        docs.get(0).findViewById(R.id.txtView).performClick();
        ImageActivity image = (ImageActivity) next(reopened);
        ImageView imgForm = image.findViewById(R.id.imgForm);
        waitFor(() -> imgForm.getDrawable() instanceof BitmapDrawable);
        // 80 is devicePhoto's height, so the viewer got the full picture.
        assertEquals(80, ((BitmapDrawable) imgForm.getDrawable()).getBitmap().getHeight());

        docs.get(1).findViewById(R.id.txtView).performClick();
        Intent pdf = shadowOf(reopened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        // The URL's path is the key under which the stub store keeps the uploaded bytes, so the
        // PDF came back unchanged.
        String path = pdf.getData().getPath();
        assertTrue(pdf.getData().toString().startsWith("https://storage.example/files/"));
        assertArrayEquals(PDF, Store.get().file(path));

        // online, each document of the request offers its delete
        int stored = Store.get().rows("documents").size();
        assertEquals(View.VISIBLE, docs.get(1).findViewById(R.id.txtDelete).getVisibility());
        docs.get(1).findViewById(R.id.txtDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rows(documents).size() == 1);
        assertEquals(stored - 1, Store.get().rows("documents").size());

        // the first request of an application opens from its row; its log then shows the application's date
        Store.get().add("applications", Store.row("RegistrationID", "1", "BeneficiaryTypesID", "1", "ActivityID", "2",
                "Date", "14/02/2024", "BalanceFundSource", "1", "ApprovalStageID", "5", "ApplicationStatusID", "5", "Closed", "NO"));
        Activity first = loginFarmer("123456789012");
        settle();
        // With no request yet, Update on the row opens the update screen directly rather than the
        // log.
        row(first.findViewById(R.id.recyclerView), "Drip irrigation").findViewById(R.id.txtUpdate).performClick();
        WorkCompletionUpdation fresh = (WorkCompletionUpdation) next(first);
        pick(fresh, 1, ImagePickerActivity.class, devicePhoto("drip.jpg"));
        fill(fresh, "Work photo", "After work", "Drip lines laid");
        click(fresh, R.id.btnAdd);
        waitFor(() -> fresh.findViewById(R.id.llReqDetails).getVisibility() == View.VISIBLE);
        // Once the first document has made a request, the same Update opens the log instead.
        fresh.finish();
        row(first.findViewById(R.id.recyclerView), "Drip irrigation").findViewById(R.id.txtUpdate).performClick();
        PaymentRequestLog firstLog = (PaymentRequestLog) next(first);
        assertEquals("14/02/2024", text(rows(firstLog.findViewById(R.id.recyclerView)).get(0), R.id.txtDate));
    }

    @Test
    public void documentWithoutRemarkOrFileIsRefused() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = loginFarmer("345678901234");
        settle();
        PaymentRequestLog log = paymentLog(home);
        click(log, R.id.txtNewPayment);
        WorkCompletionUpdation update = (WorkCompletionUpdation) next(log);
        // Snapshot so the end can show that neither refused add created a request.
        int requests = Store.get().rows("payment_requests").size();

        fill(update, "Work photo", "After work", "Well lining done");
        click(update, R.id.btnAdd);
        // Adding with no file picked puts the upload error on the document field.
        assertEquals(update.getString(R.string.err_upload_document), error(update, R.id.txtDocument));

        pick(update, 1, ImagePickerActivity.class, devicePhoto("well.jpg"));
        // The remark is cleared after a file is picked, so only the remark check can fail.
        type(update, R.id.etRemark, "");
        click(update, R.id.btnAdd);
        assertEquals(update.getString(R.string.err_remark), error(update, R.id.etRemark));
        // The file error is gone once a file has been picked.
        assertEquals("null", error(update, R.id.txtDocument));
        // Lets any background work finish before the count is compared.
        settle();
        assertEquals(requests, Store.get().rows("payment_requests").size());
    }
}
