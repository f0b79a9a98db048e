/*
 * Shows the departures between two cities for a given day and tour, and lets the user set an alarm
 * for one. It is opened through createInstance, which puts four ids into the intent. onCreate
 * reads them back and runs ScheduleTime.search behind a progress dialog. Results fill a
 * RecyclerView that scrolls near the current time, or a message shows when nothing matches. An
 * alarm click first checks whether AlarmService is already running. If it is, a warning dialog
 * must be confirmed, which cancels the service before the confirmation dialog opens.
 */
package ar.com.talmedex.akoko.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.common.AlarmConfirmationDialog;
import ar.com.talmedex.akoko.common.Constants;
import ar.com.talmedex.akoko.common.Utils;
import ar.com.talmedex.akoko.common.adapter.ResultAdapter;
import ar.com.talmedex.akoko.db.model.City;
import ar.com.talmedex.akoko.db.model.Day;
import ar.com.talmedex.akoko.db.model.ScheduleTime;
import ar.com.talmedex.akoko.db.model.Tour;
import ar.com.talmedex.akoko.service.AlarmService;

import butterknife.BindView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class ResultActivity extends BaseActivity 
        implements ResultAdapter.SetAlarmClickListener {

    @BindView(R.id.result_toolbar)
    Toolbar toolbar;

    @BindView(R.id.result_tv_message)
    TextView tvMessage;

    @BindView(R.id.result_rv_results)
    RecyclerView results;

    /**
     * Built once with only its message and "no" button. The "yes" button is attached on each show
     * so it uses that click's values.
     */
    private AlertDialog.Builder alarmConfirmationWarningDialog;
    private AlarmConfirmationDialog alarmConfirmationDialog;

    @Override
    protected int getLayoutId() { return R.layout.activity_result; }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdView mAdView = findViewById(R.id.result_adView);

        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }

        // The extras must exist, so the activity has to be started through createInstance.
        prepareList(getIntent().getExtras());
        initToolbar();
        initAlarmConfimationDialog();

    }

    private void prepareList(Bundle extras) {

        // Bundle.getLong gives 0 for a missing key, so a missing id is passed to the search as 0.
        long originCity = extras.getLong("from");
        long destinCity = extras.getLong("to");
        long day = extras.getLong("day");
        long tourId = extras.getLong("tour");

        ProgressDialog loading = ProgressDialog.show(this, getString(R.string.building), getString(R.string.building_results));

        // The search result goes to processList, and the progress dialog is dismissed when the
        // search completes.
        ScheduleTime.search(originCity, destinCity, day, tourId)
                .onNext(this::processList)
                .onComplete(loading::dismiss)
                .run();

    }

    private void processList(List<ScheduleTime.SchedulesTimes> schedules) {

        // An empty result makes only the message visible, and no adapter is created.
        if (schedules.size() == 0) {
            tvMessage.setVisibility(View.VISIBLE);
        } else {
            results.setVisibility(View.VISIBLE);

            ResultAdapter adapter = new ResultAdapter(this, this, schedules);
            results.setLayoutManager(new LinearLayoutManager(this));
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            results.addItemDecoration(dividerItemDecoration);
            results.setAdapter(adapter);

            // Scrolls to two rows before the one nearest the current time, so some earlier
            // departures stay in view. Example: position 5 scrolls to 3. Position 1 gives -1,
            // which is clamped to 0.
            int pos = adapter.getCurrentTimePosition() - Constants.RESULT_LIST.POSITION_FIX;

            if (pos < 0) pos = 0;
            results.scrollToPosition(pos);

        }

    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        // setSupportActionBar above guarantees an action bar here. The up arrow simply finishes
        // this activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> finish());
    }

    private void initAlarmConfimationDialog() {

        alarmConfirmationWarningDialog = new AlertDialog.Builder(this)
            .setMessage("Hay una alarma programada, si programas una nueva se cancelará. ¿Estás seguro?")
            .setNegativeButton(R.string.no, (dialog, whichButton) -> {
                dialog.dismiss();
            });

        alarmConfirmationDialog = new AlarmConfirmationDialog(this);

    }

    /**
     * Stores only the ids, under the same four keys that prepareList reads.
     */
    public static void createInstance(Context context, City origin, City dest, Day day, Tour tour) {

        Intent i = new Intent(context, ResultActivity.class);

        i.putExtra("from", origin.id);
        i.putExtra("to", dest.id);
        i.putExtra("day", day.id);
        i.putExtra("tour", tour.id);

        context.startActivity(i);

    }

    /**
     * Collects the departure time, both city names and the tour name for the dialogs.
     */
    @Override
    public void onSetAlarmClicked(ScheduleTime.SchedulesTimes schedulesTimes) {

        //Send data for confirmation
        String timeTo = schedulesTimes.getFrom().getTime();
        String dest = schedulesTimes.getTo().city.toString();
        String origin = schedulesTimes.getFrom().city.toString();
        String tourName = schedulesTimes.getTurn().schedule.tour.name;

        // An alarm service that is already running means an alarm is set. The new one must be
        // confirmed against that alarm first.
        if (Utils.isServiceRunning(this, AlarmService.class)) {
            showAlarmConfirmationWithWarning(timeTo, dest, origin, tourName);
        } else {
            alarmConfirmationDialog.show(timeTo, dest, origin, tourName);
        }

    }

    private void showAlarmConfirmationWithWarning(String timeTo, String dest,
                                                  String origin, String tourName) {

        // Each call replaces the positive-button listener, so confirming cancels the running alarm
        // and then opens the dialog for the row just clicked.
        alarmConfirmationWarningDialog
                .setPositiveButton(R.string.yes, (dialog, whichButton) -> {

                    stopAlarmService();
                    alarmConfirmationDialog.show(timeTo, dest, origin, tourName);

                })
                .show();

    }

    /**
     * Cancels by sending AlarmService an intent with CANCEL=true, not by calling stopService.
     */
    private void stopAlarmService() {
        Intent i = new Intent(this, AlarmService.class);
        i.putExtra(AlarmService.EXTRA_CANCEL, true);
        startService(i);
    }

}
