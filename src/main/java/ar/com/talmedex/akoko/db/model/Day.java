/*
 * Day rows imported from the server, listed by order_ and shown by name. Schedule rows reference
 * them, and Schedule.get filters on their server id.
 */
package ar.com.talmedex.akoko.db.model;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Day", id = BaseModel.COLUMN_ID)
public class Day extends BaseModelName {

    public Day() {
    }

    public Day(AllResponseDTO.Day day) {
        super(day);
    }

    @Override
    public String toString() {
        return name;
    }


    /**
     * Ordered by order_ ascending, not by name.
     */
    public static List<Day> list() {
        return new Select().from(Day.class).orderBy("order_").execute();
    }


    public static Integer countAll() {
        return BaseModel.countAll(Day.class);
    }

    public static Boolean hasData() {
        return BaseModel.hasData(Day.class);
    }

    /**
     * Takes a server id. Schedule.create calls it during import, so days must be saved before
     * schedules.
     */
    public static Day getById(long id) {
        return BaseModel.getById(Day.class, id);
    }

    public static String getTableName() {
        return BaseModel.getTableName(Day.class);
    }

    public static void truncate() {
        BaseModel.truncate(Day.class);
    }
}
