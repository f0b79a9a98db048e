/*
 * Tour rows imported from the server, listed by order_ and shown by name. Besides the name, each
 * tour carries the primeroQuePasa flag, which Schedule.get reads to decide whether schedules are
 * filtered by tour at all.
 */
package ar.com.talmedex.akoko.db.model;

import ar.com.talmedex.akoko.api.response.AllResponseDTO;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Tour", id = BaseModel.COLUMN_ID)
public class Tour extends BaseModelName {
    public Tour() {
    }

    public Tour(AllResponseDTO.Tour tour) {
        super(tour);
        primeroQuePasa = tour.primeroQuePasa;
    }

    /**
     * Indexed because getPrimeroQuePasa filters on this column.
     */
    @Column(index = true, name = "primero_que_pasa")
    public Boolean primeroQuePasa;

    @Override
    public String toString() {
        return name;
    }

    public static List<Tour> list() {
        return new Select().from(Tour.class).orderBy("order_").execute();
    }

    /**
     * Returns one tour with the flag set, or null when no tour has it.
     */
    public static Tour getPrimeroQuePasa() {
        return new Select().from(Tour.class).where("primero_que_pasa = ?", true).executeSingle();
    }

    public static Integer countAll() {
        return BaseModel.countAll(Tour.class);
    }

    public static Boolean hasData() {
        return BaseModel.hasData(Tour.class);
    }




    public static void truncate() {
        BaseModel.truncate(Tour.class);
    }

    public static String getTableName() {
        return BaseModel.getTableName(Tour.class);
    }


    /**
     * Looks a tour up by server id. Schedule.create uses it during import, and Schedule.get reads
     * primeroQuePasa from the result.
     */
    public static Tour getById(long id) {
        return BaseModel.getById(Tour.class, id);
    }
}
