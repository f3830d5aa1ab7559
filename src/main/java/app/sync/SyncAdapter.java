/*
 * Runs a two-way sync between the app's local SQLite tables and a remote server from inside the
 * Android sync framework. onPerformSync gets the account's auth token and posts the last sync
 * timestamp, plus any shared list group ids, to the server. It then applies the returned JSON
 * segments inside a transaction begun on userDao, matching server uuids to local row ids.
 * ensureDefaults restores any missing default rows, and then local rows go up either through
 * uploadChanges, which sends flagged rows and passes shared list data on to postSharedLists, or
 * through uploadAll, which sends every row. Server messages become stored messages and a
 * notification, and a broadcast carries a status code back to the caller. The fields hold per-sync
 * state that these methods share: the DAOs and their opened flags, the id to uuid maps, the Gson
 * instance, the auth token and the current connection.
 */
package app.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.collection.SimpleArrayMap;
import androidx.core.app.NotificationCompat;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import app.data.CategoryDao;
import app.data.HistoricDao;
import app.data.HomeDao;
import app.data.ListInviteDao;
import app.data.LocationDao;
import app.data.MessageDao;
import app.data.PresetDao;
import app.data.ProductDao;
import app.data.ShoppingDao;
import app.data.UnitDao;
import app.data.UserDao;

