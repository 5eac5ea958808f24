/*
 * Displays a PDF from local storage: takes the "pdffile" intent extra as a file path, wraps it in
 * a File and hands it to PDFView to render in the layout's viewer.
 */
package com.brivaro.dbt_pocra.pocraofficials;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brivaro.dbt_pocra.R;
import com.pdfview.PDFView;

import java.io.File;

public class PdfViewer_activity extends AppCompatActivity {
    PDFView pdfView;
    String fileurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdfview_layout);

        pdfView = findViewById(R.id.pdf_viewer);
        fileurl = getIntent().getExtras().getString("pdffile");
        Uri.parse(fileurl);
        File file=new File(fileurl);
        pdfView.fromFile(file).show();
    }
}
