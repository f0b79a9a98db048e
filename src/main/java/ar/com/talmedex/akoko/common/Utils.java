/*
 * Static helpers for time handling, running-service checks, analytics events and a one-time
 * tutorial flag. The time helpers build values meant for comparison: currentTime and timeStamp
 * pack clock fields into decimal digits, while currentDateTime and parseDateTime both yield HH:mm
 * dates on the same base day, so their results compare with each other.
 */
package ar.com.talmedex.akoko.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class Utils {

    private static final String PREFS_TUTORIAL_SHOWN = "TUTORIAL_SHOWN";

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Thread.interrupted clears the interrupt flag, so callers carry on as if the sleep
            // had ended normally.
            Thread.interrupted();
        }
    }

    public static int currentTime() {
        Calendar calendar = GregorianCalendar.getInstance();

        // Packs the clock into HHMM as a number, e.g. 14:05 gives 1400 + 5 = 1405.
        int h = calendar.get(Calendar.HOUR_OF_DAY) * 100;
        int m = calendar.get(Calendar.MINUTE);

        return h + m;
    }

    public static long timeStamp() {
        Calendar calendar = GregorianCalendar.getInstance();

        // Each field gets its own decimal digits, year then month, day, hour, minute and second,
        // so later moments give larger values; Calendar.MONTH counts from 0, so the first month
        // adds 0.
        return (calendar.get(Calendar.YEAR) * 10000000000L)
                + (calendar.get(Calendar.MONTH) * 100000000L)
                + (calendar.get(Calendar.DAY_OF_MONTH) * 1000000L)
                + (calendar.get(Calendar.HOUR_OF_DAY) * 10000L)
                + (calendar.get(Calendar.MINUTE) * 100L)
                + (calendar.get(Calendar.SECOND));
    }

    public static Date currentDateTime() {

        try {

            final Calendar calendar = Calendar.getInstance();
            final int hour = calendar.get(Calendar.HOUR_OF_DAY);
            final int minute = calendar.get(Calendar.MINUTE);
            // Round-trips through HH:mm text so the result drops the date and seconds and matches
            // what parseDateTime returns for a schedule time.
            final String currentTime = String.format(Locale.getDefault(), "%02d:%02d", hour, minute);

            return parseDateTime(currentTime);

        } catch(Exception e) {
            return null;
        }

    }

    public static Date parseDateTime(String date) {

        try {

            final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            return timeFormat.parse(date);

        } catch(Exception e) {
            // Unparsable text gives null rather than an exception, so callers must check for null.
            return null;
        }

    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    public static void createContentViewEvent(String contentName, String contentType, String contentId) {
        // Skips logging when Fabric has not been set up, so calls made before initialization do
        // nothing.
        if(Fabric.isInitialized()) {
            ContentViewEvent contentViewEvent = new ContentViewEvent();
            contentViewEvent.putContentName(contentName);
            contentViewEvent.putContentType(contentType);
            if (contentId != null) {
                contentViewEvent.putContentId(contentId);
            }
            Answers.getInstance().logContentView(contentViewEvent);
        }
    }

    public static boolean shouldShowTutorial(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constants.DB.KEY, Context.MODE_PRIVATE);
        boolean shown = preferences.getBoolean(PREFS_TUTORIAL_SHOWN, false);

        // The first call writes the flag and returns true; every later call returns false.
        if (!shown) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(PREFS_TUTORIAL_SHOWN, true);
            editor.apply();
        }

        return !shown;
    }

}
