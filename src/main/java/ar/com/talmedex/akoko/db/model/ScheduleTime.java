/*
 * Stores each stop of a turn as a city paired with a time, and answers route searches over those
 * stops. search() takes a day, a tour and two cities, walks every turn of the matching schedules,
 * and pairs a departure stop with a later arrival stop in the same turn. The pairs are wrapped in
 * SchedulesTimes together with their turn, sorted by departure time and emitted once.
 * getCurrentScheduleTime then picks the next departure from that sorted list.
 */
package ar.com.talmedex.akoko.db.model;

import android.support.v4.util.Pair;
import android.util.Log;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;
import ar.com.talmedex.akoko.common.AsyncRunner;
import ar.com.talmedex.akoko.common.Utils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Table(name = "ScheduleTime", id = BaseModel.COLUMN_ID)
public class ScheduleTime extends BaseModel {

    public static String TAG = "ScheduleTime";
    public ScheduleTime() {
    }

    public ScheduleTime(AllResponseDTO.ScheduleTime scheduleTime) {
        super(scheduleTime);
        time = scheduleTime.time;
    }

    /**
     * Resolves the city and the turn by server id, so both tables must be imported first; an id
     * with no saved row leaves that reference null.
     */
    public static ScheduleTime create(AllResponseDTO.ScheduleTime it) {
        ScheduleTime scheduleTime = new ScheduleTime(it);
        scheduleTime.city = City.getById(it.CityId.intValue());
        scheduleTime.scheduleTurn = ScheduleTurn.getById(it.ScheduleTurnId.intValue());
        scheduleTime.save();
        return scheduleTime;
    }

    public static Integer countAll() {
        return BaseModel.countAll(ScheduleTime.class);
    }

    public static Boolean hasData() {
        return BaseModel.hasData(ScheduleTime.class);
    }

    /**
     * Time as an integer read as up to four digits, hours then minutes, for example 730.
     */
    @Column(name = "time_")
    public Integer time;

    public String getTime() {
        // Padding to four digits lets the split work for early hours: 730 becomes 0730 and then
        // 07:30.
        String time = String.format(Locale.ENGLISH, "%04d", this.time);
        return time.substring(0, 2) + ":" + time.substring(2, 4);
    }

    @Column(name = "city")
    public City city;

    /**
     * Indexed because ScheduleTurn.scheduleTimes() looks stops up by this column.
     */
    @Column(name = "scheduleTurn", index = true)
    public ScheduleTurn scheduleTurn;

    public static ScheduleTime getById(long id) {
        return BaseModel.getById(ScheduleTime.class, id);
    }

    public static void truncate() {
        BaseModel.truncate(ScheduleTime.class);
    }

    public static String getTableName() {
        return BaseModel.getTableName(ScheduleTime.class);
    }

    /**
     * All ids are server ids. The work runs inside an AsyncRunner, and an error is rethrown
     * wrapped in a RuntimeException.
     */
    public static AsyncRunner<List<SchedulesTimes>> search(long idCityFrom, long idCityTo, long idDay, long idTour) {
        AsyncRunner<List<SchedulesTimes>> result = new AsyncRunner<>(emitter -> {
            Log.d(TAG, "search: Start search");
            City cityFrom = City.getById(idCityFrom);
            City cityTo = City.getById(idCityTo);

            List<Schedule> schedules = Schedule.get(idDay, idTour);
            List<SchedulesTimes> schedulesTimes = new ArrayList<>();

            for (Schedule schedule : schedules) {
                for (ScheduleTurn scheduleTurn : schedule.scheduleTurns()) {
                    // indexFrom records where the departure city was last seen in this turn's
                    // list, so the list order decides the direction of travel.
                    int index = 0, indexFrom = -1;
                    ScheduleTime scheduleTimeFrom = null;
                    for (ScheduleTime scheduleTime : scheduleTurn.scheduleTimes()) {
                        if (cityFrom.equals(scheduleTime.city)) {
                            indexFrom = index;
                            scheduleTimeFrom = scheduleTime;
                        }
                        // The first arrival-city match ends the scan of this turn. With stops A,
                        // B, C and a search from A to C, indexFrom is 0 and index is 2, so the
                        // pair is added. From C to A, A is met first with no departure seen, and
                        // nothing is added. If both cities are the same, indexFrom equals index,
                        // and nothing is added.
                        if (cityTo.equals(scheduleTime.city)) {
                            if (scheduleTimeFrom != null && indexFrom > -1 && indexFrom < index) {
                                schedulesTimes.add(new SchedulesTimes(scheduleTimeFrom, scheduleTime, scheduleTurn));
                            }
                            break;
                        }
                        index++;
                    }
                }
            }
            // Sorted by ascending departure time, an order that getCurrentScheduleTime relies on.
            Collections.sort(schedulesTimes, (a, b) -> a.getFrom().time.compareTo(b.getFrom().time));
            Log.d(TAG, "search: result size:" + schedulesTimes.size());
            emitter.onNext(schedulesTimes);
            emitter.onComplete();
        });
        result.onError((throwable -> { throw new RuntimeException(throwable); }));
        return result;
    }

    /**
     * A nested pair: first holds the departure and arrival stops, and second holds the turn they
     * belong to.
     */
    public static class SchedulesTimes extends Pair<Pair<ScheduleTime, ScheduleTime>, ScheduleTurn> {
        public SchedulesTimes(Pair<ScheduleTime, ScheduleTime> schedulesTimes, ScheduleTurn scheduleTurn) {
            super(schedulesTimes, scheduleTurn);
        }
        public SchedulesTimes(ScheduleTime scheduleTimeFrom, ScheduleTime scheduleTimeTo, ScheduleTurn scheduleTurn) {
            this(new Pair<>(scheduleTimeFrom, scheduleTimeTo), scheduleTurn);
        }

        public ScheduleTime getFrom() {
            return this.first.first;
        }

        public ScheduleTime getTo() {
            return this.first.second;
        }

        public ScheduleTurn getTurn() {
            return this.second;
        }
    }

    /**
     * Returns the first entry whose departure time is not before the current value, or null if
     * every departure is earlier. For example, a current value of 1015 against departures 900,
     * 1000 and 1030 returns 1030. The list must already be sorted, as search() leaves it.
     */
    public static ScheduleTime getCurrentScheduleTime(List<SchedulesTimes> schedulesTimes) {
        Integer current = Utils.currentTime();
        Log.d(TAG, "getCurrentScheduleTime: currentTime=" + current);
        for (SchedulesTimes schedulesTime : schedulesTimes) {
            ScheduleTime scheduleTime = schedulesTime.getFrom();
            if (current.compareTo(scheduleTime.time) <= 0) {
                return scheduleTime;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // Renders as, for example, 07:30 (name); city must be set.
        return getTime() + " (" + city.toString() + ")";
    }
}
