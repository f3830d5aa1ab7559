/*
 * Runs sign-up, sign-in, invitations and sync end to end on Robolectric against a StandInServer
 * bound for each test to a fixed local port. Screens and activities act for this device's user,
 * while post() sends raw HTTP requests as other users. sync() runs SyncAdapter.onPerformSync
 * directly on the test thread with the extras of the last requested sync. Each test starts with no
 * cached database helper and no leftover snackbar, and waits for background work with idleUntil,
 * which keeps pumping the main looper. Accounts and tokens are read back from AccountManager by
 * the app's account type.
 */
package com.lantevio.bestbefore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SyncResult;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import app.adapter.WelcomeInventoryReceiver;
import app.core.main.AccountFragment;
import app.data.ProductDao;
import app.data.UserDao;
import app.sync.Authenticator;
import app.sync.BestBeforeDbHelper;
import app.sync.DataHelper;
import app.sync.SyncAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Sign-up, sign-in and sync against the stand-in server, as the screens and the sync adapter run them. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    /**
     * Base address for post(): paths such as "register.php" are appended, and an empty path posts
     * to the root.
     */
    static final String URL = "http://localhost:" + StandInServer.PORT + "/";
    StandInServer server;
    Context context;
    AccountManager accounts;
    String type;

    @Before
    public void setUp() throws Exception {
        // Drops the cached helper so getInstance does not hand back the one an earlier test built.
        BestBeforeDbHelper.instance = null;
        ListsTest.forgetSnackbar();
        // the port may still be held by another test run on this machine
        for (int i = 0; server == null; i++) {
            try {
                server = StandInServer.start(StandInServer.PORT);
            } catch (java.net.BindException e) {
                if (i == 600) throw e;
                Thread.sleep(100);
            }
        }
        context = RuntimeEnvironment.getApplication();
        accounts = AccountManager.get(context);
        // The account type keys every account lookup and token read in these tests.
        type = context.getString(R.string.account_type);
        // ContentResolver.requestSync(SyncRequest), used for the periodic sync, is not shadowed
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_sync", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 1000 times, idling the main looper and sleeping 10 ms each round so server and
     * worker threads can progress. The final assert turns a timeout into a failure instead of
     * letting the test go on.
     */
    static void idleUntil(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.get(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.get());
    }

    /** The view under root showing text, e.g. a snackbar's message, or null. */
    static TextView find(View root, String text) {
        // Depth-first and pre-order: a matching view is returned before its children are searched,
        // and the text must match exactly.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        // The instanceof test sits in the loop condition, so a plain view ends the search after
        // its own check.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static boolean shows(View root, String text) {
        return find(root, text) != null;
    }

    /** The account screen, opened from MainActivity's drawer: MainActivity hands it the account. */
    AccountFragment accountScreen() {
        MainActivity main = MainActivityTest.start();
        MainActivityTest.select(main, R.id.nav_account);
        return (AccountFragment) MainActivityTest.screen(main);
    }

    /** Presses the positive button of the dialog shown last. */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the button's click handler posted to the main looper before the
        // caller inspects the result.
        shadowOf(getMainLooper()).idle();
    }

    Account account() {
        Account[] all = accounts.getAccountsByType(type);
        // Takes the first account of the app's type, or null when none exists yet. The tests keep
        // at most one.
        return all.length > 0 ? all[0] : null;
    }

    /** What the sync framework would run for the last requested sync. */
    void sync() {
        Account account = account();
        String authority = context.getString(R.string.content_authority);
        // The extras come from the status Robolectric recorded for the last requestSync on this
        // account and authority. A null provider client and a throwaway SyncResult are passed.
        new SyncAdapter(context, true).onPerformSync(account,
                ShadowContentResolver.getStatus(account, authority).syncExtras, authority, null, new SyncResult());
    }

    SyncRegisterActivity signUp(String name, String email) throws InterruptedException {
        SyncRegisterActivity activity = Robolectric.buildActivity(SyncRegisterActivity.class).setup().get();
        activity.nameInput.setText(name);
        activity.emailInput.setText(email);
        activity.passwordInput.setText("secret1");
        // attemptRegister then runs with the password field focused, as when the user submits from
        // it.
        shadowOf(activity).setCurrentFocus(activity.passwordInput);
        activity.attemptRegister();
        // Registration adds the account asynchronously. The activity is returned so callers can
        // wait for it to finish after a sync.
        idleUntil(() -> account() != null);
        return activity;
    }

    SyncSignInActivity signIn(String email, String password) {
        SyncSignInActivity activity = Robolectric.buildActivity(SyncSignInActivity.class).setup().get();
        activity.emailField.setText(email);
        activity.passwordField.setText(password);
        shadowOf(activity).setCurrentFocus(activity.passwordField);
        // Returns without waiting because a refused sign-in adds no account; callers wait for
        // their own outcome.
        activity.attemptSignIn();
        return activity;
    }

    /**
     * Writes the body as raw UTF-8 bytes with no content type set, so it carries either form
     * fields or JSON. It adds a Bearer header only when a token is given. A 4xx or 5xx status
     * makes getInputStream throw IOException, and the reply must be a JSON object.
     */
    static JsonObject post(String path, String token, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(URL + path).openConnection();
        c.setDoOutput(true);
        if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void signUpThenSignInAgain() throws Exception {
        SyncRegisterActivity register = signUp("Ann", "ann@example.com");
        Account account = account();
        assertEquals("ann@example.com", account.name);
        String firstToken = accounts.peekAuthToken(account, type);
        assertNotNull(firstToken);
        UserDao users = new UserDao(context);
        users.useWritableDatabase();
        assertEquals("Ann", users.getCurrentUser().getName());
        sync();
        // The register activity finishes only after the sync, and then with RESULT_OK.
        idleUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // the Authenticator hands out the stored token
        assertEquals(firstToken, new Authenticator(context).getAuthToken(null, account, type, null)
                .getString(AccountManager.KEY_AUTHTOKEN));

        AccountFragment screen = accountScreen();
        screen.rootView.findViewById(R.id.sign_out).performClick();
        // Signing out clears MainActivity's account and shows the signed-out view.
        assertNull(((MainActivity) screen.getActivity()).account);
        assertEquals(View.VISIBLE, screen.rootView.findViewById(R.id.account_signed_out).getVisibility());
        SyncSignInActivity wrong = signIn("ann@example.com", "wrong12");
        // A wrong password only shows the bad_credentials message and leaves no account behind.
        idleUntil(() -> shows(wrong.getWindow().getDecorView(), wrong.getString(R.string.bad_credentials)));
        assertEquals(null, account());

        SyncSignInActivity signIn = signIn("ann@example.com", "secret1");
        idleUntil(() -> account() != null);
        // A new sign-in stores a different token from the one issued at sign-up.
        assertTrue(!firstToken.equals(accounts.peekAuthToken(account(), type)));
        assertEquals("Ann", users.getCurrentUser().getName());
        sync();
        idleUntil(signIn::isFinishing);
    }

    /** Bob signs up with Ann's invitation to her inventory and accepts it; returns his token. */
    String bobJoins() throws IOException {
        String annToken = accounts.peekAuthToken(account(), type);
        // The invite reply's "sucs" field must be 1.
        assertEquals(1, post("invite.php", annToken, "email=bob%40example.com").get("sucs").getAsInt());
        JsonObject bob = post("register.php", null, "name=Bob&email=bob%40example.com&password=secret2");
        // "mSv" holds a JSON document as a string, so it is parsed a second time to read "iMS".
        String invite = bob.get("mSv").getAsString();
        String iMS = JsonParser.parseString(invite).getAsJsonObject().get("iMS").getAsString();
        // The token returned by updateinvite.php is the one Bob uses afterwards.
        return post("updateinvite.php", bob.get("token").getAsString(), "cd=1&acn=1&iMS=" + iMS).get("token").getAsString();
    }

    /** The default category's _id and uuid. */
    String defaultCategory() {
        // Joins _id and uuid into one string so a single equality covers both. Returns null when
        // no default row exists.
        try (Cursor c = BestBeforeDbHelper.getInstance(context).getWritableDatabase()
                .rawQuery("SELECT _id || ' ' || uuid FROM category WHERE is_default = 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void syncSendsAndBringsRowsOfTheGroup() throws Exception {
        signUp("Ann", "ann@example.com");
        sync();
        sync();
        ProductDao products = new ProductDao(context);
        products.openWritableDatabase();
        products.insertProduct("Milk", null, 0, 1, 1, 1, "2025-01-01 10:00:00", "2025-02-01", 30, 0, 1, 1, 2, 1, 4, "#FF0000");
        // Records a requested sync so the next sync() runs with its extras.
        new DataHelper(context).requestSync(account(), false);
        sync();

        // another member joins Ann's inventory and sends a product
        String bobToken = bobJoins();
        // A fetch from timestamp 0 returns the group's data as a JSON string in "json". Finding
        // Milk in it shows that Ann's sync sent the product.
        assertTrue(post("", bobToken, "ts=0").get("json").getAsString().contains("\"nm\":\"Milk\""));
        post("update.php", bobToken, "{\"pd\":[{\"nm\":\"Bread\",\"uid\":\"bobs1\",\"udC\":\"x\",\"udL\":\"x\",\"udU\":\"x\",\"qt\":2.0,\"st\":0,\"dtB\":\"2025-01-02 09:00:00\"}]}");
        sync();
        // Bob's product arrives with its quantity of 2.0 and is_updated 0, so the received row is
        // not flagged as a local change.
        try (Cursor c = products.db.rawQuery("SELECT qt, is_updated FROM product WHERE uuid = ?", new String[]{"bobs1"})) {
            assertTrue(c.moveToFirst());
            assertEquals(2.0, c.getDouble(0), 0);
            assertEquals(0, c.getInt(1));
        }
    }

    @Test
    public void deletionOfACategoryUnknownHereKeepsTheDefault() throws Exception {
        signUp("Ann", "ann@example.com");
        sync();
        String before = defaultCategory();
        // The deletion names a uid with no local row. Comparing _id and uuid shows that the
        // default category is neither replaced nor renumbered.
        post("update.php", bobJoins(), "{\"ct\":[{\"uid\":\"nosuch\",\"nm\":\"Gone\",\"isD\":1}]}");
        sync();
        assertEquals(before, defaultCategory());
    }

    @Test
    public void inventoryInvitationAcceptedAtSignUpAndUsersListed() throws Exception {
        // Ann registers over HTTP only, and her reply's "gid" is later compared with Bob's group
        // id.
        JsonObject ann = post("register.php", null, "name=Ann&email=ann%40example.com&password=secret1");
        post("invite.php", ann.get("token").getAsString(), "email=bob%40example.com");
        SyncRegisterActivity register = signUp("Bob", "bob@example.com");
        shadowOf(getMainLooper()).idle();
        // After Bob's sign-up, the first dialog leads to his pending invitations and the second
        // accepts the first of them.
        confirm(); // see the invitations
        confirm(); // accept the first
        // The double-brace subclass opens the database in its initializer, so each poll reads the
        // current user through a new dao.
        idleUntil(() -> ann.get("gid").getAsLong() == new UserDao(context) {{ useWritableDatabase(); }}.getCurrentUser().getGroupId());
        sync();
        idleUntil(register::isFinishing);

        AccountFragment screen = accountScreen();
        // The member list loads asynchronously and holds only Ann at first.
        idleUntil(() -> screen.adapter.getCount() == 1);
        assertEquals("ann@example.com", screen.adapter.getItem(0).getEmail());
        assertEquals(View.GONE, screen.emptyView.getVisibility());
        assertEquals(View.GONE, screen.emptyHintView.getVisibility());

        screen.emailInput.setText("carl@example.com");
        screen.rootView.findViewById(R.id.invite).performClick();
        // The invitation is done once a dialog shows and the progress bar is hidden, and
        // confirming it appends Carl as the second row.
        idleUntil(() -> ShadowDialog.getLatestDialog().isShowing() && screen.progressBar.getVisibility() == View.GONE);
        confirm();
        assertEquals(2, screen.adapter.getCount());
        assertEquals("carl@example.com", screen.adapter.getItem(1).getEmail());

        // Bob quits Ann's group: when the sync that follows ends, the screen shows him alone
        screen.rootView.findViewById(R.id.quit_group).performClick();
        // Quitting is done once Bob's stored group id no longer equals Ann's.
        idleUntil(() -> ann.get("gid").getAsLong() != new UserDao(context) {{ useWritableDatabase(); }}.getCurrentUser().getGroupId());
        sync();
        // Idling lets the screen react to the sync's end: progress hidden, list empty, empty view
        // shown.
        shadowOf(getMainLooper()).idle();
        assertEquals(View.GONE, screen.progressBar.getVisibility());
        assertEquals(0, screen.adapter.getCount());
        assertEquals(View.VISIBLE, screen.emptyView.getVisibility());
    }

    @Test
    public void invitationAnsweredOnTheAccountScreen() throws Exception {
        JsonObject ann = post("register.php", null, "name=Ann&email=ann%40example.com&password=secret1");
        signUp("Bob", "bob@example.com");
        sync();
        post("invite.php", ann.get("token").getAsString(), "email=bob%40example.com");
        sync();
        AccountFragment screen = accountScreen();
        // The invitation sent after Bob's first sync shows as one message row. getView builds that
        // row so its accept button can be clicked.
        assertEquals(1, screen.messagesView.getAdapter().getCount());
        View row = screen.messagesView.getAdapter().getView(0, null, screen.messagesView);
        row.findViewById(R.id.message_accept).performClick();
        idleUntil(() -> ann.get("gid").getAsLong() == new UserDao(context) {{ useWritableDatabase(); }}.getCurrentUser().getGroupId());
        sync();
        // The welcome text names the inviter and is looked for anywhere in the activity's window.
        idleUntil(() -> shows(screen.getActivity().getWindow().getDecorView(), context.getString(R.string.welcome_inventory, "Ann")));
        assertEquals(0, screen.messagesView.getAdapter().getCount());
        // the welcome waited for that one sync only
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.getBroadcastReceiver() instanceof WelcomeInventoryReceiver));
    }

    @Test
    public void changeName() throws Exception {
        signUp("Ann", "ann@example.com");
        AccountFragment screen = accountScreen();
        screen.nameView.performClick();
        // The name dialog's input is found by its current text "Ann" and given the new name.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Ann").setText("Annie");
        confirm();
        idleUntil(() -> "Annie".equals(screen.nameView.getText().toString()));
        assertEquals("Annie", new UserDao(context) {{ useWritableDatabase(); }}.getCurrentUser().getName());
    }
}
