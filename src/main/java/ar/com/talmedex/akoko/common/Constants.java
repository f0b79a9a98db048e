/*
 * Groups fixed strings and numbers by use: error and warning codes, SharedPreferences names and
 * keys, saved-state keys and a result list setting, all as static members of non-instantiable
 * nested classes.
 */
package ar.com.talmedex.akoko.common;

public final class Constants {

    public static final class ERR {

        public static final String UNKNOWN = "[E1]";
        public static final String INIT_APP = "[E2]";
        public static final String SERVER_CONNECTION = "[E3]";

    }

    public static final class WARN {

        public static final String SERVER_CONNECTION = "[W1]";

    }

    /**
     * KEY is the SharedPreferences file name; Utils.shouldShowTutorial opens the same file.
     */
    public static final class DB {

        public static final String VERSION = "version";
        public static final String LAST_CHECK = "last-check";
        public static final String APP_VERSION = "app-version";
        public static final String KEY = "db";

    }

    public static final class SAVE_STATE {

        public static final String KEY = "save-state";
        public static final String FROM_KEY = "from";
        public static final String TO_KEY = "to";
        public static final String TOUR_KEY = "tour";
        public static final String DAY_KEY = "day";

    }

    public static final class RESULT_LIST {

        public static final int POSITION_FIX = 2;

    }

}
