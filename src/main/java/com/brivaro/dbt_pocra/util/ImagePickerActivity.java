/*
 * Reads the media store once in onCreate and gets the file paths of the external images. It passes
 * them to RecyclerGridAdapter, shown in a three-column grid with gaps from
 * ItemDecorationAlbumColumns. The up arrow is routed through onBackPressed, so both ways out set
 * the same result.
 */
package com.brivaro.dbt_pocra.util;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.adapter.RecyclerGridAdapter;

import java.util.ArrayList;

/**
 * Grid of the images found by the media store, newest first. Tapping one returns its path in
 * "PickFile" with RESULT_OK (RecyclerGridAdapter); leaving by back or the up arrow returns
 * RESULT_CANCELED.
 */
public class ImagePickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_picker);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Select Image");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        ArrayList<String> imageList = new ArrayList<>();
        // Only the DATA column, the file path, is fetched.
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // The query can return null; the grid is then shown empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                imageList.add(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)));
            }
            // Closed after every row is read; the paths are already copied into imageList.
            cursor.close();
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // The span count of 3 must match the decoration's grid size on the next line, or the
        // gutters fall in the wrong columns.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.addItemDecoration(new ItemDecorationAlbumColumns(10, 3));
        recyclerView.setAdapter(new RecyclerGridAdapter(this, imageList));
    }

    @Override
    public void onBackPressed() {
        // Set before super so the result is in place when the activity finishes.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // home is the up arrow enabled in onCreate; returning true marks the tap as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
