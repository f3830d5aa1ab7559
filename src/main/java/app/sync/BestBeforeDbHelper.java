/*
 * Defines, seeds and migrates the app's local SQLite database of products, product history,
 * presets, categories, locations, units, shopping lists, homes, users, invitations and messages.
 * getInstance hands out one shared helper, and the platform's SQLiteOpenHelper calls onCreate when
 * the database has no schema yet and onUpgrade when its stored version is below 6. onCreate builds
 * every table and index in one transaction and then fills the starter rows through the insert
 * methods, whose insertion order fixes the ids that later rows point at (home 1, categories 1 to
 * 16). onUpgrade starts at the stored version, falls through each later step, and then converts
 * the integer quantity columns into REAL ones. Along the way it reads rows through the cursorTo
 * mappers and gives new or existing rows ids from generateUuid.
 */
package app.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.Historic;
import com.lantevio.bestbefore.models.LocationList;
import com.lantevio.bestbefore.models.PresetList;
import com.lantevio.bestbefore.models.ProductCount;
import com.lantevio.bestbefore.models.ProductList;
import com.lantevio.bestbefore.models.UnitList;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Extends the platform's SQLiteOpenHelper, which opens the file named by DATABASE_NAME, compares
 * its stored schema version with DATABASE_VERSION, and calls onCreate for an empty database or
 * onUpgrade for an older one before handing out a connection. The other public methods serve those
 * two callbacks: cursor-to-model mappers, starter-row inserters and an id generator. The inserters
 * take the already open database as an argument instead of opening one themselves, so their
 * statements run inside whatever transaction the caller holds.
 */
public class BestBeforeDbHelper extends SQLiteOpenHelper {

    /**
     * Schema version handed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on the
     * next open with the older stored value, so each new step needs its own case in onUpgrade's
     * switch. onUpgrade only runs when the stored value is lower than this one, so with 6 its
     * oldVersion argument is at most 5.
     */
    private static final int DATABASE_VERSION = 6;

    /**
     * Name of the database file the helper opens. A different name would make the helper build a
     * new, empty database through onCreate and leave the existing file as it is.
     */
    private static final String DATABASE_NAME = "bestbefore";

    /**
     * Filled lazily by getInstance and then shared by every caller of that method. The field is
     * public and not final, so other code can read it or assign it directly, and getInstance only
     * builds a helper while the field is still null.
     */
    public static BestBeforeDbHelper instance = null;

