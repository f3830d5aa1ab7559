/*
 * Reads and writes rows of the category table through the shared SQLite helper. A caller first
 * runs open or openReadable to set database, then calls the query and write methods, which all go
 * through that one field. readCategory copies every column into full objects for getAll and
 * getUpdated, while readCategoryList builds the lighter list form with a display name resolved
 * from resources for built-in rows. insert and update both store is_updated as 0, so a row comes
 * back from getUpdated only once some other write has set the flag, and clearUpdatedFlags resets
 * it.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import app.sync.BestBeforeDbHelper;

import com.lantevio.bestbefore.models.Category;
import com.lantevio.bestbefore.models.CategoryList;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the category table. database stays null until open or openReadable is
 * called, and every query method uses it.
 */
public class CategoryDao {

    // Database fields
    public SQLiteDatabase database;
    /**
     * Column set read by readCategory; each name here must exist in the table, because
     * getColumnIndex gives -1 for an absent column and the get call that follows then fails.
     */
    public String[] columns = {"_id", "name", "src_install", "is_default", "hide", "color","text_color", "is_not_food", "updated_at", "uuid","is_updated","is_deleted"};
    public String[] summaryColumns = {"_id", "name", "src_install", "hide", "color", "text_color", "is_not_food"};
    public String[] defaultUuidColumns = {"_id", "is_default", "uuid"};
    public BestBeforeDbHelper dbHelper;
    /**
     * Kept only for the resource lookups in readCategoryList.
     */
    public Context context;

    public CategoryDao(Context context) {
        // No database is opened here; open or openReadable must run before any other method, since
        // they all use database.
        dbHelper = BestBeforeDbHelper.getInstance(context);
        this.context = context;
    }

    /**
     * Counts rows other than excludeId whose lowered name equals name exactly as passed, so a
     * match needs name already in lower case: a stored "Dairy" is found by "dairy" but not by
     * "Dairy". Passing the id of the row being edited keeps that row from counting against itself.
     */
    public int countByName(String name, long excludeId) {
        SQLiteStatement statement = database.compileStatement(
                "SELECT COUNT(*) FROM category WHERE _id!=? AND LOWER(name)=?");
        long count = 0L;
        try {
            statement.bindLong(1, excludeId);
            statement.bindString(2, name);
            count = statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            // No row returned by the query, leave count at 0.
        } finally {
            statement.close();
        }
        // The cast keeps the value unchanged while the count stays below Integer.MAX_VALUE.
        return (int) count;
    }

    /**
     * Counts the rows carrying the category's uuid, so 0 means it is not stored yet.
     */
    public int count(Category obj) {
        SQLiteStatement statement = database.compileStatement(
                "SELECT COUNT(*) FROM category WHERE uuid=?");
        long count = 0L;
        try {
            // String.valueOf turns a null uuid into the text "null", so the query counts rows
            // holding that text instead of failing.
            statement.bindString(1, String.valueOf(obj.getUuid()));
            count = statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) {
            // No row returned by the query, leave count at 0.
        } finally {
            statement.close();
        }
        return (int) count;
    }

    public void deleteAll() {
        // Hard delete with no where clause: every row goes, built-in ones included, and nothing is
        // left flagged for getUpdated.
        database.delete("category", null, null);
    }

    public void deleteById(long id) {
        // Physical delete of one row by primary key; no flag is left, so getUpdated never reports
        // this removal.
        database.delete("category", "_id = " + id, null);
    }

    public List<Category> getAll() {
        List<Category> list = new ArrayList<Category>();
        Cursor cursor = database.query("category", columns, null, null, null, null, null);
        // On an empty result moveToFirst returns false and isAfterLast is already true, so the
        // loop is skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Category obj = readCategory(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public CategoryList getDefaultCategory() {
        CategoryList res = new CategoryList();
        // All columns are fetched because readCategoryList needs _id, name, src_install, color,
        // text_color, hide and is_not_food. With no default row the caller gets the empty
        // CategoryList made above; with several, only the first row read is used.
        Cursor cursor = database.query("category", null, "is_default=1", null, null, null, null);
        if (cursor.moveToFirst()) {
            res = readCategoryList(cursor);
        }
        cursor.close();
        return res;
    }

