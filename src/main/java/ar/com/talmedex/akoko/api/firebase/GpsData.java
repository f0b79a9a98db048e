/*
 * Plain data holders for a GPS trip record and its position fixes, read from and written to
 * Firebase through DataSnapshot.getValue, which needs the public fields and the no-argument
 * constructors.
 */
package ar.com.talmedex.akoko.api.firebase;

import java.util.HashMap;

public class GpsData {

    public Long createdAt;
    public String startCity;
    public HashMap<String, Object> points;
    public String time;

    public GpsData() {
        // Default constructor required for calls to DataSnapshot.getValue(GpsData.class)
    }

    public GpsData(Long createdAt, String startCity, String time) {
        this.createdAt = createdAt;
        this.startCity = startCity;
        // Starts as an empty map so points can be added by key right after construction instead of
        // finding null.
        this.points = new HashMap<>();
        this.time = time;
    }

    /**
     * One position fix: latitude, longitude and a numeric time value, all boxed so a missing child
     * reads as null.
     */
    public static class GpsPointData {
        public Double lat;
        public Double lng;
        public Long time;

        public GpsPointData() {
            // Default constructor required for calls to DataSnapshot.getValue(GpsData.GpsPointData.class)
        }

        public GpsPointData(Double lat, Double lng, Long time) {
            this.lat = lat;
            this.lng = lng;
            this.time = time;
        }
    }

}
