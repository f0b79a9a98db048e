/*
 * Runs AlarmService with intents built for a departure some minutes from now. The computation
 * scheduler is replaced by the TestScheduler ticks, so the countdown moves only when a test
 * triggers or advances it. The checks cover foreground notification 10's title and text, a single
 * vibration, the cancel action, the invitation notification that opens TrackActivity, ignoring a
 * second start, and ending once the time has passed, including across midnight. @After resets
 * RxJavaPlugins so the replaced scheduler does not reach other tests.
 */
package ar.com.talmedex.akoko.service;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowVibrator;

import ar.com.talmedex.akoko.TestSupport;
import ar.com.talmedex.akoko.activity.TrackActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Stands in for the computation scheduler; the service's periodic work runs only through
     * triggerActions or advanceTimeBy.
     */
    private final TestScheduler ticks = new TestScheduler();
    /**
     * The notification and vibrator shadows are taken once per test instance from the
     * application's system services.
     */
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private final ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));

    @Before
    public void setUp() throws Exception {
        TestSupport.setLocalTimeNearNoon();
        // After routing every computation scheduler to ticks, the loop sleeps while the second is
        // above 55. This keeps the minute from rolling over between formatting TIME and the
        // service computing the minutes left, which would turn an expected 10 into 9.
        RxJavaPlugins.setComputationSchedulerHandler(s -> ticks);
        while (Calendar.getInstance().get(Calendar.SECOND) > 55) Thread.sleep(200);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /**
     * TIME is the HH:mm of now plus minutesAhead, in the US locale. VIBRATE_AT 15 sets the limit
     * in minutes at or below which the countdown vibrates, judging by the tests that follow.
     */
    private Intent alarm(String city, int minutesAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, minutesAhead);
        return new Intent(app, AlarmService.class).putExtra("TIME", new SimpleDateFormat("HH:mm", Locale.US).format(c.getTime()))
                .putExtra("CITY", city).putExtra("START_CITY", "Villa Norte").putExtra("TOUR", "Expreso").putExtra("VIBRATE_AT", 15);
    }

    /**
     * Creates the service and delivers the intent with start id 1. The tests that follow deliver
     * later intents with start id 2.
     */
    private ServiceController<AlarmService> start(Intent intent) {
        return Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
    }

    private CharSequence text(int id) {
        return shadowOf(notifications.getNotification(id)).getContentText();
    }

    /**
     * The invitation's content intent must open TrackActivity with the start city, tour and the
     * alarm's own TIME. These are the values TrackActivity uses to preselect its spinners.
     */
    private void assertInvitation(String time) {
        Intent open = shadowOf(notifications.getNotification(TrackingService.ENGAGE_NOTIFICATION_ID).contentIntent).getSavedIntent();
        assertEquals(TrackActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("STARTED_FROM_NOTIFICATION", false));
        assertEquals("Villa Norte", open.getStringExtra("CITY"));
        assertEquals("Expreso", open.getStringExtra("TOUR"));
        assertEquals(time, open.getStringExtra("TIME"));
    }

    /** The countdown shows the minutes left, vibrates once, and its cancel action ends it with the invitation. */
    @Test
    public void countdownVibratesOnceAndCancelInvitesToShareTheLocation() {
        Intent intent = alarm("San Pedro", 10);
        ServiceController<AlarmService> controller = start(intent);
        ShadowService service = shadowOf(controller.get());
        assertEquals(10, service.getLastForegroundNotificationId());
        Notification shown = service.getLastForegroundNotification();
        assertEquals("Colectivo a San Pedro", shadowOf(shown).getContentTitle());
        assertEquals("Sale en 10 minutos", shadowOf(shown).getContentText());

        // The first tick runs at scheduler time zero. With 10 minutes left, at or below VIBRATE_AT
        // 15, it vibrates for 1500 ms.
        ticks.triggerActions();
        assertTrue(vibrator.isVibrating());
        assertEquals(1500, vibrator.getMilliseconds());
        // Two seconds of looper time outlast the 1500 ms vibration. The tick 5 s later must not
        // vibrate again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(vibrator.isVibrating());
        ticks.advanceTimeBy(5, TimeUnit.SECONDS);
        assertFalse(vibrator.isVibrating());
        assertEquals("Sale en 10 minutos", text(10));

        assertEquals("Cancelar", shown.actions[0].title);
        // The cancel action's saved intent is delivered back to the running service. This must
        // stop the foreground notification, stop the service and post the invitation.
        controller.withIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(service.isForegroundStopped());
        assertTrue(service.isStoppedBySelf());
        assertNull(notifications.getNotification(10));
        assertInvitation(intent.getStringExtra("TIME"));
    }

    /** Hours show when over an hour is left, no vibration above VIBRATE_AT, a second start is ignored. */
    @Test
    public void textAndVibrationFollowTheTimeLeftAndASecondStartIsIgnored() {
        start(alarm("Las Lomas", 70));
        ticks.triggerActions();
        // 70 minutes left is shown as 1 hour and 10 minutes.
        assertEquals("Sale en 1 horas y 10 minutos", text(10));
        // A second service starts with San Pedro at 20 minutes and then receives a Puerto Azul
        // intent for 5 minutes as start id 2. The title and the 20-minute text show the second
        // intent was ignored, and 20 above VIBRATE_AT 15 means no vibration.
        start(alarm("San Pedro", 20)).withIntent(alarm("Puerto Azul", 5)).startCommand(0, 2);
        ticks.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals("Sale en 20 minutos", text(10));
        assertEquals("Colectivo a San Pedro", shadowOf(notifications.getNotification(10)).getContentTitle());
        assertFalse(vibrator.isVibrating());
    }

    /** Once the departure time has passed, the next tick ends the alarm and posts the invitation. */
    @Test
    public void aPassedTimeEndsTheAlarm() {
        // A departure one minute in the past ends the alarm on the first tick, with the
        // invitation.
        Intent intent = alarm("San Pedro", -1);
        ServiceController<AlarmService> controller = start(intent);
        ticks.triggerActions();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertInvitation(intent.getStringExtra("TIME"));
    }

    /** A 23:59 countdown ends once the clock has passed midnight. */
    @Test
    public void aCountdownEndsPastMidnight() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset puts local time in the 23rd hour. For example, at UTC hour 15, floorMod(-4,
        // 24) is 20, minus 12 gives +8, and 15 + 8 = 23. The offset stays within -12 to +11, so
        // offset + 1 is still a valid zone.
        int offset = Math.floorMod(11 - utcHour, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
        Intent intent = alarm("San Pedro", 0).putExtra("TIME", "23:59");
        ServiceController<AlarmService> controller = start(intent);
        ticks.triggerActions();
        // At 23:xx the 23:59 departure has not been passed, so the first tick keeps the service
        // running.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        // One hour more moves the local clock past midnight to 00:xx, and the next tick must then
        // end the countdown.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset + 1)));
        ticks.advanceTimeBy(1, TimeUnit.SECONDS);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }
}
