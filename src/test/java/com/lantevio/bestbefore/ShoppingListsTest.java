/*
 * Exercises shopping lists through the real screens under Robolectric, backed by the app's SQLite
 * database, and checks results directly in its tables with count. Each test starts with setUp
 * clearing the database helper singleton and reopening it; phone goes further, deleting the
 * database file and every account of the app's type so a phone's data starts empty, then signing
 * in with a given server reply. The sharing tests run sync through SyncAdapter and talk to a local
 * HTTP server started with StandInServer, using the post, confirm, idleUntil and shows helpers
 * taken from AccountSyncTest. Screens are opened through MainActivityTest, and screen waits until
 * a list is loaded before a test adds items.
 */
package com.lantevio.bestbefore;

import static com.lantevio.bestbefore.AccountSyncTest.confirm;
import static com.lantevio.bestbefore.AccountSyncTest.idleUntil;
import static com.lantevio.bestbefore.AccountSyncTest.post;
import static com.lantevio.bestbefore.AccountSyncTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.preference.PreferenceManager;

import app.adapter.InviteResponseHandler;
import app.adapter.MessageAdapter;
import app.core.main.AccountFragment;
import app.data.UserDao;
import app.main.ManageShoppingFragment;
import app.main.ShoppingListFragment;
import app.sync.BestBeforeDbHelper;
import app.sync.DataHelper;
import app.sync.SyncAdapter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Shopping lists: the list screen as MainActivity shows it, the list form and the shared list on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingListsTest {
    /**
     * Writable database of the current helper; setUp reassigns it, including when phone runs setUp
     * again after deleting the file.
     */
    SQLiteDatabase db;

    @Before
    public void setUp() {
        // Clearing the static instance makes getInstance build a new helper instead of reusing one
        // from an earlier test.
        BestBeforeDbHelper.instance = null;
        db = BestBeforeDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /**
     * Runs a query that yields one value and returns the first column of its first row; the query
     * must yield a row. Arguments are turned into strings because rawQuery binds String[], so a
     * long id 5 is bound as "5". Also used for MAX(_id) and for reading an _id.
     */
    long count(String sql, Object... args) {
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) a[i] = String.valueOf(args[i]);
        try (Cursor c = db.rawQuery(sql, a)) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    /** The shopping list, opened from MainActivity's drawer: its list picker stands in the toolbar. */
    ShoppingListFragment screen() throws InterruptedException {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.select(main, R.id.nav_shopping_list);
        ShoppingListFragment fragment = (ShoppingListFragment) MainActivityTest.screen(main);
        // A shoppingId of 0 means the adapter has no list yet; items added before that would have
        // no list to go to.
        idleUntil(() -> fragment.listAdapter.shoppingId != 0);
        return fragment;
    }

    void add(ShoppingListFragment fragment, String name) {
        fragment.productInput.setText(name);
        // Typing alone adds nothing; the fab click is what adds the item.
        fragment.rootView.findViewById(R.id.fab).performClick();
    }

    void tap(ShoppingListFragment fragment, int position) {
        // Idling first lets the RecyclerView lay out its latest data, since
        // findViewHolderForAdapterPosition returns null for positions not laid out.
        shadowOf(Looper.getMainLooper()).idle();
        fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void newListItemsTickedDeletedAndCleared() throws Exception {
        ShoppingListFragment fragment = screen();
        // the picker's last entry opens the list form, which hands back the new list
        fragment.listSpinner.setSelection(fragment.listSpinner.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The form is started for a result, and Robolectric does not run it, so the test builds it
        // from the very intent that was sent.
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        AddShoppingActivity form = Robolectric.buildActivity(AddShoppingActivity.class, open).setup().get();
        form.nameInput.setText("Party");
        form.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertTrue(form.isFinishing());
        // Handing the form's result back is what sets fragment.shoppingId to the new list's id.
        shadowOf(fragment.getActivity()).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        long party = fragment.shoppingId;
        assertEquals(1, count("SELECT COUNT(*) FROM shopping WHERE _id=? AND name='Party'", party));

        add(fragment, "Milk");
        fragment.productInput.setText("Eggs");
        // The keyboard's done action adds an item just as the fab does.
        fragment.productInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // an empty name adds nothing
        fragment.productInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        add(fragment, "");
        // Only Milk and Eggs count; the three empty attempts above added no rows.
        assertEquals(2, count("SELECT COUNT(*) FROM product WHERE shopping_id=? AND status=4", party));

        tap(fragment, 0); // Milk bought: in the stock (status 5), listed after Eggs
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE name='Milk' AND status=5 AND buy=1"));
        assertEquals("Eggs", fragment.listAdapter.products.get(0).getName());

        shadowOf(fragment.getActivity()).clickMenuItem(R.id.delete_items);
        // Answers the confirmation that the delete menu item asks for.
        confirm(); // checked items
        assertEquals(0, count("SELECT COUNT(*) FROM product WHERE name='Milk'"));
        assertEquals(1, fragment.listAdapter.getItemCount());

        // Ticks Eggs, so clearing the list then leaves it at status 0 and the list empty.
        tap(fragment, 0);
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.clear_list);
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE name='Eggs' AND status=0"));
        assertEquals(0, fragment.listAdapter.getItemCount());

        // list management: the lists in their order, a drag puts Party first
        MainActivity main = (MainActivity) fragment.getActivity();
        shadowOf(main).clickMenuItem(R.id.manage_lists);
        shadowOf(Looper.getMainLooper()).idle();
        ManageShoppingFragment manage = (ManageShoppingFragment) MainActivityTest.screen(main);
        // Two lists: the one open when the screen started, and Party.
        assertEquals(2, manage.adapter.getItemCount());
        // Moves Party from the second place to the first; the form serves only as a Context for
        // reading the order back.
        manage.adapter.onItemMove(1, 0);
        assertEquals(party, new DataHelper(form).getShoppingLists(form, ManageShoppingFragment.prefs).get(0).getIdShopping());
    }

    @Test
    public void pastedListAddsEachItemWithItsQuantity() throws Exception {
        ShoppingListFragment fragment = screen();
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.paste);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.paste_list_content)).setText("milk x 2, eggs x 12");
        confirm();
        // The first confirm submits the pasted text, the second adds the items it found.
        confirm(); // add both
        assertEquals(2, fragment.listAdapter.getItemCount());
        // Each quantity comes from the text after "x", so "milk x 2" gives qt 2 and "eggs x 12"
        // gives qt 12.
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE shopping_id=? AND qt=2", fragment.shoppingId));
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE shopping_id=? AND qt=12", fragment.shoppingId));
    }

    @Test
    public void itemsWithoutAPresetGetTheDefaults() throws Exception {
        ShoppingListFragment fragment = screen();
        add(fragment, "Milk");
        add(fragment, "Zqx"); // the second typed item, matching no preset
        // Each subquery must match the row marked is_default, and the != 0 checks keep an id of 0
        // from passing.
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE name='Zqx'"
                + " AND category_id=(SELECT _id FROM category WHERE is_default=1) AND category_id!=0"
                + " AND location_id=(SELECT _id FROM location WHERE is_default=1) AND location_id!=0"
                + " AND unit_id=(SELECT _id FROM unit WHERE is_default=1) AND unit_id!=0"));

        // a pasted name whose only period is no quantity is added once
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.paste);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.paste_list_content)).setText("Mr. Muscle");
        confirm();
        confirm();
        // Three items: Milk, Zqx and the pasted one.
        assertEquals(3, fragment.listAdapter.getItemCount());
        // The period is dropped from the name and, with no quantity given, qt is 1.
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE shopping_id=? AND name='Mr Muscle' AND qt=1", fragment.shoppingId));
    }

    @Test
    public void deletedListMovesItsProductsToTheDefaultList() {
        // Rows go straight into the database, with no screen involved.
        db.execSQL("INSERT INTO shopping(name, just_list) VALUES ('Party', 0)");
        // Relies on the new row having the highest _id.
        long party = count("SELECT MAX(_id) FROM shopping");
        db.execSQL("INSERT INTO product(name, status, shopping_id, date_buy) VALUES ('Milk', 4, ?, '2026-01-01')", new Object[]{party});
        // EDIT_MODE "yes" with SHOPPING_LIST_ID opens the form on an existing list rather than a
        // new one.
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddShoppingActivity.class)
                .putExtra("EDIT_MODE", "yes").putExtra("SHOPPING_LIST_ID", party);
        AddShoppingActivity form = Robolectric.buildActivity(AddShoppingActivity.class, edit).setup().get();
        form.findViewById(R.id.trash).performClick();
        confirm();
        assertTrue(form.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM shopping WHERE _id=?", party));
        // The product is still there, now attached to the list whose is_default is 1.
        assertEquals(1, count("SELECT COUNT(*) FROM product p JOIN shopping s ON s._id=p.shopping_id WHERE s.is_default=1"));
    }

    /** A phone's fresh app data, signed in with the account that the server's reply gives. */
    Account phone(String name, String email, JsonObject reply) {
        Context app = RuntimeEnvironment.getApplication();
        AccountManager accounts = AccountManager.get(app);
        String type = app.getString(R.string.account_type);
        // Every account of the app's type goes first, so only the one added below remains.
        for (Account old : accounts.getAccountsByType(type)) accounts.removeAccountExplicitly(old);
        // The helper is closed before the file is deleted and setUp reopens a fresh database, so
        // db points to the new file.
        BestBeforeDbHelper.instance.close();
        BestBeforeDbHelper.instance = null;
        app.deleteDatabase("bestbefore");
        setUp();
        Account account = new Account(email, type);
        accounts.addAccountExplicitly(account, "secret1", null);
        // The token from the reply becomes the account's auth token, which sync uses.
        accounts.setAuthToken(account, type, reply.get("token").getAsString());
        // The anonymous subclass calls useWritableDatabase in its initializer, before insertUser;
        // the reply's gid fills two arguments and uSid the third.
        new UserDao(app) {{ useWritableDatabase(); }}
                .insertUser(name, email, reply.get("gid").getAsLong(), reply.get("gid").getAsLong(), reply.get("uSid").getAsLong());
        return account;
    }

    void sync(Account account) {
        // Runs a sync directly on the test thread, with no authority or provider.
        new SyncAdapter(RuntimeEnvironment.getApplication(), true).onPerformSync(account, new Bundle(), null, null, new SyncResult());
    }

    AddShoppingActivity edit(long list) {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddShoppingActivity.class).putExtra("EDIT_MODE", "yes").putExtra("SHOPPING_LIST_ID", list);
        return Robolectric.buildActivity(AddShoppingActivity.class, edit).setup().get();
    }

    @Test
    public void sharedListStaysWhenAnInvitationMeetsANetworkError() throws Exception {
        // The reply is built by hand because no server is running; uSid 7 matches the
        // server_user_id of the shared list inserted below.
        JsonObject reply = new JsonObject();
        reply.addProperty("token", "t1");
        reply.addProperty("gid", 1);
        reply.addProperty("uSid", 7);
        phone("Ann", "ann@example.com", reply);
        db.execSQL("INSERT INTO shopping(name, src_install, just_list, dont_suggest, is_shared, id_list_group, server_user_id) VALUES ('Team', 1, 1, 1, 1, 3, 7)");
        long team = count("SELECT MAX(_id) FROM shopping");
        // no server runs, so the invitation meets a network error
        ListsTest.forgetSnackbar();
        AddShoppingActivity form = edit(team);
        form.emailInput.setText("carol@example.com");
        form.sendInvitesButton.performClick();
        idleUntil(() -> form.progressBar.getVisibility() == View.GONE);
        // The form stays open and shows the network error text.
        assertTrue(shows(form.getWindow().getDecorView(), form.getString(R.string.network_error)));
        // The failed invitation leaves the shared list in place.
        assertEquals(1, count("SELECT COUNT(*) FROM shopping WHERE _id=? AND name='Team'", team));
    }

    @Test
    public void sharedListInvitationReachesTheServerAndItsStatusComesBack() throws Exception {
        StandInServer server = null;
        // Retries while the port is taken, up to 600 times 100 ms apart, about a minute, and
        // rethrows the BindException after that.
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(StandInServer.PORT);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
        try {
            // Registering returns the token, gid and uSid that phone reads.
            JsonObject ann = post("register.php", null, "name=Ann&email=ann%40example.com&password=secret1");
            Account annPhone = phone("Ann", "ann@example.com", ann);

            // Without an intent the form creates a new list.
            AddShoppingActivity form = Robolectric.buildActivity(AddShoppingActivity.class).setup().get();
            form.nameInput.setText("Team");
            form.sharedCheck.setChecked(true);
            form.emailInput.setText("bob@example.com");
            form.sendInvitesButton.performClick();
            idleUntil(() -> form.progressBar.getVisibility() == View.GONE);
            confirm(); // invitation sent
            assertEquals(1, form.adapter.getItemCount());
            // A nonzero groupId shows the server created a group for the shared list.
            assertTrue(form.groupId != 0);

            // after a sync, Ann's form of the list still shows the invitation, waiting for Bob
            sync(annPhone);
            AddShoppingActivity again = edit(form.shoppingId);
            // Idles, waits 300 ms for background work, then idles again so its posted results
            // reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shows(again.recyclerView, "bob@example.com"));
            assertTrue(shows(again.recyclerView, again.getString(R.string.share_invite)));

            // Bob, on his phone, accepts on the account screen, sees who shared the list and leaves it
            JsonObject bob = post("register.php", null, "name=Bob&email=bob%40example.com&password=secret2");
            // phone wipes the first account's data, so from here the database is the invitee's.
            sync(phone("Bob", "bob@example.com", bob));
            // commit writes synchronously, so the setting is off before MainActivity starts.
            PreferenceManager.getDefaultSharedPreferences(form).edit().putBoolean("auto_sync", false).commit();
            MainActivity main = MainActivityTest.start();
            MainActivityTest.select(main, R.id.nav_account);
            AccountFragment account = (AccountFragment) MainActivityTest.screen(main);
            // Builds row 0 of the messages list and clicks its accept button; that row holds the
            // invitation.
            account.messagesView.getAdapter().getView(0, null, account.messagesView).findViewById(R.id.message_accept).performClick();
            idleUntil(() -> count("SELECT COUNT(*) FROM shopping WHERE name='Team'") == 1);
            // count reads the list's _id here, not a count.
            AddShoppingActivity bobs = edit(count("SELECT _id FROM shopping WHERE name='Team'"));
            assertEquals("Ann", bobs.sharedByName.getText().toString());
            bobs.findViewById(R.id.trash).performClick();
            confirm();
            // The second confirm deletes the list, which leaves it.
            confirm(); // delete, leaving the list
            idleUntil(bobs::isFinishing);
            assertEquals(0, count("SELECT COUNT(*) FROM shopping WHERE name='Team'"));
            // Asks the server with the first account's token; the invitee's email must no longer
            // appear in the lIv field.
            assertFalse(post("", ann.get("token").getAsString(), "ts=0").get("lIv").getAsString().contains("bob@example.com"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void acceptedListAlreadyStoredHereGetsItsItemsAndUsers() {
        // The uuid l1 matches the uid of the list in the reply, so the accepted list is matched to
        // this row.
        db.execSQL("INSERT INTO shopping(name, uuid) VALUES ('Team', 'l1')");
        long team = count("SELECT MAX(_id) FROM shopping");
        MainActivity main = MainActivityTest.start();
        // The handler is given the static context before it runs.
        MessageAdapter.context = main.getApplicationContext();
        JsonObject reply = new JsonObject();
        reply.addProperty("sucs", 1);
        reply.addProperty("json", "{\"lsh\":{\"nm\":\"Team\",\"uid\":\"l1\"},\"prdlsh\":[{\"nm\":\"Milk\",\"uid\":\"p1\",\"qt\":1}]}");
        reply.add("uLS", JsonParser.parseString("[{\"uI\":7,\"em\":\"ann@example.com\",\"nm\":\"Ann\"}]"));
        new InviteResponseHandler(5, 1, "Ann", "ann@example.com", 1, 3, main.findViewById(android.R.id.content), "Team").onResponse(reply.toString());
        // The product joins the existing row instead of a new list.
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE name='Milk' AND shopping_id=?", team));
        // The user named in uLS is stored as an invite on the same list.
        assertEquals(1, count("SELECT COUNT(*) FROM list_invite WHERE email='ann@example.com' AND shopping_id=?", team));
    }
}
