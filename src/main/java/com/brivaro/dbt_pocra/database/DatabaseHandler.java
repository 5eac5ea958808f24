/*
 * Keeps a local SQLite store of captured images, copied on first use from a bundled asset database
 * named localManager.db. The constructor resolves the app's databases directory, copies the asset
 * there if no file exists yet, then opens it, so every read and write below works on the copied
 * schema. Rows go into two tables: images (keyed by title and registration) and offline_images
 * (tagged with an application ID and address). Each bitmap is stored as a PNG blob and decoded
 * back on read. Every write opens the writable database and closes it again when done, while reads
 * close only their cursor.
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

import com.brivaro.dbt_pocra.data.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * DB_PATH is static and is reassigned by each constructor call, so all instances share the path
 * from the latest context.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DB_VERSION = 1;

    // Database Name
    private static String DB_NAME = "localManager.db";

    // Database Path
    private static String DB_PATH = "";

    // Image table names
    private static final String IMAGES = "images";
    /**
     * Rows here carry an ApplicationID that getOfflineImages filters on, plus an Address column
     * that images lacks.
     */
    private static final String OFFLINE_IMAGES = "offline_images";

    // Image table column names
    private static final String KEY_ID = "TitleId";
    private static final String KEY_REG_ID = "RegistrationID";
    private static final String KEY_APP_NO = "ApplicationID";
    private static final String KEY_LAT = "LatitudeMap";
    private static final String KEY_LONG = "LongitudeMap";
    private static final String KEY_REMARK = "Remark";
    private static final String KEY_URL = "ImageURL";
    private static final String KEY_BITMAP = "Bitmap";

    /**
     * Row id column read by both getters and matched by deleteImage; neither add method sets it,
     * so its value is whatever the table holds for the row.
     */
    private static final String KEY = "id";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_ADDRESS = "Address";


    private SQLiteDatabase mDataBase;
    private final Context mContext;
    /**
     * Raised only by onUpgrade and cleared only by updateDataBase after the asset has been copied
     * again.
     */
    private boolean mNeedUpdate = false;

    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, DB_VERSION);

        // From API 17 onwards the data directory comes from ApplicationInfo; older devices use the
        // fixed /data/data/<package> layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        } else {
            DB_PATH = "/data/data/" + context.getPackageName() + "/databases/";
        }
        this.mContext = context;
        // The copy must run before the first open, so that getReadableDatabase opens the asset's
        // tables rather than an empty file built by onCreate.
        copyDataBase();
        this.getReadableDatabase();
    }

    /**
     * Does nothing unless onUpgrade has flagged a newer version. It then deletes the file and
     * copies the asset again, which drops every locally inserted row.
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
        // The copy only happens when the file is missing, so an existing database is never
        // overwritten here.
        if(!checkDataBase())
        {
            // Opening once makes SQLiteOpenHelper create the databases directory and a file;
            // closing it releases the handle before that file is overwritten by the copy.
            this.getReadableDatabase();
            this.close();
            try {
                copyDBFile(mContext, DB_NAME, DB_PATH + DB_NAME);
            } catch (IOException mIOException) {
                // Error is unchecked, so a failed copy propagates out of the constructor and no
                // handler is built.
                throw new Error("ErrorCopyingDataBase");
            }
        }
    }

    /**
     * Overwrites any file at path with the bundled asset of the given name, and removes a
     * partly written file when the copy fails. All four handlers copy their asset through this.
     */
    static void copyDBFile(Context context, String name, String path) throws IOException {
        try (InputStream mInput = context.getAssets().open(name)) {
            try (OutputStream mOutput = new FileOutputStream(path)) {
                byte[] mBuffer = new byte[1024];
                int mLength;
                // read returns -1 at end of stream, which ends the loop; each pass writes only the
                // mLength bytes actually read.
                while ((mLength = mInput.read(mBuffer))>0)
                    mOutput.write(mBuffer, 0, mLength);
            } catch (IOException e) {
                // Removing the partial file keeps checkDataBase from treating it as a good copy,
                // so the next construction retries.
                new File(path).delete();
                throw e;
            }
        }
    }

    public boolean openDataBase() {
        // The handle kept here is separate from the helper's own connection; close shuts both.
        mDataBase = SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null, SQLiteDatabase.CREATE_IF_NECESSARY);
        return mDataBase != null;
    }

    @Override
    public synchronized void close() {
        if (mDataBase != null)
            mDataBase.close();
        super.close();
    }

    /**
     * Left empty because the tables come from the copied asset rather than being created in code.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a rise in version sets the flag; the rebuild itself waits for an explicit
        // updateDataBase call.
        if (newVersion > oldVersion)
            mNeedUpdate = true;
    }

    // Adding new image
    public void addItem(Item item) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ID, item.getTitleId());
        values.put(KEY_REG_ID, item.getRegistrationID());
        values.put(KEY_APP_NO, item.getApplicationID());
        values.put(KEY_LAT, item.getLatitudeMap());
        values.put(KEY_LONG, item.getLongitudeMap());
        values.put(KEY_REMARK, item.getRemark());
        values.put(KEY_URL, item.getUrlPath());

        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        if (item.getBitmap() != null) {
            // PNG is lossless, so the quality argument 0 has no effect. With a null bitmap nothing
            // is written and an empty array is stored.
            item.getBitmap().compress(Bitmap.CompressFormat.PNG,0,stream);
        }
        byte[] byteArray = stream.toByteArray();
        values.put(KEY_BITMAP, byteArray);

        // Inserting Row
        db.insert(IMAGES, null, values);
        // This closes the helper's shared connection; the next getReadable/getWritableDatabase
        // call reopens it.
        db.close(); // Closing database connection
    }

    public void addOfflineImages(Item item){
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY, item.getId());
        values.put(KEY_TITLE, item.getTitle());
        values.put(KEY_APP_NO, item.getApplicationID());
        values.put(KEY_LAT, item.getLatitudeMap());
        values.put(KEY_LONG, item.getLongitudeMap());
        values.put(KEY_REMARK, item.getRemark());
        values.put(KEY_ADDRESS, item.getAddress());
        values.put(KEY_URL, item.getUrlPath());

        ByteArrayOutputStream stream=new ByteArrayOutputStream();
        if (item.getBitmap() != null) {
            item.getBitmap().compress(Bitmap.CompressFormat.PNG,0,stream);
        }
        byte[] byteArray = stream.toByteArray();
        values.put(KEY_BITMAP, byteArray);

        // Inserting Row
        db.insert(OFFLINE_IMAGES, null, values);
        db.close(); // Closing database connection
    }

    // Getting all images
    public ArrayList<Item> getAllItems() {
        ArrayList<Item> imageList = new ArrayList<>();

        SQLiteDatabase db = this.getReadableDatabase();
        // The cursor indices below follow this column order: 0 is id and 8 is the bitmap blob.
        Cursor cursor = db.query(IMAGES, new String[] { KEY, KEY_ID, KEY_REG_ID, KEY_APP_NO, KEY_LAT, KEY_LONG, KEY_REMARK, KEY_URL, KEY_BITMAP },
                null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                Item item = new Item();
                item.setId(cursor.getString(0));
                item.setTitleId(cursor.getString(1));
                item.setRegistrationID(cursor.getString(2));
                item.setApplicationID(cursor.getString(3));
                item.setLatitudeMap(cursor.getString(4));
                item.setLongitudeMap(cursor.getString(5));
                item.setRemark(cursor.getString(6));
                item.setUrlPath(cursor.getString(7));
                // A row saved without a bitmap holds an empty blob, which BitmapFactory cannot
                // decode, so the item ends up with a null bitmap.
                if (cursor.getBlob(8) != null){
                    Bitmap bitmap = BitmapFactory.decodeByteArray(cursor.getBlob(8), 0, cursor.getBlob(8).length);
                    item.setBitmap(bitmap);
                }
                imageList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return imageList;
    }

    /**
     * Appends to the caller's list without clearing it; only rows whose ApplicationID equals appId
     * are read, and the ApplicationID itself is not copied onto the items.
     */
    public void getOfflineImages(ArrayList<Item> imageList, String appId){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(OFFLINE_IMAGES, new String[] { KEY, KEY_TITLE, KEY_REMARK, KEY_ADDRESS,KEY_URL,KEY_LAT,KEY_LONG,KEY_BITMAP },
                KEY_APP_NO+"=?", new String[] {appId}, null, null, null, null);
        if (cursor.moveToFirst()){
            do {
                Item item = new Item();
                item.setId(cursor.getString(0));
                item.setTitle(cursor.getString(1));
                item.setRemark(cursor.getString(2));
                item.setAddress(cursor.getString(3));
                item.setUrlPath(cursor.getString(4));
                item.setLatitudeMap(cursor.getString(5));
                item.setLongitudeMap(cursor.getString(6));
                if (cursor.getBlob(7) != null){
                    Bitmap bitmap = BitmapFactory.decodeByteArray(cursor.getBlob(7), 0, cursor.getBlob(7).length);
                    item.setBitmap(bitmap);
                }
                imageList.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    // Deleting a single image
    public void deleteImage(Item image) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the id column as text, so the item's id must equal the stored value exactly.
        db.delete(IMAGES, KEY + " = ?", new String[] { String.valueOf(image.getId()) });
        db.close();
    }

    public void deleteOfflineImages(){
        SQLiteDatabase db = this.getWritableDatabase();
        // Null where-clause: every offline image is deleted, whatever its ApplicationID.
        db.delete(OFFLINE_IMAGES, null, null);
        db.close();
    }

    // Getting images count
    public int getImagesCount() {
        String countQuery = "SELECT  * FROM " + IMAGES;
        SQLiteDatabase db = this.getReadableDatabase();
        // The count is taken from the cursor's row count, which means the query reads every row of
        // images.
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }
}
