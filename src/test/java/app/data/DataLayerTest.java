/*
 * Robolectric tests of the data layer, run against the app's own SQLite database. setUp drops the
 * shared helper instance so that each test opens its database through a new helper. The tests read
 * back the seeded categories, locations, units, shopping list and presets, check that a product
 * row comes back as it was written, and follow the is_updated and is_deleted flags that the sync
 * reads. The last test writes a version 5 database by hand and opens it through the helper, which
 * runs the upgrade steps.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.models.ProductList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.sync.BestBeforeDbHelper;
import app.sync.DataHelper;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;
    private ProductDao productDao;

    @Before
    public void setUp() {
        // The static instance is cleared first, so the getInstance calls behind the DAOs build a
        // new helper for this test's application.
        BestBeforeDbHelper.instance = null;
        context = RuntimeEnvironment.getApplication();
        productDao = new ProductDao(context);
        productDao.openWritableDatabase();
    }

    /**
     * Only name, category and the two quantities vary. The remaining arguments are fixed,
     * including the expiry date "2027-01-15" that productReadsBackAsWritten checks.
     */
    private long insertProduct(String name, double qt, double qtStart, long categoryId) {
        return productDao.insertProductWithDetails(name, categoryId, 1, qt, qtStart, 1, "2026-12-01", "2027-01-15",
                30, null, 2.5, 1, 2, 1, 4, 0, 0, "note", "FF9800", 0);
    }

    @Test
    public void seededDefaultsReadBackWithDisplayNames() {
        CategoryDao categoryDao = new CategoryDao(context);
        categoryDao.open();
        assertEquals("Category 0", categoryDao.getDefaultCategory().getName());
        assertEquals(16, categoryDao.getAll().size());
        SharedPreferences prefs = context.getSharedPreferences("test", Context.MODE_PRIVATE);
        DataHelper helper = new DataHelper(context);
        assertEquals(9, helper.getLocations(context, prefs).size());
        assertEquals("Location 0", helper.getLocations(context, prefs).get(0).getName());
        assertEquals(15, helper.getUnits(context, prefs).size());
        assertEquals("Shopping list", helper.getShoppingLists(context, prefs).get(0).getName());
        assertEquals("preset1", helper.getPresets().get("preset_1")); // normalised for matching

        // a saved order puts the ordered ids first
        prefs.edit().putString("order_category", "[3,1]").apply();
        // With "[3,1]" saved, category 3 comes first and category 1 second. The other categories
        // follow, so the count stays at the 16 seeded ones.
        List<CategoryList> ordered = helper.getCategories(context, prefs);
        assertEquals(3, ordered.get(0).getIdCategory());
        assertEquals(1, ordered.get(1).getIdCategory());
        assertEquals(16, ordered.size());
    }

    @Test
    public void productReadsBackAsWritten() {
        long id = insertProduct("Milk", 2, 2, 3);
        Product p = productDao.getProductById(id);
        assertEquals("Milk", p.getName());
        assertEquals(3, p.getCategoryId());
        assertEquals(2.0, p.getQty(), 0);
        assertEquals("2027-01-15", p.getDateExpiry());
        assertEquals("note", p.getComment());
        // Milk is stored with qty equal to qtStart and reads back with status 0. Jam is inserted
        // with qty 1 out of 2 and reads back with status 1.
        assertEquals(0, p.getStatus());
        // a partly used product is stored as open
        assertEquals(1, productDao.getProductById(insertProduct("Jam", 1, 2, 3)).getStatus());
    }

    @Test
    public void syncFlagsAndSoftDelete() {
        long milk = insertProduct("Milk", 2, 2, 3);
        long eggs = insertProduct("Eggs", 6, 6, 3);
        // Each insert sets the updated flag, so both new rows count as pending for the sync until
        // resetUpdatedFlags clears them.
        assertEquals(2, productDao.getUpdatedProducts().size());
        productDao.resetUpdatedFlags();
        assertTrue(productDao.getUpdatedProducts().isEmpty());

        // Marking a product deleted only flags it. The row leaves the name-sorted list but comes
        // back from getUpdatedProducts with isDeleted 1, so the sync can send the deletion.
        productDao.markProductDeleted(milk);
        List<ProductList> listed = productDao.getProductsSortedByName();
        assertEquals(1, listed.size());
        assertEquals(eggs, listed.get(0).getIdProduct());
        List<Product> updated = productDao.getUpdatedProducts();
        assertEquals(1, updated.size());
        assertEquals(1, updated.get(0).getIsDeleted());

        // moving products to another category flags them for the next sync
        productDao.resetUpdatedFlags();
        // As the next line shows, Eggs moves from category 3 to category 1, so the first argument
        // is the target. The count of 2 shows the soft-deleted Milk row in category 3 was moved
        // and flagged as well.
        productDao.changeCategory(1, 3);
        assertEquals(1, productDao.getProductById(eggs).getCategoryId());
        assertEquals(2, productDao.getUpdatedProducts().size());
    }

    @Test
    public void finishedProductLeavesTheLists() {
        long id = insertProduct("Bread", 1, 1, 3);
        // A finished product drops out of the list but its row stays, with status 2.
        productDao.markAsFinished(id);
        assertTrue(productDao.getProductsSortedByName().isEmpty());
        assertEquals(2, productDao.getProductById(id).getStatus());
    }

    @Test
    public void upgradeKeepsHistoryValuesInTheirColumns() {
        // The open helper is closed and its database file deleted, so that a version 5 file can be
        // built by hand under the same name.
        BestBeforeDbHelper.getInstance(context).close();
        BestBeforeDbHelper.instance = null;
        context.deleteDatabase("bestbefore");
        // a version 5 database whose h_product got user_srv_id and the sync columns appended by the version 3 step
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("bestbefore"), null);
        old.execSQL("CREATE TABLE product(_id INTEGER PRIMARY KEY AUTOINCREMENT, qty INTEGER, qty_start INTEGER)");
        old.execSQL("CREATE TABLE h_product(_id INTEGER PRIMARY KEY AUTOINCREMENT, h_product_id INTEGER NOT NULL,"
                + " h_product_date TEXT NOT NULL, h_product_action INTEGER NOT NULL DEFAULT 0, h_product_user TEXT,"
                + " h_updated_at INTEGER, h_product_qty_src INTEGER, h_product_qty_dest INTEGER, user_srv_id INTEGER,"
                + " uuid TEXT, is_updated INTEGER NOT NULL DEFAULT 0, is_deleted INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("INSERT INTO h_product(h_product_id, h_product_date, h_updated_at, h_product_qty_src,"
                + " h_product_qty_dest, user_srv_id) VALUES(1, '2024-01-01', 1700000000, 3, 2, 7)");
        // Setting the version to 5 makes the helper's next open run every upgrade step above 5 on
        // this file.
        old.setVersion(5);
        old.close();
        // getWritableDatabase is the call that triggers the upgrade before the query runs.
        try (Cursor c = BestBeforeDbHelper.getInstance(context).getWritableDatabase().rawQuery(
                "SELECT h_product_qt, h_product_qt_start, h_updated_at, user_srv_id FROM h_product", null)) {
            assertTrue(c.moveToFirst());
            // The old qty_src value 3 is read from h_product_qt and qty_dest 2 from
            // h_product_qt_start. h_updated_at and user_srv_id keep their values even though the
            // version 3 step had appended them out of their usual place.
            assertEquals(3, c.getDouble(0), 0);
            assertEquals(2, c.getDouble(1), 0);
            assertEquals(1700000000, c.getLong(2));
            assertEquals(7, c.getLong(3));
        }
    }
}