    public List<Category> getUpdated() {
        List<Category> list = new ArrayList<Category>();
        // Returns rows flagged is_updated=1; no method of this class writes 1, so insert and
        // update alone never make a row appear here.
        Cursor cursor = database.query("category", columns, "is_updated=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Category obj = readCategory(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public long getDefaultId() {
        // Gives 0 when no row has is_default=1; with several such rows the first one the query
        // yields wins.
        long id = 0;
        Cursor cursor = database.query("category", new String[]{"_id"}, "is_default=1", null, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    // Built-in categories store a string resource name, user categories the plain name
    public final CategoryList readCategoryList(Cursor cursor) {
        CategoryList obj = new CategoryList();
        obj.setIdCategory(cursor.getLong(cursor.getColumnIndex("_id")));
        // A src_install of 0 marks a built-in row whose name column holds a string resource name,
        // resolved in the com.lantevio.bestbefore package; any other value is shown as stored. An
        // unknown resource name gives identifier 0, and getString(0) throws
        // Resources.NotFoundException.
        String name = (cursor.getInt(cursor.getColumnIndex("src_install")) == 0) ? context.getResources().getString(context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("name")), "string", "com.lantevio.bestbefore")) : cursor.getString(cursor.getColumnIndex("name"));
        obj.setName(name);
        obj.setColor(cursor.getString(cursor.getColumnIndex("color")));
        obj.setTextColor(cursor.getString(cursor.getColumnIndex("text_color")));
        obj.setHide(cursor.getInt(cursor.getColumnIndex("hide")));
        obj.setIsNotFood(cursor.getInt(cursor.getColumnIndex("is_not_food")));
        return obj;
    }


    public long getIdByName(String name) {
        long id = 0;
        // Exact, case-sensitive match on the stored name column; for built-in rows that column
        // holds the resource name, not the text readCategoryList shows. Gives 0 when nothing
        // matches.
        Cursor cursor = database.query("category", new String[]{"_id"}, "name=?", new String[]{name}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    public long insert(Category obj) {
        ContentValues values = new ContentValues();
        values.put("name", obj.getName());
        values.put("color", obj.getColor());
        values.put("text_color", obj.getTextColor());
        values.put("src_install", obj.getSrcInstall());
        values.put("is_default", obj.getIsDefault());
        values.put("uuid", obj.getUuid());
        // is_updated is stored as 0 whatever obj holds, so a fresh row stays out of getUpdated;
        // hide and updated_at are not written and take whatever the table gives new rows.
        values.put("is_updated", 0);
        values.put("is_deleted", obj.getIsDeleted());
        values.put("is_not_food", obj.getIsNotFood());
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return database.insert("category", null, values);
    }

    public void open() {
        // Replaces any handle set by an earlier open or openReadable; later calls use whichever
        // ran last.
        database = dbHelper.getWritableDatabase();
    }

    public void openReadable() {
        database = dbHelper.getReadableDatabase();
    }

    public int update(Category obj) {
        ContentValues values = new ContentValues();
        values.put("name", obj.getName());
        values.put("color", obj.getColor());
        values.put("text_color", obj.getTextColor());
        values.put("src_install", obj.getSrcInstall());
        values.put("is_default", obj.getIsDefault());
        values.put("is_updated", 0);
        values.put("is_deleted", obj.getIsDeleted());
        values.put("is_not_food", obj.getIsNotFood());
        // Matches on uuid and leaves uuid itself unchanged; returns the number of rows changed, so
        // 0 means no row carries that uuid. Like insert it stores is_updated as 0 and leaves hide
        // and updated_at as they were.
        return database.update("category", values, "uuid=?", new String[]{obj.getUuid()});
    }

    public void updateCollapsed(long id, int hidden) {
        ContentValues values = new ContentValues();
        // Only hide changes, the value readCategory and readCategoryList read back; is_updated is
        // untouched, so this change by itself does not put the row in getUpdated.
        values.put("hide", hidden);

        String whereClause = "_id=?";
        String whereArgs[] = {String.valueOf(id)};

        database.update("category", values, whereClause, whereArgs);
    }

    /**
     * Resets every flagged row at once; running it before the flagged rows are read with
     * getUpdated drops them from that list.
     */
    public void clearUpdatedFlags() {
        ContentValues values = new ContentValues();
        values.put("is_updated", 0);

        String whereClause = "is_updated=1";

        database.update("category", values, whereClause, null);
    }

    /**
     * Needs a cursor on a row holding every name in columns, as getAll and getUpdated supply;
     * unlike readCategoryList it keeps src_install and the raw stored name.
     */
    public final Category readCategory(Cursor cursor) {
        Category obj = new Category();
        obj.setIdCategory(cursor.getLong(cursor.getColumnIndex("_id")));
        obj.setSrcInstall(cursor.getInt(cursor.getColumnIndex("src_install")));
        obj.setName(cursor.getString(cursor.getColumnIndex("name")));
        obj.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
        obj.setColor(cursor.getString(cursor.getColumnIndex("color")));
        obj.setTextColor(cursor.getString(cursor.getColumnIndex("text_color")));
        obj.setHide(cursor.getInt(cursor.getColumnIndex("hide")));
        obj.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
        obj.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        obj.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
        obj.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        obj.setIsNotFood(cursor.getInt(cursor.getColumnIndex("is_not_food")));
        return obj;
    }

}
