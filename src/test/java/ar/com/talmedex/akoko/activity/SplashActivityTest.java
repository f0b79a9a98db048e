/*
 * Drives SplashActivity under Robolectric through each start-up outcome, either against an
 * ApiServer fed a data file or with no server at all. The outcomes checked are a fresh import that
 * opens MainActivity, the E1, E2 and E3 error titles, the W1 warning toast, the new-version toast,
 * and skipping the request inside the check interval. The server field is shared by all tests so
 * that the @After method can stop whichever server a test left running. Tests that simulate a
 * network failure never set it.
 */
package ar.com.talmedex.akoko.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ar.com.talmedex.akoko.BuildConfig;
import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.common.Utils;
import ar.com.talmedex.akoko.db.DbHelper;
import ar.com.talmedex.akoko.db.model.City;

import stubserver.ApiServer;

import static ar.com.talmedex.akoko.TestSupport.dataFile;
import static ar.com.talmedex.akoko.TestSupport.defaultData;
import static ar.com.talmedex.akoko.TestSupport.importData;
import static ar.com.talmedex.akoko.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ApiServer server;

    @After
    public void stopServer() {
        // The null check is needed because the network-down and check-interval tests never start a
        // server.
        if (server != null) server.stop();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, while the waits below use
     * peekNextStartedActivity, which leaves it there. This way the intent can still be read after
     * waitUntil returns.
     */
    private static Intent nextStarted(SplashActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startUpImportsTheDataAndOpensTheMainScreen() throws Exception {
        server = ApiServer.start(ApiServer.DEFAULT_DATA_FILE);
        // No assertion is made straight after setup, because the import finishes later; the test
        // waits for a started activity first.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The version and the four cities come from the default data file, which shows the import
        // reached the database. Progress 100 shows the bar was driven to its end.
        assertEquals("2026.12.1", new DbHelper(activity).getVersion());
        assertEquals(4, City.list().size());
        assertEquals(100, activity.progressBar.getProgress());
    }
    @Test
    public void networkDownWithoutDataShowsE3AndRetryReachesTheMainScreen() throws Exception {
        // No server runs and no local data was imported, so the splash cannot continue: it shows
        // E3 with a retry button and hides the progress circle.
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitUntil(() -> activity.btn.getVisibility() == View.VISIBLE);
        assertTrue(activity.tvTitle.getText().toString().startsWith("[E3]"));
        assertEquals(View.INVISIBLE, activity.progressCircle.getVisibility());

        // The server is started before the click so that the retry request succeeds.
        server = ApiServer.start(ApiServer.DEFAULT_DATA_FILE);
        activity.btn.performClick();
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void networkDownWithDataWarnsW1AndOpensTheMainScreen() throws Exception {
        // Seeding the database first turns the same network failure into the W1 toast, with no
        // retry button, and the splash still moves on.
        importData(RuntimeEnvironment.getApplication());
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("[W1]"));
        assertEquals(View.INVISIBLE, activity.btn.getVisibility());
    }

    @Test
    public void newerAppCodeOnTheServerShowsAToast() throws Exception {
        // The regex allows any whitespace after the colon. replaceFirst raises only the first
        // "app" value, from 30018 to 30020, which makes the server announce a newer app.
        server = ApiServer.start(dataFile(defaultData().replaceFirst("\"app\":\\s*\"30018\"", "\"app\": \"30020\"")));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(activity.getString(R.string.playstore_new_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void insideTheCheckIntervalNoRequestIsMade() {
        // A last-check stamp of now, together with the build's own version code, puts the splash
        // inside its check interval. MainActivity is then read with no wait, so the decision must
        // already be made by the end of setup, and the title never becomes visible.
        RuntimeEnvironment.getApplication().getSharedPreferences("db", Context.MODE_PRIVATE).edit()
                .putLong("last-check", Utils.timeStamp()).putInt("app-version", BuildConfig.VERSION_CODE).commit();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals(View.INVISIBLE, activity.tvTitle.getVisibility());
    }

    @Test
    public void importAndOtherFailuresShowE2AndE1() throws Exception {
        // Renaming the "city" key keeps the JSON valid but breaks the import, which gives E2. The
        // second server below sends JSON that cannot be parsed, which gives E1.
        server = ApiServer.start(dataFile(defaultData().replaceFirst("\"city\":", "\"cities\":")));
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> activity.tvTitle.getText().toString().startsWith("[E2]"));
        // The first server is stopped here because the field is overwritten next, and @After would
        // stop only the second one.
        server.stop();

        server = ApiServer.start(dataFile("{not json"));
        SplashActivity other = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> other.tvTitle.getText().toString().startsWith("[E1]"));
        // After E1 no retry button appears and nothing is started.
        assertEquals(View.INVISIBLE, other.btn.getVisibility());
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
