/*
 * Checks SearchFragment inside MainActivity: the spinner contents and their order, the ids sent to
 * ResultActivity and saved in "save-state", restoring those choices when the activity is reopened,
 * swapping cities, and refusing the same city twice. setUp imports data and renumbers the City,
 * Day and Tour rows before each test, then opens a fresh activity. The helpers address spinners by
 * index into SPINNERS, and KEYS holds the extra and preference name for the same index.
 */
package ar.com.talmedex.akoko.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.activity.MainActivity;
import ar.com.talmedex.akoko.activity.ResultActivity;

import com.activeandroid.ActiveAndroid;

import static ar.com.talmedex.akoko.TestSupport.importData;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    /**
     * SPINNERS and KEYS are parallel: index 0 is origin, 1 destination, 2 day, 3 tour.
     */
    private static final int[] SPINNERS = {R.id.spFrom, R.id.spTo, R.id.spDay, R.id.spTour};
    private static final String[] KEYS = {"from", "to", "day", "tour"};
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // TUTORIAL_SHOWN is set before the activity starts.
        app.getSharedPreferences("db", Context.MODE_PRIVATE).edit().putBoolean("TUTORIAL_SHOWN", true).commit();
        importData(app);
        for (String table : new String[]{"City", "Day", "Tour"}) {
            // Reversing order_ and shifting ids by 10 makes position, order and id all differ. For
            // example, a row with order_ 1 and id 1 becomes order_ 8 and id 11, so a fragment
            // using the wrong field would send the wrong id.
            ActiveAndroid.execSQL("UPDATE " + table + " SET order_ = 9 - order_, id = id + 10");
        }
        open();
    }

    /**
     * Builds a new MainActivity and idles the looper so the fragment's setup has run. The second
     * call in a test checks what was restored.
     */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Spinner spinner(int i) {
        return main.findViewById(SPINNERS[i]);
    }

    /**
     * Positions apply to the spinners in SPINNERS order. Fewer positions than spinners leaves the
     * rest as they are.
     */
    private void select(int... positions) {
        for (int i = 0; i < positions.length; i++) spinner(i).setSelection(positions[i]);
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String items(int i) {
        StringBuilder b = new StringBuilder();
        // Every item, including the last, is followed by a comma, which is why the expected
        // strings end with one.
        for (int p = 0; p < spinner(i).getCount(); p++) b.append(spinner(i).getItemAtPosition(p)).append(',');
        return b.toString();
    }

    /** Guards the search: spinners in `order` (renumbered so order, id and row differ), server ids sent, stored and restored. */
    @Test
    public void searchOpensResultsWithTheChosenIdsAndRestoresThem() {
        assertEquals("Puerto Azul,Las Lomas,San Pedro,Villa Norte,", items(0));
        assertEquals(items(0), items(1));
        assertEquals("S\u00e1bados,Lunes a Viernes,", items(2));
        assertEquals("Primero que pasa,Expreso,Comun,", items(3));

        // Positions 3, 1, 1, 1 must map to ids 11, 13, 11, 12. For example, origin position 3 is
        // Villa Norte, whose id is 11 after the shift, so ids are taken from the rows and not from
        // the positions.
        select(3, 1, 1, 1);
        click(R.id.btnSearch);

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), started.getComponent().getClassName());
        SharedPreferences saved = main.getSharedPreferences("save-state", Context.MODE_PRIVATE);
        long[] ids = {11, 13, 11, 12};
        for (int i = 0; i < 4; i++) {
            assertEquals(ids[i], started.getLongExtra(KEYS[i], 0));
            assertEquals(ids[i], saved.getLong(KEYS[i], 0));
        }

        // Reopening reads the saved ids back and selects their rows again, giving the same
        // positions.
        open();
        int[] positions = {3, 1, 1, 1};
        for (int i = 0; i < 4; i++) assertEquals(positions[i], spinner(i).getSelectedItemPosition());
    }

    /** Guards swap (exchanges origin and destination) and the same-city check (toast, nothing started). */
    @Test
    public void swapExchangesCitiesAndTheSameCityTwiceIsRefused() {
        // Origin 3 and destination 1 become 1 and 3 after the swap.
        select(3, 1);
        click(R.id.btnSwapFromTo);
        assertEquals(1, spinner(0).getSelectedItemPosition());
        assertEquals(3, spinner(1).getSelectedItemPosition());

        // Choosing the same position in both city spinners makes origin equal destination, so the
        // search shows the toast and starts nothing.
        select(2, 2);
        click(R.id.btnSearch);
        assertEquals(main.getString(R.string.err_from_to_equal), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
