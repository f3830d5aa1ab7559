/*
 * Maps the "shopping" table to Shopping and ShoppingList objects and back, using a database handle
 * from the shared BestBeforeDbHelper. Lists stored with src_install 0 are shown under the
 * localized shopping_list string instead of their stored name when they are read through
 * cursorToShopping or cursorToShoppingList. Rows are either deleted outright or soft-flagged by
 * flagShoppingDeleted, and getDefaultShopping skips the flagged rows. insert, updateByUuid and
 * clearUpdatedFlags write is_updated as 0, while flagShoppingDeleted sets it to 1. selectList
 * moves is_selected onto the chosen row and clears it elsewhere.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import common.helpers.ContentValuesFactory;
import app.sync.BestBeforeDbHelper;

import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.Shopping;
import com.lantevio.bestbefore.models.ShoppingList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Data access for the "shopping" table. database stays null until open or openReadable is
 * called.
 */
public class ShoppingDao {

    /**
     * The context is kept for the resource lookups in cursorToShoppingList and cursorToShopping.
     */
    public ShoppingDao(Context context) {
        this.helper = BestBeforeDbHelper.getInstance(context);
        this.context = context;
    }

    public BestBeforeDbHelper helper;
    public Context context;
    public SQLiteDatabase database;

    /**
     * cursorToShopping reads each of these sixteen columns, so getByListGroup, which queries with
     * this array, gives it everything it needs.
     */
    public String[] allColumns = {"_id", "name", "src_install", "is_default", "color", "updated_at", "uuid", "is_selected", "hide_bought", "just_list", "dont_suggest", "is_shared", "id_list_group", "server_user_id", "is_updated", "is_deleted"};
    /**
     * Must cover every column cursorToShoppingList reads, since getDefaultShopping queries only these
     * columns.
     */
    public String[] listColumns = {"_id", "name", "src_install", "is_default", "uuid", "is_selected", "hide_bought", "just_list", "dont_suggest", "is_shared"};
    public String[] defaultColumns = {"_id", "is_default", "uuid"};

    /**
     * Reads the current row only, so the caller must position the cursor. For src_install 0 the
     * stored name is ignored and the localized shopping_list text is used, so changing the name
     * column of such a row does not change what is shown.
     */
    public final ShoppingList cursorToShoppingList(Cursor cursor) {
        ShoppingList list = new ShoppingList();
        list.setIdShopping(cursor.getLong(cursor.getColumnIndex("_id")));
        if (cursor.getInt(cursor.getColumnIndex("src_install")) == 0) {
            list.setName(context.getResources().getString(R.string.shopping_list));
        } else {
            list.setName(cursor.getString(cursor.getColumnIndex("name")));
        }
        list.setSrcInstall(cursor.getInt(cursor.getColumnIndex("src_install")));
        list.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
        list.setIsSelected(cursor.getInt(cursor.getColumnIndex("is_selected")));
        list.setHideBought(cursor.getInt(cursor.getColumnIndex("hide_bought")));
        list.setIsJustList(cursor.getInt(cursor.getColumnIndex("just_list")));
        list.setDontAddToSuggestions(cursor.getInt(cursor.getColumnIndex("dont_suggest")));
        list.setIsShared(cursor.getInt(cursor.getColumnIndex("is_shared")));
        return list;
    }

    /**
     * Applies the same name rule as cursorToShoppingList, reading src_install once for both the
     * name choice and its setter. Needs every column in allColumns on the cursor.
     */
    public final Shopping cursorToShopping(Cursor cursor) {
        Shopping shopping = new Shopping();
        shopping.setIdShopping(cursor.getLong(cursor.getColumnIndex("_id")));
        int srcInstall = cursor.getInt(cursor.getColumnIndex("src_install"));
        shopping.setName(srcInstall == 0
                ? context.getResources().getString(R.string.shopping_list)
                : cursor.getString(cursor.getColumnIndex("name")));
        shopping.setSrcInstall(srcInstall);
        shopping.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
        shopping.setColor(cursor.getString(cursor.getColumnIndex("color")));
        shopping.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
        shopping.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        shopping.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
        shopping.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        shopping.setIsSelected(cursor.getInt(cursor.getColumnIndex("is_selected")));
        shopping.setHideBought(cursor.getInt(cursor.getColumnIndex("hide_bought")));
        shopping.setIsJustList(cursor.getInt(cursor.getColumnIndex("just_list")));
        shopping.setDontAddToSuggestions(cursor.getInt(cursor.getColumnIndex("dont_suggest")));
        shopping.setIsShared(cursor.getInt(cursor.getColumnIndex("is_shared")));
        shopping.setIdServerUser(cursor.getLong(cursor.getColumnIndex("server_user_id")));
        shopping.setIdListGroup(cursor.getLong(cursor.getColumnIndex("id_list_group")));
        return shopping;
    }

