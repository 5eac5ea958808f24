/*
 * Keeps small cached tables in the same localManager.db file that the image handler uses, copied
 * from the bundled asset on first construction. One table lists image titles; one holds
 * pre-sanction application records; one holds bare application IDs. Six more store key/title pairs
 * under the same two columns, Applicationid and Applicationtitle. Each table has a matching trio
 * of methods: an add that inserts one row, a getAll that reads every row into a new list, and a
 * deleteAll that empties it. The startup copy, path choice and version flag work the same way as
 * in DatabaseHandler, and the copy itself goes through DatabaseHandler.copyDBFile.
 */
package com.brivaro.dbt_pocra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.brivaro.dbt_pocra.adapter.PreSanctionDesk2Adapter;
import com.brivaro.dbt_pocra.data.Applications;
import com.brivaro.dbt_pocra.data.Data;
import com.brivaro.dbt_pocra.data.Item;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shares its file name and path formula with DatabaseHandler, so both helpers open one physical
 * database and see each other's rows; whichever is constructed first does the asset copy.
 */
public class DatabaseHandler2 extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DB_VERSION = 1;

    // Database Name
    private static String DB_NAME = "localManager.db";

    // Database Path
    private static String DB_PATH = "";

    // Table names
    private static final String IMAGES = "imageTitles";
    /**
     * This table and the five reason tables below share the same two columns, Applicationid and
     * Applicationtitle.
     */
    private static final String APPSTATUS = "applicationstatus";
    private static final String FEASIBILITY = "feasibilitytable";
    private static final String PRESANCTION2 = "preSanction2";
    /**
     * Unlike the other tables, appidtable has just the single AppID column.
     */
    private static final String APPID = "appidtable";
    private static final String REASONTABLE5 = "reasontable5";
    private static final String REASONTABLE6 = "reasontable6";
    private static final String REASONTABLE1 = "reasontable1";
    private static final String REASONTABLE8 = "reasontable8";
    /**
     * The reason tables are used only through their numbered add, getAll and deleteAll methods.
     */
    private static final String REASONTABLE2 = "reasontable2";


    // Table column names
    private static final String KEY_ID = "TitleId";
    private static final String KEY_TITLE = "Title";
    private static final String KEY = "id";
    private static final String KEY_REGISTER_NAME = "RegisterName";
    private static final String KEY_ACTIVITY = "Activity";
    private static final String KEY_ACTIVITY_CODE = "ActivityCode";
    private static final String KEY_REGISTRATION_ID = "RegistrationID";
    private static final String KEY_APP_STATUS = "APPStatus";
    private static final String KEY_RAPP_STATUS = "RAppStatus";
    private static final String KEY_BENEFICIARY_TYPES = "BeneficiaryTypes";
    private static final String KEY_BENEFICIARY_TYPES_ID = "BeneficiaryTypesID";
    private static final String KEY_APPROVAL_STAGES = "ApprovalStages";
    private static final String KEY_SUBCOMPONENT_NAME = "SubComponentName";
    private static final String KEY_LAND_HECT = "LandHect";
    private static final String KEY_ASSIGN_TO = "AssignTo";
    /**
     * Key column of the key/title tables; in the pre-sanction table the ID is stored under
     * ApplicationID instead.
     */
    private static final String KEY_APPLICATIONID = "Applicationid";
    private static final String KEY_APPLICATIONTITLE = "Applicationtitle";

    private static final String KEY_DATE = "Date";
    private static final String KEY_COMPONENT = "Component";
    /**
     * Column of the preSanction2 table; it differs from KEY_APPLICATIONID only in letter case.
     */
    private static final String KEY_APPLICATION_ID = "ApplicationID";
    private static final String KEY_APPID = "AppID";

    private SQLiteDatabase mDataBase;
    private final Context mContext;
    /**
     * Set by onUpgrade and reset by updateDataBase once the asset has been copied again.
     */
    private boolean mNeedUpdate = false;

    public DatabaseHandler2(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;
        // Runs before the first open so that the helper opens the asset's tables; opening first
        // would leave an empty file that checkDataBase then counts as present.
        copyDataBase();
        this.getReadableDatabase();
    }

    /**
     * Acts only after onUpgrade has flagged a newer version. It then replaces the file with a
     * fresh asset copy, which also wipes rows written through DatabaseHandler, since the two share
     * the file.
     */
    public void updateDataBase(){
        if(mNeedUpdate){
            File dbFile = new File(DB_PATH + DB_NAME);
            if (dbFile.exists())
                dbFile.delete();

            copyDataBase();
            mNeedUpdate = false;
        }
    }

    private boolean checkDataBase(){
        File dbFile = new File(DB_PATH + DB_NAME);
        return dbFile.exists();
    }

    // Copies the bundled database from assets when it is not present yet
    private void copyDataBase(){
        if(!checkDataBase())
        {
            // Opening and closing creates the databases directory and releases the connection
            // before the shared copy routine overwrites the file.
            this.getReadableDatabase();
            this.close();
            try {
                DatabaseHandler.copyDBFile(mContext, DB_NAME, DB_PATH + DB_NAME);
            } catch (IOException mIOException) {
                // An unchecked Error ends construction when the asset cannot be copied.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    public boolean openDataBase() {
        // Opens the same file path with its own handle; close releases this one as well as the
        // helper's.
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only records that an upgrade is due; the data is replaced later, by updateDataBase.
        if (newVersion > oldVersion)
            mNeedUpdate = true;
    }

    // Adding new image title
    public void addItem(Item item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The title ID and title go into imageTitles; getAllItems reads them back in the same
        // order into the two-argument Item constructor.
        values.put(KEY_ID, item.getTitleId());
        values.put(KEY_TITLE, item.getTitle());

        // Inserting Row
        db.insert(IMAGES, null, values);
        db.close(); // Closing database connection
    }


    public void addApplicationItem(Item item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Item's title ID and title are stored as the application's ID and title.
        values.put(KEY_APPLICATIONID, item.getTitleId());
        values.put(KEY_APPLICATIONTITLE, item.getTitle());

        // Inserting Row
        db.insert(APPSTATUS, null, values);
        db.close(); // Closing database connection
    }
    public void addFeasibilityItem(Data item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Data's key goes into Applicationid and its value into Applicationtitle; each table's
        // getAll method reads them back as a (key, value) pair.
        values.put(KEY_APPLICATIONID, item.getKey());
        values.put(KEY_APPLICATIONTITLE, item.getValue());

        // Inserting Row
        db.insert(FEASIBILITY, null, values);
        db.close(); // Closing database connection
    }

    public void addAppid(Data item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Only the application ID is kept, and getAllAppid rebuilds each Data with the
        // single-argument constructor.
        values.put(KEY_APPID, item.getApplicationid());

        // Inserting Row
        db.insert(APPID, null, values);
        db.close(); // Closing database connection
    }

    public void addReasonItem5(Data item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Same key/value mapping as addFeasibilityItem; only the target table differs between the
        // numbered reason methods.
        values.put(KEY_APPLICATIONID, item.getKey());
        values.put(KEY_APPLICATIONTITLE, item.getValue());

        // Inserting Row
        db.insert(REASONTABLE5, null, values);
        db.close(); // Closing database connection
    } public void addReasonItem6(Data item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APPLICATIONID, item.getKey());
        values.put(KEY_APPLICATIONTITLE, item.getValue());

        // Inserting Row
        db.insert(REASONTABLE6, null, values);
        db.close(); // Closing database connection
    }

    public void addReasonItem1(Data item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APPLICATIONID, item.getKey());
        values.put(KEY_APPLICATIONTITLE, item.getValue());

        // Inserting Row
        db.insert(REASONTABLE1, null, values);
        db.close(); // Closing database connection
    }

    public void addReasonItem8(Data item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APPLICATIONID, item.getKey());
        values.put(KEY_APPLICATIONTITLE, item.getValue());

        // Inserting Row
        db.insert(REASONTABLE8, null, values);
        db.close(); // Closing database connection
    }

    public void addReasonItem2(Data item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APPLICATIONID, item.getKey());
        values.put(KEY_APPLICATIONTITLE, item.getValue());

        // Inserting Row
        db.insert(REASONTABLE2, null, values);
        db.close(); // Closing database connection
    }

    // Getting all image titles
    public ArrayList<Item> getAllItems() {
        ArrayList<Item> itemList = new ArrayList<>();

        // The database is left open after reading; only the cursor is closed.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(IMAGES, new String[] { KEY_ID, KEY_TITLE },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // Column 0 is the title ID and column 1 the title, matching the query's column
                // order.
                Item item = new Item(cursor.getString(0), cursor.getString(1));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }
    public ArrayList<Item> getAllApplicationItems() {
        ArrayList<Item> itemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // An empty table leaves moveToFirst false, so an empty list is returned rather than null.
        Cursor cursor = db.query(APPSTATUS, new String[] { KEY_APPLICATIONID, KEY_APPLICATIONTITLE },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Item item = new Item(cursor.getString(0),cursor.getString(1));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    public ArrayList<Data> getAllFeasibilityItems() {
        ArrayList<Data> itemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(FEASIBILITY, new String[] { KEY_APPLICATIONID, KEY_APPLICATIONTITLE },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // The Data constructor receives (key, title) in that order, mirroring how
                // addFeasibilityItem stored them.
                Data item = new Data(cursor.getString(0),cursor.getString(1));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    public ArrayList<Data> getAllAppid() {
        ArrayList<Data> itemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(APPID, new String[] { KEY_APPID },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // A single-column query, so only index 0 is valid here.
                Data item = new Data(cursor.getString(0));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    public ArrayList<Data> getAllReasonItems5() {
        ArrayList<Data> itemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // The five reason getters differ only in the table they read; the column pair and the
        // order in which they are read stay the same.
        Cursor cursor = db.query(REASONTABLE5, new String[] { KEY_APPLICATIONID, KEY_APPLICATIONTITLE },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Data item = new Data(cursor.getString(0),cursor.getString(1));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }
    public ArrayList<Data> getAllReasonItems6() {
        ArrayList<Data> itemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(REASONTABLE6, new String[] { KEY_APPLICATIONID, KEY_APPLICATIONTITLE },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Data item = new Data(cursor.getString(0),cursor.getString(1));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    public ArrayList<Data> getAllReasonItems1() {
        ArrayList<Data> itemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(REASONTABLE1, new String[] { KEY_APPLICATIONID, KEY_APPLICATIONTITLE },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Data item = new Data(cursor.getString(0),cursor.getString(1));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    public ArrayList<Data> getAllReasonItems8() {
        ArrayList<Data> itemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(REASONTABLE8, new String[] { KEY_APPLICATIONID, KEY_APPLICATIONTITLE },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Data item = new Data(cursor.getString(0),cursor.getString(1));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    public ArrayList<Data> getAllReasonItems2() {
        ArrayList<Data> itemList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(REASONTABLE2, new String[] { KEY_APPLICATIONID, KEY_APPLICATIONTITLE },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Data item = new Data(cursor.getString(0),cursor.getString(1));
                itemList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return itemList;
    }

    public void addApplication(Applications applications){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Fifteen fields are written, one per column; getAllApplications reads the same fifteen
        // columns back in its own order.
        values.put(KEY_REGISTRATION_ID, applications.getRegistrationID());
        values.put(KEY_APPLICATION_ID, applications.getApplicationID());
        values.put(KEY_ACTIVITY, applications.getActivity());
        values.put(KEY_ACTIVITY_CODE, applications.getActivityCode());
        values.put(KEY_APP_STATUS, applications.getAPPStatus());
        values.put(KEY_BENEFICIARY_TYPES, applications.getBeneficiaryTypes());
        values.put(KEY_BENEFICIARY_TYPES_ID, applications.getBeneficiaryTypesID());
        values.put(KEY_COMPONENT, applications.getComponent());
        values.put(KEY_DATE, applications.getDate());
        values.put(KEY_RAPP_STATUS, applications.getRAppStatus());
        values.put(KEY_REGISTER_NAME, applications.getRegisterName());
        values.put(KEY_APPROVAL_STAGES, applications.getApprovalStages());
        values.put(KEY_SUBCOMPONENT_NAME, applications.getSubComponentName());
        values.put(KEY_LAND_HECT, applications.getLandHect());
        values.put(KEY_ASSIGN_TO, applications.getAssignTo());

        // Inserting Row
        db.insert(PRESANCTION2, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Appends to the caller's list and notifies the adapter after each row, so the adapter must be
     * bound to this same list for the index size - 1 to match the row it shows. The list is not
     * cleared first.
     */
    public void getAllApplications(ArrayList<Applications> applicationList, PreSanctionDesk2Adapter adapter){
        SQLiteDatabase db = this.getReadableDatabase();
        // Columns 0 to 10 feed the Applications constructor positionally; for example, index 3
        // (RegistrationID) becomes its fourth argument, so reordering this array shifts every
        // field.
        Cursor cursor = db.query(PRESANCTION2, new String[]{KEY_REGISTER_NAME, KEY_ACTIVITY, KEY_ACTIVITY_CODE, KEY_REGISTRATION_ID, KEY_APPLICATION_ID, KEY_DATE, KEY_COMPONENT,
                        KEY_APP_STATUS, KEY_RAPP_STATUS, KEY_BENEFICIARY_TYPES, KEY_BENEFICIARY_TYPES_ID, KEY_LAND_HECT, KEY_ASSIGN_TO, KEY_APPROVAL_STAGES, KEY_SUBCOMPONENT_NAME},
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Applications applications = new Applications(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5),
                        cursor.getString(6), cursor.getString(7), cursor.getString(8), cursor.getString(9),
                        cursor.getString(10));
                // Columns 11 to 14 are not among the constructor's eleven arguments and are set
                // separately here.
                applications.setLandHect(cursor.getString(11));
                applications.setAssignTo(cursor.getString(12));
                applications.setApprovalStages(cursor.getString(13));
                applications.setSubComponentName(cursor.getString(14));
                // Every loaded record starts with an empty link status and button status "True";
                // neither value is stored in the table.
                applications.setLinkStatus("");
                applications.setBtnStatus("True");
                applicationList.add(applications);
                // Notifying per insert keeps the adapter in step as each row is added, instead of
                // one refresh at the end.
                adapter.notifyItemInserted(applicationList.size() - 1);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    public void deleteAllApplications(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Null where-clause: every pre-sanction row is removed.
        db.delete(PRESANCTION2, null, null);
        db.close();
    }

    public void deleteAllApplicationsItems(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(APPSTATUS, null, null);
        db.close();
    }

    public void deleteAllFeasibilityItems(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(FEASIBILITY, null, null);
        db.close();
    }

    public void deleteAllAppid(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Clears every stored application ID; the reason and feasibility tables are untouched.
        db.delete(APPID, null, null);
        db.close();
    }

    public void deleteAllReasonItems5(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(REASONTABLE5, null, null);
        db.close();
    }
    public void deleteAllReasonItems6(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(REASONTABLE6, null, null);
        db.close();
    }

    public void deleteAllReasonItems1(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(REASONTABLE1, null, null);
        db.close();
    }
    public void deleteAllReasonItems8(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(REASONTABLE8, null, null);
        db.close();
    }
    public void deleteAllReasonItems2(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(REASONTABLE2, null, null);
        db.close();
    }

    /**
     * Clears imageTitles. The other tables have their own delete methods.
     */
    public void deleteAllItems(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(IMAGES, null, null);
        db.close();
    }


}
