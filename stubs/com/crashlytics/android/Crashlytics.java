/*
 * Stand-in for the Crashlytics crash reporter, written for this project (not the vendor's code).
 * Nothing is sent anywhere; messages and exceptions only go to the Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "logException", throwable);
    }
}
