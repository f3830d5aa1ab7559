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

import app.adapter.ProductAdapter;
import app.adapter.ProductAdapter.ProductItem;
import app.adapter.ProductAdapter2;
import app.adapter.SearchableAdapter.ItemActionListener;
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

/**
 * Class managing the expired products tab
 */
public class ProductListFragment extends Fragment {

    public SwipeRefreshLayout swipeRefresh;
    public RecyclerView recyclerView;
    public CardView noDataCard;
    public TextView noProductText, howToText;
    public View rootView;

    public Context context;
    /**
     * Static, so shared by every instance of this fragment.
     */
    public static SharedPreferences preferences;

    /**
     * Static, so shared by every instance of this fragment.
     */
    public static RecyclerView.Adapter currentAdapter;
    public int sortOrder, groupMode;
    public Parcelable scrollState;

    /**
     * receiverRegistered is true only when onCreateView registered syncReceiver.
     */
    public boolean hideEmptyGroups, displayNew, displayUsername, displayUsernameProducts, colorBackground, receiverRegistered;

    public Account account;
    public DataHelper productController;

    /**
     * Each maps an id to its position in the matching utilLists list.
     */
    public LongSparseArray<Integer> categoryIndex;
    public LongSparseArray<Integer> locationIndex;
    public LongSparseArray<Integer> unitIndex;

