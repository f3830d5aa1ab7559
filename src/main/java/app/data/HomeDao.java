/*
 * Reads and writes rows of the home table through the shared SQLite helper. openWritable is the
 * only method here that sets database, so it must run before any query or write. Reads go through
 * readHome; insert and update store is_updated as 0, getUpdated returns rows flagged 1, and
 * clearUpdatedFlags resets them.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sync.BestBeforeDbHelper;

import com.lantevio.bestbefore.models.Home;

import java.util.ArrayList;
import java.util.List;

public class HomeDao {
    // Database fields
    public SQLiteDatabase database;
    /**
     * Columns read by readHome; getAll and getUpdated pass exactly this set.
     */
    public String [] columns = {"_id", "name","src_install", "is_default", "color", "uuid", "is_selected", "is_updated", "is_deleted"};
    public String [] idUuidColumns = {"_id", "is_default", "uuid"};
    public BestBeforeDbHelper dbHelper;

    public HomeDao(Context context){
        dbHelper = BestBeforeDbHelper.getInstance(context);
    }

    /**
     * Counts the rows carrying the home's uuid, so 0 means it is not stored yet.
     */
    public int count(Home obj) {
        // Counts by fetching one _id per match and taking getCount; String.valueOf turns a null
        // uuid into the text "null".
        Cursor cursor = database.query("home", new String[]{"_id"}, "uuid=?", new String[]{String.valueOf(obj.getUuid())}, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Removes every home row and leaves nothing flagged for getUpdated.
     */
    public void deleteAll(){ database.delete("home",null,null); }

    public List<Home> getAll() {
        List<Home> list = new ArrayList<Home>();
        // Lowest _id first.
        Cursor cursor = database.query("home", columns,null, null, null, null,"_id ASC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Home obj = readHome(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<Home> getUpdated() {
        List<Home> list = new ArrayList<Home>();
        // Rows flagged is_updated=1; insert and update here only ever write 0.
        Cursor cursor = database.query("home", columns, "is_updated=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Home obj = readHome(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public long getDefaultId() {
        long id = 0;
        // Gives 0 when no home is default; with several defaults the first row the query yields
        // wins.
        Cursor cursor = database.query("home", new String[]{"_id"} , "is_default=1", null, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    public final Home readHome(Cursor cursor){
        Home obj = new Home();
        obj.setIdHome(cursor.getLong(cursor.getColumnIndex("_id")));
        obj.setName(cursor.getString(cursor.getColumnIndex("name")));
        obj.setSrcInstall(cursor.getInt(cursor.getColumnIndex("src_install")));
        obj.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
        obj.setColor(cursor.getString(cursor.getColumnIndex("color")));
        obj.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        obj.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
        obj.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        obj.setIsSelected(cursor.getInt(cursor.getColumnIndex("is_selected")));
        return obj;
    }

    public long insert(Home obj){
        ContentValues values = new ContentValues();
        values.put("name", obj.getName());
        values.put("src_install", obj.getSrcInstall());
        values.put("uuid", obj.getUuid());
        values.put("color", obj.getColor());
        values.put("is_default", obj.getIsDefault());
        // is_updated is stored as 0 regardless of obj, keeping the row out of getUpdated.
        values.put("is_updated", 0);
        values.put("is_deleted", obj.getIsDeleted());
        values.put("is_selected", obj.getIsSelected());
        // Returns the new row id, or -1 when SQLite rejects the insert.
        return database.insert("home",null, values);
    }

    public void openWritable() { database = dbHelper.getWritableDatabase();}

    public int update(Home obj){
        ContentValues values = new ContentValues();
        values.put("name", obj.getName());
        values.put("src_install", obj.getSrcInstall());
        values.put("color", obj.getColor());
        values.put("is_default", obj.getIsDefault());
        values.put("is_updated", 0);
        values.put("is_deleted", obj.getIsDeleted());
        values.put("is_selected", obj.getIsSelected());
        // Matched on uuid, which itself stays unchanged; a result of 0 means no home has that
        // uuid, as count would also show.
        return database.update("home", values,"uuid=?",new String[]{obj.getUuid()});
    }

    /**
     * Resets all flagged rows; read getUpdated first or those rows are lost from it.
     */
    public void clearUpdatedFlags(){
        ContentValues values = new ContentValues();
        values.put("is_updated", 0);
        String whereClause = "is_updated=1";
        database.update("home", values, whereClause, null);
    }
}