import com.lantevio.bestbefore.MainActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.Category;
import com.lantevio.bestbefore.models.CategoryMap;
import com.lantevio.bestbefore.models.Historic;
import com.lantevio.bestbefore.models.Home;
import com.lantevio.bestbefore.models.ListInvite;
import com.lantevio.bestbefore.models.ListShared;
import com.lantevio.bestbefore.models.Location;
import com.lantevio.bestbefore.models.LocationMap;
import com.lantevio.bestbefore.models.MessageServer;
import com.lantevio.bestbefore.models.ObjToSync;
import com.lantevio.bestbefore.models.ObjToSyncListShared;
import com.lantevio.bestbefore.models.ObjUtilMap;
import com.lantevio.bestbefore.models.Preset;
import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.models.ProductListShared;
import com.lantevio.bestbefore.models.ResponseSync;
import com.lantevio.bestbefore.models.Shopping;
import com.lantevio.bestbefore.models.ShoppingMap;
import com.lantevio.bestbefore.models.Unit;
import com.lantevio.bestbefore.models.UnitMap;
import com.lantevio.bestbefore.models.User;
import com.lantevio.bestbefore.models.UserListShared;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * The sync framework calls onPerformSync on its own background thread. The public fields below
 * carry state from onPerformSync into ensureDefaults and the upload methods it calls, and several
 * of them are reset at the start of each onPerformSync call.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {


    /**
     * Category
     */
    public CategoryDao categoryDao;
    /**
     * Maps a local category row id to its uuid. It is filled from objUtilMap during the data pass
     * and rebuilt by initListsMaps, and uploadChanges reads it to put category uuids on presets
     * and products. An id with no entry yields null from SimpleArrayMap.get, so the uploaded uuid
     * is left null.
     */
    public SimpleArrayMap<Long, String> categoryUuids = new SimpleArrayMap<>();

    /**
     * Location
     */
    public LocationDao locationDao;
    /**
     * Maps a local location row id to its uuid. It is filled and used like categoryUuids, and
     * uploadChanges reads it to set the location uuid of presets and products.
     */
    public SimpleArrayMap<Long, String> locationUuids = new SimpleArrayMap<>();

    /**
     * Unit
     */
    public UnitDao unitDao;
    /**
     * Maps a local unit row id to its uuid. It is filled and used like categoryUuids, and
     * uploadChanges reads it for the unit uuid of presets and products.
     */
    public SimpleArrayMap<Long, String> unitUuids = new SimpleArrayMap<>();

    /**
     * Shopping
     */
    public ShoppingDao shoppingDao;
    /**
     * Maps a local shopping list row id to its uuid. uploadChanges uses it only for products,
     * since presets carry no shopping list here.
     */
    public SimpleArrayMap<Long, String> shoppingUuids = new SimpleArrayMap<>();

    /**
     * The context given to the constructor. It builds every DAO and the database helper, reads
     * string resources such as the server URL and the account type, and sends the status
     * broadcast.
     */
    public Context context;
    public ProductDao productDao;
    public Gson gson;
    /**
     * Before the request, this holds the list group ids of the shared shopping lists and is sent
     * as a JSON array. The server error code 5 branch overwrites it with shoppingDao.getSharedIds
     * and then treats each value as a shopping row id to delete.
     */
    public List<Long> sharedListIds;
    /**
     * Builds objUtilMap, the snapshot of local ids and uuids for homes, categories, locations,
     * units and shopping lists.
     */
    public DataHelper mapLoader;
    /**
     * A null value means the id to uuid maps have not yet been built from the current tables.
     * uploadChanges sets it to null and then calls initListsMaps the first time it needs a uuid.
     */
    public ObjUtilMap objUtilMap;
    public UserDao userDao;
    public HistoricDao historicDao;
    public PresetDao presetDao;
    /**
     * Holds whichever connection was opened last. The main request and each upload request assign
     * it in turn, so the finally block of onPerformSync disconnects the last one assigned.
     */
    public HttpURLConnection connection;
    /**
     * timestamp is the server time returned by the sync, stored as the user's last sync time at
     * the end. lastSyncTime is sent as the ts parameter. authToken is sent as a Bearer header on
     * every request and is replaced when the server returns a new token.
     */
    public String timestamp, lastSyncTime, authToken;
    /**
     * reInit, deleteCurrentData and sendInitData come from the sync extras and can be changed by
     * the response. didSyncData is set once the transaction has begun, so the catch blocks know
     * whether endTransaction must be called.
     */
    public boolean reInit, deleteCurrentData, sendInitData, didSyncData;
    /**
     * Each DAO is created and opened lazily, at most once per sync. Each flag records that its DAO
     * is already open, so later code reuses that instance instead of opening another.
     */
    public boolean categoryDaoOpened = false, locationDaoOpened = false, unitDaoOpened = false;
    public boolean presetDaoOpened = false, historicDaoOpened = false;
    public boolean productDaoOpened;
    /**
     * serverError selects status 3 in the final broadcast. isManagingList makes uploadChanges skip
     * categories, locations, units, homes and historics, and upload only shopping lists, presets
     * and products.
     */
    public boolean serverError, isManagingList;
    /**
     * The buffered output stream of the current upload request. It is flushed after the JSON body
     * is written and before the response code is read.
     */
    public OutputStream requestStream;
    public HomeDao homeDao;
    public boolean homeDaoOpened = false;
    public SharedPreferences preferences;
    /**
     * Notification defaults copied onto products inserted by the data pass. They are read from
     * preferences once, guarded by prefsLoaded, and then reused.
     */
    public int expiryDays, openedDays;
    public int notifyExpiry;
    public int notifyOpened;
    public boolean prefsLoaded;
    /**
     * Built fresh in each onPerformSync call. It collects the message lines and product names
     * shown in the sync notification.
     */
    public StringBuilder notificationText;


    /**
     * Only stores the context. DAOs and maps are created per sync in onPerformSync rather than
     * here.
     */
    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    /**
     * One sync pass in a fixed order: authenticate, request changes, apply them, restore defaults,
     * upload local changes, handle messages and notify, then store the new timestamp and commit.
     * Extras may carry DISPLAY_SNACK_BAR, IS_MANAGING_LIST, RE_INIT, DELETE_CURRENT_DATA and
     * SEND_INIT_DATA, and any missing key reads as false. A failure to get a token returns before
     * any request is made and before any broadcast is sent.
     */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient contentProviderClient, SyncResult syncResult) {

        // Read once and used to decide whether a notification channel must be created, which is
        // only needed on API level 26 (O) and above.
        int apiVersion = Build.VERSION.SDK_INT;
        didSyncData = false;
        // The adapter object can serve many syncs, so these opened flags are cleared and the first
        // use in this sync creates new DAO instances.
        categoryDaoOpened = locationDaoOpened = unitDaoOpened = presetDaoOpened = historicDaoOpened = homeDaoOpened = false;
        // null marks that no data pass has filled the id to uuid maps yet. uploadChanges rebuilds
        // them through initListsMaps.
        objUtilMap = null;
        // New empty maps, so ids from an earlier sync cannot leak into this one's uploads.
        categoryUuids = new SimpleArrayMap<>();
        locationUuids = new SimpleArrayMap<>();
        unitUuids = new SimpleArrayMap<>();
        shoppingUuids = new SimpleArrayMap<>();
        // The current user supplies the last sync time sent to the server, the server user id
        // compared for shared lists, the email used in notifications and for manager checks, and
        // the row id whose last sync time is updated at the end.
        userDao = new UserDao(context);
        userDao.useWritableDatabase();
        User user = userDao.getCurrentUser();

        // Bundle.getBoolean returns false for an absent key, so a sync requested without extras
        // behaves as a normal incremental sync.
        boolean displaySnackBar = extras.getBoolean("DISPLAY_SNACK_BAR");
        isManagingList = extras.getBoolean("IS_MANAGING_LIST");
        reInit = extras.getBoolean("RE_INIT");
        deleteCurrentData = extras.getBoolean("DELETE_CURRENT_DATA");
        sendInitData = extras.getBoolean("SEND_INIT_DATA");
        serverError = false;
        // A last sync value of "0" marks a user who has never completed a sync.
        lastSyncTime = user.getLastSyncServer();
        if (lastSyncTime.equals("0")) {
            //new user always sends everything to server
            sendInitData = true;
        }

        //get authtoken
        authToken = "";
        // Only the first account of the app's account type is used. getAuthToken is called with
        // notifyAuthFailure false and no callback or handler, so the getResult call below blocks
        // this sync thread until the authenticator answers.
        AccountManager accountManager = AccountManager.get(context);
        Account accounts[] = accountManager.getAccountsByType(context.getString(R.string.account_type));
        AccountManagerFuture<Bundle> accountManagerFuture = accountManager.getAuthToken(accounts[0], context.getString(R.string.account_type), extras, false, null, null);
        try {
            Bundle bundle = accountManagerFuture.getResult();
            authToken = bundle.getString(AccountManager.KEY_AUTHTOKEN);
            // If the authenticator bundle has no token, the token cached in the AccountManager is
            // tried instead. That call returns null when nothing is cached, and the request header
            // would then read "Bearer null".
            if (TextUtils.isEmpty(authToken)) {
                authToken = accountManager.peekAuthToken(accounts[0], context.getString(R.string.account_type));
            }
        } catch (AuthenticatorException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        } catch (OperationCanceledException e) {
            e.printStackTrace();
            return;
        }
        // shoppingDao is opened here and stays in use for the whole sync. The data pass,
        // ensureDefaults, both upload methods and the message loop all reuse it without a lazy
        // open.
        shoppingDao = new ShoppingDao(context);
        shoppingDao.open();
        // Read before the request so the ids can go into the lshd parameter.
        sharedListIds = shoppingDao.getSharedListGroupIds();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.disableHtmlEscaping();
        gson = gsonBuilder.create();
        notificationText = new StringBuilder();


        //method constants
        final String REQUEST_METHOD_POST = "POST";

        // HttpURLConnection timeouts are in milliseconds: 100 seconds to read and 50 seconds to
        // connect.
        final int READ_TIMEOUT_LENGTH = 100000, CONNECTION_TIMEOUT_LENGTH = 50000;

        final boolean DO_INPUT = true, DO_OUTPUT = true;

        final String PARAM_TIMESTAMP = "ts", PARAM_LST_SHD = "lshd", PARAM_DO_RE_INIT = "daDoG";
        // A single intent is reused for every status broadcast of this sync. Its SYNCING_STATUS
        // extra is overwritten before each send.
        Intent intent = new Intent();
        intent.setAction("ACTION");
        try {
            // The main sync request posts to the base server URL, while uploads post to update.php
            // and updatelist.php under the same base.
            URL url = new URL(context.getString(R.string.server_url));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(REQUEST_METHOD_POST);
            connection.setReadTimeout(READ_TIMEOUT_LENGTH);
            connection.setConnectTimeout(CONNECTION_TIMEOUT_LENGTH);
            connection.setDoInput(DO_INPUT);
            connection.setDoOutput(DO_OUTPUT);
            // A chunk length of 0 asks HttpURLConnection for its default chunk size. The body is
            // streamed without a Content-Length header.
            connection.setChunkedStreamingMode(0);
            connection.setRequestProperty("Authorization", "Bearer " + authToken);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            //build parameters
            if (deleteCurrentData) {
                lastSyncTime = "0";
            }
            // getEncodedQuery percent-encodes each value. For example, lastSyncTime "0" with
            // sharedListIds [12, 40] gives the body ts=0&lshd=%5B12%2C40%5D.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter(PARAM_TIMESTAMP, lastSyncTime);
            if (sharedListIds.size() > 0 && !deleteCurrentData) {
                String sharedIds = gson.toJson(sharedListIds);
                builder.appendQueryParameter(PARAM_LST_SHD, sharedIds);
            }

            if (reInit) {
                builder.appendQueryParameter(PARAM_DO_RE_INIT, "639");
            }

            String query = builder.build().getEncodedQuery();
            // The query string is the whole request body. Closing the writer and stream finishes
            // the chunked upload before the response code is read.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();
            String response = "";
            final int HTTP_SUCCESS = 200;
            // Any status other than 200 leaves the response empty. The data pass is then skipped,
            // and the broadcast reports 1, or 4 when reInit is set, because serverError stays
            // false.
            if (connection.getResponseCode() == HTTP_SUCCESS) {
                StringBuilder builder1 = new StringBuilder();
                BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                String line;
                while ((line = r.readLine()) != null) {
                    // Each line gets a '\n' appended, so a 200 response with at least one line is
                    // never empty and the data pass runs.
                    builder1.append(line).append('\n');
                }
                response = builder1.toString();
                r.close();
            }
            if (!TextUtils.isEmpty(response)) {
                // From this point, every write made through userDao's database belongs to one
                // transaction. It commits only at the end of this block, and the catch blocks end
                // it without marking it successful.
                userDao.beginTransaction();
                didSyncData = true;
                int success;
                List<ListInvite> icl;
                final String MESSAGE_SEPARATOR = "%!%";
                final long DEFAULT_ID = 0L;

                // A malformed body throws JsonSyntaxException here. The outer catch then ends the
                // transaction and, if DISPLAY_SNACK_BAR was set, broadcasts status 2.
                ResponseSync responseSync = gson.fromJson(response, ResponseSync.class);
                HashSet<String> sharedShoppingNames = new HashSet<>();
                HashSet<String> shoppingNames = new HashSet<>();
                success = responseSync.getSuccess();
                // The invites arrive as a JSON string inside the response, so they are parsed a
                // second time into a list. An empty or missing string gives an empty list.
                if (!TextUtils.isEmpty(responseSync.getListInvite())) {
                    icl = gson.fromJson(responseSync.getListInvite(), new TypeToken<ArrayList<ListInvite>>() {
                    }.getType());
                } else {
                    icl = new ArrayList<>();
                }
                List<MessageServer> messageServers = new ArrayList<>();
                HashSet<String> sharedNotificationStrings = new HashSet<>();

                if (!TextUtils.isEmpty(responseSync.getMessageServerJson())) {
                    // Messages are several JSON objects joined by the separator. For example,
                    // "{...}%!%{...}" gives two MessageServer objects, both kept for the shared
                    // list step and the message loop further down.
                    String[] jsonArr = responseSync.getMessageServerJson().split(MESSAGE_SEPARATOR);
                    for (String json : jsonArr) {
                        MessageServer message = gson.fromJson(json, MessageServer.class);
                        messageServers.add(message);
                        // The flag is set while messages are read, before the data segments are
                        // applied, so the wipe branch in the data pass sees it in this same sync.
                        if (message.getCode() == 20) {
                            //group data re initialised, delete the local data
                            deleteCurrentData = true;
                        }
                    }
                }

                if (!TextUtils.isEmpty(responseSync.getToken())) {
                    //the server sent a new token
                    accountManager.invalidateAuthToken(context.getString(R.string.account_type), authToken);
                    accountManager.setAuthToken(accounts[0], context.getString(R.string.account_type), responseSync.getToken());
                    authToken = responseSync.getToken();
                }

                // The data pass, ensureDefaults and the uploads run only when success is 1. Any
                // other value goes to the error code handling below.
                if (success == 1) {
                    //sync success
                    timestamp = responseSync.getTimestamp();
                    //check if JSON is not empty
                    if (!TextUtils.isEmpty(responseSync.getJson())) {
                        //JSON contains multiple objects separated by MESSAGE_SEPARATOR, create an array removing the separators
                        String[] json = responseSync.getJson().split(MESSAGE_SEPARATOR);
                        //we need to re match the data received from the server

                        //init each table Map
                        mapLoader = new DataHelper(context);
                        // A snapshot of local ids, uuids and default flags taken before any
                        // segment is applied. The default category, location, unit and shopping
                        // ids are looked up from this snapshot.
                        objUtilMap = mapLoader.getObjUtilMap(context);

                        // Each uuid to id map starts with the rows already stored and gains an
                        // entry for every row inserted in this pass, so a later segment can refer
                        // to a row that an earlier segment created.
                        SimpleArrayMap<String, Long> homeIds = new SimpleArrayMap<>();
                        for (int i = 0; i < objUtilMap.getHome().size(); i++) {
                            homeIds.put(objUtilMap.getHome().get(i).getUuid(), objUtilMap.getHome().get(i).getIdHome());
                        }
                        SimpleArrayMap<String, Long> categoryIds = new SimpleArrayMap<>();
                        for (CategoryMap catMap : objUtilMap.getCategory()) {
                            categoryIds.put(catMap.getUuid(), catMap.getIdCategory());
                            categoryUuids.put(catMap.getIdCategory(), catMap.getUuid());
                        }
                        SimpleArrayMap<String, Long> locationIds = new SimpleArrayMap<>();
                        for (LocationMap locMap : objUtilMap.getLocation()) {
                            locationIds.put(locMap.getUuid(), locMap.getIdLocation());
                            locationUuids.put(locMap.getIdLocation(), locMap.getUuid());
                        }
                        SimpleArrayMap<String, Long> unitIds = new SimpleArrayMap<>();
                        for (UnitMap unitMap : objUtilMap.getUnit()) {
                            unitIds.put(unitMap.getUuid(), unitMap.getIdUnit());
                            unitUuids.put(unitMap.getIdUnit(), unitMap.getUuid());
                        }
                        SimpleArrayMap<String, Long> shoppingIds = new SimpleArrayMap<>();
                        for (ShoppingMap shopMap : objUtilMap.getShopping()) {
                            shoppingIds.put(shopMap.getUuid(), shopMap.getIdShopping());
                            shoppingUuids.put(shopMap.getIdShopping(), shopMap.getUuid());
                        }

                        // Maps a product uuid to its local id. It first holds the products
                        // inserted in this pass, and is later filled from the whole product table
                        // when a historic segment arrives.
                        SimpleArrayMap<String, Long> productGroupShoppingIds = new SimpleArrayMap<>();

                        // Wipes products, categories, locations, units, presets, shopping lists,
                        // historics and homes before the full data set is applied. Every DAO is
                        // opened and flagged here, so the lazy opens in the loop below are
                        // skipped.
                        if (deleteCurrentData) {
                            productDao = new ProductDao(context);
                            categoryDao = new CategoryDao(context);
                            locationDao = new LocationDao(context);
                            unitDao = new UnitDao(context);
                            presetDao = new PresetDao(context);
                            historicDao = new HistoricDao(context);
                            homeDao = new HomeDao(context);
                            productDao.openWritableDatabase();
                            categoryDao.open();
                            locationDao.openWritable();
                            presetDao.openWritableDatabase();
                            unitDao.open();
                            historicDao.open();
                            homeDao.openWritable();
                            productDaoOpened = categoryDaoOpened = locationDaoOpened = unitDaoOpened = presetDaoOpened = historicDaoOpened = homeDaoOpened = true;
                            productDao.deleteAllProducts();
                            categoryDao.deleteAll();
                            locationDao.deleteAll();
                            unitDao.deleteAll();
                            presetDao.deleteAllPresets();
                            shoppingDao.deleteAll();
                            historicDao.deleteAll();
                            homeDao.deleteAll();
                        }
                        //default ids used when an item is deleted, looked up once
                        long defaultCategoryId = DEFAULT_ID, defaultLocationId = DEFAULT_ID, defaultUnitId = DEFAULT_ID, defaultShoppingId = DEFAULT_ID;
                        boolean defaultCategoryFound = false, defaultLocationFound = false, defaultUnitFound = false, defaultShoppingFound = false;
                        Product product;
                        Historic historic;
                        boolean allProductsMapped = false;
                        // Segments are applied in the order the server sent them. Within one
                        // segment, the kinds run in the fixed order homes, categories, locations,
                        // units, shopping lists, the shared list, products, shared products,
                        // presets and historics.
                        for (String s : json) {
                            if (!TextUtils.isEmpty(s)) {
                                ObjToSync data = new ObjToSync();
                                try {
                                    // If this throws JsonSyntaxException, data stays the empty ObjToSync created
                                    // above, and the null checks below then decide what, if
                                    // anything, that segment applies.
                                    data = gson.fromJson(s, ObjToSync.class);
                                } catch (JsonSyntaxException ignored) {
                                }
                                //check for homes received
                                if (data.getHome() != null && data.getHome().size() > 0) {
                                    if (!homeDaoOpened) {
                                        homeDao = new HomeDao(context);
                                        homeDao.openWritable();
                                        homeDaoOpened = true;
                                    }
                                    long newHomeId;
                                    for (Home home : data.getHome()) {
                                        //check if home exists in database
                                        if (home.getIsDeleted() == 0 && homeDao.count(home) == 0) {
                                            newHomeId = homeDao.insert(home);
                                            homeIds.put(home.getUuid(), newHomeId);
                                        }
                                    }
                                }
                                //check for category
                                if (data.getCategory() != null && data.getCategory().size() > 0) {
                                    if (!categoryDaoOpened) {
                                        categoryDao = new CategoryDao(context);
                                        categoryDao.open();
                                        categoryDaoOpened = true;
                                    }
                                    long newCategoryId;
                                    // A category is inserted only when count returns 0. An
                                    // existing category is left as it is rather than updated.
                                    for (Category category : data.getCategory()) {
                                        if (category.getIsDeleted() == 0) {
                                            //check if category exists in database
                                            if (categoryDao.count(category) == 0) {
                                                newCategoryId = categoryDao.insert(category);
                                                categoryIds.put(category.getUuid(), newCategoryId);
                                            }
                                        } else {
                                            // The default category is the first entry of the
                                            // snapshot with isDefault 1. If no entry matches,
                                            // defaultCategoryId stays 0 and is still passed to the
                                            // move calls below.
                                            if (!defaultCategoryFound) {
                                                //search for default category
                                                for (CategoryMap categoryMap : objUtilMap.getCategory()) {
                                                    if (categoryMap.getIsDefault() == 1) {
                                                        defaultCategoryId = categoryMap.getIdCategory();
                                                        defaultCategoryFound = true;
                                                        break;
                                                    }
                                                }
                                            }

                                            long categoryId;
                                            // If a lookup by an unknown uuid throws
                                            // NullPointerException, the deletion is skipped, as
                                            // in the location, unit and shopping list deletions.
                                            try {
                                                // SimpleArrayMap.get returns null for an unknown
                                                // uuid, and unboxing null into the long variable
                                                // throws the NullPointerException caught here.
                                                categoryId = categoryIds.get(category.getUuid());
                                            } catch (NullPointerException e) {
                                                continue;
                                            }
                                            if (!presetDaoOpened) {
                                                presetDao = new PresetDao(context);
                                                presetDao.openWritableDatabase();
                                                presetDaoOpened = true;
                                            }
                                            if (!productDaoOpened) {
                                                productDao = new ProductDao(context);
                                                productDao.openWritableDatabase();
                                                productDaoOpened = true;
                                            }
                                            //table preset
                                            presetDao.moveCategoryPresets(defaultCategoryId, categoryId);

                                            //database product
                                            productDao.changeCategory(defaultCategoryId, categoryId);

                                            //database category
                                            categoryDao.deleteById(categoryId);
                                        }
                                    }
                                }
                                //check for location
                                if (data.getLocation() != null && data.getLocation().size() > 0) {
                                    if (!locationDaoOpened) {
                                        locationDao = new LocationDao(context);
                                        locationDao.openWritable();
                                        locationDaoOpened = true;
                                    }
                                    for (Location location : data.getLocation()) {
                                        if (location.getIsDeleted() == 0) {
                                            // The location's home is given by uuid. A uuid missing
                                            // from homeIds throws when the null is unboxed, and
                                            // the location then goes to the default home from
                                            // homeDao.
                                            long homeId;
                                            try {
                                                homeId = homeIds.get(location.getUuidHome());
                                            } catch (NullPointerException e) {
                                                if (!homeDaoOpened) {
                                                    homeDao = new HomeDao(context);
                                                    homeDao.openWritable();
                                                    homeDaoOpened = true;
                                                }

                                                homeId = homeDao.getDefaultId();
                                            }
                                            location.setHomeId(homeId);
                                            //check if location exists in database
                                            if (locationDao.updateByUuid(location) == 0) {
                                                long locationId = locationDao.insert(location);
                                                locationIds.put(location.getUuid(), locationId);
                                            }
                                        } else {
                                            long locationId;
                                            //search for default location
                                            if (!defaultLocationFound) {
                                                for (LocationMap locationMap : objUtilMap.getLocation()) {
                                                    if (locationMap.getIsDefault() == 1) {
                                                        defaultLocationId = locationMap.getIdLocation();
                                                        defaultLocationFound = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            try {
                                                locationId = locationIds.get(location.getUuid());
                                            } catch (NullPointerException e) {
                                                continue;
                                            }
                                            if (!presetDaoOpened) {
                                                presetDao = new PresetDao(context);
                                                presetDao.openWritableDatabase();
                                                presetDaoOpened = true;
                                            }
                                            if (!productDaoOpened) {
                                                productDao = new ProductDao(context);
                                                productDao.openWritableDatabase();
                                                productDaoOpened = true;
                                            }
                                            //table preset
                                            presetDao.moveLocationPresets(defaultLocationId, locationId);

                                            //database product
                                            productDao.changeLocation(defaultLocationId, locationId);

                                            //database location
                                            locationDao.deleteById(locationId);
                                        }
                                    }
                                }
                                //check for unit
                                if (data.getUnit() != null && data.getUnit().size() > 0) {
                                    if (!unitDaoOpened) {
                                        unitDao = new UnitDao(context);
                                        unitDao.open();
                                        unitDaoOpened = true;
                                    }
                                    long newUnitId;
                                    for (Unit unit : data.getUnit()) {
                                        if (unit.getIsDeleted() == 0) {
                                            //check if unit exists in database
                                            if (unitDao.count(unit) == 0) {
                                                newUnitId = unitDao.insertUnit(unit);
                                                unitIds.put(unit.getUuid(), newUnitId);
                                            }
                                        } else {
                                            if (!defaultUnitFound) {
                                                //search for default unit
                                                for (UnitMap unitMap : objUtilMap.getUnit()) {
                                                    if (unitMap.getIsDefault() == 1) {
                                                        defaultUnitId = unitMap.getIdUnit();
                                                        defaultUnitFound = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            long unitId;
                                            try {
                                                unitId = unitIds.get(unit.getUuid());
                                            } catch (NullPointerException e) {
                                                continue;
                                            }
                                            if (!presetDaoOpened) {
                                                presetDao = new PresetDao(context);
                                                presetDao.openWritableDatabase();
                                                presetDaoOpened = true;
                                            }
                                            if (!productDaoOpened) {
                                                productDao = new ProductDao(context);
                                                productDao.openWritableDatabase();
                                                productDaoOpened = true;
                                            }
                                            //table preset
                                            presetDao.moveUnitPresets(defaultUnitId, unitId);

                                            //database product
                                            productDao.changeUnit(defaultUnitId, unitId);

                                            //database unit
                                            unitDao.deleteById(unitId);
                                        }
                                    }
                                }
                                //check for shopping
                                if (data.getShopping() != null && data.getShopping().size() > 0) {

                                    // No lazy open is needed here, because shoppingDao was opened
                                    // before the request.
                                    long shoppingId;
                                    for (Shopping shopping : data.getShopping()) {
                                        if (shopping.getIsDeleted() == 0) {
                                            //check if shopping exists in database
                                            if (shoppingDao.updateByUuid(shopping) == 0) {
                                                shoppingId = shoppingDao.insert(shopping);
                                                shoppingIds.put(shopping.getUuid(), shoppingId);
                                            }
                                        } else {
                                            if (!defaultShoppingFound) {
                                                //search for default shopping
                                                for (ShoppingMap shoppingMap : objUtilMap.getShopping()) {
                                                    if (shoppingMap.getIsDefault() == 1) {
                                                        defaultShoppingId = shoppingMap.getIdShopping();
                                                        defaultShoppingFound = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            try {
                                                shoppingId = shoppingIds.get(shopping.getUuid());
                                            } catch (NullPointerException e) {
                                                continue;
                                            }

                                            // Only products are moved to the default list when a
                                            // shopping list is deleted; presets are not touched.
                                            if (!productDaoOpened) {
                                                productDao = new ProductDao(context);
                                                productDao.openWritableDatabase();
                                                productDaoOpened = true;
                                            }
                                            //database product
                                            productDao.changeShopping(defaultShoppingId, shoppingId);

                                            //database shopping
                                            shoppingDao.deleteById(shoppingId);
                                        }
                                    }
                                }
                                //check for listshopping
                                if (data.getListShopping() != null && data.getListShopping().getIsDeleted() == 0) {
                                    // The first code 2 message for the same list group marks the
                                    // list's origin: 1 when the list's server user is the current
                                    // user, otherwise 2. The sender's name and email are copied
                                    // onto the list, and that stored message is deleted by its id.
                                    for (MessageServer messageServer : messageServers) {
                                        if (messageServer.getListGroupId() == data.getListShopping().getIdListGroup() && messageServer.getCode() == 2) {
                                            if (data.getListShopping().getIdServerUser() == user.getUserServerId()) {
                                                data.getListShopping().setSrcInstall(1);
                                            } else {
                                                data.getListShopping().setSrcInstall(2);
                                            }
                                            data.getListShopping().setUsernameFrom(messageServer.getNameFrom());
                                            data.getListShopping().setEmailFrom(messageServer.getEmailFrom());
                                            MessageDao messageDao = new MessageDao(context);
                                            messageDao.openWritable();
                                            messageDao.deleteById(messageServer.getIdMessageServer());
                                            break;
                                        }
                                    }
                                    long id;
                                    // Whether the list is new or updated, id ends up as its local
                                    // row id, which the invites below need.
                                    if (shoppingDao.updateByUuid(data.getListShopping()) == 0) {
                                        id = shoppingDao.insert(data.getListShopping());
                                        shoppingIds.put(data.getListShopping().getUuid(), id);
                                    } else {
                                        id = shoppingDao.getIdByUuid(data.getListShopping().getUuid());
                                    }
                                    //check for listinvite, only the first one of the group is used
                                    for (ListInvite listInvite : icl) {
                                        if (listInvite.getGroupId() == data.getListShopping().getIdListGroup()) {
                                            ListInviteDao listInviteDao = new ListInviteDao(context);
                                            listInviteDao.openWritable();
                                            for (UserListShared userListShared : listInvite.getUserListShared()) {
                                                if (listInviteDao.countMatching(userListShared, id, listInvite.getGroupId()) == 0) {
                                                    listInviteDao.insert(userListShared, id, listInvite.getGroupId());
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                //check for product
                                if (data.getProduct() != null && data.getProduct().size() > 0) {
                                    if (!productDaoOpened) {
                                        productDao = new ProductDao(context);
                                        productDao.openWritableDatabase();
                                        productDaoOpened = true;
                                    }
                                    for (Iterator iterator = data.getProduct().iterator(); iterator.hasNext(); ) {
                                        product = (Product) iterator.next();
                                        // A product missing its name or any of its category,
                                        // location or unit uuids is skipped entirely, and this
                                        // includes deletions.
                                        if (!TextUtils.isEmpty(product.getName()) && !TextUtils.isEmpty(product.getUuidCategory()) &&
                                                !TextUtils.isEmpty(product.getUuidLocation()) &&
                                                !TextUtils.isEmpty(product.getUuidUnit())) {

                                            if (product.getIsDeleted() == 0) {

                                                long categoryId;
                                                long locationId;
                                                long unitId;
                                                // A product stays with shopping id 0 when it has no
                                                // shopping uuid or its uuid is unknown.
                                                long shoppingId = DEFAULT_ID;
                                                try {

                                                    // An unknown category uuid throws on unboxing, and
                                                    // the product falls back to the DAO's current
                                                    // default category. The same fallback applies to
                                                    // location and unit below.
                                                    categoryId = categoryIds.get(product.getUuidCategory());
                                                } catch (NullPointerException e) {
                                                    if (!categoryDaoOpened) {
                                                        categoryDao = new CategoryDao(context);
                                                        categoryDao.open();
                                                        categoryDaoOpened = true;
                                                    }
                                                    categoryId = categoryDao.getDefaultId();
                                                }

                                                try {

                                                    locationId = locationIds.get(product.getUuidLocation());
                                                } catch (NullPointerException e) {
                                                    if (!locationDaoOpened) {
                                                        locationDao = new LocationDao(context);
                                                        locationDao.openWritable();
                                                        locationDaoOpened = true;
                                                    }
                                                    locationId = locationDao.getDefaultId();
                                                }

                                                try {
                                                    unitId = unitIds.get(product.getUuidUnit());
                                                } catch (NullPointerException e) {
                                                    if (!unitDaoOpened) {
                                                        unitDao = new UnitDao(context);
                                                        unitDao.open();
                                                        unitDaoOpened = true;
                                                    }
                                                    unitId = unitDao.getDefaultUnitId();
                                                }

                                                if (!TextUtils.isEmpty(product.getUuidShopping())) {
                                                    try {
                                                        shoppingId = shoppingIds.get(product.getUuidShopping());
                                                    } catch (NullPointerException e) {
                                                        //unknown shopping list, keep the default id
                                                    }
                                                }

                                                product.setCategoryId(categoryId);
                                                product.setLocationId(locationId);
                                                product.setUnitId(unitId);
                                                product.setShoppingId(shoppingId);

                                                // Rows updated by uuid are counted as updated
                                                // products in the notification. Inserted rows are
                                                // counted as new products and first get the
                                                // notification settings.
                                                if (productDao.updateProductByUuid(product) == 0) {
                                                    //prevents multiple queries
                                                    if (!prefsLoaded) {
                                                        //load default values
                                                        if (preferences.getBoolean("notification_expiry", true)) {
                                                            notifyExpiry = 1;
                                                        }
                                                        if (preferences.getBoolean("notification_opened", true)) {
                                                            notifyOpened = 1;
                                                        }
                                                        // A stored value that is not an integer makes
                                                        // parseInt throw NumberFormatException. The
                                                        // RuntimeException catch then ends the transaction
                                                        // and rethrows.
                                                        expiryDays = Integer.parseInt(preferences.getString("notification_expiry_nb_days", "4"));
                                                        openedDays = Integer.parseInt(preferences.getString("notification_opened_nb_days", "2"));
                                                        prefsLoaded = true;
                                                    }
                                                    product.setNotificationExpiry(notifyExpiry);
                                                    product.setNotificationExpiryNbDays(expiryDays);
                                                    product.setNotificationOpen(notifyOpened);
                                                    product.setNotificationOpenNbDays(openedDays);
                                                    long productId = productDao.insertProduct(product);
                                                    // The new product's id is recorded so that a
                                                    // historic for it, in this or a later segment, can
                                                    // find it by uuid.
                                                    productGroupShoppingIds.put(product.getUuid(), productId);
                                                    shoppingNames.add(product.getName());
                                                } else {
                                                    sharedShoppingNames.add(product.getName());
                                                }
                                            } else {
                                                // A deleted product is found by its uuid and removed
                                                // by its local id.
                                                long productId = productDao.getIdByUuid(product.getUuid());
                                                productDao.deleteProduct(productId);
                                            }
                                        }
                                    }
                                }
                                //check if product list shared exists
                                if (data.getProductListShared() != null && data.getProductListShared().size() > 0) {
                                    if (!productDaoOpened) {
                                        productDao = new ProductDao(context);
                                        productDao.openWritableDatabase();
                                        productDaoOpened = true;
                                    }
                                    ProductListShared productListShared;
                                    for (Iterator iterator = data.getProductListShared().iterator(); iterator.hasNext(); ) {
                                        productListShared = (ProductListShared) iterator.next();
                                        // A shared product needs both a name and a shopping list
                                        // uuid. When a product is new to this device, its buy date
                                        // is set to the current local time in the pattern
                                        // yyyy-MM-dd HH:mm:ss.
                                        if (!TextUtils.isEmpty(productListShared.getName()) &&
                                                !TextUtils.isEmpty(productListShared.getUuidShopping())) {
                                            try {
                                                // The shopping uuid is looked up before the deleted
                                                // flag is checked, so even a deletion needs its list
                                                // to be known locally.
                                                productListShared.setShoppingId(shoppingIds.get(productListShared.getUuidShopping()));
                                                if (productListShared.getIsDeleted() == 0) {
                                                    if (productDao.updateSharedProductByUuid(productListShared) == 0) {
                                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                        productListShared.setDateBuy(simpleDateFormat.format(Calendar.getInstance().getTime()));
                                                        productDao.insertSharedProduct(productListShared);
                                                    }
                                                } else {
                                                    long productId = productDao.getIdByUuid(productListShared.getUuid());
                                                    productDao.deleteProduct(productId);
                                                }
                                            } catch (NullPointerException e) {
                                                //unknown shopping list, the product is skipped
                                            }
                                        }
                                    }
                                }
                                //check if preset exists
                                if (data.getPreset() != null && data.getPreset().size() > 0) {
                                    if (!presetDaoOpened) {
                                        presetDao = new PresetDao(context);
                                        presetDao.openWritableDatabase();
                                        presetDaoOpened = true;
                                    }
                                    for (Preset preset : data.getPreset()) {
                                        // Presets need the same four fields as products, and their
                                        // uuids resolve to local ids with the same default
                                        // fallbacks.
                                        if (!TextUtils.isEmpty(preset.getName()) && !TextUtils.isEmpty(preset.getUuidCategory()) &&
                                                !TextUtils.isEmpty(preset.getUuidLocation()) &&
                                                !TextUtils.isEmpty(preset.getUuidUnit())) {
                                            if (preset.getIsDeleted() == 0) {
                                                long categoryId, locationId, unitId;
                                                try {
                                                    categoryId = categoryIds.get(preset.getUuidCategory());
                                                } catch (NullPointerException e) {
                                                    if (!categoryDaoOpened) {
                                                        categoryDao = new CategoryDao(context);
                                                        categoryDao.open();
                                                        categoryDaoOpened = true;
                                                    }
                                                    categoryId = categoryDao.getDefaultId();
                                                }
                                                try {
                                                    locationId = locationIds.get(preset.getUuidLocation());
                                                } catch (NullPointerException e) {
                                                    if (!locationDaoOpened) {
                                                        locationDao = new LocationDao(context);
                                                        locationDao.openWritable();
                                                        locationDaoOpened = true;
                                                    }
                                                    locationId = locationDao.getDefaultId();
                                                }
                                                try {
                                                    unitId = unitIds.get(preset.getUuidUnit());
                                                } catch (NullPointerException e) {
                                                    if (!unitDaoOpened) {
                                                        unitDao = new UnitDao(context);
                                                        unitDao.open();
                                                        unitDaoOpened = true;
                                                    }
                                                    unitId = unitDao.getDefaultUnitId();
                                                }
                                                preset.setCategoryId(categoryId);
                                                preset.setLocationId(locationId);
                                                preset.setUnitId(unitId);
                                                //check if preset name doesn't already exists
                                                if (presetDao.updatePresetByUuid(preset) == 0 && presetDao.countPresetsByName(preset.getName()) < 1) {
                                                    presetDao.insertPresetFromModel(preset);
                                                }
                                            } else {
                                                // A deleted preset is looked up by its uuid and
                                                // removed by its id.
                                                long presetId = presetDao.getPresetIdByUuid(preset.getUuid());
                                                presetDao.deletePreset(presetId);
                                            }
                                        }
                                    }
                                }
                                //check if historic exists
                                if (data.getHistoric() != null && data.getHistoric().size() > 0) {
                                    // The map is filled from the whole product table the first
                                    // time a historic segment is met, so historics of stored
                                    // products and of products inserted in this sync resolve.
                                    if (!allProductsMapped) {
                                        ArrayList<Product> products = new ArrayList<>(productDao.getAllProducts());
                                        for (int i = 0; i < products.size(); i++) {
                                            productGroupShoppingIds.put(products.get(i).getUuid(), products.get(i).getIdProduct());
                                        }
                                        allProductsMapped = true;
                                    }
                                    for (Iterator iterator = data.getHistoric().iterator(); iterator.hasNext(); ) {
                                        historic = (Historic) iterator.next();
                                        // A historic without a product uuid is skipped, whatever
                                        // its deleted flag.
                                        if (!TextUtils.isEmpty(historic.getUuidProduct())) {
                                            if (!historicDaoOpened) {
                                                historicDao = new HistoricDao(context);
                                                historicDao.open();
                                                historicDaoOpened = true;
                                            }
                                            if (historic.getIsDeleted() == 0) {
                                                try {
                                                    // Existing historic rows for the product are deleted
                                                    // first. The incoming historic is then written by
                                                    // update, or by insert when update changes no rows.
                                                    long productId = productGroupShoppingIds.get(historic.getUuidProduct());
                                                    //delete historic items if productID exists
                                                    historicDao.deleteByProduct(productId);
                                                    if (historicDao.update(historic, productId) == 0) {
                                                        historicDao.insert(historic, productId);
                                                    }
                                                } catch (NullPointerException e) {
                                                    //error no product exists, historic is useless
                                                    continue;
                                                }
                                            } else {
                                                // A deleted historic is removed through its uuid.
                                                long historicId = historicDao.getIdByUuid(historic.getUuid());
                                                historicDao.deleteById(historicId);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Runs after the data pass and before any upload, so uploads never send rows
                    // that point to missing defaults, and the products reassigned by
                    // ensureDefaults are flagged for upload.
                    ensureDefaults();
                    // Without the init flag, only changed rows are uploaded. With it, everything
                    // is uploaded only when the server timestamp is "0". For example, sendInitData
                    // true with timestamp "1700" uploads nothing in this sync.
                    if (!sendInitData) {
                        uploadChanges();
                    } else if (!TextUtils.isEmpty(timestamp) && timestamp.equals("0")) {
                        uploadAll();
                    }
                } else {
                    // serverError makes the final broadcast report status 3 whatever the code.
                    // Code 1 still uploads, and it forces a full upload when the returned
                    // timestamp is "0".
                    int errorCode = responseSync.getErrorCode();
                    serverError = true;
                    if (errorCode == 1) {
                        timestamp = responseSync.getTimestamp();
                        if (timestamp.equals("0")) {
                            sendInitData = true;
                        }
                        if (!sendInitData) {
                            uploadChanges();
                        } else {
                            uploadAll();
                        }
                    } else if (errorCode == 2 || errorCode == 3) {
                        // Codes 2 and 3 broadcast status 2 here when a snack bar was asked for.
                        // The same intent is then sent again at the end with status 3.
                        if (displaySnackBar) {
                            intent.putExtra("SYNCING_STATUS", 2);
                            context.sendBroadcast(intent);
                        }
                    } else if (errorCode == 5) {
                        //the account is no longer valid: remove it and the local shared data
                        AccountManager systemAccountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
                        // Code 5 removes the app's account used for this sync, then deletes
                        // users, invites, messages, and every shared list with its products.
                        // Non-shared data is kept.
                        systemAccountManager.removeAccount(accounts[0], null, null);
                        // Removes users, invites and messages. getSharedIds then gives the
                        // shopping row ids of the shared lists, and each list is deleted together
                        // with its products.
                        userDao.deleteAll();
                        ListInviteDao listInviteDao = new ListInviteDao(context);
                        listInviteDao.openWritable();
                        listInviteDao.deleteAll();
                        MessageDao messageDao = new MessageDao(context);
                        messageDao.openWritable();
                        messageDao.deleteAll();
                        sharedListIds = shoppingDao.getSharedIds();
                        if (sharedListIds.size() > 0) {
                            ProductDao sharedProductDao = new ProductDao(context);
                            sharedProductDao.openWritableDatabase();
                            for (Long sharedListId : sharedListIds) {
                                long shoppingId = sharedListId;
                                shoppingDao.deleteById(shoppingId);
                                sharedProductDao.deleteByShopping(shoppingId);
                            }
                        }
                        // Opening this notification starts MainActivity with the redirect extra
                        // "sync". FLAG_UPDATE_CURRENT lets a later intent with the same request
                        // code replace these extras.
                        Intent resultIntent = new Intent(context, MainActivity.class);
                        resultIntent.putExtra("redirect", "sync");
                        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        //notification builder: content intent, small icon, large icon, title, auto cancel, text, style, priority
                        NotificationCompat.Builder disconnectNotif = new NotificationCompat.Builder(context, "default");
                        disconnectNotif.setContentIntent(mainPendingIntent);
                        disconnectNotif.setSmallIcon(R.drawable.ic_refresh);
                        disconnectNotif.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher));
                        disconnectNotif.setContentTitle(context.getString(R.string.notif_disconnect_title, user.getEmail()));
                        disconnectNotif.setAutoCancel(true);
                        disconnectNotif.setContentText(context.getString(R.string.notif_disconnect));
                        NotificationCompat.BigTextStyle disconnectTextStyle = new NotificationCompat.BigTextStyle();
                        disconnectTextStyle.bigText(context.getString(R.string.notif_disconnect));
                        disconnectNotif.setStyle(disconnectTextStyle);
                        disconnectNotif.setPriority(NotificationCompat.PRIORITY_DEFAULT);
                        NotificationManager disconnectManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The channel id "default" must exist on API level 26 and above, or the
                        // notification is not shown. The vibration pattern waits 0 ms, vibrates
                        // 100 ms, pauses 50 ms and vibrates 100 ms.
                        if (apiVersion >= Build.VERSION_CODES.O) {
                            CharSequence name = context.getString(R.string.auto_sync);
                            NotificationChannel channel = new NotificationChannel("default", name, NotificationManager.IMPORTANCE_DEFAULT);
                            channel.enableLights(true);
                            channel.setLightColor(Color.GREEN);
                            channel.enableVibration(true);
                            channel.setVibrationPattern(new long[]{0, 100, 50, 100});
                            disconnectManager = context.getSystemService(NotificationManager.class);
                            disconnectManager.createNotificationChannel(channel);
                        }
                        // Notification id 4 is separate from id 3, which is used by the data
                        // notification below, so the two can be shown at the same time.
                        disconnectManager.notify(4, disconnectNotif.build());
                    }
                }
                // Runs for success and error responses alike. Each message is acted on by its code
                // and then stored or updated by its server message id.
                if (messageServers.size() > 0) {
                    MessageDao messageDao = new MessageDao(context);
                    messageDao.openWritable();
                    shoppingDao.open();
                    for (MessageServer messageServer : messageServers) {
                        // Set for codes 4 and 5 when the list's group has no local list with a
                        // name. A message set this way is not inserted as new, though an existing
                        // stored copy is still updated.
                        boolean scanDone = false;
                        switch (messageServer.getCode()) {
                            case 1:
                                //invite to an inventory
                                sharedNotificationStrings.add(context.getString(R.string.notif_invite_inventory, messageServer.getNameFrom()));
                                break;

                            case 2:
                                //invite to a shared list
                                sharedNotificationStrings.add(context.getString(R.string.notif_invite_list_shared, messageServer.getNameFrom(), messageServer.getShpListName()));
                                break;

                            // When the list is found, its name is copied onto the message, and the
                            // list, its products, its invites and its group's messages are deleted
                            // before the notification line is added.
                            case 4:
                                //shopping deleted by user
                                Shopping shopping = shoppingDao.getByListGroup(messageServer.getListGroupId());
                                if (!TextUtils.isEmpty(shopping.getName())) {
                                    long deletedShoppingId = shopping.getIdShopping();
                                    messageServer.setShpListName(shopping.getName());
                                    shoppingDao.deleteById(deletedShoppingId);
                                    if (!productDaoOpened) {
                                        productDao = new ProductDao(context);
                                        productDao.openWritableDatabase();
                                    }
                                    productDao.deleteShoppingProducts(deletedShoppingId);
                                    ListInviteDao listInviteDao4 = new ListInviteDao(context);
                                    listInviteDao4.openWritable();
                                    listInviteDao4.deleteByShoppingId(deletedShoppingId);
                                    messageDao.deleteByListGroupId(messageServer.getListGroupId());
                                    sharedNotificationStrings.add(context.getString(R.string.notif_shopping_list_deleted, shopping.getName(), messageServer.getNameFrom()));
                                } else {
                                    scanDone = true;
                                }
                                break;

                            // The leaving user's messages for this group are removed. A
                            // notification line is added only when the list is still known
                            // locally.
                            case 5:
                                //user left shopping list
                                messageDao.deleteByListGroupIdAndEmail(messageServer.getListGroupId(), messageServer.getEmailFrom());
                                Shopping shopping1 = shoppingDao.getByListGroup(messageServer.getListGroupId());
                                if (!TextUtils.isEmpty(shopping1.getName())) {
                                    sharedNotificationStrings.add(context.getString(R.string.notif_left_shopping_list, messageServer.getNameFrom(), shopping1.getName()));
                                } else {
                                    scanDone = true;
                                }
                                break;
                            // Unlike code 4, there is no name check here. The list of that group
                            // is deleted together with its products, invites and messages.
                            case 6:
                                //kicked user from shopping list shared
                                long shoppingId = shoppingDao.getByListGroup(messageServer.getListGroupId()).getIdShopping();
                                shoppingDao.deleteById(shoppingId);
                                if (!productDaoOpened) {
                                    productDao = new ProductDao(context);
                                    productDao.openWritableDatabase();
                                }
                                productDao.deleteShoppingProducts(shoppingId);
                                ListInviteDao listInviteDao = new ListInviteDao(context);
                                listInviteDao.openWritable();
                                listInviteDao.deleteByShoppingId(shoppingId);
                                messageDao.deleteByListGroupId(messageServer.getListGroupId());
                                sharedNotificationStrings.add(context.getString(R.string.notif_kicked_from_shopping_list, messageServer.getNameFrom(), messageServer.getShpListName()));
                                break;

                            // The joining user is added as an invite on the local list unless
                            // countInvite finds an identical one.
                            case 7:
                                //Another user accepted to join shopping list shared
                                Shopping shopping2 = shoppingDao.getByListGroup(messageServer.getListGroupId());
                                ListInviteDao listInviteDao2 = new ListInviteDao(context);
                                listInviteDao2.openWritable();
                                //check if listinvite doesn't already exists
                                if (listInviteDao2.countInvite(messageServer.getNameFrom(), messageServer.getEmailFrom(), shopping2.getIdShopping(),
                                        messageServer.getListGroupId(), messageServer.getListInviteId(), messageServer.getUserServerId()) == 0) {
                                    listInviteDao2.insertInvite(messageServer.getNameFrom(), messageServer.getEmailFrom(), shopping2.getIdShopping(),
                                            messageServer.getListGroupId(), messageServer.getUserServerId());
                                }
                                sharedNotificationStrings.add(context.getString(R.string.notif_join_shopping_list, messageServer.getNameFrom(), shopping2.getName()));
                                break;

                            // The sender name is cleared before the message is stored, and the
                            // notification refers to the user by email. The invite is deleted by
                            // its server id.
                            case 8:
                                //Another user refused to join the list shared
                                messageServer.setNameFrom("");
                                Shopping shopping3 = shoppingDao.getByListGroup(messageServer.getListGroupId());
                                sharedNotificationStrings.add(context.getString(R.string.notif_refuse_shopping_list, messageServer.getEmailFrom(), shopping3.getName()));
                                ListInviteDao listInviteDao3 = new ListInviteDao(context);
                                listInviteDao3.openWritable();
                                listInviteDao3.deleteByServerId(messageServer.getListInviteId());
                                break;

                            case 14:
                                //user kicked from inventory
                                sharedNotificationStrings.add(context.getString(R.string.notif_removed_from_inventory, messageServer.getNameFrom()));
                                break;

                            // The user who left is removed by email, along with that user's
                            // messages for the group.
                            case 15:
                                //user left inventory voluntarily
                                userDao.useWritableDatabase();
                                userDao.deleteByEmail(messageServer.getEmailFrom());
                                messageDao.deleteByGroupIdAndEmail(messageServer.getGroupId(), messageServer.getEmailFrom());
                                sharedNotificationStrings.add(context.getString(R.string.notif_left_inventory, messageServer.getNameFrom()));
                                break;

                            // Messages of the group and every user except the current one are
                            // deleted, and the current user is then set to the given group only.
                            case 16:
                                //user kicked from inventory
                                sendInitData = true;
                                messageDao.deleteByGroupId(messageServer.getGroupId());
                                userDao.useWritableDatabase();
                                userDao.deleteNonCurrent();
                                userDao.updateCurrentGroupOnly(messageServer.getGroupId());
                                sharedNotificationStrings.add(context.getString(R.string.notif_kicked_from_inventory, messageServer.getNameFrom()));
                                break;

                            case 17:
                                //another user joining the inventory
                                sharedNotificationStrings.add(context.getString(R.string.notif_join_inventory, messageServer.getNameFrom()));
                                new UserDao(context).useWritableDatabase();
                                // The joining user is updated by email, or inserted with its
                                // server id when no row matches.
                                if (userDao.updateUserByEmailSynced(messageServer.getNameFrom(), messageServer.getEmailFrom(), messageServer.getUserServerId()) == 0) {
                                    userDao.insertUserWithServerId(messageServer.getNameFrom(), messageServer.getEmailFrom(), messageServer.getUserServerId());
                                }
                                break;

                            case 18:
                                //user refused to join the inventory
                                messageServer.setNameFrom("");
                                sharedNotificationStrings.add(context.getString(R.string.notif_refuse_inventory, messageServer.getEmailFrom()));
                                break;

                            // A message addressed to the current user's email makes the current
                            // user join the group as manager. Any other recipient only produces a
                            // line naming the sender.
                            case 19:
                                //new manager promotion
                                if (messageServer.getEmailTo().equals(user.getEmail())) {
                                    userDao.useWritableDatabase();
                                    userDao.updateCurrentGroup(messageServer.getGroupId());
                                    sharedNotificationStrings.add("- " + context.getString(R.string.notif_you_new_manager));
                                } else {
                                    sharedNotificationStrings.add(context.getString(R.string.notif_new_manager, messageServer.getNameFrom()));
                                }
                                break;

                            case 20:
                                //re initialise user data sync
                                sharedNotificationStrings.add(context.getString(R.string.notif_reinit_group_data, messageServer.getNameFrom()));
                                break;
                        }
                        // updateByMessageServerId returns the number of rows changed. When it is 0
                        // and the message was not skipped, the message is inserted and keeps the
                        // new local id.
                        if (messageDao.updateByMessageServerId(messageServer) == 0 && !scanDone) {
                            messageServer.setIdMessageServer(messageDao.insert(messageServer));
                        }
                    }
                }
                // The preference defaults to true, so notifications are shown unless the user
                // turned them off.
                if (preferences.getBoolean("notification_auto_sync", true)) {
                    //check if user can receive new notifications
                    if (shoppingNames.size() > 0 || (sharedShoppingNames.size() > 0 || sharedNotificationStrings.size() > 0)) {
                        Intent resultIntent = new Intent(context, MainActivity.class);
                        // The redirect is added whenever there is at least one message and both
                        // product name sets are empty.
                        if (sharedNotificationStrings.size() > 0 && (shoppingNames.size() == 0 && sharedShoppingNames.size() == 0)) {
                            //redirect to synchronized component if the user receive only notifications
                            resultIntent.putExtra("redirect", "sync");
                        }
                        final int CONTENT_REQUEST = 0;
                        PendingIntent mainPendingIntent = PendingIntent.getActivity(context, CONTENT_REQUEST, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Message lines come first, then new product names, then updated ones.
                        // HashSet iteration order is unspecified, so both the lines and the names
                        // can appear in any order.
                        for (String s : sharedNotificationStrings) {
                            notificationText.append(s).append("\n");
                        }
                        // The string resource changes with the count: for example, 3 names use the
                        // plural string and 1 name uses the singular string.
                        if (shoppingNames.size() > 1) {
                            notificationText.append(context.getString(R.string.notif_nb_new_products, shoppingNames.size())).append(" :\n");
                        } else if (shoppingNames.size() == 1) {
                            notificationText.append(context.getString(R.string.notif_nb_new_product, shoppingNames.size())).append(" :\n");
                        }
                        // Names are joined with ",\n" except the last one. For example, {"Milk",
                        // "Eggs"} gives "Milk,\nEggs\n", in set order.
                        int loopCount = 0;
                        for (String s : shoppingNames) {
                            if (loopCount != shoppingNames.size() - 1) {
                                notificationText.append(s).append(",\n");
                            } else {
                                notificationText.append(s).append("\n");
                            }
                            loopCount++;
                        }
                        if (sharedShoppingNames.size() > 1) {
                            notificationText.append(context.getString(R.string.notif_nb_updated_products, sharedShoppingNames.size())).append(" :\n");
                        } else if (sharedShoppingNames.size() == 1) {
                            notificationText.append(context.getString(R.string.notif_nb_updated_product, sharedShoppingNames.size())).append(" :\n");
                        }
                        loopCount = 0;
                        for (String s : sharedShoppingNames) {
                            if (loopCount != sharedShoppingNames.size() - 1) {
                                notificationText.append(s).append(",\n");
                            } else {
                                notificationText.append(s).append("\n");
                            }
                            loopCount++;
                        }
                        //notification builder: content intent, small icon, large icon, auto cancel, defaults, text, style, priority
                        NotificationCompat.Builder sharedListNotif = new NotificationCompat.Builder(context, "default");
                        sharedListNotif.setContentIntent(mainPendingIntent);
                        sharedListNotif.setSmallIcon(R.drawable.ic_refresh);
                        sharedListNotif.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                                R.mipmap.ic_launcher));
                        sharedListNotif.setAutoCancel(true);
                        // DEFAULT_ALL turns on the default sound, vibration and lights for this
                        // notification.
                        sharedListNotif.setDefaults(NotificationCompat.DEFAULT_ALL);
                        sharedListNotif.setContentText(notificationText.toString());
                        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                        bigTextStyle.bigText(notificationText.toString());
                        sharedListNotif.setStyle(bigTextStyle);
                        sharedListNotif.setPriority(NotificationCompat.PRIORITY_DEFAULT);

                        // Titles by case: 1 message and no products gives message_received; 2 or
                        // more messages and no products gives messages_received; 0 messages, 1 new
                        // and 0 updated products gives product_received; anything else, such as 1
                        // message plus 1 product, gives notif_new_data.
                        if (sharedNotificationStrings.size() == 1 && (shoppingNames.size() == 0 && sharedShoppingNames.size() == 0)) {
                            sharedListNotif.setContentTitle(context.getString(R.string.message_received));
                        } else if (sharedNotificationStrings.size() > 1 && (shoppingNames.size() == 0 && sharedShoppingNames.size() == 0)) {
                            sharedListNotif.setContentTitle(context.getString(R.string.messages_received));
                        } else if (sharedNotificationStrings.size() == 0 && (shoppingNames.size() == 1 && sharedShoppingNames.size() == 0)) {
                            sharedListNotif.setContentTitle(context.getString(R.string.product_received));
                        } else {
                            sharedListNotif.setContentTitle(context.getString(R.string.notif_new_data));
                        }

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        // The same "default" channel as the disconnect notification. Creating a
                        // channel that already exists does not change its importance or its lights
                        // and vibration settings.
                        if (apiVersion >= Build.VERSION_CODES.O) {
                            int importance = NotificationManager.IMPORTANCE_DEFAULT;

                            CharSequence name = context.getString(R.string.auto_sync);
                            String description = "default";

                            NotificationChannel channel = new NotificationChannel(description, name, importance);

                            channel.enableLights(true);
                            channel.setLightColor(Color.GREEN);
                            channel.enableVibration(true);
                            channel.setVibrationPattern(new long[]{0, 100, 50, 100});
                            notificationManager.createNotificationChannel(channel);
                        }

                        final int NOTIFICATION_ID = 3;
                        notificationManager.notify(NOTIFICATION_ID, sharedListNotif.build());
                    }
                }
                // The stored value becomes the ts parameter of the next sync. Nothing is stored
                // when the timestamp is empty.
                if (!TextUtils.isEmpty(timestamp)) {
                    userDao.updateLastSync(user.getIdUser(), String.valueOf(timestamp));
                }
                // Marking the transaction successful before ending it commits everything written
                // since beginTransaction, including the uploads' flag resets made through the same
                // database.
                userDao.setTransactionSuccessful();
                userDao.endTransaction();
            }
            //send an integer that states if there was a server error (3), a normal sync (1) or a re init (4)
            if (serverError) {
                intent.putExtra("SYNCING_STATUS", 3);
            } else if (!reInit) {
                intent.putExtra("SYNCING_STATUS", 1);
            } else {
                intent.putExtra("SYNCING_STATUS", 4);
            }
            this.context.sendBroadcast(intent);
        } catch (IOException | JsonSyntaxException e) {
            if (didSyncData) {
                userDao.endTransaction();
            }
            if (displaySnackBar) {
                intent.putExtra("SYNCING_STATUS", 2);
                context.sendBroadcast(intent);
            }
        } catch (RuntimeException e) {
            if (didSyncData) {
                userDao.endTransaction();
            }
            throw e;
        } finally {
            // Disconnects the connection currently held in the field, which is the last upload
            // request when an upload ran.
            connection.disconnect();
        }
    }

    /**
     * Restores the default shopping list, category, location and unit whenever none exists. For
     * category, location and unit it also points every product at the new default and sets
     * is_updated to 1, so the next change upload sends them. A DAO default id of 0 means no
     * default was found.
     */
    public final void ensureDefaults() {
        BestBeforeDbHelper helper = BestBeforeDbHelper.getInstance(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Queries the shopping table directly for a row that is default and not deleted, and reads
        // its id. An empty cursor gives 0.
        Cursor cursor = shoppingDao.database.query("shopping", new String[]{"_id"}, "is_default=1 AND is_deleted!=1", null, null, null,
                null);
        long defaultShoppingId = cursor.moveToFirst() ? cursor.getLong(cursor.getColumnIndex("_id")) : 0L;
        cursor.close();
        // With no default list, every shopping row is deleted before the helper inserts the
        // default data, so the restored default is the only list.
        if (defaultShoppingId == 0L) {
            shoppingDao.deleteAll();
            helper.insertShopping(db);
        }
        if (!categoryDaoOpened) {
            categoryDao = new CategoryDao(context);
            categoryDao.open();
            categoryDaoOpened = true;
        }
        if (categoryDao.getDefaultId() == 0L) {
            categoryDao.deleteAll();
            helper.insertCategories(db);
            long categoryDefaultId = categoryDao.getDefaultId();
            //move every product to the new default category
            ContentValues values = new ContentValues();
            values.put("category_id", categoryDefaultId);
            values.put("is_updated", 1);
            // A null where clause updates every row of the product table, whatever category the
            // product had before.
            productDao.db.update("product", values, null, null);
        }
        if (!locationDaoOpened) {
            locationDao = new LocationDao(context);
            locationDao.openWritable();
            locationDaoOpened = true;
        }
        if (locationDao.getDefaultId() == 0L) {
            locationDao.deleteAll();
            // The default locations need a home id, so a default home is found, or created first
            // when homeDao returns 0.
            if (!homeDaoOpened) {
                homeDao = new HomeDao(context);
                homeDao.openWritable();
                homeDaoOpened = true;
        }
            long homeDefaultId = homeDao.getDefaultId();
            if (homeDefaultId == 0L) {
                homeDao.deleteAll();
                helper.insertHome(db);
                homeDefaultId = homeDao.getDefaultId();
            }
            // The default locations are created under the default home, and their new default id
            // is then read back for the products.
            helper.insertLocations(db, homeDefaultId);
            long locationDefaultId = locationDao.getDefaultId();
            //move every product to the new default location
            ContentValues values = new ContentValues();
            values.put("location_id", locationDefaultId);
            values.put("is_updated", 1);
            productDao.db.update("product", values, null, null);
        }
        if (!unitDaoOpened) {
            unitDao = new UnitDao(context);
            unitDao.open();
            unitDaoOpened = true;
        }
        // Same pattern for units: all units are cleared, the defaults are inserted, and every
        // product is set to the new default unit and flagged.
        if (unitDao.getDefaultUnitId() == 0L) {
            unitDao.deleteAll();
            helper.insertUnits(db);
            long unitDefaultId = unitDao.getDefaultUnitId();
            //move every product to the new default unit
            ContentValues values = new ContentValues();
            values.put("unit_id", unitDefaultId);
            values.put("is_updated", 1);
            productDao.db.update("product", values, null, null);
        }
    }

    /**
     * This builds the local id to uuid maps used to put uuids on uploaded rows. uploadChanges
     * rebuilds them before use, since the data pass or ensureDefaults may have inserted rows.
     */
    private void initListsMaps() {
        mapLoader = new DataHelper(context);
        objUtilMap = mapLoader.getObjUtilMap(context);
        categoryUuids = new SimpleArrayMap<>();
        locationUuids = new SimpleArrayMap<>();
        unitUuids = new SimpleArrayMap<>();
        shoppingUuids = new SimpleArrayMap<>();
        // Only id to uuid directions are built here, since uploads start from local ids. The uuid
        // to id maps exist only in the data pass.
        for (CategoryMap categoryMap : objUtilMap.getCategory()) {
            categoryUuids.put(categoryMap.getIdCategory(), categoryMap.getUuid());
        }
        for (LocationMap locationMap : objUtilMap.getLocation()) {
            locationUuids.put(locationMap.getIdLocation(), locationMap.getUuid());
        }
        for (UnitMap unitMap : objUtilMap.getUnit()) {
            unitUuids.put(unitMap.getIdUnit(), unitMap.getUuid());
        }
        for (ShoppingMap shoppingMap : objUtilMap.getShopping()) {
            shoppingUuids.put(shoppingMap.getIdShopping(), shoppingMap.getUuid());
        }
    }

    /**
     * Sends the rows flagged as updated to update.php and clears those flags only after a response
     * with success 1. Shared lists and their products are excluded from that body and collected
     * per list group, and when any of them changed they are sent through postSharedLists. Non-200
     * responses, success values other than 1 and IOExceptions leave every flag set, so the same
     * rows are sent again in the next sync. A JsonSyntaxException from parsing the response is not
     * caught here and reaches the catch in onPerformSync.
     */
    public final void uploadChanges() {

        try {
            // Cleared so the first uuid lookup below rebuilds the maps through initListsMaps, at
            // most once per call.
            objUtilMap = null;
            //method constants
            final String REQUEST_METHOD_POST = "POST";

            final int READ_TIMEOUT_LENGTH = 100000, CONNECTION_TIMEOUT_LENGTH = 50000;

            final boolean DO_INPUT = true, DO_OUTPUT = true;
            ObjToSync objToSync = new ObjToSync();
            ArrayList<Category> categoryList;
            ArrayList<Location> locationList;
            ArrayList<Home> homeList;
            ArrayList<Preset> presetList;
            ArrayList<Shopping> shoppingList;
            ArrayList<Shopping> updatedShoppingList;
            ArrayList<Historic> historicList;
            ArrayList<Product> productList;
            ArrayList<Product> sharedProductsList;
            ArrayList<Unit> unitList;
            // One entry per shared list, holding its group id and a ListShared that receives the
            // list row when it is flagged and the list's flagged products.
            ArrayList<ObjToSyncListShared> lstJsonToSendShd = new ArrayList<>();
            boolean productDataExists = false, categoryDataExists = false, locationDataExists = false, shoppingDataExists = false,
                    historicsDataExists = false, presetDataExists = false,
                    homeDataExists = false, unitDataExists = false;
            boolean sharedListsUpdated = false, sharedProductsUpdated = false;
            HashSet<Long> listGroupIds = new HashSet<>();//shopping ids of the shared lists
            SimpleArrayMap<Long, Long> lGroupIds = new SimpleArrayMap<>();//list group id by shopping id

            // While a list is being managed, categories, locations, units and homes are not
            // collected. Their flags are kept for a later sync.
            if (!isManagingList) {
                if (!categoryDaoOpened) {
                    categoryDao = new CategoryDao(context);
                    categoryDao.open();
                    categoryDaoOpened = true;
                }
                categoryList = new ArrayList<>(categoryDao.getUpdated());
                if (categoryList.size() > 0) {
                    //validate category json
                    objToSync.setCategory(categoryList);
                    categoryDataExists = true;
                }
                if (!locationDaoOpened) {
                    locationDao = new LocationDao(context);
                    locationDao.openWritable();
                    locationDaoOpened = true;
                }
                locationList = new ArrayList<>(locationDao.getUpdated());
                if (locationList.size() > 0) {
                    // A location's home uuid is found by matching its home id in the snapshot's
                    // homes. A location with no match keeps whatever uuid it already had.
                    if (objUtilMap == null) {
                        initListsMaps();
                    }
                    for (Location location : locationList) {
                        for (int i = 0; i < objUtilMap.getHome().size(); i++) {
                            if (objUtilMap.getHome().get(i).getIdHome() == location.getHomeId()) {
                                location.setUuidHome(objUtilMap.getHome().get(i).getUuid());
                                break;
                            }
                        }
                    }
                    objToSync.setLocation(locationList);
                    locationDataExists = true;
                }
                if (!unitDaoOpened) {
                    unitDao = new UnitDao(context);
                    unitDao.open();
                    unitDaoOpened = true;
                }
                unitList = new ArrayList<>(unitDao.getUpdatedUnits());
                if (unitList.size() > 0) {
                    //validate unit json
                    objToSync.setUnit(unitList);
                    unitDataExists = true;
                }
                if (!homeDaoOpened) {
                    homeDao = new HomeDao(context);
                    homeDao.openWritable();
                    homeDaoOpened = true;
                }
                homeList = new ArrayList<>(homeDao.getUpdated());
                if (homeList.size() > 0) {
                    //validate home json
                    objToSync.setHome(homeList);
                    homeDataExists = true;
                }
            }

            // Every list is read. Shared lists all get an entry here, and flagged non-shared lists
            // go into the main body.
            shoppingList = new ArrayList<>(shoppingDao.getAll());
            updatedShoppingList = new ArrayList<>();
            for (Iterator iterator = shoppingList.iterator(); iterator.hasNext(); ) {
                Shopping shopping = (Shopping) iterator.next();
                if (shopping.getIsShared() == 1L) {
                    listGroupIds.add(shopping.getIdShopping());
                    lGroupIds.put(shopping.getIdShopping(), shopping.getIdListGroup());
                    ListShared listShared = new ListShared();
                    ObjToSyncListShared lstShd = new ObjToSyncListShared();
                    // A shared list's row is attached only when flagged. An unflagged list keeps
                    // its entry so that its products can still be attached below.
                    if (shopping.getIsUpdated() == 1) {
                        listShared.setShopping(shopping);
                        sharedListsUpdated = true;
                    }
                    lstShd.setIdGrp(shopping.getIdListGroup());
                    lstShd.setLstShd(listShared);
                    lstJsonToSendShd.add(lstShd);
                } else if (shopping.getIsUpdated() == 1) {
                    updatedShoppingList.add(shopping);
                }
            }
            if (updatedShoppingList.size() > 0) {
                //validate listshopping json
                objToSync.setShopping(updatedShoppingList);
                shoppingDataExists = true;
            }

            if (!presetDaoOpened) {
                presetDao = new PresetDao(context);
                presetDao.openWritableDatabase();
                presetDaoOpened = true;
            }
            // Preset uuids come from the id maps. An id with no entry gives null, so that preset
            // is sent without that uuid.
            presetList = new ArrayList<>(presetDao.getUpdatedPresets());
            if (presetList.size() > 0) {
                if (objUtilMap == null) {
                    initListsMaps();
                }
                for (Preset preset : presetList) {
                    preset.setUuidCategory(categoryUuids.get(preset.getCategoryId()));

                    preset.setUuidLocation(locationUuids.get(preset.getLocationId()));

                    preset.setUuidUnit(unitUuids.get(preset.getUnitId()));
                }
                //validate preset json
                objToSync.setPreset(presetList);
                presetDataExists = true;
            }

            if (!productDaoOpened) {
                productDao = new ProductDao(context);
                productDao.openWritableDatabase();
                productDaoOpened = true;
            }
            productList = new ArrayList<>(productDao.getUpdatedProducts());
            sharedProductsList = new ArrayList<>();
            if (productList.size() > 0) {
                if (objUtilMap == null) {
                    initListsMaps();
                }

                //put the uuids on the products and move the products of shared lists apart
                for (int i = productList.size() - 1; i >= 0; i--) {
                    productList.get(i).setUuidCategory(categoryUuids.get(productList.get(i).getCategoryId()));

                    productList.get(i).setUuidLocation(locationUuids.get(productList.get(i).getLocationId()));

                    productList.get(i).setUuidUnit(unitUuids.get(productList.get(i).getUnitId()));

                    productList.get(i).setUuidShopping(shoppingUuids.get(productList.get(i).getShoppingId()));
                    // listGroupIds holds the shopping ids of the shared lists, so products on
                    // those lists leave the main body and wait for their list's entry.
                    if (listGroupIds.contains(productList.get(i).getShoppingId())) {
                        sharedProductsList.add(productList.get(i));
                        productList.remove(productList.get(i));
                    }
                }
                if (productList.size() > 0) {
                    objToSync.setProduct(productList);
                    productDataExists = true;
                }
                //assign selected products to a list shared
                for (int i2 = lstJsonToSendShd.size() - 1; i2 >= 0; i2--) {
                    //for each shared list
                    ArrayList<Product> productListShared = new ArrayList<>();
                    for (Product product : sharedProductsList) {
                        // Every product in sharedProductsList has a shopping id that is a key of
                        // lGroupIds, because both were filled from the same shared lists, so
                        // longValue never sees null. The product joins the entry whose group id
                        // matches.
                        if (lstJsonToSendShd.get(i2).getIdGrp() == lGroupIds.get(product.getShoppingId()).longValue()) {
                            productListShared.add(product);
                            sharedProductsUpdated = true;
                        }
                    }
                    if (productListShared.size() > 0) {
                        // toSharedList turns the product models into the shared product form
                        // placed in the entry.
                        lstJsonToSendShd.get(i2).getLstShd().setProduct(productDao.toSharedList(productListShared));
                    }
                    // An entry that ends up with no products is removed here, unless its
                    // shopping row was attached.
                    if (lstJsonToSendShd.get(i2).getLstShd().getProduct() == null && lstJsonToSendShd.get(i2).getLstShd().getShopping() == null) {
                        lstJsonToSendShd.remove(lstJsonToSendShd.get(i2));
                    }
                }
            } else {
                // With no flagged products at all, only entries whose list row was attached are
                // kept.
                for (Iterator<ObjToSyncListShared> iterator = lstJsonToSendShd.iterator(); iterator.hasNext(); ) {
                    ObjToSyncListShared listShared = iterator.next();
                    if (listShared.getLstShd().getShopping() == null) {
                        iterator.remove();
                    }
                }
            }

            // Historics are collected only outside list management. Each one gets the uuid of its
            // product by matching the product id over the whole product table.
            if (!isManagingList) {
                if (!historicDaoOpened) {
                    historicDao = new HistoricDao(context);
                    historicDao.open();
                    historicDaoOpened = true;
                }
                historicList = new ArrayList<>(historicDao.getUpdated());
                if (historicList.size() > 0) {
                    ArrayList<Product> products;
                    products = new ArrayList<>(productDao.getAllProducts());
                    //put the product uuid on the historic
                    for (Historic historic : historicList) {
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i).getIdProduct() == historic.getProductId()) {
                                historic.setUuidProduct(products.get(i).getUuid());
                                break;
                            }
                        }
                    }
                    //validate historic json
                    objToSync.setHistoric(historicList);
                    historicsDataExists = true;
                }
            }
            // The main body goes out only when at least one group of rows exists. With only shared
            // changes, the else branch goes straight to postSharedLists.
            if (homeDataExists ||
                    categoryDataExists ||
                    locationDataExists ||
                    unitDataExists ||
                    shoppingDataExists ||
                    presetDataExists ||
                    historicsDataExists ||
                    productDataExists) {
                String json = gson.toJson(objToSync);
                connection = null;
                // The body is JSON from Gson. getBytes uses the platform default charset, which is
                // UTF-8 on Android.
                URL url = new URL(context.getString(R.string.server_url) + "update.php");

                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(REQUEST_METHOD_POST);
                connection.setReadTimeout(READ_TIMEOUT_LENGTH);
                connection.setConnectTimeout(CONNECTION_TIMEOUT_LENGTH);
                connection.setDoInput(DO_INPUT);
                connection.setDoOutput(DO_OUTPUT);
                connection.setRequestProperty("Authorization", "Bearer " + authToken);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                requestStream = new BufferedOutputStream(connection.getOutputStream());
                requestStream.write(json.getBytes());
                requestStream.flush();
                final int HTTP_SUCCESS = 200;
                int responseCode = connection.getResponseCode();
                StringBuilder builder1 = new StringBuilder();
                // A non-200 status returns before any flag is cleared and before the shared lists
                // are posted.
                if (responseCode != HTTP_SUCCESS) {
                    return;
                }
                BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = r.readLine()) != null) {
                    builder1.append(line);
                }
                r.close();
                ResponseSync responseSync = gson.fromJson(builder1.toString(), ResponseSync.class);
                // The server must report success 1 before any flag is cleared. Otherwise the same
                // rows are sent again in the next sync.
                if (responseSync.getSuccess() != 1) {
                    return;
                }
                // Only the flags of the groups included in this body are cleared, so rows of a
                // group that was not sent keep their flags.
                if (productDataExists) {
                    productDao.resetUpdatedFlags();
                }
                if (categoryDataExists) {
                    categoryDao.clearUpdatedFlags();
                }
                if (!isManagingList) {
                    if (locationDataExists) {
                        locationDao.clearUpdatedFlags();
                    }
                    if (unitDataExists) {
                        unitDao.clearUpdatedFlags();
                    }
                }
                if (presetDataExists) {
                    presetDao.clearUpdatedFlags();
                }
                if (shoppingDataExists) {
                    shoppingDao.clearUpdatedFlags();
                }
                if (historicsDataExists) {
                    historicDao.clearUpdatedFlags();
                }
                if (homeDataExists) {
                    homeDao.clearUpdatedFlags();
                }
                // The shared lists go to their own endpoint only after the main body succeeded,
                // and only if a shared list or shared product was flagged.
                if (!sharedListsUpdated && !sharedProductsUpdated) {
                    return;
                }
            } else if (!sharedListsUpdated && !sharedProductsUpdated) {
                return;
            }
            postSharedLists(sharedListsUpdated, sharedProductsUpdated, lstJsonToSendShd);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the shared list entries as one JSON array to updatelist.php. After a 200 response with
     * success 1, it clears the product flags when products were sent and the is_updated flag of
     * every shared list row when lists were sent. Any other result leaves the flags set for the
     * next sync.
     */
    public final void postSharedLists(boolean listShared, boolean productsShared, List<ObjToSyncListShared> objToSyncListSharedList) {
        try {
            String json = gson.toJson(objToSyncListSharedList);
            connection = null;
            URL updateListUrl = new URL(context.getString(R.string.server_url) + "updatelist.php");
            connection = (HttpURLConnection) updateListUrl.openConnection();
            connection.setRequestMethod("POST");
            connection.setReadTimeout(100000);
            connection.setConnectTimeout(50000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Authorization", "Bearer " + authToken);
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            requestStream = new BufferedOutputStream(connection.getOutputStream());
            requestStream.write(json.getBytes());
            requestStream.flush();
            String response = "";
            int httpCode = connection.getResponseCode();
            if (httpCode == 200) {
                BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                while ((line = r.readLine()) != null) {
                    // Lines are joined without separators, since only the parsed JSON is needed.
                    response += line;
                }
                r.close();
                ResponseSync responseSync = gson.fromJson(response, ResponseSync.class);
                if (responseSync.getSuccess() == 1) {
                    if (productsShared) {
                        productDao.resetUpdatedFlags();
                    }
                    if (listShared) {
                        //clear the updated flag of the shared lists
                        ContentValues values = new ContentValues();
                        values.put("is_updated", Integer.valueOf(0));
                        // A direct update of the shopping table that clears the flag only on rows
                        // that are both flagged and shared. Flags of non-shared lists are left for
                        // the main upload.
                        shoppingDao.database.update("shopping", values, "is_updated=1 AND is_shared=1", null);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends every home, category, location, unit, non-shared shopping list, preset, product and
     * historic to update.php in one JSON body. Uuids are found by linear searches over the lists
     * read in this call rather than through the id maps. After success 1, the updated flags of the
     * groups sent are cleared. Shared lists and the products on them are left out.
     */
    public final void uploadAll() {
        try {
            ObjToSync objToSync = new ObjToSync();
            ArrayList<Category> categoryList;
            ArrayList<Location> locationList;
            ArrayList<Home> homeList;
            ArrayList<Unit> unitList;
            ArrayList<Preset> presetList;
            ArrayList<Shopping> shoppingList;
            ArrayList<Historic> historicList;
            ArrayList<Product> productList;
            boolean productDataExists = false, categoryDataExists = false, homeDataExists = false, locationDataExists = false, shoppingDataExists = false,
                    historicDataExists = false, presetDataExists = false, unitDataExists = false;

            if (!categoryDaoOpened) {
                categoryDao = new CategoryDao(context);
                categoryDao.open();
                categoryDaoOpened = true;
            }
            categoryList = new ArrayList<>(categoryDao.getAll());
            if (categoryList.size() > 0) {
                //validate category json
                objToSync.setCategory(categoryList);
                categoryDataExists = true;
            }
            if (!homeDaoOpened) {
                homeDao = new HomeDao(context);
                homeDao.openWritable();
                homeDaoOpened = true;
            }
            homeList = new ArrayList<>(homeDao.getAll());
            if (homeList.size() > 0) {
                //validate home json
                objToSync.setHome(homeList);
                homeDataExists = true;
            }
            if (!locationDaoOpened) {
                locationDao = new LocationDao(context);
                locationDao.openWritable();
                locationDaoOpened = true;
            }
            locationList = new ArrayList<>(locationDao.getAll());
            if (locationList.size() > 0) {
                // Each location gets its home's uuid by matching home ids in the homes read just
                // above.
                for (Location location : locationList) {
                    for (int i = 0; i < homeList.size(); i++) {
                        if (homeList.get(i).getIdHome() == location.getHomeId()) {
                            location.setUuidHome(homeList.get(i).getUuid());
                            break;
                        }
                    }
                }
                //validate location json
                objToSync.setLocation(locationList);
                locationDataExists = true;
            }

            if (!unitDaoOpened) {
                unitDao = new UnitDao(context);
                unitDao.open();
                unitDaoOpened = true;
            }
            unitList = new ArrayList<>(unitDao.getAllFullUnits());
            if (unitList.size() > 0) {
                //validate unit json
                objToSync.setUnit(unitList);
                unitDataExists = true;
            }

            shoppingList = new ArrayList<>(shoppingDao.getAll());
            HashSet<Long> listGroupIds = new HashSet<>();
            for (Iterator iterator = shoppingList.iterator(); iterator.hasNext(); ) {
                Shopping shopping = (Shopping) iterator.next();
                // Shared lists are removed from the upload, and their ids are kept so that their
                // products are skipped below.
                if (shopping.getIsShared() == 1L) {
                    listGroupIds.add(shopping.getIdShopping());
                    iterator.remove();
                }
            }
            if (shoppingList.size() > 0) {
                //validate listshopping json
                objToSync.setShopping(shoppingList);
                shoppingDataExists = true;
            }

            if (!presetDaoOpened) {
                presetDao = new PresetDao(context);
                presetDao.openWritableDatabase();
                presetDaoOpened = true;
            }
            presetList = new ArrayList<>(presetDao.getAllPresets());
            if (presetList.size() > 0) {
                //put category uuid on preset object
                for (Preset preset : presetList) {
                    for (int i = 0; i < categoryList.size(); i++) {
                        if (categoryList.get(i).getIdCategory() == preset.getCategoryId()) {
                            preset.setUuidCategory(categoryList.get(i).getUuid());
                            break;
                        }
                    }

                    //put location uuid on preset object
                    for (int i = 0; i < locationList.size(); i++) {
                        if (locationList.get(i).getIdLocation() == preset.getLocationId()) {
                            preset.setUuidLocation(locationList.get(i).getUuid());
                            break;
                        }
                    }

                    //put unit uuid on preset object
                    for (int i = 0; i < unitList.size(); i++) {
                        if (unitList.get(i).getIdUnit() == preset.getUnitId()) {
                            preset.setUuidUnit(unitList.get(i).getUuid());
                            break;
                        }
                    }
                }
                //validate preset json
                objToSync.setPreset(presetList);
                presetDataExists = true;
            }

            if (!productDaoOpened) {
                productDao = new ProductDao(context);
                productDao.openWritableDatabase();
                productDaoOpened = true;
            }
            productList = new ArrayList<>(productDao.getAllProducts());
            //put the category, location, unit and shopping uuid on the product object
            for (int i = productList.size() - 1; i >= 0; i--) {
                if (!listGroupIds.contains(productList.get(i).getShoppingId())) {
                    for (int i2 = 0; i2 < categoryList.size(); i2++) {
                        if (categoryList.get(i2).getIdCategory() == productList.get(i).getCategoryId()) {
                            productList.get(i).setUuidCategory(categoryList.get(i2).getUuid());
                            break;
                        }
                    }
                    //put location uuid on product object
                    for (int i2 = 0; i2 < locationList.size(); i2++) {
                        if (locationList.get(i2).getIdLocation() == productList.get(i).getLocationId()) {
                            productList.get(i).setUuidLocation(locationList.get(i2).getUuid());
                            break;
                        }
                    }

                    //put unit uuid on product object
                    for (int i2 = 0; i2 < unitList.size(); i2++) {
                        if (unitList.get(i2).getIdUnit() == productList.get(i).getUnitId()) {
                            productList.get(i).setUuidUnit(unitList.get(i2).getUuid());
                            break;
                        }
                    }

                    //put shopping uuid on product object
                    for (int i2 = 0; i2 < shoppingList.size(); i2++) {
                        if (shoppingList.get(i2).getIdShopping() == productList.get(i).getShoppingId()) {
                            productList.get(i).setUuidShopping(shoppingList.get(i2).getUuid());
                            break;
                        }
                    }
                } else {
                    productList.remove(i);
                }
            }
            if (productList.size() > 0) {
                objToSync.setProduct(productList);
                productDataExists = true;
            }
            if (!historicDaoOpened) {
                historicDao = new HistoricDao(context);
                historicDao.open();
                historicDaoOpened = true;
            }
            // Historics resolve their product uuid only among the products still in the upload
            // list. A historic whose product is on a shared list keeps whatever uuid it already
            // had.
            historicList = new ArrayList<>(historicDao.getAll());
            if (historicList.size() > 0) {
                //put the product uuid on the historic
                for (Historic historic : historicList) {
                    for (int i = 0; i < productList.size(); i++) {
                        if (productList.get(i).getIdProduct() == historic.getProductId()) {
                            historic.setUuidProduct(productList.get(i).getUuid());
                            break;
                        }
                    }
                }
                //validate historic json
                objToSync.setHistoric(historicList);
                historicDataExists = true;
            }

            // Nothing is sent when every table is empty.
            if (homeDataExists ||
                    categoryDataExists ||
                    locationDataExists ||
                    unitDataExists ||
                    shoppingDataExists ||
                    presetDataExists ||
                    historicDataExists ||
                    productDataExists) {
                String json = gson.toJson(objToSync);
                //method constants
                final String REQUEST_METHOD_POST = "POST";
                final int READ_TIMEOUT_LENGTH = 100000, CONNECTION_TIMEOUT_LENGTH = 50000;
                final boolean DO_INPUT = true, DO_OUTPUT = true;
                URL url = new URL(context.getString(R.string.server_url) + "update.php");
                connection = null;
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(REQUEST_METHOD_POST);
                connection.setReadTimeout(READ_TIMEOUT_LENGTH);
                connection.setConnectTimeout(CONNECTION_TIMEOUT_LENGTH);
                connection.setDoInput(DO_INPUT);
                connection.setDoOutput(DO_OUTPUT);
                connection.setRequestProperty("Authorization", "Bearer " + authToken);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                requestStream = new BufferedOutputStream(connection.getOutputStream());
                requestStream.write(json.getBytes());
                requestStream.flush();
                String response = "";
                final int HTTP_SUCCESS = 200;
                // Flags are cleared only after a 200 response whose body reports success 1. The
                // exceptions caught below are printed, and the flags stay set.
                if (connection.getResponseCode() == HTTP_SUCCESS) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    String line;
                    while ((line = r.readLine()) != null) {
                        response += line;
                    }
                    r.close();
                    ResponseSync responseSync = gson.fromJson(response, ResponseSync.class);
                    if (responseSync.getSuccess() == 1) {
                        if (productDataExists) {
                            productDao.resetUpdatedFlags();
                        }
                        if (categoryDataExists) {
                            categoryDao.clearUpdatedFlags();
                        }
                        if (locationDataExists) {
                            locationDao.clearUpdatedFlags();
                        }
                        if (unitDataExists) {
                            unitDao.clearUpdatedFlags();
                        }
                        if (presetDataExists) {
                            presetDao.clearUpdatedFlags();
                        }
                        if (shoppingDataExists) {
                            shoppingDao.clearUpdatedFlags();
                        }
                        if (historicDataExists) {
                            historicDao.clearUpdatedFlags();
                        }
                        if (homeDataExists) {
                            homeDao.clearUpdatedFlags();
                        }
                    }
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
