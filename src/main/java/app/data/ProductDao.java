/*
 * Reads and writes rows of the SQLite product table for stock lists, shopping lists and server
 * sync. A caller first runs openWritableDatabase or openReadableDatabase; that stores a handle in
 * the shared db field, which every other method uses and which is null until then. Most local
 * edits write is_updated=1. getUpdatedProducts collects those rows and resetUpdatedFlags clears
 * them. The methods that apply data arriving as Product or ProductListShared objects write
 * is_updated=0, so those rows stay out of that queue. Reads use one of three column arrays, and
 * the cursor mappers at the end turn each row into a Product, ProductList or ProductCount.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.sync.BestBeforeDbHelper;

import common.helpers.ContentValuesFactory;

import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.models.ProductCount;
import com.lantevio.bestbefore.models.ProductList;
import com.lantevio.bestbefore.models.ProductListShared;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Its only state is the helper, the current handle and the three projections, so the transaction
 * methods act on whichever handle the last open call stored.
 */
public class ProductDao {
    /**
     * Set once in the constructor and used only by the two open methods to obtain a handle.
     */
    public BestBeforeDbHelper dbHelper;
    /**
     * Handle that every query and write goes through; each open call replaces it.
     */
    public SQLiteDatabase db;
    /**
     * Full projection used by getAllProducts, getProductById, getIdByUuid, getUpdatedProducts and
     * countShoppingProducts. cursorToProduct looks up all 30 of these names by getColumnIndex, so
     * a name dropped here makes that lookup return -1, and the typed read that follows has no
     * valid column.
     */
    public String[] allColumns = {
        "_id",
        "name",
        "qt",
        "qt_start",
        "picture_name",
        "date_buy",
        "date_open",
        "notif_open",
        "notif_open_nb_days",
        "date_expiry",
        "notif_expiry",
        "notif_expiry_nb_days",
        "no_date_expiry",
        "location_id",
        "category_id",
        "unit_id",
        "status",
        "price",
        "is_unit_price",
        "open_individually",
        "buy",
        "info",
        "nb_days_expiry",
        "icon_color",
        "shopping_id",
        "updated_at",
        "uuid",
        "user_srv_id",
        "is_updated",
        "is_deleted",
    };
    /**
     * Narrower projection for the ProductList queries: its 19 names are exactly the ones
     * cursorToProductList reads, and the notification, price and sync columns are left out.
     */
    public String[] listColumns = {
            "_id",
            "name",
            "qt",
            "qt_start",
            "picture_name",
            "date_buy",
            "date_open",
            "date_expiry",
            "no_date_expiry",
            "location_id",
            "category_id",
            "unit_id",
            "status",
            "buy",
            "info",
            "icon_color",
            "nb_days_expiry",
            "shopping_id",
        "user_srv_id",
    };

    /**
     * Only the id and three foreign keys, which is everything getProductCounts copies into each
     * ProductCount.
     */
    public String[] summaryColumns = {
            "_id",
            "location_id",
            "category_id",
            "shopping_id"
    };

    /**
     * Only fetches the helper and opens no handle, so an open method has to run before any query
     * or write.
     */
    public ProductDao(Context context) {
        dbHelper = BestBeforeDbHelper.getInstance(context);
    }

    /**
     * Order these calls need: beginTransaction, the writes, commitTransaction, then
     * endTransaction, with endTransaction reached even when a write throws.
     */
    public void beginTransaction()
    {
        db.beginTransaction();
    }

    /**
     * Only marks the transaction as successful. The changes become permanent when endTransaction
     * runs, and without this call endTransaction rolls them back.
     */
    public void commitTransaction()
    {
        db.setTransactionSuccessful();
    }

    /**
     * Closes the transaction opened by beginTransaction on the same handle. It commits or rolls
     * back depending on whether commitTransaction ran first.
     */
    public void endTransaction()
    {
        db.endTransaction();
    }

    /**
     * Replaces db with a writable handle; every method here that inserts, updates or deletes needs
     * this one.
     */
    public void openWritableDatabase() {
        db = dbHelper.getWritableDatabase();
    }

    /**
     * Replaces db with the helper's readable handle; the query methods can run on it, while the
     * write methods need openWritableDatabase.
     */
    public void openReadableDatabase() {
        db = dbHelper.getReadableDatabase();
    }

