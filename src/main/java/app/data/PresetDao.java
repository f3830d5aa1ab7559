/*
 * Reads and writes rows of the SQLite preset table through a database handle that
 * openWritableDatabase must set before any other method runs. The insertPresetBatch methods seed
 * rows whose name holds a string resource name and whose src_install is left unset. User inserts
 * write src_install 1 and the name as typed. getPresetLists and readPresetListShopping turn
 * src_install 0 names into display text through the app's resources, while readPreset returns
 * names as stored. Local edits set is_updated to 1 so getUpdatedPresets can collect them, and
 * clearUpdatedFlags resets them. updatePresetByUuid and insertPresetFromModel write rows matched
 * or keyed by uuid with is_updated 0.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import app.sync.BestBeforeDbHelper;

import common.helpers.ContentValuesFactory;

import com.lantevio.bestbefore.models.Preset;
import com.lantevio.bestbefore.models.PresetList;
import com.lantevio.bestbefore.models.PresetListShopping;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Data access for the preset table
 */
public class PresetDao {
    //region Columns
    public String[] allColumns = { 
        "_id", 
        "name", 
        "picture", 
        "order_preset", 
        "open_individually", 
        "category_id", 
        "location_id", 
        "unit_id", 
        "src_install", 
        "nb_days_expiry", 
        "no_best_before", 
        "icon_color", 
        "uuid",
        "is_updated",
        "is_deleted",
        "updated_at"
    };
    /**
     * Columns for getPresetLists, which reads each of them by name, so dropping an entry makes
     * getColumnIndex return -1 and the matching get call fail. allColumns above lists the 16
     * columns that readPreset reads, and getAllPresets, getPresetIdByUuid and getUpdatedPresets
     * query with it.
     */
    public String[] listColumns = {
            "_id",
            "name",
            "picture",
            "icon_color",
            "category_id",
            "location_id",
            "unit_id",
            "src_install"
    };
    /**
     * Must hold every column that readPresetListShopping reads, since getPresets passes
     * its cursor there.
     */
    public String[] shoppingColumns = {
            "_id",
            "name",
            "picture",
            "category_id",
            "location_id",
            "unit_id",
            "open_individually",
            "nb_days_expiry",
            "no_best_before",
            "icon_color",
            "src_install"
    };
    //endregion

    //region Attributes
    public SQLiteDatabase db;
    /**
     * openWritableDatabase sets db from this helper, and every query, update, insert and delete
     * below goes through db, so that call has to come before any other method of this class.
     */
    public BestBeforeDbHelper dbHelper;
    /**
     * Supplies getResources for turning src_install 0 names into display strings in
     * readPresetListShopping and getPresetLists.
     */
    public Context context;

    /**
     * Shared by both seeding helpers to pick icon_color. It is built with the default constructor,
     * so the sequence of colors differs from run to run.
     */
    public Random random = new Random();
    /**
     * Bound passed to random.nextInt, giving indexes 0 to 18. It equals the 19 entries of colors,
     * and the two have to change together for every index drawn to exist and every entry to be
     * reachable.
     */
    public int colorCount = 19;
    /**
     * Hex color strings without a leading '#'. Each seeded row stores one of them in icon_color,
     * and user inserts take their color from the caller instead.
     */
    public String[] colors = {"F44336", "E91E63", "FF2C93", "9C27B0", "673AB7", "3F51B5", "2196F3", "03A9F4", "00BCD4", "00968a", "4CAF50", "8BC34A", "CDDC39", "FFEB3B", "FFC107", "FF9800", "805a4d", "607D8B", "9E9E9E"};
    //endregion

    //region Constructor
    public PresetDao(Context pContext) {
        // Only the helper is fetched here, and db stays null until openWritableDatabase runs.
        dbHelper = BestBeforeDbHelper.getInstance(pContext);
        context = pContext;
    }

    //endregion

    //region Helpers

