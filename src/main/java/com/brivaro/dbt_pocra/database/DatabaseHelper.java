/*
 * Keeps its own SQLite database, created by onCreate, with one table of pending sanction updates
 * that holds an auto-increment Id and six text fields. Rows are added from an ItemSanction2Update,
 * read back by column name into new objects that include their Id, counted, and deleted either all
 * at once or singly by Id. A version upgrade drops the table and recreates it empty.
 */
package com.brivaro.dbt_pocra.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivaro.dbt_pocra.data.ItemSanction2Update;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

	Context mContext;
	// DB info
	private static final String DATABASE_NAME = "sanction2_updatedata.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * The leading space matters. CREATE_TABLE_SANCTION2UPDATE joins this name directly after "CREATE
	 * TABLE", and without the space the keyword and name would run together.
	 */
	private static final String SANCTION2UPDATE_TABLE = " sanction2update_table";

	private static final String _ID = "Id";
	private static final String KEY_APPLICATIONID = "Applicationid";
	private static final String KEY_APPLICATIONSTATUSID = "ApplicationStatusId";
	private static final String KEY_REASONIDCOMMASEPERATED = "ReasonidCommaSeparated";
	private static final String KEY_FEASIBILITYREPOTSIDCOMMASEPARATED = "FeasibilityRepotsidCommaSeparated";
	private static final String KEY_ETREMARK = "EtRemark";
	private static final String KEY_ASSIGNTOID = "AssignToid";

	/**
	 * AUTOINCREMENT assigns each row's Id. Every other field is stored as TEXT, so ids and
	 * comma-separated lists are kept as strings.
	 */
	private static final String CREATE_TABLE_SANCTION2UPDATE = "CREATE TABLE" + SANCTION2UPDATE_TABLE
			+ "(" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT ,"
			+ KEY_APPLICATIONID + " TEXT,"
			+ KEY_APPLICATIONSTATUSID + " TEXT,"
			+ KEY_REASONIDCOMMASEPERATED + " TEXT,"
			+ KEY_FEASIBILITYREPOTSIDCOMMASEPARATED + " TEXT,"
			+ KEY_ETREMARK + " TEXT,"
			+ KEY_ASSIGNTOID + " TEXT"
			+ ")";


	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.mContext = context;

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SANCTION2UPDATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Also relies on the table name's leading space. Every stored row is lost when the version
		// rises.
		db.execSQL("DROP TABLE IF EXISTS" + SANCTION2UPDATE_TABLE);
		// Create tables again
		onCreate(db);
	}

	public void addItemSanction2Update(ItemSanction2Update itemSanction2Update) {

		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();

		contentValues.put(KEY_APPLICATIONID,itemSanction2Update.getApplicationId());
		contentValues.put(KEY_APPLICATIONSTATUSID,itemSanction2Update.getApplicationStatusId());
		contentValues.put(KEY_REASONIDCOMMASEPERATED,itemSanction2Update.getReasonidCommaSeparated());
		contentValues.put(KEY_FEASIBILITYREPOTSIDCOMMASEPARATED,itemSanction2Update.getFeasibilityRepotsidCommaSeparated());
		contentValues.put(KEY_ETREMARK,itemSanction2Update.getEtRemark());
		contentValues.put(KEY_ASSIGNTOID,itemSanction2Update.getAssignToid());
		// No Id is put, so SQLite assigns the next one.
		db.insert(SANCTION2UPDATE_TABLE,null,contentValues);
		db.close();

	}

	public ArrayList<ItemSanction2Update> getSanction2UpdateData( )
	{
		SQLiteDatabase db = this.getReadableDatabase();
		// Names the table without the leading space and does not use the constant, so a table
		// rename must update this query and the count query as well.
		String query = "SELECT  * FROM  sanction2update_table";
		Cursor cursor = db.rawQuery(query, null, null);
		ArrayList<ItemSanction2Update> customItem = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				ItemSanction2Update item = new ItemSanction2Update();
				// Columns are looked up by name, not by position, so their order in the SELECT *
				// result does not matter. Each name is defined by the CREATE statement.
				item.setApplicationId(cursor.getString(cursor.getColumnIndex(KEY_APPLICATIONID)));
				item.setApplicationStatusId(cursor.getString(cursor.getColumnIndex(KEY_APPLICATIONSTATUSID)));
				item.setReasonidCommaSeparated(cursor.getString(cursor.getColumnIndex(KEY_REASONIDCOMMASEPERATED)));
				item.setFeasibilityRepotsidCommaSeparated(cursor.getString(cursor.getColumnIndex(KEY_FEASIBILITYREPOTSIDCOMMASEPARATED)));
				item.setEtRemark(cursor.getString(cursor.getColumnIndex(KEY_ETREMARK)));
				item.setAssignToid(cursor.getString(cursor.getColumnIndex(KEY_ASSIGNTOID)));
				// The Id is read as a string, and the single-row delete later matches it against
				// the Id column.
				item.setId(cursor.getString(cursor.getColumnIndex(_ID)));
				customItem.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Unlike the count method, this one closes the database after reading.
		db.close();
		return customItem;
	}
	/***********Table Delete************/
	public void deleteSanction2Updatedata(){
		SQLiteDatabase db = this.getReadableDatabase();
		// A null where clause removes every row while keeping the table and its schema.
		db.delete(SANCTION2UPDATE_TABLE, null, null);
		db.close();
	}

	public void deleteSanction2Updatedata(ItemSanction2Update data) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Id is the primary key, so at most one row is removed. An item whose Id matches no row
		// changes nothing.
		db.delete(SANCTION2UPDATE_TABLE, _ID + " = ?",
				new String[]{String.valueOf(data.getId())});
		db.close();
	}


	public int getSanction2UpdatedataCount(){
		// The count comes from loading the whole result and is 0 for an empty table.
		String countQuery = "SELECT  * FROM  sanction2update_table";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

}
