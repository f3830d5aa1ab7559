/*
 * Reads the app's local tables through the DAOs to build snapshots and lists for sync and display,
 * reorders those lists by id orders the user saved as JSON arrays in SharedPreferences, shortens
 * and formats product text and quantities, and asks the Android sync framework to sync the app's
 * account. The getters for products, shopping lists, units, locations and categories share one
 * reordering rule: ids from the saved array come first, in that order, then any remaining rows in
 * query order. The instance keeps the Context it was built with for resources, accounts, display
 * metrics, the image folder and sync calls, while the DAO-reading methods use the Context passed
 * to them. One Volley request queue is shared across the process through a synchronized lazy
 * getter. The image helpers build a timestamped JPEG path under the public Pictures folder and
 * wrap it in a FileProvider Uri.
 */
package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncRequest;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.collection.ArrayMap;
import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.CategoryMap;
import com.lantevio.bestbefore.models.HomeMap;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.LocationMap;
import com.lantevio.bestbefore.models.ObjUtilList;
import com.lantevio.bestbefore.models.ObjUtilMap;
import com.lantevio.bestbefore.models.ProductList;
import com.lantevio.bestbefore.models.ShoppingList;
import com.lantevio.bestbefore.models.ShoppingMap;
import com.lantevio.bestbefore.models.UnitList;
import com.lantevio.bestbefore.models.UnitMap;