    /**
     * Passes a null cursor factory, so queries get the platform's default cursors. Constructing
     * the helper neither opens nor creates the database; that happens on the first
     * getReadableDatabase or getWritableDatabase call, and that call is when onCreate or onUpgrade
     * run.
     */
    public BestBeforeDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Hands back the single helper kept in the static field. The method is synchronized on the
     * class, so two threads calling it at the same moment cannot both see null and build two
     * helpers that would each hold connections to the same file.
     */
    public static synchronized BestBeforeDbHelper getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's own context, so the
            // long-lived shared helper does not keep an activity or other short-lived context
            // reachable for as long as the field refers to it.
            instance = new BestBeforeDbHelper(context.getApplicationContext());
            // Write-ahead logging is switched on once, right after construction and before this
            // helper has opened any connection. With it, readers can keep reading while a write
            // transaction is running. A helper built directly with the public constructor does not
            // get this setting.
            instance.setWriteAheadLoggingEnabled(true);
        }
        // Later calls return the same helper whatever context they pass, so only the first
        // caller's application context is ever stored.
        return instance;
    }

    // Method is called during creation of the database
    @Override
    public void onCreate(SQLiteDatabase database) {
        // The eleven tables, the fifteen indexes and every starter row are built inside one
        // transaction, so a failure in any statement leaves none of them committed instead of
        // leaving a half-built schema with only some seed rows in it.
        database.beginTransaction();
        try {
            // Category rows carry display columns (picture, color, text_color, hide) together with
            // uuid, updated_at, is_updated and is_deleted, which recur on most tables here.
            // Columns declared NOT NULL DEFAULT 0 receive 0 whenever an insert leaves them out, so
            // the starter inserts below only name the columns they actually set.
            String CREATE_CATEGORIES_TABLE = "CREATE TABLE category(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " src_install INTEGER NOT NULL DEFAULT 0,"
                    + " is_default INTEGER DEFAULT NULL, picture TEXT DEFAULT NULL, color TEXT DEFAULT NULL,"
                    + " text_color TEXT DEFAULT NULL, hide INTEGER NOT NULL DEFAULT 0,"
                    + " is_not_food INTEGER DEFAULT NULL, updated_at INTEGER DEFAULT NULL,"
                    + " uuid TEXT DEFAULT NULL, is_updated INTEGER NOT NULL DEFAULT 0,"
                    + " is_deleted INTEGER NOT NULL DEFAULT 0, picture_thumb TEXT DEFAULT NULL);";

            // home_id defaults to 1, the _id the single starter home receives in an empty home
            // table, so a location inserted without a home_id refers to that row. insertLocations
            // still writes the home id explicitly for every location it adds.
            String CREATE_LOCATIONS_TABLE = "CREATE TABLE location(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " src_install INTEGER NOT NULL DEFAULT 0,"
                    + " is_default INTEGER DEFAULT NULL, color TEXT DEFAULT NULL,"
                    + " text_color TEXT DEFAULT NULL, hide INTEGER NOT NULL DEFAULT 0,"
                    + " updated_at INTEGER DEFAULT NULL, uuid TEXT DEFAULT NULL,"
                    + " home_id INTEGER DEFAULT 1, is_updated INTEGER NOT NULL DEFAULT 0,"
                    + " is_deleted INTEGER NOT NULL DEFAULT 0, picture TEXT DEFAULT NULL);";

            // Units have no color, text_color or hide columns. is_default is set on only one
            // starter unit, unit_0, by insertUnits, and upgraded databases get the flag on the
            // unit whose _id is 1.
            String CREATE_UNITS_TABLE = "CREATE TABLE unit(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " picture TEXT DEFAULT NULL, is_default INTEGER DEFAULT NULL,"
                    + " updated_at INTEGER DEFAULT NULL, uuid TEXT DEFAULT NULL,"
                    + " is_updated INTEGER NOT NULL DEFAULT 0, is_deleted INTEGER NOT NULL DEFAULT 0,"
                    + " src_install INTEGER NOT NULL DEFAULT 0);";

            // category_id, location_id and unit_id default to 1, so a preset inserted without them
            // points at the row with _id 1 in each table. In a fresh database those rows are the
            // is_default starter rows cat_0, location_0 and unit_0. No FOREIGN KEY clause is
            // declared, so SQLite does not check that any of these ids exist.
            String CREATE_PRESETS_TABLE = "CREATE TABLE preset(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " src_install INTEGER NOT NULL DEFAULT 0,"
                    + " order_preset INTEGER DEFAULT NULL, category_id INTEGER DEFAULT 1,"
                    + " location_id INTEGER DEFAULT 1, unit_id INTEGER DEFAULT 1,"
                    + " qty INTEGER DEFAULT NULL,"
                    + " open_individually INTEGER NOT NULL DEFAULT 0,"
                    + " info TEXT DEFAULT NULL, nb_days_expiry INTEGER DEFAULT NULL,"
                    + " no_best_before INTEGER NOT NULL DEFAULT 0, nb_days_open INTEGER DEFAULT NULL,"
                    + " icon_color TEXT DEFAULT NULL, updated_at INTEGER DEFAULT NULL,"
                    + " uuid TEXT DEFAULT NULL,"
                    + " is_updated INTEGER NOT NULL DEFAULT 0,"
                    + " is_deleted INTEGER NOT NULL DEFAULT 0, picture TEXT DEFAULT NULL);";

            // qt and qt_start are REAL, so quantities can hold fractions. date_buy is the only NOT
            // NULL date column, so every product insert has to supply it. The unit, category,
            // location and shopping references have no default here, unlike on preset, and each
            // gets its own index below.
            String CREATE_PRODUCTS_TABLE = "CREATE TABLE product(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " qt REAL DEFAULT NULL, qt_start REAL DEFAULT NULL,"
                    + " open_individually INTEGER NOT NULL DEFAULT 0, picture_name TEXT DEFAULT NULL,"
                    + " buy INTEGER NOT NULL DEFAULT 0, date_buy TEXT NOT NULL,"
                    + " date_production TEXT DEFAULT NULL,"
                    + " nb_days_expiry INTEGER DEFAULT NULL, date_open TEXT DEFAULT NULL,"
                    + " notif_open INTEGER NOT NULL DEFAULT 0, notif_open_nb_days INTEGER DEFAULT NULL,"
                    + " date_expiry TEXT DEFAULT NULL, notif_expiry INTEGER NOT NULL DEFAULT 1,"
                    + " notif_expiry_nb_days INTEGER DEFAULT NULL, no_date_expiry INTEGER NOT NULL DEFAULT 0,"
                    + " price REAL DEFAULT NULL, is_unit_price INTEGER DEFAULT NULL,"
                    + " status INTEGER NOT NULL DEFAULT 0, info TEXT DEFAULT NULL,"
                    + " icon_color TEXT DEFAULT NULL, updated_at INTEGER DEFAULT NULL,"
                    + " uuid TEXT DEFAULT NULL, is_updated INTEGER NOT NULL DEFAULT 0,"
                    + " is_deleted INTEGER NOT NULL DEFAULT 0,"
                    + " user_srv_id INTEGER DEFAULT NULL, unit_id INTEGER DEFAULT NULL,"
                    + " category_id INTEGER DEFAULT NULL, location_id INTEGER DEFAULT NULL,"
                    + " shopping_id INTEGER DEFAULT NULL);";

            // Each history row points at a product through h_product_id and carries its own
            // quantity pair in h_product_qt and h_product_qt_start. After rebuilding h_product,
            // onUpgrade appends these two REAL columns, so fresh and upgraded databases both end
            // up with them.
            String CREATE_PRODUCTS_HISTORIC_TABLE = "CREATE TABLE h_product(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, h_product_id INTEGER NOT NULL,"
                    + " h_product_date TEXT NOT NULL,"
                    + " h_product_action INTEGER NOT NULL DEFAULT 0,"
                    + " h_product_user TEXT DEFAULT NULL,"
                    + " user_srv_id INTEGER DEFAULT NULL,"
                    + " h_updated_at INTEGER DEFAULT NULL,"
                    + " h_product_qt REAL DEFAULT NULL, h_product_qt_start REAL DEFAULT NULL,"
                    + " uuid TEXT DEFAULT NULL,"
                    + " is_updated INTEGER NOT NULL DEFAULT 0, is_deleted INTEGER NOT NULL DEFAULT 0);";

            // Shopping list rows; product.shopping_id refers to them. server_user_id is NOT NULL
            // DEFAULT 0, so a row created without a server user reads back 0 rather than NULL.
            String CREATE_SHOPPING_TABLE = "CREATE TABLE shopping(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " src_install INTEGER NOT NULL DEFAULT 0,"
                    + " is_default INTEGER DEFAULT NULL, color TEXT DEFAULT NULL,"
                    + " updated_at INTEGER DEFAULT NULL, uuid TEXT DEFAULT NULL,"
                    + " is_selected INTEGER DEFAULT NULL, hide_bought INTEGER DEFAULT NULL,"
                    + " just_list INTEGER DEFAULT NULL, dont_suggest INTEGER DEFAULT NULL,"
                    + " is_shared INTEGER DEFAULT NULL,"
                    + " id_list_group INTEGER DEFAULT NULL,"
                    + " server_user_id INTEGER NOT NULL DEFAULT 0,"
                    + " is_updated INTEGER NOT NULL DEFAULT 0,"
                    + " is_deleted INTEGER NOT NULL DEFAULT 0);";

            // email is the only required column of a user row, and is_current defaults to 0. No
            // starter user is inserted, so the table stays empty until other code writes one.
            String CREATE_USER_TABLE = "CREATE TABLE user(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT NULL,"
                    + " email TEXT NOT NULL, is_current INTEGER NOT NULL DEFAULT 0,"
                    + " last_sync TEXT DEFAULT NULL, last_sync_server TEXT DEFAULT NULL,"
                    + " invite_id INTEGER DEFAULT NULL, group_id INTEGER DEFAULT NULL,"
                    + " group_id_default INTEGER DEFAULT NULL,"
                    + " user_server_id INTEGER DEFAULT NULL,"
                    + " status INTEGER DEFAULT NULL);";

            // Rows tying an email and name to a shopping list through shopping_id, plus optional
            // group and server ids; every column except _id may be NULL.
            String CREATE_LIST_INVITE_TABLE = "CREATE TABLE list_invite(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT NULL,"
                    + " email TEXT DEFAULT NULL, shopping_id INTEGER DEFAULT NULL,"
                    + " group_id INTEGER DEFAULT NULL, id_server INTEGER DEFAULT NULL,"
                    + " user_server_id INTEGER DEFAULT NULL, status INTEGER DEFAULT NULL);";

            // Message rows require date, name_from, email_from and email_to, all stored as TEXT.
            // The optional ids tie a message to an invite, a group, a list invite or a list group,
            // and shp_list_name holds a list name as text.
            String CREATE_MESSAGE_TABLE = "CREATE TABLE message(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, message_server_id INTEGER DEFAULT NULL,"
                    + " code INTEGER DEFAULT NULL, status INTEGER DEFAULT NULL,"
                    + " date TEXT NOT NULL, name_from TEXT NOT NULL,"
                    + " email_from TEXT NOT NULL, email_to TEXT NOT NULL," +
                    " invite_id INTEGER DEFAULT NULL, group_id INTEGER DEFAULT NULL," +
                    " list_invite_id INTEGER DEFAULT NULL," +
                    " list_group_id INTEGER DEFAULT NULL," +
                    " shp_list_name TEXT DEFAULT NULL);";

            // home gets exactly one starter row, written by insertHome. Because the table is new,
            // that row receives _id 1, and onCreate depends on that when it passes 1 to
            // insertLocations.
            String CREATE_HOME_TABLE = "CREATE TABLE home(_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                    + " src_install INTEGER NOT NULL DEFAULT 0,"
                    + " is_default INTEGER DEFAULT NULL, color TEXT DEFAULT NULL,"
                    + " uuid TEXT DEFAULT NULL, is_selected INTEGER DEFAULT NULL,"
                    + " is_updated INTEGER NOT NULL DEFAULT 0,"
                    + " is_deleted INTEGER NOT NULL DEFAULT 0);";

            // Create tables
            database.execSQL(CREATE_CATEGORIES_TABLE);
            database.execSQL(CREATE_LOCATIONS_TABLE);
            database.execSQL(CREATE_UNITS_TABLE);
            database.execSQL(CREATE_PRESETS_TABLE);
            database.execSQL(CREATE_PRODUCTS_TABLE);
            database.execSQL(CREATE_PRODUCTS_HISTORIC_TABLE);
            database.execSQL(CREATE_SHOPPING_TABLE);
            database.execSQL(CREATE_USER_TABLE);
            database.execSQL(CREATE_LIST_INVITE_TABLE);
            database.execSQL(CREATE_MESSAGE_TABLE);
            // All eleven tables exist before any insert below runs, which every seed method needs
            // because each one writes into its own table. None of the CREATE statements refers to
            // another table, so their relative order does not matter.
            database.execSQL(CREATE_HOME_TABLE);

            // These indexes cover the columns through which products and presets refer to
            // categories, locations, units and shopping lists, and the column through which
            // history rows refer to products. They exist before the starter inserts, so SQLite
            // keeps them current while those rows are written rather than building them
            // afterwards.
            database.execSQL("CREATE INDEX idx_prd_cat ON product(category_id);");
            database.execSQL("CREATE INDEX idx_prd_loc ON product(location_id);");
            database.execSQL("CREATE INDEX idx_prd_unit ON product(unit_id);");
            database.execSQL("CREATE INDEX idx_hst_prd ON h_product(h_product_id);");
            database.execSQL("CREATE INDEX idx_prd_shp ON product(shopping_id);");
            database.execSQL("CREATE INDEX idx_prt_cat ON preset(category_id);");
            database.execSQL("CREATE INDEX idx_prt_loc ON preset(location_id);");
            database.execSQL("CREATE INDEX idx_prt_unit ON preset(unit_id);");

            // Seven tables get an index on uuid: product, category, location, unit, shopping,
            // preset and h_product. home also has a uuid column but gets no index on it, and user,
            // list_invite and message have no uuid column.
            database.execSQL("CREATE INDEX idx_prd_uuid ON product(uuid);");
            database.execSQL("CREATE INDEX idx_cat_uuid ON category(uuid);");
            database.execSQL("CREATE INDEX idx_loc_uuid ON location(uuid);");
            database.execSQL("CREATE INDEX idx_unit_uuid ON unit(uuid);");
            database.execSQL("CREATE INDEX idx_shp_uuid ON shopping(uuid);");
            database.execSQL("CREATE INDEX idx_prt_uuid ON preset(uuid);");
            database.execSQL("CREATE INDEX idx_hst_uuid ON h_product(uuid);");

            // The literal 1 passed to insertLocations is the _id that insertHome's row receives as
            // the first row of the new home table. In the same way, the category ids 2 to 16
            // written by insertPresets match the starter categories because insertCategories adds
            // its sixteen rows in order, giving cat_0 id 1 and cat_15 id 16.
            insertHome(database);
            insertLocations(database, 1);
            insertCategories(database);
            insertPresets(database);
            insertUnits(database);
            insertShopping(database);
            // Reached only after every CREATE statement and every seed insert has returned. An
            // exception anywhere above skips this line, so the transaction is never marked
            // successful.
            database.setTransactionSuccessful();
        } finally {
            // Runs on both success and failure. It commits when setTransactionSuccessful was
            // reached and otherwise rolls back, and any exception still propagates to the caller.
            database.endTransaction();
        }
    }

    // Method is called during an upgrade of the database
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // each step falls through to the later upgrade steps
        switch (oldVersion) {
            // A stored version of 2 creates the shopping table, appends newer columns to product,
            // preset, category and location, inserts the first shopping list, and then colors the
            // starter categories and locations by name. No case ends in break before case 5, so
            // control carries on into cases 3 and 4 as well.
            case 2:
                // Same column list and order as CREATE_SHOPPING_TABLE in onCreate.
                database.execSQL("CREATE TABLE shopping(_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                        + " src_install INTEGER NOT NULL DEFAULT 0,"
                        + " is_default INTEGER DEFAULT NULL, color TEXT DEFAULT NULL,"
                        + " updated_at INTEGER DEFAULT NULL, uuid TEXT DEFAULT NULL,"
                        + " is_selected INTEGER DEFAULT NULL,"
                        + " hide_bought INTEGER DEFAULT NULL,"
                        + " just_list INTEGER DEFAULT NULL,"
                        + " dont_suggest INTEGER DEFAULT NULL,"
                        + " is_shared INTEGER DEFAULT NULL,"
                        + " id_list_group INTEGER DEFAULT NULL,"
                        + " server_user_id INTEGER NOT NULL DEFAULT 0,"
                        + " is_updated INTEGER NOT NULL DEFAULT 0,"
                        + " is_deleted INTEGER NOT NULL DEFAULT 0);");
                // ALTER TABLE appends each column with its default, so existing product and preset
                // rows read NULL or 0 for the new columns without any data being copied.
                database.execSQL("ALTER TABLE product ADD buy INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE product ADD open_individually INTEGER NOT NULL default 0;");
                database.execSQL("ALTER TABLE product ADD nb_days_expiry INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE product ADD shopping_id INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE preset ADD no_best_before INTEGER NOT NULL default 0;");
                database.execSQL("ALTER TABLE preset ADD open_individually INTEGER NOT NULL default 0;");
                database.execSQL("ALTER TABLE preset ADD qty INTEGER DEFAULT NULL;");
                // This is the first row in the shopping table created just above, so it receives
                // _id 1. Case 3 later updates shopping _id 1 to set is_default and a uuid, and
                // that update reaches this row.
                database.execSQL("INSERT INTO shopping(name) VALUES ('shopping_0');");
                // text_color and hide are added to category and location before the UPDATE
                // statements below, which write text_color and could not do so on a table without
                // that column.
                database.execSQL("ALTER TABLE category ADD text_color TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE category ADD hide INTEGER NOT NULL default 0;");
                database.execSQL("ALTER TABLE location ADD text_color TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE location ADD hide INTEGER NOT NULL default 0;");

                // Rows are matched by their stored name, so only categories still named cat_0 to
                // cat_13 get these values; other rows keep theirs. text_color is written as eight
                // characters here. Case 3 later cuts any eight-character value down to its last
                // six, so 'ffffffff' ends up as 'ffffff'.
                database.execSQL("UPDATE category SET color='673AB7', text_color='ffffffff' WHERE name='cat_0';");
                database.execSQL("UPDATE category SET color='FF9800', text_color='ff000000' WHERE name='cat_1';");
                database.execSQL("UPDATE category SET color='4CAF50', text_color='ff000000' WHERE name='cat_2';");
                database.execSQL("UPDATE category SET color='8BC34A', text_color='ff000000' WHERE name='cat_3';");
                database.execSQL("UPDATE category SET color='F44336', text_color='ffffffff' WHERE name='cat_4';");
                database.execSQL("UPDATE category SET color='03A9F4', text_color='ff000000' WHERE name='cat_5';");
                database.execSQL("UPDATE category SET color='00BCD4', text_color='ff000000' WHERE name='cat_6';");
                database.execSQL("UPDATE category SET color='795548', text_color='ffffffff' WHERE name='cat_7';");
                database.execSQL("UPDATE category SET color='E3F3FD', text_color='ff000000' WHERE name='cat_8';");
                database.execSQL("UPDATE category SET color='FF2C93', text_color='ffffffff' WHERE name='cat_9';");
                database.execSQL("UPDATE category SET color='FFEB3B', text_color='ff000000' WHERE name='cat_10';");
                database.execSQL("UPDATE category SET color='FFC107', text_color='ff000000' WHERE name='cat_11';");
                database.execSQL("UPDATE category SET color='2196F3', text_color='ff000000' WHERE name='cat_12';");
                database.execSQL("UPDATE category SET color='607D8B', text_color='ffffffff' WHERE name='cat_13';");

                // Same by-name update for the starter locations location_0 to location_8. A
                // location whose name no longer matches any of these is left unchanged.
                database.execSQL("UPDATE location SET color='673AB7', text_color='ffffffff' WHERE name='location_0';");
                database.execSQL("UPDATE location SET color='E1F6FE', text_color='ff000000' WHERE name='location_1';");
                database.execSQL("UPDATE location SET color='B2E5FC', text_color='ff000000' WHERE name='location_2';");
                database.execSQL("UPDATE location SET color='FFB74D', text_color='ff000000' WHERE name='location_3';");
                database.execSQL("UPDATE location SET color='B0BFC5', text_color='ff000000' WHERE name='location_4';");
                database.execSQL("UPDATE location SET color='E1B88A', text_color='ff000000' WHERE name='location_5';");
                database.execSQL("UPDATE location SET color='D8A368', text_color='ff000000' WHERE name='location_6';");
                database.execSQL("UPDATE location SET color='8D6E63', text_color='ffffffff' WHERE name='location_7';");
                database.execSQL("UPDATE location SET color='4E342E', text_color='ffffffff' WHERE name='location_8';");

            // Reached for a stored version of 3, or of 2 by falling through. It adds is_default,
            // uuid, is_updated, is_deleted and related columns to the existing tables and creates
            // user, list_invite, message and home. It then fills uuids, default flags and icon
            // colors into existing rows, and finally appends two new categories together with
            // their presets.
            case 3:
                database.execSQL("ALTER TABLE category ADD is_default INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE category ADD is_not_food INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE category ADD uuid TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE category ADD is_updated INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE category ADD is_deleted INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE location ADD is_default INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE location ADD uuid TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE location ADD is_updated INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE location ADD is_deleted INTEGER NOT NULL DEFAULT 0;");
                // home_id is added with default 1, so every existing location reads 1. That is the
                // id of the home that insertHome adds further down in this case, and the location
                // loop below also writes 1 explicitly.
                database.execSQL("ALTER TABLE location ADD home_id INTEGER DEFAULT 1;");
                database.execSQL("ALTER TABLE unit ADD is_default INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE unit ADD uuid TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE unit ADD is_updated INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE unit ADD is_deleted INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE shopping ADD is_default INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE shopping ADD is_selected INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE shopping ADD just_list INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE shopping ADD dont_suggest INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE shopping ADD is_shared INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE shopping ADD uuid TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE shopping ADD is_updated INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE shopping ADD is_deleted INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE shopping ADD server_user_id INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE shopping ADD id_list_group INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE shopping ADD hide_bought INTEGER DEFAULT NULL;");

                database.execSQL("ALTER TABLE h_product ADD user_srv_id INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE h_product ADD uuid TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE h_product ADD is_updated INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE h_product ADD is_deleted INTEGER NOT NULL DEFAULT 0;");

                // The loops below store six-character strings from colorRandom in this INTEGER
                // column. SQLite's type affinity keeps a value that does not read as a number as
                // TEXT instead of rejecting it.
                database.execSQL("ALTER TABLE preset ADD icon_color INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE preset ADD uuid TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE preset ADD is_updated INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE preset ADD is_deleted INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE product ADD icon_color INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE product ADD is_unit_price INTEGER DEFAULT NULL;");
                database.execSQL("ALTER TABLE product ADD uuid TEXT DEFAULT NULL;");
                database.execSQL("ALTER TABLE product ADD is_updated INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE product ADD is_deleted INTEGER NOT NULL DEFAULT 0;");
                database.execSQL("ALTER TABLE product ADD user_srv_id INTEGER DEFAULT NULL;");
                // user, list_invite and message are created here with the same definitions
                // onCreate uses, so these three tables look the same in upgraded and freshly
                // created databases.
                database.execSQL("CREATE TABLE user(_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT NULL,"
                        + " email TEXT NOT NULL, is_current INTEGER NOT NULL DEFAULT 0,"
                        + " last_sync TEXT DEFAULT NULL, last_sync_server TEXT DEFAULT NULL,"
                        + " invite_id INTEGER DEFAULT NULL, group_id INTEGER DEFAULT NULL,"
                        + " group_id_default INTEGER DEFAULT NULL,"
                        + " user_server_id INTEGER DEFAULT NULL,"
                        + " status INTEGER DEFAULT NULL);");
                database.execSQL("CREATE TABLE list_invite(_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT DEFAULT NULL,"
                        + " email TEXT DEFAULT NULL, shopping_id INTEGER DEFAULT NULL,"
                        + " group_id INTEGER DEFAULT NULL, id_server INTEGER DEFAULT NULL,"
                        + " user_server_id INTEGER DEFAULT NULL, status INTEGER DEFAULT NULL);");
                database.execSQL("CREATE TABLE message(_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, message_server_id INTEGER DEFAULT NULL,"
                        + " code INTEGER DEFAULT NULL, status INTEGER DEFAULT NULL,"
                        + " date TEXT NOT NULL, name_from TEXT NOT NULL,"
                        + " email_from TEXT NOT NULL, email_to TEXT NOT NULL," +
                        " invite_id INTEGER DEFAULT NULL, group_id INTEGER DEFAULT NULL," +
                        " list_invite_id INTEGER DEFAULT NULL," +
                        " list_group_id INTEGER DEFAULT NULL," +
                        " shp_list_name TEXT DEFAULT NULL);");
                // Same home definition as in onCreate. It is seeded right away by insertHome, so
                // its one row gets _id 1, which is the value location.home_id defaults to and the
                // value the location loop writes.
                database.execSQL("CREATE TABLE home(_id"
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                        + " src_install INTEGER NOT NULL DEFAULT 0,"
                        + " is_default INTEGER DEFAULT NULL, color TEXT DEFAULT NULL,"
                        + " uuid TEXT DEFAULT NULL, is_selected INTEGER DEFAULT NULL,"
                        + " is_updated INTEGER NOT NULL DEFAULT 0,"
                        + " is_deleted INTEGER NOT NULL DEFAULT 0);");
                insertHome(database);
                // Each index comes after the statement that gave its table the indexed column
                // (shopping_id on product in case 2, uuid earlier in this case), because CREATE
                // INDEX on a column the table lacks fails.
                database.execSQL("CREATE INDEX idx_prd_shp ON product(shopping_id);");
                database.execSQL("CREATE INDEX idx_prd_uuid ON product(uuid);");
                database.execSQL("CREATE INDEX idx_cat_uuid ON category(uuid);");
                database.execSQL("CREATE INDEX idx_loc_uuid ON location(uuid);");
                database.execSQL("CREATE INDEX idx_unit_uuid ON unit(uuid);");
                database.execSQL("CREATE INDEX idx_shp_uuid ON shopping(uuid);");
                database.execSQL("CREATE INDEX idx_prt_uuid ON preset(uuid);");
                database.execSQL("CREATE INDEX idx_hst_uuid ON h_product(uuid);");
                // One Random serves every icon_color pick in this case. nextInt(19) returns 0 to
                // 18, exactly the indexes of the nineteen-entry colorRandom array, so a pick never
                // runs past its end. Each pick is independent, so two rows may get the same color.
                Random rand = new Random();
                // Same nineteen values, in the same order, as the array in insertPresets, so
                // upgraded products and presets draw their icon colors from the same set as
                // freshly seeded presets.
                String[] colorRandom = new String[]{"F44336", "E91E63", "FF2C93", "9C27B0", "673AB7", "3F51B5",
                        "2196F3", "03A9F4", "00BCD4", "00968a", "4CAF50", "8BC34A", "CDDC39", "FFEB3B",
                        "FFC107", "FF9800", "805a4d", "607D8B", "9E9E9E",
                };

                // Only _id is selected, because each product gets new random values rather than
                // values derived from its existing columns.
                String[] listColumnProduct = {"_id"};
                List<ProductCount> cs = new ArrayList<ProductCount>();
                //quantity of entries
                Cursor cursor = database.query("product", listColumnProduct, null, null, null, null, null);
                // On an empty table moveToFirst returns false and isAfterLast is already true, so
                // the while loop does not run and cs stays empty. Every read loop in this method
                // follows the same pattern and behaves the same way on an empty table.
                cursor.moveToFirst();
                //compute each record in the DB to the list
                while (!cursor.isAfterLast()) {
                    ProductCount productCount = new ProductCount();
                    productCount.setIdProduct(cursor.getLong(cursor.getColumnIndex("_id")));
                    cs.add(productCount);
                    cursor.moveToNext();
                }
                
                // The cursor is closed before any update, so product rows are not rewritten while
                // the query over them is still open. The ids collected in cs carry the work into
                // the update loop.
                cursor.close();
                // The size check only guards an empty for loop; with zero products no update
                // happens either way.
                if (cs.size() > 0) {
                    for (ProductCount productCount : cs) {
                        ContentValues cv = new ContentValues();
                        // Each product gets its own random color and its own generateUuid value,
                        // replacing the column default 0 and the NULL uuid that the ALTER TABLE
                        // statements above left in every row.
                        cv.put("icon_color", colorRandom[rand.nextInt(19)]);
                        cv.put("uuid", generateUuid());
                        // The WHERE clause is built by appending the row's numeric id, for example
                        // _id=42. The id is a long read back from the table, so the appended text
                        // is always a plain number.
                        database.update("product", cv, "_id=" + productCount.getIdProduct(), null);
                    }
                }

                // Colors are read here so the loop below can rewrite eight-character values into
                // six-character ones; _id selects the row to update.
                String[] listColumnCategory = {"_id",
                        "name",
                        "color",
                        "text_color"};
                List<CategoryList> catList = new ArrayList<CategoryList>();
                //quantity of entries
                Cursor cursorCat = database.query("category", listColumnCategory, null, null, null, null, null);
                cursorCat.moveToFirst();
                //compute each record in the DB to the list
                while (!cursorCat.isAfterLast()) {
                    CategoryList category = new CategoryList();
                    category.setIdCategory(cursorCat.getLong(cursorCat.getColumnIndex("_id")));
                    category.setName(cursorCat.getString(cursorCat.getColumnIndex("name")));
                    category.setColor(cursorCat.getString(cursorCat.getColumnIndex("color")));
                    category.setTextColor(cursorCat.getString(cursorCat.getColumnIndex("text_color")));
                    catList.add(category);
                    cursorCat.moveToNext();
                }

                // Closed before the updates for the same reason as the product cursor: all rows
                // are collected first and the query is finished before any row changes.
                cursorCat.close();

                if (catList.size() > 0) {
                    for (CategoryList categoryEntity : catList) {
                        ContentValues cvCat = new ContentValues();
                        // Only the category with _id 1 gets is_default 1, which in a database
                        // first created with starter rows is cat_0. Every other row keeps the NULL
                        // the new column started with.
                        if (categoryEntity.getIdCategory() == 1) {
                            cvCat.put("is_default", 1);
                        }
                        cvCat.put("uuid", generateUuid());
                        // A color is trimmed only when it is exactly eight characters long.
                        // substring(2) drops the first two characters, so 'ff000000' becomes
                        // '000000'. Six-character values such as '673AB7' from case 2 are left
                        // alone, and so are NULL and empty strings, since TextUtils.isEmpty is
                        // true for both.
                        if (!TextUtils.isEmpty(categoryEntity.getColor()) && categoryEntity.getColor().length() == 8) {
                            cvCat.put("color", categoryEntity.getColor().substring(2));
                        }
                        // text_color follows the same rule, which is how the eight-character text
                        // colors written in case 2 end up as six characters.
                        if (!TextUtils.isEmpty(categoryEntity.getTextColor()) && categoryEntity.getTextColor().length() == 8) {
                            cvCat.put("text_color", categoryEntity.getTextColor().substring(2));
                        }
                        // The update is keyed by _id and touches only the keys put into cvCat. A
                        // row other than _id 1 therefore keeps its is_default, and a color that
                        // was not eight characters long stays unchanged.
                        database.update("category", cvCat, "_id=" + categoryEntity.getIdCategory(), null);

                    }
                }
                //insert default entries category_14
                ContentValues values = new ContentValues();
                // cat_14 and cat_15 are new rows for upgraded databases, both flagged is_not_food.
                // Their text_color is stored directly in the six-character form the loop above
                // trims existing values to.
                values.put("name", "cat_14");
                values.put("color", "FFF8E1");
                values.put("text_color", "000000");
                values.put("is_not_food", 1);
                values.put("uuid", generateUuid());
                // insert returns the new row's id, or -1 if the insert fails, and the preset
                // inserts below use that value as category_id. The id depends on how many
                // categories the database already holds, so it cannot be the fixed 15 that
                // insertPresets uses.
                final long idNotFoodCategoryAdd = database.insert("category", null, values);

                //category_15
                values.put("name", "cat_15");
                // The same ContentValues object is reused. All five keys set for cat_14 are put
                // again here, so nothing from the first row carries into the second, and the new
                // generateUuid call gives cat_15 its own uuid.
                values.put("color", "f06292");
                values.put("text_color", "000000");
                values.put("is_not_food", 1);
                values.put("uuid", generateUuid());
                final long idNotFoodCategoryAdd15 = database.insert("category", null, values);

                //location
                String[] listColumnLocation = {"_id",
                        "name",
                        "color",
                        "text_color"};
                List<LocationList> locationList = new ArrayList<LocationList>();
                //quantity of entries
                Cursor cursorLoc = database.query("location", listColumnLocation, null, null, null, null, null);
                cursorLoc.moveToFirst();
                //compute each record in the DB to the list
                while (!cursorLoc.isAfterLast()) {
                    // cursorToLocation reads _id, name, color and text_color by name, so the
                    // projection above has to include all four; getColumnIndex returns -1 for a
                    // column the query did not select.
                    LocationList location = cursorToLocation(cursorLoc);
                    locationList.add(location);
                    cursorLoc.moveToNext();
                }

                // Closed before the updates, so the location rows are rewritten only after the
                // query over them has finished.
                cursorLoc.close();

                if (locationList.size() > 0) {
                    for (LocationList locationEntity : locationList) {
                        ContentValues cvLocation = new ContentValues();
                        // The location with _id 1 becomes the default, as with categories. In a
                        // database first created with starter rows that is location_0, the row
                        // insertLocations also flags.
                        if (locationEntity.getIdLocation() == 1) {
                            cvLocation.put("is_default", 1);
                        }
                        cvLocation.put("uuid", generateUuid());
                        // Eight-character colors and text colors are cut to their last six
                        // characters, by the same rule as in the category loop.
                        if (!TextUtils.isEmpty(locationEntity.getColor()) && locationEntity.getColor().length() == 8) {
                            cvLocation.put("color", locationEntity.getColor().substring(2));
                        }
                        if (!TextUtils.isEmpty(locationEntity.getTextColor()) && locationEntity.getTextColor().length() == 8) {
                            cvLocation.put("text_color", locationEntity.getTextColor().substring(2));
                        }
                        // Every existing location is tied to home 1, the row insertHome added
                        // earlier in this case. This overwrites whatever the new column's default
                        // had put there.
                        cvLocation.put("home_id", 1);
                        database.update("location", cvLocation, "_id=" + locationEntity.getIdLocation(), null);

                    }
                }

                //unit
                String[] listColumnUnit = {"_id"};
                List<UnitList> listUnit = new ArrayList<UnitList>();
                //quantity of entries
                Cursor cursorUnit = database.query("unit", listColumnUnit, null, null, null, null, null);
                cursorUnit.moveToFirst();
                //compute each record in the DB to the list
                while (!cursorUnit.isAfterLast()) {
                    // cursorToUnit reads only _id, which is all this projection supplies.
                    UnitList unitList = cursorToUnit(cursorUnit);
                    listUnit.add(unitList);
                    cursorUnit.moveToNext();
                }

                cursorUnit.close();

                if (listUnit.size() > 0) {
                    for (UnitList unitEntity : listUnit) {
                        ContentValues cvUnit = new ContentValues();
                        // As with categories and locations, the unit whose _id is 1 becomes the
                        // default and the others keep NULL.
                        if (unitEntity.getIdUnit() == 1) {
                            cvUnit.put("is_default", 1);
                        }
                        cvUnit.put("uuid", generateUuid());
                        database.update("unit", cvUnit, "_id=" + unitEntity.getIdUnit(), null);
                    }
                }

                //shopping
                ContentValues shpValue = new ContentValues();
                shpValue.put("is_default", 1);
                shpValue.put("uuid", generateUuid());
                // Targets shopping _id 1, the first shopping list. For a database coming from
                // version 2 that is the 'shopping_0' row inserted in case 2. If no row has _id 1,
                // the update changes nothing.
                database.update("shopping", shpValue, "_id=" + 1, null);

                //historic
                String[] listHistoric = {"_id"};
                List<Historic> stHistoric = new ArrayList<Historic>();
                //quantity of entries
                Cursor cursorHistoric = database.query("h_product", listHistoric, null, null, null, null, null);
                cursorHistoric.moveToFirst();
                //compute each record in the DB to the list
                while (!cursorHistoric.isAfterLast()) {
                    // cursorToHistoric reads only _id, which matches this projection. History rows
                    // get a uuid here and nothing else.
                    Historic historic = cursorToHistoric(cursorHistoric);
                    stHistoric.add(historic);
                    cursorHistoric.moveToNext();
                }

                cursorHistoric.close();

                if (stHistoric.size() > 0) {
                    for (Historic historicEntity : stHistoric) {
                        ContentValues cvHistoric = new ContentValues();
                        // A fresh uuid is written for each history row, replacing the NULL the
                        // uuid column started with.
                        cvHistoric.put("uuid", generateUuid());
                        database.update("h_product", cvHistoric,
                                "_id=" + historicEntity.getIdHistoric(), null);
                    }
                }

                String[] listPreset = {"_id"};
                List<PresetList> stPreset = new ArrayList<PresetList>();
                //quantity of entries
                Cursor cursorPreset = database.query("preset", listPreset, null, null, null, null, null);
                cursorPreset.moveToFirst();
                //compute each record in the DB to the list
                while (!cursorPreset.isAfterLast()) {
                    // cursorToPreset copies only _id, which is all the loop below needs to address
                    // each preset.
                    PresetList presetList = cursorToPreset(cursorPreset);
                    stPreset.add(presetList);
                    cursorPreset.moveToNext();
                }

                cursorPreset.close();

                if (stPreset.size() > 0) {
                    for (PresetList presetEntity : stPreset) {
                        ContentValues cvPreset = new ContentValues();
                        // Every existing preset, starter or user-made, gets a random icon color
                        // and a uuid, replacing the 0 that the new icon_color column gave it.
                        cvPreset.put("icon_color", colorRandom[rand.nextInt(19)]);
                        cvPreset.put("uuid", generateUuid());
                        database.update("preset", cvPreset,
                                "_id=" + presetEntity.getIdPreset(), null);
                    }
                }

                //set default entries category_14 to presets
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_560', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                // This run of thirteen inserts, preset_560 to preset_572, mirrors the category-15
                // group of insertPresets but uses idNotFoodCategoryAdd, the id cat_14 actually
                // received. Values are spliced into the SQL text. The uuid is a base-36 number and
                // the color comes from colorRandom, so neither contains a quote that would break
                // the statement.
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_561', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_562', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_563', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_564', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_565', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_566', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_567', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_568', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_569', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_570', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_571', 1,  " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                // Last preset of the cat_14 group; from the next insert on, category_id comes from
                // idNotFoodCategoryAdd15.
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_572', 1, " + idNotFoodCategoryAdd + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                //category_15
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_610', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                // The presets from preset_610 to preset_628, nineteen in all, attach to cat_15
                // through idNotFoodCategoryAdd15 and set no_best_before to 1. This matches the
                // category-16 group that insertPresets writes in fresh databases.
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_611', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_612', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_613', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_614', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_615', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_616', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_617', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_618', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_619', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_620', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_621', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_622', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_623', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_624', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_625', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_626', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_627', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");
                // Last preset insert of case 3. No break follows, so control falls into case 4.
                database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                        " VALUES ('preset_628', 1, " + idNotFoodCategoryAdd15 + ",'" + generateUuid() + "', '"
                        + colorRandom[rand.nextInt(19)]
                        + "');");

            // Reached for a stored version of 4, or of 2 or 3 by falling through. It adds unit_14,
            // the fifteenth unit that insertUnits writes in fresh databases, with its own uuid.
            case 4:
                database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_14','"
                        + generateUuid()
                        + "');");
            // Reaching case 5, directly or by falling through, breaks out to the quantity
            // conversion after the switch, so stored versions 2 to 5 all run it.
            case 5:
                break;
            // Stored version 1, the only value below DATABASE_VERSION without a case, returns here
            // with the schema unchanged and skips the conversion after the switch.
            default:
                return;
        }

        // Runs for stored versions 2 to 5. product gains REAL columns qt and qt_start. The older
        // qty and qty_start columns stay in the table and are only read below.
        database.execSQL("ALTER TABLE product ADD qt REAL DEFAULT NULL;");
        database.execSQL("ALTER TABLE product ADD qt_start REAL DEFAULT NULL;");
        //copy values from old to new
        String[] listColumn = {"_id", "qty", "qty_start"};
        // The old quantities are collected into ProductList objects first and written after the
        // cursor is closed, so each row's qt pair is taken from that same row's qty pair.
        List<ProductList> pl = new ArrayList<ProductList>();
        //quantity of entries
        Cursor cursorOldNew = database.query("product", listColumn, null, null, null, null, null);
        cursorOldNew.moveToFirst();
        //compute each record in the DB to the list
        while (!cursorOldNew.isAfterLast()) {
            ProductList productList = new ProductList();
            productList.setIdProduct(cursorOldNew.getLong(cursorOldNew.getColumnIndex("_id")));
            // getInt reads each old quantity as an int. Once written into the REAL column it is
            // stored as a floating-point value, so a stored 3 becomes 3.0.
            productList.setQty_old(cursorOldNew.getInt(cursorOldNew.getColumnIndex("qty")));
            // qty_start takes the same path into qt_start, through setQty_start_old here and
            // getQty_start_old in the update loop.
            productList.setQty_start_old(cursorOldNew.getInt(cursorOldNew.getColumnIndex("qty_start")));
            pl.add(productList);
            cursorOldNew.moveToNext();
        }

        cursorOldNew.close();
        // With an empty product table pl stays empty and no update runs.
        if (pl.size() > 0) {
            for (ProductList productEntity : pl) {
                ContentValues cvProduct = new ContentValues();
                cvProduct.put("qt", productEntity.getQty_old());
                cvProduct.put("qt_start", productEntity.getQty_start_old());
                // Each update is keyed by the product's own _id, so every product gets exactly its
                // own pair of values.
                database.update("product", cvProduct,
                        "_id=" + productEntity.getIdProduct(), null);

            }
        }

        // The next statement copies by column name, so this column list need not keep the order
        // of the h_product it replaces. Every column named in the copy must exist in both tables.
        database.execSQL("CREATE TABLE h_product2(_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, h_product_id INTEGER NOT NULL,"
                + " h_product_date TEXT NOT NULL,"
                + " h_product_action INTEGER NOT NULL DEFAULT 0,"
                + " h_product_user TEXT DEFAULT NULL,"
                + " user_srv_id INTEGER DEFAULT NULL,"
                + " h_updated_at INTEGER DEFAULT NULL,"
                + " h_product_qty_src INTEGER DEFAULT NULL, h_product_qty_dest INTEGER DEFAULT NULL,"
                + " uuid TEXT DEFAULT NULL,"
                + " is_updated INTEGER NOT NULL DEFAULT 0, is_deleted INTEGER NOT NULL DEFAULT 0);");
        // Each column of h_product fills the column of the same name in h_product2, including _id,
        // so history ids stay the same through the rebuild.
        database.execSQL("INSERT INTO h_product2(_id, h_product_id, h_product_date, h_product_action,"
                + " h_product_user, user_srv_id, h_updated_at, h_product_qty_src, h_product_qty_dest,"
                + " uuid, is_updated, is_deleted)"
                + " SELECT _id, h_product_id, h_product_date, h_product_action,"
                + " h_product_user, user_srv_id, h_updated_at, h_product_qty_src, h_product_qty_dest,"
                + " uuid, is_updated, is_deleted FROM h_product;");

        // The original h_product is dropped only after the INSERT ... SELECT above has copied its
        // rows into h_product2, so the history rows survive. Dropping a table also drops its
        // indexes, which is why idx_hst_prd and idx_hst_uuid are created again at the end of this
        // method.
        database.execSQL("DROP TABLE h_product;");

        // After the rename the copy carries the original name, so every statement that names
        // h_product, including the query below, works on the rebuilt rows.
        database.execSQL("ALTER TABLE h_product2 RENAME TO h_product;");
        // The REAL replacements for the INTEGER quantity columns are added after the rebuild. The
        // copy above therefore only names the twelve columns both tables share.
        database.execSQL("ALTER TABLE h_product ADD h_product_qt REAL DEFAULT NULL;");
        // The two new REAL columns start as NULL in every row until the copy loop below fills
        // them.
        database.execSQL("ALTER TABLE h_product ADD h_product_qt_start REAL DEFAULT NULL;");

        //copy all table h from h_product_qty_src to h_product_qt
        String[] listColumnH = {"_id", "h_product_qty_src", "h_product_qty_dest"};
        // Collects the id and the old integer pair of each history row before any update, the same
        // read-then-write pattern as for products.
        List<Historic> hst = new ArrayList<Historic>();
        //quantity of entries
        Cursor curHst = database.query("h_product", listColumnH, null, null, null, null, null);
        curHst.moveToFirst();
        //compute each record in the DB to the list
        while (!curHst.isAfterLast()) {
            // cursorToHistoricQty puts h_product_qty_src into the old quantity field and
            // h_product_qty_dest into the old start quantity field, and this projection supplies
            // both columns.
            Historic hstSrc = cursorToHistoricQty(curHst);
            hst.add(hstSrc);
            curHst.moveToNext();
        }

        curHst.close();
        if (hst.size() > 0) {
            for (Historic hstEntity : hst) {
                ContentValues cvHst = new ContentValues();
                // A row with h_product_qty_src 2 and h_product_qty_dest 5 gets h_product_qt 2.0
                // and h_product_qt_start 5.0, since the values pass through the same Historic
                // fields that cursorToHistoricQty filled.
                cvHst.put("h_product_qt", hstEntity.getQty_old());
                cvHst.put("h_product_qt_start", hstEntity.getQty_start_old());
                database.update("h_product", cvHst,
                        "_id=" + hstEntity.getIdHistoric(), null);

            }
        }

        // Recreates the two history indexes under the names onCreate uses. They disappeared with
        // the DROP TABLE above, and rebuilding them on the renamed table keeps lookups by product
        // id and by uuid indexed.
        database.execSQL("CREATE INDEX idx_hst_prd ON h_product(h_product_id);");
        database.execSQL("CREATE INDEX idx_hst_uuid ON h_product(uuid);");
    }


    // Helper function to create new UUID via UUID.randomUUID()
    public static String generateUuid() {
        // UUID.randomUUID().toString() gives 36 characters: groups of 8, 4, 4, 4 and 12 lowercase
        // hex digits joined by dashes. getBytes turns them into one byte per character, and wrap
        // gives a buffer positioned at the first of those bytes.
        ByteBuffer bb = ByteBuffer.wrap(UUID.randomUUID().toString().getBytes());
        // getLong reads the first eight bytes big-endian, which are the eight hex characters
        // before the first dash. Each is an ASCII digit (0x30 to 0x39) or a letter a to f (0x61 to
        // 0x66), so the long is always positive and lies between 0x3030303030303030 and
        // 0x6666666666666666. Only those eight hex digits vary the result.
        long longUuid = bb.getLong();
        // Base 36 writes the value with the digits 0 to 9 and the letters a to z. Since 36^12 is
        // about 4.74e18, values below that come out as 12 characters and values above it as 13.
        // For example, 0x3030303030303030, about 3.47e18, gives 12 characters.
        return Long.toString(longUuid, 36);
    }

    /**
     * Maps the cursor's current row to a LocationList by column name, so it works with any
     * projection that includes _id, name, color and text_color. It does not move the cursor; the
     * caller's loop does that.
     */
    public final LocationList cursorToLocation(Cursor cursor) {
        LocationList loc = new LocationList();
        loc.setIdLocation(cursor.getLong(cursor.getColumnIndex("_id")));
        loc.setName(cursor.getString(cursor.getColumnIndex("name")));
        loc.setColor(cursor.getString(cursor.getColumnIndex("color")));
        loc.setTextColor(cursor.getString(cursor.getColumnIndex("text_color")));
        return loc;
    }

    /**
     * Copies only _id into a PresetList. onUpgrade needs nothing more, because it overwrites
     * icon_color and uuid for each id it collects.
     */
    public final PresetList cursorToPreset(Cursor cursor) {
        PresetList presetList = new PresetList();
        presetList.setIdPreset(cursor.getLong(cursor.getColumnIndex("_id")));
        return presetList;
    }

    /**
     * Copies only the history row's _id. onUpgrade uses it to address each row when writing the
     * new uuid.
     */
    public final Historic cursorToHistoric(Cursor cursor) {
        Historic historic = new Historic();
        historic.setIdHistoric(cursor.getLong(cursor.getColumnIndex("_id")));
        return historic;
    }

    /**
     * Unlike cursorToHistoric, this also reads the old integer quantity pair, so the query that
     * feeds it has to select h_product_qty_src and h_product_qty_dest as well as _id.
     */
    public final Historic cursorToHistoricQty(Cursor cursor) {
        Historic historic = new Historic();
        historic.setIdHistoric(cursor.getLong(cursor.getColumnIndex("_id")));
        historic.setQty_old(cursor.getInt(cursor.getColumnIndex("h_product_qty_src")));
        historic.setQty_start_old(cursor.getInt(cursor.getColumnIndex("h_product_qty_dest")));
        return historic;
    }

    /**
     * Copies only _id, which is enough for onUpgrade to set is_default on unit 1 and give every
     * unit a uuid.
     */
    public final UnitList cursorToUnit(Cursor cursor) {
        UnitList unitList = new UnitList();
        unitList.setIdUnit(cursor.getLong(cursor.getColumnIndex("_id")));
        return unitList;
    }

    /**
     * Inserts nine starter locations, location_0 to location_8, all tied to homeId, and flags only
     * location_0 as is_default. homeId is written inside quotes, and SQLite's INTEGER affinity
     * stores the quoted number as an integer in home_id. The method opens no transaction of its
     * own.
     */
    public void insertLocations(SQLiteDatabase database, long homeId) {
        // insert default entries to locations
        database.execSQL("INSERT INTO location(name, color, text_color, is_default, home_id, uuid) VALUES ('location_0','673AB7','ffffffff','1','" + homeId + "','" + generateUuid() + "');");
        // The remaining eight rows leave is_default out, so it stays NULL. They differ only in
        // name and colors, and each gets its own uuid from a separate generateUuid call.
        database.execSQL("INSERT INTO location(name, color, text_color, home_id, uuid) VALUES ('location_1','E1F6FE','ff000000','" + homeId + "','" + generateUuid() + "');");
        database.execSQL("INSERT INTO location(name, color, text_color, home_id, uuid) VALUES ('location_2','B2E5FC','ff000000','" + homeId + "','" + generateUuid() + "');");
        database.execSQL("INSERT INTO location(name, color, text_color, home_id, uuid) VALUES ('location_3','FFB74D','ff000000','" + homeId + "','" + generateUuid() + "');");
        database.execSQL("INSERT INTO location(name, color, text_color, home_id, uuid) VALUES ('location_4','B0BFC5','ff000000','" + homeId + "','" + generateUuid() + "');");
        database.execSQL("INSERT INTO location(name, color, text_color, home_id, uuid) VALUES ('location_5','E1B88A','ff000000','" + homeId + "','" + generateUuid() + "');");
        database.execSQL("INSERT INTO location(name, color, text_color, home_id, uuid) VALUES ('location_6','D8A368','ff000000','" + homeId + "','" + generateUuid() + "');");
        database.execSQL("INSERT INTO location(name, color, text_color, home_id, uuid) VALUES ('location_7','8D6E63','ffffffff','" + homeId + "','" + generateUuid() + "');");
        database.execSQL("INSERT INTO location(name, color, text_color, home_id, uuid) VALUES ('location_8','4E342E','ffffffff','" + homeId + "','" + generateUuid() + "');");
    }

    /**
     * Writes the single starter home with is_default 1. Both onCreate and case 3 of onUpgrade call
     * this right after creating an empty home table, so the row's _id is 1.
     */
    public void insertHome(SQLiteDatabase database) {
        //house
        database.execSQL("INSERT INTO home(name, is_default, uuid) VALUES ('home_0','1','" + generateUuid() + "');");
    }

    /**
     * Writes sixteen starter categories, cat_0 to cat_15. In an empty table they get ids 1 to 16
     * in this order, and insertPresets relies on those ids, from category_id 2 for cat_1 up to 16
     * for cat_15. Only cat_0 is flagged is_default.
     */
    public void insertCategories(SQLiteDatabase database) {
        // Colors are written as six characters and text colors as eight, and every row gets its
        // own uuid. is_default is given as the quoted text '1', which the INTEGER column stores as
        // 1.
        database.execSQL("INSERT INTO category(name, color, text_color, is_default, uuid) VALUES ('cat_0','673AB7','ffffffff','1','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_1','FF9800','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_2','4CAF50','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_3','8BC34A','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_4','F44336','ffffffff','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_5','03A9F4','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_6','00BCD4','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_7','795548','ffffffff','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_8','E3F3FD','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_9','E91E63','ffffffff','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_10','FFEB3B','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_11','FFC107','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_12','2196F3','ff000000','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO category(name, color, text_color, uuid) VALUES ('cat_13','3F51B5','ffffffff','"
                + generateUuid()
                + "');");
        //insert starter entry category_14
        database.execSQL("INSERT INTO category(name, color, text_color, is_not_food, uuid) VALUES ('cat_14','FFF8E1','ff000000','1','"
                + generateUuid()
                + "');");
        // cat_14 and cat_15 are the only starter categories flagged is_not_food. Their presets in
        // insertPresets, under category ids 15 and 16, all set no_best_before to 1.
        database.execSQL("INSERT INTO category(name, color, text_color, is_not_food, uuid) VALUES ('cat_15','f06292','ff000000','1','"
                + generateUuid()
                + "');");
    }

    /**
     * Writes fifteen starter units, unit_0 to unit_14, with unit_0 as the only is_default row. In
     * an empty table they get ids 1 to 15, so the default unit is also the row that
     * preset.unit_id's default of 1 points at.
     */
    public void insertUnits(SQLiteDatabase database) {
        database.execSQL("INSERT INTO unit(name, is_default, uuid) VALUES ('unit_0','1','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_1','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_2','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_3','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_4','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_5','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_6','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_7','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_8','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_9','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_10','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_11','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_12','"
                + generateUuid()
                + "');");
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_13','"
                + generateUuid()
                + "');");
        // unit_14 is the same row that case 4 of onUpgrade adds, so fresh and upgraded databases
        // both end with it.
        database.execSQL("INSERT INTO unit(name, uuid) VALUES ('unit_14','"
                + generateUuid()
                + "');");
    }

    /**
     * Writes the one starter shopping list, flagged is_default. In the new table it becomes _id 1,
     * the same id that onUpgrade flags as default in upgraded databases.
     */
    public void insertShopping(SQLiteDatabase database) {
        database.execSQL("INSERT INTO shopping(name, is_default, uuid) VALUES ('shopping_0','1','"
                + generateUuid()
                + "');");
    }

    /**
     * Writes the starter presets grouped by category id, from 2 through 16, each with its own uuid
     * and a random icon color. unit_id and location_id keep their default of 1. Only the groups
     * for categories 15 and 16 set no_best_before to 1; all other groups keep its default 0.
     */
    public void insertPresets(SQLiteDatabase database) {
        //icon color random
        String[] colorRandom = new String[]{"F44336", "E91E63", "FF2C93", "9C27B0", "673AB7", "3F51B5",
                "2196F3", "03A9F4", "00BCD4", "00968a", "4CAF50", "8BC34A", "CDDC39", "FFEB3B",
                "FFC107", "FF9800", "805a4d", "607D8B", "9E9E9E",
        };
        // Created once per call and reused for every pick. nextInt(19) returns 0 to 18, the valid
        // indexes of colorRandom. Because each database build makes its own Random, the same
        // preset can get a different icon color in different installs.
        Random rand = new Random();
        // insert default entries to Presets

        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_1', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // This run of statements, preset_1 to preset_42, puts forty-two presets under category_id
        // 2, which is cat_1 in a freshly seeded database. Each statement calls generateUuid and
        // rand.nextInt separately, so no two rows share a uuid string built from the same call.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_2', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_3', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_4', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_5', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_6', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_7', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_8', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_9', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_10', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_11', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_12', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_13', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_14', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_15', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_16', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_17', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_18', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_19', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_20', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_21', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_22', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_23', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_24', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_25', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_26', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_27', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_28', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_29', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_30', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_31', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_32', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_33', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_34', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_35', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_36', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_37', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_38', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_39', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_40', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_41', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_42', 2,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 3, cat_2, gets thirty presets. Their numbers skip 83, 88 and 89, so they run 71
        // to 82, 84 to 87 and 90 to 103. The gaps affect only the name strings, not the ids, which
        // the table assigns in insertion order.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_71', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_72', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_73', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_74', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_75', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_76', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_77', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_78', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_79', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_80', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_81', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_82', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_84', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_85', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_86', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_87', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_90', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_91', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_92', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_93', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_94', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_95', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_96', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_97', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_98', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_99', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_100', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_101', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_102', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_103', 3,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 4, cat_3, gets preset_140 to preset_150, eleven rows, each with its own uuid
        // and random icon color.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_140', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_141', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_142', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_143', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_144', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_145', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_146', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_147', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_148', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_149', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_150', 4,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 5, cat_4, gets preset_170 to preset_211, forty-two rows, tied with category 2
        // for the largest group in this method.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_170', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_171', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_172', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_173', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_174', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_175', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_176', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_177', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_178', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_179', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_180', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_181', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_182', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_183', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_184', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_185', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_186', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_187', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_188', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_189', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_190', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_191', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_192', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_193', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_194', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_195', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_196', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_197', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_198', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_199', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_200', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_201', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_202', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_203', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_204', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_205', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_206', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_207', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_208', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_209', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_210', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_211', 5,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 6, cat_5, gets preset_240 to preset_255, sixteen rows.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_240', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_241', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_242', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_243', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_244', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_245', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_246', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_247', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_248', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_249', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_250', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_251', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_252', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_253', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_254', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_255', 6,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 7, cat_6, gets preset_280 to preset_288, nine rows.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_280', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_281', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_282', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_283', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_284', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_285', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_286', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_287', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_288', 7,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 8, cat_7, gets preset_310 to preset_319, ten rows.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_310', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_311', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_312', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_313', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_314', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_315', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_316', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_317', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_318', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_319', 8,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 9, cat_8, gets preset_340 to preset_346, seven rows, the smallest group in this
        // method.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_340', 9,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_341', 9,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_342', 9,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_343', 9,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_344', 9,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_345', 9,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_346', 9,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 10, cat_9, gets preset_370 to preset_379, ten rows.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_370', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_371', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_372', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_373', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_374', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_375', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_376', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_377', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_378', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_379', 10,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 11, cat_10, gets preset_410 to preset_420, eleven rows.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_410', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_411', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_412', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_413', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_414', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_415', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_416', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_417', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_418', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_419', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_420', 11,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 12, cat_11, gets preset_450 to preset_471, twenty-two rows.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_450', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_451', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_452', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_453', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_454', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_455', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_456', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_457', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_458', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_459', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_460', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_461', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_462', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_463', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_464', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_465', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_466', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_467', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_468', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_469', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_470', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_471', 12,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 13, cat_12, gets preset_490 to preset_502, thirteen rows.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_490', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_491', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_492', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_493', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_494', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_495', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_496', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_497', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_498', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_499', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_500', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_501', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_502', 13,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 14, cat_13, gets preset_530 to preset_538, nine rows. This is the last group
        // that leaves no_best_before at its default 0.
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_530', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_531', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_532', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_533', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_534', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_535', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_536', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_537', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, category_id, uuid, icon_color)" +
                " VALUES ('preset_538', 14,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");

        // Category 15 is cat_14, flagged is_not_food. It gets preset_560 to preset_572, thirteen
        // rows that also set no_best_before to 1. The upgrade path writes the same names but takes
        // the category id from the insert result instead of the fixed 15.
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_560', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_561', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_562', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_563', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_564', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_565', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_566', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_567', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_568', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_569', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_570', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_571', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_572', 1, 15,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Category 16 is cat_15. It gets preset_610 to preset_628, nineteen rows with
        // no_best_before 1, matching the second group inserted in case 3 of onUpgrade.
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_610', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_611', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_612', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_613', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_614', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_615', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_616', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_617', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_618', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_619', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_620', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_621', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_622', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_623', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_624', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_625', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_626', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_627', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
        // Last starter preset, bringing the method's total to 264 rows. In onCreate they are
        // written after idx_prt_cat and idx_prt_uuid exist, so both indexes cover them as they are
        // inserted.
        database.execSQL("INSERT INTO preset(name, no_best_before, category_id, uuid, icon_color)" +
                " VALUES ('preset_628', 1, 16,'" + generateUuid() + "', '"
                + colorRandom[rand.nextInt(19)]
                + "');");
    }
}
