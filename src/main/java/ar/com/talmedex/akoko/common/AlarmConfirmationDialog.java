/*
 * Builds and shows a confirmation dialog for setting an alarm on a trip, with a picker for how
 * many minutes ahead to vibrate. Confirming packs the trip details and the chosen minutes into an
 * Intent and starts AlarmService; cancelling only dismisses the dialog.
 */
package ar.com.talmedex.akoko.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.service.AlarmService;

import java.util.Locale;

public class AlarmConfirmationDialog extends AlertDialog.Builder{

    public AlarmConfirmationDialog(Context context) {
        super(context);

        // Set in the constructor so every dialog shown from this builder gets the same cancel
        // action.
        setNegativeButton(R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
        });
    }

    public void show(String time, String city, String startCity, String tour) {

        final Context context = getContext();

        LayoutInflater inflater = LayoutInflater.from(context);
        View alarmConfirmationView = inflater.inflate(R.layout.dialog_alarm, null);

        NumberPicker numberPicker = alarmConfirmationView.findViewById(R.id.number_picker);

        // The picker holds steps 1 to 11 and shows each as step times 5, so it reads 5 to 55 and
        // the default step 2 shows 10.
        numberPicker.setMaxValue(11);
        numberPicker.setMinValue(1);
        numberPicker.setValue(2);
        numberPicker.setFormatter(value -> "" + (value * 5));

        setMessage(String.format(Locale.getDefault(), getContext().getString(R.string.confirm_alarm), time))
                .setTitle(context.getString(R.string.confirm_alarm_title))
                .setView(alarmConfirmationView)
                .setPositiveButton(context.getString(R.string.yes), (dialog, which) -> {

                    // The picker is looked up in the shown dialog, so this reads the value the
                    // user left it at.
                    NumberPicker numberPickerInDialog = ((Dialog)dialog).findViewById(R.id.number_picker);
                    Intent alarmService = new Intent(context, AlarmService.class);
                    alarmService.putExtra(AlarmService.EXTRA_TIME, time);
                    alarmService.putExtra(AlarmService.EXTRA_CITY, city);
                    alarmService.putExtra(AlarmService.EXTRA_START_CITY, startCity);
                    alarmService.putExtra(AlarmService.EXTRA_TOUR, tour);
                    // Converts the step to minutes the same way the formatter does, e.g. step 3
                    // sends 15.
                    alarmService.putExtra(AlarmService.EXTRA_VIBRATE_AT, numberPickerInDialog.getValue() * 5);
                    context.startService(alarmService);

                }).show();

    }

}
