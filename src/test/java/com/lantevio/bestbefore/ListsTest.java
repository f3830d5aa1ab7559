/*
 * Tests the category, location and unit list screens, opened from MainActivity's drawer, together
 * with their add and edit activities, and checks the database directly through the helper's
 * writable handle. A tap or the list's button makes the list start an edit screen for result 25;
 * started() rebuilds that screen from the recorded intent. save and delete then drive it and
 * report either that it closed with a syncData result or the text of the snackbar that refused.
 * product() seeds a product and a preset pointing at a row, so deletion can be seen moving them to
 * the default row. forgetSnackbar and idleUntil are also used by the other test classes.
 */
package com.lantevio.bestbefore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.UserDao;
import app.sync.BestBeforeDbHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Categories, locations and units: list screens, edit screens and deletion. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        BestBeforeDbHelper.instance = null;
        // Dropping the cached helper first means this handle belongs to a helper built for this
        // test.
        db = BestBeforeDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        forgetSnackbar();
    }

    /**
     * The material SnackbarManager, a static singleton, holds a snackbar queued behind a shown one only weakly: a GC
     * while the shown one slides out loses it. So tests forget one an earlier test left shown, and let their own time out.
     */
    static void forgetSnackbar() throws ReflectiveOperationException {
        Class<?> manager = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        // getInstance is static and reached by reflection, so setAccessible is needed and invoke
        // takes a null receiver.
        Method instance = manager.getDeclaredMethod("getInstance");
        Field current = manager.getDeclaredField("currentSnackbar");
        instance.setAccessible(true);
        current.setAccessible(true);
        current.set(instance.invoke(null), null);
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of idling and 10 ms sleeps, then an assert, so a timeout fails the
        // test.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens a list screen from MainActivity's drawer and waits for its rows. */
    static RecyclerView host(int item) throws InterruptedException {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.select(main, item);
        RecyclerView rv = MainActivityTest.screen(main).getView().findViewById(R.id.recycler_view);
        // Rows are bound asynchronously, so the method waits until at least one child is laid out.
        idleUntil(() -> rv.getChildCount() > 0);
        return rv;
    }

    static void touch(View target, View view, int action) {
        int[] at = new int[2], base = new int[2];
        view.getLocationInWindow(at);
        target.getLocationInWindow(base);
        // Centre of view in target's coordinates. A 200 by 80 view at window (0, 300) over a
        // target at (0, 100) gives x = 100 and y = 300 - 100 + 40 = 240.
        float x = at[0] - base[0] + view.getWidth() / 2f, y = at[1] - base[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    static int row(RecyclerView rv, int textId, String text) throws InterruptedException {
        // Scrolling to the last item lays out a row added at the end of a long list. The index
        // returned is the child's index among laid-out views, or -1, not the adapter position.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        idleUntil(() -> !rv.isLayoutRequested());
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (((TextView) rv.getChildAt(i).findViewById(textId)).getText().toString().equals(text)) return i;
        }
        return -1;
    }

    /** The screen the list started for result 25, started the same way. */
    static Activity started(RecyclerView rv) {
        ShadowActivity.IntentForResult next = shadowOf((Activity) rv.getContext()).getNextStartedActivityForResult();
        // Only a start for request code 25 counts, and the screen is then built from that same
        // intent.
        assertEquals(25, next.requestCode);
        return open(next.intent);
    }

    static Activity open(Intent intent) {
        try {
            // The activity class is taken from the intent's component, and a missing class becomes
            // an assertion failure.
            return (Activity) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Types a name and presses Done; returns the snackbar text, or null when the screen closed. */
    static String save(Activity a, int inputId, String name) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // a shown snackbar goes, see forgetSnackbar
        ((EditText) a.findViewById(inputId)).setText(name);
        a.findViewById(R.id.actionbar_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A closed screen must have set RESULT_OK with syncData true. Otherwise the refusal is
        // read from the snackbar.
        if (a.isFinishing()) {
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("syncData", false));
            return null;
        }
        return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
    }

    /** Presses the trash button and confirms; returns the snackbar text when it was refused. */
    static String delete(Activity a, boolean deletePresets) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // a shown snackbar goes, see forgetSnackbar
        a.findViewById(R.id.trash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A refusal appears as a snackbar in place of the confirmation dialog.
        if (!a.isFinishing() && a.findViewById(com.google.android.material.R.id.snackbar_text) != null) {
            return ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        CheckBox presets = dialog.findViewById(R.id.delete_presets);
        // The presets checkbox is set only on dialogs that have one. Other dialogs are confirmed
        // as they are.
        if (presets != null) presets.setChecked(deletePresets);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("syncData", false));
        return null;
    }

    long id(String table, String name) {
        try (Cursor c = db.rawQuery("SELECT _id FROM " + table + " WHERE name=?", new String[]{name})) {
            // Returns -1 when no row has that name.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    long longOf(String sql, Object... args) {
        String[] s = new String[args.length];
        // Arguments are turned into strings because rawQuery binds only strings.
        for (int i = 0; i < args.length; i++) s[i] = String.valueOf(args[i]);
        try (Cursor c = db.rawQuery(sql, s)) {
            c.moveToFirst();
            // Returns the first column of the first row, as used for counts and single ids.
            return c.getLong(0);
        }
    }

    long product(String column, long value) {
        // The column name is spliced into the SQL while the value is bound. The product and the
        // preset both reference the same row.
        db.execSQL("INSERT INTO product(name, date_buy, " + column + ") VALUES('Milk', '2024-01-01', ?)", new Object[]{value});
        db.execSQL("INSERT INTO preset(name, src_install, " + column + ") VALUES('Milk', 1, ?)", new Object[]{value});
        // The newest product's _id is the one just inserted.
        return longOf("SELECT max(_id) FROM product");
    }

    /** Add through the list's button, rename by tapping its row, delete: products go to the default. */
    void addRenameDelete(int list, String table, int inputId, int nameId, int countId, String column) throws Exception {
        RecyclerView rv = host(list);
        rv.getRootView().findViewById(R.id.fab).performClick();
        // The new row is saved as Garage and its screen closes.
        assertNull(save(started(rv), inputId, "Garage"));
        long rowId = id(table, "Garage");
        long productId = product(column, rowId);

        rv = host(list);
        int row = row(rv, nameId, "Garage");
        // Units show no product count, so callers pass 0. For the other lists, 1 counts the seeded
        // product.
        if (countId != 0) {
            assertEquals("1", ((TextView) rv.getChildAt(row).findViewById(countId)).getText().toString());
        }
        // A down followed by an up on the row's centre is the tap that makes the list start the
        // edit screen.
        touch(rv, rv.getChildAt(row), MotionEvent.ACTION_DOWN);
        touch(rv, rv.getChildAt(row), MotionEvent.ACTION_UP);
        Activity edit = started(rv);
        assertEquals("Garage", ((EditText) edit.findViewById(inputId)).getText().toString());
        assertNull(save(edit, inputId, "Shed"));
        assertEquals(rowId, id(table, "Shed"));

        // The edit screen has already finished, so a new one is built from its intent for the
        // deletion.
        assertNull(delete(open(edit.getIntent()), false));
        long defaultId = longOf("SELECT _id FROM " + table + " WHERE is_default=1");
        assertEquals(0, longOf("SELECT count(*) FROM " + table + " WHERE _id=?", rowId));
        // The deleted row is gone, its product now points at the default row, and no preset still
        // references it.
        assertEquals(defaultId, longOf("SELECT " + column + " FROM product WHERE _id=?", productId));
        assertEquals(0, longOf("SELECT count(*) FROM preset WHERE " + column + "=?", rowId));
    }

    @Test
    public void categoryAddRenameDelete() throws Exception {
        addRenameDelete(R.id.nav_categories, "category", R.id.category_value, R.id.category_name,
                R.id.category_nb_products, "category_id");
    }

    @Test
    public void locationAddRenameDelete() throws Exception {
        addRenameDelete(R.id.nav_locations, "location", R.id.location_value, R.id.location_name,
                R.id.location_nb_products, "location_id");
    }

    @Test
    public void unitAddRenameDelete() throws Exception {
        addRenameDelete(R.id.nav_units, "unit", R.id.unit_value, R.id.unit_name, 0, "unit_id");
    }

    static Intent edit(Class<?> screen, String extra, long id) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("EDIT_MODE", "yes").putExtra(extra, id);
    }

    @Test
    public void defaultsAndBadNamesAreRefused() {
        String byDefault = RuntimeEnvironment.getApplication().getString(R.string.delete_by_default);
        String empty = RuntimeEnvironment.getApplication().getString(R.string.enter_name);
        String exists = RuntimeEnvironment.getApplication().getString(R.string.value_exists);
        // Cellar exists so that "cellar" below tests a duplicate that differs only in case.
        db.execSQL("INSERT INTO location(name, src_install) VALUES('Cellar', 1)");
        Object[][] kinds = {
                {AddCategoryActivity.class, "category", "CATEGORY_ID", R.id.category_value, "Category 1"},
                {AddLocationActivity.class, "location", "LOCATION_ID", R.id.location_value, "cellar"},
                {AddUnitActivity.class, "unit", "UNIT_ID", R.id.unit_value, "unit 1"}};
        for (Object[] k : kinds) {
            long defaultId = longOf("SELECT _id FROM " + k[1] + " WHERE is_default=1");
            long rows = longOf("SELECT count(*) FROM " + k[1]);
            // Deleting the default row of each kind is refused with the delete_by_default message.
            assertEquals(byDefault, delete(open(edit((Class<?>) k[0], (String) k[2], defaultId)), false));
            Activity add = open(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) k[0]));
            // The same add screen refuses an empty name, then an existing one, and the row count
            // proves neither was saved.
            assertEquals(empty, save(add, (Integer) k[3], ""));
            assertEquals(exists, save(add, (Integer) k[3], (String) k[4]));
            assertEquals(rows, longOf("SELECT count(*) FROM " + k[1]));
        }
    }

    @Test
    public void categoryWithoutStoredTextColourClosesOnDone() {
        // rows from older versions have no text colour
        db.execSQL("INSERT INTO category(name, src_install, color) VALUES('Crate', 1, '4CAF50')");
        // The edit screen still closes on Done when the row has a colour but no stored text
        // colour.
        assertNull(save(open(edit(AddCategoryActivity.class, "CATEGORY_ID", id("category", "Crate"))),
                R.id.category_value, "Crate"));
    }

    @Test
    public void unitRenamedToAnotherCaseOfItsNameIsSaved() {
        db.execSQL("INSERT INTO unit(name, src_install) VALUES('Crate', 1)");
        long unitId = id("unit", "Crate");
        assertNull(save(open(edit(AddUnitActivity.class, "UNIT_ID", unitId)), R.id.unit_value, "crate"));
        // Renaming to a different case of the same name keeps the row's _id.
        assertEquals(unitId, id("unit", "crate"));
    }

    @Test
    public void deletionIsFlaggedForSyncWhenTheUserHasAnEmail() {
        UserDao users = new UserDao(RuntimeEnvironment.getApplication());
        users.useWritableDatabase();
        // The signed-in user has an email, so deleted rows stay in the table with is_deleted 1 and
        // are not removed.
        users.insertUser("Ann", "ann@example.org", 1, 1, 7);
        Object[][] kinds = {
                {AddCategoryActivity.class, "category", "CATEGORY_ID", "category_id"},
                {AddLocationActivity.class, "location", "LOCATION_ID", "location_id"},
                {AddUnitActivity.class, "unit", "UNIT_ID", "unit_id"}};
        for (Object[] k : kinds) {
            db.execSQL("INSERT INTO " + k[1] + "(name, src_install) VALUES('Spare', 1)");
            long rowId = id((String) k[1], "Spare");
            long productId = product((String) k[3], rowId);
            // Passing true ticks the delete-presets box where the dialog has one.
            assertNull(delete(open(edit((Class<?>) k[0], (String) k[2], rowId)), true));
            assertEquals(1, longOf("SELECT is_deleted FROM " + k[1] + " WHERE _id=?", rowId));
            assertEquals(longOf("SELECT _id FROM " + k[1] + " WHERE is_default=1"),
                    longOf("SELECT " + k[3] + " FROM product WHERE _id=?", productId));
        }
        // The category's "delete its presets" choice flags them instead of moving them
        assertEquals(1, longOf("SELECT is_deleted FROM preset WHERE category_id=?", id("category", "Spare")));
    }

    @Test
    public void dragReordersTheListAndSavesTheOrder() throws Exception {
        RecyclerView rv = host(R.id.nav_categories);
        View first = rv.getChildAt(0), second = rv.getChildAt(1);
        String secondName = ((TextView) second.findViewById(R.id.category_name)).getText().toString();
        // The drag starts from the first row's handle, not from the row itself.
        touch(rv, first.findViewById(R.id.handle), MotionEvent.ACTION_DOWN);
        for (int step = 1; step <= 4; step++) {
            long t = SystemClock.uptimeMillis();
            // Four moves, each half a row further down, 20 px in from the right edge. For a row
            // 100 px high, y goes 100, 150, 200, 250.
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, first.getWidth() - 20f,
                    first.getHeight() / 2f + step * first.getHeight() / 2f, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        touch(rv, first, MotionEvent.ACTION_UP);
        // Reopening the list shows the order read back after the drop, with the former second row
        // now first.
        rv = host(R.id.nav_categories);
        assertEquals(secondName, ((TextView) rv.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
    }

    static void collect(View v, int id, List<View> into) {
        // Pre-order search that collects every view with the id, not just the first.
        if (v.getId() == id) into.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), id, into);
        }
    }

    @Test
    public void categoryColourAndNotFoodFlagAreSaved() {
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), AddCategoryActivity.class));
        a.findViewById(R.id.linear_color).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        List<View> swatches = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), com.jaredrummler.android.colorpicker.R.id.cpv_color_panel_view, swatches);
        // Picks the picker's second swatch, which the asserts below expect to be saved as "f44336"
        // with text colour "FFFFFF".
        swatches.get(1).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CheckBox) a.findViewById(R.id.check_is_not_food)).setChecked(true);
        assertNull(save(a, R.id.category_value, "Tools"));
        try (Cursor c = db.rawQuery("SELECT color, text_color, is_not_food FROM category WHERE name='Tools'", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("f44336", c.getString(0));
            assertEquals("FFFFFF", c.getString(1));
            // The not-food checkbox is stored as 1.
            assertEquals(1, c.getInt(2));
        }
    }
}
