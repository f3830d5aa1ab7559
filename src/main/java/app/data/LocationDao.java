/*
 * Reads and writes rows of the "location" table through a SQLiteDatabase taken from the shared
 * BestBeforeDbHelper. Full records become Location objects and display rows become LocationList
 * objects. The database field stays null until openWritable or openReadable is called, so every
 * query, insert, update or delete must come after one of them. Rows carry an is_updated flag:
 * getUpdated reads the flagged rows, while insert, updateByUuid and clearUpdatedFlags each write
 * it back to 0.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import app.sync.BestBeforeDbHelper;

import com.lantevio.bestbefore.models.Location;
import com.lantevio.bestbefore.models.LocationList;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {

    /**
     * Only the helper is looked up here. The context is kept because cursorToLocationList resolves
     * resource names through it.
     */
    public  LocationDao (Context context) {
        this.helper = BestBeforeDbHelper.getInstance(context);
        this.context = context;
    }

    public BestBeforeDbHelper helper;
    public Context context;
    public SQLiteDatabase database;

    /**
     * cursorToLocation reads every one of these columns, so any cursor passed to it must include
     * them all; getColumnIndex returns -1 for a missing column.
     */
    public String[] allColumns = {"_id", "name", "src_install", "is_default", "hide", "color", "text_color", "updated_at", "home_id", "uuid", "is_updated", "is_deleted"};
    public String[] listColumns = {"_id", "name", "src_install", "hide", "color", "text_color"};
    public String[] defaultColumns = {"_id", "is_default", "uuid"};

    /**
     * Reads the row under the cursor's current position, which the caller must already have moved
     * onto a row.
     */
    public final LocationList cursorToLocationList(Cursor cursor) {
        LocationList list = new LocationList();
        list.setIdLocation(cursor.getInt(cursor.getColumnIndex("_id")));
        // For src_install 0 the name column holds a string resource name, which is looked up in
        // the com.lantevio.bestbefore package and replaced with its text. getIdentifier returns 0
        // when no resource has that name, and getString then throws Resources.NotFoundException.
        // Any other src_install value keeps the stored name as is.
        if (cursor.getInt(cursor.getColumnIndex("src_install")) == 0) {
            list.setName(context.getResources().getString(context.getResources().getIdentifier(cursor.getString(cursor.getColumnIndex("name")), "string", "com.lantevio.bestbefore")));
        } else {
            list.setName(cursor.getString(cursor.getColumnIndex("name")));
        }
        list.setColor(cursor.getString(cursor.getColumnIndex("color")));
        list.setTextColor(cursor.getString(cursor.getColumnIndex("text_color")));
        list.setHide(cursor.getInt(cursor.getColumnIndex("hide")));
        return list;
    }

    /**
     * Needs every column in allColumns on the cursor. Unlike cursorToLocationList, it keeps the
     * raw name even when src_install is 0.
     */
    public final Location cursorToLocation(Cursor cursor) {
        Location location = new Location();
        location.setIdLocation(cursor.getLong(cursor.getColumnIndex("_id")));
        location.setSrcInstall(cursor.getInt(cursor.getColumnIndex("src_install")));
        location.setName(cursor.getString(cursor.getColumnIndex("name")));
        location.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
        location.setColor(cursor.getString(cursor.getColumnIndex("color")));
        location.setTextColor(cursor.getString(cursor.getColumnIndex("text_color")));
        location.setHide(cursor.getInt(cursor.getColumnIndex("hide")));
        location.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
        location.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        location.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
        location.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        location.setHomeId(cursor.getLong(cursor.getColumnIndex("home_id")));
        return location;
    }

    public void deleteAll() {
        database.delete("location", null, null);
    }

    public void deleteById(long id) {
        database.delete("location", "_id = " + id, null);
    }

    public List<Location> getAll() {
        List<Location> list = new ArrayList<>();
        Cursor cursor = database.query("location", allColumns, null, null, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Location location = cursorToLocation(cursor);
            list.add(location);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public long getDefaultId() {
        // Returns 0 when no row has is_default=1. When several rows do, the first row the query
        // yields wins, since no order is given.
        Cursor cursor =  database.query("location", new String[]{"_id"}, "is_default=1", null, null, null, null);
        long id = 0;
        if ( cursor.moveToFirst())
        {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    public LocationList getDefaultList(){
        LocationList list = new LocationList();
        // A null projection returns every column, so cursorToLocationList finds all it reads. With
        // no default row, the empty LocationList created above is returned.
        Cursor cursor = database.query("location", null, "is_default=1", null, null, null, null);
        if ( cursor.moveToFirst())
        {
            list = cursorToLocationList(cursor);
        }
        cursor.close();
        return list;
    }

    public List<Location> getUpdated() {
        List<Location> list = new ArrayList<>();
        // Collects the rows flagged is_updated=1, which clearUpdatedFlags later resets in one
        // statement.
        Cursor cursor = database.query("location",allColumns, "is_updated=1",null,null,null,null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Location location = cursorToLocation(cursor);
            list.add(location);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * is_updated is forced to 0 whatever the object holds, and hide and updated_at are not
     * written. Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(Location location) {
        ContentValues values = new ContentValues();
        values.put("name", location.getName());
        values.put("color", location.getColor());
        values.put("text_color", location.getTextColor());
        values.put("src_install", location.getSrcInstall());
        values.put("is_default", location.getIsDefault());
        values.put("uuid", location.getUuid());
        values.put("is_updated", 0);
        values.put("is_deleted", location.getIsDeleted());
        values.put("home_id", location.getHomeId());
        return database.insert("location", null, values);
    }

    /**
     * Counts rows other than excludeId whose lowercased name equals the argument. name is bound as
     * given, so it matches only when it is passed already in lowercase: "pantry" finds a row named
     * "Pantry", but "Pantry" does not. Passing the id of the row being renamed keeps that row from
     * matching itself.
     */
    public boolean isNameTaken(String name, long excludeId) {
        SQLiteStatement statement = database.compileStatement(
                "SELECT COUNT(*) FROM location WHERE _id!=? AND LOWER(name)=?");
        long r = 0;
        try {
            statement.bindLong(1, excludeId);
            statement.bindString(2, name);
            r = statement.simpleQueryForLong();
        } catch (SQLiteDoneException e) { /* 0 rows */ }
        finally {
            // Closed in finally so the compiled statement is released even when binding or the
            // query throws.
            statement.close();
        }
        return r > 0;
    }

    public void openWritable() {
        database = helper.getWritableDatabase();
    }

    public void openReadable() {
        database = helper.getReadableDatabase();
    }

    /**
     * Writes only the hide column of the row with this _id; is_updated is left as it was.
     */
    public void updateCollapsed(long id, int hide) {
        ContentValues ustation = new ContentValues();
        ustation.put("hide", hide);
        database.update("location", ustation, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Rows are found by uuid, which is not itself rewritten. Returns the number of rows changed,
     * which is 0 when no row has that uuid.
     */
    public int updateByUuid(Location location) {
        ContentValues values = new ContentValues();
        values.put("name", location.getName());
        values.put("color", location.getColor());
        values.put("text_color", location.getTextColor());
        values.put("src_install", location.getSrcInstall());
        values.put("is_default", location.getIsDefault());
        values.put("is_updated", 0);
        values.put("is_deleted", location.getIsDeleted());
        values.put("home_id", location.getHomeId());
        return database.update("location", values, "uuid=?", new String[]{location.getUuid()});
    }

    /**
     * Resets the flag on every row in one statement, with no per-row check.
     */
    public void clearUpdatedFlags() {
        ContentValues cv = new ContentValues();
        cv.put("is_updated", 0);
        database.update("location", cv, "is_updated=1", null);
    }
}
