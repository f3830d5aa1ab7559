/*
 * Registers a new sync account on the server and sets it up on the device. The form checks name,
 * e-mail and password locally, then posts them with the system language to the server's
 * register.php through a Volley queue, blocking touches behind a progress bar.
 * SignUpResponseListener parses the JSON reply: on success it stores the account and token in
 * AccountManager, records the user locally, stamps every product with the server user id, and then
 * either offers pending invitations or starts a full sync. A receiver for the "ACTION" broadcast,
 * registered in onCreate and unregistered in onDestroy, ends the screen with RESULT_OK whatever
 * sync status it carries.
 */
package com.lantevio.bestbefore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import app.main.InviteChoiceListener;
import app.main.SyncLaterListener;
import app.data.ProductDao;
import app.data.UserDao;
import app.sync.DataHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.models.ResponseSignIn;

import java.util.HashMap;
import java.util.Map;

public class SyncRegisterActivity extends AppCompatActivity {

    public EditText nameInput;
    public EditText emailInput;
    public EditText passwordInput;
    public TextInputLayout nameLayout;
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public ProgressBar progressBar;
    public ProgressDialog progressDialog;
    /**
     * Auto-sync settings read from preferences in onCreate and passed to the first full sync after
     * sign-up.
     */
    public boolean autoSync;
    public int syncPeriod;
    /**
     * Token from a successful sign-up, kept here before it is stored in AccountManager.
     */
    public String authToken;
    public SharedPreferences prefs;
    /**
     * Used as a flag by attemptRegister: 0 when every field passed, 1 when any failed.
     */
    public int errorCount;
    public FirebaseAnalytics analytics;
    /**
     * This activity, kept in a field so the response listener can reach it for services and
     * strings.
     */
    public Context context;
    /**
     * Created on the first register attempt and reused by later attempts; stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        // From Android 13 a receiver must declare whether other apps may send to it; here it is
        // registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(syncReceiver, new IntentFilter("ACTION"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(syncReceiver, new IntentFilter("ACTION"));

        nameLayout = (TextInputLayout) findViewById(R.id.text_input_layout_name);
        nameLayout.requestFocus();
        emailLayout = (TextInputLayout) findViewById(R.id.text_input_layout_email);
        passwordLayout = (TextInputLayout) findViewById(R.id.text_input_layout_password);

        nameInput = (EditText) findViewById(R.id.sync_name);
        emailInput = (EditText) findViewById(R.id.sync_email);
        passwordInput = (EditText) findViewById(R.id.sync_password);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context, R.color.primary)
                , PorterDuff.Mode.SRC_IN);

        progressDialog = new ProgressDialog(SyncRegisterActivity.this);
        progressDialog.setCancelable(false);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The period is kept as a string preference, so it is parsed here; the default is 180.
        syncPeriod = Integer.parseInt(prefs.getString("auto_sync_period", "180"));
        autoSync = prefs.getBoolean("auto_sync", true);

        // set custom actionbar view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Replaces the toolbar's title with a done/cancel bar: done runs the same checks as the
        // keyboard's done action, cancel closes the screen with the backward animation.
        View mActionBarView = (View)((LayoutInflater) getSupportActionBar().getThemedContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_done_cancel, null);
        mActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        mActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SyncRegisterActivity.this.finish();
                overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
            }
        });

        final ActionBar actionBar = getSupportActionBar();
        // Only DISPLAY_SHOW_CUSTOM is turned on within the mask, so the home icon and title are
        // hidden and the custom bar fills the toolbar.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM
                , ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(mActionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

        // The done key on the password field submits the form; other editor actions return false
        // and get their default handling.
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    attemptRegister();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks all three fields in one pass so every error is shown at once, and sends the sign-up
     * request only when none failed.
     */
    public void attemptRegister() {
        errorCount = 0;

        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            nameLayout.setError(getString(R.string.enter_name));
            errorCount = 1;
        } else
            nameLayout.setError(null);

