/*
 * Checks the officials' local offline queues: three database handlers each hold queued rows, and
 * deleting one row must leave the others untouched. The second test queues decisions for desk 2
 * and desk 4, starts the ConnectivityReceiver service twice and sends one connectivity broadcast.
 * It then expects both queues to empty and each queued decision to appear exactly once in the stub
 * Store's approval_log.
 */
package com.brivaro.dbt_pocra;

import static com.brivaro.dbt_pocra.Screens.settle;
import static com.brivaro.dbt_pocra.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.brivaro.dbt_pocra.data.Document;
import com.brivaro.dbt_pocra.data.Documentpdf;
import com.brivaro.dbt_pocra.data.ItemSanction2Update;
import com.brivaro.dbt_pocra.data.UpdateSanction;
import com.brivaro.dbt_pocra.database.DatabaseHandler3;
import com.brivaro.dbt_pocra.database.DatabaseHandler4;
import com.brivaro.dbt_pocra.database.DatabaseHelper;
import com.brivaro.dbt_pocra.util.ConnectivityReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stub.Store;

/** The officials' offline queues: each row leaves the queue alone, and a connection sends it once. */
@RunWith(RobolectricTestRunner.class)
public class QueueTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds an inspection photo row for application 103 with a 4 by 4 bitmap, enough for the
     * handler to store an image.
     */
    private static Document image(String id) {
        return new Document(id, "103", "1", "1", "photo " + id, "01/03/2024",
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "19.1", "75.3");
    }

    @Test
    public void eachQueuedRowIsDeletedAlone() {
        // Each delete is given the object read back from the queue, so removing the first of two
        // rows must leave the second, with its remark, and a count of one.
        DatabaseHelper decisions = new DatabaseHelper(context);
        decisions.addItemSanction2Update(new ItemSanction2Update("102", "6", "", "", "first", ""));
        decisions.addItemSanction2Update(new ItemSanction2Update("101", "6", "", "", "second", ""));
        decisions.deleteSanction2Updatedata(decisions.getSanction2UpdateData().get(0));
        assertEquals("second", decisions.getSanction2UpdateData().get(0).getEtRemark());
        assertEquals(1, decisions.getSanction2UpdatedataCount());

        // Photos and PDFs share a handler but are counted separately, so removing the only PDF
        // leaves both photos queued.
        DatabaseHandler3 inspections = new DatabaseHandler3(context);
        inspections.addLocalInspectionReport(image("1"));
        inspections.addLocalInspectionReport(image("2"));
        inspections.addLocalInspectionReportwithPDF(new Documentpdf("3", "103", "2", "1", "report", "01/03/2024", "JVBERi0=", "19.1", "75.3"));
        inspections.deleteLocalInspectionDocumentpdf(inspections.getAllLocalInspectionDocumentspdf().get(0));
        assertEquals(0, inspections.getLocalInspectionPdfDocumentCount());
        assertEquals(2, inspections.getLocalInspectionDocumentCount());
        inspections.deleteLocalInspectionDocument(inspections.getAllLocalInspectionDocuments().get(0));
        assertEquals(1, inspections.getLocalInspectionDocumentCount());

        // The desk 4 queue follows the same rule: the second row, read through its log details, is
        // the one that stays.
        DatabaseHandler4 sanctions = new DatabaseHandler4(context);
        sanctions.addSanction4UpdateData(new UpdateSanction("103", "101", "2", "6", "", "", "first"));
        sanctions.addSanction4UpdateData(new UpdateSanction("104", "102", "2", "6", "", "", "second"));
        sanctions.deleteUpdateSanction4(sanctions.getAllUpdatedSanctionDesk4().get(0));
        assertEquals("second", sanctions.getAllUpdatedSanctionDesk4().get(0).getLogDetails());
        assertEquals(1, sanctions.getDataUpdateCount());
    }

    /**
     * Counts approval_log rows for one application and remark; each queued decision here has a
     * remark of its own, so 1 means it was sent once and 2 would mean twice.
     */
    private static int logRows(String applicationId, String remark) {
        return Store.get().where("approval_log", "ApplicationID", applicationId, "Remark", remark).size();
    }

    @Test
    public void aConnectionSendsEachQueuedDecisionOnce() {
        // Official 1 is stored as the signed-in user, the same official the back-to-stage row
        // names in its last field.
        context.getSharedPreferences("user_details", 0).edit().putString("UserId", "1").commit();
        DatabaseHelper decisions = new DatabaseHelper(context);
        decisions.addItemSanction2Update(new ItemSanction2Update("102", "6", "", "", "queued desk 2 hold", ""));
        // a "Back To Stage" (status 100) to desk 1, assigned to official 1
        String sentBack = Store.get().add("applications", Store.row("RegistrationID", "102", "BeneficiaryTypesID", "1",
                "ActivityID", "4", "Date", "03/04/2024", "ApprovalStageID", "2", "ApplicationStatusID", "1", "Closed", "NO")).get("ID");
        // In the store this application is at stage 2 until the queued status 100 row is sent.
        decisions.addItemSanction2Update(new ItemSanction2Update(sentBack, "100", "", "", "queued desk 2 back to stage", "1"));
        DatabaseHandler4 sanctions = new DatabaseHandler4(context);
        sanctions.addSanction4UpdateData(new UpdateSanction("103", "101", "1", "6", "", "", "queued desk 4 hold"));

        // every screen that starts the service may start it again
        ServiceController<ConnectivityReceiver> service = Robolectric.buildService(ConnectivityReceiver.class).create();
        // Two start commands with different start ids stand for two screens starting the service;
        // a decision sent twice would show up as two log rows.
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        // The single connectivity broadcast is what sets off the sending.
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        // Both queues emptying means each row was removed after it went out; settle then lets the
        // last replies land.
        waitFor(() -> decisions.getSanction2UpdatedataCount() == 0 && sanctions.getDataUpdateCount() == 0);
        settle();

        assertEquals(1, logRows("102", "queued desk 2 hold"));
        assertEquals(1, logRows("103", "queued desk 4 hold"));
        assertEquals(1, logRows(sentBack, "queued desk 2 back to stage"));
        // Stage 1 shows the back-to-stage decision moved the application from desk 2 to desk 1.
        assertEquals("1", Store.get().one("applications", "ID", sentBack).get("ApprovalStageID"));
    }
}
