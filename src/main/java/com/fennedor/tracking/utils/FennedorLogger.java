package com.fennedor.tracking.utils;

import android.util.Log;

/**
 * Log lines of the tracker, all under the tag "FennedorTracker".
 */
public class FennedorLogger {

    private static final String TAG = "FennedorTracker";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }
}
