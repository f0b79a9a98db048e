/*
 * Feeds a RecyclerView with schedule rows, each showing a from and a to stop with their times, the
 * tour and the turn's stops. At construction it asks ScheduleTime for the current schedule entry,
 * then uses it to highlight the matching row and to report that row's position; alarm button taps
 * go back to the SetAlarmClickListener passed in by the caller.
 */
package ar.com.talmedex.akoko.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.common.Utils;
import ar.com.talmedex.akoko.db.model.ScheduleTime;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.Date;
import java.util.List;

public class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultViewHolder> {

    private static final String TAG = "ResultAdapter";

    private Context context;
    private List<ScheduleTime.SchedulesTimes> scheduleTimes;
    private SetAlarmClickListener alarmClickListener;
    /**
     * Computed once in the constructor; it is not refreshed as the clock moves or when the list
     * changes.
     */
    private ScheduleTime currentTime;

    public ResultAdapter(Context context, SetAlarmClickListener setAlarmClickListener, List<ScheduleTime.SchedulesTimes> scheduleTimes) {
        this.context = context;
        this.scheduleTimes = scheduleTimes;
        this.currentTime = ScheduleTime.getCurrentScheduleTime(scheduleTimes);
        this.alarmClickListener = setAlarmClickListener;
        Log.d(TAG, "ResultAdapter: currentTime: " + currentTime);
    }

    @Override
    public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        LayoutInflater inflater =  LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;
        // The parent is passed for layout parameters, but attaching is left to RecyclerView, which
        // adds the row itself.
        View itemView = inflater.inflate(R.layout.list_item_result, parent, shouldAttachToParentImmediately);

        return new ResultViewHolder(alarmClickListener, itemView);
    }

    @Override
    public void onBindViewHolder(ResultViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: position: " + position);

        ScheduleTime.SchedulesTimes scheduleTime = scheduleTimes.get(position);
        boolean isSelected = false;
        // A row is highlighted only when its from stop equals the current schedule entry; with no
        // current entry no row is.
        if (currentTime != null) {
            isSelected = currentTime.equals(scheduleTime.getFrom());
        }
        holder.bind(scheduleTime, isSelected);
    }

    @Override
    public int getItemCount() {
        return scheduleTimes.size();
    }

    /**
     * Returns the index of the first row whose from stop matches the current entry, or 0 when
     * there is no entry or no match, e.g. a match in the fourth row returns 3.
     */
    public int getCurrentTimePosition() {
        int position = 0;

        if(currentTime != null) {
            for (ScheduleTime.SchedulesTimes scheduleTime:scheduleTimes) {
                if(currentTime.equals(scheduleTime.getFrom())) {
                    return position;
                }
                position++;
            }
        }

        return 0;
    }

    public class ResultViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.list_item_title_from_time)
        public TextView tvTitleFromTime;

        @BindView(R.id.list_item_title_from_city)
        public TextView tvTitleFromCity;

        @BindView(R.id.list_item_title_to_city)
        public TextView tvTitleToCity;

        @BindView(R.id.list_item_title_to_time)
        public TextView tvTitleToTime;

        @BindView(R.id.list_item_desc)
        public TextView tvDescription;

        @BindView(R.id.list_item_tour)
        public TextView tvTour;

        @BindView(R.id.list_item_set_alarm)
        public ImageButton btnSetAlarm;

        /**
         * Kept at bind time because holders are reused; the click must report the entry shown now,
         * not the one first bound.
         */
        private ScheduleTime.SchedulesTimes boundScheduleTime;
        private SetAlarmClickListener alarmClickListener;

        public ResultViewHolder(SetAlarmClickListener setAlarmClickListener, View itemView) {
            super(itemView);

            this.alarmClickListener = setAlarmClickListener;

            ButterKnife.bind(this, itemView);
        }

        public void bind(ScheduleTime.SchedulesTimes scheduleTime, boolean selected) {

            setCityTime(tvTitleFromTime, tvTitleFromCity, scheduleTime.getFrom());
            setCityTime(tvTitleToTime, tvTitleToCity, scheduleTime.getTo());

            tvDescription.setText(scheduleTime.getTurn().schedule.tour.toString());

            // Joins the turn's stops with " > ", so stops A, B and C show as A > B > C.
            boolean first = true;
            StringBuilder stationsDesc = new StringBuilder();
            List<ScheduleTime> stations = scheduleTime.getTurn().scheduleTimes();
            for (ScheduleTime s: stations) {
                if(first) {
                    first = false;
                } else {
                    stationsDesc.append(" > ");
                }
                stationsDesc.append(s);
            }

            tvTour.setText(stationsDesc.toString());

            if(selected) {
                // Both branches set a color because a reused holder may still carry the highlight
                // from an earlier row.
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.listSelected));
            } else {
                itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAppBackground));
            }

            boundScheduleTime = scheduleTime;

            final Date currentDate = Utils.currentDateTime();
            final Date fromDate = Utils.parseDateTime(scheduleTime.getFrom().getTime());

            // Validate if the setAlarm button must be available or not
            if(fromDate == null || currentDate == null || currentDate.compareTo(fromDate) >= 0) {
                // Dimmed and not clickable when the departure is at or before the current minute,
                // or when either time failed to parse; only hour and minute are compared, so an
                // 08:00 row counts as past at 09:00.
                btnSetAlarm.setAlpha(0.5f);
                btnSetAlarm.setClickable(false);
            } else {
                btnSetAlarm.setAlpha(1.0f);
                btnSetAlarm.setClickable(true);
            }

        }

        private void setCityTime(TextView textViewTime, TextView textViewCity, ScheduleTime scheduleTime) {
            textViewTime.setText(scheduleTime.getTime());
            textViewCity.setText(scheduleTime.city.toString());
        }

        @OnClick(R.id.list_item_set_alarm)
        void alarmClicked() {
            // Called by the view binding's click listener; passes on the entry this holder last
            // bound.
            alarmClickListener.onSetAlarmClicked(boundScheduleTime);
        }

    }

    /**
     * Receives the schedule entry whose alarm button was tapped.
     */
    public interface SetAlarmClickListener {
        void onSetAlarmClicked(ScheduleTime.SchedulesTimes scheduleTime);
    }

}
