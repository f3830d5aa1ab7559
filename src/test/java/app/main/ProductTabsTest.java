/*
 * Robolectric tests of the product tabs in MainActivity. Products are written through ProductDao
 * with chosen categories, quantities and dates, and the app is started. Each tab's RecyclerView is
 * laid out tall enough to bind every row, and names are read from whichever adapter it holds:
 * ProductAdapter2 for a flat list, ProductAdapter with header items when grouped. The tests check
 * which tab shows which status, the sort and group menu items and the preferences they save,
 * header folding, accent- and case-blind search, and the add button and row actions, including the
 * rate dialog on the twentieth launch.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.MainActivity;
import com.lantevio.bestbefore.MainActivityTest;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ProductList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.adapter.ProductAdapter;
import app.adapter.ProductAdapter2;
import app.data.ProductDao;
import app.sync.BestBeforeDbHelper;
import app.sync.DataHelper;
import app.sync.RateDialog;

@RunWith(RobolectricTestRunner.class)
public class ProductTabsTest {

    private Context context;
    private ProductDao productDao;
    private MainActivity main;

    @Before
    public void setUp() {
        BestBeforeDbHelper.instance = null;
        context = RuntimeEnvironment.getApplication();
        // This is the framework's PreferenceManager, writing to the same default preferences file
        // the app reads.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_sync", false).commit();
        productDao = new ProductDao(context);
        productDao.openWritableDatabase();
    }

    private long product(String name, long category, double qty, String bought, String expiry) {
        return productDao.insertProductWithDetails(name, category, 1, qty, qty, 1, bought, expiry,
                30, null, 0, 0, 0, 0, 0, 0, 0, "", "FF9800", 0);
    }

    private Fragment tab(int tab) {
        return MainActivityTest.screen(main).getChildFragmentManager().getFragments().get(tab);
    }

    private RecyclerView list(int tab) {
        // A height of 2000 gives every row in these tests a bound view holder, so rows can be
        // clicked by position.
        RecyclerView rv = tab(tab).getView().findViewById(R.id.recycler_view);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 2000);
        return rv;
    }

    /** Names a tab shows, in order; a group header shows as "[title]". */
    private List<String> names(int tab) {
        List<String> names = new ArrayList<>();
        RecyclerView.Adapter adapter = list(tab).getAdapter();
        if (adapter instanceof ProductAdapter2) {
            for (ProductList p : ((ProductAdapter2) adapter).products) names.add(p.getName());
        } else {
            // Items with viewType 0 are group headers and are shown as "[title]". Every other item
            // is a product name.
            for (ProductAdapter.ProductItem i : ((ProductAdapter) adapter).items) names.add(i.viewType == 0 ? "[" + i.title + "]" : i.title);
        }
        return names;
    }

    @Test
    public void storedProductsShowOnTheTabsOfTheirStatusAndTheRateDialogComes() {
        product("Milk", 1, 1, "2026-01-02", "2999-01-01");
        long jam = product("Jam", 1, 1, "2026-01-03", "2999-01-01");
        // Jam is opened at 0.5, which puts it on the Open tab. Fish's expiry date in the past puts
        // it on the Expired tab.
        productDao.markOpened(jam, 0.5, "2026-01-04");
        product("Fish", 1, 1, "2026-01-01", "2020-01-01");
        // A launch count of 19 with a next date long past means the coming start reaches the count
        // while the date has already passed.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("launch_count", 19).putLong("date_next_open", 1).commit();
        main = MainActivityTest.start(); // the app starts on the product tabs
        assertTrue(RateDialog.dialog.isShowing()); // the 20th launch of the All tab asks for a rating

        assertEquals(Arrays.asList("Jam", "Milk", "Fish"), names(0)); // All, bought last first
        assertEquals(Arrays.asList("Jam", "Milk"), names(1));         // Ready: not expired
        assertEquals(Arrays.asList("Jam"), names(2));                 // Open
        assertEquals(Arrays.asList("Fish"), names(3));                // Expired
    }

    @Test
    public void sortAndGroupFromTheMenuChangeTheOrderAndHeadersCollapse() {
        product("Rice", 2, 0.5, "2026-01-03", "2999-03-01");
        product("Apples", 1, 2, "2026-01-01", "2999-02-01");
        product("Beans", 2, 1, "2026-01-02", "2999-01-01");
        main = MainActivityTest.start();
        ShadowActivity shadow = shadowOf(main);
        // The default is newest purchase first: Rice on 01-03, Beans on 01-02, Apples on 01-01.
        assertEquals(Arrays.asList("Rice", "Beans", "Apples"), names(0));

        shadow.clickMenuItem(R.id.sort_alpha);
        assertEquals(Arrays.asList("Apples", "Beans", "Rice"), names(0));
        shadow.clickMenuItem(R.id.sort_expiry);
        // By expiry: Beans 01-01, Apples 02-01, Rice 03-01.
        assertEquals(Arrays.asList("Beans", "Apples", "Rice"), names(0));
        shadow.clickMenuItem(R.id.sort_qty);
        // By quantity, smallest first: Rice 0.5, Beans 1, Apples 2.
        assertEquals(Arrays.asList("Rice", "Beans", "Apples"), names(0));

        shadow.clickMenuItem(R.id.group_category);
        // Apples is in category 1 under "Category 0". Rice and Beans are in category 2 under
        // "Category 1", still in quantity order.
        assertEquals(Arrays.asList("[Category 0]", "Apples", "[Category 1]", "Rice", "Beans"), names(0));
        // The last sort chosen, by quantity, is stored as 4, and grouping by category as 2.
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(context).getInt("productSort", 0));
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context).getInt("productGroup", 0));

        // a tap on a header folds its products into it, and the choice is kept for the category
        list(0).findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.cv_header).performClick();
        // Position 2 is the "[Category 1]" header. Tapping it hides Rice and Beans, and the
        // category's hide value becomes 1.
        assertEquals(Arrays.asList("[Category 0]", "Apples", "[Category 1]"), names(0));
        assertEquals(1, new DataHelper(context).getCategories(context, PreferenceManager.getDefaultSharedPreferences(context)).get(1).getHide());
    }

    @Test
    public void searchFiltersIgnoringAccentsAndCase() throws Exception {
        product("Crème fraîche", 1, 1, "2026-01-02", "2999-01-01");
        product("Cream cheese", 1, 1, "2026-01-01", "2999-01-01");
        main = MainActivityTest.start();
        SearchView search = (SearchView) ((ProductListFragment2) tab(0)).searchItem.getActionView();

        search.setQuery("CREME", false);
        // Filtering runs off the main thread. The loop polls up to 200 times at 10 ms, idling the
        // main looper each time so the results get published.
        for (int i = 0; i < 200 && names(0).size() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // "CREME" matches "Crème fraîche" with case and accents ignored, while "Cream cheese" does
        // not contain it.
        assertEquals(Arrays.asList("Crème fraîche"), names(0));

        // grouped by category, the grouped list's filter does the same
        search.setQuery("", false);
        // The query is cleared before switching to grouped mode, so the grouped adapter's own
        // filter is tested with a fresh query.
        shadowOf(main).clickMenuItem(R.id.group_category);
        search.setQuery("CREME", false);
        for (int i = 0; i < 200 && names(0).size() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList("Crème fraîche"), names(0));
    }

    @Test
    public void addButtonTapAndLongPressOpenTheFormOrDelete() {
        long milk = product("Milk", 1, 1, "2026-01-02", "2999-01-01");
        main = MainActivityTest.start();
        ShadowActivity shadow = shadowOf(main);

        tab(0).getView().findViewById(R.id.fab).performClick();
        ShadowActivity.IntentForResult add = shadow.getNextStartedActivityForResult();
        assertEquals(AddProductActivity.class.getName(), add.intent.getComponent().getClassName());
        // Add and edit both start the form with request code 25. A missing EDIT_MODE extra marks
        // an add.
        assertEquals(25, add.requestCode);
        assertNull(add.intent.getStringExtra("EDIT_MODE"));

        list(0).findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult edit = shadow.getNextStartedActivityForResult();
        assertEquals(25, edit.requestCode);
        assertEquals("yes", edit.intent.getStringExtra("EDIT_MODE"));
        // Tapping a row opens the form in edit mode for that row's product id.
        assertEquals(milk, edit.intent.getLongExtra("PRODUCT_ID", 0));

        list(0).findViewHolderForAdapterPosition(0).itemView.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the long-press dialog deletes the product, and idling runs the list reload.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(names(0).isEmpty());
        assertTrue(productDao.getAllProducts().isEmpty());
        assertTrue(main.handler.hasCallbacks(main.syncRunnable)); // the app's debounced sync is asked for
        // the other tabs were flagged: the Ready tab reloads when the pager moves onto it
        assertEquals(Arrays.asList("Milk"), names(1));
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1, false);
        // Moving the pager to the Ready tab reloads it, so Milk disappears there too.
        assertTrue(names(1).isEmpty());
    }
}
