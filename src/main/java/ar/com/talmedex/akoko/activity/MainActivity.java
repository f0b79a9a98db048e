/*
 * Main screen: a navigation drawer whose menu swaps the search and about fragments into one
 * container, or opens the tracking activity. onCreate loads a banner ad, wires the drawer to the
 * menu and the toolbar, shows the search fragment, and may start a first-run tutorial. The
 * tutorial opens the drawer, waits 500 ms on the main thread, then highlights a menu row with a
 * ShowcaseView. The showingTutorial flag is shared by the tutorial code and onBackPressed, and it
 * changes how the back button behaves while the tutorial is up.
 */
package ar.com.talmedex.akoko.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import ar.com.talmedex.akoko.R;
import ar.com.talmedex.akoko.common.Utils;
import ar.com.talmedex.akoko.fragment.AboutFragment;
import ar.com.talmedex.akoko.fragment.SearchFragment;

import butterknife.BindView;

import com.github.amlcurran.showcaseview.OnShowcaseEventListener;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.activity_main)
    DrawerLayout drawer;

    @BindView(R.id.nav_view)
    NavigationView navigationView;

    @BindView(R.id.main_toolbar)
    Toolbar toolbar;

    /**
     * True from the moment the tutorial opens the drawer until the showcase is hidden or fails to
     * build; onBackPressed reads it.
     */
    private boolean showingTutorial = false;

    /**
     * Always replaces the container's content and tags the fragment with its class name. That tag
     * is how a later call finds an existing instance of the same class.
     */
    public void setFragment(Fragment fragment, Boolean addToStack) {

        FragmentManager fragmentManager = this.getSupportFragmentManager();
        String fragName = fragment.getClass().getName();
        Fragment existingFrag = fragmentManager.findFragmentByTag(fragName);

        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fragment_container, fragment, fragName);
        // A back-stack entry is added only when no fragment with this class tag is present.
        // Example: opening About twice in a row adds one entry, not two, so a single back press
        // returns to the previous screen.
        if (existingFrag == null && addToStack) {
            ft.addToBackStack(fragName);
        }

        ft.commit();

    }

    public void goToSearch() {
        setFragment(new SearchFragment(), false);
    }

    public void goToAbout() {
        setFragment(new AboutFragment(), true);
    }

    /**
     * The argument is a position in the menu, not a menu item id. Null unchecks every item.
     */
    public void setNavigationViewSelectedItem(Integer item) {

        Menu menu = navigationView.getMenu();

        if (item == null) {
            int size = menu.size();
            for (int i = 0; i < size; i++) {
                menu.getItem(i).setChecked(false);
            }
        } else {
            menu.getItem(item).setChecked(true);
        }


    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdView mAdView = findViewById(R.id.main_adView);

        // A failed ad request is swallowed, so the screen still opens without the banner.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
        }

        initNavigationView();
        initToolbar();

        // Search is shown without a back-stack entry, so it is the base screen that back leaves
        // from.
        goToSearch();

        // Runs last, after the drawer, its listener and the toolbar toggle exist.
        openDrawerForTutorial();
    }

    /**
     * The flag is set before the drawer opens, so a back press during the 500 ms wait already
     * takes the tutorial path. The drawer opens without animation. The timer fires on the main
     * thread, giving the menu time to lay out the row views that showTutorial reads.
     */
    private void openDrawerForTutorial() {
        if (Utils.shouldShowTutorial(this)) {
            showingTutorial = true;
            drawer.openDrawer(GravityCompat.START, false);
            Observable.timer(500, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> showTutorial());
        }


    }

    private void showTutorial() {

        try {

            // Reaches into the NavigationView's children by position: child 0 is taken as the menu
            // list and its child 3 as the row to highlight. A wrong cast or missing child, such as
            // a row not laid out yet, is caught below.
            NavigationMenuView navMenuView = (NavigationMenuView) navigationView.getChildAt(0);

            final NavigationMenuItemView itemDonate = (NavigationMenuItemView) navMenuView.getChildAt(3);


            // The target is half the row's right edge across and half a row height above its top.
            // Example: right 400, top 300, height 48 gives (200, 276).
            final Point target = new Point(itemDonate.getRight()/2, itemDonate.getTop() - itemDonate.getHeight()/2);
            new ShowcaseView.Builder(this)
                    .setTarget(() -> target)
                    .setContentText("Ahora podés colaborar para mejorar A-KoKo y ayudar a la comunidad compartiendo tu ubicación cuando estás arriba del colectivo. ¡Servirá para determinar recorridos, paradas y mucho más!")
                    .hideOnTouchOutside()
                    .blockAllTouches()
                    .setStyle(R.style.ShowCaseStyle)
                    .setShowcaseEventListener(new OnShowcaseEventListener() {
                        // Dismissing the showcase ends the tutorial state and closes the drawer
                        // the tutorial opened.
                        @Override
                        public void onShowcaseViewHide(ShowcaseView showcaseView) {
                            showingTutorial = false;
                            drawer.closeDrawer(GravityCompat.START);
                        }


                        @Override
                        public void onShowcaseViewShow(ShowcaseView showcaseView) {
                        }

                        @Override
                        public void onShowcaseViewTouchBlocked(MotionEvent motionEvent) {
                        }

                        @Override
                        public void onShowcaseViewDidHide(ShowcaseView showcaseView) {
                        }
                    })
                    .build();


        } catch (Exception e) {
            // On any failure, clear the flag so the back button closes the drawer normally again.
            showingTutorial = false;
        }

    }

    private void initNavigationView() {
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // With no tutorial, an open drawer is closed first, and only a second press goes back.
        if (!showingTutorial) {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                super.onBackPressed();
            }
        } else {
            // While the tutorial runs, back skips closing the drawer and goes straight to the
            // default behaviour.
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_search) {
            goToSearch();
        } else if (id == R.id.nav_about) {
            goToAbout();
        } else if (id == R.id.nav_location) {
            goToLocation();
        }

        // The drawer closes for every item, including ids not handled above. Returning true marks
        // the item as selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Tracking is a separate activity, so it never enters this activity's fragment back stack.
     */
    private void goToLocation() {
        startActivity(new Intent(this, TrackActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

}
