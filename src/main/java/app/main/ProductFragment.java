/*
 * Shows the user's products in a RecyclerView, either as a flat list or in sections by category or
 * by location. The sort order and grouping are read from default SharedPreferences under
 * "productSort" and "productGroup" and are changed from the options menu. onCreate must run before
 * onCreateView because it sets context and preferences. Each onResume reads the "ObjUtilList"
 * argument, rebuilds the id-to-position indexes for categories, locations and units, and lets one
 * of the three build methods create the adapter. When an account argument is present, a broadcast
 * receiver repeats that rebuild after a successful sync, and swipe-to-refresh requests a sync
 * while online. The adapter is kept in a static field, so every instance of this class shares it.
 */
package app.main;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import com.lantevio.bestbefore.tools.GlideApp;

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

/**
 * The build methods open DAOs and query the database directly on whatever thread calls them, which
 * here is each lifecycle callback and the receiver.
 */
public class ProductFragment extends Fragment {

    /**
     * Layout manager state saved in onPause and handed back after each adapter swap in onResume
     * and on a successful sync; it is null until the first onPause.
     */
    public Parcelable layoutState;
    public Bundle arguments;
    public Context context;
    /**
     * Holds the categories, locations and units from the "ObjUtilList" argument. The three index
     * maps store positions in its lists, so they are rebuilt every time this is reassigned.
     */
    public ObjUtilList dataList;
    /**
     * Maps a category id to its position in dataList.getCategory(). An id that is not present
     * yields null, which the build methods turn into a fallback to a default entry.
     */
    public LongSparseArray<Integer> categoryIndex;
    public LongSparseArray<Integer> locationIndex;
    public LongSparseArray<Integer> unitIndex;
    public RecyclerView recyclerView;
    /**
     * Static, so it is shared by all instances; the adapter-choosing ternaries fall back to it
     * when groupMode is outside 1..3, keeping whatever adapter was set last.
     */
    public static RecyclerView.Adapter adapter;
    /**
     * Assigned in onCreate from the default SharedPreferences; static like adapter.
     */
    public static SharedPreferences preferences;
    /**
     * Built at the end of onCreateView and passed to formatQuantities and formatQuantity for every
     * product quantity shown.
     */
    public NumberFormat numberFormat;
    public DataHelper productRepository;
    public CardView emptyCard;
    public TextView emptyTitle, emptyHint;
    public Account account;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Display flags read once per onCreateView. attachUserNames runs only when displayUsername and
     * displayUsernameProducts are both true.
     */
    public boolean receiverRegistered, hideEmptyGroups, displayNew, displayUsername, displayUsernameProducts, colorBackground;
    /**
     * sortOrder 1 is name, 2 buying date, 3 expiry, and any other value, including 4, is quantity.
     * groupMode 1 is flat, 2 by category, 3 by location.
     */
    public int sortOrder, groupMode; // sort : 1..4, groups 1..3
    public View rootView;
    /**
     * Cache from user server id to user name, filled on demand by attachUserNames and kept for the
     * life of this instance.
     */
    public SimpleArrayMap<Long, String> userNames = new SimpleArrayMap<>();

