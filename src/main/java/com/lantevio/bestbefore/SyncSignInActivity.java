/*
 * Signs the user in to the sync server from an email and password form and, on success, registers
 * an Android account, stores the returned user record and starts a full sync. attemptSignIn checks
 * both fields, locks the window behind a progress bar and posts the credentials through a Volley
 * queue that is created on first use. It parses the reply with Gson and shows a snackbar for each
 * kind of failure. On success the lock stays on until syncReceiver gets an "ACTION" broadcast,
 * which unlocks the window, sets RESULT_OK and closes the screen. The forgotten-password link
 * reuses the email check and the queue, posting to a second endpoint whose reply
 * SyncSignInDialogState handles.
 */
package com.lantevio.bestbefore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import app.main.DismissDialogListener2;
import app.data.UserDao;
import app.sync.DataHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.models.ResponseSignIn;

import java.util.HashMap;
import java.util.Map;

public class SyncSignInActivity extends AppCompatActivity {
    public Context context;
    /**
     * Set to 1 by any failed field check and back to 0 only at the start of attemptSignIn, so a
     * request is sent only when every check in that pass succeeded.
     */
    public int validationError;
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public EditText emailField;
    public EditText passwordField;
    public ProgressBar progressBar;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Both sync settings are read once in onCreate and passed unchanged to requestFullSync after a
     * successful sign-in.
     */
    public boolean autoSyncEnabled;
    public int autoSyncPeriod;
    /**
     * Stays null until getRequestQueue first runs, and onDestroy checks for that before stopping
     * it; once built, sign-in and password-reset requests share it.
     */
    private RequestQueue requestQueue;
    //the broadcast receiver to use to receive sync updates
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for every broadcast that matches the "ACTION" filter and releases the progress
            // lock that the sign-in success path leaves on.
            hideProgress(SyncSignInActivity.this);
            if (intent.getAction().equals("ACTION")) {       //sync status update
                // A SYNCING_STATUS extra of 2 adds a network-error snackbar; any other value, or a
                // missing extra (read as 0), closes the screen without a message.
                if (intent.getIntExtra("SYNCING_STATUS", 0) == 2) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                }
            }
            // The result is RESULT_OK with an empty intent whatever the status, so the caller
            // learns only that the flow ended.
            Intent returnIntent = new Intent();
            SyncSignInActivity.this.setResult(Activity.RESULT_OK,returnIntent);
            finish();
            overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
        }
    };

    /**
     * Repeated sign-in or reset attempts reuse this one queue instead of each starting a new set
     * of Volley worker threads.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Static so the listeners and the receiver can call it with the outer activity; it undoes the
     * two steps taken before each request: showing the spinner and setting FLAG_NOT_TOUCHABLE,
     * which blocks touches on the whole window.
     */
    public static void hideProgress(SyncSignInActivity activity) {
        activity.progressBar.setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        // context is this activity; the listeners, the queue, the account manager and the DAO
        // below all use it.
        context = this;
        // From Android 13 an export flag can be passed, and RECEIVER_NOT_EXPORTED keeps other apps
        // from delivering "ACTION" here. The receiver is registered before any request can be
        // sent, so a sync broadcast cannot come before it is listening.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(syncReceiver, new IntentFilter("ACTION"), Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(syncReceiver, new IntentFilter("ACTION"));
        emailLayout = (TextInputLayout) findViewById(R.id.text_input_layout_email);
        emailLayout.requestFocus();
        passwordLayout = (TextInputLayout) findViewById(R.id.text_input_layout_password);
        emailField = (EditText) findViewById(R.id.sync_email);
        passwordField = (EditText) findViewById(R.id.sync_password);
        TextView forgottenPassword = (TextView) findViewById(R.id.forgotten_password);
        // Integer.parseInt throws NumberFormatException if the stored period is not a plain
        // integer, which would abort onCreate; an unset preference yields "180".
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        //load app settings
        //auto sync
        autoSyncPeriod = Integer.parseInt(prefs.getString("auto_sync_period", "180")); //auto sync interval
        autoSyncEnabled = prefs.getBoolean("auto_sync", true); //if auto sync is enabled

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        // SRC_IN keeps the spinner's shape and replaces its colour with the primary colour.
        progressDrawable.setColorFilter(ContextCompat.getColor(context, R.color.primary), PorterDuff.Mode.SRC_IN);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //inflate the custom actionbar of done and cancel
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setCustomView below supplies its own layout params.
        View actionBarView = inflater.inflate(R.layout.actionbar_done_cancel, null);
        actionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSignIn();
            }
        });
        actionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes without setting a result, so the caller gets the default
                // RESULT_CANCELED.
                finish();
                overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
            }
        });
        //add that custom view to the action bar
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        // The first argument turns the custom view on; the mask also covers home and title, which
        // are thereby turned off, so the bar shows only the done and cancel view.
        actionBar.setDisplayOptions(androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM, androidx.appcompat.app.ActionBar.DISPLAY_SHOW_CUSTOM | androidx.appcompat.app.ActionBar.DISPLAY_SHOW_HOME | androidx.appcompat.app.ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setCustomView(actionBarView,
                new androidx.appcompat.app.ActionBar.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT));

        //on password field "enter"
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done key starts sign-in and consumes the event; any other action
                // returns false so the keyboard's default handling runs.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                    return true;
                }
                return false;
            }
        });
        //forgotten password
        forgottenPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The reset link needs only a valid email, so it reuses validateEmail; an invalid
                // address shows the field error and no dialog.
                if (validateEmail()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(getString(R.string.dialog_forgotten_password_title));
                    dialog.setMessage(getString(R.string.dialog_forgotten_password, emailField.getText().toString()));
                    dialog.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            InputMethodManager imm = (InputMethodManager)
                                    getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    0);
                            dialog.dismiss();
                            progressBar.setVisibility(View.VISIBLE);
                            // Locks the window the same way attemptSignIn does; both
                            // SyncSignInDialogState and the error listener below call hideProgress
                            // to release it.
                            getWindow().setFlags(
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            RequestQueue queue = getRequestQueue();
                            // The endpoint name is appended directly to server_url, so that string
                            // must already end with any needed separator.
                            String url = getString(R.string.server_url)+"forgottenpassword.php";
                            Request stringRequest = new StringRequest(Request.Method.POST, url,
                                    new SyncSignInDialogState(), new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    hideProgress(SyncSignInActivity.this);
                                    //show snackbar for network error
                                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.network_error), Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                }
                            }) {
                                @Override
                                public Map<String, String> getParams() {                //post parameters
                                    Map<String, String> params = new HashMap<>();
                                    params.put("email", emailField.getText().toString());
                                    // Sends the first locale of the device's system configuration,
                                    // not the activity's, in Locale.toString form such as en_US.
                                    params.put("lang", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString());
                                    return params;
                                }
                            };
                            //execute the request
                            queue.add(stringRequest);
                        }
                    });
                    // The builder's buttons dismiss the dialog on click, so this empty handler
                    // leaves the form as it was.
                    dialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // cancelled - we do nothing
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    public final boolean validateEmail(){
        if (TextUtils.isEmpty(emailField.getText().toString()) ||
                !Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString()).matches()) {
            emailLayout.setError(getString(R.string.enter_email));
            validationError = 1;
            return false;
        } else {
            emailLayout.setError(null);
        }
        return true;
    }

    /*
     *attempt to make a login request
     */
    public void attemptSignIn() {
        // Cleared first so a failure from an earlier attempt does not block this one; both checks
        // then always run, so both fields can show errors at once.
        validationError = 0;
        //validate email
        validateEmail();
        //validate password
        if (TextUtils.isEmpty(passwordField.getText().toString()) || passwordField.getText().toString().length() < 6) {
            passwordLayout.setError(getString(R.string.enter_password));
            validationError = 1;
        } else {
            passwordLayout.setError(null);
        }
        if (validationError == 0) {
            //hide keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            //show progress
            progressBar.setVisibility(View.VISIBLE);
            //disable UI
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            //set up the Volley queue
            RequestQueue queue = getRequestQueue();
            String url =getString(R.string.server_url)+"signin.php";
            // The listener and getParams read the fields when they run, not when the request is
            // built, so edits made before the reply arrives are what gets used.
            Request stringRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object result) {
                            // A StringRequest delivers the body as a String, so the untyped
                            // listener's Object is cast back.
                            String response = (String) result;

                            if (!TextUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                // If parsing throws, this default object is kept and the branches
                                // below depend on its default field values; empty bodies never
                                // reach Gson because of the isEmpty check above.
                                ResponseSignIn loginResult = new ResponseSignIn(); //create an empty object in case it doesn't work
                                try {
                                    loginResult = gson.fromJson(response, ResponseSignIn.class);
                                } catch (JsonSyntaxException ignored) {
                                }
                                if (loginResult != null) {
                                    if (loginResult.getSuccess() == 1) {
                                        // A success reply without a token is treated as a server
                                        // error, because the account below needs the token.
                                        if (!TextUtils.isEmpty(loginResult.getToken())) {
                                            //perform the account information
                                            AccountManager accountManager = (AccountManager) context.getSystemService(ACCOUNT_SERVICE);
                                            Account account = new Account(emailField.getText().toString(),getString(R.string.account_type));
                                            accountManager.addAccountExplicitly(account, passwordField.getText().toString(), null);
                                            accountManager.setAuthToken(account, getString(R.string.account_type), loginResult.getToken());
                                            //update the user info
                                            UserDao DB = new UserDao(context);
                                            // Existing users are deleted before the insert, so the
                                            // stored record is the one for the account that just
                                            // signed in.
                                            DB.useWritableDatabase();
                                            DB.deleteAll(); //clear old users if any
                                            DB.insertUser(loginResult.getName(),emailField.getText().toString(), loginResult.getIdGroup(), loginResult.getIdGroupDefault(), loginResult.getUserServerId());
                                            //start the sync process
                                            DataHelper dataHelper = new DataHelper(context);
                                            // The progress lock is not released on this path;
                                            // syncReceiver does that and closes the screen when an
                                            // "ACTION" broadcast arrives.
                                            dataHelper.requestFullSync(account, true, true, false, autoSyncPeriod, autoSyncEnabled);

                                            //firebase analytics event
                                            try {
                                                Bundle bundle = new Bundle();
                                                bundle.putString("method","app");
                                                // analytics is set in onResume and stays null if
                                                // that failed; the exception this causes is
                                                // swallowed, so sign-in still completes.
                                                analytics.logEvent("login", bundle);
                                            } catch (Exception ignored) {} //swallow the exception

                                            return;
                                        } else {
                                            hideProgress(SyncSignInActivity.this);
                                            //show snackbar for other error
                                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT);
                                            snackbar.show();
                                        }
                                    } else {
                                        hideProgress(SyncSignInActivity.this);
                                        if (loginResult.getErrorCode() == 1) {   //bad email/password
                                            //show snackbar
                                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.bad_credentials), Snackbar.LENGTH_SHORT);
                                            snackbar.show();
                                        } else if (loginResult.getErrorCode() == 8) { //user deactivated
                                            //show snackbar
                                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.user_deactivated), Snackbar.LENGTH_LONG);
                                            snackbar.show();
                                        } else {
                                            //show snackbar for other error
                                            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT);
                                            snackbar.show();
                                        }
                                    }
                                } else {
                                    // Reached when Gson returns null, for example for a body of
                                    // only whitespace or the literal null.
                                    hideProgress(SyncSignInActivity.this);
                                    //show snackbar for other error
                                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_error), Snackbar.LENGTH_SHORT);
                                    snackbar.show();
                                }
                            } else {
                                hideProgress(SyncSignInActivity.this);
                                //show snackbar for empty response
                                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_error), Snackbar.LENGTH_SHORT);
                                snackbar.show();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts, connection failures and non-2xx HTTP statuses arrive here once the
                    // retry policy is used up.
                    hideProgress(SyncSignInActivity.this);
                    //show snackbar for network error
                    Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.network_error), Snackbar.LENGTH_SHORT);
                    snackbar.show();
                }
            }) {
                @Override
                public Map<String, String> getParams() {                //post parameters
                    // Volley form-encodes this map as the POST body when the request is sent.
                    Map<String, String> params = new HashMap<>();
                    params.put("email", emailField.getText().toString());
                    params.put("password", passwordField.getText().toString());
                    return params;
                }
            };
            //set the retry policy: 10 s timeout, 1 retry, backoff multiplier 1
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0F));
            //execute the request
            queue.add(stringRequest);
        }
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added; the done and cancel buttons live in the custom action bar view
        // instead.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false passes any selected item on to default handling.
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the queue is stopped only if getRequestQueue
        // ever built it, so no queued request is processed after the activity is gone.
        context.unregisterReceiver(syncReceiver);
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Uses the same reverse transition as the cancel button and the receiver.
        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }

    /**
     * Assigned in onResume; it stays null before the first resume or if getInstance threw.
     */
    public FirebaseAnalytics analytics;

    @Override
    public void onResume() {
        super.onResume();
        //Initialize Firebase Analytics
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            // Tags the screen as "SignIn"; any failure is ignored so analytics cannot stop the
            // form from working.
            analytics.setCurrentScreen(this, "SignIn", null /* class override */);
        } catch (Exception ignored) {} //swallow the exception
    }

    /** Handles the forgottenpassword.php reply. */
    public class SyncSignInDialogState implements Response.Listener {
        @Override
        public void onResponse(Object result) {
            String response = (String) result;
            Gson gson = new Gson();
            // Unlike the sign-in listener, an empty body is not screened out first: Gson returns
            // null for it, which leads to the internal-error snackbar.
            ResponseSignIn loginResult = new ResponseSignIn(); //create an empty object in case it doesn't work
            try {
                loginResult = gson.fromJson(response, ResponseSignIn.class);
            } catch (JsonSyntaxException ignored) {
            }
            // The lock is released before any branch, so every outcome, including the success
            // dialog, leaves the form usable.
            hideProgress(SyncSignInActivity.this);
            Snackbar snackbar;
            if (loginResult != null) {
                // Success shows a confirmation dialog instead of a snackbar and returns before the
                // shared show call; error code 1 reuses the bad-credentials text, and any other
                // code gets the longer server-error message.
                if (loginResult.getSuccess() == 1) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(context.getString(R.string.dialog_email_sent_title));
                    dialog.setMessage(context.getString(R.string.dialog_email_sent, emailField.getText().toString()));
                    dialog.setPositiveButton(context.getString(R.string.done), new DismissDialogListener2(this));
                    dialog.show();
                    return;
                } else if (loginResult.getErrorCode() == 1) {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.bad_credentials), Snackbar.LENGTH_SHORT);
                } else {
                    snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_server_error), Snackbar.LENGTH_LONG);
                }
            } else {
                snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_error), Snackbar.LENGTH_LONG);
            }
            // Every branch that reaches this line assigns snackbar, so it is always set here.
            snackbar.show();
        }
    }
}
