/*
 * Covers the presets screen as opened from MainActivity's drawer and the AddPresetActivity form:
 * adding, searching, editing, deleting, sorting, the rules for built-in names, presets applied to
 * a new product, and pull-to-refresh sync. list() owns one activity controller per test. Its first
 * call builds MainActivity and selects the presets item; later calls pause and resume it so the
 * screen reloads. Each call waits until a new adapter with rows is attached. query reads the
 * database directly and flattens rows into "a|b;" strings, so assertions can compare whole rows.
 * Idling, form saving and finding the started form come from ListsTest and MainActivityTest.
 */
package com.lantevio.bestbefore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.PresetList;
import com.lantevio.bestbefore.models.UnitList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import app.adapter.PresetAdapter;
import app.data.PresetDao;
import app.main.PresetFragment;
import app.sync.BestBeforeDbHelper;
import app.sync.DataHelper;

/** The presets screen, reached as the drawer shows it, and the preset form. */
@RunWith(RobolectricTestRunner.class)
public class PresetsTest {

    /**
     * Built lazily by list and kept for the whole test, so later calls resume the same activity.
     */
    ActivityController<MainActivity> controller;
    MainActivity main;

    @Before
    public void setUp() throws ReflectiveOperationException {
        BestBeforeDbHelper.instance = null;
        ListsTest.forgetSnackbar();
        // commit so the value is stored before MainActivity reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("auto_sync", false).commit();
    }

