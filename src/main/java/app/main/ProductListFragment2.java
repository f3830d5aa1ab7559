/*
 * Shows the stored products in a RecyclerView, either as one flat list or grouped under category
 * or location headers. The adapter is rebuilt whenever the fragment resumes, a sync-complete
 * broadcast arrives, or a sort or group item is picked from the menu. The fragment arguments
 * supply the account and an ObjUtilList of categories, locations and units, which onResume and the
 * sync receiver turn into id-to-position indexes that the builders use to look up each product's
 * related names and colors. Sort order and group mode are kept in the default SharedPreferences
 * and decide which builder runs and which ProductDao query order it reads. Pull to refresh asks
 * DataHelper for a sync, and the status broadcast that follows ends the refresh indicator.
 */
package app.main;

import android.accounts.Account;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.collection.SimpleArrayMap;
import com.lantevio.bestbefore.tools.GlideApp;

import app.adapter.ProductAdapter;
import app.adapter.ProductAdapter.ProductItem;
import app.adapter.ProductAdapter2;
import app.adapter.SearchableAdapter;
import app.data.CategoryDao;
import app.data.LocationDao;
import app.data.ProductDao;
import app.data.UnitDao;
import app.data.UserDao;
import app.sync.DataHelper;
import app.sync.NoThanksListener;
import app.sync.NotificationScheduler;
import app.sync.RateButtonListener;
import app.sync.RateDialog;
import app.sync.RemindLaterListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.ObjUtilList;
import com.lantevio.bestbefore.models.ProductList;
import com.lantevio.bestbefore.models.UnitList;
import com.lantevio.bestbefore.models.UserMap;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * Page containing product list
 */
public class ProductListFragment2 extends Fragment {
    /**
     * Account read from the arguments; it is passed to requestSync on pull to refresh, and when it
     * is null the sync receiver is not registered and pull to refresh is switched off.
     */
    public Account mAccount;
    /**
     * Categories, locations and units read from the arguments in onResume and after each completed
     * sync; every builder reads related names and colors from it, and the group toggle listeners
     * change its hide flags in place.
     */
    public ObjUtilList objUtilList;

    /**
     * Static, so it holds whichever adapter was built last; the search listeners read it at query
     * time and so always filter the adapter currently on screen.
     */
    public static SearchableAdapter adapter;

    /**
     * True only while syncReceiver is registered with context, so onDestroy unregisters it exactly
     * once.
     */
    public boolean receiverRegistered;
    /**
     * 1 sorts by name, 2 by buy date, 3 by expiry; any other value falls through to the quantity
     * query in the builders; read from "productSort", default 2.
     */
    public int sortOrder;
    /**
     * 1 builds the flat list, 2 groups by category, 3 groups by location; read from
     * "productGroup", default 1; the switches leave the adapter unchanged for any other value.
     */
    public int groupMode;
    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public MenuItem searchItem;

    /**
     * Map from an id to its position in the matching objUtilList list, e.g. categories with ids 7
     * and 12 in that order give {7→0, 12→1}; all three maps are rebuilt before each adapter build
     * that follows a data load.
     */
    public LongSparseArray<Integer> categoryIndex;
    public LongSparseArray<Integer> locationIndex;
    public LongSparseArray<Integer> unitIndex;
    /**
     * Holds the fragment arguments, not the saved instance state; onCreateView, onResume and the
     * receiver each read it again.
     */
    public Bundle savedState;
    public NotificationScheduler settingsStore;

    public CardView emptyCard;
    public TextView noProductText;
    public TextView howToText;
    public DataHelper productService;
    public Context context;
    public View rootView;
    /**
     * Scroll state of the list, saved in onPause and before opening the add screen, and handed
     * back to the layout manager after the adapter is rebuilt.
     */
    public Parcelable layoutState;
    /**
     * These display flags are read from preferences in onCreateView, so a changed setting takes
     * effect only when the view is created again.
     */
    public boolean hideEmptyGroups;
    public boolean displayNew;
    public boolean displayUsername;
    public boolean displayUsernameProducts;
    public boolean colorBackground;
    /**
     * Static and assigned in onCreate; onCreateView reads it at once, so onCreate must have run
     * first.
     */
    public static SharedPreferences preferences;
    /**
     * Set up in onCreateView and passed to DataHelper to format product quantities.
     */
    public NumberFormat numberFormat;

