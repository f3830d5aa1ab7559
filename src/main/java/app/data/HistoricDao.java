/*
 * Stores and reads the h_product history rows, each tied to a product id, through the shared
 * SQLite helper. open or openReadable must run first to set database. The listings go through
 * readHistoric and leave out rows with is_deleted=1, while getUpdated returns every row flagged
 * is_updated=1, deleted or not. Deletion comes in two forms: hard deletes remove rows, and the
 * flag methods keep them with is_deleted and is_updated set so they show in getUpdated. insertNew
 * creates flagged rows with a fresh short uuid, whereas insert and update store is_updated as 0.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sync.BestBeforeDbHelper;

import common.helpers.ContentValuesFactory;

import com.lantevio.bestbefore.models.Historic;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Data access for the h_product table. database is null until open or openReadable has
 * run.
 */
public class HistoricDao {

    // Database fields
    public SQLiteDatabase database;
    /**
     * Full column set read by readHistoric; each listing passes it so every column readHistoric
     * asks for is present.
     */
    public String[] columns = {"_id", "h_product_id", "h_product_date", "h_product_action", "user_srv_id", "h_product_qt", "h_product_qt_start", "h_updated_at", "uuid", "is_updated", "is_deleted"};
    public BestBeforeDbHelper dbHelper;
    
    public HistoricDao(Context context){
        dbHelper = BestBeforeDbHelper.getInstance(context);
    }
    
    /**
     * Removes every history row and leaves nothing flagged for getUpdated.
     */
    public void deleteAll() { database.delete("h_product", null, null); }

    /**
     * Hard delete by primary key; no is_deleted or is_updated flag is left behind.
     */
    public void deleteById(long id) {database.delete("h_product", "_id = " + id, null);}

    public void deleteByProduct(long productId) {
        // Hard-deletes all history of one product, flagged or not.
        database.delete("h_product", "h_product_id = " + productId, null);
    }

    /**
     * Soft delete: the rows stay but drop out of getAll, getHistorics and getAllHistorics, and
     * is_updated=1 puts them in getUpdated.
     */
    public void markDeletedByProductId(long productId) {
        ContentValues values = ContentValuesFactory.of(
                "is_deleted", "1",
                "is_updated", "1"
        );

        database.update(
                "h_product",
                values,
                "h_product_id=?",
                new String[]{String.valueOf(productId)}
        );
    }
    public void deleteUnsyncedByProductId(long productId) {
        // Removes only the product's rows still flagged is_updated=1; rows at 0 stay.
        String whereClause   = "h_product_id=? AND is_updated= 1";
        String[] whereArgs   = { String.valueOf(productId) };

        database.delete("h_product", whereClause, whereArgs);
    }

    /**
     * Same soft delete as markDeletedByProductId, but for the single row with this _id.
     */
    public void flagHistoricDeleted(long historicId) {

        ContentValues values = ContentValuesFactory.of(
                "is_deleted", "1",
                "is_updated", "1"
        );

        database.update(
                "h_product",
                values,
                "_id=?",
                new String[]{ String.valueOf(historicId) }
        );
    }



