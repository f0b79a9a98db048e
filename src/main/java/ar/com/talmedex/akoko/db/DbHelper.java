/*
 * Fetches the full data set through ApiHelper and rebuilds the local ActiveAndroid tables from it,
 * reporting progress as percentages. initDB wraps the fetch in an AsyncRunner. When the data
 * arrives, doImport runs inside a second AsyncRunner, and that runner's progress values, error and
 * completion are forwarded to the caller's emitter. The static currentProgress is shared by every
 * instance and marks an import in progress, so an overlapping call only reports progress.
 * isInitialized and getVersion let callers decide whether an import is needed; the version string
 * is kept in private SharedPreferences.
 */
package ar.com.talmedex.akoko.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ar.com.talmedex.akoko.api.ApiHelper;
import ar.com.talmedex.akoko.api.response.AllResponseDTO;
import ar.com.talmedex.akoko.common.AsyncRunner;
import ar.com.talmedex.akoko.common.Constants;
import ar.com.talmedex.akoko.db.model.City;
import ar.com.talmedex.akoko.db.model.Day;
import ar.com.talmedex.akoko.db.model.Schedule;
import ar.com.talmedex.akoko.db.model.ScheduleTime;
import ar.com.talmedex.akoko.db.model.ScheduleTurn;
import ar.com.talmedex.akoko.db.model.Tour;

import com.activeandroid.ActiveAndroid;

import io.reactivex.ObservableEmitter;

public class DbHelper {

    private static final String TAG = "DbHelper";

    /**
     * Milestones emitted after each import stage. They rise from 5 to 90 and 100 is never emitted,
     * so the completion signal, not a value, marks the end.
     */
    public static final Integer PERCENT_START_IMPORT = 5;
    public static final Integer PERCENT_TRUNCATE = 10;
    public static final Integer PERCENT_CITY = 20;
    public static final Integer PERCENT_DAY = 35;
    public static final Integer PERCENT_TOUR = 40;
    public static final Integer PERCENT_SCHEDULE = 50;
    public static final Integer PERCENT_SCHEDULE_TURN = 60;
    public static final Integer PERCENT_SCHEDULE_TIME = 90;
    /**
     * Null when no import is running, otherwise the last milestone reached. Because it is static,
     * it is shared by all DbHelper instances and guards against overlapping imports.
     */
    public static Integer currentProgress = null;
    private ApiHelper apiHelper;
    private Context context;

    public DbHelper(Context context) {
        this.context = context;
        this.apiHelper = new ApiHelper(context);
    }

    /**
     * Only City, Day and Tour are counted, so this can return true while the schedule tables are
     * still empty.
     */
    public Boolean isInitialized() {
        return City.hasData() && Day.hasData() && Tour.hasData();
    }

    /**
     * Errors from the fetch and from the import both reach the returned runner's error path.
     * Completion is forwarded only from the inner import runner.
     */
    public AsyncRunner<Integer> initDB() {
        return new AsyncRunner<Integer>((emitter) ->
            apiHelper.getAll().onNext((data -> new AsyncRunner<Integer>((e) -> doImport(e, data))
                    .onNext((p) -> emitter.onNext(p))
                    .onError((e) -> emitter.onError(e))
                    .onComplete(() -> emitter.onComplete())
                    .run()))
                    .onError((e) -> emitter.onError(e))
                    .run());
    }



    private void doImport(ObservableEmitter<Integer> emitter, AllResponseDTO data) {
        Log.d(TAG, "doImport: currentProgress=" + currentProgress);
        Integer lastProgress = currentProgress;
        // A non-null value means an import is already under way. This call then reports that
        // import's last milestone and returns without touching the database and without signalling
        // completion.
        if (lastProgress == null) {
            // Claimed before any work, so a second call that arrives mid-import takes the else
            // branch.
            currentProgress = 0;
            emitter.onNext(PERCENT_START_IMPORT);
            ActiveAndroid.beginTransaction();
            try {
                // Tables are emptied children first: times reference turns and cities, turns
                // reference schedules, and schedules reference days and tours. Inserts then run
                // parents first, because each create() looks its parents up by server id with
                // getById, and a parent that is not yet saved leaves the reference null.
                Log.d(TAG, "doImport: start");
                // truncate
                ScheduleTime.truncate();
                ScheduleTurn.truncate();
                Schedule.truncate();
                Day.truncate();
                Tour.truncate();
                City.truncate();
                emitter.onNext(PERCENT_TRUNCATE);
                currentProgress = PERCENT_TRUNCATE;
                // import

                for (AllResponseDTO.City it : data.city) {
                    new City(it).save();
                }
                Log.d(TAG, "doImport: City finish");
                emitter.onNext(PERCENT_CITY);
                currentProgress = PERCENT_CITY;

                for (AllResponseDTO.Day it : data.day) {
                    new Day(it).save();
                }
                Log.d(TAG, "doImport: Day finish");
                emitter.onNext(PERCENT_DAY);
                currentProgress = PERCENT_DAY;

                for (AllResponseDTO.Tour it : data.tour) {
                    new Tour(it).save();
                }
                Log.d(TAG, "doImport: Tour finish");
                emitter.onNext(PERCENT_TOUR);
                currentProgress = PERCENT_TOUR;

                for (AllResponseDTO.Schedule it : data.schedule) {
                    Schedule.create(it);
                }
                Log.d(TAG, "doImport: Schedule finish");
                emitter.onNext(PERCENT_SCHEDULE);
                currentProgress = PERCENT_SCHEDULE;

                for (AllResponseDTO.ScheduleTurn it : data.scheduleTurn) {
                    ScheduleTurn.create(it);
                }
                Log.d(TAG, "doImport: ScheduleTurn finish");
                emitter.onNext(PERCENT_SCHEDULE_TURN);
                currentProgress = PERCENT_SCHEDULE_TURN;

                for (AllResponseDTO.ScheduleTime it : data.scheduleTime) {
                    ScheduleTime.create(it);
                }
                Log.d(TAG, "doImport: ScheduleTime finish");
                emitter.onNext(PERCENT_SCHEDULE_TIME);
                currentProgress = PERCENT_SCHEDULE_TIME;

                // update version
                setVersion(data.version);

                // The version is stored just before the commit; apply() writes it asynchronously.
                ActiveAndroid.setTransactionSuccessful();
                emitter.onComplete();
            } catch (Exception e) {
                Log.e(TAG, "doImport: import error", e);
                // The cause is wrapped so subscribers can tell an import failure apart from a
                // fetch failure.
                emitter.onError(new ImportErrorException(e));
            } finally {
                // If setTransactionSuccessful was not reached, ending the transaction rolls back
                // every truncate and insert, so the old data stays in place. The guard is reset on
                // both paths, so a later call can start a fresh import.
                ActiveAndroid.endTransaction();
                currentProgress = null;
            }
        } else {
            emitter.onNext(lastProgress);
        }
    }

    public String getVersion() {
        // Null until a successful import has stored a version.
        return getSharedPreferences().getString(Constants.DB.VERSION, null);
    }

    private void setVersion(String version) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Constants.DB.VERSION, version);
        editor.apply();
    }

    private SharedPreferences getSharedPreferences() {
        return this.context.getSharedPreferences(Constants.DB.KEY, Context.MODE_PRIVATE);
    }

    public class ImportErrorException extends RuntimeException {
        public ImportErrorException(Throwable e) {
            super(e);
        }
    }
}
