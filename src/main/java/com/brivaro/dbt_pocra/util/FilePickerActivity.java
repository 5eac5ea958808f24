/*
 * Lists PDF files found on shared external storage so one can be picked. onCreate binds the
 * adapter to pdfList, shows a progress dialog and starts LongOperation. The task queries
 * MediaStore off the main thread into its own list, then on the UI thread hides the dialog, copies
 * the paths into pdfList and refreshes the adapter. Scrolling calls loadFiles, which moves up to
 * 15 more paths from pdfList into pdfList1 after a delay. Back and the toolbar up arrow both
 * return RESULT_CANCELED, and onDestroy hides the dialog and cancels the task.
 */
package com.brivaro.dbt_pocra.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.webkit.MimeTypeMap;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.RecyclerAdapter;
import com.brivaro.dbt_pocra.data.RecyclerModel;

import java.util.ArrayList;

public class FilePickerActivity extends AppCompatActivity {

    private RecyclerAdapter recyclerAdapter;
    private ArrayList<RecyclerModel> recyclerLists = new ArrayList<>();
    /**
     * All PDF paths, newest first; changed only in onPostExecute, on the UI thread.
     */
    private ArrayList<String> pdfList = new ArrayList<>();
    /**
     * Paged copy of pdfList that loadFiles grows by at most 15 entries per call.
     */
    private ArrayList<String> pdfList1 = new ArrayList<>();
    private CustomProgressDialogOne customProgressDialogOne;
    private LongOperation longOperation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filepicker);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select PDF");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter is bound to pdfList, which is filled when the background query ends, so
        // notifyDataSetChanged after the query makes those rows appear.
        recyclerAdapter = new RecyclerAdapter(FilePickerActivity.this, pdfList);
        recyclerView.setAdapter(recyclerAdapter);

        recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(10));

        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                loadFiles();
            }
        });

        customProgressDialogOne = new CustomProgressDialogOne(FilePickerActivity.this);
        // A newly built task is PENDING, so the dialog is shown before the query starts; an
        // AsyncTask instance can be executed only once.
        longOperation = new LongOperation(FilePickerActivity.this, recyclerView);
        if (longOperation.getStatus() != AsyncTask.Status.FINISHED) {
            customProgressDialogOne.showCustomDialog();
            longOperation.execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Sends the up arrow through onBackPressed so it also returns RESULT_CANCELED.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        customProgressDialogOne.hideCustomDialog();
        if (longOperation != null) {
            // Marks the task cancelled so that, if the query ends after the screen is gone,
            // onCancelled runs instead of onPostExecute and the adapter is not touched.
            longOperation.cancel(true);
        }
    }

    private void loadFiles() {
        // The Handler uses the looper of the calling thread, the UI thread that runs the scroll
        // callback, so the copy and refresh run there 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int start = pdfList1.size();
                // Starts where pdfList1 ends and skips indexes past pdfList; with 40 paths and 30
                // copied, i runs from 30 to 44 and only 30 to 39 are added.
                for (int i = start; i < start + 15; i++) {
                    if (i < pdfList.size()) {
                        pdfList1.add(pdfList.get(i));
                    }
                }
                recyclerAdapter.notifyDataSetChanged();
            }
        }, 1500);

    }

    private class LongOperation extends AsyncTask<Void, Void, Void> {
        private Context context;
        private RecyclerView recyclerView;
        /**
         * Filled on the background thread and handed over in onPostExecute, so the adapter's list
         * never changes off the UI thread.
         */
        private final ArrayList<String> found = new ArrayList<>();

        LongOperation(Context context, RecyclerView recyclerView) {
            this.context = context;
            this.recyclerView = recyclerView;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected Void doInBackground(Void... params) {
            Uri uri = MediaStore.Files.getContentUri("external");
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // The platform's MIME type for "pdf"; rows match only when MIME_TYPE equals it
            // exactly.
            String mimeType = mime.getMimeTypeFromExtension("pdf");
            String where = MediaStore.Files.FileColumns.MIME_TYPE + "=?";
            String[] selectionArg = new String[]{mimeType};
            // Fetches all columns, newest modification first; a null cursor adds nothing.
            final Cursor mCursor = context.getContentResolver().query(uri, null, where, selectionArg, "date_modified DESC");
            if (mCursor != null) {
                try {
                    if (mCursor.moveToFirst()) {
                        do {
                            // DATA holds the file's path; if the column is missing
                            // getColumnIndexOrThrow throws and the finally block still closes the
                            // cursor.
                            int pathIndex = mCursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                            String path = mCursor.getString(pathIndex);
                            found.add(path);

                        } while (mCursor.moveToNext());
                    }
                } finally {
                    mCursor.close();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            customProgressDialogOne.hideCustomDialog();
            pdfList.addAll(found);
            recyclerAdapter.notifyDataSetChanged();
        }
    }
}
