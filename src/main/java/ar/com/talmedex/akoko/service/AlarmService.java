/*
 * Runs a foreground countdown to a chosen "HH:mm" time. The first start intent stores the city,
 * time, tour, start city and vibration threshold, shows a notification, and starts a one-second
 * RxJava interval. On each tick the service vibrates once when the time left first drops to
 * vibrateAt minutes or less. It then either stops, when shouldExit says so, or redraws the
 * notification with the hours and minutes left. Stopping, by that check or by the notification's
 * cancel action, disposes the timer and removes the foreground notification. It then calls
 * TrackingService.showEngageNotification and stopSelf.
 */
package ar.com.talmedex.akoko.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.Pair;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.common.Utils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AlarmService extends Service {

    /**
     * startForeground and every later notify use this same id, so each update replaces the single
     * notification.
     */
    private final static int NOTIFICATION_ID = 10;
    private final static int UPDATE_INTERVAL = 1;
    private final static int VIBRATION_DURATION = 1500;

    // intent constants
    public static final String EXTRA_CITY = "CITY";
    public static final String EXTRA_TIME = "TIME";
    public static final String EXTRA_CANCEL = "CANCEL";
    public static final String EXTRA_TOUR = "TOUR";
    public static final String EXTRA_START_CITY = "START_CITY";
    public static final String EXTRA_VIBRATE_AT = "VIBRATE_AT";

    private String city;
    private String time;
    private String tour;
    private String startCity;
    private String startDate;

    private Disposable timer;
    private boolean started;
    private boolean vibrated;
    private int vibrateAt;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        if (intent == null) {
            // A sticky service restarted by the system receives a null intent; nothing is set up
            // in that case.
            return START_STICKY;
        }
        if (intent.hasExtra(EXTRA_CANCEL)) {
            Utils.createContentViewEvent("Alarm stopped", "Alarm Service", null);
            stopService();
        } else {
            try {
                // Further start intents are ignored while an alarm runs, so the first city and
                // time stay in effect; only a cancel intent changes anything.
                if (!started) {
                    started = true;
                    city = intent.getExtras().getString(EXTRA_CITY);
                    time = intent.getExtras().getString(EXTRA_TIME);
                    startDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

                    Utils.createContentViewEvent("Alarm started", "Alarm Service", String.format("alarm-%s-%s", city, time));

                    tour = intent.getExtras().getString(EXTRA_TOUR);
                    startCity = intent.getExtras().getString(EXTRA_START_CITY);
                    // getInt yields 0 when the extra is missing, so vibration then waits until
                    // less than one minute remains.
                    vibrateAt = intent.getExtras().getInt(EXTRA_VIBRATE_AT);
                    vibrated = false;
                    startForeground(NOTIFICATION_ID, createNotification());
                    // interval emits its first value at once and then every UPDATE_INTERVAL
                    // seconds. By default it runs on RxJava's computation scheduler, so
                    // updateNotification runs off the main thread.
                    timer = Observable.interval(0, UPDATE_INTERVAL, TimeUnit.SECONDS)
                            .subscribe(n -> {
                                updateNotification();
                            });
                }
            } catch (Exception ignored) {
            }
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.dispose();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /*
     * return Pair<hour, min>
     * if error return null
     */
    private Pair<Long, Long> calculateRemainingTime() {
        try {
            final Date currentHour = getCurrentTime();
            final Date alarmHour = getTargetTime();
            final Long millis = alarmHour.getTime() - currentHour.getTime();
            final long hours = TimeUnit.MILLISECONDS.toHours(millis);
            // Minutes are what remains after whole hours. From 14:05 to 15:50 is 105 minutes,
            // which gives hours 1 and minutes 105 - 60 = 45.
            final long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis));
            return new Pair<>(hours, minutes);
        } catch (Exception ignored) {
        }
        return null;
    }

    private Notification createNotification() {
        String text = "";
        final Pair<Long, Long> calculatedTime = calculateRemainingTime();
        if (calculatedTime != null) {
            // With less than an hour left, the minutes-only string is used; hours 0 and minutes 45
            // show just 45.
            if (calculatedTime.first > 0) {
                text = String.format(Locale.getDefault(), getString(R.string.alarm_notification_description), calculatedTime.first, calculatedTime.second);
            } else {
                text = String.format(Locale.getDefault(), getString(R.string.alarm_notification_description_no_hours), calculatedTime.second);
            }
        }
        final String title = String.format(Locale.getDefault(), getString(R.string.alarm_notification_title), city);
        final Intent stopIntent = new Intent(this, AlarmService.class);
        stopIntent.putExtra(AlarmService.EXTRA_CANCEL, true);
        // Tapping the cancel action sends EXTRA_CANCEL back to onStartCommand, which calls
        // stopService. FLAG_UPDATE_CURRENT reuses the same PendingIntent on every redraw.
        final PendingIntent pendingIntent = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setOnlyAlertOnce stops the once-per-second redraws from sounding or vibrating again.
        return new NotificationCompat.Builder(this)
                .setOnlyAlertOnce(true)
                .setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(R.mipmap.ic_launcher)
                .addAction(R.drawable.ic_access_alarm, getString(R.string.cancel), pendingIntent)
                .build();
    }

    private void stopService() {
        if (timer != null) {
            timer.dispose();
        }
        stopForeground(true);
        // Runs with the tour, start city and time saved at start, whether the alarm ended by
        // cancel or by reaching its time.
        TrackingService.showEngageNotification(this, tour, startCity, time);
        stopSelf();
    }

    private void updateNotification() {
        // The vibration check runs before the exit check, so the tick that ends the alarm can
        // still vibrate if it has not vibrated yet.
        shouldVibrate();
        final boolean shouldExit = shouldExit();
        if (shouldExit) {
            stopService();
            return;
        }
        final NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, createNotification());
    }

    /**
     * Comparison is per minute, with the target minute on the day the alarm started: the service
     * exits from the first tick after it, also past midnight, or at once if either time fails to
     * parse.
     */
    private boolean shouldExit() {
        final Date currentTime = getCurrentTime();
        final Date userTime = getTargetTime();
        return currentTime == null || userTime == null || currentTime.compareTo(userTime) > 0;
    }

    @Nullable
    private Date getTargetTime() {
        try {
            final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            return f.parse(startDate + " " + time);
        } catch (Exception ignored) {
        }
        return null;
    }

    @Nullable
    private Date getCurrentTime() {
        try {
            final SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            // Formatting and then parsing drops seconds and milliseconds, so both sides of the
            // comparison are whole minutes.
            return f.parse(f.format(new Date()));
        } catch (Exception ignored) {
        }
        return null;
    }


    private void shouldVibrate() {
        final Pair<Long, Long> calculatedTime = calculateRemainingTime();
        // The vibrated flag limits this to once per service. With vibrateAt 10, it fires on the
        // first tick that shows 0 hours and 10 or fewer minutes.
        if (!vibrated && calculatedTime != null && calculatedTime.first == 0 && calculatedTime.second <= vibrateAt) {
            vibrated = true;
            ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(VIBRATION_DURATION);
        }
    }

}
