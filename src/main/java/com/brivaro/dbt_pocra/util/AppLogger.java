package com.brivaro.dbt_pocra.util;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Error log: each call appends one time-stamped line to a text file on external storage.
 */
public class AppLogger {

    private static final String LOG_FILE = "dbt_pocra_log.txt";

    /**
     * A null text (an exception without a message) is written as "null".
     */
    public static synchronized void appendLog(String text) {
        File logFile = new File(Environment.getExternalStorageDirectory(), LOG_FILE);
        try {
            BufferedWriter writer = new BufferedWriter(new FileWriter(logFile, true));
            writer.append(new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.ENGLISH).format(new Date()))
                    .append(" ").append(String.valueOf(text));
            writer.newLine();
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
