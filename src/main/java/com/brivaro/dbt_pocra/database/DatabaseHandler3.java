/*
 * Keeps the app's local SQLite store. On construction it places a prebuilt database file on disk
 * if none exists. It then offers insert, query, delete and count calls over the document type and
 * level lookup tables, the Sanction4 application list and several document tables. Write methods
 * open a writable handle, do one insert or delete and close it, while read methods close only
 * their cursor. Query rows are rebuilt into Item, Applications, Document and Documentpdf objects
 * by column position, so each projection order must match the constructor it feeds. A version bump
 * seen by onUpgrade only raises a flag, and updateDataBase must then be called to replace the
 * file.
 */
package com.brivaro.dbt_pocra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.brivaro.dbt_pocra.adapter.Sanction4Adapter;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.Document;
import com.brivaro.dbt_pocra.data.Documentpdf;
import com.brivaro.dbt_pocra.data.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DatabaseHandler3 extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this value with the version stored in the file; a higher value
     * here makes onUpgrade run on the next open.
     */
    private static final int DB_VERSION = 1;
    private static String DB_NAME = "localManager.db";
    /**
     * Static and rewritten by every constructor call, so all instances share the last directory
     * computed; it ends with a slash so DB_PATH + DB_NAME forms the full file path.
     */
    private static String DB_PATH = "";

    private final Context mContext;
    /**
     * Set only by openDataBase; the other methods use getReadableDatabase or getWritableDatabase
     * instead, and close() releases this handle when it is set.
     */
    private SQLiteDatabase mDataBase;

    private static final String SANCTION4 = "Sanction4";
    private static final String KEY_REGISTER_NAME = "RegisterName";
    private static final String KEY_COMPONENT = "Component";
    private static final String KEY_SUBCOMPONENT_NAME = "SubComponentName";
    private static final String KEY_ACTIVITY = "Activity";
    private static final String KEY_ACTIVITY_CODE = "ActivityCode";
    private static final String KEY_REGISTRATION_ID = "RegistrationID";
    private static final String KEY_BENEFICIARY_TYPES_ID = "BeneficiaryTypesID";
    private static final String KEY_BENEFICIARY_TYPES = "BeneficiaryTypes";
    private static final String KEY_APPLICATION_ID = "ApplicationID";
    private static final String KEY_APPLICATIONSSTATUS = "Status";
    private static final String KEY_APP_STATUS = "APPStatus";
    private static final String KEY_DATE = "ApplicationDate";
    private static final String KEY_REQUEST_NUMBER = "RequestNumber";
    private static final String KEY_REQUEST_DATE = "RequestDate";
    private static final String KEY_REQUEST_AMOUNT = "RequestAmount";
    private static final String KEY_WORK_REPORT_ID = "WorkReportID";
    private static final String KEY_INSPECTOR_AMOUNT = "InspectorAmount";
    private static final String KEY_APPROVAL_STAGES = "ApprovalStages";

    /**
     * Key column of the types and levels tables; the document tables use KEY (_Id) instead.
     */
    private static final String KEY_ID = "Id";

    //Table Fields
    private static final String KEY_LEVEL = "levels";
    private static final String KEY_DOCUMENT = "document";

    //Table Names
    private static final String LEVELS = "docLevels";
    private static final String TYPES = "docTypes";

    //Table Fields
    private static final String KEY = "_Id";
    private static final String KEY_WORK_COMPLETION_ID = "WorkCompletionID";
    private static final String KEY_DOC_TYPES = "DocTypes";
    private static final String KEY_DOC_LEVELS = "DocLevels";
    private static final String KEY_DOCUMENT_DETAILS = "DocumentDetails";
    private static final String KEY_COMPLETION_DATE = "CompletionDate";
    /**
     * In the local inspection tables this column holds either the PNG image bytes or the PDF
     * value, depending on the table.
     */
    private static final String KEY_DOCUMENT_UPLOADED = "DocumentUploaded";
    private static final String KEY_BITMAP = "Bitmap";
    private static final String KEY_REG_ID = "UpdateByRegID";
    private static final String KEY_LATITUDE_MAP = "LatitudeMap";
    private static final String KEY_LONGITUDE_MAP = "LongitudeMap";

    //Table Names
    private static final String BENDOCUMENTS = "BenDocuments";
    private static final String INSPECTIONDOCUMENTS = "InspectionDocuments";
    private static final String INSPECTIONDOCUMENTSPDF = "InspectionDocumentsPdf";
    private static final String LOCALINSPECTIONDOCUMENTS = "localInspectionDocuments";
    private static final String LOCALINSPECTIONDOCUMENTSPDF = "localInspectionDocumentspdf";


    /**
     * Set only by onUpgrade and cleared by updateDataBase once the file has been replaced.
     */
    private boolean mNeedUpdate = false;

    public DatabaseHandler3(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        // JELLY_BEAN_MR1 and later take the path from the app's data directory; older releases use
        // the fixed /data/data/<package> layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        else
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        this.mContext = context;

        // The copy runs before the helper opens anything, so the helper opens the prebuilt file
        // rather than creating a new one through onCreate, which creates no tables.
        copyDataBase();

        // Opening here runs the helper's version check, so onUpgrade can set mNeedUpdate during
        // construction.
        this.getReadableDatabase();
    }

    /**
     * Meant to run after construction: if onUpgrade flagged a newer version, the on-disk file is
     * deleted and copied again, which discards any rows written locally; without the flag nothing
     * happens.
     */
    public void updateDataBase() {
        if (mNeedUpdate) {
            File dbFile = new File(DB_PATH + DB_NAME);
            // If the file still exists after delete, the existence test inside copyDataBase turns
            // the copy into a no-op.
            if (dbFile.exists())
                dbFile.delete();

            copyDataBase();

            mNeedUpdate = false;
        }
    }

    /**
     * Existence of the file is the only test; a file with any content counts as present.
     */
    private boolean checkDataBase() {
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    // copies the prebuilt database from the assets when it isn't on disk yet
    private void copyDataBase() {
        if (!checkDataBase()) {
            // Opening and closing through the helper first makes it create the database file and
            // its directory, and closing releases that file before the copy writes to the same
            // path.
            this.getReadableDatabase();
            this.close();
            try {
                DatabaseHandler.copyDBFile(mContext, DB_NAME, DB_PATH + DB_NAME);
            } catch (IOException mIOException) {
                // The IOException is rethrown as an unchecked Error, so a failed copy aborts the
                // constructor or the updateDataBase call.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Opens the file directly with CREATE_IF_NECESSARY, outside the helper's version handling;
     * returns false only if openDatabase yields null.
     */
    public boolean openDataBase() {
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    /**
     * Closes the directly opened handle, if there is one, before closing the helper's own handle.
     */
    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    /**
     * Empty because the schema comes from the copied file; a database the helper creates itself
     * would have no tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    // INSERT OPERATIONS

    public void addTypes(Item types) {
        // Inserts one docTypes row keyed by the item's title id, opening and closing its own
        // writable handle.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, types.getTitleId());
        values.put(KEY_DOCUMENT, types.getTitle());

        // insert returns -1 on a constraint conflict instead of throwing, and that return value is
        // not used here.
        db.insert(TYPES, null, values);
        db.close();
    }

    /**
     * Same as addTypes, but writes the title into the levels column of docLevels.
     */
    public void addLevels(Item levels) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, levels.getTitleId());
        values.put(KEY_LEVEL, levels.getTitle());

        db.insert(LEVELS, null, values);
        db.close();
    }

    /**
     * Copies every application field into one Sanction4 row; getAllApplications reads all of these
     * columns back.
     */
    public void addApplication(Applications applications){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_REGISTRATION_ID, applications.getRegistrationID());
        values.put(KEY_APPLICATION_ID, applications.getApplicationID());
        values.put(KEY_DATE, applications.getDate());
        values.put(KEY_BENEFICIARY_TYPES_ID, applications.getBeneficiaryTypesID());
        values.put(KEY_BENEFICIARY_TYPES, applications.getBeneficiaryTypes());
        values.put(KEY_REGISTER_NAME, applications.getRegisterName());
        values.put(KEY_ACTIVITY, applications.getActivity());
        values.put(KEY_ACTIVITY_CODE, applications.getActivityCode());
        values.put(KEY_APP_STATUS, applications.getAPPStatus());
        values.put(KEY_REQUEST_NUMBER, applications.getRequestNumber());
        values.put(KEY_REQUEST_DATE, applications.getRequestDate());
        values.put(KEY_REQUEST_AMOUNT, applications.getRequestAmount());
        values.put(KEY_WORK_REPORT_ID, applications.getWorkReportID());
        values.put(KEY_INSPECTOR_AMOUNT, applications.getInspectorAmount());
        values.put(KEY_APPROVAL_STAGES, applications.getApprovalStages());
        values.put(KEY_COMPONENT, applications.getComponent());
        values.put(KEY_SUBCOMPONENT_NAME, applications.getSubComponentName());

        db.insert(SANCTION4, null, values);
        db.close();
    }

    /**
     * Stores a beneficiary document row; its id goes into _Id, which getAllBenDocuments filters
     * on.
     */
    public void addDocument(Document document){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY, document.getId());
        values.put(KEY_WORK_COMPLETION_ID, document.getWorkCompletionID());
        values.put(KEY_DOC_TYPES, document.getDocTypes());
        values.put(KEY_DOC_LEVELS, document.getDocLevels());
        values.put(KEY_DOCUMENT_DETAILS, document.getDocumentDetails());
        values.put(KEY_COMPLETION_DATE, document.getCompletionDate());
        values.put(KEY_DOCUMENT_UPLOADED, document.getDocumentUploaded());

        db.insert(BENDOCUMENTS, null, values);
        db.close();
    }

    /**
     * Like addDocument, plus map coordinates and an optional inspection image stored as PNG bytes
     * in the Bitmap column.
     */
    public void addInspectionReport(Document document){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY, document.getId());
        values.put(KEY_WORK_COMPLETION_ID, document.getWorkCompletionID());
        values.put(KEY_DOC_TYPES, document.getDocTypes());
        values.put(KEY_DOC_LEVELS, document.getDocLevels());
        values.put(KEY_DOCUMENT_DETAILS, document.getDocumentDetails());
        values.put(KEY_COMPLETION_DATE, document.getCompletionDate());
        values.put(KEY_DOCUMENT_UPLOADED, document.getDocumentUploaded());
        values.put(KEY_LATITUDE_MAP, document.getLatitudeMap());
        values.put(KEY_LONGITUDE_MAP, document.getLongitudeMap());

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Without an image the Bitmap column is left out of the insert, and
        // getAllInspectionDocuments skips decoding when that blob is null.
        if (document.getInspectionImage() != null) {
            // PNG is lossless, so the quality argument 0 does not lower image quality.
            document.getInspectionImage().compress(Bitmap.CompressFormat.PNG, 0, stream);
            values.put(KEY_BITMAP, stream.toByteArray());
        }

        db.insert(INSPECTIONDOCUMENTS, null, values);
        db.close();
    }

    /**
     * Same row layout as addInspectionReport, but the PDF value goes into the Bitmap column in
     * place of encoded image bytes.
     */
    public void addInspectionReportpdf(Documentpdf documentpdf){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY, documentpdf.getId());
        values.put(KEY_WORK_COMPLETION_ID, documentpdf.getWorkCompletionID());
        values.put(KEY_DOC_TYPES, documentpdf.getDocTypes());
        values.put(KEY_DOC_LEVELS, documentpdf.getDocLevels());
        values.put(KEY_DOCUMENT_DETAILS, documentpdf.getDocumentDetails());
        values.put(KEY_COMPLETION_DATE, documentpdf.getCompletionDate());
        values.put(KEY_DOCUMENT_UPLOADED, documentpdf.getDocumentUploaded());
        values.put(KEY_LATITUDE_MAP, documentpdf.getLatitudeMap());
        values.put(KEY_LONGITUDE_MAP, documentpdf.getLongitudeMap());

        values.put(KEY_BITMAP, documentpdf.getPdfFile());

        db.insert(INSPECTIONDOCUMENTSPDF, null, values);
        db.close();
    }

    /**
     * Queues a report in the local PDF table; the document id is stored as WorkReportID rather
     * than _Id, and the PDF value goes into DocumentUploaded.
     */
    public void addLocalInspectionReportwithPDF(Documentpdf documentpdf){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_WORK_REPORT_ID, documentpdf.getId());
        values.put(KEY_REQUEST_NUMBER, documentpdf.getRequestNumber());
        values.put(KEY_APPLICATION_ID, documentpdf.getApplicationID());
        values.put(KEY_REG_ID, documentpdf.getRegId());
        values.put(KEY_COMPLETION_DATE, documentpdf.getCompletionDate());

        values.put(KEY_DOC_TYPES, documentpdf.getDocTypes());
        values.put(KEY_DOC_LEVELS, documentpdf.getDocLevels());
        values.put(KEY_DOCUMENT_DETAILS, documentpdf.getDocumentDetails());

        values.put(KEY_DOCUMENT_UPLOADED, documentpdf.getPdfFile());

        values.put(KEY_LATITUDE_MAP, documentpdf.getLatitudeMap());
        values.put(KEY_LONGITUDE_MAP, documentpdf.getLongitudeMap());

        db.insert(LOCALINSPECTIONDOCUMENTSPDF, null, values);
        db.close();
    }

    /**
     * Local image counterpart of addLocalInspectionReportwithPDF; here the image is PNG-encoded
     * into DocumentUploaded.
     */
    public void addLocalInspectionReport(Document document){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_WORK_REPORT_ID, document.getId());
        values.put(KEY_REQUEST_NUMBER, document.getRequestNumber());
        values.put(KEY_APPLICATION_ID, document.getApplicationID());
        values.put(KEY_REG_ID, document.getRegId());
        values.put(KEY_COMPLETION_DATE, document.getCompletionDate());

        values.put(KEY_DOC_TYPES, document.getDocTypes());
        values.put(KEY_DOC_LEVELS, document.getDocLevels());
        values.put(KEY_DOCUMENT_DETAILS, document.getDocumentDetails());


        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The inspection image must be non-null, because compress is called on it directly.
        Bitmap bmp = document.getInspectionImage();
        bmp.compress(Bitmap.CompressFormat.PNG, 0, stream);
        values.put(KEY_DOCUMENT_UPLOADED, stream.toByteArray());


        values.put(KEY_LATITUDE_MAP, document.getLatitudeMap());
        values.put(KEY_LONGITUDE_MAP, document.getLongitudeMap());

        db.insert(LOCALINSPECTIONDOCUMENTS, null, values);
        db.close();
    }


    // GET OPERATIONS

    public ArrayList<Item> getAllTypes() {
        // Returns every docTypes row as Item(id, title) in query order; an empty table gives an
        // empty list.
        ArrayList<Item> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        // The projection order fixes the getString indices below: index 0 is the id and index 1
        // the title.
        Cursor cursor = db.query(TYPES, new String[] {KEY_ID, KEY_DOCUMENT}, null, null,null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Reached only when moveToFirst found a row, so the do-while never reads from an empty
            // cursor.
            do {
                items.add(new Item(cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Mirrors getAllTypes for docLevels.
     */
    public ArrayList<Item> getAllLevels() {
        ArrayList<Item> items = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(LEVELS, new String[] {KEY_ID, KEY_LEVEL}, null, null,null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                items.add(new Item(cursor.getString(0), cursor.getString(1)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Appends every Sanction4 row to the given list rather than returning a new one, and notifies
     * the adapter after each append; existing entries stay, so calling it twice without clearing
     * the list shows each row twice.
     */
    public void getAllApplications(ArrayList<Applications> applications, Sanction4Adapter mAdapter){
        SQLiteDatabase db = this.getReadableDatabase();

        // The constructor arguments and setters below depend on these index positions; reordering
        // the columns here changes which field each value lands in.
        Cursor cursor = db.query(SANCTION4, new String[] {
                KEY_REGISTER_NAME,
                KEY_ACTIVITY,
                KEY_ACTIVITY_CODE,
                KEY_REGISTRATION_ID,
                KEY_APPLICATION_ID,
                KEY_DATE,
                KEY_APP_STATUS,
                KEY_BENEFICIARY_TYPES,
                KEY_BENEFICIARY_TYPES_ID,
                KEY_REQUEST_NUMBER,
                KEY_REQUEST_DATE,
                KEY_REQUEST_AMOUNT,
                KEY_WORK_REPORT_ID,
                KEY_INSPECTOR_AMOUNT,
                KEY_APPROVAL_STAGES,
                KEY_COMPONENT,
                KEY_SUBCOMPONENT_NAME}, null, null ,null,
                null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // The first fourteen columns, RegisterName through InspectorAmount, go to the
                // constructor in projection order; the last three are set afterwards.
                Applications application = new Applications(
                        cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getString(5),
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getString(12),
                        cursor.getString(13));

                application.setApprovalStages(cursor.getString(14));
                application.setComponent(cursor.getString(15));
                application.setSubComponentName(cursor.getString(16));
                // Link status has no column, so each row starts with an empty string.
                application.setLinkStatus("");
                applications.add(application);
                // Notifies with the new last index, size - 1, so the adapter must be bound to this
                // same list.
                mAdapter.notifyItemInserted(applications.size() - 1);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Fills and returns the passed list with BenDocuments rows whose _Id equals id; with no match
     * the list comes back unchanged.
     */
    public ArrayList<Document> getAllBenDocuments(ArrayList<Document> documents, String id) {
        SQLiteDatabase db = this.getReadableDatabase();


        // The id is passed as a bound argument, so it is compared as a value and is never spliced
        // into the SQL text.
        Cursor cursor = db.query(BENDOCUMENTS, new String[] {KEY, KEY_WORK_COMPLETION_ID, KEY_DOC_TYPES, KEY_DOC_LEVELS, KEY_DOCUMENT_DETAILS,
                KEY_COMPLETION_DATE, KEY_DOCUMENT_UPLOADED}, KEY + "=?", new String[] {id}, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Document document = new Document(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6));

                documents.add(document);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return documents;
    }

    /**
     * Applies the same _Id filter to InspectionDocuments, adds coordinates and the decoded image,
     * and only appends to the passed list.
     */
    public void getAllInspectionDocuments(ArrayList<Document> documents, String id) {
        SQLiteDatabase db = this.getReadableDatabase();


        Cursor cursor = db.query(INSPECTIONDOCUMENTS, new String[] {KEY, KEY_WORK_COMPLETION_ID, KEY_DOC_TYPES, KEY_DOC_LEVELS, KEY_DOCUMENT_DETAILS,
                KEY_COMPLETION_DATE, KEY_DOCUMENT_UPLOADED, KEY_LATITUDE_MAP, KEY_LONGITUDE_MAP, KEY_BITMAP}, KEY + "=?", new String[] {id}, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Document document = new Document(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                        cursor.getString(7), cursor.getString(8));

                // A null blob leaves the document without an image; otherwise the PNG bytes
                // written by addInspectionReport are decoded back into a Bitmap.
                if (cursor.getBlob(9) != null)
                    document.setInspectionImage(BitmapFactory.decodeByteArray(cursor.getBlob(9), 0, cursor.getBlob(9).length)); //convert blob to Bitmap

                documents.add(document);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    //returns arrayList of type Document from local inspection reports table - localinspectiondocuments
    public ArrayList<Document> getAllLocalInspectionDocuments() {
        // Reads the whole local image table; each row must have non-null DocumentUploaded bytes,
        // because the blob's length is read directly.
        ArrayList<Document> documents = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(LOCALINSPECTIONDOCUMENTS, new String[] {
                        KEY_WORK_REPORT_ID,
                        KEY_APPLICATION_ID,
                        KEY_DOC_TYPES,
                        KEY_DOC_LEVELS,
                        KEY_DOCUMENT_DETAILS,
                        KEY_COMPLETION_DATE,
                        KEY_DOCUMENT_UPLOADED,
                        KEY_LATITUDE_MAP,
                        KEY_LONGITUDE_MAP,
                        KEY_REQUEST_NUMBER,
                        KEY_REG_ID,
                        KEY}, null,
                null, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is WorkReportID, where addLocalInspectionReport stored the document id.
                Document document = new Document(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2), //doc Type
                        cursor.getString(3), //doc level
                        cursor.getString(4), //doc details
                        cursor.getString(5), //completion date
                        BitmapFactory.decodeByteArray(cursor.getBlob(6), 0, cursor.getBlob(6).length),
                        cursor.getString(7),
                        cursor.getString(8));

                document.setRequestNumber(cursor.getString(9));
                document.setRegId(cursor.getString(10));
                // The generated _Id becomes the WorkCompletionID text, for example key 7 becomes
                // "7", which deleteLocalInspectionDocument passes back to find this row.
                document.setWorkCompletionID(String.valueOf(cursor.getInt(11)));

                documents.add(document);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return documents;
    }


    /**
     * Same read as getAllLocalInspectionDocuments for the PDF table, but DocumentUploaded is read
     * as a string and not decoded into a Bitmap.
     */
    public ArrayList<Documentpdf> getAllLocalInspectionDocumentspdf() {
        ArrayList<Documentpdf> documentpdf = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query(LOCALINSPECTIONDOCUMENTSPDF, new String[] {
                        KEY_WORK_REPORT_ID,
                        KEY_APPLICATION_ID,
                        KEY_DOC_TYPES,
                        KEY_DOC_LEVELS,
                        KEY_DOCUMENT_DETAILS,
                        KEY_COMPLETION_DATE,
                        KEY_DOCUMENT_UPLOADED,
                        KEY_LATITUDE_MAP,
                        KEY_LONGITUDE_MAP,
                        KEY_REQUEST_NUMBER,
                        KEY_REG_ID,
                        KEY}, null,
                null, null, null, null, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Documentpdf document = new Documentpdf(cursor.getString(0),
                        cursor.getString(1),
                        cursor.getString(2), //doc Type
                        cursor.getString(3), //doc level
                        cursor.getString(4), //doc details
                        cursor.getString(5), //completion date
                        cursor.getString(6),
                        cursor.getString(7),
                        cursor.getString(8));

                document.setRequestNumber(cursor.getString(9));
                document.setRegId(cursor.getString(10));
                // Same _Id to WorkCompletionID link, which deleteLocalInspectionDocumentpdf relies
                // on.
                document.setWorkCompletionID(String.valueOf(cursor.getInt(11)));

                documentpdf.add(document);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return documentpdf;
    }


    // DELETE OPERATIONS

    public void deleteAllTypes() {
        // Empties docTypes; each deleteAll method below likewise clears one whole table by passing
        // a null where clause.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TYPES, null, null);
        db.close();
    }

    public void deleteAllLevels() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(LEVELS, null, null);
        db.close();
    }

    public void deleteAllApplications() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(SANCTION4, null, null);
        db.close();
    }

    public void deleteAllBenDocuments() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(BENDOCUMENTS, null, null);
        db.close();
    }

    public void deleteAllInspectionDocuments() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(INSPECTIONDOCUMENTS, null, null);
        db.close();
    }

    //deletes the document from the local inspections table

    public void deleteLocalInspectionDocument(Document document){
        // Removes the row whose _Id equals the document's WorkCompletionID, the value
        // getAllLocalInspectionDocuments fills from _Id; an id with no matching row deletes
        // nothing.
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(LOCALINSPECTIONDOCUMENTS, KEY + " = ?",
                new String[] {String.valueOf(document.getWorkCompletionID())});
        db.close();
    }

    /**
     * PDF-table counterpart that matches on the same _Id value.
     */
    public void deleteLocalInspectionDocumentpdf(Documentpdf document){
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(LOCALINSPECTIONDOCUMENTSPDF, KEY + " = ?",
                new String[] {String.valueOf(document.getWorkCompletionID())});
        db.close();
    }


    /**
     * Counts rows by running SELECT * and taking the cursor's row count; an empty table gives 0.
     */
    public int  getLocalInspectionPdfDocumentCount(){
        String checkdocs="SELECT  * FROM " + LOCALINSPECTIONDOCUMENTSPDF;
        SQLiteDatabase dbdocs = this.getReadableDatabase();
        Cursor cursordocs = dbdocs.rawQuery(checkdocs,null);
        int pdfFileCount = cursordocs.getCount();
        cursordocs.close();
        return pdfFileCount;
    }

    /**
     * Same count for the local image table.
     */
    public int getLocalInspectionDocumentCount(){
        String checkdocs="SELECT  * FROM " + LOCALINSPECTIONDOCUMENTS;
        SQLiteDatabase dbdocs = this.getReadableDatabase();
        Cursor cursordocs = dbdocs.rawQuery(checkdocs,null);
        int imageCount = cursordocs.getCount();
        cursordocs.close();
        return imageCount;
    }



    /**
     * Runs when the stored version is below DB_VERSION; it changes no schema and only flags the
     * file for replacement by updateDataBase.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion)
            mNeedUpdate = true;
    }
}
