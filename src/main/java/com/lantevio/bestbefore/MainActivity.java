/*
 * Hosts the app's main screen: a navigation drawer, a toolbar with an optional list spinner, and a
 * content frame whose fragment is swapped as the user picks drawer items. At creation it loads the
 * sync account through DataHelper, shows its name in the drawer header and wraps it in the args
 * bundle that new fragments receive. Sync requests coming in through onSyncRequested or an
 * activity result are debounced on a main-thread handler, and onDestroy cancels any pending one
 * and syncs at once instead. The current title is saved in the instance state and restored after
 * recreation, and a "redirect" intent extra is checked on each resume.
 */
package com.lantevio.bestbefore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import app.core.main.AccountFragment;
import app.main.CategoryFragment;
import app.main.ContainerFragment;
import app.main.FragmentEventListener;
import app.main.LocationFragment;
import app.main.ManageShoppingFragment;
import app.main.PresetFragment;
import app.main.UnitListFragment;
import app.main.ProductTabsFragment;
import app.main.ShoppingListFragment;
import app.core.main.listeners.AccountListener;
import app.core.main.listeners.ActivityCallback;
import app.core.main.listeners.SyncListener;
import app.sync.DataHelper;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

public class MainActivity extends AppCompatActivity implements SyncListener, AccountListener, ActivityCallback {

