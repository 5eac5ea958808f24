/*
 * Keeps a local SQLite store whose schema is not built in code: on construction, if no file exists
 * at the computed path, a prebuilt database is copied in through DatabaseHandler.copyDBFile.
 * onCreate adds nothing, so every table and column named below must already exist in that file.
 * Writers open the helper's database, insert or delete, then close it, while readers leave the
 * handle open. Five cancel-reason tables share a two-column ReasonId/ReasonValue layout read into
 * DataSanction pairs, a payment-status table fills Item pairs, and updateSanctionDesk4 holds
 * UpdateSanction rows that can be listed, counted and removed singly or in bulk.
 */
package com.brivaro.dbt_pocra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.brivaro.dbt_pocra.data.DataSanction;
import com.brivaro.dbt_pocra.data.Item;
import com.brivaro.dbt_pocra.data.UpdateSanction;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DatabaseHandler4 extends SQLiteOpenHelper
{
	private static final int DB_VERSION = 1;
	/**
	 * Serves as both the helper's database name and the file name the copy is checked and written
	 * against, which keeps the two pointing at the same file.
	 */
	private static String DB_NAME = "localManager.db";
	/**
	 * Static, so every constructor call overwrites it for all instances. It must be set before
	 * checkDataBase or copyDataBase runs, and the constructor does this first.
	 */
	private  static String DB_PATH = "";
	private boolean mNeedUpdate = false;
	/**
	 * A separate handle that only openDataBase opens and close releases. The query and insert
	 * methods below do not use it and take their own handle from the helper instead.
	 */
	private SQLiteDatabase mDataBase;
	private final Context mContext;
	private static final String KEY = "id";
	private static final String KEY_ID = "TitleId";
	private static final String KEY_TITLE = "Title";
	private static final String KEY_DATE = "Date";
	private static final String IMAGES = "imageTitles";
	private static final String REASON_VALUE = "ReasonValue";

	private static final String CANCEL_REASON2 = "CancelReason2";
	/**
	 * Used as written as a table name in the copied database, so changing this value breaks every
	 * reason-5 query and insert.
	 */
	private static final String CANCEL_REASON5 = "CancelReson5";
	private static final String CANCEL_REASON6 = "CancelReason6";
	private static final String CANCEL_REASON1 = "CancelReason1";
	private static final String CANCEL_REASON8 = "CancelReason8";
	private static final String PRESANCTION2 = "preSanction2";
	private static final String REASON_ID = "ReasonId";
	private static final String KEY_ACTIVITY = "Activity";
	private static final String UPDATE_SANCTIONDESK4 = "updateSanctionDesk4";
	private static final String KEY_APPLICATION_ID = "ApplicationID";
	private static final String KEY_RAPP_STATUS = "RAppStatus";
	private static final String KEY_WORKREPORTID = "WorkReportId";
	private static final String KEY_UPDATEBYREGID = "UpdateByRegId";
	private static final String KEY_APP_STATUS = "APPStatus";
	private static final String KEY_REASONID = "ReasonId";
	private static final String KEY_TOTALAMOUNTBYVCRMC = "TotalAmountByVCRMC";
	private static final String KEY_LOGDETAILS = "LogDetails";
	private static final String PAYMENT_STATUS = "paymentStatus";
	private static final String PAYMENT_STATUS_ID= "PaymentStatusId";
	private static final String PAYMENT_STATUS_Name = "PaymentStatusName";

	private static final String KEY_ACTIVITY_CODE = "ActivityCode";
	private static final String KEY_APPLICATIONSTATUSID = "ApplicationStatusId";
	private static final String KEY_LAND_HECT = "LandHect";
	private static final String KEY_ASSIGN_TO = "AssignTo";
	private static final String KEY_APPROVAL_STAGES = "ApprovalStages";
	private static final String KEY_BENEFICIARY_TYPES = "BeneficiaryTypes";
	private static final String KEY_BENEFICIARY_TYPES_ID = "BeneficiaryTypesID";
	private static final String KEY_REGISTRATION_ID = "RegistrationID";
	private static final String KEY_REGISTER_NAME = "RegisterName";
	private static final String KEY_COMPONENT = "Component";
	private static final String KEY_SUBCOMPONENT_NAME = "SubComponentName";
	
	public DatabaseHandler4(Context context) 
	{
		super(context, DB_NAME, null, DB_VERSION);
		// Both branches give the app's databases directory with a trailing slash, so DB_NAME can
		// be appended directly.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
		else
			DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
		// Assigned before copyDataBase runs because the copy needs the context.
		this.mContext = context;

		// The database ships prebuilt in assets and is copied on first use
		copyDataBase();

		// Opening once here runs the helper's version check against DB_VERSION at construction
		// time.
		this.getReadableDatabase();
	}

	/**
	 * Left empty because the schema comes from the copied file. A database first created here has
	 * no tables.
	 */
	public void onCreate(SQLiteDatabase db) {

	}
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Sets mNeedUpdate only when the version grows and changes no schema.
		if (newVersion > oldVersion)
			mNeedUpdate = true;
	}

	private boolean checkDataBase()
	{
		// Only existence is checked, so any file at this path, even an empty or partial one, skips
		// the copy.
		File dbFile = new File(DB_PATH + DB_NAME);
		return dbFile.exists();
	}

	private void copyDataBase() {
		if (!checkDataBase())
		{
			// Opening and closing through the helper makes SQLite create the databases directory
			// and a placeholder file. Without it, the FileOutputStream in copyDBFile could fail because
			// the directory does not exist yet.
			this.getReadableDatabase();
			this.close();
			try
			{
				DatabaseHandler.copyDBFile(mContext, DB_NAME, DB_PATH + DB_NAME);
			}
			catch (IOException mIOException)
			{
				// The IOException becomes an Error, so a failed copy aborts construction instead
				// of leaving a database without tables.
				throw new Error("ErrorCopyingDataBase");
			}
		}
	}

	public void addPaymentStatus(Item data){
		// The database is opened and closed on every call, so adding many rows in a loop reopens
		// the database once per row.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		// TitleId goes to PaymentStatusId and Title to PaymentStatusName, and getAllPaymentStatus
		// reads them back in that order.
		values.put(PAYMENT_STATUS_ID, data.getTitleId());
		values.put(PAYMENT_STATUS_Name, data.getTitle());
		db.insert(PAYMENT_STATUS, null, values);

		db.close(); // Closing database connection
	}
	/**
	 * Stores one update row. The seven columns written here are the same seven
	 * getAllUpdatedSanctionDesk4 reads, in the same order. ApplicationID together with
	 * WorkReportId is the pair deleteUpdateSanction4 uses to remove the row.
	 */
	public void addSanction4UpdateData(UpdateSanction data){
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_APPLICATION_ID, data.getApplicationid());
		values.put(KEY_WORKREPORTID, data.getWorkreport_id());
		values.put(KEY_UPDATEBYREGID, data.getUpdatebyregid());
		values.put(KEY_APPLICATIONSTATUSID, data.getApplication_status_id());
		values.put(KEY_REASONID, data.getReasonid());
		values.put(KEY_TOTALAMOUNTBYVCRMC, data.getTotal_amount_by_vcrmc());
		values.put(KEY_LOGDETAILS, data.getLogDetails());

		db.insert(UPDATE_SANCTIONDESK4, null, values);

		db.close(); // Closing database connection
	}

	/**
	 * addReason5, 6, 1, 8 and 2 differ only in their target table. Each stores the DataSanction
	 * key as ReasonId and its value as ReasonValue.
	 */
	public void addReason5(DataSanction data){

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(REASON_ID, data.getKey());
		values.put(REASON_VALUE, data.getValue());
		db.insert(CANCEL_REASON5, null, values);

		db.close(); // Closing database connection
	}
	public void addReason6(DataSanction data){

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(REASON_ID, data.getKey());
		values.put(REASON_VALUE, data.getValue());
		db.insert(CANCEL_REASON6, null, values);

		db.close();
	}
	public void addReason1(DataSanction data){

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(REASON_ID, data.getKey());
		values.put(REASON_VALUE, data.getValue());
		db.insert(CANCEL_REASON1, null, values);

		db.close();
	}
	public void addReason8(DataSanction data){

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(REASON_ID, data.getKey());
		values.put(REASON_VALUE, data.getValue());
		db.insert(CANCEL_REASON8, null, values);

		db.close();
	}
	public void addReason2(DataSanction data){

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(REASON_ID, data.getKey());
		values.put(REASON_VALUE, data.getValue());
		db.insert(CANCEL_REASON2, null, values);

		db.close();
	}

	/**
	 * Returns every row in query order with no sorting, and the other getAllReasons methods follow
	 * the same steps. An empty table gives an empty list because moveToFirst returns false.
	 * Position 0 is ReasonId and 1 is ReasonValue, matching the projection array.
	 */
	public ArrayList<DataSanction> getAllReasons5() {
		ArrayList<DataSanction> dataList = new ArrayList<DataSanction>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CANCEL_REASON5,new String[]{REASON_ID,
						REASON_VALUE}, null, null,
				null, null, null, null);
		if (cursor.moveToFirst()){
			do{
				DataSanction data = new DataSanction(cursor.getString(0),
						cursor.getString(1));
				dataList.add(data);
			}while (cursor.moveToNext());
		}
		// Only the cursor is closed, and the database handle stays open for the helper to reuse.
		cursor.close ();
		return dataList;
	}

	public ArrayList<DataSanction> getAllReasons6() {
		ArrayList<DataSanction> dataList = new ArrayList<DataSanction>();


		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CANCEL_REASON6,new String[]{REASON_ID,
						REASON_VALUE}, null, null,
				null, null, null, null);
		if (cursor.moveToFirst()){
			do{
				DataSanction data = new DataSanction(cursor.getString(0),
						cursor.getString(1));
				dataList.add(data);
			}while (cursor.moveToNext());
		}
		cursor.close ();
		return dataList;
	}
	public ArrayList<DataSanction> getAllReasons1() {
		ArrayList<DataSanction> dataList = new ArrayList<DataSanction>();


		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CANCEL_REASON1,new String[]{REASON_ID,
						REASON_VALUE}, null, null,
				null, null, null, null);
		if (cursor.moveToFirst()){
			do{
				DataSanction data = new DataSanction(cursor.getString(0),
						cursor.getString(1));
				dataList.add(data);
			}while (cursor.moveToNext());
		}
		cursor.close ();
		return dataList;
	}

	public ArrayList<DataSanction> getAllReasons8() {
		ArrayList<DataSanction> dataList = new ArrayList<DataSanction>();


		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CANCEL_REASON8,new String[]{REASON_ID,
						REASON_VALUE}, null, null,
				null, null, null, null);
		if (cursor.moveToFirst()){
			do{
				DataSanction data = new DataSanction(cursor.getString(0),
						cursor.getString(1));
				dataList.add(data);
			}while (cursor.moveToNext());
		}
		cursor.close ();
		return dataList;
	}

	public ArrayList<DataSanction> getAllReasons2() {
		ArrayList<DataSanction> dataList = new ArrayList<DataSanction>();


		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CANCEL_REASON2,new String[]{REASON_ID,
						REASON_VALUE}, null, null,
				null, null, null, null);
		if (cursor.moveToFirst()){
			do{
				DataSanction data = new DataSanction(cursor.getString(0),
						cursor.getString(1));
				dataList.add(data);
			}while (cursor.moveToNext());
		}
		cursor.close ();
		return dataList;
	}

	public boolean openDataBase()
	{
		String mPath = DB_PATH + DB_NAME;
		// With CREATE_IF_NECESSARY, a missing file is created empty instead of failing, so this
		// can open a database that has none of the expected tables.
		mDataBase = SQLiteDatabase.openDatabase(mPath, null, SQLiteDatabase.CREATE_IF_NECESSARY);
		return mDataBase != null;
	}

	public ArrayList<Item> getAllPaymentStatus() {
		ArrayList<Item> dataList = new ArrayList<Item>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(PAYMENT_STATUS,new String[]{PAYMENT_STATUS_ID,
						PAYMENT_STATUS_Name}, null, null,
				null, null, null, null);
		if (cursor.moveToFirst()){
			do{
				Item data = new Item(cursor.getString(0),
						cursor.getString(1));
				dataList.add(data);
			}while (cursor.moveToNext());
		}
		cursor.close ();
		return dataList;
	}

	public ArrayList<UpdateSanction> getAllUpdatedSanctionDesk4() {
		ArrayList<UpdateSanction> dataList = new ArrayList<UpdateSanction>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(UPDATE_SANCTIONDESK4,new String[]{KEY_APPLICATION_ID,
						KEY_WORKREPORTID,KEY_UPDATEBYREGID,KEY_APPLICATIONSTATUSID,KEY_REASONID,KEY_TOTALAMOUNTBYVCRMC,KEY_LOGDETAILS}, null, null,
				null, null, null, null);

		if (cursor.moveToFirst()){
			do{
				// Arguments follow the projection order: application id, work report id, updater
				// registration id, status id, reason id, total amount, log details.
				UpdateSanction data = new UpdateSanction(cursor.getString(0),
						cursor.getString(1),cursor.getString(2),
						cursor.getString(3),cursor.getString(4),
						cursor.getString(5),cursor.getString(6));
				dataList.add(data);
			}while (cursor.moveToNext());
		}
		cursor.close ();
		return dataList;
	}

	@Override
	public synchronized void close() 
	{
		// Closes the extra handle from openDataBase before the helper's own. When copyDataBase
		// calls this during construction, mDataBase is still null and only the helper's handle is
		// closed.
		if(mDataBase != null)
			mDataBase.close();
		super.close();
	}

	public int getDataUpdateCount(){
		// Counts by selecting every row and taking cursor.getCount, which is 0 for an empty table.
		String selectQuery = "SELECT  * FROM " + UPDATE_SANCTIONDESK4;

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		int count = cursor.getCount();

		cursor.close();

		return count;
	}

	public void deleteAllPaymentStatus(){
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row, and the table itself remains.
		db.delete(PAYMENT_STATUS, null, null);

		db.close();
	}
	public void deleteAllUpdateSanction4(){
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(UPDATE_SANCTIONDESK4, null, null);

		db.close();
	}

	public void deleteUpdateSanction4(UpdateSanction data){
		SQLiteDatabase db = this.getWritableDatabase();
		// Both ids must match. Every row sharing this ApplicationID and WorkReportId pair is
		// removed, duplicates included, and a row matching only one id stays. Neither getter may
		// return null, because a null selection argument cannot be bound.
		db.delete(UPDATE_SANCTIONDESK4, KEY_APPLICATION_ID + " = ? AND " + KEY_WORKREPORTID + " = ?",
				new String[]{data.getApplicationid(), data.getWorkreport_id()});
		db.close();
	}

	/**
	 * Like the other deleteAll methods, this removes all rows and keeps the table.
	 */
	public void deleteAllReasons5(){

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(CANCEL_REASON5, null, null);

		db.close(); // Closing database connection
	}
	public void deleteAllReasons6(){

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(CANCEL_REASON6, null, null);

		db.close();
	}

	public void deleteAllReasons1(){

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(CANCEL_REASON1, null, null);

		db.close();
	}
	public void deleteAllReasons8(){

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(CANCEL_REASON8, null, null);

		db.close();
	}
	public void deleteAllReasons2(){

		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(CANCEL_REASON2, null, null);

		db.close();
	}
}
