/*
 * Exercises TrackActivity and TrackingService together. The checks cover the spinners and button
 * label, the start intent the button sends, the trip record and GPS points written to the Firebase
 * database on TestScheduler ticks, ending through the notification's cancel action or by
 * destruction, the invitation intent, and the run-time permission flow. @Before imports the test
 * data so that the City and Tour spinners have rows. @After resets RxJavaPlugins, because several
 * tests replace the computation scheduler and the replacement would otherwise carry into later
 * tests.
 */
package ar.com.talmedex.akoko.activity;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;

import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.TestSupport;
import ar.com.talmedex.akoko.db.model.City;
import ar.com.talmedex.akoko.db.model.Tour;
import ar.com.talmedex.akoko.service.TrackingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static ar.com.talmedex.akoko.service.TrackingService.EXTRA_CITY;
import static ar.com.talmedex.akoko.service.TrackingService.EXTRA_TIME;
import static ar.com.talmedex.akoko.service.TrackingService.EXTRA_TOUR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void importData() throws Exception {
        TestSupport.importData(app);
    }

    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /**
     * Formats the current time as HH:mm in the default locale, the same form as EXTRA_TIME is
     * compared in.
     */
    private static String now() {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
    }

    /**
     * Reads each adapter item through toString. The result is compared with the toString of the
     * model lists, so the displayed items must match the models' toString.
     */
    private static List<String> items(Spinner spinner) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) list.add(spinner.getItemAtPosition(i).toString());
        return list;
    }

    /**
     * The button text tells whether the activity shows sharing as started (track_stop) or not
     * (track_start).
     */
    private void assertLabel(int id, TrackActivity a) {
        assertEquals(app.getString(id), a.btn.getText().toString());
    }

    /**
     * Idling the main looper runs the work the click posted. The next started service is then
     * taken from the shadow queue, or null if the click started none.
     */
    private Intent click(TrackActivity activity) {
        activity.btn.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> stored(String path) {
        // An absent path yields an empty map, so keySet and size can be used before anything has
        // been written.
        Map<String, Object> map = (Map<String, Object>) FirebaseDatabase.getInstance().getStoredValue(path);
        return map == null ? new HashMap<>() : map;
    }

    /** Guards J7: start sharing from the menu, trip stored once (also while its write is unconfirmed), GPS points every 20 s, cancel from the notification. */
    @Test
    public void sharingRecordsTheTripAndItsGpsPointsUntilCancelled() {
        shadowOf(app).grantPermissions(FINE);
        String before = now();
        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class, new Intent(app, TrackActivity.class)).setup().get();
        assertEquals(Tour.list().toString(), items(activity.spTour).toString());
        assertEquals(City.list().toString(), items(activity.spCity).toString());
        assertLabel(R.string.track_start, activity);
        activity.spTour.setSelection(items(activity.spTour).indexOf("Comun"));
        activity.spCity.setSelection(items(activity.spCity).indexOf("Las Lomas"));

        Intent start = click(activity);
        assertEquals(TrackingService.class.getName(), start.getComponent().getClassName());
        assertEquals("Las Lomas", start.getStringExtra(EXTRA_CITY));
        assertEquals("Comun", start.getStringExtra(EXTRA_TOUR));
        // Both the time before setup and the time after the click are accepted, so a minute
        // rolling over in between does not fail the test.
        assertTrue(Arrays.asList(before, now()).contains(start.getStringExtra(EXTRA_TIME)));
        assertLabel(R.string.track_stop, activity);

        TestScheduler scheduler = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // Trip keys already present under the tour are recorded before the service starts. The set
        // difference below then isolates exactly the trip this run creates.
        Set<String> keys = new HashSet<>(stored("data/gps/comun").keySet());
        // The trip write is made while the database is offline, and the connection returns only
        // after the first 20 s tick. Exactly one new key afterwards shows the write was not
        // repeated while it stayed unconfirmed.
        FirebaseDatabase.getInstance().goOffline();
        // The start intent the activity sent is delivered to a service built here, with start id
        // 1.
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        scheduler.advanceTimeBy(20, TimeUnit.SECONDS);
        FirebaseDatabase.getInstance().goOnline();
        Set<String> trips = new HashSet<>(stored("data/gps/comun").keySet());
        trips.removeAll(keys);
        assertEquals(1, trips.size());
        String trip = "data/gps/comun/" + trips.iterator().next();
        Map<String, Object> record = stored(trip);
        assertEquals("Las Lomas", record.get("startCity"));
        assertEquals(start.getStringExtra(EXTRA_TIME), record.get("time"));
        // createdAt is kept in seconds, so it is compared with currentTimeMillis divided by 1000,
        // allowing 60 s of slack.
        assertTrue(Math.abs((Long) record.get("createdAt") - System.currentTimeMillis() / 1000) < 60);

        LocationManager lm = app.getSystemService(LocationManager.class);
        // The GPS provider must be enabled before a location is simulated. Idling the looper
        // delivers the location to the service's listener, and the next 20 s tick uploads it as
        // one point.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-38.95);
        fix.setLongitude(-68.06);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        scheduler.advanceTimeBy(20, TimeUnit.SECONDS);
        Map<String, Object> points = stored(trip + "/points");
        assertEquals(1, points.size());
        Map<?, ?> p = (Map<?, ?>) points.values().iterator().next();
        assertEquals(Arrays.asList(-38.95, -68.06), Arrays.asList(p.get("lat"), p.get("lng")));
        assertNotNull(p.get("time"));
        // Still exactly one new trip under the tour, so each tick adds points to the same trip
        // instead of creating another.
        assertEquals(keys.size() + 1, stored("data/gps/comun").size());

        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        // The cancel action's saved intent is sent back to the same service as start id 2, just as
        // tapping the notification would.
        service.withIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A tick after the service has stopped itself must add no second point.
        scheduler.advanceTimeBy(20, TimeUnit.SECONDS);
        assertEquals(1, stored(trip + "/points").size());
        // Idling lets the activity catch up, and its label then returns to track_start.
        shadowOf(Looper.getMainLooper()).idle();
        assertLabel(R.string.track_start, activity);
    }

    /** A service destroyed from outside, not by its cancel action, no longer uploads nor listens for fixes. */
    @Test
    public void aDestroyedServiceStopsUploading() {
        shadowOf(app).grantPermissions(FINE);
        TestScheduler scheduler = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> scheduler);
        // The service is started directly with a fixed tour, city and time, with no activity
        // involved.
        Intent start = new Intent(app, TrackingService.class).putExtra(EXTRA_TOUR, "Rural").putExtra(EXTRA_CITY, "Las Lomas").putExtra(EXTRA_TIME, "10:00");
        ServiceController<TrackingService> service = Robolectric.buildService(TrackingService.class, start).create().startCommand(0, 1);
        // triggerActions runs only work that is already due, without advancing the clock, which is
        // enough to write the trip record read next.
        scheduler.triggerActions();
        String trip = "data/gps/rural/" + stored("data/gps/rural").keySet().iterator().next();
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A location is delivered before destroy, so a point would be waiting for the next tick.
        shadowOf(lm).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();

        // Destroying the service must unregister its location listener, and the later tick must
        // write no point.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        scheduler.advanceTimeBy(20, TimeUnit.SECONDS);
        assertTrue(stored(trip + "/points").isEmpty());
    }

    /** Guards the invitation path: its tour, city and time are preselected and sent, and notification 21 is cleared. */
    @Test
    public void invitationPreselectsItsTourCityAndTime() {
        shadowOf(app).grantPermissions(FINE);
        // Posts the invitation with a tour, city and time different from the defaults and from the
        // current time. Its content intent is the one the activity is opened with.
        TrackingService.showEngageNotification(app, "Expreso", "Puerto Azul", "07:30");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        Intent invite = shadowOf(shadowOf(nm).getNotification(21).contentIntent).getSavedIntent();

        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class, invite).setup().get();
        assertEquals("Expreso", activity.spTour.getSelectedItem().toString());
        assertEquals("Puerto Azul", activity.spCity.getSelectedItem().toString());
        // Opening the activity from the invitation removes notification 21.
        assertNull(shadowOf(nm).getNotification(21));

        Intent start = click(activity);
        assertEquals("Expreso", start.getStringExtra(EXTRA_TOUR));
        assertEquals("Puerto Azul", start.getStringExtra(EXTRA_CITY));
        // The time comes from the invitation, not from now().
        assertEquals("07:30", start.getStringExtra(EXTRA_TIME));
    }

    /** Guards the run-time permission: asked for first, refusal starts nothing, granting starts sharing. */
    @Test
    public void withoutPermissionTheButtonAsksAndStartsOnlyOnceGranted() {
        // FINE is not granted here, so the click must request it and start no service.
        TrackActivity activity = Robolectric.buildActivity(TrackActivity.class).setup().get();
        assertNull(click(activity));
        ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(FINE), Arrays.asList(r.requestedPermissions));

        // The request code and permissions recorded by the shadow are passed back, just as the
        // system would report a denial.
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.track_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());

        // The permission is granted in the shadow before the granted result is reported, so any
        // check the activity makes at that point also sees it granted.
        shadowOf(app).grantPermissions(FINE);
        activity.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(TrackingService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertLabel(R.string.track_stop, activity);
    }
}