    /** The screen's list once (re)loaded: shown first, or again on coming back from a form. */
    RecyclerView list() throws InterruptedException {
        // Stays null on the first call, so any attached adapter counts as new.
        Object before = null;
        if (controller == null) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            MainActivityTest.select(main, R.id.nav_presets);
        } else {
            // Remembers the current adapter; the resume is expected to attach a different one,
            // which marks the reload as done.
            before = ((RecyclerView) main.findViewById(R.id.recycler_view)).getAdapter();
            controller.pause().resume();
        }
        RecyclerView rv = main.findViewById(R.id.recycler_view);
        // Copied into an effectively final local so the lambda can capture it.
        Object old = before;
        // Waits until the adapter differs and at least one row is laid out; an empty preset list
        // would not satisfy this.
        ListsTest.idleUntil(() -> rv.getAdapter() != old && rv.getChildCount() > 0);
        return rv;
    }

    static List<PresetList> shown(RecyclerView rv) {
        // filteredPresets is the list after search and sort, in display order.
        return ((PresetAdapter) rv.getAdapter()).filteredPresets;
    }

    static int position(RecyclerView rv, String name) {
        // First index whose name matches exactly, or -1 when absent.
        for (int i = 0; i < shown(rv).size(); i++) if (shown(rv).get(i).getName().equals(name)) return i;
        return -1;
    }

    static String query(String sql, String... args) {
        // try-with-resources closes the cursor even when an assertion throws later.
        try (Cursor c = BestBeforeDbHelper.getInstance(RuntimeEnvironment.getApplication())
                .getReadableDatabase().rawQuery(sql, args)) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) {
                // Every column is read as a string and joined with "|", and each row ends with
                // ";", so a row of "a" and "1" becomes "a|1;"; no rows gives "".
                for (int i = 0; i < c.getColumnCount(); i++) rows.append(i == 0 ? "" : "|").append(c.getString(i));
                rows.append(";");
            }
            return rows.toString();
        }
    }

    /** Adds a preset through the screen's add button; returns the form after Done. */
    AddPresetActivity add(String name) throws InterruptedException {
        RecyclerView rv = list();
        main.findViewById(R.id.fab).performClick();
        AddPresetActivity form = (AddPresetActivity) ListsTest.started(rv);
        ((Spinner) form.findViewById(R.id.spinner_category)).setSelection(2);
        ((Spinner) form.findViewById(R.id.spinner_location)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinner_unit)).setSelection(3);
        ((EditText) form.findViewById(R.id.nb_days_before_expiry_value)).setText("5");
        ((CheckBox) form.findViewById(R.id.check_open_individually)).setChecked(true);
        // The color picked here is stored as lowercase hex "ff336699", as the row check in
        // addedPresetIsFoundBySearch expects.
        form.onColorSelected(0, 0xFF336699);
        // Idles so the color choice settles before saving.
        shadowOf(Looper.getMainLooper()).idle();
        // save returns null when no error was shown and the error text otherwise, as the built-in
        // name test relies on.
        assertNull(ListsTest.save(form, R.id.preset_value, name));
        return form;
    }

    @Test
    public void addedPresetIsFoundBySearch() throws Exception {
        AddPresetActivity form = add("Kéfir");
        Spinner categories = form.findViewById(R.id.spinner_category);
        // add picked spinner position 2, and the form's selectedCategoryId follows that item.
        assertEquals(((CategoryList) categories.getItemAtPosition(2)).getIdCategory(), form.selectedCategoryId);
        // The expected row lists, in query order, the name, the three ids the form picked, 5 days,
        // the checked box as 1, the color, then src_install and is_updated as 1.
        assertEquals("Kéfir|" + form.selectedCategoryId + "|" + form.selectedLocationId + "|" + form.selectedUnitId
                        + "|5|1|ff336699|1|1;",
                query("SELECT name, category_id, location_id, unit_id, nb_days_expiry, open_individually, icon_color,"
                        + " src_install, is_updated FROM preset WHERE name=?", "Kéfir"));

        // A second list call resumes the activity, so the reloaded list includes the new preset.
        RecyclerView rv = list();
        assertTrue(position(rv, "Kéfir") >= 0);
        SearchView search = (SearchView) main.toolbar.getMenu().findItem(R.id.search).getActionView();
        search.setQuery("KEF", false); // accents and case are ignored
        // Filtering is applied asynchronously, so the test waits until exactly one row remains.
        ListsTest.idleUntil(() -> shown(rv).size() == 1);
        assertEquals("Kéfir", shown(rv).get(0).getName());
    }

    /** Scrolls to the row showing name and returns its view. */
    static View row(RecyclerView rv, String name) throws InterruptedException {
        int position = position(rv, name);
        // Scrolls first because RecyclerView binds views only for rows near the viewport;
        // findViewHolderForAdapterPosition returns null for rows not laid out.
        rv.scrollToPosition(position);
        ListsTest.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tapEditsAndLongPressDeletes() throws Exception {
        add("Kefir");
        RecyclerView rv = list();
        // A tap opens the form in edit mode filled from the stored row.
        row(rv, "Kefir").performClick();
        AddPresetActivity form = (AddPresetActivity) ListsTest.started(rv);
        assertEquals("5", ((EditText) form.findViewById(R.id.nb_days_before_expiry_value)).getText().toString());
        // The category is read before renaming, so the check below proves the rename kept it.
        String category = query("SELECT category_id FROM preset WHERE name='Kefir'");
        assertNull(ListsTest.save(form, R.id.preset_value, "Skyr"));
        assertEquals(category, query("SELECT category_id FROM preset WHERE name='Skyr'"));

        rv = list();
        // A long press opens a confirm dialog, and its positive button deletes.
        row(rv, "Skyr").performLongClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0;", query("SELECT count(*) FROM preset WHERE name='Skyr'")); // signed out: deleted outright
        assertEquals(-1, position(rv, "Skyr"));
        assertTrue(main.handler.hasCallbacks(main.syncRunnable)); // the app's debounced sync is asked for
    }

    @Test
    public void builtInNameIsRefusedButKeptOnEdit() {
        // Without extras the form is in add mode.
        AddPresetActivity form = Robolectric.buildActivity(AddPresetActivity.class).setup().get();
        String builtIn = form.getString(R.string.preset_1);
        // Adding a preset under a built-in preset's display name is refused with value_exists, and
        // the form stays open.
        assertEquals(form.getString(R.string.value_exists), ListsTest.save(form, R.id.preset_value, builtIn));
        assertFalse(form.isFinishing());

        // The built-in row is stored under the key "preset_1", not its display name; stripping the
        // ";" leaves the bare id.
        String id = query("SELECT _id FROM preset WHERE name='preset_1'").replace(";", "");
        // EDIT_MODE "yes" with PRESET_ID opens that stored row for editing.
        Intent edit = new Intent(form, AddPresetActivity.class).putExtra("EDIT_MODE", "yes").putExtra("PRESET_ID", Long.parseLong(id));
        form = Robolectric.buildActivity(AddPresetActivity.class, edit).setup().get();
        ((EditText) form.findViewById(R.id.nb_days_before_expiry_value)).setText("9");
        // Editing the built-in row accepts its own display name.
        assertNull(ListsTest.save(form, R.id.preset_value, builtIn));
        // The saved row carries the display name, keeps src_install 1 and takes the new 9 days.
        assertEquals(builtIn + "|1|9;", query("SELECT name, src_install, nb_days_expiry FROM preset WHERE _id=?", id));
    }

    static List<String> names(List<PresetList> presets) {
        List<String> names = new ArrayList<>();
        for (PresetList p : presets) names.add(p.getName());
        return names;
    }

    @Test
    public void sortByCategoryChangesTheOrder() throws Exception {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // presetSort 1 gives name order, checked next; choosing the category sort stores 2.
        prefs.edit().putInt("presetSort", 1).commit();
        RecyclerView rv = list();
        List<String> byName = names(shown(rv));
        List<String> sorted = new ArrayList<>(byName);
        // Name order is checked against the current locale's Collator, not plain String
        // comparison.
        sorted.sort(Collator.getInstance(main.getResources().getConfiguration().locale));
        assertEquals(sorted, byName);

        // Drains queued work before the toolbar menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.toolbar.getMenu().performIdentifierAction(R.id.sort_category, 0));
        assertEquals(2, prefs.getInt("presetSort", 0));
        // The same RecyclerView now lists the presets in a different order.
        assertNotEquals(byName, names(shown(rv)));
        List<Long> order = new ArrayList<>();
        // order holds category ids in the order getCategories returns them.
        for (CategoryList c : new DataHelper(main).getCategories(main, prefs)) order.add(c.getIdCategory());
        int group = 0;
        for (PresetList p : shown(rv)) {
            // The index must never drop, so each category's presets are contiguous and the
            // categories follow that order: indices 0,0,2,3 pass, while 0,2,0 fails at the third
            // preset.
            assertTrue(order.indexOf(p.getCategoryId()) >= group); // the categories' order, one group each
            group = order.indexOf(p.getCategoryId());
        }
    }

    @Test
    public void productTypedWithPresetNameTakesItsValues() throws Exception {
        AddPresetActivity preset = add("Kefir");
        AddProductActivity product = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        // Lowercase "kefir" is typed to match the preset saved as "Kefir".
        product.productNameInput.setText("kefir");
        // The IME next action triggers the preset lookup on the typed name.
        product.productNameInput.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(preset.selectedCategoryId, ((CategoryList) product.categorySpinner.getSelectedItem()).getIdCategory());
        assertEquals(preset.selectedLocationId, ((LocationList) product.locationSpinner.getSelectedItem()).getIdLocation());
        assertEquals(preset.selectedUnitId, ((UnitList) product.unitSpinner.getSelectedItem()).getIdUnit());
        assertEquals("5", product.daysBeforeExpiryInput.getText().toString());
        assertTrue(product.openIndividuallyCheck.isChecked());
    }

    @Test
    public void pullToRefreshSyncsAndTheSyncedListIsShown() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Account account = new Account("ann@example.org", context.getString(R.string.account_type));
        AccountManager.get(context).addAccountExplicitly(account, "secret1", null);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("presetSort", 1).commit();
        RecyclerView rv = list();
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(account, context.getString(R.string.content_authority));
        // Counts requests made before the pull, so the check below sees only the one the pull
        // adds.
        int before = status.syncRequests; // the start's own sync
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        swipe.setRefreshing(true);
        // The refresh listener sits in the private field mListener and is called through
        // reflection, because setRefreshing(true) alone does not notify it.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The pull adds exactly one sync request.
        assertEquals(before + 1, status.syncRequests);

        // the sync brings a preset, then reports its end: the rebuilt list is shown and the spinner stops
        PresetDao dao = new PresetDao(context);
        dao.openWritableDatabase();
        // "Aaa" sorts first under name order, so the new preset should land at row 0.
        dao.insertPreset("Aaa tempeh", 1, 1, 1, "48159A");
        context.sendBroadcast(new Intent("ACTION").putExtra("SYNCING_STATUS", 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until layout has finished, so child 0 shows the rebuilt data.
        ListsTest.idleUntil(() -> !rv.isLayoutRequested());
        assertEquals("Aaa tempeh", ((TextView) rv.getChildAt(0).findViewById(R.id.preset_name)).getText().toString());
        assertFalse(swipe.isRefreshing());
    }
}