    public List<Historic> getAll() {
        List<Historic> list = new ArrayList<Historic>();
        // A row whose is_deleted is NULL also fails is_deleted!=1 in SQL and is left out. Rows
        // come newest first by h_product_date.
        Cursor cursor = database.query("h_product", columns, "is_deleted!=1", null, null, null, "h_product_date DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Historic obj = readHistoric(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<Historic> getHistorics() {
        List<Historic> list = new ArrayList<Historic>();
        // Same filter as getAll narrowed to action codes 1 and 2; getAllHistorics takes code 3
        // instead, so rows with any other code show only in getAll.
        Cursor cursor = database.query(
                "h_product",
                columns,
                "is_deleted!=1 AND h_product_action IN (1,2)",
                null,
                null,
                null,
                "h_product_date DESC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Historic obj = readHistoric(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public List<Historic> getUpdated() {
        List<Historic> list = new ArrayList<Historic>();
        // Deleted rows are not filtered here, so rows soft-deleted by markDeletedByProductId or
        // flagHistoricDeleted come back alongside new ones.
        Cursor cursor = database.query("h_product", columns, "is_updated=1", null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Historic obj = readHistoric(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    //return local historic id
    public long getIdByUuid(String uuid) {
        long id = 0;
        // Queries the full column set though only _id is read; gives 0 when no row has the uuid
        // and the first match when several do.
        Cursor cursor = database.query("h_product", columns, "uuid=?", new String[]{String.valueOf(uuid)}, null, null, null);
        if (cursor.moveToFirst()) {
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    public List<Historic> getAllHistorics() {
        List<Historic> list = new ArrayList<Historic>();
        Cursor cursor = database.query("h_product", columns, "is_deleted!=1 AND h_product_action=3", null, null, null, "h_product_date DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Historic obj = readHistoric(cursor);
            list.add(obj);
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    public final Historic readHistoric(Cursor cursor) {
        Historic obj = new Historic();
        obj.setIdHistoric(cursor.getLong(cursor.getColumnIndex("_id")));
        obj.setProductId(cursor.getLong(cursor.getColumnIndex("h_product_id")));
        obj.setDate(cursor.getString(cursor.getColumnIndex("h_product_date")));
        obj.setAction(cursor.getInt(cursor.getColumnIndex("h_product_action")));
        // h_product_qt fills qtySrc and h_product_qt_start fills qtyDest, the same pairing insert,
        // insertNew and update use when writing, so values round-trip unchanged.
        obj.setQtySrc(cursor.getDouble(cursor.getColumnIndex("h_product_qt")));
        obj.setQtyDest(cursor.getDouble(cursor.getColumnIndex("h_product_qt_start")));
        obj.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("h_updated_at")));
        obj.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_srv_id")));
        obj.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        obj.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
        obj.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        return obj;
    }

    public void insert(Historic obj, long productId) {
        ContentValues value = new ContentValues();
        // The product id comes from the argument, not from obj, so the caller picks which product
        // the row belongs to.
        value.put("h_product_id", productId);
        value.put("h_product_date", obj.getDate());
        value.put("h_product_action", obj.getAction());
        value.put("user_srv_id", obj.getUserServerId());
        value.put("h_product_qt", obj.getQtySrc());
        value.put("h_product_qt_start", obj.getQtyDest());
        // is_updated is forced to 0, keeping the row out of getUpdated; h_updated_at is not
        // written and the new row id is discarded.
        value.put("is_updated", 0);
        value.put("is_deleted", obj.getIsDeleted());

        value.put("uuid", obj.getUuid());
        database.insert("h_product", null, value);
    }

    /**
     * Builds a row from loose values with a newly generated uuid and is_updated=1, so getUpdated
     * returns it; is_deleted is not written and takes the table's value for new rows.
     */
    public void insertNew(long productId, String date, int action, double qtySrc, double qtyDest, long userId) {
        ContentValues values = new ContentValues();
        values.put("h_product_id", productId);
        values.put("h_product_date", date);
        values.put("h_product_action", action);
        values.put("h_product_qt", qtySrc);
        values.put("h_product_qt_start", qtyDest);
        values.put("user_srv_id", userId);
        values.put("uuid", generateUuid());
        values.put("is_updated", 1);
        database.insert("h_product", null, values);
    }

    public void open() {
        database = dbHelper.getWritableDatabase();
    }

    public void openReadable() {
        database = dbHelper.getReadableDatabase();
    }

    public int update(Historic obj, long productId) {
        ContentValues value = new ContentValues();
        value.put("h_product_id", productId);
        value.put("h_product_date", obj.getDate());
        value.put("h_product_action", obj.getAction());
        value.put("user_srv_id", obj.getUserServerId());
        value.put("h_product_qt", obj.getQtySrc());
        value.put("h_product_qt_start", obj.getQtyDest());
        value.put("is_updated", 0);
        value.put("is_deleted", obj.getIsDeleted());

        // Finds the row by uuid and also rewrites h_product_id, so a row can move to another
        // product; returns the rows changed, 0 when the uuid is unknown.
        return database.update("h_product", value, "uuid=?", new String[]{obj.getUuid()});
    }

    /**
     * Clears the flag on all flagged rows, soft-deleted ones too; call it only after getUpdated
     * has been read, or those rows drop out of it.
     */
    public void clearUpdatedFlags() {
        ContentValues values = new ContentValues();
        values.put("is_updated", 0);

        String whereClause = "is_updated=1";
        database.update("h_product", values, whereClause, null);
    }

    //Short random identifier in base 36
    public static String generateUuid() {
        String uuid = UUID.randomUUID().toString();
        // Only the first eight characters of the UUID text feed the result: getBytes gives one
        // byte per hex or dash character, getLong reads the first eight bytes as a big-endian
        // long, and Long.toString renders it in base 36. Those characters all have codes below
        // 0x80, so the top byte is never negative and the result never starts with a minus sign.
        ByteBuffer bb = ByteBuffer.wrap(uuid.getBytes());
        long lg = bb.getLong();
        return Long.toString(lg, Character.MAX_RADIX);
    }
}