    /**
     * Wires the views and the listeners, reads the display preferences, registers the sync
     * receiver when an account is given and builds the number format. No adapter is built here;
     * onResume does that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_product, container, false);

        // Views
        emptyCard = rootView.findViewById(R.id.cv_no_data);
        emptyTitle = rootView.findViewById(R.id.no_product);
        emptyHint = rootView.findViewById(R.id.how_to);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary, R.color.accent);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 50 off-screen item views so scrolling back to them needs no rebinding.
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(RecyclerView.DRAWING_CACHE_QUALITY_HIGH);
        RecyclerView.LayoutManager recyclerViewLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);

        // Preferences
        hideEmptyGroups = preferences.getBoolean("hide_empty_groups", true);
        displayNew = preferences.getBoolean("display_new", true);
        displayUsername = preferences.getBoolean("display_username", true);
        displayUsernameProducts = preferences.getBoolean("display_username_products", false);
        colorBackground = preferences.getBoolean("color_background", true);

        // Repository
        productRepository = new DataHelper(context);

        // context and preferences are assigned in onCreate; this method reads both, so onCreate has to run
        // first.
        arguments = getArguments();
        // With no arguments at all, receiverRegistered keeps its default false, account stays null
        // and swipe refresh stays enabled.
        if (arguments != null) {

            // Data set change receiver
            account = arguments.getParcelable("mAccount");
            // The receiver is registered only when an account argument is present.
            // receiverRegistered records this so onDestroy unregisters only what was registered, since
            // unregistering an unknown receiver throws IllegalArgumentException.
            if (account != null) {
                receiverRegistered = true;
                // Listens for the bare action string "ACTION"; onReceive checks the same string
                // again before reading the status.
                context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
            } else {
                receiverRegistered = false;
                swipeRefresh.setRefreshing(false);
                // With no account there is nothing to sync, so pull-to-refresh is stopped and
                // disabled.
                swipeRefresh.setEnabled(false);
            }

        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {

                // No active network info counts as offline; a network that is still connecting
                // counts as online.
                NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                boolean isOnline = networkInfo != null && networkInfo.isConnectedOrConnecting();
                // When online, the spinner keeps turning until syncReceiver gets a broadcast and
                // calls setRefreshing(false).
                if (isOnline)
                    productRepository.requestSync(account, true);
                else {
                    swipeRefresh.setRefreshing(false);
                    // getString throws when the fragment is not attached, so the snackbar is
                    // skipped in that case.
                    if (isAdded())
                        Snackbar.make(rootView.findViewById(R.id.coordinator_layout), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        final FloatingActionButton input = rootView.findViewById(R.id.fab);
        input.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, AddProductActivity.class);
                // The activity, not this fragment, starts AddProductActivity, so request code 25
                // comes back to the activity's onActivityResult.
                getActivity().startActivityForResult(i, 25);
                getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
            }
        });

        // Number format
        numberFormat = NumberFormat.getInstance();
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat)numberFormat).getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            ((DecimalFormat)numberFormat).setDecimalFormatSymbols(symbols);
        } else {
            // For any other NumberFormat, grouping is switched off, so 12345 is formatted as
            // "12345".
            numberFormat.setGroupingUsed(false);
        }

        return rootView;
    }

    /**
     * Runs before onCreateView. It sets context and the static preferences, which that method and
     * every later one read. With setRetainInstance(false) the fragment is recreated along with its
     * activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onOptionsItemSelected receives the sort and group items.
        setHasOptionsMenu(true);
        setRetainInstance(false);
        context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Inflates nothing, so the items handled in onOptionsItemSelected are only those placed in the
     * menu by something else.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    /**
     * Each sort item saves sortOrder and rebuilds the adapter for the current groupMode. Each
     * group item saves groupMode, rebuilds, and shows or hides the empty card. Any other item
     * returns false, so it is left for others to handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here.
        int id = item.getItemId();
        RecyclerView.Adapter mAdapter;

        // SharedPreferences
        SharedPreferences.Editor editor = preferences.edit();

        // Flag other tabs for update
        editor.putInt("updateTabOne", 1);
        editor.putInt("updateTabThree", 1);
        editor.putInt("updateTabFour", 1);

        switch (id) {

            case R.id.sort_alpha:
                sortOrder = 1;
                editor.putInt("productSort", sortOrder);
                // apply writes in the background; the rebuild below reads the sortOrder field, not
                // the stored preference, so it does not wait for the write.
                editor.apply();
                // Refresh adapter
                mAdapter = (groupMode == 1 ? buildFlatAdapter()
                        : (groupMode == 2 ? buildCategoryAdapter()
                        : (groupMode == 3 ? buildLocationAdapter()
                        : adapter)));
                adapter = mAdapter;
                // The sort cases leave the empty card and list visibility as they were.
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                break;
            case R.id.sort_buying:
                sortOrder = 2;
                editor.putInt("productSort", sortOrder);
                editor.apply();
                // Refresh adapter
                mAdapter = (groupMode == 1 ? buildFlatAdapter()
                        : (groupMode == 2 ? buildCategoryAdapter()
                        : (groupMode == 3 ? buildLocationAdapter()
                        : adapter)));
                adapter = mAdapter;
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                break;
            case R.id.sort_expiry:
                sortOrder = 3;
                editor.putInt("productSort", sortOrder);
                editor.apply();
                // Refresh adapter
                mAdapter = (groupMode == 1 ? buildFlatAdapter()
                        : (groupMode == 2 ? buildCategoryAdapter()
                        : (groupMode == 3 ? buildLocationAdapter()
                        : adapter)));
                adapter = mAdapter;
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                break;
            case R.id.sort_qty:
                sortOrder = 4;
                editor.putInt("productSort", sortOrder);
                editor.apply();
                // Refresh adapter
                mAdapter = (groupMode == 1 ? buildFlatAdapter()
                        : (groupMode == 2 ? buildCategoryAdapter()
                        : (groupMode == 3 ? buildLocationAdapter()
                        : adapter)));
                adapter = mAdapter;
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                break;
            case R.id.group_none:
                groupMode = 1;
                editor.putInt("productGroup", groupMode);
                editor.apply();
                // Refresh adapter and handle entries visibility
                adapter = buildFlatAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getString(R.string.no_product));
                    emptyHint.setText(getString(R.string.how_to_add, getString(R.string.shopping_list)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.group_category:
                groupMode = 2;
                editor.putInt("productGroup", groupMode);
                editor.apply();
                // Refresh adapter
                adapter = buildCategoryAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getString(R.string.no_product));
                    emptyHint.setText(getString(R.string.how_to_add, getString(R.string.shopping_list)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.group_location:
                groupMode = 3;
                editor.putInt("productGroup", groupMode);
                editor.apply();
                // Refresh adapter
                adapter = buildLocationAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getString(R.string.no_product));
                    emptyHint.setText(getString(R.string.how_to_add, getString(R.string.shopping_list)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                // Unhandled item: nothing is saved and nothing is rebuilt.
                return false;
        }

        return true;
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same context that registered the receiver in onCreateView.
        super.onDestroy();
        // Unregister data set change receiver
        if (receiverRegistered) context.unregisterReceiver(syncReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so that onResume and the sync receiver can restore the scroll position after they
        // replace the adapter.
        layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        // Rebuilds the indexes and the adapter on every resume, so changes to dataList or the
        // preferences made elsewhere show up when the fragment returns.
        super.onResume();
        // Build local list
        arguments = getArguments();
        // When there are no arguments, dataList keeps whatever value it already had.
        if (arguments != null) dataList = arguments.getParcelable("ObjUtilList");
        // For example, categories with ids [7, 3] give categoryIndex {7→0, 3→1}. A duplicate id
        // keeps the later position.
        categoryIndex = new LongSparseArray<>();
        for (int i = 0; i < dataList.getCategory().size(); i++)
            categoryIndex.put(dataList.getCategory().get(i).getIdCategory(), i);
        locationIndex = new LongSparseArray<>();
        for (int i = 0; i < dataList.getLocation().size(); i++)
            locationIndex.put(dataList.getLocation().get(i).getIdLocation(), i);
        unitIndex = new LongSparseArray<>();
        for (int i = 0; i < dataList.getUnit().size(); i++)
            unitIndex.put(dataList.getUnit().get(i).getIdUnit(), i);
        // Preferences
        sortOrder = preferences.getInt("productSort", 2);
        groupMode = preferences.getInt("productGroup", 1);
        // Adapter
        adapter = (groupMode == 1 ? buildFlatAdapter()
                : (groupMode == 2 ? buildCategoryAdapter()
                : (groupMode == 3 ? buildLocationAdapter()
                : adapter)));
        recyclerView.setAdapter(adapter);
        recyclerView.setClickable(true);
        // Handle entries visibility
        if (adapter.getItemCount() == 0) {
            emptyCard.setVisibility(View.VISIBLE);
            emptyTitle.setText(getString(R.string.no_product_ready));
            emptyHint.setText(getString(R.string.how_to_ready, getString(R.string.tab_ready)));
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // Restore scroll position
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    /**
     * Reacts to sync broadcasts. Status 1 reloads data and the adapter the same way onResume does.
     * Status 2 shows a network error. Any other status, or another action, only stops the refresh
     * spinner.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("ACTION")) {
                // getInt returns 0 when "SYNCING_STATUS" is missing, so such a broadcast takes
                // neither branch.
                int syncStatus = intent.getExtras().getInt("SYNCING_STATUS");
                if (syncStatus == 1) {
                    // Refresh data
                    arguments = getArguments();
                    if (arguments != null)
                        dataList = arguments.getParcelable("ObjUtilList");
                    // The indexes are rebuilt because dataList may have been replaced just above,
                    // and the build methods look positions up in its lists.
                    categoryIndex = new LongSparseArray<>();
                    for (int i = 0; i < dataList.getCategory().size(); i++)
                        categoryIndex.put(dataList.getCategory().get(i).getIdCategory(), i);
                    locationIndex = new LongSparseArray<>();
                    for (int i = 0; i < dataList.getLocation().size(); i++)
                        locationIndex.put(dataList.getLocation().get(i).getIdLocation(), i);
                    unitIndex = new LongSparseArray<>();
                    for (int i = 0; i < dataList.getUnit().size(); i++)
                        unitIndex.put(dataList.getUnit().get(i).getIdUnit(), i);
                    // Preferences
                    sortOrder = preferences.getInt("productSort", 2);
                    groupMode = preferences.getInt("productGroup", 1);
                    // Refresh adapter
                    adapter = (groupMode == 1 ? buildFlatAdapter()
                            : (groupMode == 2 ? buildCategoryAdapter()
                            : (groupMode == 3 ? buildLocationAdapter()
                            : adapter)));
                    recyclerView.setAdapter(adapter);
                    recyclerView.setClickable(true);
                    // Handle entries visibility
                    if (adapter.getItemCount() == 0) {
                        emptyTitle.setText(getString(R.string.no_product));
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // Restore scroll position
                    recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
                } else if (syncStatus == 2) {
                    // getUserVisibleHint limits the snackbar to a fragment marked as visible to
                    // the user.
                    if (isAdded() && getUserVisibleHint())
                        Snackbar.make(rootView.findViewById(R.id.coordinator_layout), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                }
            }
            // Stop refresh animation
            swipeRefresh.setRefreshing(false);
        }
    };

    // Flat
    public final RecyclerView.Adapter buildFlatAdapter() {
        // Every case loads all products from ProductDao in one order, attaches user names if
        // enabled, runs prepareProducts and formatQuantities, then wraps the list in
        // ProductAdapter2 together with dataList and the three indexes. Only the DAO query
        // differs. sortOrder 4 or any value outside 1..3 falls to the quantity order.
        RecyclerView.Adapter mAdapter;
        switch (sortOrder) {
            // Sort by name
            case 1:
                ArrayList<ProductList> dataProducts1 = new ArrayList<>();
                ProductDao productDao1 = new ProductDao(context);
                // A new ProductDao is created and opened for writing on every build.
                productDao1.openWritableDatabase();
                dataProducts1.addAll(productDao1.getProductsByName());
                // Names are attached before prepareProducts, so it sees them already set.
                if (displayUsername && displayUsernameProducts)
                    attachUserNames(dataProducts1);
                productRepository.prepareProducts(dataProducts1, true);
                productRepository.formatQuantities(dataProducts1, numberFormat);
                // GlideApp.with(this) ties image loading to this fragment's lifecycle.
                mAdapter = new ProductAdapter2(context, GlideApp.with(this), dataProducts1, dataList, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            // Sort by buying date
            case 2:
                ArrayList<ProductList> dataProducts2 = new ArrayList<>();
                ProductDao productDao2 = new ProductDao(context);
                productDao2.openWritableDatabase();
                dataProducts2.addAll(productDao2.getProductsByBuyingDate());
                if (displayUsername && displayUsernameProducts)
                    attachUserNames(dataProducts2);
                productRepository.prepareProducts(dataProducts2, true);
                productRepository.formatQuantities(dataProducts2, numberFormat);
                mAdapter = new ProductAdapter2(context, GlideApp.with(this), dataProducts2, dataList, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            // Sort by expiry date
            case 3:
                ArrayList<ProductList> dataProducts3 = new ArrayList<>();
                ProductDao productDao3 = new ProductDao(context);
                productDao3.openWritableDatabase();
                dataProducts3.addAll(productDao3.getProductsByExpiry());
                if (displayUsername && displayUsernameProducts)
                    attachUserNames(dataProducts3);
                productRepository.prepareProducts(dataProducts3, true);
                productRepository.formatQuantities(dataProducts3, numberFormat);
                mAdapter = new ProductAdapter2(context, GlideApp.with(this), dataProducts3, dataList, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            // Any other case
            default:
                ArrayList<ProductList> dataProducts = new ArrayList<>();
                ProductDao productDao = new ProductDao(context);
                productDao.openWritableDatabase();
                dataProducts.addAll(productDao.getProductsByQuantity());
                if (displayUsername && displayUsernameProducts)
                    attachUserNames(dataProducts);
                productRepository.prepareProducts(dataProducts, true);
                productRepository.formatQuantities(dataProducts, numberFormat);
                mAdapter = new ProductAdapter2(context, GlideApp.with(this), dataProducts, dataList, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
        }

        return mAdapter;
    }

    // Group by category
    public final RecyclerView.Adapter buildCategoryAdapter() {

        // Builds one flat list of ProductItem rows, where type 0 is a category header and type 1
        // is a product. Per-category counts come from SQL, all products are loaded once in sort
        // order, and each category then takes its own products out of that list.
        ArrayList<ProductItem> productList = new ArrayList<>();
        int c, hide;
        ProductItem sectionItem = null;
        RecyclerView.Adapter mAdapter;

        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();

        SimpleArrayMap<Long, Integer> products = new SimpleArrayMap<>();
        // Counts only products with status 0, 1 or 5 whose date_expiry is on or after SQLite's
        // date('now'), the current UTC date. These counts become the header numbers and decide
        // which categories hideEmptyGroups drops.
        Cursor cursor = productDao.db.rawQuery("SELECT category_id, COUNT(1) AS nb FROM product WHERE status IN (0, 1, 5) AND date_expiry>= date('now') GROUP BY category_id", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            // Key is the category id and value is its count; a category with no counted products
            // has no key at all.
            products.put(cursor.getLong(cursor.getColumnIndex("category_id")),
                    cursor.getInt(cursor.getColumnIndex("nb")));
        }
        cursor.close();

        List<CategoryList> categoryList = new ArrayList<>();
        // A separate list, so removing empty categories leaves dataList's own list untouched,
        // although the CategoryList objects are shared.
        categoryList.addAll(dataList.getCategory());
        // For example, counts {2→3} with categories [1, 2] keep only category 2 when
        // hideEmptyGroups is true.
        if (hideEmptyGroups) {
            Iterator<CategoryList> i = categoryList.iterator();
            while (i.hasNext()) {
                CategoryList c2 = i.next(); // must be called before you can call i.remove()
                if (products.get(c2.getIdCategory()) == null)
                    i.remove();
            }
        }

        ArrayList<ProductList> dataProducts = new ArrayList<>();
        // Same mapping as buildFlatAdapter; any sortOrder outside 1..3 uses quantity order.
        switch (sortOrder) {
            case 1:
                dataProducts.addAll(productDao.getProductsByName());
                break;
            case 2:
                dataProducts.addAll(productDao.getProductsByBuyingDate());
                break;
            case 3:
                dataProducts.addAll(productDao.getProductsByExpiry());
                break;
            default:
                dataProducts.addAll(productDao.getProductsByQuantity());
                break; // any key
        }

        // Sections appear in dataList's category order; products inside a section keep the sort
        // order of dataProducts.
        for (CategoryList category : categoryList) {

            // c is 0 for a category missing from the count query, which can only reach here when
            // hideEmptyGroups is false.
            if (products.get(category.getIdCategory()) != null)
                c = products.get(category.getIdCategory());
            else
                c = 0;

            long idCategory = category.getIdCategory();
            hide = category.getHide();

            // A hidden (hide == 1) section keeps its products in children and is added to
            // productList only after its children are built (see the add after the loop). A
            // visible section header is added first, and its products follow as separate rows.
            if (hide == 1) {
                sectionItem = new ProductItem(0, category.getName(), c, category.getColor(), category.getTextColor(), idCategory, hide);
                sectionItem.children = new ArrayList<>();
            } else
                productList.add(new ProductItem(0, category.getName(), c, category.getColor(), category.getTextColor(), idCategory, hide));

            List<ProductList> subDataProducts = new ArrayList<>();
            // Matched products are removed from dataProducts, so each product lands in at most one
            // section. Products whose category is not in categoryList are never shown.
            Iterator<ProductList> i = dataProducts.iterator();
            while (i.hasNext()) {
                ProductList product = i.next(); // must be called before you can call i.remove()
                if (product.getCategoryId() == category.getIdCategory()) {
                    subDataProducts.add(product);
                    i.remove();
                }
            }
            if (displayUsername && displayUsernameProducts)
                attachUserNames(subDataProducts);
            // prepareProducts runs once per section, on that section's products only.
            productRepository.prepareProducts(subDataProducts, true);

            for (ProductList product : subDataProducts) {

                // Compute display quantity
                productRepository.formatQuantity(product, numberFormat);

                // Fill entries
                String categoryName = category.getName();
                String categoryColor = category.getColor();
                String locationName, locationColor, pictureName, unitName;
                long locationId = product.getLocationId();
                LocationList location;
                try {
                    // For a location id absent from locationIndex, get returns null and unboxing
                    // it for List.get throws NullPointerException. The catch then uses
                    // LocationDao's default location; for example, a product with location 9 not
                    // in dataList shows the default location's name and color.
                    location = dataList.getLocation().get(locationIndex.get(locationId));
                } catch (final Exception e) {

                    LocationDao locationDao = new LocationDao(context);
                    locationDao.openWritable();
                    location = locationDao.getDefaultList();
                }
                locationName = location.getName();
                locationColor = location.getColor();
                pictureName = product.getPictureName();
                long unitId = product.getUnitId();
                UnitList unit;
                try {
                    // Next line of code throws a NullPointerException if the unit is not in the index
                    unit = dataList.getUnit().get(unitIndex.get(unitId));
                } catch (final Exception e) {

                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    unit = unitDao.getDefaultUnitList();
                }
                // The default unit shows an empty unit name; for example, isDefault 1 gives "".
                unitName = (unit.getIsDefault() == 1 ? "" : unit.getName());
                // Create entry
                if (hide == 1) {
                    // A hidden section keeps its products as children rather than as rows of
                    // productList.
                    sectionItem.children.add(new ProductItem(1, product.getIdProduct(),
                            product.getName(), pictureName, product.getQtyToDisplay(),
                            categoryName, categoryColor, locationName, locationColor, unitName,
                            product.getStatus(), product.getDateOpen(), product.getNoBestBefore(),
                            product.getDateExpiry(), product.getInfo(), product.getIconColor(),
                            product.getDateBuy(), product.getUserName()));
                } else {
                    productList.add(new ProductItem(1, product.getIdProduct(),
                            product.getName(), pictureName, product.getQtyToDisplay(),
                            categoryName, categoryColor, locationName, locationColor, unitName,
                            product.getStatus(), product.getDateOpen(), product.getNoBestBefore(),
                            product.getDateExpiry(), product.getInfo(), product.getIconColor(),
                            product.getDateBuy(), product.getUserName()));
                }
            }
            // The hidden section row is added after its children are collected, so it appears in
            // the same category order as a visible header.
            if (hide == 1)
                productList.add(sectionItem);
        }

        // This adapter is given 0 as its fourth argument, while buildLocationAdapter passes 1.
        mAdapter = new ProductAdapter(productList, GlideApp.with(this), context, 0, displayNew, colorBackground);
        ((ProductAdapter) mAdapter).itemListener = new SearchableAdapter.ItemActionListener() {
            @Override
            public void onGroupToggled(boolean isSection, long id, boolean hide) {

                // Category
                if (isSection) {
                    int i = 0;
                    boolean notFound = true;
                    while ((i < dataList.getCategory().size()) && notFound) {
                        if (dataList.getCategory().get(i).getIdCategory() == id)
                            notFound = false;
                        else
                            i++;
                    }
                    if (!notFound) {
                        if (hide) {
                            dataList.getCategory().get(i).setHide(1);
                        } else {
                            dataList.getCategory().get(i).setHide(0);
                        }
                    }
                }
            }
        };

        return mAdapter;
    }

    // Group by location
    public final RecyclerView.Adapter buildLocationAdapter() {

        // Mirrors buildCategoryAdapter with locations as the sections. Each product's category is
        // looked up through categoryIndex, falling back to the default category.
        ArrayList<ProductItem> productList = new ArrayList<>();
        int c, hide;
        ProductItem sectionItem = null;
        RecyclerView.Adapter mAdapter;

        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();

        SimpleArrayMap<Long, Integer> products = new SimpleArrayMap<>();
        // Same status and expiry filter as the category count, grouped by location_id instead.
        Cursor cursor = productDao.db.rawQuery("SELECT location_id, COUNT(1) AS nb FROM product WHERE status IN (0, 1, 5) AND date_expiry >= date('now') GROUP BY location_id", null);
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            products.put(cursor.getLong(cursor.getColumnIndex("location_id")),
                    cursor.getInt(cursor.getColumnIndex("nb")));
        }
        cursor.close();

        List<LocationList> locationList = new ArrayList<>();
        locationList.addAll(dataList.getLocation());
        // For example, counts {4→1} with locations [4, 5] keep only location 4 when
        // hideEmptyGroups is true.
        if (hideEmptyGroups) {
            Iterator<LocationList> i = locationList.iterator();
            while (i.hasNext()) {
                LocationList l = i.next(); // must be called before you can call i.remove()
                if (products.get(l.getIdLocation()) == null)
                    i.remove();
            }
        }

        ArrayList<ProductList> dataProducts = new ArrayList<>();
        switch (sortOrder) {
            case 1:
                dataProducts.addAll(productDao.getProductsByName());
                break;
            case 2:
                dataProducts.addAll(productDao.getProductsByBuyingDate());
                break;
            case 3:
                dataProducts.addAll(productDao.getProductsByExpiry());
                break;
            default:
                dataProducts.addAll(productDao.getProductsByQuantity());
                break; // any key
        }

        // Sections follow dataList's location order, and each product is taken from dataProducts
        // at most once.
        for (LocationList location : locationList) {

            if (products.get(location.getIdLocation()) != null)
                c = products.get(location.getIdLocation());
            else
                c = 0;

            long idLocation = location.getIdLocation();
            hide = location.getHide();

            if (hide == 1) {
                sectionItem = new ProductItem(0, location.getName(), c, location.getColor(), location.getTextColor(), idLocation, hide);
                sectionItem.children = new ArrayList<>();
            } else
                productList.add(new ProductItem(0, location.getName(), c, location.getColor(), location.getTextColor(), idLocation, hide));

            List<ProductList> subDataProducts = new ArrayList<>();
            Iterator<ProductList> i = dataProducts.iterator();
            while (i.hasNext()) {
                ProductList product = i.next();
                // Removing matched products shortens the later scans; products whose location is
                // not in locationList are never shown.
                if (product.getLocationId() == location.getIdLocation()) {
                    subDataProducts.add(product);
                    i.remove();
                }
            }
            if (displayUsername && displayUsernameProducts)
                attachUserNames(subDataProducts);
            productRepository.prepareProducts(subDataProducts, true);

            for (ProductList product : subDataProducts) {

                // Compute display quantity
                productRepository.formatQuantity(product, numberFormat);

                // Fill entries
                String categoryName, categoryColor, locationName, locationColor, pictureName, unitName;
                long categoryId = product.getCategoryId();
                CategoryList category;
                try {
                    // An unknown category id makes categoryIndex.get return null, and unboxing
                    // throws NullPointerException; CategoryDao's default category is used instead.
                    category = dataList.getCategory().get(categoryIndex.get(categoryId));
                } catch (final Exception e) {

                    CategoryDao categoryDao = new CategoryDao(context);
                    categoryDao.open();
                    category = categoryDao.getDefaultCategory();
                }
                categoryName = category.getName();
                categoryColor = category.getColor();
                locationName = location.getName();
                locationColor = location.getColor();
                pictureName = product.getPictureName();
                long unitId = product.getUnitId();
                UnitList unit;
                try {
                    // Next line of code throws a NullPointerException if the unit is not in the index
                    unit = dataList.getUnit().get(unitIndex.get(unitId));
                } catch (final Exception e) {

                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    unit = unitDao.getDefaultUnitList();
                }
                // As in the category view, a default unit shows no unit name.
                unitName = (unit.getIsDefault() == 1 ? "" : unit.getName());
                // Create entry
                if (hide == 1) {
                    sectionItem.children.add(new ProductItem(1, product.getIdProduct(),
                            product.getName(), pictureName, product.getQtyToDisplay(),
                            categoryName, categoryColor, locationName, locationColor, unitName,
                            product.getStatus(), product.getDateOpen(), product.getNoBestBefore(),
                            product.getDateExpiry(), product.getInfo(), product.getIconColor(),
                            product.getDateBuy(), product.getUserName()));
                } else {
                    productList.add(new ProductItem(1, product.getIdProduct(),
                            product.getName(), pictureName, product.getQtyToDisplay(),
                            categoryName, categoryColor, locationName, locationColor, unitName,
                            product.getStatus(), product.getDateOpen(), product.getNoBestBefore(),
                            product.getDateExpiry(), product.getInfo(), product.getIconColor(),
                            product.getDateBuy(), product.getUserName()));
                }
            }
            if (hide == 1)
                productList.add(sectionItem);
        }

        // This adapter is given 1 as its fourth argument.
        mAdapter = new ProductAdapter(productList, GlideApp.with(this), context, 1, displayNew, colorBackground);
        ((ProductAdapter) mAdapter).itemListener = new SearchableAdapter.ItemActionListener() {
            @Override
            public void onGroupToggled(boolean isSection, long id, boolean hide) {

                // Location
                if (!isSection) {
                    int i = 0;
                    boolean notFound = true;
                    while ((i < dataList.getLocation().size()) && notFound) {
                        if (dataList.getLocation().get(i).getIdLocation() == id)
                            notFound = false;
                        else
                            i++;
                    }
                    if (!notFound) {
                        if (hide) {
                            dataList.getLocation().get(i).setHide(1);
                        } else {
                            dataList.getLocation().get(i).setHide(0);
                        }
                    }
                }
            }
        };

        return mAdapter;
    }

    /**
     * Sets each product's user name from the userNames cache by user server id and returns the
     * same list it was given. The cache is loaded from UserDao on the first call that finds it
     * empty.
     */
    public final List<ProductList> attachUserNames(List<ProductList> dataProducts) {

        // When the cache stays empty, for example with a single user, UserDao is queried again on
        // every call.
        if (userNames.isEmpty()) {

            ArrayList<UserMap> userMap = new ArrayList<>();
            UserDao userDao = new UserDao(context);
            userDao.useWritableDatabase();
            userMap.addAll(userDao.getUserMaps());

            // Only map user names when there is more than one user
            if (userMap.size() > 1) {
                for (UserMap um : userMap) {
                    // A server id of 0 is never mapped, so such users' products get null.
                    if (um.getUserServerId() != 0L)
                        userNames.put(um.getUserServerId(), um.getName());
                }
            }
        }

        for (ProductList product : dataProducts)
            product.setUserName(userNames.get(product.getUserServerId()));

        return dataProducts;
    }
}
