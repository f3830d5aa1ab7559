/*
 * Shows the stored products in a RecyclerView, either as one flat list or grouped under category
 * or location headers. The list is rebuilt whenever the fragment resumes, a sync broadcast reports
 * fresh data, or the user picks a sort or grouping option. Each full rebuild reads the category,
 * location and unit lists from the fragment arguments, fills three id-to-position indexes, then
 * calls one of three build methods; these query ProductDao in the order set by sortMode and wrap
 * the rows in ProductAdapter or ProductAdapter2. Sort and group choices live in the default
 * SharedPreferences, so later rebuilds restore them. Swipe-to-refresh asks DataHelper for a sync,
 * and the registered receiver stops the refresh indicator when a broadcast arrives. onCreate must
 * run first, because it sets context and preferences, which every later step reads.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantevio.bestbefore.tools.GlideApp;
import common.helpers.ContentValuesFactory;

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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProductsFragment extends Fragment {
    /**
     * Activity captured in onCreate; every DAO, the DataHelper, the number format setup and both
     * receiver registration and unregistration go through this one reference.
     */
    public Context context;
    /**
     * Static, so it is shared by all instances and replaced each time onCreate runs.
     */
    public static SharedPreferences preferences;
    /**
     * LayoutManager state captured in onPause and handed back after each rebuild in onResume and
     * in the receiver, so a freshly built adapter starts from the saved scroll position.
     */
    public Parcelable layoutState;
    /**
     * Static: one slot shared by every instance, holding whichever adapter was built last; each
     * rebuild path assigns it and then reads getItemCount from it.
     */
    public static RecyclerView.Adapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public CardView emptyCard;
    public TextView emptyTitle;
    public TextView emptyHint;
    public ImageView emptyIcon;
    public Account account;
    /**
     * Category, location and unit lists parcelled into the arguments under "ObjUtilList". The
     * group builders copy their category or location list from it, and the toggle listeners change
     * hide flags on its entries.
     */
    public ObjUtilList lists;
    /**
     * Maps a category id to its position in lists.getCategory(). The location builder reads it as
     * lists.getCategory().get(categoryIndex.get(id)); an unknown id gives null, which fails on
     * unboxing and sends that lookup to the default category.
     */
    public LongSparseArray<Integer> categoryIndex;
    public LongSparseArray<Integer> locationIndex;
    public LongSparseArray<Integer> unitIndex;
    public DataHelper syncer;
    /**
     * Product order: 1 by name, 2 by buy date, 3 by expiry date; every other value, including the
     * 4 the menu stores, falls to quantity order. Stored as productSort with default 2.
     */
    public int sortMode;
    /**
     * 1 is the flat list, 2 groups by category, 3 groups by location; stored as productGroup with
     * default 1.
     */
    public int groupMode;
    /**
     * When true, the grouped builders leave out every category or location that has no product
     * with status 1.
     */
    public boolean hideEmptyGroups;
    public boolean displayNew;
    public boolean displayUsername;
    /**
     * Products get user names only when both this flag and displayUsername are true.
     */
    public boolean displayUsernameProducts;
    public boolean colorBackground;
    public Bundle savedArgs;
    /**
     * Built once per view in onCreateView and used by every builder to turn quantities into
     * display text.
     */
    public NumberFormat numberFormat;
    public View rootView;
    /**
     * Cache from server user id to name, filled by applyUserNames. Nothing in this class clears
     * it, so it keeps the names it first loaded for the life of the instance.
     */
    public SimpleArrayMap<Long, String> userNames = new SimpleArrayMap<>();
    /**
     * onDestroy unregisters only when this is true. It is set to true in exactly one place, where the
     * receiver is registered.
     */
    public boolean receiverRegistered;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setHasOptionsMenu(true) lets onOptionsItemSelected receive menu clicks.
        // setRetainInstance(false) lets the fragment be recreated with its activity, so every
        // field is rebuilt from arguments and preferences.
        setHasOptionsMenu(true);
        setRetainInstance(false);
        context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Adds no items; onOptionsItemSelected reacts to the group_* and sort_* ids only when a menu
     * that holds them is shown.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_product, container, false);
        emptyCard = rootView.findViewById(R.id.cv_no_data);
        emptyTitle = rootView.findViewById(R.id.no_product);
        emptyHint = rootView.findViewById(R.id.how_to);
        emptyIcon = rootView.findViewById(R.id.icon_explain);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary, R.color.accent);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        // Keeps up to 50 off-screen row views before recycling them; setHasFixedSize tells
        // RecyclerView that adapter changes never resize the view itself.
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // These display options are read only here, so a settings change takes effect when the
        // view is recreated, not on resume; sort and group modes are re-read in onResume instead.
        hideEmptyGroups = preferences.getBoolean("hide_empty_groups", true);
        displayNew = preferences.getBoolean("display_new", true);
        displayUsername = preferences.getBoolean("display_username", true);
        displayUsernameProducts = preferences.getBoolean("display_username_products", false);
        colorBackground = preferences.getBoolean("color_background", true);
        // One helper per view. onRefresh uses it to request a sync, and the builders use it to
        // prepare products and format their quantities.
        syncer = new DataHelper(context);

        //Listen for sync results only when an account is available
        savedArgs = getArguments();
        // With no arguments neither branch runs: receiverRegistered keeps its default false,
        // account stays null and swipe-to-refresh stays enabled.
        if (savedArgs != null) {
            account = savedArgs.getParcelable("mAccount");
            if (account != null) {
                receiverRegistered = true;
                // Registered on the activity context, so broadcasts keep arriving until onDestroy,
                // even between onDestroyView and onDestroy. The receiver uses recyclerView and
                // swipeRefresh directly.
                context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
            } else {
                receiverRegistered = false;
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
            }
        }

        //Swipe to refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Online means an active network that is connected or connecting. When online the
                // indicator keeps spinning after requestSync returns, and only the receiver's
                // final setRefreshing(false) stops it.
                ConnectivityManager cm = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isOnline = activeNetwork != null
                        && activeNetwork.isConnectedOrConnecting();
                if (isOnline) {
                    //Sync
                    syncer.requestSync(account, true);
                } else {
                    //Stop refreshing
                    swipeRefresh.setRefreshing(false);
                    // getString and the Snackbar need the fragment attached to its activity. A
                    // refresh callback after detach skips the message, but the indicator has
                    // already been stopped.
                    if (isAdded()) {
                        Snackbar.make(
                                rootView.findViewById(R.id.coordinator_layout),
                                getString(R.string.network_error),
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        FloatingActionButton fab = rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Open Add product Activity
                Intent intent = new Intent(context, AddProductActivity.class);
                // Launched through the activity, so the result with request code 25 goes to the
                // activity's onActivityResult, not to this fragment's.
                getActivity().startActivityForResult(intent, 25);
                getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
            }
        });

        //Custom number format instance
        numberFormat = NumberFormat.getInstance();
        // Uses the default locale's format and forces its grouping separator to a space when it is
        // a DecimalFormat. For example, 1234567.5 prints as "1 234 567.5" where the locale uses a
        // dot as the decimal mark. Any other NumberFormat type gets no grouping at all.
        if (numberFormat instanceof DecimalFormat) {
            DecimalFormatSymbols symbols = ((DecimalFormat) numberFormat).getDecimalFormatSymbols();
            symbols.setGroupingSeparator(' ');
            ((DecimalFormat) numberFormat).setDecimalFormatSymbols(symbols);
        } else {
            numberFormat.setGroupingUsed(false);
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause, so the next onResume can restore the scroll position after
        // replacing the adapter. The receiver restores this same saved value.
        layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // When there are no arguments, lists keeps whatever it held before, and the index loops
        // below read it without a null check.
        savedArgs = getArguments();
        if (savedArgs != null) {
            lists = savedArgs.getParcelable("ObjUtilList");
        }
        //Populate Indexes for use in Adapter
        categoryIndex = new LongSparseArray<>();
        // The loop body is empty. The update expression calls putAndAdvance with the index map,
        // the category's id and i, and the value it returns becomes the next i, so the loop ends
        // only once that value reaches the list size.
        for (int i = 0; i < lists.getCategory().size();
                i = ContentValuesFactory.putAndAdvance(i, categoryIndex, lists.getCategory().get(i).getIdCategory(), i, 1)) {
        }
        locationIndex = new LongSparseArray<>();
        for (int i = 0; i < lists.getLocation().size();
                i = ContentValuesFactory.putAndAdvance(i, locationIndex, lists.getLocation().get(i).getIdLocation(), i, 1)) {
        }
        unitIndex = new LongSparseArray<>();
        for (int i = 0; i < lists.getUnit().size();
                i = ContentValuesFactory.putAndAdvance(i, unitIndex, lists.getUnit().get(i).getIdUnit(), i, 1)) {
        }

        //Get settings
        sortMode = preferences.getInt("productSort", 2);
        // Until the menu stores a choice, sorting is by buy date (2) and the list is flat (1).
        groupMode = preferences.getInt("productGroup", 1);

        //Build the adapter for the current grouping
        switch (groupMode) {
            case 1:
                adapter = buildNoGroupAdapter();
                break;
            case 2:
                adapter = buildCategoryAdapter();
                break;
            case 3:
                adapter = buildLocationAdapter();
                break;
        }
        // For a groupMode outside 1 to 3 no case runs, and the static adapter keeps whatever was
        // assigned last by this or another instance, or null if none was ever built.
        recyclerView.setAdapter(adapter);
        recyclerView.setClickable(true);
        // Zero rows swap the list for the empty card with the opened-products hint; any row,
        // header or product, shows the list instead. With hideEmptyGroups false, every category or
        // location becomes a header, so grouped modes show the card only when that list itself is
        // empty.
        if (adapter.getItemCount() == 0) {   //Check if empty product list
            emptyCard.setVisibility(View.VISIBLE);
            emptyTitle.setText(getString(R.string.no_product_opened));
            emptyHint.setText(getString(R.string.how_to_opened,
                    getString(R.string.status_open),
                    getString(R.string.products),
                    getString(R.string.consumption)));
            emptyIcon.setImageResource(R.drawable.ic_open);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        // layoutState is null until onPause has run once. LinearLayoutManager ignores a state that is
        // not its own saved state.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //Ensure to update other tabs when modifications
        SharedPreferences.Editor editor = preferences.edit();
        // These update flags are written only when a branch below calls apply. The default branch
        // returns false without applying, so an unhandled item stores nothing.
        editor.putInt("updateTabOne", 1);
        editor.putInt("updateTabTwo", 1);
        editor.putInt("updateTabFour", 1);

        switch (item.getItemId()) {
            case R.id.group_none:
                // Each grouping choice stores its mode, rebuilds with the current sortMode, and
                // checks the empty state again because the row count depends on the grouping.
                groupMode = 1;
                editor.putInt("productGroup", 1);
                editor.apply();
                adapter = buildNoGroupAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);

                //Check if empty product list
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getString(R.string.no_product_opened));
                    emptyHint.setText(getString(R.string.how_to_opened,
                            getString(R.string.status_open),
                            getString(R.string.products),
                            getString(R.string.consumption)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;
            // A grouped list always has at least its header rows when any group remains, so the
            // empty state is checked the same way as for the flat list.
            case R.id.group_category:
                groupMode = 2;
                editor.putInt("productGroup", 2);
                editor.apply();
                adapter = buildCategoryAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getString(R.string.no_product_opened));
                    emptyHint.setText(getString(R.string.how_to_opened,
                            getString(R.string.status_open),
                            getString(R.string.products),
                            getString(R.string.consumption)));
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
                adapter = buildLocationAdapter();
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                if (adapter.getItemCount() == 0) {
                    emptyCard.setVisibility(View.VISIBLE);
                    emptyTitle.setText(getString(R.string.no_product_opened));
                    emptyHint.setText(getString(R.string.how_to_opened,
                            getString(R.string.status_open),
                            getString(R.string.products),
                            getString(R.string.consumption)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.sort_alpha:
                // Sort choices keep the current grouping and rebuild through the same three
                // builders. They do not check the empty state again, so the empty card and list
                // keep the visibility the last check set.
                sortMode = 1;
                editor.putInt("productSort", 1);
                editor.apply();
                switch (groupMode) {
                    case 1:
                        adapter = buildNoGroupAdapter();
                        break;
                    case 2:
                        adapter = buildCategoryAdapter();
                        break;
                    case 3:
                        adapter = buildLocationAdapter();
                        break;
                }
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                return true;
            case R.id.sort_qty:
                // 4 matches no explicit case in the builders; it reaches their default branch,
                // which orders by quantity.
                sortMode = 4;
                editor.putInt("productSort", 4);
                editor.apply();
                switch (groupMode) {
                    case 1:
                        adapter = buildNoGroupAdapter();
                        break;
                    case 2:
                        adapter = buildCategoryAdapter();
                        break;
                    case 3:
                        adapter = buildLocationAdapter();
                        break;
                }
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                return true;
            case R.id.sort_buying:
                sortMode = 2;
                editor.putInt("productSort", 2);
                editor.apply();
                switch (groupMode) {
                    case 1:
                        adapter = buildNoGroupAdapter();
                        break;
                    case 2:
                        adapter = buildCategoryAdapter();
                        break;
                    case 3:
                        adapter = buildLocationAdapter();
                        break;
                }
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                return true;
            case R.id.sort_expiry:
                sortMode = 3;
                editor.putInt("productSort", 3);
                editor.apply();
                switch (groupMode) {
                    case 1:
                        adapter = buildNoGroupAdapter();
                        break;
                    case 2:
                        adapter = buildCategoryAdapter();
                        break;
                    case 3:
                        adapter = buildLocationAdapter();
                        break;
                }
                recyclerView.setAdapter(adapter);
                recyclerView.setClickable(true);
                return true;
            default:
                return false;
        }
    }

    /**
     * Builds the category-grouped list: one header row (type 0) per category, each followed by its
     * products (type 1) in sortMode order. A category whose hide flag is 1 gets a header alone,
     * which carries its products in children. Header counts come from a SQL count of status-1
     * products, while rows come from the ProductDao query that sortMode selects. Reads lists,
     * locationIndex and unitIndex, so those must already match the current lists.
     */
    public final RecyclerView.Adapter buildCategoryAdapter() {
        //Items to display
        ArrayList<ProductItem> productItems = new ArrayList<>();
        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();

        //Get quantity items for every category
        SimpleArrayMap<Long, Integer> countItems = new SimpleArrayMap<>();

        // Counts status-1 products per category_id. Example: result rows (3, 2) and (5, 1) give
        // counts {3: 2, 5: 1}. A category missing from the result reads back as null, so it is
        // dropped when hideEmptyGroups is on and shows a count of 0 otherwise.
        Cursor c = productDao.db.rawQuery("SELECT category_id, COUNT(1) AS nb FROM product " +
                "WHERE status=1 " +
                "GROUP BY category_id", null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs and countItems stays empty.
        c.moveToFirst();
        while (!c.isAfterLast()) {
            countItems.put(c.getLong(c.getColumnIndex("category_id")),
                    c.getInt(c.getColumnIndex("nb")));
            c.moveToNext();
        }
        c.close();

        //Create list of categories
        ArrayList<CategoryList> categories = new ArrayList<>();
        // Copied into a new list, so removing empty categories here never shrinks
        // lists.getCategory(), which categoryIndex points into.
        categories.addAll(lists.getCategory());
        // Remove categories that do not have products in them
        if (hideEmptyGroups) {
            Iterator<CategoryList> iterator = categories.iterator();
            while (iterator.hasNext()) {
                CategoryList category = iterator.next();
                if (countItems.get(category.getIdCategory()) == null)
                    iterator.remove();
            }
        }

        //Load the products from database
        ArrayList<ProductList> products = new ArrayList<>();
        // Same mapping as buildNoGroupAdapter: 1 by name, 2 by buy date, 3 by expiry, and anything
        // else by quantity.
        switch (sortMode) {
            case 1:
                products.addAll(productDao.getStockByNameAsc());
                break;
            case 2:
                products.addAll(productDao.getProductsByBuyDate());
                break;
            case 3:
                products.addAll(productDao.getStockByDateExpiryAsc());
                break;
            default:
                products.addAll(productDao.getStockByQtyAsc());
                break;
        }

        ProductItem item;
        ArrayList<ProductList> productsfinal;
        for (CategoryList category :
                categories) {
            int qtyItems;
            if (countItems.get(category.getIdCategory()) != null) {
                qtyItems = countItems.get(category.getIdCategory());
            } else {
                qtyItems = 0;
            }
            long key = category.getIdCategory();
            // Read from the category entry. onGroupToggled below changes this flag on lists, and
            // the next build reads the new value here.
            int hidden_sub = category.getHide();
            //Create arraylist to store items
            ArrayList<ProductItem> hidden_items = null;
            //Collapse the group if it is hidden
            if (hidden_sub == 1) {
                // Create category item
                item = new ProductItem(0,
                        category.getName(),
                        qtyItems,
                        category.getColor(),
                        category.getTextColor(),
                        key, hidden_sub);
                // Create arraylist to store items
                hidden_items = new ArrayList<>();
                // A collapsed header is not added yet: the product loop fills its children list,
                // and the header itself is appended after that loop.
                item.children = hidden_items;
            } else { //Default behavior
                // Create category item
                item = new ProductItem(0,
                        category.getName(),
                        qtyItems,
                        category.getColor(),
                        category.getTextColor(),
                        key, hidden_sub);
                // Add category to product items
                productItems.add(item);
            }
            productsfinal = new ArrayList<>();
            //Loop through a sorted list of products
            Iterator<ProductList> iterator = products.iterator();
            // Matching products are moved out of products, so each product joins at most one group
            // and later categories scan fewer items. A product whose category id matches no
            // remaining category never becomes a row, and this includes products of any category
            // dropped above.
            while (iterator.hasNext()) {
                ProductList product = iterator.next();
                if (product.getCategoryId() == category.getIdCategory()) {
                    productsfinal.add(product);
                    iterator.remove();
                }
            }
            //Apply user names if enabled
            if (displayUsername && displayUsernameProducts) {
                // User names are set before prepareProducts and formatting, the same order
                // buildNoGroupAdapter uses.
                applyUserNames(productsfinal);
            }
            syncer.prepareProducts(productsfinal, true);
            for (ProductList product :
                    productsfinal) {

                // Add product to list as product item
                //Get quantity to display
                syncer.formatQuantity(product, numberFormat);
                // getQtyToDisplay, read below, runs after formatQuantity has processed this
                // product with the fragment's numberFormat.
                String iconColor = product.getIconColor();
                String categoryName = category.getName();
                String categoryColor = category.getColor();
                long locationId = product.getLocationId();
                LocationList location;
                try {
                    // locationIndex.get returns null for an unknown id, and passing that to
                    // List.get fails on unboxing. That exception, like an out-of-range position,
                    // switches to LocationDao's default location, and a new DAO is opened for each
                    // product that misses.
                    location = lists.getLocation().get(locationIndex.get(locationId));
                } catch (Exception e) {
                    LocationDao locationDao = new LocationDao(context);
                    locationDao.openWritable();
                    location = locationDao.getDefaultList();
                }
                String locationName = location.getName();
                String locationColor = location.getColor();
                String pictureName = product.getPictureName();
                long key1 = product.getUnitId();
                UnitList unit;
                try {
                    unit = lists.getUnit().get(unitIndex.get(key1));
                } catch (Exception e) {
                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    unit = unitDao.getDefaultUnitList();
                }
                // Don't display unit if default
                String unitName;
                // Units with isDefault 1 give an empty unit name, so only non-default units pass a
                // name to the row.
                if (unit.getIsDefault() == 1) {
                    unitName = "";
                } else {
                    unitName = unit.getName();
                }

                // Rows of a collapsed group go into its header's children instead of the visible
                // list.
                if (hidden_sub == 1) {
                    hidden_items.add(new ProductItem(1,
                            product.getIdProduct(),
                            product.getName(),
                            pictureName,
                            product.getQtyToDisplay(),
                            categoryName, categoryColor, locationName, locationColor,
                            unitName,
                            product.getStatus(),
                            product.getDateOpen(),
                            product.getNoBestBefore(),
                            product.getDateExpiry(),
                            product.getInfo(),
                            iconColor,
                            product.getDateBuy(),
                            product.getUserName()));
                } else {
                    productItems.add(new ProductItem(1,
                            product.getIdProduct(),
                            product.getName(),
                            pictureName,
                            product.getQtyToDisplay(),
                            categoryName, categoryColor, locationName, locationColor,
                            unitName,
                            product.getStatus(),
                            product.getDateOpen(),
                            product.getNoBestBefore(),
                            product.getDateExpiry(),
                            product.getInfo(),
                            iconColor,
                            product.getDateBuy(),
                            product.getUserName()));
                }
            }

            // Appending the collapsed header here still keeps the group order: none of its
            // products went into productItems, so it lands right after the previous group.
            if (hidden_sub == 1) {
                // Add category to product items
                productItems.add(item);
            }

        }

        // Create the adapter
        ProductAdapter productAdapter = new ProductAdapter(productItems,
                GlideApp.with(this),
                context, 0, displayNew, colorBackground);
        // A header toggle only records the new state on the matching category entry of lists,
        // which decides whether the next build starts that group collapsed. Location toggles
        // (isCategory false) are ignored here.
        productAdapter.itemListener = new SearchableAdapter.ItemActionListener() {
            @Override
            public void onGroupToggled(boolean isCategory, long id, boolean hide) {
                if (isCategory) {
                    for (int i = 0; i < lists.getCategory().size(); i++) {
                        if (lists.getCategory().get(i).getIdCategory() == id) {
                            if (hide) {
                                lists.getCategory().get(i).setHide(1);
                                break;
                            } else {
                                lists.getCategory().get(i).setHide(0);
                                break;
                            }
                        }
                    }
                }
            }
        };
        return productAdapter;
    }

    /**
     * Works like buildCategoryAdapter, but keyed on location. Counts are grouped by location_id
     * and products are matched on getLocationId. Each row's category is looked up through
     * categoryIndex, with CategoryDao's default as the fallback, and the adapter gets 1 where the
     * category version passes 0.
     */
    public final RecyclerView.Adapter buildLocationAdapter() {
        //Items to display
        ArrayList<ProductItem> productItems = new ArrayList<>();
        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();

        //Get quantity items for every location
        SimpleArrayMap<Long, Integer> countItems = new SimpleArrayMap<>();

        // Counts status-1 products per location_id, the same way the category build counts them.
        Cursor c = productDao.db.rawQuery("SELECT location_id, COUNT(1) AS nb FROM product " +
                "WHERE status=1 " +
                "GROUP BY location_id", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            countItems.put(c.getLong(c.getColumnIndex("location_id")),
                    c.getInt(c.getColumnIndex("nb")));
            c.moveToNext();
        }
        c.close();

        //Create list of locations
        ArrayList<LocationList> locations = new ArrayList<>();
        locations.addAll(lists.getLocation());
        // Remove locations that do not have products in them
        if (hideEmptyGroups) {
            Iterator<LocationList> iterator = locations.iterator();
            while (iterator.hasNext()) {
                LocationList location = iterator.next();
                if (countItems.get(location.getIdLocation()) == null)
                    iterator.remove();
            }
        }

        //Load the products from database
        ArrayList<ProductList> products = new ArrayList<>();
        switch (sortMode) {
            case 1:
                products.addAll(productDao.getStockByNameAsc());
                break;
            case 2:
                products.addAll(productDao.getProductsByBuyDate());
                break;
            case 3:
                products.addAll(productDao.getStockByDateExpiryAsc());
                break;
            default:
                products.addAll(productDao.getStockByQtyAsc());
                break;
        }

        ProductItem item;
        ArrayList<ProductList> productsfinal;
        for (LocationList location :
                locations) {
            int qtyItems;
            if (countItems.get(location.getIdLocation()) != null) {
                qtyItems = countItems.get(location.getIdLocation());
            } else {
                qtyItems = 0;
            }
            long key = location.getIdLocation();
            int hidden_sub = location.getHide();
            //Create arraylist to store items
            ArrayList<ProductItem> hidden_items = null;
            //Collapse the group if it is hidden
            if (hidden_sub == 1) {
                // Create location item
                item = new ProductItem(0,
                        location.getName(),
                        qtyItems,
                        location.getColor(),
                        location.getTextColor(),
                        key, hidden_sub);
                // Create arraylist to store items
                hidden_items = new ArrayList<>();
                item.children = hidden_items;
            } else { //Default behavior
                // Create location item
                item = new ProductItem(0,
                        location.getName(),
                        qtyItems,
                        location.getColor(),
                        location.getTextColor(),
                        key, hidden_sub);
                // Add location to product items
                productItems.add(item);
            }

            productsfinal = new ArrayList<>();
            //Loop through a sorted list of products
            Iterator<ProductList> iterator = products.iterator();
            while (iterator.hasNext()) {
                ProductList product = iterator.next();
                if (product.getLocationId() == location.getIdLocation()) {
                    productsfinal.add(product);
                    iterator.remove();
                }
            }
            //Apply user names if enabled
            if (displayUsername && displayUsernameProducts) {
                applyUserNames(productsfinal);
            }
            syncer.prepareProducts(productsfinal, true);
            for (ProductList product :
                    productsfinal) {

                // Add product to list as product item
                //Get quantity to display
                syncer.formatQuantity(product, numberFormat);
                String iconColor = product.getIconColor();
                long categoryId = product.getCategoryId();
                CategoryList category;
                try {
                    // An unknown category id gives a null position, which fails on unboxing and
                    // falls back to CategoryDao's default category; a new DAO is opened for each
                    // product that misses.
                    category = lists.getCategory().get(categoryIndex.get(categoryId));
                } catch (Exception e) {
                    CategoryDao categoryDao = new CategoryDao(context);
                    categoryDao.open();
                    category = categoryDao.getDefaultCategory();
                }
                String categoryName = category.getName();
                String categoryColor = category.getColor();

                // Every row in this group takes the group's own location name and color.
                String locationName = location.getName();
                String locationColor = location.getColor();
                String pictureName = product.getPictureName();
                long key1 = product.getUnitId();
                UnitList unit;
                try {
                    unit = lists.getUnit().get(unitIndex.get(key1));
                } catch (Exception e) {
                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    unit = unitDao.getDefaultUnitList();
                }
                // Don't display unit if default
                String unitName;
                if (unit.getIsDefault() == 1) {
                    unitName = "";
                } else {
                    unitName = unit.getName();
                }

                if (hidden_sub == 1) {
                    hidden_items.add(new ProductItem(1,
                            product.getIdProduct(),
                            product.getName(),
                            pictureName,
                            product.getQtyToDisplay(),
                            categoryName, categoryColor, locationName, locationColor,
                            unitName,
                            product.getStatus(),
                            product.getDateOpen(),
                            product.getNoBestBefore(),
                            product.getDateExpiry(),
                            product.getInfo(),
                            iconColor,
                            product.getDateBuy(),
                            product.getUserName()));
                } else {
                    productItems.add(new ProductItem(1,
                            product.getIdProduct(),
                            product.getName(),
                            pictureName,
                            product.getQtyToDisplay(),
                            categoryName, categoryColor, locationName, locationColor,
                            unitName,
                            product.getStatus(),
                            product.getDateOpen(),
                            product.getNoBestBefore(),
                            product.getDateExpiry(),
                            product.getInfo(),
                            iconColor,
                            product.getDateBuy(),
                            product.getUserName()));
                }
            }

            if (hidden_sub == 1) {
                // Add location to product items
                productItems.add(item);
            }
        }

        // Create the adapter
        ProductAdapter productAdapter = new ProductAdapter(productItems,
                GlideApp.with(this),
                context, 1, displayNew, colorBackground);
        // Only location toggles (isCategory false) are handled, and the loop stops at the first
        // entry whose id matches.
        productAdapter.itemListener = new SearchableAdapter.ItemActionListener() {
            @Override
            public void onGroupToggled(boolean isCategory, long id, boolean hide) {
                if (!isCategory) {
                    for (int i = 0; i < lists.getLocation().size(); i++) {
                        if (lists.getLocation().get(i).getIdLocation() == id) {
                            if (hide) {
                                lists.getLocation().get(i).setHide(1);
                                break;
                            } else {
                                lists.getLocation().get(i).setHide(0);
                                break;
                            }
                        }
                    }
                }
            }
        };
        return productAdapter;
    }

    /**
     * Flat list, with no headers. ProductAdapter2 is handed lists and the three indexes, so they
     * must already match the current lists. onResume and the receiver build them before calling here, and
     * onOptionsItemSelected relies on those built by the last of them. The four branches differ only in the query that
     * sets the order. Any sortMode other than 1 to 3 uses quantity order.
     */
    public final RecyclerView.Adapter buildNoGroupAdapter() {
        ArrayList<ProductList> products;
        ProductAdapter2 productAdapter = null;
        ProductDao productDao;
        switch (sortMode) {
            case 1:
                productDao = new ProductDao(context);
                productDao.openWritableDatabase();
                products = new ArrayList<>(productDao.getStockByNameAsc());

                //Apply user names if enabled
                if (displayUsername && displayUsernameProducts) {
                    applyUserNames(products);
                }
                // Every branch follows the same steps: names, then prepareProducts, then
                // formatQuantities over the whole list, since there are no groups to split it by.
                syncer.prepareProducts(products, true);
                syncer.formatQuantities(products, numberFormat);
                productAdapter = new ProductAdapter2(context,
                        GlideApp.with(this),
                        products, lists, categoryIndex, locationIndex, unitIndex, displayNew);
                return productAdapter;
            case 2:
                productDao = new ProductDao(context);
                productDao.openWritableDatabase();
                products = new ArrayList<>(productDao.getProductsByBuyDate());

                //Apply user names if enabled
                if (displayUsername && displayUsernameProducts) {
                    applyUserNames(products);
                }
                syncer.prepareProducts(products, true);
                syncer.formatQuantities(products, numberFormat);
                productAdapter = new ProductAdapter2(context,
                        GlideApp.with(this),
                        products, lists, categoryIndex, locationIndex, unitIndex, displayNew);
                return productAdapter;
            case 3:
                productDao = new ProductDao(context);
                productDao.openWritableDatabase();
                products = new ArrayList<>(productDao.getStockByDateExpiryAsc());

                //Apply user names if enabled
                if (displayUsername && displayUsernameProducts) {
                    applyUserNames(products);
                }
                syncer.prepareProducts(products, true);
                syncer.formatQuantities(products, numberFormat);
                productAdapter = new ProductAdapter2(context,
                        GlideApp.with(this),
                        products, lists, categoryIndex, locationIndex, unitIndex, displayNew);
                return productAdapter;
            default:
                productDao = new ProductDao(context);
                productDao.openWritableDatabase();
                products = new ArrayList<>(productDao.getStockByQtyAsc());

                //Apply user names if enabled
                if (displayUsername && displayUsernameProducts) {
                    applyUserNames(products);
                }
                syncer.prepareProducts(products, true);
                syncer.formatQuantities(products, numberFormat);
                productAdapter = new ProductAdapter2(context,
                        GlideApp.with(this),
                        products, lists, categoryIndex, locationIndex, unitIndex, displayNew);
                return productAdapter;
        }
    }

    //Broadcast receiver to update UI
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION")) {

                // Status 1 means fresh data: the whole list is rebuilt as in onResume. Status 2 only
                // shows the network error.
                int syncType = intent.getExtras().getInt("SYNCING_STATUS");
                // A broadcast without SYNCING_STATUS reads as 0, matches neither branch, and only
                // stops the refresh indicator.
                if (syncType == 1) {

                    // The lists and all three indexes are re-read before the rebuild, so the
                    // builders see the same data they would after onResume.
                    savedArgs = getArguments();
                    if (savedArgs != null) {
                        lists = savedArgs.getParcelable("ObjUtilList");
                    }
                    //Populate Indexes for use in Adapter
                    categoryIndex = new LongSparseArray<>();
                    for (int i = 0; i < lists.getCategory().size();
                            i = ContentValuesFactory.putAndAdvance(i, categoryIndex, lists.getCategory().get(i).getIdCategory(), i, 1)) {
                    }
                    locationIndex = new LongSparseArray<>();
                    for (int i = 0; i < lists.getLocation().size();
                            i = ContentValuesFactory.putAndAdvance(i, locationIndex, lists.getLocation().get(i).getIdLocation(), i, 1)) {
                    }
                    unitIndex = new LongSparseArray<>();
                    for (int i = 0; i < lists.getUnit().size();
                            i = ContentValuesFactory.putAndAdvance(i, unitIndex, lists.getUnit().get(i).getIdUnit(), i, 1)) {
                    }

                    //Get settings
                    sortMode = preferences.getInt("productSort", 2);
                    groupMode = preferences.getInt("productGroup", 1);

                    //Build the adapter for the current grouping
                    switch (groupMode) {
                        case 1:
                            adapter = buildNoGroupAdapter();
                            break;
                        case 2:
                            adapter = buildCategoryAdapter();
                            break;
                        case 3:
                            adapter = buildLocationAdapter();
                            break;
                    }
                    recyclerView.setAdapter(adapter);
                    recyclerView.setClickable(true);
                    if (adapter.getItemCount() == 0) {   //Check if empty product list
                        emptyCard.setVisibility(View.VISIBLE);
                        emptyTitle.setText(getString(R.string.no_product_opened));
                        emptyHint.setText(getString(R.string.how_to_opened,
                                getString(R.string.status_open),
                                getString(R.string.products),
                                getString(R.string.consumption)));
                        emptyIcon.setImageResource(R.drawable.ic_open);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptyCard.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // layoutState is the value saved at the last onPause, so the rebuilt list goes
                    // to that position rather than keeping the current scroll.
                    recyclerView.getLayoutManager().onRestoreInstanceState(layoutState); //restore recyclerview state
                } else if (syncType == 2) {
                    // The network error shows only while the fragment is attached and marked
                    // visible to the user, so a tab that is not visible shows nothing.
                    if (isAdded() && getUserVisibleHint()) {
                        Snackbar.make(
                                rootView.findViewById(R.id.coordinator_layout),
                                getString(R.string.network_error),
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
            // Runs for every broadcast this receiver gets, whatever its status, and ends the
            // indicator a swipe started.
            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, so the call needs this guard.
        if (receiverRegistered) {
            context.unregisterReceiver(syncReceiver);
        }
    }

    /**
     * Sets each product's user name from the cached server-id map and returns the same list it was
     * given. The cache is filled from UserDao only while it is empty, and only when more than one
     * user exists; users whose server id is 0 are skipped. Example: users with server ids 0, 7 and
     * 9 give {7, 9}, and a product with server id 0 or 12 then gets a null name.
     */
    public final List<ProductList> applyUserNames(List<ProductList> productLists) {
        if (userNames.isEmpty()) {
            UserDao userDao = new UserDao(context);
            userDao.useWritableDatabase();
            ArrayList<UserMap> users = new ArrayList<>(userDao.getUserMaps());
            // With a single user the map stays empty, so every call queries UserDao again and
            // every product's name is set to null.
            if (users.size() > 1) {
                for (UserMap user :
                        users) {
                    if (user.getUserServerId() != 0) {
                        userNames.put(user.getUserServerId(), user.getName());
                    }
                }
            }
        }
        for (ProductList product :
                productLists) {
            // Keys are boxed Longs, and SimpleArrayMap compares them with equals, so ids match by
            // value; an id not in the map gives null.
            product.setUserName(userNames.get(product.getUserServerId()));
        }
        return productLists;
    }
}
