package com.lantevio.bestbefore;

import static com.lantevio.bestbefore.AccountSyncTest.confirm;
import static com.lantevio.bestbefore.AccountSyncTest.idleUntil;
import static com.lantevio.bestbefore.AccountSyncTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import app.data.UserDao;
import app.main.ManageShoppingFragment;
import app.main.ShoppingListFragment;
import app.sync.BestBeforeDbHelper;
import app.sync.DataHelper;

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
    SQLiteDatabase db;

    @Before
    public void setUp() {
        BestBeforeDbHelper.instance = null;
        db = BestBeforeDbHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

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
        idleUntil(() -> fragment.listAdapter.shoppingId != 0);
        return fragment;
    }

    void add(ShoppingListFragment fragment, String name) {
        fragment.productInput.setText(name);
        fragment.rootView.findViewById(R.id.fab).performClick();
    }

    void tap(ShoppingListFragment fragment, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        fragment.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void newListItemsTickedDeletedAndCleared() throws Exception {
        ShoppingListFragment fragment = screen();
        // the picker's last entry opens the list form, which hands back the new list
        fragment.listSpinner.setSelection(fragment.listSpinner.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        AddShoppingActivity form = Robolectric.buildActivity(AddShoppingActivity.class, open).setup().get();
        form.nameInput.setText("Party");
        form.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
        assertTrue(form.isFinishing());
        shadowOf(fragment.getActivity()).receiveResult(open, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        long party = fragment.shoppingId;
        assertEquals(1, count("SELECT COUNT(*) FROM shopping WHERE _id=? AND name='Party'", party));

        add(fragment, "Milk");
        fragment.productInput.setText("Eggs");
        fragment.productInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // an empty name adds nothing
        fragment.productInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        add(fragment, "");
        assertEquals(2, count("SELECT COUNT(*) FROM product WHERE shopping_id=? AND status=4", party));

        tap(fragment, 0); // Milk bought: in the stock (status 5), listed after Eggs
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE name='Milk' AND status=5 AND buy=1"));
        assertEquals("Eggs", fragment.listAdapter.products.get(0).getName());

        shadowOf(fragment.getActivity()).clickMenuItem(R.id.delete_items);
        confirm(); // checked items
        assertEquals(0, count("SELECT COUNT(*) FROM product WHERE name='Milk'"));
        assertEquals(1, fragment.listAdapter.getItemCount());

        tap(fragment, 0);
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.clear_list);
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE name='Eggs' AND status=0"));
        assertEquals(0, fragment.listAdapter.getItemCount());

        // list management: the lists in their order, a drag puts Party first
        MainActivity main = (MainActivity) fragment.getActivity();
        shadowOf(main).clickMenuItem(R.id.manage_lists);
        shadowOf(Looper.getMainLooper()).idle();
        ManageShoppingFragment manage = (ManageShoppingFragment) MainActivityTest.screen(main);
        assertEquals(2, manage.adapter.getItemCount());
        manage.adapter.onItemMove(1, 0);
        assertEquals(party, new DataHelper(form).getShoppingLists(form, ManageShoppingFragment.prefs).get(0).getIdShopping());
    }

    @Test
    public void pastedListAddsEachItemWithItsQuantity() throws Exception {
        ShoppingListFragment fragment = screen();
        shadowOf(fragment.getActivity()).clickMenuItem(R.id.paste);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.paste_list_content)).setText("milk x 2, eggs x 12");
        confirm();
        confirm(); // add both
        assertEquals(2, fragment.listAdapter.getItemCount());
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE shopping_id=? AND qt=2", fragment.shoppingId));
        assertEquals(1, count("SELECT COUNT(*) FROM product WHERE shopping_id=? AND qt=12", fragment.shoppingId));
    }

    @Test
    public void deletedListMovesItsProductsToTheDefaultList() {
        db.execSQL("INSERT INTO shopping(name, just_list) VALUES ('Party', 0)");
        long party = count("SELECT MAX(_id) FROM shopping");
        db.execSQL("INSERT INTO product(name, status, shopping_id, date_buy) VALUES ('Milk', 4, ?, '2026-01-01')", new Object[]{party});
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddShoppingActivity.class)
                .putExtra("EDIT_MODE", "yes").putExtra("SHOPPING_LIST_ID", party);
        AddShoppingActivity form = Robolectric.buildActivity(AddShoppingActivity.class, edit).setup().get();
        form.findViewById(R.id.trash).performClick();
        confirm();
        assertTrue(form.isFinishing());
        assertEquals(0, count("SELECT COUNT(*) FROM shopping WHERE _id=?", party));
        assertEquals(1, count("SELECT COUNT(*) FROM product p JOIN shopping s ON s._id=p.shopping_id WHERE s.is_default=1"));
    }

    @Test
    public void sharedListInvitationReachesTheServerAndItsStatusComesBack() throws Exception {
        StandInServer server = null;
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(StandInServer.PORT);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
        try {
            JsonObject ann = post("register.php", null, "name=Ann&email=ann%40example.com&password=secret1");
            String type = RuntimeEnvironment.getApplication().getString(R.string.account_type);
            Account account = new Account("ann@example.com", type);
            AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, "secret1", null);
            AccountManager.get(RuntimeEnvironment.getApplication()).setAuthToken(account, type, ann.get("token").getAsString());
            new UserDao(RuntimeEnvironment.getApplication()) {{ useWritableDatabase(); }}
                    .insertUser("Ann", "ann@example.com", ann.get("gid").getAsLong(), ann.get("gid").getAsLong(), ann.get("uSid").getAsLong());

            AddShoppingActivity form = Robolectric.buildActivity(AddShoppingActivity.class).setup().get();
            form.nameInput.setText("Team");
            form.sharedCheck.setChecked(true);
            form.emailInput.setText("bob@example.com");
            form.sendInvitesButton.performClick();
            idleUntil(() -> form.progressBar.getVisibility() == View.GONE);
            confirm(); // invitation sent
            assertEquals(1, form.adapter.getItemCount());
            long list = form.shoppingId;
            assertTrue(form.groupId != 0);

            // Bob signs up, finds the invitation in his messages and accepts it
            JsonObject bob = post("register.php", null, "name=Bob&email=bob%40example.com&password=secret2");
            String message = post("", bob.get("token").getAsString(), "ts=0").get("mSv").getAsString();
            String iMS = JsonParser.parseString(message).getAsJsonObject().get("iMS").getAsString();
            post("updateinvite.php", bob.get("token").getAsString(), "cd=2&acn=1&iMS=" + iMS);

            Intent edit = new Intent(form, AddShoppingActivity.class).putExtra("EDIT_MODE", "yes").putExtra("SHOPPING_LIST_ID", list);
            AddShoppingActivity again = Robolectric.buildActivity(AddShoppingActivity.class, edit).setup().get();
            idleUntil(() -> count("SELECT COUNT(*) FROM list_invite WHERE name='Bob' AND status=1") == 1);
            idleUntil(() -> "Bob".equals(AddShoppingActivity.invites.get(0).getName()));
        } finally {
            server.stop();
        }
    }
}
