/*
 * Robolectric tests of the history screen. Products are consumed or trashed through the product
 * form's dialogs, or written straight through the DAOs the way the consume dialog writes them.
 * MainActivity is then started and the history is opened from the drawer. Rows are read from each
 * tab's HistoricAdapter, and clicks and long clicks on a row confirm the restore or delete dialog.
 * The tests check the product's quantity and status afterwards, the history rows left, and the
 * rows flagged for sync. The last test drives a pull to refresh and the broadcast a finished sync
 * sends.
 */
package app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.MainActivity;
import com.lantevio.bestbefore.MainActivityTest;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.Historic;
import com.lantevio.bestbefore.models.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import app.adapter.HistoricAdapter;
import app.data.HistoricDao;
import app.data.ProductDao;
import app.data.UserDao;
import app.sync.BestBeforeDbHelper;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private Context context;
    private ProductDao productDao;
    private HistoricDao historicDao;
    private MainActivity main;

    @Before
    public void setUp() {
        BestBeforeDbHelper.instance = null;
        context = RuntimeEnvironment.getApplication();
        // commit writes auto_sync synchronously, so the value is stored before any activity reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_sync", false).commit();
        productDao = new ProductDao(context);
        productDao.openWritableDatabase();
        historicDao = new HistoricDao(context);
        historicDao.open();
    }

    /**
     * Products start full, with qty equal to qty_start, in category 1.
     */
    private long product(String name, double qty) {
        return productDao.insertProductWithDetails(name, 1, 1, qty, qty, 1, "2026-12-01 08:00", "2027-01-15",
                30, null, 0, 0, 0, 0, 0, 0, 0, "", "FF9800", 0);
    }

    /** The writes of ConsumeDialogListener: what is left goes to the product, the row keeps before and after. */
    private void consume(long id, double from, double to, String date) {
        // Only the date part is stored on the product; for example "2026-12-02 10:00" is cut to
        // "2026-12-02". Reaching 0 finishes the product instead of opening it.
        if (to == 0) productDao.markAsFinished(id); else productDao.markOpened(id, to, date.substring(0, 10));
        // The history action is 2 when the product ran out and 1 when some is left. from and to
        // keep the quantities before and after.
        historicDao.insertNew(id, date, to == 0 ? 2 : 1, from, to, 0);
    }

    /** Consumes through the product form's open dialog, leaving what is given. */
    private void consumeInForm(long id, String remaining) {
        // The form is opened in edit mode for the given id, as the product list opens it.
        AddProductActivity form = Robolectric.buildActivity(AddProductActivity.class, new Intent(context, AddProductActivity.class)
                .putExtra("EDIT_MODE", "yes").putExtra("PRODUCT_ID", id)).setup().get();
        form.findViewById(R.id.layout_open).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.remaining_qty_value)).setText(remaining);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the dialog's button posted before the test reads
        // the database or the lists.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Trashes through the product form. */
    private void trashInForm(long id) {
        AddProductActivity form = Robolectric.buildActivity(AddProductActivity.class, new Intent(context, AddProductActivity.class)
                .putExtra("EDIT_MODE", "yes").putExtra("PRODUCT_ID", id)).setup().get();
        form.findViewById(R.id.layout_trash).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app and opens the history from the drawer. */
    private void open() {
        main = MainActivityTest.start();
        MainActivityTest.select(main, R.id.nav_history);
    }

    private View tab(int tab) {
        // Child fragments are indexed by tab. The tests use 0 for All, 1 for Consume and 2 for
        // Trash.
        return MainActivityTest.screen(main).getChildFragmentManager().getFragments().get(tab).getView();
    }

    private RecyclerView list(int tab) {
        return tab(tab).findViewById(R.id.recycler_view);
    }

    /** Product ids of the rows a tab shows, in order. */
    private List<Long> rows(int tab) {
        List<Long> ids = new ArrayList<>();
        for (Historic h : ((HistoricAdapter) list(tab).getAdapter()).historicList) ids.add(h.getProductId());
        return ids;
    }

    /** Clicks (detail) or long-clicks (delete) a row and confirms the dialog that opens. */
    private void confirmOnRow(int tab, int position, boolean longClick) {
        RecyclerView rv = list(tab);
        // Without a measure and layout the RecyclerView has bound no rows, and
        // findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View row = rv.findViewHolderForAdapterPosition(position).itemView;
        if (longClick) row.performLongClick(); else row.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void consumedAndTrashedShowOnTheirTabsRestoreAndDeleteRefreshEveryTab() {
        // Milk starts at 4 and the form leaves 1, so the history row records 3 consumed.
        long milk = product("Milk", 4);
        consumeInForm(milk, "1");
        long jam = product("Jam", 2);
        trashInForm(jam);
        open();

        // Only membership is compared on the All tab, so its row order does not matter here.
        assertEquals(new HashSet<>(Arrays.asList(jam, milk)), new HashSet<>(rows(0))); // All
        assertEquals(Arrays.asList(milk), rows(1));      // Consume
        assertEquals(Arrays.asList(jam), rows(2));       // Trash

        // restore the consumption: the 3 consumed come back, the product is full again
        confirmOnRow(1, 0, false);
        Product restored = productDao.getProductById(milk);
        // Restoring adds the 3 back, 1 + 3 = 4, so qty is full again and the status returns to 0.
        assertEquals(4.0, restored.getQty(), 0);
        assertEquals(0, restored.getStatus());
        assertEquals(Arrays.asList(jam), rows(0));
        assertEquals(0, rows(1).size());

        // delete the trash row: gone from every tab and from the table (no account: hard delete)
        confirmOnRow(2, 0, true);
        assertEquals(0, rows(0).size());
        assertEquals(0, rows(1).size());
        assertEquals(0, rows(2).size());
        assertEquals(0, historicDao.getUpdated().size());
    }

    @Test
    public void restoreShiftsLaterRowsAndOnlyFlagsWhenSignedIn() {
        // With a user stored, deletes and restores keep their rows flagged for the sync instead of
        // removing them.
        UserDao userDao = new UserDao(context);
        userDao.useWritableDatabase();
        userDao.insertUser("Ann", "ann@example.org", 1, 1, 7);
        long rice = product("Rice", 4);
        // Two consumptions of Rice: 4 to 3 and then 3 to 1.
        consume(rice, 4, 3, "2026-12-02 10:00");
        consume(rice, 3, 1, "2026-12-02 11:00");
        open();

        // Position 1 is the earlier row, so the Consume tab lists newest first.
        confirmOnRow(1, 1, false); // the older row: 4 -> 3
        Product p = productDao.getProductById(rice);
        // Restoring the 1 consumed in the earlier row gives 1 + 1 = 2. Some is still used, so the
        // status stays 1 (open).
        assertEquals(2.0, p.getQty(), 0);
        assertEquals(1, p.getStatus());
        List<Historic> left = historicDao.getAll();
        assertEquals(1, left.size());
        assertEquals(4.0, left.get(0).getQtySrc(), 0);  // the later row keeps its difference of 2
        assertEquals(2.0, left.get(0).getQtyDest(), 0);
        assertEquals(2, historicDao.getUpdated().size()); // the restored row stays, flagged deleted, for the sync
        assertEquals(Arrays.asList(rice), rows(0));
    }

    @Test
    public void pullToRefreshRequestsSyncAndTheSyncResultReloadsTheList() throws Exception {
        Account account = new Account("ann@example.org", context.getString(R.string.account_type));
        // Adding an account lets ShadowContentResolver record sync requests for it under the app's
        // content authority.
        AccountManager.get(context).addAccountExplicitly(account, "secret1", null);
        open();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, context.getString(R.string.content_authority));
        int before = status.syncRequests; // the start's own sync
        long tea = product("Tea", 2);
        consume(tea, 2, 1, "2026-12-04 10:00");
        // The consumption is written after the screen has loaded, so the tab does not show it
        // until something reloads the list.
        assertEquals(0, rows(1).size());

        SwipeRefreshLayout swipe = tab(1).findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        // setRefreshing does not call the refresh listener, so the private mListener is read
        // through reflection and called directly, as a swipe would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // A refresh requests exactly one sync for the account.
        assertEquals(before + 1, status.syncRequests);

        // the sync service reports its end: the list is rebuilt and the spinner stops
        context.sendBroadcast(new Intent("ACTION").putExtra("SYNCING_STATUS", 1));
        // The broadcast is delivered when the main looper runs. The receiver then rebuilds the
        // list and stops the spinner.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(tea), rows(1));
        assertFalse(swipe.isRefreshing());
    }
}