import app.data.CategoryDao;
import app.data.HomeDao;
import app.data.LocationDao;
import app.data.ProductDao;
import app.data.ShoppingDao;
import app.data.UnitDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class DataHelper {

    /**
     * Set only by the constructor; every method that takes no Context argument of its own relies
     * on this one, so it must be non-null before those are called.
     */
    public Context context;
    // One request queue for the whole app, on the application context.
    private static RequestQueue requestQueue;

    public DataHelper(Context in) {
        context = in;
    }

    /**
     * Creates the queue on the first call only; being synchronized, two threads racing on that
     * first call still end up with one shared queue, and building it on the application context
     * keeps it from holding on to whichever Activity asked first.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Returns whole days from begin to end, rounded to the nearest day, so two midnights 23 or 25
     * hours apart across a daylight-saving change give 1. The result is negative when end is
     * before begin.
     */
    public static int daysBetween(long begin, long end) {
        // Logging only: the TimeUnit count printed below is begin minus end truncated toward zero
        // and plays no part in the returned value.
        System.out.println("fromTime=" + begin);
        System.out.println("toTime=" + end);
        System.out.println("result 4 TimeUnit " + TimeUnit.DAYS.convert(begin - end, TimeUnit.MILLISECONDS));
        // Divides by 86,400,000 ms and rounds half up, so 36 hours gives 1.5 and becomes 2, while
        // minus 36 hours gives -1.5 and becomes -1.
        return (int) Math.round((end - begin) / (double) TimeUnit.DAYS.toMillis(1));
    }

    /**
     * Builds an id, uuid and is_default snapshot of every category, location, unit, shopping list
     * and home. Rows with is_deleted = 1 are skipped in every table except home, whose query has
     * no filter, and only the shopping rows are ordered, by ascending _id.
     */
    public ObjUtilMap getObjUtilMap(Context context) {
        ObjUtilMap map = new ObjUtilMap();

        CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        List<CategoryMap> categories = new ArrayList<>();
        Cursor cursor = categoryDao.database.query("category", categoryDao.defaultUuidColumns, "is_deleted!=1", null, null, null, null);
        // An empty table gives an empty list: moveToFirst fails, isAfterLast is then true, and the
        // loop body never runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            CategoryMap category = new CategoryMap();
            category.setIdCategory(cursor.getLong(cursor.getColumnIndex("_id")));
            category.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            category.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
            categories.add(category);
            cursor.moveToNext();
        }
        cursor.close();
        map.setCategory(new ArrayList<>(categories));

        LocationDao locationDao = new LocationDao(context);
        locationDao.openWritable();
        List<LocationMap> locations = new ArrayList<>();
        Cursor locationCursor = locationDao.database.query("location", locationDao.defaultColumns, "is_deleted!=1", null, null, null, null);
        locationCursor.moveToFirst();
        while (!locationCursor.isAfterLast()) {
            LocationMap location = new LocationMap();
            location.setIdLocation(locationCursor.getLong(locationCursor.getColumnIndex("_id")));
            location.setIsDefault(locationCursor.getInt(locationCursor.getColumnIndex("is_default")));
            location.setUuid(locationCursor.getString(locationCursor.getColumnIndex("uuid")));
            locations.add(location);
            locationCursor.moveToNext();
        }
        locationCursor.close();
        map.setLocation(new ArrayList<>(locations));

        UnitDao unitDao = new UnitDao(context);
        unitDao.open();
        List<UnitMap> units = new ArrayList<>();
        Cursor unitCursor = unitDao.db.query("unit", unitDao.defaultColumns, "is_deleted!=1", null, null, null, null);
        unitCursor.moveToFirst();
        while (!unitCursor.isAfterLast()) {
            UnitMap unit = new UnitMap();
            unit.setIdUnit(unitCursor.getLong(unitCursor.getColumnIndex("_id")));
            unit.setIsDefault(unitCursor.getInt(unitCursor.getColumnIndex("is_default")));
            unit.setUuid(unitCursor.getString(unitCursor.getColumnIndex("uuid")));
            units.add(unit);
            unitCursor.moveToNext();
        }
        unitCursor.close();
        map.setUnit(new ArrayList<>(units));

        ShoppingDao shoppingDao = new ShoppingDao(context);
        shoppingDao.open();
        List<ShoppingMap> list = new ArrayList<>();
        Cursor shoppingCursor = shoppingDao.database.query("shopping", shoppingDao.defaultColumns, "is_deleted!=1", null, null, null, "_id ASC");
        shoppingCursor.moveToFirst();
        while (!shoppingCursor.isAfterLast()) {
            ShoppingMap shopping = new ShoppingMap();
            shopping.setIdShopping(shoppingCursor.getLong(shoppingCursor.getColumnIndex("_id")));
            shopping.setIsDefault(shoppingCursor.getInt(shoppingCursor.getColumnIndex("is_default")));
            shopping.setUuid(shoppingCursor.getString(shoppingCursor.getColumnIndex("uuid")));
            list.add(shopping);
            shoppingCursor.moveToNext();
        }
        shoppingCursor.close();
        map.setShopping(new ArrayList<>(list));

        HomeDao homeDao = new HomeDao(context);
        // The home DAO gets a readable database straight from its helper rather than through an
        // open call like the other four DAOs here.
        homeDao.database = homeDao.dbHelper.getReadableDatabase();
        List<HomeMap> list2 = new ArrayList<>();
        Cursor homeCursor = homeDao.database.query("home", homeDao.idUuidColumns, null, null, null, null, null);
        homeCursor.moveToFirst();
        while (!homeCursor.isAfterLast()) {
            HomeMap home = new HomeMap();
            home.setIdHome(homeCursor.getLong(homeCursor.getColumnIndex("_id")));
            home.setIsDefault(homeCursor.getInt(homeCursor.getColumnIndex("is_default")));
            home.setUuid(homeCursor.getString(homeCursor.getColumnIndex("uuid")));
            list2.add(home);
            homeCursor.moveToNext();
        }
        homeCursor.close();
        map.setHome(new ArrayList<>(list2));

        return map;
    }

    /**
     * Returns the first account of the type named by the account_type resource, or null when the
     * device has none; with several, whichever AccountManager lists first is used.
     */
    public Account getAccount() {
        Account mAccount;

        AccountManager accountManager = AccountManager.get(context);
        Account[] accts = accountManager.getAccountsByType(context.getString(R.string.account_type));
        mAccount = accts.length > 0 ? accts[0] : null;
        return mAccount;
    }

    /**
     * Combines categories, locations and units, each already put into its user-saved order by its
     * own getter, into one ObjUtilList.
     */
    public ObjUtilList getObjUtilList(Context context, SharedPreferences sharedPref) {
        ObjUtilList list = new ObjUtilList();

        List<CategoryList> categories = getCategories(context, sharedPref);
        list.setCategory(categories);

        List<LocationList> locations = getLocations(context, sharedPref);
        list.setLocation(locations);

        List<UnitList> units = getUnits(context, sharedPref);
        list.setUnit(units);

        return list;
    }

    /**
     * Returns this shopping list's products from the DAO, reordered by the JSON id array saved
     * under order_product_shopping_ plus the list id. Example: saved [7,3] with DAO ids 3, 5, 7
     * gives 7, 3, 5; saved ids that match no product are skipped, and an absent or empty
     * preference returns the DAO order unchanged.
     */
    public List<ProductList> getProducts(Context context, SharedPreferences sharedPref, long idShopping) {
        List<ProductList> productLists;
        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();
        productLists = new ArrayList<>(productDao.getProductsByStatusShopping(idShopping));
        List<ProductList> productAscList = new ArrayList<>();

        String shoppingProductOrder = sharedPref.getString("order_product_shopping_" + idShopping, "");
        if (!TextUtils.isEmpty(shoppingProductOrder)) {
            Gson gson = new Gson();
            List<Long> orderList = gson.fromJson(shoppingProductOrder, new TypeToken<List<Long>>() {
            }.getType());

            // Gson returns null for the JSON literal null and an empty list for "[]"; both skip
            // the matching and fall through to appending every product in DAO order.
            if (orderList != null && orderList.size() > 0) {
                // Each saved id moves at most the first product with that id into the result. The
                // break right after remove is required, because continuing a for-each over a list
                // just changed would throw ConcurrentModificationException.
                for (Long l : orderList) {
                    for (ProductList pl : productLists) {
                        if (pl.getIdProduct() == l) {
                            productAscList.add(pl);
                            productLists.remove(pl);
                            break;
                        }
                    }
                }
            }

            // Products not in the saved order, such as ones added after it was saved, keep their
            // DAO order at the end.
            if (productLists.size() > 0) {
                productAscList.addAll(productLists);
            }
        } else {
            return productLists;
        }

        return productAscList;
    }

    // When isBoughtLast is set, products already bought (buy == 1) are moved to the end of the list
    public List<ProductList> getProductsSorted(Context context, SharedPreferences sharedPref, long idShopping, boolean isBoughtLast) {
        // Orders as getProducts does while splitting, and both parts keep their relative order:
        // with saved [7,3,5], product 3 bought and isBoughtLast true, the result is 7, 5, 3. With
        // isBoughtLast false the result matches getProducts.
        List<ProductList> productLists;
        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();
        productLists = new ArrayList<>(productDao.getProductsByStatusShopping(idShopping));
        List<ProductList> productAscList = new ArrayList<>();
        List<ProductList> boughtList = new ArrayList<>();

        String shoppingProductOrder = sharedPref.getString("order_product_shopping_" + idShopping, "");
        if (!TextUtils.isEmpty(shoppingProductOrder)) {
            Gson gson = new Gson();
            List<Long> orderList = gson.fromJson(shoppingProductOrder, new TypeToken<List<Long>>() {
            }.getType());

            if (orderList != null && orderList.size() > 0) {
                for (Long l : orderList) {
                    for (ProductList pl : productLists) {
                        if (pl.getIdProduct() == l) {
                            if (isBoughtLast && pl.getBuy() == 1) {
                                boughtList.add(pl);
                            } else {
                                productAscList.add(pl);
                            }
                            productLists.remove(pl);
                            break;
                        }
                    }
                }
            }

            // Products missing from the saved order are split the same way, landing after the
            // ordered unbought ones but still ahead of every bought one.
            if (productLists.size() > 0) {
                for (ProductList pl : productLists) {
                    if (isBoughtLast && pl.getBuy() == 1) {
                        boughtList.add(pl);
                    } else {
                        productAscList.add(pl);
                    }
                }
            }

            if (isBoughtLast && boughtList.size() > 0) {
                productAscList.addAll(boughtList);
            }

            return productAscList;
        }

        // No saved order: with isBoughtLast the DAO order is split into unbought then bought;
        // otherwise the DAO list is returned as it came.
        if (isBoughtLast) {
            for (ProductList pl : productLists) {
                if (pl.getBuy() == 1) {
                    boughtList.add(pl);
                } else {
                    productAscList.add(pl);
                }
            }

            if (boughtList.size() > 0) {
                productAscList.addAll(boughtList);
            }

            return productAscList;
        }

        return productLists;
    }

    /**
     * Treats the Uri's path component as a filesystem path and deletes the file there only if it
     * exists.
     */
    public void deleteFile(Uri uri) {
        File mFile = new File(uri.getPath());
        if (mFile.exists()) {
            mFile.delete();
        }
    }

    /**
     * Returns a path, not a created file, inside a folder named by the app_name_folder resource
     * under the public Pictures directory, making that folder if needed. Only mode 1 yields a
     * name, of the form IMG_yyyyMMdd_HHmmss.jpg; any other mode, or a folder that cannot be made,
     * returns null, and two calls within the same second get the same name.
     */
    public File createImageFile(int mode) {
        File mFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name_folder));

        File file = null;
        if (mFile.exists() || mFile.mkdirs()) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            if (mode == 1) {
                String imageFileName = "IMG_" + timeStamp + ".jpg";
                file = new File(mFile.getPath() + File.separator + imageFileName);
            }
        }

        return file;
    }

    public Uri getImageUri(Context context, int mode) {
        Uri mUri;

        // The authority is the package name plus ".provider" and must match the FileProvider
        // declared for the app. When createImageFile returns null, null is returned here.
        String authority = context.getApplicationContext().getPackageName() + ".provider";
        File mFile = createImageFile(mode);
        mUri = mFile == null ? null : FileProvider.getUriForFile(context, authority, mFile);

        return mUri;
    }

    /**
     * Reads the not-yet-bought products straight from the product table instead of through
     * getProductsByStatusShopping, then applies the same saved ordering as getProducts, appending
     * unlisted products in query order.
     */
    public List<ProductList> getProductsNotBought(Context context, SharedPreferences sharedPref, long idShopping) {
        List<ProductList> prodLists = new ArrayList<>();
        ProductDao productDao = new ProductDao(context);
        productDao.openWritableDatabase();

        // The id is a long, so concatenating it puts only digits and possibly a minus sign into
        // the SQL. A row must belong to this list, have status 4, 5 or 6, not be deleted, and have
        // buy = 0.
        String selection = "shopping_id=" + idShopping + " AND status IN (4,5,6) AND is_deleted!=1 AND buy=0";

        Cursor cursor = productDao.db.query("product", productDao.allColumns, selection, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = productDao.cursorToProductList(cursor);
            prodLists.add(product);
            cursor.moveToNext();
        }
        cursor.close();

        List<ProductList> productLists = new ArrayList<>(prodLists);
        List<ProductList> productAscList = new ArrayList<>();

        String shoppingProductOrder = sharedPref.getString("order_product_shopping_" + idShopping, "");
        // The same saved order key as getProducts is used, so both views share one
        // ordering.
        if (!shoppingProductOrder.isEmpty()) {
            Gson gson = new Gson();
            List<Long> orderList = gson.fromJson(shoppingProductOrder, new TypeToken<List<Long>>() {
            }.getType());

            if (orderList != null && orderList.size() > 0) {
                for (Long l : orderList) {
                    for (ProductList pl : productLists) {
                        if (pl.getIdProduct() == l) {
                            productAscList.add(pl);
                            productLists.remove(pl);
                            break;
                        }
                    }
                }
            }

            if (productLists.size() > 0) {
                productAscList.addAll(productLists);
            }

            return productAscList;
        }

        return productLists;
    }

    /**
     * Reads every non-deleted shopping list in ascending _id order, which is the order any list
     * left out of the saved order keeps at the end.
     */
    public List<ShoppingList> getShoppingLists(Context context, SharedPreferences sharedPref) {
        ShoppingDao shoppingDao = new ShoppingDao(context);
        shoppingDao.open();
        List<ShoppingList> queriedLists = new ArrayList<>();
        Cursor cursor = shoppingDao.database.query("shopping", shoppingDao.allColumns, "is_deleted!=1", null, null, null, "_id ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            queriedLists.add(shoppingDao.cursorToShoppingList(cursor));
            cursor.moveToNext();
        }
        cursor.close();

        List<ShoppingList> shoppingLists = new ArrayList<ShoppingList>(queriedLists);
        List<ShoppingList> shoppingAscList = new ArrayList<ShoppingList>();

        // Shopping lists use the single key "order_shopping_list", not a per-list key. The
        // reordering rules match getProducts.
        String shoppingOrder = sharedPref.getString("order_shopping_list", "");
        if (!TextUtils.isEmpty(shoppingOrder)) {
            Gson gson = new Gson();
            List<Long> orderList = gson.fromJson(shoppingOrder, new TypeToken<List<Long>>() {
            }.getType());

            if (orderList != null && orderList.size() > 0) {
                for (Long l : orderList) {
                    for (ShoppingList sl : shoppingLists) {
                        if (sl.getIdShopping() == l) {
                            shoppingAscList.add(sl);
                            shoppingLists.remove(sl);
                            break;
                        }
                    }
                }
            }

            if (shoppingLists.size() > 0) {
                shoppingAscList.addAll(shoppingLists);
            }

            return shoppingAscList;
        }

        return shoppingLists;
    }

    /**
     * Units come from the DAO's getAllUnitLists and are reordered by the JSON id array under
     * order_unit; unlisted units follow in DAO order, and with no saved order the DAO list is
     * returned unchanged.
     */
    public List<UnitList> getUnits(Context context, SharedPreferences sharedPref) {
        List<UnitList> unitList;
        UnitDao unitDao = new UnitDao(context);
        unitDao.open();
        unitList = new ArrayList<>(unitDao.getAllUnitLists());
        List<UnitList> unitAscList = new ArrayList<>();

        String unitOrder = sharedPref.getString("order_unit", "");
        if (!TextUtils.isEmpty(unitOrder)) {
            Gson gson = new Gson();
            List<Long> orderList = gson.fromJson(unitOrder, new TypeToken<List<Long>>() {
            }.getType());

            if (orderList != null && orderList.size() > 0) {
                for (Long l : orderList) {
                    for (UnitList su : unitList) {
                        if (su.getIdUnit() == l) {
                            unitAscList.add(su);
                            unitList.remove(su);
                            break;
                        }
                    }
                }
            }

            if (unitList.size() > 0) {
                unitAscList.addAll(unitList);
            }

            return unitAscList;
        }

        return unitList;
    }

    /**
     * Reads non-deleted locations and reorders them by the array under order_location, saved ids
     * first and the rest after in query order.
     */
    public List<LocationList> getLocations(Context context, SharedPreferences sharedPref) {
        List<LocationList> locationList;
        LocationDao locationDao = new LocationDao(context);
        locationDao.openWritable();
        List<LocationList> queriedLocations = new ArrayList<>();
        Cursor cursor = locationDao.database.query("location", locationDao.allColumns, "is_deleted!=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            queriedLocations.add(locationDao.cursorToLocationList(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        locationList = new ArrayList<>(queriedLocations);
        List<LocationList> locationAscList = new ArrayList<>();

        String locationOrder = sharedPref.getString("order_location", "");
        if (!TextUtils.isEmpty(locationOrder)) {
            Gson gson = new Gson();
            List<Long> orderList = gson.fromJson(locationOrder, new TypeToken<List<Long>>() {
            }.getType());

            if (orderList != null && orderList.size() > 0) {
                for (Long l : orderList) {
                    for (LocationList ll : locationList) {
                        if (ll.getIdLocation() == l) {
                            locationAscList.add(ll);
                            locationList.remove(ll);
                            break;
                        }
                    }
                }
            }

            if (locationList.size() > 0) {
                locationAscList.addAll(locationList);
            }

            return locationAscList;
        }

        return locationList;
    }

    /**
     * Reads non-deleted categories through the DAO's row reader and reorders them by the array
     * under order_category with the same first-listed-then-rest rule.
     */
    public List<CategoryList> getCategories(Context context, SharedPreferences sharedPref) {
        List<CategoryList> categoryList = new ArrayList<>();
        CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        List<CategoryList> queriedCategories = new ArrayList<>();
        Cursor cursor = categoryDao.database.query("category", categoryDao.columns, "is_deleted!=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            queriedCategories.add(categoryDao.readCategoryList(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        categoryList.addAll(queriedCategories);
        List<CategoryList> categoryAscList = new ArrayList<>();

        String categoryOrder = sharedPref.getString("order_category", "");
        if (!TextUtils.isEmpty(categoryOrder)) {
            Gson gson = new Gson();
            List<Long> orderList = gson.fromJson(categoryOrder, new TypeToken<List<Long>>() {
            }.getType());

            if (orderList != null && orderList.size() > 0) {
                for (Long l : orderList) {
                    for (CategoryList cl : categoryList) {
                        if (cl.getIdCategory() == l) {
                            categoryAscList.add(cl);
                            categoryList.remove(cl);
                            break;
                        }
                    }
                }
            }

            if (categoryList.size() > 0) {
                categoryAscList.addAll(categoryList);
            }

            return categoryAscList;
        }

        return categoryList;
    }

    /**
     * Shortens product text in place for the screen width and returns the same list. Widths up to
     * 360 dp cut at 20 characters and widths between 360 and 415 dp at 30; a width of exactly 415
     * dp matches neither branch and keeps 20. Example: at 30, a 35-character name becomes its
     * first 30 characters plus "...", 33 in all.
     */
    public List<ProductList> prepareProducts(List<ProductList> productList, boolean isReduced) {
        int size = 20;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // screens wider than 415 dp keep product names whole
        boolean noT = false;
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        if (dpWidth > 415.0f) {
            noT = true;
        } else if (dpWidth > 360.0f && dpWidth < 415.0f) {
            size = 30;
        }

        if (!noT) {
            for (ProductList p : productList) {
                // On narrower screens names are always cut, but info only when isReduced is true;
                // null or empty info is left alone.
                if (p.getName().length() > size) {
                    p.setName(p.getName().substring(0, size) + "...");
                }

                if (!TextUtils.isEmpty(p.getInfo())) {
                    if (isReduced && p.getInfo().length() > size) {
                        p.setInfo(p.getInfo().substring(0, size) + "...");
                    }
                }
            }
        } else {
            // On wide screens names stay whole, yet reduced info is still cut at 20 characters,
            // since size is only raised in the middle width band.
            if (isReduced) {
                for (ProductList p : productList) {
                    if (!TextUtils.isEmpty(p.getInfo())) {
                        if (p.getInfo().length() > size) {
                            p.setInfo(p.getInfo().substring(0, size) + "...");
                        }
                    }
                }
            }
        }

        return productList;
    }

    /**
     * Copies in 1 KB chunks, replacing whatever outFile held. The nested finally blocks close the
     * output before the input, and the input is still closed when opening the output throws.
     */
    public static void copyFile(File inFile, File outFile) throws IOException {
        InputStream in = new FileInputStream(inFile);
        try {
            OutputStream out = new FileOutputStream(outFile);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of file, which ends the loop.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Queues one manual, expedited sync right away, then applies the auto-sync preferences:
     * auto_sync, default true, and auto_sync_period in minutes, stored as a string with default
     * "180". Example: 180 schedules a periodic sync every 10,800 seconds with a 300-second flex
     * window.
     */
    public void requestSync(Account mAccount, boolean isWait) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        // Custom extra that carries isWait to the sync adapter alongside the framework's own
        // flags.
        settingsBundle.putBoolean("DISPLAY_SNACK_BAR", isWait);
        ContentResolver.requestSync(mAccount, context.getString(R.string.content_authority), settingsBundle);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        boolean autoSync = sharedPref.getBoolean("auto_sync", true);

        if (autoSync) {
            // A stored period that is not a number makes parseInt throw NumberFormatException
            // after the one-off request is queued but before any automatic-sync setting changes.
            int p = Integer.parseInt(sharedPref.getString("auto_sync_period", "180"));
            ContentResolver.setIsSyncable(mAccount, context.getString(R.string.content_authority), 1);
            ContentResolver.setSyncAutomatically(mAccount, context.getString(R.string.content_authority), true);
            // SyncRequest.Builder needs API 19; older releases register the same period, in
            // seconds, through addPeriodicSync, which takes no flex window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SyncRequest request = new SyncRequest.Builder()
                        .syncPeriodic(p * 60, 60 * 5)
                        .setSyncAdapter(mAccount, context.getString(R.string.content_authority))
                        .setExtras(Bundle.EMPTY)
                        .build();
                ContentResolver.requestSync(request);
            } else {
                ContentResolver.addPeriodicSync(mAccount, context.getString(R.string.content_authority), Bundle.EMPTY, p * 60);
            }
        } else {
            // Turning auto sync off only clears the automatic flag; the one-off request above is
            // already queued either way.
            ContentResolver.setSyncAutomatically(mAccount, context.getString(R.string.content_authority), false);
        }
    }

    /**
     * Queues a one-off manual, expedited sync and leaves periodic settings alone; the account is
     * marked syncable before the request, and IS_MANAGING_LIST carries isProductScreen to the
     * adapter.
     */
    public void requestListSync(Account mAccount, boolean isWait, boolean isProductScreen) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putBoolean("DISPLAY_SNACK_BAR", isWait);
        settingsBundle.putBoolean("IS_MANAGING_LIST", isProductScreen);
        ContentResolver.setIsSyncable(mAccount, context.getString(R.string.content_authority), 1);
        ContentResolver.requestSync(mAccount, context.getString(R.string.content_authority), settingsBundle);
    }

    /**
     * Works like requestSync, but the period in minutes and the auto-sync switch come from the
     * caller instead of preferences, and DELETE_CURRENT_DATA and SEND_INIT_DATA go to the adapter
     * as extra flags. Example: period 60 schedules a sync every 3,600 seconds with 300 seconds of
     * flex.
     */
    public void requestFullSync(Account mAccount, boolean isWait, boolean deleteCurrentData, boolean sendInitData, int period, boolean autoSync) {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        settingsBundle.putBoolean("DISPLAY_SNACK_BAR", isWait);
        settingsBundle.putBoolean("DELETE_CURRENT_DATA", deleteCurrentData);
        settingsBundle.putBoolean("SEND_INIT_DATA", sendInitData);
        ContentResolver.requestSync(mAccount, context.getString(R.string.content_authority), settingsBundle);

        String authority = context.getString(R.string.content_authority);
        if (autoSync) {
            ContentResolver.setIsSyncable(mAccount, authority, 1);
            ContentResolver.setSyncAutomatically(mAccount, context.getString(R.string.content_authority), true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                SyncRequest request = new SyncRequest.Builder()
                        .syncPeriodic(period * 60, 60 * 5)
                        .setSyncAdapter(mAccount, context.getString(R.string.content_authority))
                        .setExtras(Bundle.EMPTY)
                        .build();
                ContentResolver.requestSync(request);
            } else {
                ContentResolver.addPeriodicSync(mAccount, context.getString(R.string.content_authority), Bundle.EMPTY, period * 60);
            }
        } else {
            ContentResolver.setSyncAutomatically(mAccount, authority, false);
        }
    }

    /**
     * Returns the first key preset_i whose value equals value, or null. The loop runs i from 0
     * through size inclusive, so with getPresets' keys preset_1 to preset_649, index 0 finds no
     * entry and is skipped and the last index reaches preset_649. Empty values are skipped, so an
     * empty search value never matches.
     */
    public String findPresetKey(ArrayMap<String, String> mPresets, String value) {
        String key = null;
        for (int i = 0; i <= mPresets.size(); i++) {
            if (!TextUtils.isEmpty(mPresets.get("preset_" + i))) {
                if (mPresets.get("preset_" + i).equals(value)) {
                    key = "preset_" + i;
                    break;
                }
            }
        }

        return key;
    }

    /**
     * Strips all whitespace and lowercases the text, the same normalization getPresets applies to
     * each resource, so "Olive  Oil" and "oliveoil" find the same preset. Returns the preset key,
     * not its text, or null when nothing matches.
     */
    public String findPresetName(String text) {
        String value = null;
        text = text.replaceAll("\\s+", "").toLowerCase();

        ArrayMap<String, String> mPresets = getPresets();
        value = findPresetKey(mPresets, text);

        return value;
    }

    /**
     * Looks up string resources named preset_1 to preset_649 by name; a missing one is stored as
     * an empty string, so every key is always present. Each call repeats all 649 lookups.
     */
    public ArrayMap<String, String> getPresets() {
        ArrayMap<String, String> mPresets = new ArrayMap<>();

        String preset22;
        for (int i = 1; i < 650; i++) {
            preset22 = "preset_" + i;
            int resId = context.getResources().getIdentifier(preset22, "string", context.getPackageName());
            String text = resId == 0 ? "" : (String) context.getResources().getText(resId);
            text = text.replaceAll("\\s+", "").toLowerCase();

            mPresets.put(preset22, text);
        }

        return mPresets;
    }

    /**
     * Sets each product's display quantity in place and returns the same list; formatQuantity
     * applies the same rules to a single product.
     */
    public List<ProductList> formatQuantities(List<ProductList> product, NumberFormat numberFormat) {
        for (ProductList p : product) {
            double qty = p.getQty();
            double qtyS = p.getQtyStart();

            // Commas become dots, so a locale with a decimal comma still shows 1.5 rather than
            // 1,5.
            String quantity = numberFormat.format(qty).replace(',', '.');
            String quantityStr = numberFormat.format(qtyS).replace(',', '.');

            // Equal quantities are shown once; otherwise the current amount is shown over the
            // starting one, so qty 2 with start 5 gives "2/5". The comparison is exact on the two
            // doubles.
            if (qty == qtyS) {
                p.setQtyToDisplay(quantity);
            } else {
                p.setQtyToDisplay(quantity + "/" + quantityStr);
            }
        }

        return product;
    }

    /**
     * Single-product form of formatQuantities, with the same dot and slash rules; the product is
     * changed in place and also returned.
     */
    public ProductList formatQuantity(ProductList product, NumberFormat numberFormat) {
        double qty = product.getQty();
        double qtyS = product.getQtyStart();

        String quantity = numberFormat.format(qty).replace(',', '.');
        String quantityStr = numberFormat.format(qtyS).replace(',', '.');

        if (qty == qtyS) {
            product.setQtyToDisplay(quantity);
        } else {
            product.setQtyToDisplay(quantity + "/" + quantityStr);
        }

        return product;
    }
}