    public void deleteAll() {
        database.delete("shopping", null, null);
    }

    public void deleteById(long id) {
        // Removes the row outright, unlike flagShoppingDeleted, which keeps it in the table.
        database.delete("shopping", "_id = " + id, null);
    }

    /**
     * Keeps the row but sets is_deleted and is_updated to 1. getDefaultShopping then stops
     * returning it, and the row stays flagged as updated until clearUpdatedFlags or updateByUuid
     * writes is_updated back to 0.
     */
    public void flagShoppingDeleted(long id) {
        ContentValues cv = ContentValuesFactory.of(
                "is_deleted", "1", "is_updated", "1");
        database.update("shopping", cv, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Adds one entry per shared row in query order. If two shared rows hold the same
     * id_list_group, the value appears twice. With no shared rows the list is empty.
     */
    public List<Long> getSharedListGroupIds() {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = database.query("shopping", new String[]{"id_list_group"}, "is_shared=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("id_list_group")));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    /**
     * Returns the local _id of each shared row, or an empty list when no row has is_shared=1.
     */
    public List<Long> getSharedIds() {
        List<Long> ids = new ArrayList<>();
        Cursor cursor = database.query("shopping", new String[]{"_id"}, "is_shared=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
            cursor.moveToNext();
        }
        cursor.close();
        return ids;
    }

    public List<Shopping> getAll() {
        List<Shopping> list = new ArrayList<>();

        Cursor cursor = database.query("shopping", allColumns, null, null, null, null, "_id ASC");


        // Builds each Shopping inline rather than through cursorToShopping. The raw name column is
        // kept even for src_install 0, and hide_bought, although it is queried, is not copied onto
        // the object. Rows come in ascending _id order.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Shopping shopping = new Shopping();
            shopping.setIdShopping(cursor.getLong(cursor.getColumnIndex("_id")));
            shopping.setName(cursor.getString(cursor.getColumnIndex("name")));
            shopping.setSrcInstall(cursor.getInt(cursor.getColumnIndex("src_install")));
            shopping.setIsDefault(cursor.getInt(cursor.getColumnIndex("is_default")));
            shopping.setColor(cursor.getString(cursor.getColumnIndex("color")));
            shopping.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
            shopping.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            shopping.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
            shopping.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
            shopping.setIsSelected(cursor.getInt(cursor.getColumnIndex("is_selected")));
            shopping.setIsJustList(cursor.getInt(cursor.getColumnIndex("just_list")));
            shopping.setDontAddToSuggestions(cursor.getInt(cursor.getColumnIndex("dont_suggest")));
            shopping.setIsShared(cursor.getInt(cursor.getColumnIndex("is_shared")));
            shopping.setIdServerUser(cursor.getLong(cursor.getColumnIndex("server_user_id")));
            shopping.setIdListGroup(cursor.getLong(cursor.getColumnIndex("id_list_group")));

            list.add(shopping);
            cursor.moveToNext();
        }

        cursor.close();
        return list;
    }

    /**
     * ByteBuffer reads big-endian, so getLong packs the first eight bytes of the UUID's text form,
     * its first eight hex characters, into one long. Each of those characters is a single byte
     * below 0x80 in UTF-8, so the long is positive and Long.toString gives a base-36 string with
     * no minus sign. Its length varies, because leading zeros are not padded.
     */
    public static String generateUuid() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(uuid.toString().getBytes());
        long high = bb.getLong();
        return Long.toString(high, 36);
    }

    public ShoppingList getDefaultShopping() {
        ShoppingList list = new ShoppingList();
        // Rows marked deleted by flagShoppingDeleted are skipped. With no match, an empty ShoppingList is
        // returned.
        Cursor cursor = database.query("shopping", listColumns, "is_default=1 AND is_deleted!=1", null, null, null, null);
        if (cursor.moveToFirst()) {
            list = cursorToShoppingList(cursor);
        }
        cursor.close();
        return list;
    }

    /**
     * Queries all columns so cursorToShopping finds each one. When no row has this _id, a new,
     * unfilled Shopping is returned rather than null.
     */
    public Shopping getById(long id) {
        Shopping shopping = new Shopping();
        Cursor cursor = database.query("shopping", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst())
            shopping = cursorToShopping(cursor);
        cursor.close();
        return shopping;
    }

    /**
     * If several rows share this id_list_group, the first row the query yields is used; when none
     * match, an unfilled Shopping is returned.
     */
    public Shopping getByListGroup(long id) {
        Shopping shopping = new Shopping();
        Cursor cursor = database.query("shopping", allColumns, "id_list_group=?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst())
            shopping = cursorToShopping(cursor);
        cursor.close();
        return shopping;
    }

    /**
     * Returns 0 when no row has this uuid, including soft-deleted rows, which are not filtered out
     * here.
     */
    public long getIdByUuid(String uuid) {
        long id = 0;
        Cursor cursor = database.query("shopping", new String[]{"_id"}, "uuid=?", new String[]{uuid}, null, null, null);
        if (cursor.moveToFirst())
        {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    /**
     * is_updated is forced to 0, and hide_bought, dont_suggest and updated_at are not written.
     * Returns the new _id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insert(Shopping shopping) {

        ContentValues values = new ContentValues();
        values.put("name", shopping.getName());
        values.put("src_install", shopping.getSrcInstall());
        values.put("color", shopping.getColor());
        values.put("uuid", shopping.getUuid());
        values.put("is_default", shopping.getIsDefault());
        values.put("is_updated", 0);
        values.put("is_deleted", shopping.getIsDeleted());
        values.put("is_selected", shopping.getIsSelected());
        values.put("just_list", shopping.getIsJustList());
        // The cast makes ContentValues store is_shared through its Long overload.
        values.put("is_shared", (long) shopping.getIsShared());
        values.put("server_user_id", shopping.getIdServerUser());
        values.put("id_list_group", shopping.getIdListGroup());
        return database.insert("shopping", null, values);
    }

    public void open() {
        database = helper.getWritableDatabase();
    }

    public void openReadable() {
        database = helper.getReadableDatabase();
    }

    /**
     * First clears is_selected on every other row, then sets it on this one, so at most one row
     * stays selected. The two updates run separately, so if id matches no row, every list ends up
     * unselected.
     */
    public void selectList(long id) {

        ContentValues ustation = new ContentValues();
        ustation.put("is_selected", 0);
        database.update("shopping", ustation, "_id!=?", new String[]{String.valueOf(id)});
        // put replaces the 0 stored under the same key, so the second update writes only
        // is_selected=1.
        ustation.put("is_selected", 1);
        database.update("shopping", ustation, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Matches rows by uuid, which is not rewritten. Returns the number of rows changed, which is 0
     * for an unknown uuid. hide_bought, dont_suggest and updated_at keep their stored values.
     */
    public int updateByUuid(Shopping shopping) {

        ContentValues values = new ContentValues();
        values.put("name", shopping.getName());
        values.put("src_install", shopping.getSrcInstall());
        values.put("color", shopping.getColor());
        values.put("is_default", shopping.getIsDefault());
        values.put("is_updated", 0);
        values.put("is_deleted", shopping.getIsDeleted());
        values.put("is_selected", shopping.getIsSelected());
        values.put("just_list", shopping.getIsJustList());
        values.put("is_shared", (long) shopping.getIsShared());
        values.put("server_user_id", shopping.getIdServerUser());
        values.put("id_list_group", shopping.getIdListGroup());
        return database.update("shopping", values, "uuid=?", new String[]{shopping.getUuid()});
    }

    /**
     * Resets is_updated on every flagged row, including rows soft-deleted by flagShoppingDeleted,
     * which still keep is_deleted=1.
     */
    public void clearUpdatedFlags() {
        ContentValues cv = new ContentValues();
        cv.put("is_updated", 0);
        database.update("shopping", cv, "is_updated=1", null);
    }
}
