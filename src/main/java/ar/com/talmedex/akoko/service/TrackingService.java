/*
 * Runs a foreground service that shares the device's GPS position through Firebase under
 * "data/gps" while a tour is in progress. The first start intent saves the city, tour and time
 * extras, shows the ongoing notification, asks for GPS updates and starts a 20-second timer. On
 * the timer's first tick, sendData pushes a trip record; later ticks add the newest fix as a point
 * under that trip. An intent with the cancel extra, which the notification's action sends, runs
 * stopService to tear this down. The static showEngageNotification posts a separate notification
 * that opens TrackActivity with the tour details.
 */
package ar.com.talmedex.akoko.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.activity.TrackActivity;
import ar.com.talmedex.akoko.api.firebase.GpsData;
import ar.com.talmedex.akoko.common.Utils;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class TrackingService extends Service {

	public static final String TRACKING_RECEIVER = "TRACKING RECEIVER";
	public static final String TRACKING_STOPPED = "TRACKING_STOPPED";
	public static final String EXTRA_CANCEL = "CANCEL";
	public static final String EXTRA_ACCEPT = "ACCEPT";
	public static final String EXTRA_CITY = "CITY";
	public static final String EXTRA_TOUR = "TOUR";
	public static final String EXTRA_TIME = "TIME";
	private static final int NOTIFICATION_ID = 20;
	public static final int ENGAGE_NOTIFICATION_ID = 21;

	/**
	 * In seconds, as passed to Observable.interval; the two GPS values are milliseconds and metres
	 * for requestLocationUpdates, so fixes come at most every 10 s and after a 10 m move.
	 */
	private static final int UPDATE_INTERVAL = 20;
	private static final int GPS_UPDATE_INTERVAL = 10000;
	private static final int GPS_MIN_DISTANCE = 10;

	private DatabaseReference mDatabaseRef;
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	/**
	 * Volatile because the timer thread sets it in sendData and Firebase's completion callback
	 * clears it on failure.
	 */
	private volatile String dataId;
	private Disposable timer;
	private boolean started;
	/**
	 * Written by the location listener and read by sendData on the timer's scheduler thread, so it
	 * is volatile.
	 */
	private volatile Location lastLocation;

	private String city;
	private String tour;
	private String time;

	public TrackingService() {
		// Every trip and point write goes below this node.
		mDatabaseRef = FirebaseDatabase.getInstance().getReference("data/gps");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				// Only the newest fix is kept; fixes arriving between two ticks overwrite each
				// other, and one point is sent per tick.
				lastLocation = location;
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY lets the system restart the service with a null intent, which this branch
		// ignores.
		if (intent != null) {
			if (intent.hasExtra(EXTRA_CANCEL)) {
				stopService();
			} else {
				try {
					// Later start intents without the cancel extra are ignored, so the first
					// intent's extras stay in use.
					if (!started) {
						started = true;
						Bundle bundle = intent.getExtras();
						if (bundle != null){
							city = bundle.getString(EXTRA_CITY);
							time = bundle.getString(EXTRA_TIME);
							tour = bundle.getString(EXTRA_TOUR);
						}
						Utils.createContentViewEvent("Tracking started", "Tracking Service", tour);
						startForeground(NOTIFICATION_ID, createNotification());
						initializeLocationManager();
						// The initial delay of 0 makes the first tick fire at once and create the
						// trip; the first point can come 20 seconds later.
						timer = Observable.interval(0, UPDATE_INTERVAL, TimeUnit.SECONDS) // Ejecuta el código cada UPDATE_INTERVAL segundos
								.subscribe(c -> sendData());
					}
				} catch (Exception e) {
					Log.e("Tracking service error", "Tracking could not start", e);
					// Tears down whatever was already set up, since timer and mLocationManager are
					// checked for null there.
					stopService();
				}
			}
		}
		return Service.START_STICKY;
	}

	private Notification createNotification() {
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
		String contentText = getString(R.string.sharing_location);
		String contentTitle = getString(R.string.send_location);
		Intent stopIntent = new Intent(this, TrackingService.class);
		stopIntent.putExtra(EXTRA_CANCEL, true);
		// Sends the cancel extra back to onStartCommand, which calls stopService.
		PendingIntent exitPending = PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.addAction(R.drawable.ic_access_alarm, getString(R.string.cancel), exitPending);
		Intent startTrackingActivity = new Intent(this, TrackActivity.class);
		// Its own request code, so it neither takes nor wipes the extras of the engage notification.
		PendingIntent intent = PendingIntent.getActivity(this, NOTIFICATION_ID, startTrackingActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(intent);
		notificationBuilder.setOnlyAlertOnce(true)
				.setContentTitle(contentTitle)
				.setStyle(new NotificationCompat.BigTextStyle()
				.bigText(contentText))
				.setContentText(getString(R.string.sharing_location))
				.setSmallIcon(R.mipmap.ic_launcher);

		return notificationBuilder.build();
	}

	private void stopService() {
		Intent intent = new Intent(TRACKING_RECEIVER);
		intent.putExtra(TRACKING_STOPPED, true);
		sendBroadcast(intent);
		sendBroadcast(new Intent());
		// Disposing the timer stops further sendData calls before the service stops.
		if (timer != null) timer.dispose();
		if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
		stopForeground(true);
		stopSelf();
	}

	public static void showEngageNotification(Context context, String tour, String city, String time) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
		String contentText = context.getString(R.string.engage_share_location);
		String contentTitle = context.getString(R.string.share_location);

		Intent startTrackingActivity = new Intent(context, TrackActivity.class);
		startTrackingActivity.putExtra("STARTED_FROM_NOTIFICATION", true);
		startTrackingActivity.putExtra(EXTRA_CITY, city);
		startTrackingActivity.putExtra(EXTRA_TOUR, tour);
		startTrackingActivity.putExtra(EXTRA_TIME, time);

		// With request code 0 and FLAG_UPDATE_CURRENT, posting again replaces the extras of the
		// earlier matching PendingIntent, so the newest tour wins.
		PendingIntent intent = PendingIntent.getActivity(context, 0, startTrackingActivity, PendingIntent.FLAG_UPDATE_CURRENT);
		notificationBuilder.setContentIntent(intent);
		notificationBuilder.setOnlyAlertOnce(true)
				.setContentTitle(contentTitle)
				.setStyle(new NotificationCompat.BigTextStyle()
						.bigText(contentText))
				.setSmallIcon(R.mipmap.ic_launcher);

		// ENGAGE_NOTIFICATION_ID differs from NOTIFICATION_ID, so this does not replace the
		// foreground notification.
		if (manager != null) manager.notify(ENGAGE_NOTIFICATION_ID, notificationBuilder.build());
	}

	private void sendData() {
		// Seconds since the epoch, truncated: 12,345 ms gives 12.
		final Long currentTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
		// push() makes the trip key on the device, so it is kept at once: later ticks write points
		// under "<tourKey>/<dataId>/points" even while the write is unconfirmed. A failed write
		// clears it, so the next tick pushes the trip again.
		if (dataId == null) {
			final DatabaseReference trip = mDatabaseRef.child(getTourKey(tour)).push();
			dataId = trip.getKey();
			trip.setValue(new GpsData(currentTime, city, time), (databaseError, databaseReference) -> {
				if (databaseError != null) {
					dataId = null;
					Log.e("Tracking service error", databaseError.getMessage());
				}
			});

		} else {
			// With no fix yet, such as when location permission was refused, the tick writes
			// nothing.
			if (lastLocation != null) {
				// For tour "X 22" and trip key k, points go to "data/gps/x22/k/points".
				mDatabaseRef.child(String.format("%s/%s/points", getTourKey(tour), dataId))
						.push()
						.setValue(new GpsData.GpsPointData(lastLocation.getLatitude(), lastLocation.getLongitude(), currentTime), (databaseError, databaseReference) -> {
							if (databaseError != null) {
								Log.e("Tracking service error", databaseError.getMessage());
							}
						});
			}
		}
	}

	/**
	 * Maps a tour's display name to its database key; a name not listed gives "". A null tour
	 * makes the switch throw NullPointerException.
	 */
	private String getTourKey(String tour) {
		String key = "";
		switch (tour) {
			case "Expreso":
				key = "expreso";
				break;
			case "Directo":
				key = "directo";
				break;
			case "Comun":
				key = "comun";
				break;
			case "Rural":
				key = "rural";
				break;
			case "X 22":
				key = "x22";
				break;
			case "Isla 10 / La Falda":
				key = "falda";
				break;
			case "Incayal":
				key = "incayal";
				break;
		}
		return key;
	}

	private void initializeLocationManager() {
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
			// Without fine-location permission no updates are requested; mLocationManager is
			// already set, so later calls do not try again.
			if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return;
			}
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_UPDATE_INTERVAL, GPS_MIN_DISTANCE, mLocationListener);
		}
	}


	@Override
	public void onDestroy() {
		// Releases the timer and GPS updates when the system destroys the service without going
		// through stopService.
		if (timer != null) timer.dispose();
		if (mLocationManager != null) mLocationManager.removeUpdates(mLocationListener);
		super.onDestroy();
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service; binding is not supported.
		return null;
	}
}
