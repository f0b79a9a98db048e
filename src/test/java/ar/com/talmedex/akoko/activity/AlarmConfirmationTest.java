/*
 * Checks the alarm button on ResultActivity's rows, using the imported stub data with the clock
 * moved near noon. A departure that has already left is dimmed and can't be clicked. A later one
 * opens a picker for how early to vibrate, then starts AlarmService with the row's time, cities
 * and tour. When AlarmService is reported as already running, a warning dialog comes first, and
 * confirming it sends a cancel before the new question is asked.
 */
package ar.com.talmedex.akoko.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.TestSupport;
import ar.com.talmedex.akoko.common.adapter.ResultAdapter.ResultViewHolder;
import ar.com.talmedex.akoko.service.AlarmService;

import java.util.Collections;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmConfirmationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Data is imported before the lookups by id in ResultActivityTest.open. The rows at positions
     * 1, 2 and 3 are expected to leave at 12:00, 17:00 and 21:00.
     */
    private RecyclerView open() throws Exception {
        TestSupport.importData(app);
        TestSupport.setLocalTimeNearNoon();
        return ResultActivityTest.open(1, 2, 1, 3).results;
    }

    /**
     * Runs the main-looper work posted by a dialog click, so the started service is recorded
     * before the test reads it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A future departure's alarm button asks how early to vibrate and starts AlarmService with the row's data. */
    @Test
    public void settingAnAlarmStartsTheAlarmService() throws Exception {
        RecyclerView list = open();
        // With the local hour at 12, the 12:00 row counts as past and the 17:00 row as ahead.
        ResultViewHolder past = (ResultViewHolder) list.findViewHolderForAdapterPosition(1);
        ResultViewHolder future = (ResultViewHolder) list.findViewHolderForAdapterPosition(2);
        assertEquals("12:00", past.tvTitleFromTime.getText().toString());
        assertFalse(past.btnSetAlarm.isClickable());
        assertEquals(0.5f, past.btnSetAlarm.getAlpha(), 0);
        assertEquals("17:00", future.tvTitleFromTime.getText().toString());
        assertTrue(future.btnSetAlarm.isClickable());
        assertEquals(1f, future.btnSetAlarm.getAlpha(), 0);

        future.btnSetAlarm.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        assertEquals(1, picker.getMinValue());
        assertEquals(11, picker.getMaxValue());
        assertEquals(2, picker.getValue());
        // The picker shows its label in an EditText child. The loop keeps the last one found, and
        // a picker without one fails on null below.
        EditText shown = null;
        for (int i = 0; i < picker.getChildCount(); i++) {
            if (picker.getChildAt(i) instanceof EditText) shown = (EditText) picker.getChildAt(i);
        }
        assertEquals("10", shown.getText().toString());
        // The asserted pairs (value 2 shown as 10, value 3 sent as VIBRATE_AT 15) tie a picker
        // value to its minutes.
        picker.setValue(3);
        dialog.getButton(BUTTON_POSITIVE).performClick();
        idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());
        assertEquals("17:00", started.getStringExtra("TIME"));
        assertEquals("San Pedro", started.getStringExtra("CITY"));
        assertEquals("Villa Norte", started.getStringExtra("START_CITY"));
        assertEquals("Expreso", started.getStringExtra("TOUR"));
        assertEquals(15, started.getIntExtra("VIBRATE_AT", 0));
    }

    /** With an alarm running, a tap warns first; confirming cancels that alarm, then asks for the new one. */
    @Test
    public void replacingARunningAlarmWarnsAndCancelsIt() throws Exception {
        // A fake running-service entry for AlarmService, so the app's running check sees an alarm
        // in progress.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AlarmService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        open().findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.list_item_set_alarm).performClick();

        // The warning is a support-library dialog, so it is fetched through ShadowDialog;
        // ShadowAlertDialog.getLatestAlertDialog returns framework AlertDialogs.
        android.support.v7.app.AlertDialog warning = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        warning.getButton(BUTTON_POSITIVE).performClick();
        idle();

        // After the cancel intent, the newest framework dialog is the vibrate question for the
        // tapped 21:00 row.
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("CANCEL", false));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("21:00"));
    }
}
