/*
 * Checks DbHelper's import through TestSupport.importData. A second import with a new version
 * replaces every table and the stored version, while an import that fails leaves the earlier rows
 * and version in place. importWith builds a variant of the default data with the version and
 * scheduleTime replaced, and returns the error the import reported.
 */
package ar.com.talmedex.akoko.db;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ar.com.talmedex.akoko.db.model.City;
import ar.com.talmedex.akoko.db.model.ScheduleTime;
import ar.com.talmedex.akoko.db.model.ScheduleTurn;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static ar.com.talmedex.akoko.TestSupport.dataFile;
import static ar.com.talmedex.akoko.TestSupport.defaultData;
import static ar.com.talmedex.akoko.TestSupport.importData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns null when the import succeeds, as the assertNull below relies on.
     */
    private Throwable importWith(String version, String scheduleTime) throws Exception {
        JsonObject data = JsonParser.parseString(defaultData()).getAsJsonObject();
        data.addProperty("version", version);
        data.add("scheduleTime", JsonParser.parseString(scheduleTime));
        return importData(context, dataFile(data.toString()));
    }

    /** Guards re-import: old rows are truncated before the insert (none doubled, none left) and the new version is stored. */
    @Test
    public void importReplacesTheOldDataAndVersion() throws Exception {
        importData(context);

        assertNull(importWith("v2", "[]"));

        // Counts that match the default data show no row was doubled. A ScheduleTime count of 0,
        // down from 35, shows the old rows were deleted and not merged.
        assertEquals(4, (int) City.countAll());
        assertEquals(10, (int) ScheduleTurn.countAll());
        assertEquals(0, (int) ScheduleTime.countAll());
        assertEquals("v2", new DbHelper(context).getVersion());
    }

    /** Guards a failed import: ImportErrorException reaches onError and the old data and version stay. */
    @Test
    public void failedImportRollsBackToTheOldData() throws Exception {
        importData(context);

        // A scheduleTime entry holding only an id makes the import fail partway.
        Throwable error = importWith("v2", "[{\"id\": 1}]");

        assertTrue(String.valueOf(error), error instanceof DbHelper.ImportErrorException);
        assertEquals(4, (int) City.countAll());
        // The 35 ScheduleTime rows and the earlier version remain, so the failed import was rolled
        // back in full.
        assertEquals(35, (int) ScheduleTime.countAll());
        assertEquals("2026.12.1", new DbHelper(context).getVersion());
    }
}
