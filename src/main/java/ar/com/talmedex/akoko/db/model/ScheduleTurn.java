/*
 * One run of a Schedule, identified by a turn number, holding its stops as ScheduleTime rows.
 * Import creates turns after schedules and before times, because create() links each turn to its
 * parent schedule by server id and the times then link back to the turns.
 */
package ar.com.talmedex.akoko.db.model;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "ScheduleTurn", id = BaseModel.COLUMN_ID)
public class ScheduleTurn extends BaseModel {
    public ScheduleTurn() {
    }

    public ScheduleTurn(AllResponseDTO.ScheduleTurn scheduleTurn) {
        super(scheduleTurn);
        turn = scheduleTurn.turn;
    }

    public static ScheduleTurn create(AllResponseDTO.ScheduleTurn it) {
        ScheduleTurn scheduleTurn = new ScheduleTurn(it);
        // A server id with no saved schedule leaves this reference null.
        scheduleTurn.schedule = Schedule.getById(it.ScheduleId.intValue());
        scheduleTurn.save();
        return scheduleTurn;
    }

    public static Integer countAll() {
        return BaseModel.countAll(ScheduleTurn.class);
    }

    public static Boolean hasData() {
        return BaseModel.hasData(ScheduleTurn.class);
    }

    @Column(name = "turn")
    public Integer turn;

    /**
     * Indexed because Schedule.scheduleTurns() filters on it.
     */
    @Column(name = "schedule", index = true)
    public Schedule schedule;

    public static ScheduleTurn getById(long id) {
        return BaseModel.getById(ScheduleTurn.class, id);
    }

    public static String getTableName() {
        return BaseModel.getTableName(ScheduleTurn.class);
    }

    public static void truncate() {
        BaseModel.truncate(ScheduleTurn.class);
    }

    /**
     * Returns the stops whose scheduleTurn column points at this row. search() reads them in the
     * returned order to decide which city comes first.
     */
    public List<ScheduleTime> scheduleTimes() {
        return getMany(ScheduleTime.class, "scheduleTurn");
    }

    @Override
    public String toString() {
        // A missing turn number prints as an empty string rather than "null".
        return turn == null ? "" : turn.toString();
    }
}
