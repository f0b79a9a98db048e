/*
 * City rows imported from the server, listed in their order_ sequence and displayed by name. The
 * static methods bind the BaseModel helpers to this table, and ScheduleTime stops reference these
 * rows.
 */
package ar.com.talmedex.akoko.db.model;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "City", id = BaseModel.COLUMN_ID)
public class City extends BaseModelName {
    public City() {
    }

    public City(AllResponseDTO.City city) {
        super(city);
    }

    @Override
    public String toString() {
        return name;
    }

    public static Class<? extends BaseModel> getModel() {
        return BaseModel.class;
    }

    /**
     * Sorted by order_ ascending, which is the server-supplied position, not alphabetical order.
     */
    public static List<City> list() {
        return new Select().from(City.class).orderBy("order_").execute();
    }

    public static String getTableName() {
        return BaseModel.getTableName(City.class);
    }

    public static Integer countAll() {
        return BaseModel.countAll(City.class);
    }

    public static Boolean hasData() {
        return BaseModel.hasData(City.class);
    }

    /**
     * Looks a city up by server id, not by the local _id_ row id, and returns null when no row
     * matches. ScheduleTime.create and search() both use it.
     */
    public static City getById(long id) {
        return BaseModel.getById(City.class, id);
    }

    public static void truncate() {
        BaseModel.truncate(City.class);
    }
}
