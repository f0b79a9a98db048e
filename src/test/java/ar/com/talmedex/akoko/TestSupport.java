package ar.com.talmedex.akoko;

import android.content.Context;
import android.os.Looper;

import ar.com.talmedex.akoko.db.DbHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: waiting for the app's background work, importing the stub data set,
 * and a local time near noon so that tests know which departures of the data set lie ahead.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Runs the main looper until condition holds; the app's io threads post their results there.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Imports the stub server's data file through DbHelper, as the splash screen does.
     */
    public static void importData(Context context) throws Exception {
        assertNull(importData(context, ApiServer.DEFAULT_DATA_FILE));
    }

    /**
     * Serves dataFile and imports it through DbHelper; returns the error reported, or null.
     */
    public static Throwable importData(Context context, String dataFile) throws Exception {
        ApiServer server = ApiServer.start(dataFile);
        try {
            Throwable[] error = {null};
            boolean[] done = {false};
            new DbHelper(context).initDB().onError(e -> {
                error[0] = e;
                done[0] = true;
            }).onComplete(() -> done[0] = true).run();
            waitUntil(() -> done[0]);
            return error[0];
        } finally {
            server.stop();
        }
    }

    /**
     * The stub server's data file as text.
     */
    public static String defaultData() throws Exception {
        return new String(Files.readAllBytes(Paths.get(ApiServer.DEFAULT_DATA_FILE)), StandardCharsets.UTF_8);
    }

    /**
     * Writes json to a temporary data file and returns its path.
     */
    public static String dataFile(String json) throws Exception {
        File file = File.createTempFile("timetable", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /**
     * Moves the default time zone so that the local hour is 12.
     */
    public static void setLocalTimeNearNoon() {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - utcHour)));
    }
}