    /**
     * Cache from user server id to user name, filled by loadUserNames.
     */
    public SimpleArrayMap<Long, String> userNames = new SimpleArrayMap<>();
    public NumberFormat numberFormat;
    public Bundle savedArgs;
    public ObjUtilList utilLists;

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_product, container, false);

        // Initialize the views
        noDataCard = rootView.findViewById(R.id.cv_no_data);
        noProductText = rootView.findViewById(R.id.no_product);
        howToText = rootView.findViewById(R.id.how_to);

        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary, R.color.accent);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The RecyclerView's own size does not depend on adapter contents, so adapter swaps need
        // not relayout its parent.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(50);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Get the user's preferences
        hideEmptyGroups = preferences.getBoolean("hide_empty_groups", true);
        displayNew = preferences.getBoolean("display_new", true);
        displayUsername = preferences.getBoolean("display_username", true);
        displayUsernameProducts = preferences.getBoolean("display_username_products", false);
        colorBackground = preferences.getBoolean("color_background", true);

        // Initialize the auto-sync / pull-to-refresh
        productController = new DataHelper(context);
        savedArgs = getArguments();
        // The sync receiver is registered only when the arguments carry an account.
        // receiverRegistered tells onDestroy whether to unregister, because unregistering a receiver that
        // was never registered throws. Without an account, pull-to-refresh is turned off. With no
        // arguments, the receiver stays unregistered and refresh stays enabled.
        if (savedArgs != null) {
            //Get currently logged in user
            account = savedArgs.getParcelable("mAccount");
            if (account != null) {
                receiverRegistered = true;
                context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
            } else {
                receiverRegistered = false;
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
            }
        }

        // Configure pull-to-refresh
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Force synchronization
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A sync is requested only with an active or connecting network, and the spinner
                // then keeps running until the sync receiver clears it. Offline, the spinner is
                // stopped at once.
                NetworkInfo n = cm.getActiveNetworkInfo();
                boolean isConnected = (n != null && n.isConnectedOrConnecting());
                if (isConnected) {
                    productController.requestSync(account, true);
                } else {
                    swipeRefresh.setRefreshing(false);
                    if (isAdded()) {
                        Snackbar.make(rootView.findViewById(R.id.coordinator_layout),
                                getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Initialize the add product floating button
        FloatingActionButton addButton = rootView.findViewById(R.id.fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addNewIntent = new Intent(context, AddProductActivity.class);
                // Request code 25 identifies this launch when its result comes back, so it must
                // match the code the result handler checks.
                getActivity().startActivityForResult(addNewIntent, 25);
                getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
            }
        });


        // Groups are separated by a space: 1234567.5 is written "1 234 567.5", with the decimal
        // mark following the locale. If the locale's format is not a DecimalFormat, grouping is
        // turned off instead, giving "1234567.5".
        numberFormat = NumberFormat.getInstance();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setRetainInstance(false);

        // Get the preferences
        context = getActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister the sync receiver
        if (receiverRegistered) {
            context.unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here and restored by onResume and the sync receiver after a new adapter is set.
        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();

        savedArgs = getArguments();
        // utilLists is read only from the arguments, and the loops below need it to be set.
        if (savedArgs != null) {
            utilLists = savedArgs.getParcelable("ObjUtilList");
        }

        // Initialize the category items
        categoryIndex = new LongSparseArray<>();
        // Each index maps an id to its position in the matching utilLists list. The maps must be
        // rebuilt whenever utilLists is replaced, or lookups point at the wrong rows.
        for (int i = 0; i < utilLists.getCategory().size(); i++) {
            categoryIndex.put(((CategoryList) utilLists.getCategory().get(i)).getIdCategory(), i);
        }

        // Initialize the location items
        locationIndex = new LongSparseArray<>();
        for (int i = 0; i < utilLists.getLocation().size(); i++) {
            locationIndex.put(((LocationList) utilLists.getLocation().get(i)).getIdLocation(), i);
        }

        // Initialize the unit items
        unitIndex = new LongSparseArray<>();
        for (int i = 0; i < utilLists.getUnit().size(); i++) {
            unitIndex.put(((UnitList) utilLists.getUnit().get(i)).getIdUnit(), i);
        }

        // Build the adapter for the saved grouping and sort order
        sortOrder = preferences.getInt("productSort", 2);
        groupMode = preferences.getInt("productGroup", 1);
        switch (groupMode) {
            case 3:
                currentAdapter = createLocationAdapter();
                break;
            case 2:
                currentAdapter = createCategoryAdapter();
                break;
            case 1:
                currentAdapter = createFlatAdapter();
                break;
        }
        recyclerView.setAdapter(currentAdapter);
        recyclerView.setClickable(true);

        // Display empty tip and text if adapter is empty
        if (currentAdapter.getItemCount() == 0) {
            noDataCard.setVisibility(View.VISIBLE);
            noProductText.setText(getString(R.string.no_product_expired));
            howToText.setText(getString(R.string.how_to_expired, getString(R.string.tab_expire), getString(R.string.settings), getString(R.string.best_before_by_default)));
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Mark the three tabs for an update
        SharedPreferences.Editor editPref = preferences.edit();
        // The three update marks are written together with the new choice when apply() runs. For
        // an unhandled item the editor is never applied, so nothing is stored.
        editPref.putInt("updateTabOne", 1).putInt("updateTabTwo", 1).putInt("updateTabThree", 1);

        switch (item.getItemId()) {
            case R.id.group_category:
                groupMode = 2;
                editPref.putInt("productGroup", 2);
                editPref.apply();
                currentAdapter = createCategoryAdapter();
                recyclerView.setAdapter(currentAdapter);
                recyclerView.setClickable(true);
                if (currentAdapter.getItemCount() == 0) {
                    noDataCard.setVisibility(View.VISIBLE);
                    noProductText.setText(getString(R.string.no_product_expired));
                    howToText.setText(getString(R.string.how_to_expired, getString(R.string.tab_expire), getString(R.string.settings), getString(R.string.best_before_by_default)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.group_location:
                groupMode = 3;
                editPref.putInt("productGroup", 3);
                editPref.apply();
                currentAdapter = createLocationAdapter();
                recyclerView.setAdapter(currentAdapter);
                recyclerView.setClickable(true);
                if (currentAdapter.getItemCount() == 0) {
                    noDataCard.setVisibility(View.VISIBLE);
                    noProductText.setText(getString(R.string.no_product_expired));
                    howToText.setText(getString(R.string.how_to_expired, getString(R.string.tab_expire), getString(R.string.settings), getString(R.string.best_before_by_default)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.group_none:
                groupMode = 1;
                editPref.putInt("productGroup", 1);
                editPref.apply();
                currentAdapter = createFlatAdapter();
                recyclerView.setAdapter(currentAdapter);
                recyclerView.setClickable(true);
                if (currentAdapter.getItemCount() == 0) {
                    noDataCard.setVisibility(View.VISIBLE);
                    noProductText.setText(getString(R.string.no_product_expired));
                    howToText.setText(getString(R.string.how_to_expired, getString(R.string.tab_expire), getString(R.string.settings), getString(R.string.best_before_by_default)));
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noDataCard.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                return true;
            case R.id.sort_expiry:
                // Each sort choice rebuilds the adapter for the current groupMode with the new
                // sortOrder. The empty card is not re-checked.
                sortOrder = 3;
                editPref.putInt("productSort", 3);
                editPref.apply();
                switch (groupMode) {
                    case 3:
                        currentAdapter = createLocationAdapter();
                        break;
                    case 2:
                        currentAdapter = createCategoryAdapter();
                        break;
                    case 1:
                        currentAdapter = createFlatAdapter();
                        break;
                }
                recyclerView.setAdapter(currentAdapter);
                recyclerView.setClickable(true);
                return true;
            case R.id.sort_qty:
                sortOrder = 4;
                editPref.putInt("productSort", 4);
                editPref.apply();
                switch (groupMode) {
                    case 3:
                        currentAdapter = createLocationAdapter();
                        break;
                    case 2:
                        currentAdapter = createCategoryAdapter();
                        break;
                    case 1:
                        currentAdapter = createFlatAdapter();
                        break;
                }
                recyclerView.setAdapter(currentAdapter);
                recyclerView.setClickable(true);
                return true;
            case R.id.sort_buying:
                sortOrder = 2;
                editPref.putInt("productSort", 2);
                editPref.apply();
                switch (groupMode) {
                    case 3:
                        currentAdapter = createLocationAdapter();
                        break;
                    case 2:
                        currentAdapter = createCategoryAdapter();
                        break;
                    case 1:
                        currentAdapter = createFlatAdapter();
                        break;
                }
                recyclerView.setAdapter(currentAdapter);
                recyclerView.setClickable(true);
                return true;
            case R.id.sort_alpha:
                sortOrder = 1;
                editPref.putInt("productSort", 1);
                editPref.apply();
                switch (groupMode) {
                    case 3:
                        currentAdapter = createLocationAdapter();
                        break;
                    case 2:
                        currentAdapter = createCategoryAdapter();
                        break;
                    case 1:
                        currentAdapter = createFlatAdapter();
                        break;
                }
                recyclerView.setAdapter(currentAdapter);
                recyclerView.setClickable(true);
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Creating a broadcast receiver for synchronization
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String actionName = intent.getAction();
            // Status 1 rebuilds the list the same way onResume does, and 2 shows the network error. Any
            // other value, including a missing extra (read as 0), only stops the spinner below.
            if (actionName.equals("ACTION")) {

                // Get the synchronization status
                int status = intent.getExtras().getInt("SYNCING_STATUS");

                // Depending on status, either update the adapter or display a message
                if (status == 1) {
                    // The index maps are rebuilt from utilLists read again, because the positions
                    // they hold must match the lists they index.
                    savedArgs = ProductListFragment.this.getArguments();
                    if (savedArgs != null) {
                        utilLists = savedArgs.getParcelable("ObjUtilList");
                    }

                    // Initialize the category items
                    categoryIndex = new LongSparseArray<>();
                    for (int i = 0; i < utilLists.getCategory().size(); i++) {
                        categoryIndex.put(((CategoryList) utilLists.getCategory().get(i)).getIdCategory(), i);
                    }

                    // Initialize the location items
                    locationIndex = new LongSparseArray<>();
                    for (int i = 0; i < utilLists.getLocation().size(); i++) {
                        locationIndex.put(((LocationList) utilLists.getLocation().get(i)).getIdLocation(), i);
                    }

                    // Initialize the unit items
                    unitIndex = new LongSparseArray<>();
                    for (int i = 0; i < utilLists.getUnit().size(); i++) {
                        unitIndex.put(((UnitList) utilLists.getUnit().get(i)).getIdUnit(), i);
                    }

                    // Build the adapter for the saved grouping and sort order
                    sortOrder = preferences.getInt("productSort", 2);
                    groupMode = preferences.getInt("productGroup", 1);
                    switch (groupMode) {
                        case 3:
                            currentAdapter = createLocationAdapter();
                            break;
                        case 2:
                            currentAdapter = createCategoryAdapter();
                            break;
                        case 1:
                            currentAdapter = createFlatAdapter();
                            break;
                    }
                    recyclerView.setAdapter(currentAdapter);
                    recyclerView.setClickable(true);

                    // Display empty tip and text if adapter is empty
                    if (currentAdapter.getItemCount() == 0) {
                        noDataCard.setVisibility(View.VISIBLE);
                        noProductText.setText(getString(R.string.no_product_expired));
                        howToText.setText(getString(R.string.how_to_expired, getString(R.string.tab_expire), getString(R.string.settings), getString(R.string.best_before_by_default)));
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataCard.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    // Puts back the scroll position saved in onPause. While nothing has been saved, the
                    // state is null and LinearLayoutManager leaves the position as it is.
                    recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
                } else if (status == 2) {
                    // Display network error message if needed
                    if (isAdded() && getUserVisibleHint()) {
                        Snackbar.make(rootView.findViewById(R.id.coordinator_layout),
                                getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
            // In all cases, stop refreshing to hide the loading spinner
            swipeRefresh.setRefreshing(false);
        }
    };

    /*
     * Method which creates an adapter which contains all products grouped by categories.
     * Categories without expired products are left out when the preference asks for it.
     * Products of a collapsed category are kept as children of its header item.
     */
    @SuppressWarnings("unchecked")
    public final RecyclerView.Adapter createCategoryAdapter() {

        // Initialize the new list and database
        ArrayList<ProductItem> listItem = new ArrayList<>();
        ProductDao localDB = new ProductDao(context);
        localDB.openWritableDatabase();

        // Create the hashmap which will contain number of expired products per category
        SimpleArrayMap<Long, Integer> countPerCategoryId = new SimpleArrayMap<>();
        // Counts, per category, the products whose status is 0, 1 or 5 and whose date_expiry is
        // before today. date('now') gives a UTC 'YYYY-MM-DD' text and the comparison is on text,
        // so it orders correctly only when date_expiry uses the same form. Example: three such
        // products in one category give its header a count of 3.
        Cursor result = localDB.db.rawQuery("SELECT category_id, COUNT(1) AS nb " +
                "FROM product WHERE status IN (0,1,5) AND date_expiry< date('now') " +
                "GROUP BY category_id", null);
        // On an empty result the cursor is already after the last row, so the loop does not run
        // and no count is stored.
        result.moveToFirst();
        while (!result.isAfterLast()) {
            countPerCategoryId.put(result.getLong(result.getColumnIndex("category_id")),
                    result.getInt(result.getColumnIndex("nb")));
            result.moveToNext();
        }
        result.close();

        // Copy the categories
        ArrayList<CategoryList> listCategory = new ArrayList<>();
        // This copy keeps the removal below from changing the list held in utilLists.
        listCategory.addAll(utilLists.getCategory());

        // If the preference has been set to not only display categories with expired products,
        // removing empty categories from the list
        if (hideEmptyGroups) {
            Iterator<CategoryList> catIter = listCategory.iterator();
            while (catIter.hasNext()) {
                // A category with no row in the count query has no entry in countPerCategoryId,
                // and that is what marks it as empty here.
                if (countPerCategoryId.get(catIter.next().getIdCategory()) == null) {
                    catIter.remove();
                }
            }
        }

        // Define the final combinedList
        ArrayList<ProductList> combinedList = new ArrayList<>();
        // 1 sorts by name, 2 by buy date and 3 by expiry date. 4 and any other value sort by
        // quantity. The order is kept inside each group because products are moved to listTemp in
        // list order.
        switch (sortOrder) {
            case 1:
                combinedList.addAll(localDB.getExpiredByNameAsc());
                break;
            case 2:
                combinedList.addAll(localDB.getExpiredByDateBuyDesc());
                break;
            case 3:
                combinedList.addAll(localDB.getProductsByExpiryDate());
                break;
            case 4:
            default:
                combinedList.addAll(localDB.getExpiredByQtyAsc());
                break;
        }

        for (CategoryList currentCategory : listCategory) {
            // Header item of the category
            ProductItem currentItem = null;
            // Initialize the category count
            int categoryCount = 0;
            // A category without expired products shows 0 in its header.
            if (countPerCategoryId.get(currentCategory.getIdCategory()) != null) {
                categoryCount = countPerCategoryId.get(currentCategory.getIdCategory());
            }

            // A collapsed category (hide == 1) keeps its products as children of the header, and
            // the header goes into listItem only at the end of this pass. An expanded category
            // adds its header now and its products after it as flat rows.
            if (currentCategory.getHide() == 1) {
                currentItem = new ProductItem(0, currentCategory.getName(), categoryCount,
                        currentCategory.getColor(), currentCategory.getTextColor(),
                        currentCategory.getIdCategory(), currentCategory.getHide());
                currentItem.children = new ArrayList<>();
            } else {
                currentItem = new ProductItem(0, currentCategory.getName(), categoryCount,
                        currentCategory.getColor(), currentCategory.getTextColor(),
                        currentCategory.getIdCategory(), currentCategory.getHide());
                listItem.add(currentItem);
            }

            // Each matched product is removed from combinedList, so it is placed in one category
            // only and later categories scan a shorter list. Products whose category is not in
            // listCategory, including categories dropped by hideEmptyGroups, are never added to
            // any item.
            ArrayList<ProductList> listTemp = new ArrayList<>();
            // Sorting the global list into a smaller filtered list
            Iterator<ProductList> productIter = combinedList.iterator();
            while (productIter.hasNext()) {
                ProductList filteredProduct = productIter.next();
                if (filteredProduct.getCategoryId() == currentCategory.getIdCategory()) {
                    listTemp.add(filteredProduct);
                    productIter.remove();
                }
            }

            /*
             * Modify the data before sending it to the adapter
             */
            // Read user names when both user name preferences are on
            if (displayUsername && displayUsernameProducts) {
                loadUserNames(listTemp);
            }
            productController.prepareProducts(listTemp, true);

            // Adding the filtered list into the main adapter with corresponding data
            for (ProductList currentProduct : listTemp) {
                // Format the quantity string
                productController.formatQuantity(currentProduct, numberFormat);

                String categoryName = currentCategory.getName();
                String categoryColor = currentCategory.getColor();
                long locationId = currentProduct.getLocationId();

                LocationList currentLocation;
                // If looking the location up through locationIndex throws, the default location
                // from a LocationDao is used. A new LocationDao is opened for each product that
                // misses.
                try {
                    int ld = locationIndex.get(locationId);
                    currentLocation = (LocationList) utilLists.getLocation().get(ld);
                } catch (Exception e) {
                    LocationDao locationDao = new LocationDao(context);
                    locationDao.openWritable();
                    currentLocation = locationDao.getDefaultList();
                }
                String locationName = currentLocation.getName();
                String locationColor = currentLocation.getColor();
                String pictureName = currentProduct.getPictureName();

                // Retrieve associated unit short name
                long idUnit = currentProduct.getUnitId();
                UnitList currentUnit;

                // get unit for list display
                try {
                    int unitId = unitIndex.get(idUnit);
                    currentUnit = (UnitList) utilLists.getUnit().get(unitId);
                } catch (Exception e) {
                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    currentUnit = unitDao.getDefaultUnitList();
                }

                // Set unit name to empty if it is default unit to avoid displaying it in views
                String unitName;
                if (currentUnit.getIsDefault() == 1) {
                    unitName = "";
                } else {
                    unitName = currentUnit.getName();
                }

                // Products of a collapsed category go under its header item
                if (currentCategory.getHide() == 1) {
                    currentItem.children.add(new ProductItem(1, currentProduct.getIdProduct(),
                            currentProduct.getName(), pictureName,
                            currentProduct.getQtyToDisplay(), categoryName, categoryColor,
                            locationName, locationColor, unitName, currentProduct.getStatus(),
                            currentProduct.getDateOpen(), currentProduct.getNoBestBefore(),
                            currentProduct.getDateExpiry(), currentProduct.getInfo(), currentProduct.getIconColor(), currentProduct.getDateBuy(), currentProduct.getUserName()));
                } else {
                    listItem.add(new ProductItem(1, currentProduct.getIdProduct(),
                            currentProduct.getName(), pictureName,
                            currentProduct.getQtyToDisplay(), categoryName, categoryColor,
                            locationName, locationColor, unitName, currentProduct.getStatus(),
                            currentProduct.getDateOpen(), currentProduct.getNoBestBefore(),
                            currentProduct.getDateExpiry(), currentProduct.getInfo(), currentProduct.getIconColor(), currentProduct.getDateBuy(), currentProduct.getUserName()));
                }
            }
            // The collapsed header is added only after its children list is filled. It still takes
            // this category's place, because nothing else was added to listItem for it.
            if (currentCategory.getHide() == 1) {
                listItem.add(currentItem);
            }
        }

        // Creating the final adapter to be used to display product categories
        ProductAdapter adapter = new ProductAdapter(listItem, GlideApp.with(this), context, 0, displayNew, colorBackground);
        // The listener writes the hide flag straight into the CategoryList objects held by
        // utilLists. A later rebuild that uses the same utilLists then places that category's
        // products as its children. Events for locations (isCategory false) are ignored here.
        adapter.itemListener = new ItemActionListener() {
            @Override
            public void onGroupToggled(boolean isCategory, long id, boolean shouldHide) {
                // if it is a category
                if (isCategory) {
                    for (int i = 0; i < utilLists.getCategory().size(); i++) {
                        if (((CategoryList) utilLists.getCategory().get(i)).getIdCategory() == id) {
                            if (shouldHide) {
                                ((CategoryList) utilLists.getCategory().get(i)).setHide(1);
                            } else {
                                ((CategoryList) utilLists.getCategory().get(i)).setHide(0);
                            }
                            // Stops at the first category with this id, so ids are taken as
                            // unique.
                            break;
                        }
                    }
                }
            }
        };
        return adapter;
    }

    /*
     * Method which creates an adapter which contains all products grouped by locations.
     * Locations without expired products are left out when the preference asks for it.
     * Products of a collapsed location are kept as children of its header item.
     */
    @SuppressWarnings("unchecked")
    public final RecyclerView.Adapter createLocationAdapter() {

        // Initialize the new list and database
        ArrayList<ProductItem> listItem = new ArrayList<>();
        ProductDao localDB = new ProductDao(context);
        localDB.openWritableDatabase();

        // Create the hashmap which will contain number of expired products per location
        SimpleArrayMap<Long, Integer> countPerLocationId = new SimpleArrayMap<>();
        // Same count as for categories, grouped by location_id.
        Cursor result = localDB.db.rawQuery("SELECT location_id, COUNT(1) AS nb " +
                "FROM product WHERE status IN (0, 1, 5) AND date_expiry< date('now') " +
                "GROUP BY location_id", null);
        result.moveToFirst();
        while (!result.isAfterLast()) {
            countPerLocationId.put(result.getLong(result.getColumnIndex("location_id")),
                    result.getInt(result.getColumnIndex("nb")));
            result.moveToNext();
        }
        result.close();

        // Copy the locations
        ArrayList<LocationList> listLocation = new ArrayList<>();
        // This copy keeps the removal below from changing the list held in utilLists.
        listLocation.addAll(utilLists.getLocation());

        // If the preference has been set to not only display locations with expired products,
        // removing empty locations from the list
        if (hideEmptyGroups) {
            Iterator<LocationList> locIter = listLocation.iterator();
            while (locIter.hasNext()) {
                // A location with no row in the count query has no entry in countPerLocationId and
                // is dropped.
                if (countPerLocationId.get(locIter.next().getIdLocation()) == null) {
                    locIter.remove();
                }
            }
        }

        // Define the final combinedList
        ArrayList<ProductList> combinedList = new ArrayList<>();
        switch (sortOrder) {
            case 1:
                combinedList.addAll(localDB.getExpiredByNameAsc());
                break;
            case 2:
                combinedList.addAll(localDB.getExpiredByDateBuyDesc());
                break;
            case 3:
                combinedList.addAll(localDB.getProductsByExpiryDate());
                break;
            case 4:
            default:
                combinedList.addAll(localDB.getExpiredByQtyAsc());
                break;
        }

        for (LocationList currentLocation : listLocation) {
            // Header item of the location
            ProductItem currentItem = null;
            // Initialize the location count
            int locationCount = 0;
            if (countPerLocationId.get(currentLocation.getIdLocation()) != null) {
                locationCount = countPerLocationId.get(currentLocation.getIdLocation());
            }

            // Collapsed locations are built like collapsed categories: children are gathered
            // first, and the header is added at the end of this pass.
            if (currentLocation.getHide() == 1) {
                currentItem = new ProductItem(0, currentLocation.getName(), locationCount,
                        currentLocation.getColor(), currentLocation.getTextColor(),
                        currentLocation.getIdLocation(), currentLocation.getHide());
                currentItem.children = new ArrayList<>();
            } else {
                currentItem = new ProductItem(0, currentLocation.getName(), locationCount,
                        currentLocation.getColor(), currentLocation.getTextColor(),
                        currentLocation.getIdLocation(), currentLocation.getHide());
                listItem.add(currentItem);
            }

            ArrayList<ProductList> listTemp = new ArrayList<>();
            // Sorting the global list into a smaller filtered list
            Iterator<ProductList> productIter = combinedList.iterator();
            // Each matched product leaves combinedList, so it is placed once. Products whose
            // location is not in listLocation, including locations dropped by hideEmptyGroups, are
            // not shown.
            while (productIter.hasNext()) {
                ProductList filteredProduct = productIter.next();
                if (filteredProduct.getLocationId() == currentLocation.getIdLocation()) {
                    listTemp.add(filteredProduct);
                    productIter.remove();
                }
            }

            /*
             * Modify the data before sending it to the adapter
             */
            // Read user names when both user name preferences are on
            if (displayUsername && displayUsernameProducts) {
                loadUserNames(listTemp);
            }
            productController.prepareProducts(listTemp, true);

            // Adding the filtered list into the main adapter with corresponding data
            for (ProductList currentProduct : listTemp) {
                // Format the quantity string
                productController.formatQuantity(currentProduct, numberFormat);

                long categoryId = currentProduct.getCategoryId();

                CategoryList currentCategory;
                // If the category lookup throws, the default category from a CategoryDao is used.
                // A new CategoryDao is opened for each product that misses.
                try {
                    int ld = categoryIndex.get(categoryId);
                    currentCategory = (CategoryList) utilLists.getCategory().get(ld);
                } catch (Exception e) {
                    CategoryDao categoryDao = new CategoryDao(context);
                    categoryDao.open();
                    currentCategory = categoryDao.getDefaultCategory();
                }
                String categoryName = currentCategory.getName();
                String categoryColor = currentCategory.getColor();
                String locationName = currentLocation.getName();
                String locationColor = currentLocation.getColor();
                String pictureName = currentProduct.getPictureName();

                // Retrieve associated unit short name
                long idUnit = currentProduct.getUnitId();
                UnitList currentUnit;

                // get unit for list display
                try {
                    int ud = unitIndex.get(idUnit);
                    currentUnit = (UnitList) utilLists.getUnit().get(ud);
                } catch (Exception e) {
                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    currentUnit = unitDao.getDefaultUnitList();
                }

                // Set unit name to empty if it is default unit to avoid displaying it in views
                String unitName;
                if (currentUnit.getIsDefault() == 1) {
                    unitName = "";
                } else {
                    unitName = currentUnit.getName();
                }

                // Products of a collapsed location go under its header item
                if (currentLocation.getHide() == 1) {
                    currentItem.children.add(new ProductItem(1, currentProduct.getIdProduct(),
                            currentProduct.getName(), pictureName,
                            currentProduct.getQtyToDisplay(), categoryName, categoryColor,
                            locationName, locationColor, unitName, currentProduct.getStatus(),
                            currentProduct.getDateOpen(), currentProduct.getNoBestBefore(),
                            currentProduct.getDateExpiry(), currentProduct.getInfo(), currentProduct.getIconColor(), currentProduct.getDateBuy(), currentProduct.getUserName()));
                } else {
                    listItem.add(new ProductItem(1, currentProduct.getIdProduct(),
                            currentProduct.getName(), pictureName,
                            currentProduct.getQtyToDisplay(), categoryName, categoryColor,
                            locationName, locationColor, unitName, currentProduct.getStatus(),
                            currentProduct.getDateOpen(), currentProduct.getNoBestBefore(),
                            currentProduct.getDateExpiry(), currentProduct.getInfo(), currentProduct.getIconColor(), currentProduct.getDateBuy(), currentProduct.getUserName()));
                }
            }
            if (currentLocation.getHide() == 1) {
                listItem.add(currentItem);
            }
        }

        // Creating the final adapter to be used to display product locations
        ProductAdapter adapter = new ProductAdapter(listItem, GlideApp.with(this), context, 1, displayNew, colorBackground);
        // Writes the hide flag into the LocationList objects held by utilLists. Category events
        // are ignored.
        adapter.itemListener = new ItemActionListener() {
            @Override
            public void onGroupToggled(boolean isCategory, long id, boolean shouldHide) {
                // If it is a location
                if (!isCategory) {
                    for (int i = 0; i < utilLists.getLocation().size(); i++) {
                        if (((LocationList) utilLists.getLocation().get(i)).getIdLocation() == id) {
                            if (shouldHide) {
                                ((LocationList) utilLists.getLocation().get(i)).setHide(1);
                            } else {
                                ((LocationList) utilLists.getLocation().get(i)).setHide(0);
                            }
                            break;
                        }
                    }
                }
            }
        };
        return adapter;
    }

    /*
     * Creates an adapter with all products in a single list, without any group.
     */
    public final RecyclerView.Adapter createFlatAdapter() {

        // ProductAdapter2 is used in this case
        RecyclerView.Adapter adapter;

        // Uses the same sort codes as the grouped builders. Each branch loads its own list, fills
        // user names when both preferences are on, truncates texts and formats all quantities
        // before the adapter is built.
        switch (sortOrder) {
            case 1:
                ProductDao localDB = new ProductDao(context);
                localDB.openWritableDatabase();
                ArrayList<ProductList> listProducts1 = new ArrayList<>(localDB.getExpiredByNameAsc());
                // Read user names when both user name preferences are on
                if (displayUsername && displayUsernameProducts) {
                    loadUserNames(listProducts1);
                }
                productController.prepareProducts(listProducts1, true);
                // Define the quantity string to display
                productController.formatQuantities(listProducts1, numberFormat);

                // ProductAdapter2 receives utilLists and the three index maps, so they must have
                // been built (as onResume and the sync receiver do) before this runs.
                adapter = new ProductAdapter2(context, GlideApp.with(this), listProducts1, utilLists, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            case 2:
                localDB = new ProductDao(context);
                localDB.openWritableDatabase();
                ArrayList<ProductList> listProducts2 = new ArrayList<>(localDB.getExpiredByDateBuyDesc());

                // Read user names when both user name preferences are on
                if (displayUsername && displayUsernameProducts) {
                    loadUserNames(listProducts2);
                }
                productController.prepareProducts(listProducts2, true);
                // Define the quantity string to display
                productController.formatQuantities(listProducts2, numberFormat);

                adapter = new ProductAdapter2(context, GlideApp.with(this), listProducts2, utilLists, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            case 3:
                localDB = new ProductDao(context);
                localDB.openWritableDatabase();
                ArrayList<ProductList> listProducts3 = new ArrayList<>(localDB.getProductsByExpiryDate());

                // Read user names when both user name preferences are on
                if (displayUsername && displayUsernameProducts) {
                    loadUserNames(listProducts3);
                }
                productController.prepareProducts(listProducts3, true);
                // Define the quantity string to display
                productController.formatQuantities(listProducts3, numberFormat);

                adapter = new ProductAdapter2(context, GlideApp.with(this), listProducts3, utilLists, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
            case 4:
            default:
                localDB = new ProductDao(context);
                localDB.openWritableDatabase();
                ArrayList<ProductList> listProducts4 = new ArrayList<>(localDB.getExpiredByQtyAsc());

                // Read user names when both user name preferences are on
                if (displayUsername && displayUsernameProducts) {
                    loadUserNames(listProducts4);
                }
                productController.prepareProducts(listProducts4, true);
                // Define the quantity string to display
                productController.formatQuantities(listProducts4, numberFormat);

                adapter = new ProductAdapter2(context, GlideApp.with(this), listProducts4, utilLists, categoryIndex, locationIndex, unitIndex, displayNew);
                break;
        }
        return adapter;
    }

    /*
     * Sets on each product the name of the user it belongs to and returns the same list.
     * The user names are read once from the local database, only when there is more than one user.
     */
    @SuppressWarnings("unchecked")
    public final List<ProductList> loadUserNames(List<ProductList> listTemp) {
        // Read data from local database
        if (userNames.isEmpty()) {
            UserDao userDao = new UserDao(context);
            userDao.useReadableDatabase();
            ArrayList<UserMap> listLocalUserMap = new ArrayList<>(userDao.getUserMaps());

            if (listLocalUserMap.size() > 1) {
                for (UserMap currentUser : listLocalUserMap) {
                    // No entry is made for server id 0.
                    if (currentUser.getUserServerId() != 0) {
                        userNames.put(currentUser.getUserServerId(), currentUser.getName());
                    }
                }
            }
        }
        // Associate the productlist userserverid with the names already read in the hashmap
        for (ProductList currentProduct : listTemp) {
            currentProduct.setUserName(userNames.get(currentProduct.getUserServerId()));
        }
        // Returns the same list it was given, with names set in place.
        return listTemp;
    }
}
