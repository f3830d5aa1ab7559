package com.lantevio.bestbefore;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.preference.PreferenceManager;

import app.data.ProductDao;
import app.data.UserDao;
import app.sync.Authenticator;
import app.sync.BestBeforeDbHelper;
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

import server.StandInServer;

/** Sign-up, sign-in and sync against the stand-in server, as the screens and the sync adapter run them. */
@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
    static final String URL = "http://localhost:" + StandInServer.PORT + "/";
    StandInServer server;
    Context context;
    AccountManager accounts;
    String type;

    @Before
    public void setUp() throws IOException {
        BestBeforeDbHelper.instance = null;
        server = StandInServer.start(StandInServer.PORT);
        context = RuntimeEnvironment.getApplication();
        accounts = AccountManager.get(context);
        type = context.getString(R.string.account_type);
        // ContentResolver.requestSync(SyncRequest), used for the periodic sync, is not shadowed
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("auto_sync", false).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void idleUntil(Supplier<Boolean> done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.get(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.get());
    }

    /** Any view under root showing text, e.g. a snackbar's message. */
    static boolean shows(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    Account account() {
        Account[] all = accounts.getAccountsByType(type);
        return all.length > 0 ? all[0] : null;
    }

    /** What the sync framework would run for the last requested sync. */
    void sync() {
        Account account = account();
        String authority = context.getString(R.string.content_authority);
        new SyncAdapter(context, true).onPerformSync(account,
                ShadowContentResolver.getStatus(account, authority).syncExtras, authority, null, new SyncResult());
    }

    SyncRegisterActivity signUp(String name, String email) throws InterruptedException {
        SyncRegisterActivity activity = Robolectric.buildActivity(SyncRegisterActivity.class).setup().get();
        activity.nameInput.setText(name);
        activity.emailInput.setText(email);
        activity.passwordInput.setText("secret1");
        shadowOf(activity).setCurrentFocus(activity.passwordInput);
        activity.attemptRegister();
        idleUntil(() -> account() != null);
        return activity;
    }

    SyncSignInActivity signIn(String email, String password) {
        SyncSignInActivity activity = Robolectric.buildActivity(SyncSignInActivity.class).setup().get();
        activity.emailField.setText(email);
        activity.passwordField.setText(password);
        shadowOf(activity).setCurrentFocus(activity.passwordField);
        activity.attemptSignIn();
        return activity;
    }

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
        idleUntil(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // the Authenticator hands out the stored token
        assertEquals(firstToken, new Authenticator(context).getAuthToken(null, account, type, null)
                .getString(AccountManager.KEY_AUTHTOKEN));

        accounts.removeAccountExplicitly(account);
        SyncSignInActivity wrong = signIn("ann@example.com", "wrong12");
        idleUntil(() -> shows(wrong.getWindow().getDecorView(), wrong.getString(R.string.bad_credentials)));
        assertEquals(null, account());

        SyncSignInActivity signIn = signIn("ann@example.com", "secret1");
        idleUntil(() -> account() != null);
        assertTrue(!firstToken.equals(accounts.peekAuthToken(account(), type)));
        assertEquals("Ann", users.getCurrentUser().getName());
        sync();
        idleUntil(signIn::isFinishing);
    }

    @Test
    public void syncSendsAndBringsRowsOfTheGroup() throws Exception {
        signUp("Ann", "ann@example.com");
        sync();
        sync();
        ProductDao products = new ProductDao(context);
        products.openWritableDatabase();
        products.insertProduct("Milk", null, 0, 1, 1, 1, "2025-01-01 10:00:00", "2025-02-01", 30, 0, 1, 1, 2, 1, 4, "#FF0000");
        sync();

        // another member joins Ann's inventory and sends a product
        String annToken = accounts.peekAuthToken(account(), type);
        assertEquals(1, post("invite.php", annToken, "email=bob%40example.com").get("sucs").getAsInt());
        JsonObject bob = post("register.php", null, "name=Bob&email=bob%40example.com&password=secret2");
        String invite = bob.get("mSv").getAsString();
        String iMS = JsonParser.parseString(invite).getAsJsonObject().get("iMS").getAsString();
        String bobToken = post("updateinvite.php", bob.get("token").getAsString(), "cd=1&acn=1&iMS=" + iMS).get("token").getAsString();
        assertTrue(post("", bobToken, "ts=0").get("json").getAsString().contains("\"nm\":\"Milk\""));
        post("update.php", bobToken, "{\"pd\":[{\"nm\":\"Bread\",\"uid\":\"bobs1\",\"udC\":\"x\",\"udL\":\"x\",\"udU\":\"x\",\"qt\":2.0,\"st\":0}]}");

        sync();
        try (Cursor c = products.db.rawQuery("SELECT qt, is_updated FROM product WHERE uuid = ?", new String[]{"bobs1"})) {
            assertTrue(c.moveToFirst());
            assertEquals(2.0, c.getDouble(0), 0);
            assertEquals(0, c.getInt(1));
        }
    }
}
