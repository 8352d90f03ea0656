/*
 * Logging with a default tag. Debug messages and silent warnings appear only when Gtaf.isDebug()
 * is true, while logx always logs errors; String.valueOf turns a null message into "null".
 */
package com.privenex.taflib.helpers;

import android.util.Log;

import com.privenex.taflib.Gtaf;

public class LogHelper {

    public static String TAG = "Taf";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (Gtaf.isDebug())
            Log.d(tag, String.valueOf(msg));
    }

    public static void logx(Exception e) {
        logx(TAG, e);
    }

    public static void logx(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    public static void logXSilent(Exception e) {
        if (Gtaf.isDebug())
            Log.w(TAG, String.valueOf(e.getMessage()), e);
    }
}
