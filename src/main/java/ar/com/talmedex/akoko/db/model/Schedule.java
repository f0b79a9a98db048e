/*
 * Links a Day and a Tour and owns a set of ScheduleTurn rows. During import, create() resolves
 * both parents by server id, so days and tours must be saved first. get() is where searches start:
 * it finds the schedules for a day and, unless the chosen tour has primeroQuePasa set, for that
 * tour as well.
 */
package ar.com.talmedex.akoko.db.model;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.From;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Schedule", id = BaseModel.COLUMN_ID)
public class Schedule extends BaseModel {

    public Schedule() {
    }

    public Schedule(AllResponseDTO.Schedule schedule) {
        super(schedule);
    }


    public static Schedule create(AllResponseDTO.Schedule it) {
        Schedule schedule = new Schedule(it);
        schedule.day = Day.getById(it.DayId.intValue());
        schedule.tour = Tour.getById(it.TourId.intValue());
        schedule.save();
        return schedule;
    }

    /**
     * Stored as the day's local row id, which is why the joins in get() compare it with the _id_
     * column.
     */
    @Column(name = "day")
    public Day day;

    @Column(name = "tvTour")
    public Tour tour;

    /**
     * Returns the turns whose schedule column points at this row; that column is indexed in
     * ScheduleTurn.
     */
    public List<ScheduleTurn> scheduleTurns() {
        return getMany(ScheduleTurn.class, "schedule");
    }

    /**
     * Both arguments are server ids. The joins match the local row ids stored in Schedule's day
     * and tvTour columns, while the where clauses filter on the server id column.
     */
    public static List<Schedule> get(long dayId, long tourId) {
        // check if is primero que pasa
        Tour tour = Tour.getById(tourId);

        String tDay = Day.getTableName();
        String tSchedule = Schedule.getTableName();
        String tTour = Tour.getTableName();
        // When the tour has primeroQuePasa set, the Tour join and the tour filter are dropped. For
        // example, dayId 2 then returns the schedules of every tour on day 2.
        From select = new Select().from(Schedule.class)
                .innerJoin(Day.class).on(tDay + "." + BaseModel.COLUMN_ID + " = " + tSchedule + ".day");

        // check if primeroQuePasa
        select = tour.primeroQuePasa
                        ? select.where(tDay + ".id = ?", dayId)
                        : select.innerJoin(Tour.class).on(tTour + "." + BaseModel.COLUMN_ID + " = " + tSchedule + ".tvTour")
                            .where(tDay + ".id = ? AND " + tTour + ".id = ?", dayId, tourId);
        return select.execute();
    }

    public static String getTableName() {
        return BaseModel.getTableName(Schedule.class);
    }

    public static Integer countAll() {
        return BaseModel.countAll(Schedule.class);
    }


    public static Boolean hasData() {
        return BaseModel.hasData(Schedule.class);
    }

    public static Schedule getById(long id) {
        return BaseModel.getById(Schedule.class, id);
    }

    @Override
    public String toString() {
        // Needs both tour and day to be set.
        return tour.toString() + " (" + day.toString() + ")";
    }

    public static void truncate() {
        BaseModel.truncate(Schedule.class);
    }
}
