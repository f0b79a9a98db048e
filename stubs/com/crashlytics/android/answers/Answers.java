/*
 * Stand-in for the Answers analytics client, written for this project (not the vendor's code).
 * Events only go to the Android log.
 */
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "logContentView " + event);
    }
}