    /**
     * Inserts a product row with a fresh generateUuid value and is_updated=1, so
     * getUpdatedProducts will return it. Columns not written here (date_open, shopping_id, buy,
     * is_deleted, is_unit_price, updated_at) take the table defaults. Returns the id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public long insertProductWithDetails(
            String name,
            long category_id,
            long location_id,
            double qt,
            double qt_start,
            long unit_id,
            String date_buy,
            String date_expiry,
            int nb_days_before_expiry,
            String picture_name,
            double price,
            int notification_open,
            int notification_open_nb_days,
            int notification_expiry,
            int notification_expiry_nb_days,
            int no_best_before,
            int is_individual,
            String comment,
            String icon_color,
            long user_srv_id
    ){
        ContentValues values = ContentValuesFactory.fromPair(
                "name", name
        );
        values.put("category_id", category_id);
        values.put("location_id", location_id);
        values.put("qt", qt);
        values.put("qt_start", qt_start);
        values.put("unit_id", unit_id);
        values.put("date_buy", date_buy);
        values.put("date_expiry", date_expiry);
        values.put("nb_days_expiry", nb_days_before_expiry);
        values.put("picture_name", picture_name);
        values.put("price", price);
        values.put("notif_expiry", notification_expiry);
        values.put("notif_expiry_nb_days", notification_expiry_nb_days);
        values.put("notif_open", notification_open);
        values.put("notif_open_nb_days", notification_open_nb_days);
        values.put("no_date_expiry", no_best_before);
        values.put("open_individually", is_individual);
        values.put("info", comment);
        values.put("icon_color", icon_color);
        values.put("is_updated", 1);
        values.put("uuid", generateUuid());
        values.put("user_srv_id", user_srv_id);
        // Status is written only when the two quantities differ, and the comparison is exact on
        // doubles. For example, qt 2 with qt_start 3 stores status 1, while qt 3 with qt_start 3
        // writes no status at all, and the row gets the column default.
        if(qt != qt_start){
            values.put("status", 1);
        }
        return db.insert("product", null, values);
    }

    /**
     * Sets status 2 together with qt 0. Status 2 is outside the (0,1,5) and status=1 filters of
     * the list queries and outside the (4,5,6) shopping filter, so the row drops out of every list
     * below. It is still returned by getAllProducts, getProductById and, through is_updated, by
     * getUpdatedProducts.
     */
    public void markAsFinished(long idProduct){
        ContentValues values = new ContentValues();
        values.put("status", 2);
        values.put("qt", 0);
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
        "_id=?",
                new String[]{
                        String.valueOf(idProduct)
                }
        );
    }

    /**
     * Soft delete: the row stays, with is_deleted and is_updated both set, so getUpdatedProducts
     * still returns it. The list queries skip it through is_deleted!=1, but getAllProducts,
     * getProductCounts and countShoppingProducts have no such filter and still include it.
     */
    public void markProductDeleted(long idProduct) {
        ContentValues values = ContentValuesFactory.fromPairs(
                "is_deleted",
                "1",
                "is_updated",
                "1"
        );
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(idProduct)
                }
        );
    }

    /**
     * Writes status 1, the caller's remaining quantity and the open date in one update; qt_start
     * is left as it was.
     */
    public void markOpened(long id, double qt, String date_open){
        ContentValues values = new ContentValues();
        values.put("status", 1);
        values.put("qt", qt);
        values.put("date_open", date_open);
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(id)
                }
        );
    }

    /**
     * Hard-deletes the rows of one shopping list whose status is 4 or 6, leaving its status-5 rows
     * in place. It returns the number of rows removed, and because the rows are gone,
     * getUpdatedProducts has nothing to report for them.
     */
    public int deleteShoppingProducts(long shoppingId) {
        return db.delete(
                "product",
                "shopping_id=? AND status IN (4,6)",
                new String[] { String.valueOf(shoppingId) }
        );
    }

    /**
     * Same row filter as deleteShoppingProducts, but the rows are kept and flagged is_deleted and
     * is_updated, so getUpdatedProducts still returns them. The return value is the count of rows
     * changed, 0 when none match.
     */
    public int markShoppingProductsDeleted(long shopping_id){
        ContentValues values = new ContentValues();
        values.put("is_updated", 1);
        values.put("is_deleted", 1);
        return db.update("product", values, "shopping_id=? AND status IN (4,6)",
                new String[] { String.valueOf(shopping_id) }
        );
    }

    /**
     * Inserts a row built from a Product, keeping the product's own uuid and writing is_updated=0,
     * so the new row is not returned by getUpdatedProducts. picture_name, is_unit_price and
     * updated_at are not written and take the table defaults. Returns the new row id, or -1 on
     * failure.
     */
    public long insertProduct(Product product) {
        ContentValues values = new ContentValues();
        values.put("name", product.getName());
        values.put("category_id", product.getCategoryId());
        values.put("location_id", product.getLocationId());
        values.put("unit_id", product.getUnitId());
        values.put("shopping_id", product.getShoppingId());
        values.put("status", product.getStatus());
        values.put("buy", product.getBuy());
        values.put("date_buy", product.getDateBuy());
        values.put("date_expiry", product.getDateExpiry());
        values.put("nb_days_expiry", product.getNbDaysBeforeExpiry());
        values.put("no_date_expiry", product.getNoBestBefore());
        values.put("date_open", product.getDateOpen());
        values.put("open_individually", product.getOpenIndividually());
        values.put("qt", product.getQty());
        values.put("qt_start", product.getQtyStart());
        values.put("price", product.getPrice());
        values.put("info", product.getComment());
        values.put("is_deleted", product.getIsDeleted());
        values.put("icon_color", product.getIconColor());
        values.put("is_updated", 0);
        values.put("notif_expiry", product.getNotificationExpiry());
        values.put("notif_expiry_nb_days", product.getNotificationExpiryNbDays());
        values.put("notif_open", product.getNotificationOpen());
        values.put("notif_open_nb_days", product.getNotificationOpenNbDays());
        values.put("user_srv_id", product.getUserServerId());
        values.put("uuid", product.getUuid());
        return db.insert("product", null, values);
    }

    /**
     * Removes every row, including soft-deleted rows and rows still flagged is_updated; nothing is
     * left for getUpdatedProducts to return.
     */
    public void deleteAllProducts() {
        db.delete("product", null, null);
    }

    /**
     * Hard delete of one row by id; no flag is written, so getUpdatedProducts does not see the
     * removal.
     */
    public void deleteProduct(long product_id) {
        db.delete("product", "_id = " + product_id, null);
    }

    /**
     * Unlike deleteShoppingProducts, this removes rows of the list whatever their status or
     * is_deleted value.
     */
    public void deleteByShopping(long shopping_id){
        db.delete("product", "shopping_id = " + shopping_id, null);
    }

    /**
     * Moves one product to a shopping list with the given status and queues it via is_updated.
     */
    public void updateShoppingAndStatus(long product_id, long shopping_id, int status){
        ContentValues values = new ContentValues();
        values.put("shopping_id", shopping_id);
        values.put("status", status);
        values.put("is_updated", 1);
        db.update(
            "product",
            values,
            "_id=?",
            new String[]{
                String.valueOf(product_id)
            }
        );
    }

    /**
     * Writes the same three columns as updateShoppingAndStatus, with the same filter on _id.
     */
    public void assignToShopping(long product_id, long shopping_id, int status){
        ContentValues values = new ContentValues();
        values.put("shopping_id", shopping_id);
        values.put("status", status);
        values.put("is_updated", 1);
        db.update(
            "product",
            values,
            "_id=?",
            new String[]{
                String.valueOf(product_id)
            }
        );
    }

    /**
     * Changes only status and the sync flag; which list queries return the row afterwards depends
     * on the new status, e.g. 4 moves it into the (4,5,6) shopping set.
     */
    public void setStatus(long product_id, int status){
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(product_id)
                }
        );
    }

    /**
     * Status and quantity change in one update, so no query can see one without the other;
     * qt_start is untouched.
     */
    public void setStatusAndQty(long product_id, int status, double qty){
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("qt", qty);
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(product_id)
                }
        );
    }

    /**
     * Besides status and dates, this writes the buy flag and user_srv_id, and sets is_updated so
     * the change is queued for sync.
     */
    public void updateStatusAndDates(long product_id, int status, int buy, String date_buy, String date_expiry, long user_srv_id){
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("date_buy", date_buy);
        values.put("date_expiry", date_expiry);
        values.put("buy", buy);
        values.put("is_updated", 1);
        values.put("user_srv_id", user_srv_id);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(product_id)
                }
        );
    }

    /**
     * Queues a row for getUpdatedProducts without changing any of its data.
     */
    public void markUpdated(long id){
        ContentValues values = new ContentValues();
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(id)
                }
        );
    }

    /**
     * Clears the flag on every flagged row at once. A row flagged between a getUpdatedProducts
     * read and this call is cleared as well, even though that read did not include it, so the read
     * and this reset belong together, for example in one transaction.
     */
    public void resetUpdatedFlags(){
        ContentValues values = new ContentValues();
        values.put("is_updated", 0);
        db.update(
                "product",
                values,
                "is_updated=1",
                null
        );
    }

    /**
     * Only qt changes, so afterwards qt and qt_start can differ, e.g. qt 1 with qt_start 3 after
     * using part of a product.
     */
    public void updateQuantity(long product_id, double qty) {
        ContentValues values = new ContentValues();
        values.put("qt", qty);
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(product_id)
                }
        );
    }

    /**
     * Writes the same value to qt and qt_start, so afterwards the two are equal, e.g. both 4.
     */
    public void setQuantityAndStart(long product_id, double qty) {
        ContentValues values = new ContentValues();
        values.put("qt", qty);
        values.put("qt_start", qty);
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(product_id)
                }
        );
    }

    /**
     * Renames one row and sets is_updated so the new name appears in getUpdatedProducts.
     */
    public void renameProduct(long id, String name){
        ContentValues values = ContentValuesFactory.fromPair("name", name);
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(id)
                }
        );
    }

    /**
     * Bulk reassignment: the values filled by putLinkedFlag from new_id, the category_id column
     * and is_updated are written to every row whose category_id equals old_id, whatever its status
     * or is_deleted value. For example, changeCategory(7, 3) moves all rows of category 3 to 7.
     * The first argument is the target id.
     */
    public void changeCategory(long new_id, long old_id){
        ContentValues values = new ContentValues();
        ContentValuesFactory.putLinkedFlag(
            new_id,
            values,
            "category_id",
            1,
            "is_updated"
        );
        db.update(
                "product",
                values,
                "category_id=?",
                new String[]{
                        String.valueOf(old_id)
                }
        );
    }

    /**
     * Same pattern as changeCategory, applied to location_id: every row with location old_id moves
     * to new_id.
     */
    public void changeLocation(long new_id, long old_id){
        ContentValues values = new ContentValues();
        ContentValuesFactory.putLinkedFlag(
                new_id,
                values,
                "location_id",
                1,
                "is_updated"
        );


        db.update(
                "product",
                values,
                "location_id=?",
                new String[]{
                        String.valueOf(old_id)
                }
        );
    }

    /**
     * Same pattern as changeCategory, applied to shopping_id, so all entries of one shopping list
     * move to another, including soft-deleted ones.
     */
    public void changeShopping(long new_id, long old_id){
        ContentValues values = new ContentValues();
        ContentValuesFactory.putLinkedFlag(
                new_id,
                values,
                "shopping_id",
                1,
                "is_updated"
        );


        db.update(
                "product",
                values,
                "shopping_id=?",
                new String[]{
                        String.valueOf(old_id)
                }
        );
    }

    /**
     * Same pattern as changeCategory, applied to unit_id.
     */
    public void changeUnit(long new_id, long old_id){
        ContentValues values = new ContentValues();
        ContentValuesFactory.putLinkedFlag(
                new_id,
                values,
                "unit_id",
                1,
                "is_updated"
        );


        db.update(
                "product",
                values,
                "unit_id=?",
                new String[]{
                        String.valueOf(old_id)
                }
        );
    }

    /**
     * The quantity goes into qt_start; qt is not written here.
     */
    public void updateProduct(
        long product_id,
        double qty,
        long shopping_id,
        long category_id,
        long location_id,
        long unit_id,
        int no_best_before,
        String best_before,
        int status) {
        // Overwrites the shopping list, status, category, location, unit and expiry fields of one
        // row and queues it with is_updated.
        ContentValues values = new ContentValues();
        values.put("shopping_id", shopping_id);
        values.put("status", status);
        values.put("qt_start", qty);
        values.put("category_id", category_id);
        values.put("location_id", location_id);
        values.put("unit_id", unit_id);
        values.put("no_date_expiry", no_best_before);
        values.put("date_expiry", best_before);
        // A new uuid is written on every call, so after this update getIdByUuid with the row's
        // previous uuid returns 0.
        values.put("uuid", generateUuid());
        values.put("is_updated", 1);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(product_id)
                }
        );
    }

    /**
     * Full edit of one row, including qt and qt_start. is_updated and uuid are not written, so the
     * row's sync flag and identity stay as they were.
     */
    public void updateProductById(
        long id,
        String name,
        long category_id,
        long location_id,
        double qt,
        double qt_start,
        long unit_id,
        String date_buy,
        String date_expiry,
        int date_expiry_nb_days,
        String picture_name,
        double price,
        int notification_open,
        int notification_open_nb_days,
        int notification_expiry,
        int notification_expiry_nb_days,
        int no_date_expiry,
        int open_individually,
        String comment,
        String icon_color
    ){
        ContentValues values = ContentValuesFactory.fromPair(
                "name", name
        );
        values.put("category_id", category_id);
        values.put("location_id", location_id);
        values.put("qt", qt);
        values.put("qt_start", qt_start);
        values.put("unit_id", unit_id);
        values.put("date_buy", date_buy);
        values.put("date_expiry", date_expiry);
        values.put("nb_days_expiry", date_expiry_nb_days);
        values.put("picture_name", picture_name);
        values.put("price", price);
        values.put("notif_expiry", notification_expiry);
        values.put("notif_expiry_nb_days", notification_expiry_nb_days);
        values.put("notif_open", notification_open);
        values.put("notif_open_nb_days", notification_open_nb_days);
        values.put("no_date_expiry", no_date_expiry);
        values.put("open_individually", open_individually);
        values.put("info", comment);
        values.put("icon_color", icon_color);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(id)
                }
        );
    }

    /**
     * Same columns as updateProductById minus qt and qt_start, so the quantities keep their stored
     * values.
     */
    public void updateProductFields(
        long id,
        String name,
        long category_id,
        long location_id,
        long unit_id,
        String date_buy,
        String date_expiry,
        int date_expiry_nb_days,
        String picture_name,
        double price,
        int notification_open,
        int notification_open_nb_days,
        int notification_expiry,
        int notification_expiry_nb_days,
        int no_date_expiry,
        int open_individually,
        String comment,
        String icon_color
    ){
        ContentValues values = ContentValuesFactory.fromPair(
                "name", name
        );
        values.put("category_id", category_id);
        values.put("location_id", location_id);
        values.put("unit_id", unit_id);
        values.put("date_buy", date_buy);
        values.put("date_expiry", date_expiry);
        values.put("nb_days_expiry", date_expiry_nb_days);
        values.put("picture_name", picture_name);
        values.put("price", price);
        values.put("notif_expiry", notification_expiry);
        values.put("notif_expiry_nb_days", notification_expiry_nb_days);
        values.put("notif_open", notification_open);
        values.put("notif_open_nb_days", notification_open_nb_days);
        values.put("no_date_expiry", no_date_expiry);
        values.put("open_individually", open_individually);
        values.put("info", comment);
        values.put("icon_color", icon_color);
        db.update(
                "product",
                values,
                "_id=?",
                new String[]{
                        String.valueOf(id)
                }
        );
    }

    /**
     * The quantity is fixed at 1. Status 4 puts the row in the set that getProductsByStatusShopping,
     * countShoppingProducts and the shopping deletes select. price and info are not written, so
     * they take the table defaults.
     */
    public long insertProduct(
            String name,
            String picture_name,
            int open_individually,
            long category,
            long location,
            long unit,
            String date_buy,
            String date_expiry,
            int nb_days_before_expiry,
            int no_date_expiry,
            long shopping_id,
            int notification_open,
            int notification_open_nb_days,
            int notification_expiry,
            int notification_expiry_nb_days,
            String icon_color
    ) {
        // Inserts a shopping-list row with a fresh uuid and is_updated=1; the return value is the
        // new row id, or -1 when the insert fails.
        ContentValues values = ContentValuesFactory.fromPairs(
                "name", name,
                "picture_name", picture_name
        );
        values.put("category_id", category);
        values.put("location_id", location);
        values.put("open_individually", open_individually);
        values.put("qt", 1);
        values.put("qt_start", 1);
        values.put("unit_id", unit);
        values.put("status", 4);
        values.put("date_buy", date_buy);
        values.put("date_expiry", date_expiry);
        values.put("nb_days_expiry", nb_days_before_expiry);
        values.put("shopping_id", shopping_id);
        values.put("is_updated", 1);
        values.put("uuid", generateUuid());
        values.put("notif_expiry", notification_expiry);
        values.put("notif_expiry_nb_days", notification_expiry_nb_days);
        values.put("notif_open", notification_open);
        values.put("notif_open_nb_days", notification_open_nb_days);
        values.put("icon_color", icon_color);
        values.put("no_date_expiry", no_date_expiry);
        return db.insert("product", null, values);
    }

    /**
     * This is the same as the 16-argument insertProduct except that the caller's quantity is used
     * for both qt and qt_start.
     */
    public long insertShoppingProduct(
            String name,
            String picture_name,
            double qty,
            int open_individually,
            long category,
            long location,
            long unit,
            String date_buy,
            String date_expiry,
            int nb_days_before_expiry,
            int no_date_expiry,
            long shopping_id,
            int notification_open,
            int notification_open_nb_days,
            int notification_expiry,
            int notification_expiry_nb_days,
            String icon_color
    ) {
        ContentValues values = ContentValuesFactory.fromPairs(
                "name", name,
                "picture_name", picture_name
        );
        values.put("category_id", category);
        values.put("location_id", location);
        values.put("open_individually", open_individually);
        // With qt equal to qt_start, e.g. qty 2.5 storing 2.5 in both, the row holds the full
        // quantity until a later update changes qt.
        values.put("qt", qty);
        values.put("qt_start", qty);
        values.put("unit_id", unit);
        values.put("status", 4);
        values.put("date_buy", date_buy);
        values.put("date_expiry", date_expiry);
        values.put("nb_days_expiry", nb_days_before_expiry);
        values.put("shopping_id", shopping_id);
        values.put("is_updated", 1);
        values.put("uuid", generateUuid());
        values.put("notif_expiry", notification_expiry);
        values.put("notif_expiry_nb_days", notification_expiry_nb_days);
        values.put("notif_open", notification_open);
        values.put("notif_open_nb_days", notification_open_nb_days);
        values.put("icon_color", icon_color);
        values.put("no_date_expiry", no_date_expiry);
        return db.insert("product", null, values);
    }

    /**
     * Returns every row in any status, including soft-deleted ones, in no specified order, since
     * the query has no ORDER BY.
     */
    public List<Product> getAllProducts() {
        List<Product> products = new ArrayList<>();
        Cursor cursor = db.query(
            "product",
            allColumns, null, null, null, null, null
        );
        // On an empty result, moveToFirst returns false and isAfterLast is already true, so the
        // loop body never runs and an empty list is returned. Every list reader below uses the
        // same loop.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = cursorToProduct(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    /**
     * When no row has this id, the default-constructed Product is returned rather than null, so
     * callers cannot tell a missing row from an empty one by null checks.
     */
    public Product getProductById(long id) {
        Product product = new Product();
        Cursor cursor =
            db.query(
                "product",
                allColumns,
                "_id=?" ,
                new String[] {
                    String.valueOf(id)
                },
                null,
                null,
            null
        );
        if(cursor.moveToFirst()){
            product = cursorToProduct(cursor);
        }
        cursor.close();
        return product;
    }

    /**
     * Returns 0 when no row has this uuid. If several rows share it, the first row of an unordered
     * query is used. A null argument becomes the text "null" through String.valueOf.
     */
    public long getIdByUuid(String uuid) {
        Cursor cursor =
                db.query(
                        "product",
                        allColumns,
                        "uuid=?" ,
                        new String[] {
                                String.valueOf(uuid)
                        },
                        null,
                        null,
                        null
                );
        long id = 0;
        if(cursor.moveToFirst()){
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        cursor.close();
        return id;
    }

    /**
     * Applies a shared-list entry to the local row with the same uuid. It writes qt_start from the
     * same quantity as qt and sets is_updated=0, so the row is not queued again. date_buy is not
     * written here. The return value is the number of rows changed, 0 when no local row has that
     * uuid.
     */
    public int updateSharedProductByUuid(ProductListShared list){
        ContentValues values = new ContentValues();
        values.put("name", list.getName());
        values.put("shopping_id", list.getShoppingId());
        values.put("status", list.getStatus());
        values.put("buy", list.getBuy());
        values.put("user_srv_id", list.getUserServerId());
        values.put("qt", list.getQty());
        values.put("qt_start", list.getQty());
        values.put("is_deleted", list.getIsDeleted());
        values.put("is_updated", 0);
        return db.update(
                "product",
                values,
                "uuid=?",
                new String[]{
                        String.valueOf(list.getUuid())
                }
        );
    }

    /**
     * Overwrites the row that has the product's uuid with the product's fields and is_updated=0.
     * The uuid itself and picture_name are not written. Returns the number of rows changed, 0 when
     * no row matches.
     */
    public int updateProductByUuid(Product product){
        ContentValues values = new ContentValues();
        values.put("name", product.getName());
        values.put("category_id", product.getCategoryId());
        values.put("location_id", product.getLocationId());
        values.put("unit_id", product.getUnitId());
        values.put("shopping_id", product.getShoppingId());
        values.put("status", product.getStatus());
        values.put("buy", product.getBuy());
        values.put("date_buy", product.getDateBuy());
        values.put("date_expiry", product.getDateExpiry());
        values.put("nb_days_expiry", product.getNbDaysBeforeExpiry());
        values.put("no_date_expiry", product.getNoBestBefore());
        values.put("date_open", product.getDateOpen());
        values.put("open_individually", product.getOpenIndividually());
        values.put("qt", product.getQty());
        values.put("qt_start", product.getQtyStart());
        values.put("price", product.getPrice());
        values.put("info", product.getComment());
        values.put("is_deleted", product.getIsDeleted());
        values.put("icon_color", product.getIconColor());
        values.put("user_srv_id", product.getUserServerId());

        values.put("is_updated", 0);
        return db.update(
                "product",
                values,
                "uuid=?",
                new String[]{
                        String.valueOf(product.getUuid())
                }
        );
    }

    /**
     * Inserts a shared-list entry with its own uuid and is_updated=0. Columns outside the shared
     * fields take the table defaults, and the insert's return value is not passed back to the
     * caller.
     */
    public void insertSharedProduct(ProductListShared list){
        ContentValues values = new ContentValues();
        values.put("name", list.getName());
        values.put("shopping_id", list.getShoppingId());
        values.put("status", list.getStatus());
        values.put("buy", list.getBuy());
        values.put("date_buy", list.getDateBuy());
        values.put("qt", list.getQty());
        values.put("qt_start", list.getQty());
        values.put("is_deleted", list.getIsDeleted());
        values.put("is_updated", 0);
        values.put("uuid", list.getUuid());
        values.put("user_srv_id", list.getUserServerId());
        db.insert("product", null, values);
    }

    /**
     * Ordered by ascending _id, and soft-deleted rows are included, so both deletions and edits
     * are returned by this read.
     */
    public List<Product> getUpdatedProducts(){
        List<Product> products = new ArrayList<>();
        Cursor cursor = db.query(
                "product",
                allColumns,
                "is_updated=1",
                null,
                null,
                null,
                "_id ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Product product = cursorToProduct(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    /**
     * This counts statuses 4, 5 and 6 without filtering on is_deleted, so soft-deleted entries are
     * counted. getProductsByStatusShopping excludes them, so the two numbers can differ.
     */
    public int countShoppingProducts(long shopping_id){
        // The full projection is fetched only to count rows with getCount. The id is a long
        // concatenated into the clause.
        Cursor cursor = db.query(
                "product",
                allColumns,
                "shopping_id=" + shopping_id
                        + " AND status IN (4,5,6)",
                null,
                null,
                null,
                null
        );
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public List<ProductList> getProductsByBuyingDate() {
        List<ProductList> products = new ArrayList<>();
        // date('now') is SQLite's current UTC date as YYYY-MM-DD text, compared as text with
        // date_expiry, so an expiry of today still passes >=. Under SQL rules, a row whose
        // date_expiry or is_deleted is NULL fails these comparisons and is left out of this list
        // and of the expired lists. The getProductsSorted methods have no date filter and include
        // such a row only when is_deleted holds a non-NULL value other than 1.
        Cursor cursor = db.query(
                "product",
                listColumns, "status IN (0,1,5) AND "
                        + "date_expiry>= date('now') AND "
                        + "is_deleted!=1",
                null, null, null, "date_buy DESC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getProductsByExpiry() {
        List<ProductList> products = new ArrayList<>();
        // Same filter as getProductsByBuyingDate, ordered so the nearest expiry date comes first.
        Cursor cursor = db.query(
                "product",
                listColumns,
                "status IN (0,1,5) AND "
                        + "date_expiry>= date('now') AND "
                        + "is_deleted!=1",
                null, null, null, "date_expiry ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getProductsByName() {
        List<ProductList> products = new ArrayList<>();
        // Same filter, sorted with the UNICODE collation that Android registers for SQLite instead
        // of plain byte order.
        Cursor cursor = db.query(
                "product",
                listColumns,
                "status IN (0,1,5) AND "
                        + "date_expiry>= date('now') AND "
                        + "is_deleted!=1",
                null, null, null,
                "name COLLATE UNICODE ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getProductsByQuantity() {
        List<ProductList> products = new ArrayList<>();
        // Sorts by quantity, and rows with equal qt are ordered by purchase date, e.g. two rows
        // with qt 1 list the earlier date_buy first.
        Cursor cursor = db.query(
                "product",
                listColumns,
                "status IN (0,1,5) AND "
                        + "date_expiry>= date('now') AND "
                        + "is_deleted!=1",

                null, null, null, "qt ASC, "
                + "date_buy ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getStockByNameAsc() {
        List<ProductList> products = new ArrayList<>();
        // Only status 1 rows are selected, without any date filter, so rows past their expiry are
        // included too.
        Cursor cursor = db.query(
                "product",
                listColumns, "status=1 AND "
                        + "is_deleted!=1",
                null, null, null,
                "name COLLATE UNICODE ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getStockByQtyAsc() {
        List<ProductList> products = new ArrayList<>();
        // Status 1 rows ordered by quantity, with date_buy as the tie-breaker.
        Cursor cursor = db.query(
                "product",
                listColumns, "status=1 AND "
                        + "is_deleted!=1",
                null, null, null, "qt ASC, "
                + "date_buy ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getProductsByBuyDate() {
        List<ProductList> products = new ArrayList<>();
        // Status 1 rows, most recent date_buy first.
        Cursor cursor = db.query(
                "product",
                listColumns, "status=1 AND "
                        + "is_deleted!=1",
                null, null, null, "date_buy DESC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getStockByDateExpiryAsc() {
        List<ProductList> products = new ArrayList<>();
        // Status 1 rows, earliest expiry first.
        Cursor cursor = db.query(
                "product",
                listColumns, "status=1 AND "
                        + "is_deleted!=1",
                null, null, null, "date_expiry ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getExpiredByDateBuyDesc() {
        List<ProductList> products = new ArrayList<>();
        // Expired rows only: date_expiry is strictly before today's UTC date. Equal purchase dates
        // fall back to descending _id, which gives a fixed order.
        Cursor cursor = db.query(
                "product",
                listColumns, "status IN (0,1,5) AND "
                        + "date_expiry< date('now') AND "
                        + "is_deleted!=1",
                null, null, null,
                "date_buy DESC, _id DESC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getProductsByExpiryDate() {
        List<ProductList> products = new ArrayList<>();
        // Same expired filter, earliest expiry first.
        Cursor cursor = db.query(
                "product",
                listColumns,
                "status IN (0,1,5) AND "
                        + "date_expiry< date('now') AND "
                        + "is_deleted!=1",
                null, null, null, "date_expiry ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getExpiredByNameAsc() {
        List<ProductList> products = new ArrayList<>();
        // Same expired filter, sorted by name with the UNICODE collation.
        Cursor cursor = db.query(
                "product",
                listColumns, "status IN (0,1,5) AND "
                        + "date_expiry< date('now') AND "
                        + "is_deleted!=1",
                null,
                null,
                null,
                "name COLLATE UNICODE ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getExpiredByQtyAsc() {
        List<ProductList> products = new ArrayList<>();
        // Same expired filter, by quantity, with date_buy breaking ties.
        Cursor cursor = db.query(
                "product",
                listColumns, "status IN (0,1,5) AND "
                        + "date_expiry< date('now') AND "
                        + "is_deleted!=1",
                null, null, null, "qt ASC, "
                + "date_buy ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getProductsSortedByBuyDate() {
        List<ProductList> products = new ArrayList<>();
        // Status 0, 1 and 5 rows whatever their expiry, so this set is the union of the
        // non-expired and expired lists plus rows whose date_expiry is NULL.
        Cursor cursor = db.query(
                "product",
                listColumns, "status IN (0,1,5) AND "
                        + "is_deleted!=1",
                null, null, null, "date_buy DESC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getProductsSortedByExpiry() {
        List<ProductList> products = new ArrayList<>();
        // Same filter as getProductsSortedByBuyDate, earliest expiry first.
        Cursor cursor = db.query(
                "product",
                listColumns,
                "status IN (0,1,5) AND "
                        + "is_deleted!=1",
                null, null, null, "date_expiry ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    public List<ProductList> getProductsSortedByName() {
        List<ProductList> products = new ArrayList<>();
        // Same filter, sorted by name with the UNICODE collation.
        Cursor cursor = db.query(
                "product",
                listColumns,
                "status IN (0,1,5) AND "
                        + "is_deleted!=1",
                null,
                null,
                null,
                "name COLLATE UNICODE ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    /**
     * Same filter, by quantity, with date_buy as the tie-breaker.
     */
    public List<ProductList> getProductsSortedByQuantity() {
        List<ProductList> products = new ArrayList<>();
        Cursor cursor = db.query(
                "product",
                listColumns,
                "status IN (0,1,5) AND "
                        + "is_deleted!=1",
                null, null, null, "qt ASC, "
                + "date_buy ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        cursor.close();
        return products;
    }

    /**
     * getLong reads the first eight bytes of the UUID's text form as a big-endian long. Those
     * bytes are the ASCII codes of the first eight hex characters, so the rest of the UUID text
     * does not change the result. Each of those codes is below 0x80, so the long is positive and
     * the base-36 form has no minus sign. For example, if the text began "00000000", the long
     * would be 0x3030303030303030.
     */
    public static String generateUuid(){
        UUID uuid = UUID.randomUUID();
        ByteBuffer bb = ByteBuffer.wrap(uuid.toString().getBytes());
        return Long.toString(bb.getLong(), 36);
    }

    public List<ProductList> getProductsByStatusShopping(long shopping_id) {
        List<ProductList> products = new ArrayList<>();
        // Only entries of this list with status 4, 5 or 6 that are not soft-deleted, in ascending
        // _id order. The count from countShoppingProducts can be higher because it keeps
        // soft-deleted rows.
        Cursor cursor = db.query(
                "product",
                listColumns,
                "shopping_id=" + shopping_id
                        + " AND status IN (4,5,6) AND is_deleted!=1",
                null, null,
                null, "_id ASC"
        );
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductList product = cursorToProductList(cursor);
            products.add(product);
            cursor.moveToNext();
        }
        //make sure to close the cursor
        cursor.close();

        return products;
    }

    /**
     * Copies twelve fields of each Product into a new ProductListShared, keeping input order; an
     * empty input gives an empty list.
     */
    public List<ProductListShared> toSharedList(List<Product> products){
        List<ProductListShared> list = new ArrayList<ProductListShared>();
        for(Product product: products){
            ProductListShared shared = new ProductListShared();
            shared.setUuid(product.getUuid());
            shared.setName(product.getName());
            shared.setQty(product.getQty());
            shared.setBuy(product.getBuy());
            shared.setStatus(product.getStatus());
            shared.setUuidShopping(product.getUuidShopping());
            shared.setIsDeleted(product.getIsDeleted());
            shared.setUserServerId(product.getUserServerId());
            shared.setIdProduct(product.getIdProduct());
            shared.setShoppingId(product.getShoppingId());
            shared.setDateBuy(product.getDateBuy());
            shared.setIsUpdated(product.getIsUpdated());
            list.add(shared);
        }
        return list;
    }

    /**
     * Reads the row the cursor is on, so the cursor has to be positioned on a row and its
     * projection has to contain every name read here; listColumns does. The info column goes to
     * setInfo here, while cursorToProduct passes it to setComment.
     */
    public final ProductList cursorToProductList(Cursor cursor) {
        ProductList product = new ProductList();
        product.setIdProduct(cursor.getLong(cursor.getColumnIndex("_id")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
        product.setLocationId(cursor.getLong(cursor.getColumnIndex("location_id")));
        product.setUnitId(cursor.getLong(cursor.getColumnIndex("unit_id")));
        product.setDateBuy(cursor.getString(cursor.getColumnIndex("date_buy")));
        product.setDateExpiry(cursor.getString(cursor.getColumnIndex("date_expiry")));
        product.setDateOpen(cursor.getString(cursor.getColumnIndex("date_open")));
        product.setNoBestBefore(cursor.getInt(cursor.getColumnIndex("no_date_expiry")));
        product.setQty(cursor.getDouble(cursor.getColumnIndex("qt")));
        product.setQtyStart(cursor.getDouble(cursor.getColumnIndex("qt_start")));
        product.setPictureName(cursor.getString(cursor.getColumnIndex("picture_name")));
        product.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        product.setShoppingId(cursor.getLong(cursor.getColumnIndex("shopping_id")));
        product.setBuy(cursor.getInt(cursor.getColumnIndex("buy")));
        product.setInfo(cursor.getString(cursor.getColumnIndex("info")));
        product.setNbDaysBeforeExpiry(cursor.getInt(cursor.getColumnIndex("nb_days_expiry")));
        product.setIconColor(cursor.getString(cursor.getColumnIndex("icon_color")));
        product.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_srv_id")));
        return product;
    }

    /**
     * Maps every column of allColumns onto a Product. updated_at is read with getInt, and the
     * cursor must be positioned on a row whose projection includes all 30 names.
     */
    public final Product cursorToProduct(Cursor cursor) {
        Product product = new Product();
        product.setIdProduct(cursor.getLong(cursor.getColumnIndex("_id")));
        product.setName(cursor.getString(cursor.getColumnIndex("name")));
        product.setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
        product.setLocationId(cursor.getLong(cursor.getColumnIndex("location_id")));
        product.setUnitId(cursor.getLong(cursor.getColumnIndex("unit_id")));
        product.setDateBuy(cursor.getString(cursor.getColumnIndex("date_buy")));
        product.setDateExpiry(cursor.getString(cursor.getColumnIndex("date_expiry")));
        product.setDateOpen(cursor.getString(cursor.getColumnIndex("date_open")));
        product.setNotificationOpen(cursor.getInt(cursor.getColumnIndex("notif_open")));
        product.setNotificationOpenNbDays(cursor.getInt(cursor.getColumnIndex("notif_open_nb_days")));
        product.setNotificationExpiry(cursor.getInt(cursor.getColumnIndex("notif_expiry")));
        product.setNotificationExpiryNbDays(cursor.getInt(cursor.getColumnIndex("notif_expiry_nb_days")));
        product.setNoBestBefore(cursor.getInt(cursor.getColumnIndex("no_date_expiry")));
        product.setQty(cursor.getDouble(cursor.getColumnIndex("qt")));
        product.setQtyStart(cursor.getDouble(cursor.getColumnIndex("qt_start")));
        product.setPictureName(cursor.getString(cursor.getColumnIndex("picture_name")));
        product.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
        product.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        product.setShoppingId(cursor.getLong(cursor.getColumnIndex("shopping_id")));
        product.setOpenIndividually(cursor.getInt(cursor.getColumnIndex("open_individually")));
        product.setBuy(cursor.getInt(cursor.getColumnIndex("buy")));
        product.setComment(cursor.getString(cursor.getColumnIndex("info")));
        product.setNbDaysBeforeExpiry(cursor.getInt(cursor.getColumnIndex("nb_days_expiry")));
        product.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
        product.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
        product.setIsUpdated(cursor.getInt(cursor.getColumnIndex("is_updated")));
        product.setIsDeleted(cursor.getInt(cursor.getColumnIndex("is_deleted")));
        product.setIsUnitPrice(cursor.getInt(cursor.getColumnIndex("is_unit_price")));
        product.setIconColor(cursor.getString(cursor.getColumnIndex("icon_color")));
        product.setUserServerId(cursor.getLong(cursor.getColumnIndex("user_srv_id")));
        return product;
    }

    /**
     * No is_deleted filter and no ordering, so soft-deleted rows with status 0, 1 or 5 are counted
     * too. Each row becomes one ProductCount holding only its id and its three foreign keys.
     */
    public List<ProductCount> getProductCounts() {
        List<ProductCount> result = new ArrayList<>();
        Cursor cursor = db.query(
                "product",
                summaryColumns, "status IN (0,1,5)",
                null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ProductCount clc = new ProductCount();
            clc.setIdProduct(cursor.getLong(cursor.getColumnIndex("_id")));
            clc.setCategoryId(cursor.getLong(cursor.getColumnIndex("category_id")));
            clc.setLocationId(cursor.getLong(cursor.getColumnIndex("location_id")));
            clc.setShoppingId(cursor.getLong(cursor.getColumnIndex("shopping_id")));
            result.add(clc);
            cursor.moveToNext();

        }
        // Make sure to close the cursor
        cursor.close();
        return result;
    }
}
