/*
 * Drives MainActivity under Robolectric through three things: swapping fragments from the
 * navigation drawer, back handling, and the first-start tutorial that opens the drawer and
 * showcases a row. Nothing is drawn, so drawer animations are pushed forward by hand through
 * settle. The tutorial's delay runs on a TestScheduler installed through RxJavaPlugins, so time
 * moves only when a test advances it. The tutorial flag lives in the shared preferences file "db",
 * which start writes before the activity is built.
 */
package ar.com.talmedex.akoko.activity;

import android.os.Looper;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.internal.NavigationMenuView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.fragment.AboutFragment;
import ar.com.talmedex.akoko.fragment.SearchFragment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static android.support.v4.view.GravityCompat.START;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Puts the default schedulers back so the TestScheduler does not leak into later tests.
     */
    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /**
     * commit writes synchronously, so the flag is stored before the activity is built. setup then
     * runs create through resume and makes the activity visible.
     */
    public static MainActivity start(boolean tutorialShown) {
        RuntimeEnvironment.getApplication().getSharedPreferences("db", 0).edit()
                .putBoolean("TUTORIAL_SHOWN", tutorialShown).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the frames a drawer animation needs (Robolectric does not draw). */
    public static void settle(MainActivity a) {
        // Fifty steps of 20 ms give one second of looper time. computeScroll moves the drawer's
        // scroller, which drawing would otherwise drive.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.drawer.computeScroll();
        }
    }

    public static void pick(MainActivity a, int id) {
        // Opening without animation and then firing the menu item mimics a tap on a drawer row;
        // the settle lets the drawer close.
        a.drawer.openDrawer(START, false);
        a.navigationView.getMenu().performIdentifierAction(id, 0);
        settle(a);
    }

    private static Object shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static ShowcaseView showcase(MainActivity a) {
        // Assumes the showcase is added as the last child of the content view; anything else reads
        // as no showcase.
        ViewGroup content = a.findViewById(android.R.id.content);
        View last = content.getChildAt(content.getChildCount() - 1);
        return last instanceof ShowcaseView ? (ShowcaseView) last : null;
    }

    /** The drawer swaps Search and About, checks their rows, closes itself and opens Track. */
    @Test
    public void drawerSwapsScreensAndOpensTrack() {
        MainActivity a = start(true);
        Menu menu = a.navigationView.getMenu();
        // Row 0 belongs to Search and row 1 to About in the checks that follow.
        assertTrue(shown(a) instanceof SearchFragment);
        assertTrue(menu.getItem(0).isChecked());

        pick(a, R.id.nav_about);
        assertTrue(shown(a) instanceof AboutFragment);
        assertTrue(menu.getItem(1).isChecked());
        assertFalse(a.drawer.isDrawerOpen(START));

        pick(a, R.id.nav_search);
        assertTrue(shown(a) instanceof SearchFragment);
        assertTrue(menu.getItem(0).isChecked());

        // The location row starts TrackActivity instead of swapping the fragment, so the started
        // intent is checked.
        pick(a, R.id.nav_location);
        assertEquals(TrackActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Back with the drawer open only closes the drawer. */
    @Test
    public void backClosesTheDrawerFirst() {
        MainActivity a = start(true);
        a.drawer.openDrawer(START, false);
        a.onBackPressed();
        settle(a);
        assertFalse(a.drawer.isDrawerOpen(START));
        assertFalse(a.isFinishing());
    }

    /** The first start (even with the timer before layout) opens the drawer and showcases the third row after 500 ms; hiding it closes the drawer; later starts skip it. */
    @Test
    public void tutorialOnlyOnFirstStart() {
        // Both the io and computation schedulers map to one TestScheduler, so the tutorial's 500
        // ms timer fires only on advanceTimeBy.
        TestScheduler timer = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> timer);
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        // A timer firing before the rows are laid out does not crash and clears the flag: back only closes the drawer.
        ActivityController<MainActivity> early = Robolectric.buildActivity(MainActivity.class).create();
        // Only create has run here, so the timer fires before the navigation rows are laid out.
        timer.advanceTimeBy(500, TimeUnit.MILLISECONDS);
        MainActivity e = early.start().postCreate(null).resume().visible().get();
        e.onBackPressed();
        assertFalse(e.isFinishing());

        // The shared scheduler already stands at 500 ms, so this activity's timer is due at 1000.
        // Advancing 499 reaches 999 with no showcase, and the next 1 ms shows it.
        MainActivity a = start(false);
        assertTrue(a.drawer.isDrawerOpen(START));
        timer.advanceTimeBy(499, TimeUnit.MILLISECONDS);
        settle(a);
        assertNull(showcase(a));
        timer.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        settle(a);
        ShowcaseView sv = showcase(a);
        assertTrue(sv.isShowing());
        NavigationMenuItemView row = (NavigationMenuItemView)
                ((NavigationMenuView) a.navigationView.getChildAt(0)).getChildAt(3);
        assertEquals(R.id.nav_location, row.getItemData().getItemId());
        // The target sits at half the row's right edge and half a row above its top; for example,
        // a row with top 300 and height 48 gives y 276.
        assertEquals(row.getRight() / 2, sv.getShowcaseX());
        assertEquals(row.getTop() - row.getHeight() / 2, sv.getShowcaseY());

        sv.hide();
        settle(a);
        assertFalse(a.drawer.isDrawerOpen(START));

        // This start follows the earlier runs. Even a full second of timer time opens neither the
        // drawer nor a showcase.
        MainActivity later = Robolectric.buildActivity(MainActivity.class).setup().get();
        timer.advanceTimeBy(1, TimeUnit.SECONDS);
        settle(later);
        assertFalse(later.drawer.isDrawerOpen(START));
        assertNull(showcase(later));
    }
}
