/*
 * Opens ResultActivity on the imported stub data with the clock near local noon, and checks what
 * it lists. A route's departures appear sorted by time with the next one highlighted, tour id 3
 * lists every tour of the day, and a message replaces the list when nothing matches. open is also
 * used by AlarmConfirmationTest to reach the rows' alarm buttons. The default time zone, moved in
 * setUp, is put back after each test.
 */
package ar.com.talmedex.akoko.activity;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.common.adapter.ResultAdapter.ResultViewHolder;
import ar.com.talmedex.akoko.db.model.City;
import ar.com.talmedex.akoko.db.model.Day;
import ar.com.talmedex.akoko.db.model.Tour;

import java.util.TimeZone;

import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static ar.com.talmedex.akoko.TestSupport.importData;
import static ar.com.talmedex.akoko.TestSupport.setLocalTimeNearNoon;
import static ar.com.talmedex.akoko.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {

    /**
     * Captured when the test instance is built, which happens before setUp moves the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        importData(RuntimeEnvironment.getApplication());
        setLocalTimeNearNoon();
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /**
     * createInstance starts the screen through the application, and the recorded intent is used to
     * build it, so the extras are the ones createInstance put in. The wait ends when either the
     * list or the message becomes visible, that is, once loading has finished.
     */
    static ResultActivity open(long from, long to, long day, long tour) {
        Application app = RuntimeEnvironment.getApplication();
        ResultActivity.createInstance(app, City.getById(from), City.getById(to), Day.getById(day), Tour.getById(tour));
        ResultActivity a = Robolectric.buildActivity(ResultActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        waitUntil(() -> a.results.getVisibility() == View.VISIBLE || a.tvMessage.getVisibility() == View.VISIBLE);
        // Without drawing, the RecyclerView lays out no rows, and findViewHolderForAdapterPosition
        // would return null. Measuring and laying it out at 480 by 4000 pixels creates holders for
        // every row these tests read.
        a.results.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(4000, EXACTLY));
        a.results.layout(0, 0, 480, 4000);
        return a;
    }

    private static ResultViewHolder row(ResultActivity a, int i) {
        return (ResultViewHolder) a.results.findViewHolderForAdapterPosition(i);
    }

    /**
     * Joins a row's texts in reading order so one assertion covers them all.
     */
    private static String text(ResultViewHolder h) {
        return h.tvTitleFromTime.getText() + " " + h.tvTitleFromCity.getText() + " " + h.tvTitleToCity.getText()
                + " " + h.tvTitleToTime.getText() + " " + h.tvDescription.getText() + ": " + h.tvTour.getText();
    }

    private static int background(ResultActivity a, int i) {
        return ((ColorDrawable) row(a, i).itemView.getBackground()).getColor();
    }

    /** Guards the results: matching turns only (not the one running the other way), sorted, row texts, next one highlighted; the up arrow closes the screen. */
    @Test
    public void listsTheDeparturesSortedAndHighlightsTheNextOne() {
        // Arguments to open are the from city, to city, day and tour ids.
        ResultActivity a = open(3, 4, 1, 1);

        assertEquals(View.GONE, a.tvMessage.getVisibility());
        assertEquals(2, a.results.getAdapter().getItemCount());
        assertEquals("07:00 Las Lomas Puerto Azul 07:45 Comun: "
                + "06:00 (Villa Norte) > 06:30 (San Pedro) > 07:00 (Las Lomas) > 07:45 (Puerto Azul)", text(row(a, 0)));
        assertEquals("13:00 Las Lomas Puerto Azul 13:45 Comun: "
                + "12:00 (Villa Norte) > 12:30 (San Pedro) > 13:00 (Las Lomas) > 13:45 (Puerto Azul)", text(row(a, 1)));
        // At local hour 12 the 07:00 departure has gone and 13:00 is next, so only row 1 has the
        // selected color.
        assertEquals(ContextCompat.getColor(a, R.color.colorAppBackground), background(a, 0));
        assertEquals(ContextCompat.getColor(a, R.color.listSelected), background(a, 1));

        // The toolbar's up arrow is an ImageButton child; every such child is clicked.
        for (int i = 0; i < a.toolbar.getChildCount(); i++) {
            if (a.toolbar.getChildAt(i) instanceof ImageButton) a.toolbar.getChildAt(i).performClick();
        }
        assertTrue(a.isFinishing());
    }

    /** Guards a "primero que pasa" tour: the departures of every tour of that day. */
    @Test
    public void primeroQuePasaListsEveryTourOfTheDay() {
        ResultActivity a = open(1, 4, 1, 3);

        // Comun and Expreso departures appear together, ordered by time.
        String[] expected = {"06:00 Comun", "12:00 Comun", "17:00 Expreso", "21:00 Expreso"};
        assertEquals(expected.length, a.results.getAdapter().getItemCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], row(a, i).tvTitleFromTime.getText() + " " + row(a, i).tvDescription.getText());
        }
    }

    /** Guards the empty result: a message instead of the list. */
    @Test
    public void noMatchShowsTheMessage() {
        // Tour 2 has no departure on this route and day in the stub data.
        ResultActivity a = open(3, 4, 1, 2);

        assertEquals(View.VISIBLE, a.tvMessage.getVisibility());
        assertEquals(View.GONE, a.results.getVisibility());
    }
}