    /**
     * Cache from user server id to user name, filled by applyUserNames the first time it finds the
     * cache empty.
     */
    public SimpleArrayMap<Long, String> userNames = new SimpleArrayMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_product, container, false);

        //Find view for empty card view
        emptyCard = rootView.findViewById(R.id.cv_no_data);
        noProductText = rootView.findViewById(R.id.no_product);
        howToText = rootView.findViewById(R.id.how_to);
        //Find view for swipeRefreshLayout
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary, R.color.accent); // Colors for loading indicator

        //Find view for recyclerView
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The list's own size does not depend on its content, and up to 50 off-screen item views
        // are kept for reuse instead of being bound again while scrolling.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Set layout manager to position the recyclerView
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Defaults apply when a key was never written: only displayUsernameProducts starts false.
        hideEmptyGroups = preferences.getBoolean("hide_empty_groups", true);
        displayNew = preferences.getBoolean("display_new", true);
        displayUsername = preferences.getBoolean("display_username", true);
        displayUsernameProducts = preferences.getBoolean("display_username_products", false);
        colorBackground = preferences.getBoolean("color_background", true);

        // Initialize service to update Products
        productService = new DataHelper(context);

        // Get settings store
        settingsStore = new NotificationScheduler(context);

        // savedState is read here and again in onResume(). The account and ObjUtilList used later both
        // come from it.
        savedState = getArguments();

        // With no arguments neither branch runs, so mAccount stays null, no receiver is registered
        // and the refresh control keeps its default state.
        if (savedState != null) {
            //get account if user is logged in or not
            mAccount = savedState.getParcelable("mAccount");
            // The sync receiver is registered only when an account is present. receiverRegistered
            // records this so onDestroy() unregisters exactly what was registered; unregistering a
            // receiver that was never registered throws IllegalArgumentException.
            if (mAccount != null) {
                receiverRegistered = true;
                // The filter action "ACTION" matches the action checked in syncReceiver.onReceive.
                context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
            } else {
                receiverRegistered = false;
                // Without an account there is nothing to sync, so the indicator is stopped and the
                // pull gesture turned off.
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
            }
        }

        // pull to refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A sync is requested only when an active network exists and reports connected or
                // connecting; a null NetworkInfo means no network at all and counts as offline.
                boolean isConnected = false;
                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.isConnectedOrConnecting()) {
                        isConnected = true;
                    }
                }
                if (isConnected) {
                    // The spinner keeps turning after this call until syncReceiver gets a status
                    // broadcast and stops it.
                    productService.requestSync(mAccount, true);
                } else {
                    swipeRefresh.setRefreshing(false);
                    // getString needs the fragment attached to an activity, so the snackbar is
                    // skipped when it is not.
                    if (isAdded()) {
                        Snackbar.make(rootView.findViewById(R.id.coordinator_layout), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // rate dialog, shown after enough launches once the next-open date has passed
        if (!preferences.getBoolean("dontshowagain", false)) {
            // One editor is shared by the launch counting below and by the three dialog button
            // listeners.
            SharedPreferences.Editor editor = preferences.edit();
            // The counter goes up by one each time this view is created, not each time the app
            // starts.
            long launchCount = preferences.getLong("launch_count", 0L) + 1L;
            editor.putLong("launch_count", launchCount);
            // On the first run no date is stored, so the default (now plus the offset) is written;
            // later runs read the stored value, so the deadline does not move forward on each
            // launch.
            long dateNextOpen = preferences.getLong("date_next_open", System.currentTimeMillis() + 432000000L); // 5 days
            editor.putLong("date_next_open", dateNextOpen);
            // Both conditions must hold: e.g. the 20th creation on day 3 shows nothing, and the
            // dialog appears on the first creation on or after the stored date.
            if (launchCount >= 20L && System.currentTimeMillis() >= dateNextOpen) {
                String appName = context.getResources().getString(R.string.app_name);
                String rateTitle = context.getResources().getString(R.string.rate);
                String rateText = context.getResources().getString(R.string.rate);
                String rateDescription = context.getResources().getString(R.string.rate_dialog_desc);
                View dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.dialog_rate, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setView(dialogView);
                builder.setCancelable(true);
                ((TextView) dialogView.findViewById(R.id.rate_title)).setText(rateTitle);
                ((TextView) dialogView.findViewById(R.id.rate_description)).setText(rateDescription);
                Button rateButton = dialogView.findViewById(R.id.button_rate);
                rateButton.setText(rateText + " " + appName);
                // Each listener gets the shared editor and writes its choice through it.
                rateButton.setOnClickListener(new RateButtonListener(editor, context));
                Button laterButton = dialogView.findViewById(R.id.button_later);
                laterButton.setText(context.getResources().getString(R.string.remind_later));
                laterButton.setOnClickListener(new RemindLaterListener(editor));
                Button noButton = dialogView.findViewById(R.id.button_no);
                noButton.setText(context.getResources().getString(R.string.no_thanks));
                noButton.setOnClickListener(new NoThanksListener(editor));
                (RateDialog.dialog = builder.create()).show();
            }
            // Writes the new launch count and the next-open date in the background, whether or not
            // the dialog was shown.
            editor.apply();
        }

        // floating action button
        FloatingActionButton myFab =
                rootView.findViewById(R.id.fab);
        myFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The list's layout state is stored before leaving and passed back in onResume() after
                // the adapter is rebuilt.
                layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
                //Add products from add button on floating action button
                Intent intent = new Intent(context, AddProductActivity.class);
                // Started through the activity, so the result for request code 25 is delivered to
                // the activity's onActivityResult rather than to this fragment.
                getActivity().startActivityForResult(intent, 25);
                getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
            }
        });


        //Set symbol for decimal format
        numberFormat = NumberFormat.getInstance();
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormatSymbols symbol = ((DecimalFormat) numberFormat).getDecimalFormatSymbols();
            symbol.setGroupingSeparator(' ');
            ((DecimalFormat) numberFormat).setDecimalFormatSymbols(symbol);
        } else {
            numberFormat.setGroupingUsed(false);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // searchItem is null until the options menu has been created; collapsing the search view
        // here means the rebuilt list is not shown with the search box left open.
        if (searchItem != null) {
            searchItem.collapseActionView();
        }

        // Both notification settings are applied from the current preferences on every resume.
        settingsStore.applyExpiryNotificationSetting(preferences);
        settingsStore.applyOpenedNotificationSetting(preferences);

        if (savedState != null) {
            // onResume and the sync receiver both reload the list from the arguments; with no
            // arguments the previously held objUtilList is used.
            objUtilList = savedState.getParcelable("ObjUtilList");
        }

        // Rebuilt before the adapter because the builders and ProductAdapter2 look up positions by
        // id through these maps.
        categoryIndex = new LongSparseArray<>();
        for (int i = 0; i < objUtilList.getCategory().size(); i++) {
            categoryIndex.put(objUtilList.getCategory().get(i).getIdCategory(), i);
        }
        locationIndex = new LongSparseArray<>();
        for (int i = 0; i < objUtilList.getLocation().size(); i++) {
            locationIndex.put(objUtilList.getLocation().get(i).getIdLocation(), i);
        }
        unitIndex = new LongSparseArray<>();
        for (int i = 0; i < objUtilList.getUnit().size(); i++) {
            unitIndex.put(objUtilList.getUnit().get(i).getIdUnit(), i);
        }
        // Sort and group mode are reread from preferences here, so changes made through the menu
        // persist across resumes.
        sortOrder = preferences.getInt("productSort", 2);
        groupMode = preferences.getInt("productGroup", 1);
        switch (groupMode) {
            case 1:
                adapter = flatList();
                break;
            case 2:
                adapter = groupByCategory();
                break;
            case 3:
                adapter = groupByLocation();
                break;
        }
        // Each rebuild creates a new adapter object, so any search filter applied to the previous
        // one no longer applies to the list shown.
        recyclerView.setAdapter(adapter);
        recyclerView.setClickable(true);
        // The empty card replaces the list when the new adapter reports zero items.
        if (adapter.getItemCount() == 0) {
            emptyCard.setVisibility(View.VISIBLE);
            noProductText.setText(getString(R.string.no_product));
            // The how-to text is formatted with the shopping list screen's name as its argument.
            howToText.setText(getString(R.string.how_to_add, getString(R.string.shopping_list)));
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Restores the position saved in onPause or before opening the add screen once the new
        // adapter is in place.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);

    }

    // Unregister the sync receiver if it was registered
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that was never registered throws, so the flag set in
        // onCreateView guards this call.
        if (receiverRegistered) {
            context.unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The layout manager's state is kept so onResume can return the list to the same position.
        layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    // Receives the sync status broadcasts
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("ACTION")) {
                // SYNCING_STATUS 1 rebuilds the list and 2 shows the network snackbar; any other
                // value only reaches the indicator reset at the end.
                int state = intent
                        .getExtras().getInt("SYNCING_STATUS");

                // Sync complete
                if (state == 1) {
                    // Same rebuild as onResume, except sortOrder and groupMode are not reread from
                    // preferences; the values already held are used.
                    savedState = getArguments();

                    if (savedState != null) {
                        objUtilList = savedState.getParcelable("ObjUtilList");
                    }

                    categoryIndex = new LongSparseArray<>();
                    for (int i = 0; i < objUtilList.getCategory().size(); i++) {
                        categoryIndex.put(objUtilList.getCategory().get(i).getIdCategory(), i);
                    }
                    locationIndex = new LongSparseArray<>();
                    for (int i = 0; i < objUtilList.getLocation().size(); i++) {
                        locationIndex.put(objUtilList.getLocation().get(i).getIdLocation(), i);
                    }
                    unitIndex = new LongSparseArray<>();
                    for (int i = 0; i < objUtilList.getUnit().size(); i++) {
                        unitIndex.put(objUtilList.getUnit().get(i).getIdUnit(), i);
                    }
                    switch (groupMode) {
                        case 1:
                            adapter = flatList();
                            break;
                        case 2:
                            adapter = groupByCategory();
                            break;
                        case 3:
                            adapter = groupByLocation();
                            break;
                    }
                    recyclerView.setAdapter(adapter);
                    recyclerView.setClickable(true);
                    if (adapter.getItemCount() == 0) {
                        emptyCard.setVisibility(View.VISIBLE);
                        noProductText.setText(getString(R.string.no_product));
                        howToText.setText(getString(R.string.how_to_add, getString(R.string.shopping_list)));
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyCard.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
                } else if (state == 2) {
                    // Network error
                    if (isAdded()) {
                        // The snackbar appears only when this fragment is the page the user is
                        // looking at, as reported by getUserVisibleHint.
                        if (getUserVisibleHint()) {
                            Snackbar.make(rootView.findViewById(R.id.coordinator_layout), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // Disable loading indicator
            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        // The fragment is recreated on configuration changes, so every field above is rebuilt from
        // the arguments and preferences.
        setRetainInstance(false);
        //Get reference
        context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        SearchManager searchManager
                = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Stored so onResume can collapse the search view later.
        searchItem = menu.findItem(R.id.search);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_product_hint));
        // Search configuration comes from the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on each keystroke; the static adapter is read at call time, so it always
                // reaches the adapter currently in use.
                adapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                adapter.getFilter().filter(query);
                return true;
            }
        });

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The three "updateTab" flags are set to 1 for every menu item, but the editor is applied
        // only in the handled cases, so an unhandled item writes nothing.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("updateTabTwo", 1);
        editor.putInt("updateTabThree", 1);
        editor.putInt("updateTabFour", 1);
        switch (item.getItemId()) {
            // Each sort item saves its sortOrder, e.g. sort_expiry stores 3 so the builders use
            // getProductsSortedByExpiry, and then rebuilds with the current groupMode.
            case R.id.sort_expiry:
                sortOrder = 3;
                editor.putInt("productSort", 3);
                editor.apply();
                switch (groupMode) {
                    case 1:
                        adapter = flatList();
                        break;
                    case 2:
                        adapter = groupByCategory();
                        break;
                    case 3:
                        adapter = groupByLocation();
                        break;
                }
                // In this conditional any groupMode other than 1 or 2 selects groupByLocation.
                adapter = groupMode == 1 ? flatList() : groupMode == 2 ? groupByCategory() : groupByLocation();
                // The sort cases leave the empty card and list visibility as they were; only the
                // group cases below recheck them.
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                return true;

            case R.id.sort_alpha:
                sortOrder = 1;
                editor.putInt("productSort", 1);
                editor.apply();
                switch (groupMode) {
                    case 1:
                        adapter = flatList();
                        break;
                    case 2:
                        adapter = groupByCategory();
                        break;
                    case 3:
                        adapter = groupByLocation();
                        break;
                }
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                return true;

            case R.id.sort_qty:
                sortOrder = 4;
                editor.putInt("productSort", 4);
                editor.apply();
                switch (groupMode) {
                    case 1:
                        adapter = flatList();
                        break;
                    case 2:
                        adapter = groupByCategory();
                        break;
                    case 3:
                        adapter = groupByLocation();
                        break;
                }
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                return true;

            case R.id.sort_buying:
                sortOrder = 2;
                editor.putInt("productSort", 2);
                editor.apply();
                switch (groupMode) {
                    case 1:
                        adapter = flatList();
                        break;
                    case 2:
                        adapter = groupByCategory();
                        break;
                    case 3:
                        adapter = groupByLocation();
                        break;
                }
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                return true;

            // Each group item stores its mode, builds the matching adapter and then updates the
            // empty card from the new item count.
            case R.id.group_none:
                groupMode = 1;
                editor.putInt("productGroup", 1);
                editor.apply();
                adapter = flatList();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    noProductText.setText(getString(R.string.no_product));
                    howToText.setText(getString(R.string.how_to_add, getString(R.string.shopping_list)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;

            case R.id.group_category:
                groupMode = 2;
                editor.putInt("productGroup", 2);
                editor.apply();
                adapter = groupByCategory();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    noProductText.setText(getString(R.string.no_product));
                    howToText.setText(getString(R.string.how_to_add, getString(R.string.shopping_list)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;

            case R.id.group_location:
                groupMode = 3;
                editor.putInt("productGroup", 3);
                editor.apply();
                adapter = groupByLocation();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    noProductText.setText(getString(R.string.no_product));
                    howToText.setText(getString(R.string.how_to_add, getString(R.string.shopping_list)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;

            default:
                // Returning false leaves the item for the host activity or other fragments to
                // handle.
                return false;
        }
    }

    /**
     * Builds the category-grouped rows: a header per category with its product count, followed by
     * that category's products, or, for a collapsed category, a header that carries its products
     * as children. Products whose category matches no listed category are moved to the default
     * category in the database instead of being shown.
     */
    public final SearchableAdapter groupByCategory() {
        ArrayList<ProductItem> recyclerList = new ArrayList<>();
        ProductDao dbHandler = new ProductDao(context);
        // The readable database handle opened here is also used for the category count query and
        // for the updates at the end of this method.
        dbHandler.openReadableDatabase();
        ProductList currentPro;
        ArrayList<ProductList> productList;

        SimpleArrayMap<Long, Integer> nbProductByCategory = new SimpleArrayMap<>();
        SQLiteDatabase db = dbHandler.db;
        // Counts only products whose status is 0, 1 or 5; these counts feed the header numbers and
        // the empty-group test.
        Cursor cursor = db.rawQuery(
                "SELECT category_id, COUNT(1) AS nb FROM product WHERE status IN (0, 1, 5) GROUP BY category_id",
                null
        );
        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs and the map stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            nbProductByCategory.put(cursor.getLong(cursor.getColumnIndex("category_id")), cursor.getInt(cursor.getColumnIndex("nb")));
            cursor.moveToNext();
        }
        cursor.close();

        // A copy, so removing empty groups below does not shrink objUtilList itself.
        ArrayList<CategoryList> categoryList = new ArrayList<>();
        categoryList.addAll(objUtilList.getCategory());
        // A category with no counted products has no key in the map, so get returns null and the
        // category is dropped; e.g. counts {3→2} keep category 3 and drop category 5.
        if (hideEmptyGroups) {
            for (Iterator<CategoryList> it = categoryList.iterator(); it.hasNext(); ) {
                CategoryList category = it.next();
                Integer nbForCat = (Integer) nbProductByCategory.get(category.getIdCategory());
                if (nbForCat == null) {
                    it.remove();
                }
            }
        }

        productList = new ArrayList<>();
        // The chosen query order is kept inside each group because products are taken from this
        // list in order.
        switch (sortOrder) {
            case 1: //alpha
                productList.addAll(dbHandler.getProductsSortedByName());
                break;
            case 2: //buying
                productList.addAll(dbHandler.getProductsSortedByBuyDate());
                break;
            case 3: //expiry
                productList.addAll(dbHandler.getProductsSortedByExpiry());
                break;
            default:
                productList.addAll(dbHandler.getProductsSortedByQuantity());
                break;
        }

        // Holds the header of a collapsed category while its children are collected; it is added
        // and cleared at the end of that category's turn.
        ProductItem header = null;
        int nbProduct;
        long categoryId;
        for (CategoryList category : categoryList) {
            nbProduct = 0;
            String catName, icon, textColor;
            // A category absent from the counts keeps nbProduct at 0.
            if (nbProductByCategory.get(category.getIdCategory()) != null) {
                nbProduct = nbProductByCategory.get(category.getIdCategory());
            }
            categoryId = category.getIdCategory();

            //Group element (category)
            catName = category.getName();
            icon = category.getColor();
            textColor = category.getTextColor();
            int hide = category.getHide();
            // hide 1 marks a collapsed group: its products go into the header's children and the
            // header is added after them; otherwise the header and its products are added to the
            // flat list in order.
            if (hide == 1) {
                header = new ProductItem(0, catName, nbProduct, icon, textColor, categoryId, hide);
                header.children = new ArrayList<>();
            } else {
                recyclerList.add(new ProductItem(0, catName, nbProduct, icon, textColor, categoryId, hide));
            }

            //Child element (products)
            List<ProductList> matchingList = new ArrayList<>();
            // Matching products are removed as they are taken, so each product lands in at most
            // one group and what is left afterwards matches no listed category.
            for (Iterator<ProductList> it = productList.iterator(); it.hasNext(); ) {
                currentPro = it.next();
                if (currentPro.getCategoryId() == category.getIdCategory()) {
                    matchingList.add(currentPro);
                    it.remove();
                }
            }
            // User names are attached only when both display settings are on.
            if (displayUsername && displayUsernameProducts) {
                matchingList = applyUserNames(matchingList);
            }
            // The whole group is prepared first, then each product's display quantity is formatted
            // with numberFormat before getQtyToDisplay reads it.
            productService.prepareProducts(matchingList, true);
            for (ProductList pbItem : matchingList) {
                productService.formatQuantity(pbItem, numberFormat);
                long idProduct = pbItem.getIdProduct();
                String proName = pbItem.getName();
                String pictureName = pbItem.getPictureName();
                String qty = pbItem.getQtyToDisplay();
                catName = category.getName();
                icon = category.getColor();
                LocationList productLocation;
                try {
                    // An unknown location id gives a null index, and unboxing it in get throws, as
                    // does a stale index past the list end; either way the catch falls back to the
                    // default location from LocationDao.
                    Integer index = locationIndex.get(pbItem.getLocationId());
                    productLocation = objUtilList.getLocation().get(index);
                } catch (Exception e) {
                    LocationDao locationDao = new LocationDao(context);
                    locationDao.openWritable();
                    productLocation = locationDao.getDefaultList();
                }
                String location = productLocation.getName();
                String locationIcon = productLocation.getColor();
                UnitList productUnit;
                try {
                    Integer index = unitIndex.get(pbItem.getUnitId());
                    productUnit = objUtilList.getUnit().get(index);
                } catch (Exception e) {
                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    productUnit = unitDao.getDefaultUnitList();
                }
                // The default unit shows no label, so a quantity appears without a unit name.
                String unit = productUnit.getIsDefault() == 1 ? "" : productUnit.getName();
                int status = pbItem.getStatus();
                String position = pbItem.getDateOpen();
                int noBestBefore = pbItem.getNoBestBefore();
                String dateBbf = pbItem.getDateExpiry();
                String comment = pbItem.getInfo();
                String iconColor = pbItem.getIconColor();
                String buyDay = pbItem.getDateBuy();
                String userName = pbItem.getUserName();

                ArrayList<ProductItem> childList;
                if (hide == 1) {
                    childList = header.children;
                    // The first constructor argument is 1 for product rows and 0 for the group
                    // header rows built above.
                    childList.add(new ProductItem(1, idProduct, proName, pictureName, qty, catName, icon, location, locationIcon, unit, status, position, noBestBefore, dateBbf, comment, iconColor, buyDay, userName));
                } else {
                    recyclerList.add(new ProductItem(1, idProduct, proName, pictureName, qty, catName, icon, location, locationIcon, unit, status, position, noBestBefore, dateBbf, comment, iconColor, buyDay, userName));
                }
            }
            if (hide == 1) {
                // The collapsed header goes into the list only now, after all of its children have
                // been collected.
                recyclerList.add(header);
                header = null;
            }
        }
        // Leftover products are not shown in this build; their category is rewritten to the
        // default category and is_updated set to 1, so they appear under it on the next rebuild.
        if (productList.size() > 0) {
            CategoryDao categoryDao = new CategoryDao(context);
            categoryDao.open();
            long newCategoryId = categoryDao.getDefaultId();

            for (ProductList pbItem : productList) {
                long proId = pbItem.getIdProduct();

                // Set all products in no category into default
                ContentValues values = new ContentValues();
                values.put("category_id", newCategoryId);
                values.put("is_updated", 1);
                db.update("product", values, "_id=?", new String[]{String.valueOf(proId)});
            }
        }

        // 0: grouped by category
        ProductAdapter recyclerAdapter = new ProductAdapter(recyclerList, GlideApp.with(this), context, 0, displayNew, colorBackground);
        // Reacts only when the toggled row is a group (group true) and sets the matching
        // category's hide flag in objUtilList, so later builds from that object start the group in
        // the same state.
        recyclerAdapter.itemListener = new SearchableAdapter.ItemActionListener() {
            @Override
            public void onGroupToggled(boolean group, long id, boolean hide) {
                if (group) {
                    for (int i = 0; i < (objUtilList.getCategory().size()); i++) {
                        if (objUtilList.getCategory().get(i).getIdCategory() == id) {
                            if (hide) {
                                objUtilList.getCategory().get(i).setHide(1);
                            } else {
                                objUtilList.getCategory().get(i).setHide(0);
                            }
                            break;
                        }
                    }
                }
            }
        };

        return recyclerAdapter;
    }

    /**
     * Builds the location-grouped rows in the same way as groupByCategory, with location headers
     * and counts; each product's category is resolved through categoryIndex, and products matching
     * no listed location are moved to the default location in the database.
     */
    public final SearchableAdapter groupByLocation() {
        ArrayList<ProductItem> recyclerList = new ArrayList<>();
        ProductDao dbHandler = new ProductDao(context);
        dbHandler.openReadableDatabase();
        ProductList currentPro;
        ArrayList<ProductList> productList;

        SimpleArrayMap<Long, Integer> nbProductByLocation = new SimpleArrayMap<>();
        SQLiteDatabase db = dbHandler.db;
        // Counts only products whose status is 0, 1 or 5 for each location; these feed header
        // numbers and the empty-group test.
        Cursor cursor = db.rawQuery(
                "SELECT location_id, COUNT(1) AS nb FROM product WHERE status IN (0, 1, 5) GROUP BY location_id",
                null
        );
        // An empty result skips the loop and leaves the map empty, so with hideEmptyGroups every
        // location is then removed.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            nbProductByLocation.put(cursor.getLong(cursor.getColumnIndex("location_id")), cursor.getInt(cursor.getColumnIndex("nb")));
            cursor.moveToNext();
        }

        cursor.close();
        // Copied so that removing empty locations leaves objUtilList unchanged.
        ArrayList<LocationList> locationList = new ArrayList<>();
        locationList.addAll(objUtilList.getLocation());
        if (hideEmptyGroups) {
            for (Iterator<LocationList> it = locationList.iterator(); it.hasNext(); ) {
                LocationList location = it.next();
                Integer nbForLoc = (Integer) nbProductByLocation.get(location.getIdLocation());
                if (nbForLoc == null) {
                    it.remove();
                }
            }
        }

        productList = new ArrayList<>();
        switch (sortOrder) {
            case 1: //alpha
                productList.addAll(dbHandler.getProductsSortedByName());
                break;
            case 2: //buying
                productList.addAll(dbHandler.getProductsSortedByBuyDate());
                break;
            case 3: //expiry
                productList.addAll(dbHandler.getProductsSortedByExpiry());
                break;
            default:
                productList.addAll(dbHandler.getProductsSortedByQuantity());
                break;
        }

        ProductItem header = null;
        int nbProduct;
        long locationId;
        // Products are taken from productList in query order, so the sort order holds within each
        // location.
        for (LocationList location : locationList) {
            nbProduct = 0;
            String locationName, icon, textColor;
            if (nbProductByLocation.get(location.getIdLocation()) != null) {
                nbProduct = nbProductByLocation.get(location.getIdLocation());
            }
            locationId = location.getIdLocation();

            //Group element (location)
            locationName = location.getName();
            icon = location.getColor();
            textColor = location.getTextColor();
            int hide = location.getHide();
            // A collapsed location (hide 1) keeps its products as children of the header, which is
            // added after them.
            if (hide == 1) {
                header = new ProductItem(0, locationName, nbProduct, icon, textColor, locationId, hide);
                header.children = new ArrayList<>();
            } else {
                recyclerList.add(new ProductItem(0, locationName, nbProduct, icon, textColor, locationId, hide));
            }

            //Child element (products)
            List<ProductList> matchingList = new ArrayList<>();
            // Taking matching products out of the list leaves behind only those whose location
            // matches no listed location.
            for (Iterator<ProductList> it = productList.iterator(); it.hasNext(); ) {
                currentPro = it.next();
                if (currentPro.getLocationId() == location.getIdLocation()) {
                    matchingList.add(currentPro);
                    it.remove();
                }
            }
            if (displayUsername && displayUsernameProducts) {
                matchingList = applyUserNames(matchingList);
            }
            productService.prepareProducts(matchingList, true);
            for (ProductList pbItem : matchingList) {
                productService.formatQuantity(pbItem, numberFormat);
                long idProduct = pbItem.getIdProduct();
                String proName = pbItem.getName();
                String pictureName = pbItem.getPictureName();
                String qty = pbItem.getQtyToDisplay();
                CategoryList productCategory;
                try {
                    // An unknown category id gives a null index and the unboxing in get throws, as
                    // does a stale index; the catch falls back to the default category from
                    // CategoryDao.
                    Integer index = categoryIndex.get(pbItem.getCategoryId());
                    productCategory = objUtilList.getCategory().get(index);
                } catch (Exception e) {
                    CategoryDao categoryDao = new CategoryDao(context);
                    categoryDao.open();
                    productCategory = categoryDao.getDefaultCategory();
                }
                String category = productCategory.getName();
                String categoryIcon = productCategory.getColor();
                locationName = location.getName();
                icon = location.getColor();
                UnitList productUnit;
                try {
                    Integer index = unitIndex.get(pbItem.getUnitId());
                    productUnit = objUtilList.getUnit().get(index);
                } catch (Exception e) {
                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    productUnit = unitDao.getDefaultUnitList();
                }
                // The default unit displays as an empty label.
                String unit = productUnit.getIsDefault() == 1 ? "" : productUnit.getName();
                int status = pbItem.getStatus();
                String position = pbItem.getDateOpen();
                int noBestBefore = pbItem.getNoBestBefore();
                String dateBbf = pbItem.getDateExpiry();
                String comment = pbItem.getInfo();
                String iconColor = pbItem.getIconColor();
                String buyDay = pbItem.getDateBuy();
                String userName = pbItem.getUserName();

                ArrayList<ProductItem> childList;
                if (hide == 1) {
                    childList = header.children;
                    childList.add(new ProductItem(1, idProduct, proName, pictureName, qty, category, categoryIcon, locationName, icon, unit, status, position, noBestBefore, dateBbf, comment, iconColor, buyDay, userName));
                } else {
                    recyclerList.add(new ProductItem(1, idProduct, proName, pictureName, qty, category, categoryIcon, locationName, icon, unit, status, position, noBestBefore, dateBbf, comment, iconColor, buyDay, userName));
                }
            }
            if (hide == 1) {
                // Added after its children, matching the order used in groupByCategory.
                recyclerList.add(header);
                header = null;
            }
        }
        // Leftover products get the default location id and is_updated 1, and appear under that
        // location on the next rebuild.
        if (productList.size() > 0) {
            LocationDao locationDao = new LocationDao(context);
            locationDao.openWritable();
            long newLocationId = locationDao.getDefaultId();

            for (ProductList pbItem : productList) {
                long proId = pbItem.getIdProduct();
                // Set all products in no location into default
                ContentValues values = new ContentValues();
                values.put("location_id", newLocationId);
                values.put("is_updated", 1);
                db.update("product", values, "_id=?", new String[]{String.valueOf(proId)});
            }
        }
        // 1: grouped by location
        ProductAdapter recyclerAdapter = new ProductAdapter(recyclerList, GlideApp.with(this), context, 1, displayNew, colorBackground);
        // Reacts only when group is false, the opposite flag value from the category builder's
        // listener, and updates the matching location's hide flag in objUtilList.
        recyclerAdapter.itemListener = new SearchableAdapter.ItemActionListener() {
            @Override
            public void onGroupToggled(boolean group, long id, boolean hide) {
                if (!group) {
                    for (int i = 0; i < (objUtilList.getLocation().size()); i++) {
                        if (objUtilList.getLocation().get(i).getIdLocation() == id) {
                            if (hide) {
                                objUtilList.getLocation().get(i).setHide(1);
                            } else {
                                objUtilList.getLocation().get(i).setHide(0);
                            }
                            break;
                        }
                    }
                }
            }
        };

        return recyclerAdapter;
    }

    /**
     * Builds an ungrouped list: the four branches differ only in which ProductDao query sets the
     * order. ProductAdapter2 gets objUtilList and the three index maps, so they must be built
     * before this is called, as onResume and the sync receiver do.
     */
    public final SearchableAdapter flatList() {
        ProductAdapter2 recyclerAdapter;
        ProductDao dbHandler;
        List<ProductList> productList;
        switch (sortOrder) {
            case 1: // alpha
                dbHandler = new ProductDao(context);
                dbHandler.openReadableDatabase();
                productList = new ArrayList<>(dbHandler.getProductsSortedByName());
                // User names are attached only when both display settings are on, as in the
                // grouped builders.
                if (displayUsername && displayUsernameProducts) {
                    productList = applyUserNames(productList);
                }
                productService.prepareProducts(productList, true);
                // Every quantity is formatted with the fragment's numberFormat before the adapter
                // is built.
                productService.formatQuantities(productList, numberFormat);
                recyclerAdapter = new ProductAdapter2(context, GlideApp.with(this), productList, objUtilList, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            case 2: // buying
                dbHandler = new ProductDao(context);
                dbHandler.openReadableDatabase();
                productList = new ArrayList<>(dbHandler.getProductsSortedByBuyDate());
                if (displayUsername && displayUsernameProducts) {
                    productList = applyUserNames(productList);
                }
                productService.prepareProducts(productList, true);
                productService.formatQuantities(productList, numberFormat);
                recyclerAdapter = new ProductAdapter2(context, GlideApp.with(this), productList, objUtilList, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            case 3: // expiring
                dbHandler = new ProductDao(context);
                dbHandler.openReadableDatabase();
                productList = new ArrayList<>(dbHandler.getProductsSortedByExpiry());
                if (displayUsername && displayUsernameProducts) {
                    productList = applyUserNames(productList);
                }
                productService.prepareProducts(productList, true);
                productService.formatQuantities(productList, numberFormat);
                recyclerAdapter = new ProductAdapter2(context, GlideApp.with(this), productList, objUtilList, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            // Any sortOrder other than 1, 2 or 3 uses the quantity order.
            default: // 4 qty
                dbHandler = new ProductDao(context);
                dbHandler.openReadableDatabase();
                productList = new ArrayList<>(dbHandler.getProductsSortedByQuantity());
                if (displayUsername && displayUsernameProducts) {
                    productList = applyUserNames(productList);
                }
                productService.prepareProducts(productList, true);
                productService.formatQuantities(productList, numberFormat);
                recyclerAdapter = new ProductAdapter2(context, GlideApp.with(this), productList, objUtilList, categoryIndex, locationIndex, unitIndex, displayNew);
        }

        return recyclerAdapter;
    }

    /**
     * Sets each product's user name from the cached id-to-name map and returns the same list it
     * was given, changed in place.
     */
    public final List<ProductList> applyUserNames(List<ProductList> productList) {
        // The cache is loaded from UserDao only while it is empty; with one user or none it stays
        // empty, so the database is read again on each call.
        if (userNames.isEmpty()) {
            UserDao userDao = new UserDao(context);
            userDao.useReadableDatabase();
            ArrayList<UserMap> userList = new ArrayList<>(userDao.getUserMaps());
            if (userList.size() > 1) {
                for (UserMap user : userList) {
                    // Users with server id 0 are not cached; e.g. users {0:"A", 42:"B"} cache only
                    // 42→"B".
                    if (user.getUserServerId() != 0) {
                        userNames.put(user.getUserServerId(), user.getName());
                    }
                }
            }
        }

        for (ProductList productList1 : productList) {
            // SimpleArrayMap.get returns null for an id not in the cache, so such products get a
            // null user name.
            productList1.setUserName(userNames.get(productList1.getUserServerId()));
        }

        return productList;
    }
}
