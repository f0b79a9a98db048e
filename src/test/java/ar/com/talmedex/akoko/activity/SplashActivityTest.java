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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ar.com.talmedex.akoko.db.DbHelper;
import ar.com.talmedex.akoko.db.model.City;

import stubserver.ApiServer;

import static ar.com.talmedex.akoko.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private ApiServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static Intent nextStarted(SplashActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startUpImportsTheDataAndOpensTheMainScreen() throws Exception {
        server = ApiServer.start(ApiServer.DEFAULT_DATA_FILE);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();

        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        assertEquals("2026.12.1", new DbHelper(activity).getVersion());
        assertEquals(4, City.list().size());
        assertEquals(100, activity.progressBar.getProgress());
    }
}