    public static String generateUuid() {
        // Only the first eight characters of this text reach the result: getBytes turns them into
        // eight ASCII bytes, and getLong reads them big-endian as one long. Each byte is a hex
        // digit code below 0x80, so the long is positive and Long.toString in radix 36 gives
        // digits and lowercase letters with no minus sign. For text starting 00000000, the bytes
        // are eight 0x30 values, read as 0x3030303030303030. The dash sits at index 8, so the
        // value depends only on the first eight hex digits.
        String uuid = UUID.randomUUID().toString();

        // first 8 bytes of the UUID text, written in base 36
        return Long.toString( ByteBuffer.wrap( uuid.getBytes()).getLong(), 36);
    }

    /**
     * Seeds 42 rows named preset_170 through preset_211, all sharing the given category, location
     * and unit ids. Each row gets its own uuid and a random icon color from insertPresetValues.
     */
    public void insertPresetBatch170(long category_id, long location_id, long unit_id)
    {
        // One ContentValues is reused for every row of the batch. insertPresetValues clears it
        // before filling it, so no key leaks from one row into the next.
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_170", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_171", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_172", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_173", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_174", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_175", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_176", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_177", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_178", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_179", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_180", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_181", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_182", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_183", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_184", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_185", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_186", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_187", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_188", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_189", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_190", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_191", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_192", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_193", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_194", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_195", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_196", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_197", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_198", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_199", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_200", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_201", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_202", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_203", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_204", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_205", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_206", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_207", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_208", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_209", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_210", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_211", category_id, location_id, unit_id);
    }

    /**
     * Seeds 16 rows, preset_240 to preset_255, in the given category, location and unit through
     * insertPresetValues.
     */
    public void insertPresetBatch240(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_240", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_241", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_242", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_243", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_244", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_245", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_246", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_247", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_248", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_249", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_250", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_251", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_252", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_253", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_254", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_255", category_id, location_id, unit_id);
    }

    /**
     * Seeds 9 rows, preset_280 to preset_288, in the given category, location and unit.
     */
    public void insertPresetBatch280(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_280", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_281", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_282", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_283", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_284", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_285", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_286", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_287", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_288", category_id, location_id, unit_id);
    }

    /**
     * Seeds 10 rows, preset_310 to preset_319, in the given category, location and unit.
     */
    public void insertPresetBatch310(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_310", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_311", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_312", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_313", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_314", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_315", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_316", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_317", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_318", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_319", category_id, location_id, unit_id);
    }

    /**
     * Seeds 7 rows, preset_340 to preset_346, in the given category, location and unit.
     */
    public void insertPresetBatch340(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_340", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_341", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_342", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_343", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_344", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_345", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_346", category_id, location_id, unit_id);
    }

    /**
     * Writes one seeded row. src_install, picture, expiry fields, open_individually and is_updated
     * are not put, so they take whatever defaults the table gives them. The name is stored as
     * given, and readers treat it as a resource name when src_install reads 0.
     */
    public final void insertPresetValues(ContentValues values, String preset_name, long category_id, long location_id, long unit_id) {
        // Clearing first means the row holds only the keys put below, whatever the caller's
        // ContentValues held before.
        values.clear();
        values.put("name", preset_name);
        values.put("category_id", category_id);
        values.put("location_id", location_id);
        values.put("unit_id", unit_id);
        // Generated on each call, so each seeded row gets its own value instead of one carried
        // over through the reused ContentValues.
        values.put("uuid", generateUuid());
        // nextInt(colorCount) returns 0 to colorCount - 1, here 0 to 18, so any entry of colors
        // can be drawn, each with equal chance.
        values.put("icon_color", colors[random.nextInt(colorCount)]);

        // SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing, so the
        // remaining calls in a batch still run after a failure.
        db.insert("preset", null, values);
    }

    /**
     * Same as insertPresetValues except that no_best_before is written as 1. insertPresetBatch560
     * and insertPresetBatch610 use it.
     */
    public final void insertPresetValuesNoBestBefore(ContentValues values, String preset_name, long category_id, long location_id, long unit_id) {
        values.clear();
        values.put("name", preset_name);
        values.put("category_id", category_id);
        values.put("location_id", location_id);
        values.put("unit_id", unit_id);
        values.put("uuid", generateUuid());
        values.put("icon_color", colors[random.nextInt(colorCount)]);
        values.put("no_best_before", 1);

        db.insert("preset", null, values);
    }
    //endregion

    //region Public Methods
    public void moveCategoryPresets(long new_category_id, long old_category_id) {
        // Arguments are the new id first, then the old id. Every preset in old_category_id moves
        // to new_category_id and is flagged. For example, a call with 7 and 3 turns all rows in
        // category 3 into category 7 and sets their is_updated to 1.
        ContentValues values = new ContentValues();
        values.put("category_id", new_category_id);
        values.put("is_updated", "1");

        // With no row in the old category nothing changes and no error is raised. The returned row
        // count is dropped.
        db.update(
            "preset",
            values,
            "category_id=?",
            new String[]{String.valueOf(old_category_id)});
    }

    /**
     * Changes one preset, chosen by _id, and flags it for getUpdatedPresets. An id with no row
     * updates zero rows silently.
     */
    public void setPresetCategory(long category_id, long preset_id) {
        ContentValues values = new ContentValues();
        values.put("category_id", category_id);
        values.put("is_updated", "1");

        db.update(
            "preset",
            values,
            "_id=?",
            new String[]{String.valueOf(preset_id)}
        );
    }

    /**
     * Flags every row whose name equals preset_name exactly, the same match updatePreset uses,
     * without touching any other column. For built-in rows the stored name is the resource name,
     * not the displayed text.
     */
    public void flagPresetUpdated(String preset_name) {
        ContentValues values = new ContentValues();
        values.put("is_updated", 1);

        db.update(
            "preset",
            values,
            "name=?",
            new String[] {preset_name}
        );
    }

    /**
     * Same pattern as moveCategoryPresets for location_id: new id first, old id second, and each
     * moved row gets is_updated set.
     */
    public void moveLocationPresets(long new_location_id, long old_location_id) {
        ContentValues values = new ContentValues();
        values.put("location_id", new_location_id);
        values.put("is_updated", "1");

        db.update(
            "preset",
            values,
            "location_id=?",
            new String[]{String.valueOf(old_location_id)}
        );
    }

    /**
     * Sets location_id on the row with this _id and flags it. An unknown id changes nothing.
     */
    public void setPresetLocation(long location_id, long preset_id) {
        ContentValues values = new ContentValues();
        values.put("location_id", location_id);
        values.put("is_updated", "1");

        db.update(
            "preset",
            values,
            "_id=?",
            new String[]{String.valueOf(preset_id)}
        );
    }

    /**
     * Same pattern as moveCategoryPresets for unit_id: new id first, old id second, and each moved
     * row gets is_updated set.
     */
    public void moveUnitPresets(long new_unit_id, long old_unit_id) {
        ContentValues values = new ContentValues();
        values.put("unit_id", new_unit_id);
        values.put("is_updated", "1");

        db.update(
            "preset",
            values,
            "unit_id=?",
            new String[]{String.valueOf(old_unit_id)}
        );
    }

    /**
     * Sets unit_id on the row with this _id and flags it. An unknown id changes nothing.
     */
    public void setPresetUnit(long unit_id, long preset_id) {
        ContentValues values = new ContentValues();
        values.put("unit_id", unit_id);
        values.put("is_updated", "1");

        db.update(
            "preset",
            values,
            "_id=?",
            new String[]{String.valueOf(preset_id)}
        );
    }

    /**
     * Matches by exact name, so every row sharing the name changes. is_updated is left as it is.
     * flagPresetUpdated flags the same rows.
     */
    public void updatePreset (
            String preset_name,
            String preset_picture,
            long category_id,
            long location_id,
            long unit_id,
            int nb_days_expiry,
            int no_best_before,
            int open_individually,
            String icon_color
    ) {
        // None of the puts below write src_install, uuid or is_deleted. Those columns keep their
        // values on every matched row.
        ContentValues values = ContentValuesFactory.create("picture", preset_picture);
        values.put("category_id", category_id);
        values.put("location_id", location_id);
        values.put("unit_id", unit_id);
        values.put("nb_days_expiry", nb_days_expiry);
        values.put("no_best_before", no_best_before);
        values.put("open_individually", open_individually);
        values.put("icon_color", icon_color);

        // Built-in rows store a resource name, so preset_name has to be that stored text. The
        // string a reader displays for such a row would match nothing.
        db.update(
                "preset",
                values,
                "name=?",
                new String[] {preset_name}
        );
    }

    /**
     * Overwrites the row with the model's uuid and writes is_updated 0, so the row drops out of
     * getUpdatedPresets until something flags it again. Returns the number of rows changed, 0 when
     * no row has that uuid. Picture, order_preset and updated_at are not written.
     */
    public int updatePresetByUuid(Preset preset) {
        ContentValues values = new ContentValues();
        values.put("name", preset.getName());
        values.put("src_install", preset.getSrcInstall());
        values.put("category_id", preset.getCategoryId());
        values.put("location_id", preset.getLocationId());
        values.put("unit_id", preset.getUnitId());
        values.put("nb_days_expiry", preset.getNbDaysBeforeExpiry());
        values.put("no_best_before", preset.getNoBestBefore());
        values.put("open_individually", preset.getOpenIndividually());
        values.put("is_deleted", preset.getIsDeleted());
        values.put("icon_color", preset.getIconColor());
        values.put("is_updated", 0);

        return db.update(
                "preset",
                values,
                "uuid=?",
                new String[]{String.valueOf(preset.getUuid())}
        );
    }

    /**
     * Resets every row at once, because the filter is only is_updated=1. A row flagged after
     * getUpdatedPresets built its list but before this call is reset as well.
     */
    public void clearUpdatedFlags() {
        ContentValues values = new ContentValues();
        values.put("is_updated", 0);

        db.update(
            "preset",
            values,
            "is_updated=1",
            null
            );
    }

    /**
     * Counts rows whose name equals the argument using plain = without the LOWER folding of
     * countPresetsByNameExcludingId. Rows with is_deleted set are counted too.
     */
    public int countPresetsByName(String name) {
        String sql = "SELECT COUNT(*) FROM preset WHERE name=?";

        // Compiles the SQL with one placeholder, which bindString fills below.
        SQLiteStatement statement = db.compileStatement(sql);
        long count = 0;
        try {
            statement.bindString(1, name);
            // simpleQueryForLong reads the first column of the first row and throws
            // SQLiteDoneException when there is no row. The empty catch then leaves count at 0.
            count = statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
        } finally {
            // Closing in finally releases the compiled statement even when binding or the query
            // throws.
            statement.close();
        }

        return (int)count;
    }

    /**
     * Counts other rows whose name matches ignoring case, skipping the row with the given _id;
     * deleted rows count too. For example, with rows (5, Milk) and (9, milk), the name MILK and id
     * 5 give 1, from row 9 only. SQLite's built-in LOWER folds ASCII letters only.
     */
    public int countPresetsByNameExcludingId(String name, long id) {
        String sql = "SELECT COUNT(*) FROM preset WHERE _id!=? AND LOWER(name)=LOWER(?)";

        SQLiteStatement statement = db.compileStatement(sql);
        long count = 0;
        try {
            // Placeholders are numbered from 1 in the order they appear in the SQL: 1 is _id and 2
            // is the name.
            statement.bindLong(1, id);
            statement.bindString(2, name);
            count = statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
        } finally {
            statement.close();
        }

        return (int)count;
    }

    /**
     * Builds an item from the cursor's current row without moving the cursor. The caller positions
     * the cursor and closes it. The cursor needs every column this method reads, as
     * shoppingColumns provides.
     */
    public final PresetListShopping readPresetListShopping(Cursor pCursor) {
        PresetListShopping lPreset = new PresetListShopping();
        lPreset.setIdPreset(pCursor.getLong(pCursor.getColumnIndex("_id")));

        // built-in presets store a string resource name instead of the display name
        if (pCursor.getInt(pCursor.getColumnIndex("src_install")) == 0) {
            // getIdentifier returns 0 when no string resource has this name, and getString(0) then
            // throws Resources.NotFoundException. A src_install 0 row therefore has to hold a
            // valid resource name. For example, a stored name preset_12 shows the text of the
            // string resource preset_12.
            String replace = pCursor.getString(pCursor.getColumnIndex("name"));
            lPreset.setName(  
                    context.getResources().getString(context.getResources().getIdentifier(replace, "string", "com.lantevio.bestbefore"))
            );
        } else {
            // Any other src_install value, such as the 1 written by insertUserPreset, shows the
            // stored name unchanged.
            lPreset.setName(pCursor.getString(pCursor.getColumnIndex("name")));
        }

        lPreset.setPicture(pCursor.getString(pCursor.getColumnIndex("picture")));
        lPreset.setCategoryId(pCursor.getLong(pCursor.getColumnIndex("category_id")));
        lPreset.setLocationId(pCursor.getLong(pCursor.getColumnIndex("location_id")));
        lPreset.setUnitId(pCursor.getLong(pCursor.getColumnIndex("unit_id")));
        lPreset.setOpenIndividually(pCursor.getInt(pCursor.getColumnIndex("open_individually")));
        lPreset.setNbDaysBeforeExpiry(pCursor.getInt(pCursor.getColumnIndex("nb_days_expiry")));
        lPreset.setNoBestBefore(pCursor.getInt(pCursor.getColumnIndex("no_best_before")));
        lPreset.setIconColor(pCursor.getString(pCursor.getColumnIndex("icon_color")));
        return lPreset;
    }

    /**
     * Maps all 16 columns of allColumns onto a Preset. Unlike readPresetListShopping, it returns
     * the name as stored with no resource lookup, so built-in rows keep their resource name.
     */
    public final Preset readPreset(Cursor pCursor) {
        Preset lPreset = new Preset();
        lPreset.setIdPreset(pCursor.getLong(pCursor.getColumnIndex("_id")));
        lPreset.setName(pCursor.getString(pCursor.getColumnIndex("name")));
        lPreset.setSrcInstall(pCursor.getInt(pCursor.getColumnIndex("src_install")));
        lPreset.setPicture(pCursor.getString(pCursor.getColumnIndex("picture")));
        lPreset.setOrder(pCursor.getInt(pCursor.getColumnIndex("order_preset")));
        lPreset.setCategoryId(pCursor.getLong(pCursor.getColumnIndex("category_id")));
        lPreset.setLocationId(pCursor.getLong(pCursor.getColumnIndex("location_id")));
        lPreset.setUnitId(pCursor.getLong(pCursor.getColumnIndex("unit_id")));
        lPreset.setOpenIndividually(pCursor.getInt(pCursor.getColumnIndex("open_individually")));
        lPreset.setNbDaysBeforeExpiry(pCursor.getInt(pCursor.getColumnIndex("nb_days_expiry")));
        lPreset.setNoBestBefore(pCursor.getInt(pCursor.getColumnIndex("no_best_before")));
        lPreset.setIconColor(pCursor.getString(pCursor.getColumnIndex("icon_color")));
        lPreset.setUuid(pCursor.getString(pCursor.getColumnIndex("uuid")));
        lPreset.setIsUpdated(pCursor.getInt(pCursor.getColumnIndex("is_updated")));
        lPreset.setIsDeleted(pCursor.getInt(pCursor.getColumnIndex("is_deleted")));
        lPreset.setUpdatedAt(pCursor.getInt(pCursor.getColumnIndex("updated_at")));
        return lPreset;
    }

    /**
     * Removes every row outright, since delete with a null where clause matches all rows. No
     * is_deleted flag is left behind for these rows.
     */
    public void deleteAllPresets () {
        db.delete("preset", null, null);
    }

    /**
     * Removes the row physically, unlike the is_deleted flag that getPresets and getPresetLists
     * filter on. An id with no row deletes nothing.
     */
    public void deletePreset (long presetId) {
        db.delete(
                "preset",
                "_id = " + presetId,
                null
        );
    }

    /**
     * Returns presets whose is_deleted is not 1, in no fixed order, since no ORDER BY is given. In
     * SQL, NULL != 1 is not true, so rows with a NULL is_deleted are left out as well.
     */
    public List<PresetList> getPresetLists() {
        List<PresetList> lPresets = new ArrayList<PresetList>();

        Cursor cursor = db.query(
                "preset",
                listColumns,
                "is_deleted!=1",
                null,
                null, null, null
        );

        // On an empty result, moveToFirst returns false and isAfterLast is true, so the loop body
        // never runs and an empty list comes back.
        cursor.moveToFirst();
        while (! cursor.isAfterLast() ) {
            PresetList lPreset = new PresetList();
            // Maps fields inline, with the same name rule as readPresetListShopping but fewer
            // fields. A change to that rule has to be made in both places.
            lPreset.setIdPreset(cursor.getLong(cursor.getColumnIndex("_id")));

            if (cursor.getInt(cursor.getColumnIndex("src_install")) == 0) {
                String replace = cursor.getString(cursor.getColumnIndex("name"));
                lPreset.setName(
                        context.getResources().getString(context.getResources().getIdentifier(replace, "string", "com.lantevio.bestbefore"))
                );
            } else {
                lPreset.setName(cursor.getString(cursor.getColumnIndex("name")));
            }

            lPreset.setPicture(cursor.getString(cursor.getColumnIndex("picture")));
            lPreset.setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
            lPreset.setLocationId(cursor.getLong(cursor.getColumnIndex("location_id")));
            lPreset.setUnitId(cursor.getLong(cursor.getColumnIndex("unit_id")));
            lPreset.setIconColor(cursor.getString(cursor.getColumnIndex("icon_color")));

            lPresets.add(lPreset);
            cursor.moveToNext();
        }

        // Closed after the loop. An exception inside the loop, such as a missing string resource,
        // would skip this close.
        cursor.close();
        return lPresets;
    }

    /**
     * Same is_deleted filter as getPresetLists, but each row goes through readPresetListShopping
     * and so carries expiry, best-before and open-individually values too.
     */
    public List<PresetListShopping> getPresets() {
        List<PresetListShopping> lPresets = new ArrayList<PresetListShopping>();

        Cursor cursor = db.query(
                "preset",
                shoppingColumns,
                "is_deleted!=1",
                null,
                null, null, null
        );

        cursor.moveToFirst();
        while (! cursor.isAfterLast() ) {
            // Reads from this cursor's current row, which is why shoppingColumns must cover every
            // column that method reads.
            PresetListShopping lPreset = readPresetListShopping(cursor);
            lPresets.add(lPreset);
            cursor.moveToNext();
        }
        cursor.close();

        return lPresets;
    }

    /**
     * Returns full Preset objects with names as stored, since readPreset does no resource lookup.
     */
    public List<Preset> getAllPresets() {
        List<Preset> lPresets = new ArrayList<Preset>();

        // No filter is applied, so rows with is_deleted set are returned too, unlike in
        // getPresetLists and getPresets.
        Cursor cursor = db.query(
                "preset",
                allColumns,
                null,
                null,
                null, null, null
        );

        cursor.moveToFirst();
        while (! cursor.isAfterLast() ) {
            Preset lPreset = readPreset(cursor);
            lPresets.add(lPreset);
            cursor.moveToNext();
        }
        cursor.close();

        return lPresets;
    }

    /**
     * Returns the _id of the first row the query yields for this uuid, or 0 when none matches, so
     * callers test for 0 to detect a missing row.
     */
    public long getPresetIdByUuid(String preset_uuid) {
        Cursor cursor = db.query(
                "preset",
                allColumns,
                "uuid=?",
                new String[] {String.valueOf(preset_uuid)},
                null, null, null
        );

        long nextId = 0;
        if(cursor.moveToFirst()) {
            nextId = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        cursor.close();
        return nextId;
    }

    /**
     * Looks up by stored name ignoring case and uses the first row the query returns when several
     * match. Deleted rows are not filtered out. Null columns select every column, which covers
     * what readPresetListShopping reads. When nothing matches, the object constructed on the first
     * line is returned instead of null.
     */
    public PresetListShopping getPresetByName(String preset_name) {
        PresetListShopping lPreset = new PresetListShopping();

        Cursor cursor = db.query(
            "preset",
            null,
            "LOWER(name)=LOWER(?)",
            new String[] {preset_name},
            null, null, null
        );

        if (cursor.moveToFirst()) {
            lPreset = readPresetListShopping(cursor);
        }

        cursor.close();
        return lPreset;
    }

    /**
     * Collects rows flagged by insertUserPreset, insertPreset, flagPresetUpdated and the move and
     * set methods, including rows with is_deleted set. updatePreset alone leaves the flag as it
     * was.
     */
    public List<Preset> getUpdatedPresets() {
        List<Preset> lPresets = new ArrayList<Preset>();
        Cursor cursor = db.query(
                "preset",
                allColumns,
                "is_updated=1",
                null, null, null, null
        );

        cursor.moveToFirst();
        while (! cursor.isAfterLast() ) {
            Preset lPreset = readPreset(cursor);
            lPresets.add(lPreset);
            cursor.moveToNext();
        }
        cursor.close();

        return lPresets;
    }

    public void insertUserPreset (
            String preset_name,
            String preset_picture,
            long category_id,
            long location_id,
            long unit_id,
            int nb_days_expiry,
            int no_best_before,
            int open_individually,
            String icon_color
            ) {

        // src_install 1 makes readers show the name as typed. is_updated 1 puts the new row in
        // getUpdatedPresets, and generateUuid gives it a fresh uuid.
        ContentValues values = ContentValuesFactory.create("name", preset_name);
        values.put("src_install", 1);
        values.put("picture", preset_picture);
        values.put("category_id", category_id);
        values.put("location_id", location_id);
        values.put("unit_id", unit_id);
        values.put("nb_days_expiry", nb_days_expiry);
        values.put("no_best_before", no_best_before);
        values.put("open_individually", open_individually);
        values.put("icon_color", icon_color);
        values.put("is_updated", 1);
        values.put("uuid", generateUuid());

        db.insert("preset", null, values);
    }

    /**
     * Like insertUserPreset but writes only the name, the three ids and the color. Picture, expiry
     * days and the best-before and open flags take the table defaults.
     */
    public void insertPreset (String preset_name, long category_id, long location_id, long unit_id, String icon_color)
    {
        ContentValues values = ContentValuesFactory.create("name", preset_name);
        values.put("src_install", 1);
        values.put("category_id", category_id);
        values.put("location_id",location_id);
        values.put("unit_id",unit_id);
        values.put("icon_color", icon_color);
        values.put("is_updated", 1);
        values.put("uuid", generateUuid());

        db.insert("preset", null, values);
    }

    /**
     * Inserts a row keyed by the model's uuid instead of a new one, with is_updated 0 and the
     * model's src_install. A src_install 0 model therefore needs a resource name in its name for
     * readers to resolve. It writes the same columns as updatePresetByUuid plus uuid, and leaves
     * _id for the database to assign.
     */
    public void insertPresetFromModel(Preset aPreset)
    {
        ContentValues values = new ContentValues();
        values.put("name", aPreset.getName());
        values.put("src_install", aPreset.getSrcInstall());
        values.put("category_id", aPreset.getCategoryId());
        values.put("location_id", aPreset.getLocationId());
        values.put("unit_id", aPreset.getUnitId());
        values.put("nb_days_expiry", aPreset.getNbDaysBeforeExpiry());
        values.put("no_best_before", aPreset.getNoBestBefore());
        values.put("open_individually", aPreset.getOpenIndividually());
        values.put("is_deleted", aPreset.getIsDeleted());
        values.put("icon_color", aPreset.getIconColor());
        values.put("is_updated", 0);
        values.put("uuid", aPreset.getUuid());
        db.insert("preset", null, values);
    }
    //endregion

    //region Database & Default Presets
    public void openWritableDatabase()
    {
        // Must run before any other method of this class, since every one of them uses db.
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Seeds 10 rows, preset_370 to preset_379, in the given category, location and unit.
     */
    public void insertPresetBatch370(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_370", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_371", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_372", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_373", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_374", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_375", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_376", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_377", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_378", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_379", category_id, location_id, unit_id);
    }

    /**
     * Seeds 11 rows, preset_410 to preset_420, in the given category, location and unit.
     */
    public void insertPresetBatch410(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_410", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_411", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_412", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_413", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_414", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_415", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_416", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_417", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_418", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_419", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_420", category_id, location_id, unit_id);
    }

    /**
     * Seeds 22 rows, preset_450 to preset_471, in the given category, location and unit.
     */
    public void insertPresetBatch450(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_450", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_451", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_452", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_453", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_454", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_455", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_456", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_457", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_458", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_459", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_460", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_461", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_462", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_463", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_464", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_465", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_466", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_467", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_468", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_469", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_470", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_471", category_id, location_id, unit_id);
    }

    /**
     * Seeds 13 rows, preset_490 to preset_502, in the given category, location and unit.
     */
    public void insertPresetBatch490(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_490", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_491", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_492", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_493", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_494", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_495", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_496", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_497", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_498", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_499", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_500", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_501", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_502", category_id, location_id, unit_id);
    }

    /**
     * Seeds 9 rows, preset_530 to preset_538, in the given category, location and unit.
     */
    public void insertPresetBatch530(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_530", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_531", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_532", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_533", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_534", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_535", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_536", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_537", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_538", category_id, location_id, unit_id);
    }

    /**
     * Seeds 13 rows, preset_560 to preset_572, through insertPresetValuesNoBestBefore, so each row
     * has no_best_before set to 1.
     */
    public void insertPresetBatch560(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValuesNoBestBefore(values, "preset_560", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_561", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_562", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_563", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_564", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_565", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_566", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_567", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_568", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_569", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_570", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_571", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_572", category_id, location_id, unit_id);
    }

    /**
     * Seeds 19 rows, preset_610 to preset_628, each with no_best_before set to 1 by
     * insertPresetValuesNoBestBefore.
     */
    public void insertPresetBatch610(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValuesNoBestBefore(values, "preset_610", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_611", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_612", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_613", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_614", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_615", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_616", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_617", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_618", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_619", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_620", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_621", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_622", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_623", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_624", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_625", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_626", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_627", category_id, location_id, unit_id);
        insertPresetValuesNoBestBefore(values, "preset_628", category_id, location_id, unit_id);
    }

    /**
     * Seeds 42 rows, preset_1 to preset_42, in the given category, location and unit.
     */
    public void insertPresetBatch1(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_1", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_2", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_3", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_4", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_5", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_6", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_7", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_8", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_9", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_10", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_11", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_12", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_13", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_14", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_15", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_16", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_17", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_18", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_19", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_20", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_21", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_22", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_23", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_24", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_25", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_26", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_27", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_28", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_29", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_30", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_31", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_32", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_33", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_34", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_35", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_36", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_37", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_38", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_39", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_40", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_41", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_42", category_id, location_id, unit_id);
    }

    /**
     * Seeds 30 rows: preset_71 to preset_82, preset_84 to preset_87 and preset_90 to preset_103.
     * The names preset_83, preset_88 and preset_89 are not inserted here.
     */
    public void insertPresetBatch71(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_71", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_72", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_73", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_74", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_75", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_76", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_77", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_78", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_79", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_80", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_81", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_82", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_84", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_85", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_86", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_87", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_90", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_91", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_92", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_93", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_94", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_95", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_96", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_97", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_98", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_99", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_100", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_101", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_102", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_103", category_id, location_id, unit_id);
    }

    /**
     * Seeds 11 rows, preset_140 to preset_150, in the given category, location and unit.
     */
    public void insertPresetBatch140(long category_id, long location_id, long unit_id)
    {
        ContentValues values = new ContentValues();

        insertPresetValues(values, "preset_140", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_141", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_142", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_143", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_144", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_145", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_146", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_147", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_148", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_149", category_id, location_id, unit_id);
        insertPresetValues(values, "preset_150", category_id, location_id, unit_id);
    }
    //endregion
}
