/*
 * Drives MainActivity under Robolectric to check which screen it shows at start, how drawer items
 * swap the fragment, title and spinner, how back treats an open drawer, and how activity results
 * reload the account and schedule a sync. setUp clears the database helper singleton and turns off
 * the auto_sync preference, so each test starts on a fresh database. The static helpers start,
 * screen, select and idle are shared with other test classes. Both start and select drain the main
 * looper, so any posted fragment work has finished before the caller asserts.
 */
package com.lantevio.bestbefore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;

import app.core.main.AccountFragment;
import app.data.ProductDao;
import app.main.CategoryFragment;
import app.main.FragmentEventListener;
import app.main.LocationFragment;
import app.main.ManageShoppingFragment;
import app.main.PresetFragment;
import app.main.ProductTabsFragment;
import app.main.SettingsFragment;
import app.main.ShoppingListFragment;
import app.main.UnitListFragment;
import app.sync.BestBeforeDbHelper;

import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** The start screen, the drawer and the results MainActivity handles. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Application context, set anew before every test.
     */
    Context context;

    @Before
    public void setUp() {
        // Drops the shared helper so the next getInstance opens a new database instead of reusing
        // one left by an earlier test.
        BestBeforeDbHelper.instance = null;
        context = RuntimeEnvironment.getApplication();
        // commit rather than apply, so the value is stored before the activity reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_sync", false).commit();
    }

    public static void idle() {
        // Runs every task already queued on the main looper without moving the clock; fragment
        // transactions and posted UI updates complete this way.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static MainActivity start() {
        // setup drives create, start, resume and visible; the idle after it lets queued fragment
        // work land.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static Fragment screen(MainActivity activity) {
        // The fragment now in the frame container, which is the screen the drawer last chose.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    public static void select(MainActivity activity, int item) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Idling after the menu action lets the fragment transaction it starts be committed before
        // callers read screen.
        idle();
    }

    @Test
    public void startsOnTheProductTabsShowingAStoredProduct() {
        ProductDao products = new ProductDao(context);
        products.openWritableDatabase();
        // The row is inserted before start, so the first list load already includes it.
        products.insertProductWithDetails("Milk", 1, 1, 1, 1, 1, "2026-01-02", "2999-01-01",
                30, null, 0, 0, 0, 0, 0, 0, 0, "", "FF9800", 0);
        MainActivity activity = start();
        assertTrue(screen(activity) instanceof ProductTabsFragment);
        assertTrue(AccountSyncTest.shows(activity.getWindow().getDecorView(), "Milk"));
        assertEquals("Products", activity.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, activity.spinner.getVisibility());
    }

    @Test
    public void theSyncNotificationOpensTheAccount() {
        // The "redirect" extra set to "sync" makes the activity open AccountFragment in place of
        // the default product tabs.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra("redirect", "sync")).setup().get();
        idle();
        assertTrue(screen(activity) instanceof AccountFragment);
        assertEquals("Account", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainActivity activity = start();
        // items, screens and the title ids below are parallel arrays: index i pairs a menu id with
        // the fragment class and title expected after picking it.
        int[] items = {R.id.nav_shopping_list, R.id.nav_manage_lists, R.id.nav_history, R.id.nav_categories,
                R.id.nav_locations, R.id.nav_units, R.id.nav_account, R.id.nav_settings, R.id.nav_products, R.id.nav_presets};
        Class<?>[] screens = {ShoppingListFragment.class, ManageShoppingFragment.class, FragmentEventListener.class, CategoryFragment.class,
                LocationFragment.class, UnitListFragment.class, AccountFragment.class, SettingsFragment.class, ProductTabsFragment.class, PresetFragment.class};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation before each pick mirrors a user reaching the item through
            // the drawer.
            activity.drawer.openDrawer(GravityCompat.START, false);
            select(activity, items[i]);
            assertEquals(screens[i], screen(activity).getClass());
            String title = context.getString(new int[]{R.string.shopping_list, R.string.manage_lists, R.string.history,
                    R.string.categories, R.string.locations, R.string.units, R.string.account, R.string.settings,
                    R.string.products, R.string.presets}[i]);
            // activity.title holds the screen title even when the bar shows an empty one.
            assertEquals(title, activity.title);
            // the shopping list shows its list spinner in place of the title
            assertEquals(i == 0 ? "" : title, activity.getSupportActionBar().getTitle().toString());
            assertEquals(i == 0 ? View.VISIBLE : View.GONE, activity.spinner.getVisibility());
        }
    }

    @Test
    public void homeScreenSettingOpensTheShoppingListAtTheNextStart() {
        MainActivity activity = start();
        select(activity, R.id.nav_settings);
        ListPreference home = ((SettingsFragment) screen(activity)).findPreference("home_screen");
        if (home.callChangeListener("2")) home.setValue("2");
        MainActivity next = start();
        assertTrue(screen(next) instanceof ShoppingListFragment);
        assertEquals(View.VISIBLE, next.spinner.getVisibility());
        assertTrue(next.inShoppingList);
    }

    @Test
    public void backClosesAnOpenDrawerFirst() {
        MainActivity activity = start();
        // false skips the opening animation, so the drawer is open at once.
        activity.drawer.openDrawer(GravityCompat.START, false);
        idle();
        activity.onBackPressed();
        // the closing slide settles as the drawer scrolls
        for (int i = 0; i < 50; i++) {
            // Each pass moves the clock 20 ms and lets the drawer advance its scroll; 50 passes
            // cover one second of animation.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.drawer.computeScroll();
        }
        assertFalse(activity.drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer and leaves the activity running.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With the drawer closed, the second back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resultsReloadTheAccountAndDebounceTheSync() {
        MainActivity activity = start();
        // No account exists yet, so the email view is empty.
        assertEquals("", activity.emailView.getText().toString());
        String type = context.getString(R.string.account_type);
        Account account = new Account("ann@example.com", type);
        AccountManager.get(context).addAccountExplicitly(account, "secret1", null);
        // Result 12 with RESULT_OK makes the activity re-read its accounts, so the newly added one
        // reaches emailView and args under "mAccount".
        activity.onActivityResult(12, Activity.RESULT_OK, null);
        assertEquals("ann@example.com", activity.emailView.getText().toString());
        assertEquals(account, activity.args.getParcelable("mAccount"));

        // each syncData result restarts the 8 s wait; one sync follows the last
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, context.getString(R.string.content_authority), true);
        activity.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("syncData", true));
        // Worked timing: the first result at 0 s would sync at 8 s; the second at 5 s pushes it to
        // 13 s, so at 12 s nothing has run and at 13 s exactly one request exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.onActivityResult(25, Activity.RESULT_OK, new Intent().putExtra("syncData", true));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, status.syncRequests);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, status.syncRequests);
    }
}
