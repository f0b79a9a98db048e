/*
 * Lets the user share their location while riding: pick a tour and a start city, then start or
 * stop TrackingService with one button whose label follows the service state. Opened from the
 * invitation notification, it preselects that notification's tour and city, keeps its time and
 * clears it; otherwise the time is now. Starting needs the fine location permission, which is
 * asked for at run time. The label returns to "start" when the service broadcasts that it stopped.
 */
package ar.com.talmedex.akoko.activity;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.common.Utils;
import ar.com.talmedex.akoko.db.model.City;
import ar.com.talmedex.akoko.db.model.Tour;
import ar.com.talmedex.akoko.service.TrackingService;

import butterknife.BindView;
import butterknife.OnClick;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TrackActivity extends BaseActivity {

    private static final int REQUEST_LOCATION = 1;

    @BindView(R.id.track_toolbar)
    Toolbar toolbar;

    @BindView(R.id.track_sp_tour)
    Spinner spTour;

    @BindView(R.id.track_sp_city)
    Spinner spCity;

    @BindView(R.id.track_btn)
    Button btn;

    /**
     * Departure time sent to the service as "HH:mm".
     */
    private String time;

    /**
     * Whether the button currently stops sharing; set only through setTracking.
     */
    private boolean tracking;

    private final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(TrackingService.TRACKING_STOPPED, false)) {
                setTracking(false);
            }
        }
    };

    @Override
    protected int getLayoutId() { return R.layout.activity_track; }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar();
        spTour.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, Tour.list()));
        spCity.setAdapter(new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, City.list()));

        Intent intent = getIntent();
        if (intent.getBooleanExtra("STARTED_FROM_NOTIFICATION", false)) {
            selectByName(spTour, intent.getStringExtra(TrackingService.EXTRA_TOUR));
            selectByName(spCity, intent.getStringExtra(TrackingService.EXTRA_CITY));
            time = intent.getStringExtra(TrackingService.EXTRA_TIME);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) manager.cancel(TrackingService.ENGAGE_NOTIFICATION_ID);
        }
        if (time == null) {
            time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        }
    }

    /**
     * The service may have stopped while this screen was away, so the label is read again here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(stopReceiver, new IntentFilter(TrackingService.TRACKING_RECEIVER));
        setTracking(Utils.isServiceRunning(this, TrackingService.class));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(stopReceiver);
        super.onPause();
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    /**
     * Selects the first item whose name equals name; leaves the selection as is when none does.
     */
    private void selectByName(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (TextUtils.equals(name, spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                return;
            }
        }
    }

    private void setTracking(boolean running) {
        tracking = running;
        btn.setText(running ? R.string.track_stop : R.string.track_start);
    }

    @OnClick(R.id.track_btn)
    public void onToggle(View view) {
        if (tracking) {
            stopTracking();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Starting resumes in onRequestPermissionsResult once the user answers.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        } else {
            startTracking();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startTracking();
            } else {
                Toast.makeText(this, R.string.track_permission_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Does nothing when either list is empty, since the service needs both names.
     */
    private void startTracking() {
        final City city = (City) spCity.getSelectedItem();
        final Tour tour = (Tour) spTour.getSelectedItem();
        if (city == null || tour == null) {
            return;
        }

        Intent i = new Intent(this, TrackingService.class);
        i.putExtra(TrackingService.EXTRA_CITY, city.name);
        i.putExtra(TrackingService.EXTRA_TOUR, tour.name);
        i.putExtra(TrackingService.EXTRA_TIME, time);
        startService(i);
        setTracking(true);
    }

    /**
     * On EXTRA_CANCEL the service broadcasts, which resets the label, and then stops itself.
     */
    private void stopTracking() {
        Intent i = new Intent(this, TrackingService.class);
        i.putExtra(TrackingService.EXTRA_CANCEL, true);
        startService(i);
    }

}
