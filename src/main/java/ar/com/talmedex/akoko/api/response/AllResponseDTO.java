/*
 * Response body holding a version string and one list per table, whose rows refer to each other by
 * integer id: a schedule names a day and a tour, a turn names a schedule and carries a turn
 * number, and a schedule time names a city and a turn.
 */
package ar.com.talmedex.akoko.api.response;

import java.util.List;

public class AllResponseDTO extends BaseResponseDTO {

    public class City extends BaseNameFormat {

    }

    public class Day extends BaseNameFormat {

    }

    public class Tour extends BaseNameFormat {

        public Boolean primeroQuePasa;

    }

    public class Schedule extends BaseFormat {

        public Integer DayId;
        public Integer TourId;

    }

    public class ScheduleTurn extends BaseFormat {

        public Integer ScheduleId;
        public Integer turn;

    }

    public class ScheduleTime extends BaseFormat {

        public Integer CityId;
        public Integer ScheduleTurnId;
        public Integer time;

    }

    /**
     * Shared by rows that carry a display name and a sort order on top of their id.
     */
    public abstract class BaseNameFormat extends BaseFormat {

        public String name;
        public Integer order;

    }

    public abstract class BaseFormat {

        public Integer id;

    }

    public String version;

    public List<AllResponseDTO.City> city;

    public List<AllResponseDTO.Day> day;

    public List<AllResponseDTO.Schedule> schedule;

    public List<AllResponseDTO.ScheduleTime> scheduleTime;

    public List<AllResponseDTO.ScheduleTurn> scheduleTurn;

    public List<AllResponseDTO.Tour> tour;

}