        // The e-mail must be non-empty and match the platform's e-mail address pattern.
        if (TextUtils.isEmpty(emailInput.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            emailLayout.setError(getString(R.string.enter_email));
            errorCount = 1;
        } else {
            emailLayout.setError(null);
        }

        // Passwords need at least 6 characters: "abc12" is rejected, "abc123" accepted.
        if (TextUtils.isEmpty(passwordInput.getText().toString()) || !(passwordInput.getText().toString().length() >= 6)) {
            passwordLayout.setError(getString(R.string.enter_password));
            errorCount = 1;
        } else {
            passwordLayout.setError(null);
        }

        if (errorCount == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is hidden and the window stops taking touches until hideProgress clears
            // the flag, so the form cannot be edited or sent again while the request runs.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            progressBar.setVisibility(View.VISIBLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            Request request;
            final DataHelper dataHelper = new DataHelper(context);
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(context);
            // The endpoint is the configured server URL with register.php appended.
            String url = getString(R.string.server_url) + "register.php";

            // 1 is a POST request
            request = new StringRequest(Request.Method.POST, url
                    , new SignUpResponseListener(this, dataHelper)
                    , new Response.ErrorListener() {
                // A network or HTTP failure makes the window touchable again and shows a network
                // error; the form keeps its values for another try.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideProgress(SyncRegisterActivity.this);
                    Snackbar.make(findViewById(android.R.id.content)
                            , getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                }
            }
            ) {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", nameInput.getText().toString());
                    params.put("email", emailInput.getText().toString());
                    params.put("password", passwordInput.getText().toString());
                    params.put("lang", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString());
                    return params;
                }
            };

            // Set retry policy
            request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));

            requestQueue.add(request);
        }
    }

    /**
     * Finishes with the same backward transition the cancel button uses.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }

    /**
     * Ends the screen once a sync reports back: progress is hidden, status 2 shows a network
     * error, status 1 shows nothing, and for any status the activity returns RESULT_OK and
     * finishes.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            hideProgress(SyncRegisterActivity.this);

            if (intent.getAction().equals("ACTION")) {
                int syncStatus = intent.getIntExtra("SYNCING_STATUS", 0);
                if (syncStatus == 1)
                {
                    // nothing to report on success
                }
                else if(syncStatus == 2)
                    Snackbar.make(findViewById(android.R.id.content)
                            , SyncRegisterActivity.this.getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
            }

            Intent resultIntent = new Intent();
            SyncRegisterActivity.this.setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
        }
    };

    /**
     * Undoes the busy state set by attemptRegister: hides the bar and lets the window take touches
     * again.
     */
    public static void hideProgress(SyncRegisterActivity activity) {
        activity.progressBar.setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Returns true without adding items, so the menu stays empty; the custom action bar carries
     * done and cancel.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * There are no menu items, so nothing is handled here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Unregisters the receiver added in onCreate and stops the request queue's dispatchers when
     * one was created.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(syncReceiver);
        if (requestQueue != null)
            requestQueue.stop();
    }

    /**
     * Reports the screen to analytics; the instance set here is also used by the response
     * listener, and any failure is ignored.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setCurrentScreen(this, "Register", null);
        }
        catch(Exception e) { }
    }

    /**
     * Handles the server's reply to the sign-up request, holding the activity so it can read the
     * form fields and update its views.
     */
    public static class SignUpResponseListener implements Response.Listener {

        public final DataHelper dataHelper;
        public final SyncRegisterActivity activity;

        public SignUpResponseListener(SyncRegisterActivity activity, DataHelper dataHelper){
            this.activity = activity;
            this.dataHelper = dataHelper;
        }

        @Override
        public void onResponse(Object result) {
            // An empty body is treated as an internal error in the last else branch.
            String response = (String) result;
            if (!TextUtils.isEmpty(response)) {
                ResponseSignIn signIn = null;
                Gson gson = new Gson();
                // Malformed JSON is replaced by an empty ResponseSignIn, so the checks below run
                // on its default values instead of the exception escaping.
                try {
                    signIn = gson.fromJson(response, ResponseSignIn.class);
                } catch (JsonSyntaxException e) {
                    signIn = new ResponseSignIn();
                }
                if (signIn != null) {
                    // Success also needs a token; a success reply with an empty token shows an
                    // internal server error.
                    if (signIn.getSuccess() == 1) {
                        if (!TextUtils.isEmpty(signIn.getToken())) {
                            activity.authToken = signIn.getToken();
                            // The account is named by the entered e-mail, added with the entered
                            // password, and given the token with the account type as its token
                            // type.
                            AccountManager accountmanager = (AccountManager) activity.context.getSystemService(Context.ACCOUNT_SERVICE);
                            Account account = new Account(activity.emailInput.getText().toString()
                                    , activity.getString(R.string.account_type));
                            accountmanager.addAccountExplicitly(account, activity.passwordInput.getText().toString(), null);
                            accountmanager.setAuthToken(account, activity.getString(R.string.account_type), activity.authToken);

                            // Saves the user locally with the group and server ids from the reply.
                            UserDao user = new UserDao(activity.context);
                            user.useWritableDatabase();
                            user.insertUser(activity.nameInput.getText().toString(), activity.emailInput.getText().toString()
                                    , signIn.getIdGroup(), signIn.getIdGroup(), signIn.getUserServerId());

                            ProductDao product = new ProductDao(activity.context);
                            product.openWritableDatabase();
                            long userServerId = signIn.getUserServerId();
                            ContentValues values = new ContentValues();
                            values.put("user_srv_id", Long.valueOf(userServerId));
                            // With no where clause the update writes the server user id into every
                            // product row.
                            product.db.update("product", values, null, null);

                            // A non-empty invitation payload holds one entry per pending invite
                            // joined by "%!%": "a%!%b%!%c" splits into 3 and uses the plural
                            // message with count 3, while one entry uses the single message.
                            if (!TextUtils.isEmpty(signIn.getMessageServerJson())) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
                                builder.setTitle(activity.context.getString(R.string.join_inventory));

                                String[] listsJson = signIn.getMessageServerJson().split("%!%");
                                String message;
                                if (listsJson.length > 1)
                                    message = activity.context.getString(R.string.new_inventory_desc_multi
                                            , listsJson.length);
                                else
                                    message = activity.context.getString(R.string.new_inventory_desc);

                                builder.setMessage(message);
                                // The buttons hand this listener, the reply, the parser and the
                                // new account to their own listeners, which decide what happens
                                // next.
                                builder.setPositiveButton(activity.context.getString(R.string.see)
                                        , new InviteChoiceListener(this, signIn, gson, account));
                                builder.setNegativeButton(activity.context.getString(R.string.later), new SyncLaterListener(this, account));
                                builder.show();
                            } else {
                                // Without invitations a full sync starts at once, using the period
                                // and auto-sync settings read in onCreate.
                                dataHelper.requestFullSync(account, true, false
                                        , true, activity.syncPeriod, activity.autoSync);
                            }
                        } else {
                            SyncRegisterActivity.hideProgress(activity);
                            Snackbar.make(activity.findViewById(android.R.id.content)
                                    , activity.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT).show();
                        }
                        // Logged for every success reply, with or without a token; analytics is
                        // only set in onResume, and any logging error is swallowed.
                        try {
                            Bundle params = new Bundle();
                            params.putString("method", "app");
                            activity.analytics.logEvent("sign_up", params);
                        } catch (Exception ignored) { }
                    } else {
                        SyncRegisterActivity.hideProgress(activity);
                        // Error code 1 shows the account_exists message, 8 shows the
                        // user_deactivated message for longer, and any other code shows a generic
                        // server error.
                        switch (signIn.getErrorCode()) {
                            case 1:
                                Snackbar.make(activity.findViewById(android.R.id.content)
                                        , activity.getString(R.string.account_exists), Snackbar.LENGTH_SHORT).show();
                                break;
                            case 8:
                                Snackbar.make(activity.findViewById(android.R.id.content)
                                        , activity.getString(R.string.user_deactivated), Snackbar.LENGTH_LONG).show();
                                break;
                            default:
                                Snackbar.make(activity.findViewById(android.R.id.content)
                                        , activity.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT).show();
                                break;
                        }
                    }
                } else {
                    SyncRegisterActivity.hideProgress(activity);
                    Snackbar.make(activity.findViewById(android.R.id.content)
                            , activity.getString(R.string.internal_error), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                SyncRegisterActivity.hideProgress(activity);
                Snackbar.make(activity.findViewById(android.R.id.content)
                        , activity.getString(R.string.internal_error), Snackbar.LENGTH_SHORT).show();
            }
        }
    }
}
