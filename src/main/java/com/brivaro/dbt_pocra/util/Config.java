package com.brivaro.dbt_pocra.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.brivaro.dbt_pocra.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: dialogs, the document chooser, images, locale, network,
 * the sync account and list look-ups.
 */
public class Config {

    /**
     * Path of the file the camera writes into; set by the document chooser before the camera starts.
     */
    public static String imageUrl;
    /**
     * Set when the user has denied a permission for good ("never ask again").
     */
    public static boolean permission;

    private static final String ACCOUNT = "DBT PoCRA";
    private static final String ACCOUNT_TYPE = "com.brivaro.dbt_pocra.datasync";

    /**
     * Shows a message under the app name title with a single OK button.
     */
    public static void alertDialog(Context context, String msg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setMessage(msg).setTitle(R.string.app_name);
        adb.setCancelable(false).setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        adb.create().show();
    }

    private static RequestQueue sharedQueue;

    /** One request queue on the application context, for callers that outlive a screen or are built per screen. */
    public static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /** Opens the intent in another app, such as a PDF viewer; with no app to open it, nothing happens. */
    public static void startViewer(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No app can open it.
        }
    }

    public static boolean isNetworkEnabled(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the service is not running, so that callers start it.
     */
    public static boolean isMyServiceNotRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the account the data sync runs under, if it is not there yet, and returns it.
     */
    public static Account CreateSyncAccount(Context context) {
        Account newAccount = new Account(ACCOUNT, ACCOUNT_TYPE);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        accountManager.addAccountExplicitly(newAccount, null, null);
        return newAccount;
    }

    public static void setLanguageEnglish(Activity activity) {
        setLanguage(activity, new Locale("en"));
    }

    public static void setLanguageMarathi(Activity activity) {
        setLanguage(activity, new Locale("mr"));
    }

    /**
     * Puts the locale into the configuration of the activity's and the application's resources,
     * so R.string values resolve in that language from now on, then redraws the activity.
     */
    private static void setLanguage(Activity activity, Locale locale) {
        Locale.setDefault(locale);
        Resources[] resources = {activity.getApplicationContext().getResources(), activity.getResources()};
        for (Resources res : resources) {
            Configuration configuration = new Configuration(res.getConfiguration());
            configuration.setLocale(locale);
            res.updateConfiguration(configuration, res.getDisplayMetrics());
        }
        activity.recreate();
    }

    /**
     * Position of value in list, or 0 (the "select" entry of the spinner lists) when it is absent.
     */
    public static int getIndex(String value, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(value)) {
                return i;
            }
        }
        return 0;
    }

    public static int getIndex1(String value, ArrayList<String> list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).equals(value)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Offers a PDF file, an image from the gallery or a camera photo. The result comes back to the
     * fragment's onActivityResult with fileCode, fileCode * 10 or cameraCode.
     */
    public static void documentDialog(final Fragment fragment, final int fileCode, final int cameraCode) {
        final Activity activity = fragment.getActivity();
        showDocumentChooser(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = documentIntent(activity, which);
                if (intent != null) {
                    fragment.startActivityForResult(intent, documentRequestCode(which, fileCode, cameraCode));
                }
            }
        });
    }

    /**
     * Same choice as the fragment form, with the result going to the activity's onActivityResult.
     */
    public static void documentDialog(final Activity activity, final int fileCode, final int cameraCode) {
        showDocumentChooser(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = documentIntent(activity, which);
                if (intent != null) {
                    activity.startActivityForResult(intent, documentRequestCode(which, fileCode, cameraCode));
                }
            }
        });
    }

    public static void documentDialogTwo(Activity activity, int fileCode, int cameraCode) {
        documentDialog(activity, fileCode, cameraCode);
    }

    private static void showDocumentChooser(Context context, DialogInterface.OnClickListener listener) {
        String[] items = {context.getString(R.string.document_pdf), context.getString(R.string.document_gallery),
                context.getString(R.string.document_camera)};
        new AlertDialog.Builder(context).setTitle(R.string.document_choose).setItems(items, listener)
                .setNegativeButton(R.string.cancel, null).create().show();
    }

    private static int documentRequestCode(int which, int fileCode, int cameraCode) {
        switch (which) {
            case 0:
                return fileCode;
            case 1:
                return fileCode * 10;
            default:
                return cameraCode;
        }
    }

    /**
     * Item 0 opens the PDF list, item 1 the image grid (both answer with the path in "PickFile"),
     * item 2 the camera, which writes into a new file whose path is kept in imageUrl.
     */
    private static Intent documentIntent(Activity activity, int which) {
        if (which == 0) {
            return new Intent(activity, FilePickerActivity.class);
        }
        if (which == 1) {
            return new Intent(activity, ImagePickerActivity.class);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            alertDialog(activity, activity.getString(R.string.err_camera));
            return null;
        }
        try {
            File photoFile = File.createTempFile("IMG_", ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            Uri photoUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", photoFile);
            imageUrl = photoFile.getAbsolutePath();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            return intent;
        } catch (IOException e) {
            AppLogger.appendLog(e.getMessage());
            alertDialog(activity, e.getMessage());
            return null;
        }
    }

    /**
     * Writes a smaller JPEG copy (at most 816 x 612, turned upright from its EXIF orientation) of
     * the image at path and returns the copy's path.
     */
    public static String compressImage(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        int inSampleSize = 1;
        while (options.outHeight / (inSampleSize * 2) >= maxHeight || options.outWidth / (inSampleSize * 2) >= maxWidth) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        float ratio = Math.min(1.0f, Math.min(maxWidth / bitmap.getWidth(), maxHeight / bitmap.getHeight()));

        Matrix matrix = new Matrix();
        matrix.postScale(ratio, ratio);
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
            }
        } catch (IOException e) {
            AppLogger.appendLog(e.getMessage());
        }
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            AppLogger.appendLog(e.getMessage());
            file.delete();
            return path;
        }
        return file.getAbsolutePath();
    }

    /**
     * Returns a copy of photo with the current date and time and the coordinates drawn in its
     * bottom-left corner. Missing coordinates are drawn as they are ("null").
     */
    public static Bitmap timestampItAndSave(Context context, Bitmap photo, String latitude, String longitude) {
        Bitmap stamped = photo.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(stamped);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(Math.max(12, stamped.getWidth() / 25));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        String time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date());
        float lineHeight = paint.getTextSize() * 1.2f;
        canvas.drawText(time, 10, stamped.getHeight() - 10 - lineHeight, paint);
        canvas.drawText("Lat: " + latitude + ", Long: " + longitude, 10, stamped.getHeight() - 10, paint);
        return stamped;
    }

    /**
     * Looks up the address off the UI thread. The handler gets what == 1 with the address under
     * "address", or what == 0 when none was found.
     */
    public static void getAddressFromLocation(final double latitude, final double longitude, final Context context, final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                String result = null;
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        StringBuilder sb = new StringBuilder();
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            if (i > 0) {
                                sb.append(", ");
                            }
                            sb.append(address.getAddressLine(i));
                        }
                        result = sb.toString();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    AppLogger.appendLog(e.getMessage());
                }
                Message message = Message.obtain(handler);
                if (result != null) {
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putString("address", result);
                    message.setData(bundle);
                } else {
                    message.what = 0;
                }
                message.sendToTarget();
            }
        }.start();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * True when the text parses as an int.
     */
    public static boolean isValidNumber(String number) {
        try {
            Integer.parseInt(number);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * At least 8 characters with no spaces, holding a digit, a lower-case letter, an upper-case
     * letter and a special character.
     */
    public static boolean isValidPassword(String password) {
        return password.matches("^(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[^A-Za-z0-9\\s])(?=\\S+$).{8,}$");
    }
}