    public DrawerLayout drawer;
    /**
     * Sync account, or null when none exists; syncRunnable and onDestroy check it before any sync
     * is requested.
     */
    public Account account;
    /**
     * Arguments handed to content fragments; holds the account under "mAccount" once one is known,
     * and stays null after onCreate when there is none.
     */
    public Bundle args;
    public TextView emailView, titleView;
    public CoordinatorLayout contentFrame;
    public FirebaseAnalytics analytics;
    public Toolbar toolbar;
    /**
     * Set only in onCreate when the shopping list is the start-up screen; onDestroy reads it to
     * choose a list sync over a full sync.
     */
    public boolean inShoppingList;
    /**
     * Title of the current screen, written to the instance state in onSaveInstanceState and read
     * back in onCreate after recreation.
     */
    public String title;
    public ActionBar actionBar;
    public Spinner spinner;
    public DataHelper syncManager;
    /**
     * Posts syncRunnable on the main thread after a delay; the same handler is used to cancel a
     * pending run.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The account is checked when the job runs, not when it is posted, so clearing the account
     * during the delay leaves nothing to sync.
     */
    public Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            if (account != null)
                syncManager.requestSync(account, false);
        }
    };

    /**
     * Handles results from screens started for a result, then forwards the same result to the
     * fragment in the frame.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request code 12 re-reads the accounts of the app's type, takes the first one, and
            // updates the header and args to match.
            if (requestCode == 12) {
                AccountManager accountManager = AccountManager.get(MainActivity.this);
                Account[] accounts = accountManager.getAccountsByType(getString(R.string.account_type));
                account = accounts.length > 0 ? accounts[0] : null;
                if (account != null)
                    emailView.setText(account.name);
                // Moves the drawer title closer to the e-mail line: at a density of 2.0 this gives
                // a 24 px start margin and a -8 px bottom margin, against -20 dp when no account
                // is shown.
                ViewGroup.LayoutParams params = titleView.getLayoutParams();
                float density = getResources().getDisplayMetrics().density;
                ((RelativeLayout.LayoutParams) params).setMargins((int) (12 * density)
                        , 0, 0, (int) (-4 * density));
                titleView.setLayoutParams(params);

                // A fresh bundle replaces the old one so fragments created from now on receive the
                // new account, even when it is null.
                args = new Bundle();
                args.putParcelable("mAccount", account);
            } else if (requestCode == 25) {
                // Request code 25 carries a "syncData" flag; when set, the sync is debounced
                // exactly as in onSyncRequested.
                Bundle b = data.getExtras();
                boolean syncData = b.getBoolean("syncData", false);
                if (syncData) {
                    handler.removeCallbacks(syncRunnable);
                    handler.postDelayed(syncRunnable, 8000);
                }

            }
        }
        // Runs for every result, including cancelled ones, so the visible fragment also sees codes
        // this activity ignores.
        getSupportFragmentManager().findFragmentById(R.id.frame).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // 8388611 is the start gravity of the drawer
        View drawerView = findViewById(R.id.navigation_view);
        // Back closes the open drawer first; only when the drawer is closed does the activity
        // handle back normally.
        if (drawerView != null ? drawer.isDrawerOpen(drawerView) : false) {
            View startDrawer = findViewById(R.id.navigation_view);
            if (startDrawer == null) {
                throw new IllegalArgumentException(new StringBuilder("No drawer view found with gravity ")
                        .append(8388611).toString());
            }
            drawer.closeDrawer(startDrawer, true);
        }
        else
            super.onBackPressed();
    }

    /**
     * Builds the views and loads the account; on a fresh start it shows the home screen chosen in
     * preferences, while after recreation only the title is restored here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Initialize the SDK before executing any other operations
        OnInitializationCompleteListener initListener = new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus status) {
            }
        };
        // The empty listener means nothing in this activity waits for the ads SDK to finish
        // starting.
        MobileAds.initialize(this, initListener);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        NavigationView navigationView =  findViewById(R.id.navigation_view);
        View header = navigationView.getHeaderView(0);

        emailView = header.findViewById(R.id.email_drawer);
        titleView = header.findViewById(R.id.title_drawer);

        contentFrame = (CoordinatorLayout)findViewById(R.id.frame);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        spinner = (Spinner) findViewById(R.id.spinner_nav);
        spinner.setVisibility(View.GONE);

        drawer = (DrawerLayout) findViewById(R.id.drawer);
        actionBar = getSupportActionBar();

        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        actionBar.setDisplayHomeAsUpEnabled(true);

        syncManager = new DataHelper(this);
        // A known account triggers an immediate sync and goes into args; without one the header
        // shows no e-mail and the title gets a -20 dp bottom margin.
        account = syncManager.getAccount();
        if (account != null){
            syncManager.requestSync(account, false);
            args = new Bundle();
            args.putParcelable("mAccount", account);

            emailView.setText(account.name);
        }
        else {
            emailView.setText("");
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            ((RelativeLayout.LayoutParams) params).setMargins((int) (12 * density)
                    , 0, 0, (int) (-20 * density));
            titleView.setLayoutParams(params);
        }

        // Only on a fresh start: after recreation the fragment manager already holds the previous
        // fragment, and replacing it would discard its state.
        if(savedInstanceState == null)
        {
            // Value 1, also the default, opens the product tabs; any other stored value opens the
            // shopping list.
            int home_screen = sharedPreferences.getInt("home_screen_value", 1);

            if(home_screen == 1) {
                title = getString(R.string.products);

                actionBar.setTitle(title);

                Fragment fragment = new ProductTabsFragment();
                fragment.setArguments(args);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();
            }
            else {
                contentFrame.removeAllViews();

                title = getString(R.string.shopping_list);
                // The title text is blank because the spinner takes its place; the zeroed insets
                // below let the spinner start right after the navigation icon.
                actionBar.setTitle("");

                toolbar.setContentInsetsAbsolute(0, 0);
                toolbar.setContentInsetStartWithNavigation(0);
                toolbar.setContentInsetEndWithActions(0);
                toolbar.setContentInsetsRelative(0, 0);

                spinner.setVisibility(View.VISIBLE);

                Fragment fragment = new ShoppingListFragment();
                fragment.setArguments(args);

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.frame, fragment);
                transaction.commit();

                inShoppingList = true;
            }
        }

        // Reads back the title stored under the null key by onSaveInstanceState.
        if(savedInstanceState != null) {
            setTitle(savedInstanceState.getCharSequence(null));
            title = savedInstanceState.getCharSequence(null).toString();
        }
    }

    /**
     * The home button opens the start drawer and hides the soft keyboard so it does not stay over
     * the drawer.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home)
        {
            View drawerView = findViewById(R.id.navigation_view);
            if (drawerView == null) {
                throw new IllegalArgumentException(new StringBuilder("No drawer view found with gravity ")
                        .append(8388611).toString());
            }
            drawer.openDrawer(drawerView, true);

            // hide keyboard
            View view = this.getCurrentFocus();
            if (view != null)
            {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks the current intent for a redirect, then installs the drawer's item listener again on
     * each resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        // check for normal startup or redirect to account fragment
        Intent i = getIntent();
        if(i != null) {
            String redirect = i.getStringExtra("redirect");
            if (!TextUtils.isEmpty(redirect)){
                // The "sync" redirect opens the account screen; the extra is then removed so a
                // later resume with the same intent does not open it again.
                if(redirect.equals("sync")) {
                    contentFrame.removeAllViews();

                    title = getString(R.string.account);
                    actionBar.setTitle(title);

                    spinner.setVisibility(View.GONE);

                    // Unlike drawer navigation, this fragment is created without the args bundle.
                    AccountFragment fragment = new AccountFragment();

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.setCustomAnimations(R.anim.activity_next_in, R.anim.activity_next_out,
                            R.anim.activity_next_in, R.anim.activity_next_out);
                    transaction.replace(R.id.frame, fragment);
                    transaction.commit();

                    getIntent().removeExtra("redirect");
                }
            }
        }

        NavigationView navigationView = (NavigationView)findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each item opens its screen in the frame with the account args and its title; the
                // shopping list shows the list spinner in place of the title, as at start-up.
                int id = item.getItemId();
                // Any id not listed here falls through to the product tabs.
                Fragment fragment = id == R.id.nav_shopping_list ? new ShoppingListFragment()
                        : id == R.id.nav_manage_lists ? new ManageShoppingFragment()
                        : id == R.id.nav_history ? new FragmentEventListener()
                        : id == R.id.nav_categories ? new CategoryFragment()
                        : id == R.id.nav_locations ? new LocationFragment()
                        : id == R.id.nav_units ? new UnitListFragment()
                        : id == R.id.nav_presets ? new PresetFragment()
                        : id == R.id.nav_account ? new AccountFragment()
                        : id == R.id.nav_settings ? new ContainerFragment()
                        : new ProductTabsFragment();
                title = item.getTitle().toString();
                actionBar.setTitle(id == R.id.nav_shopping_list ? "" : title);
                spinner.setVisibility(id == R.id.nav_shopping_list ? View.VISIBLE : View.GONE);
                if (id == R.id.nav_shopping_list) {
                    toolbar.setContentInsetsAbsolute(0, 0);
                    toolbar.setContentInsetStartWithNavigation(0);
                    toolbar.setContentInsetEndWithActions(0);
                    toolbar.setContentInsetsRelative(0, 0);
                }
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragment).commit();
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
    }

    /**
     * Stores the title under a null key, which onCreate reads back when the activity is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence(null, title);
    }

    /**
     * Debounces sync requests: each call cancels the pending run and starts a new 8 s wait, so
     * calls at 0 s and 5 s give one sync at 13 s.
     */
    @Override
    public void onSyncRequested() {
        handler.removeCallbacks(syncRunnable);
        handler.postDelayed(syncRunnable, 8000);
    }

    /**
     * Only a completed removal clears the account; args is rebuilt holding a null account so
     * screens opened afterwards see none, and the header returns to its no-account layout.
     */
    @Override
    public void onAccountCleared(boolean removed){
        if (removed) {
            account = null;
            emailView.setText("");
            ViewGroup.LayoutParams params = titleView.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            ((RelativeLayout.LayoutParams) params).setMargins((int) (12 * density)
                    , 0, 0, (int) (-20 * density));
            titleView.setLayoutParams(params);

            args = new Bundle();
            args.putParcelable("mAccount", account);
        }
    }

    /**
     * Passes fragment events to the fragment currently in the frame, which is cast to
     * FragmentEventListener.
     */
    @Override
    public void onFragmentEvent(int id) {
        ((FragmentEventListener)getSupportFragmentManager().findFragmentById(R.id.frame)).onFragmentEvent(id);
    }

    /**
     * Drops any pending debounced sync and syncs immediately instead, using a list sync when the
     * shopping list was the start-up screen.
     */
    @Override
    public void onDestroy() {
        handler.removeCallbacks(syncRunnable);
        if (account != null) {
            if (!inShoppingList)
                syncManager.requestSync(account, false);
            else
                syncManager.requestListSync(account, false, true);
        }
        super.onDestroy();
    }

    /**
     * Replaces the stored intent so the onResume that follows sees a redirect extra sent to the
     * already running activity.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }
}
