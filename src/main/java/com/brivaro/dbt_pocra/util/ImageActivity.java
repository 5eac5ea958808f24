/*
 * Shows one image full screen, with optional location and remark lines, chosen by the extras of
 * the starting intent. A "report_details" string extra reads the Document in MySingleton.report.
 * An "image_details" serializable extra reads the Item in MySingleton.item, and a "url" extra
 * loads a remote file. The three checks are independent, so when several are present each runs in
 * that order and later ones overwrite the title, coordinates and image.
 * Config.getAddressFromLocation turns coordinates into an address through a Handler callback that
 * fills txtLocation, and tapping that line opens a geo: URI.
 */
package com.brivaro.dbt_pocra.util;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.brivaro.dbt_pocra.R;
import com.brivaro.dbt_pocra.data.Document;
import com.brivaro.dbt_pocra.data.Item;
import com.brivaro.dbt_pocra.data.MySingleton;

import java.io.ByteArrayOutputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class ImageActivity extends AppCompatActivity {

    private TouchImageView imgForm;
    private TextView txtLocation;
    private Item item;
    /**
     * Decimal text of the current coordinates, shared by the address callback and the map tap
     * listener; the Item branch overwrites what the Document branch set.
     */
    private String latitude, longitude;

    /**
     * The Handlers are anonymous inner classes built on the main thread, so their messages arrive
     * on the UI thread and may update txtLocation.
     */
    @SuppressLint({"HandlerLeak", "WrongThread"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        imgForm = findViewById(R.id.imgForm);
        txtLocation = findViewById(R.id.txtLocation);
        TextView txtRemark = findViewById(R.id.txtRemark);
        final Bundle bundle = getIntent().getExtras();
        // The extra only selects the mode; the Document itself must already be stored in
        // MySingleton.report before this screen starts.
        if (bundle!=null && bundle.getString("report_details")!=null){
            final Document document = MySingleton.getInstance().report;
            if (getSupportActionBar() != null && document.getDocumentUploaded()!=null) {
                // Uses the text after the last '/', so "docs/form.jpg" gives "form.jpg"; with no
                // '/' lastIndexOf returns -1 and the whole string is used.
                getSupportActionBar().setTitle(document.getDocumentUploaded().substring(document.getDocumentUploaded().lastIndexOf("/") + 1));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                if (getSupportActionBar() != null) {
                    // Without an uploaded path, the document level text serves as the title.
                    getSupportActionBar().setTitle(document.getDocLevels());
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            }
            // Both coordinates must be non-empty; otherwise txtLocation is not made visible and no
            // address lookup or tap handler is set up.
            if (!document.getLatitudeMap().equalsIgnoreCase("") && !document.getLongitudeMap().equalsIgnoreCase("")) {
                txtLocation.setVisibility(View.VISIBLE);
                // Each coordinate is parsed with this locale's number format and the Number's
                // toString text is kept, because Double.parseDouble below needs plain decimal
                // text. If either parse fails, both raw strings are kept.
                NumberFormat format = NumberFormat.getInstance(new Locale("hin", "IND"));
                try {
                    latitude = format.parse(document.getLatitudeMap()).toString();
                    longitude = format.parse(document.getLongitudeMap()).toString();
                } catch (ParseException e) {
                    latitude = document.getLatitudeMap();
                    longitude = document.getLongitudeMap();
                    e.printStackTrace();
                }

                Config.getAddressFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), ImageActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        String locationAddress;
                        // Case order does not matter in a switch: what == 1 takes the "address"
                        // string from the message data, and any other value shows the "latitude,
                        // longitude" pair.
                        switch (msg.what) {
                            default:
                            locationAddress = latitude + ", " + longitude;
                            break;

                            case 1:
                            Bundle bundle = msg.getData();
                            locationAddress = bundle.getString("address");
                            break;
                        }

                        // From Android N the fromHtml form with a mode flag is used, and older
                        // versions only have the one-argument form. The label is drawn bold in
                        // blue and the value in white.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Spannable spannable = new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>Location: </b></font><font color='#ffffff'>" + locationAddress + "</font>", Html.FROM_HTML_MODE_LEGACY));
                            txtLocation.setText(spannable);
                        } else {
                            Spannable spannable = new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>Location: </b></font><font color='#ffffff'>" + locationAddress + "</font>"));
                            txtLocation.setText(spannable);
                        }
                    }
                });

                txtLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Locale.ENGLISH keeps '.' as the decimal separator on any device locale.
                        // %f prints six decimals, so latitude 18.5 and longitude 73.8 give
                        // "geo:18.500000,73.800000?q=18.500000,73.800000". The values pass through
                        // float, so float precision applies.
                        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f",
                                Float.parseFloat(latitude),
                                Float.parseFloat(longitude),
                                Float.parseFloat(latitude),
                                Float.parseFloat(longitude));
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        Config.startViewer(ImageActivity.this, intent);
                    }
                });

            }

            // An in-memory inspection bitmap takes priority; the uploaded path is loaded only when
            // there is no bitmap.
            if (document.getInspectionImage() != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // The bitmap is encoded to PNG bytes, which Glide decodes back into a Bitmap; PNG
                // is lossless, so the quality value 100 has no effect.
                document.getInspectionImage().compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                Glide.with(ImageActivity.this)
                .asBitmap().load(byteArrayOutputStream.toByteArray())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        // On failure the placeholder drawable is shown; returning false leaves
                        // Glide's own failure handling in place.
                        imgForm.setImageResource(R.drawable.place_holder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        // An image wider than tall is turned 270 - 180 = 90 degrees clockwise, so
                        // 1600 x 1200 becomes 1200 x 1600; square and portrait images are shown
                        // unchanged.
                        if (resource.getWidth() > resource.getHeight()) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(270 - 180);
                            Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                            imgForm.setImageBitmap(bitmap);
                        } else {
                            imgForm.setImageBitmap(resource);
                        }
                        // The request ends in submit() with no view target, so this listener is
                        // what puts the bitmap on screen.
                        return false;
                    }
                })
                .submit();
            } else {
                if (document.getDocumentUploaded()!=null) {
                    // The stored path is appended straight to the fixed base address with no '/'
                    // inserted between them.
                    Glide.with(ImageActivity.this)
                    .asBitmap().load("https://files.example"+document.getDocumentUploaded())
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                            imgForm.setImageResource(R.drawable.place_holder);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                            // Same landscape-to-portrait rotation as for the in-memory bitmap.
                            if (resource.getWidth() > resource.getHeight()) {
                                Matrix matrix = new Matrix();
                                matrix.postRotate(270 - 180);
                                Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                                imgForm.setImageBitmap(bitmap);
                            } else {
                                imgForm.setImageBitmap(resource);
                            }
                            return false;
                        }
                    })
                    .submit();
                }
            }
        }
        // Checked independently of the report branch; when both extras are present, this runs
        // second and replaces the title, coordinates and image.
        if (bundle!=null && bundle.getSerializable("image_details")!=null) {
            // The Item must already be stored in MySingleton.item; the extra is only checked for
            // presence.
            item = MySingleton.getInstance().item;
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(item.getTitle());
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Only this branch makes the remark line visible.
            txtRemark.setVisibility(View.VISIBLE);
            if (!item.getLatitudeMap().equalsIgnoreCase("") && !item.getLongitudeMap().equalsIgnoreCase("")) {
                txtLocation.setVisibility(View.VISIBLE);
                NumberFormat format = NumberFormat.getInstance(new Locale("hin", "IND"));
                try {
                    latitude = format.parse(item.getLatitudeMap()).toString();
                    longitude = format.parse(item.getLongitudeMap()).toString();
                } catch (ParseException e) {
                    latitude = item.getLatitudeMap();
                    longitude = item.getLongitudeMap();
                    e.printStackTrace();
                }

                Config.getAddressFromLocation(Double.parseDouble(latitude), Double.parseDouble(longitude), ImageActivity.this, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        String locationAddress;
                        switch (msg.what) {
                            default:
                                // Here a failed lookup falls back to the Item's own location text
                                // rather than the coordinate pair.
                                locationAddress = item.getLocation();
                                break;

                            case 1:
                                Bundle bundle = msg.getData();
                                locationAddress = bundle.getString("address");
                                break;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // The label comes from the R.string.location_address resource instead
                            // of fixed text.
                            Spannable spannable = new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" +  getResources().getString(R.string.location_address) + ": </b></font><font color='#ffffff'>" + locationAddress + "</font>", Html.FROM_HTML_MODE_LEGACY));
                            txtLocation.setText(spannable);
                        } else {
                            Spannable spannable = new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" +  getResources().getString(R.string.location_address) + ": </b></font><font color='#ffffff'>" + locationAddress + "</font>"));
                            txtLocation.setText(spannable);
                        }
                    }
                });

                txtLocation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String uri = String.format(Locale.ENGLISH, "geo:%f,%f?q=%f,%f",
                                Float.parseFloat(latitude),
                                Float.parseFloat(longitude),
                                Float.parseFloat(latitude),
                                Float.parseFloat(longitude));
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse(uri));
                        Config.startViewer(ImageActivity.this, intent);
                    }
                });

            }
            // The remark follows a bold blue label taken from R.string.remark.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Spannable spannable = new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + getResources().getString(R.string.remark) + ": </b></font><font color='#ffffff'>" + item.getRemark() + "</font>", Html.FROM_HTML_MODE_LEGACY));
                txtRemark.setText(spannable);
            } else {
                Spannable spannable = new SpannableString(Html.fromHtml("<font color='#03a9f4'><b>" + getResources().getString(R.string.remark) + ": </b></font><font color='#ffffff'>" + item.getRemark() + "</font>"));
                txtRemark.setText(spannable);
            }
            // Both the URL and the in-memory bitmap may be set; both loads then start, and
            // whichever finishes last stays in imgForm.
            if (item.getUrlPath() != null) {
                Glide.with(ImageActivity.this)
                .asBitmap().load(item.getUrlPath())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        imgForm.setImageResource(R.drawable.place_holder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        if (resource.getWidth() > resource.getHeight()) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(270 - 180);
                            Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                            imgForm.setImageBitmap(bitmap);
                        } else {
                            imgForm.setImageBitmap(resource);
                        }
                        return false;
                    }
                })
                .submit();
            }
            // The bitmap goes through PNG bytes into Glide, the same way as the Document's
            // inspection image.
            if (item.getBitmap() != null) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                item.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                Glide.with(ImageActivity.this)
                .asBitmap().load(byteArrayOutputStream.toByteArray())
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                        imgForm.setImageResource(R.drawable.place_holder);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                        if (resource.getWidth() > resource.getHeight()) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(270 - 180);
                            Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                            imgForm.setImageBitmap(bitmap);
                        } else {
                            imgForm.setImageBitmap(resource);
                        }
                        return false;
                    }
                })
                .submit();
            }
        }
        // Read straight from the intent, after the other two branches, so a url extra replaces
        // their title and races any image load they started.
        if (getIntent().getStringExtra("url") != null) {

            String url = getIntent().getStringExtra("url");
            if (getSupportActionBar() != null) {
                // Title is the last path segment, or the whole string when there is no '/'.
                getSupportActionBar().setTitle(url.substring(url.lastIndexOf("/") + 1));
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // The relative url is appended to the fixed base address, as in the report branch.
            Glide.with(ImageActivity.this)
            .asBitmap().load("https://files.example"+url)
            .listener(new RequestListener<Bitmap>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {

                    imgForm.setImageResource(R.drawable.place_holder);
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {

                    if (resource.getWidth() > resource.getHeight()) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(270 - 180);
                        Bitmap bitmap = Bitmap.createBitmap(resource, 0, 0, resource.getWidth(), resource.getHeight(), matrix, true);
                        imgForm.setImageBitmap(bitmap);
                    } else {
                        imgForm.setImageBitmap(resource);
                    }
                    return false;
                }
            })
            .submit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the normal back behaviour and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
