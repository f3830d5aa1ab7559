package com.lantevio.bestbefore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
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

import b.b.k.i;

import c.a.c.f;
import c.a.c.n;
import c.a.c.o;
import c.a.c.p;
import c.a.c.t;
import app.sync.DataHelper;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Registration form. It posts name, email, password and system language to register.php, and
 * SignUpResponseListener handles the reply. The screen closes when an "ACTION" broadcast arrives.
 */
public class SyncRegisterActivity extends i{

    public EditText nameInput;
    public EditText emailInput;
    public EditText passwordInput;
    public TextInputLayout nameLayout;
    public TextInputLayout emailLayout;
    public TextInputLayout passwordLayout;
    public ProgressBar progressBar;
    public ProgressDialog progressDialog;
    public boolean autoSync;
    public int syncPeriod;
    public String authToken;
    public SharedPreferences prefs;
    public int errorCount;
    public FirebaseAnalytics analytics;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        // Registered before any request can be sent, so no broadcast is missed. It must stay
        // paired with the unregister in onDestroy.
        registerReceiver(syncReceiver, new IntentFilter("ACTION"));

        nameLayout = (TextInputLayout) findViewById(R.id.text_input_layout_name);
        nameLayout.requestFocus();
        emailLayout = (TextInputLayout) findViewById(R.id.text_input_layout_email);
        passwordLayout = (TextInputLayout) findViewById(R.id.text_input_layout_password);

        nameInput = (EditText) findViewById(R.id.sync_name);
        emailInput = (EditText) findViewById(R.id.sync_email);
        passwordInput = (EditText) findViewById(R.id.sync_password);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        progressBar.getIndeterminateDrawable().setColorFilter(b.h.f.a_2.b(context, R.color.primary)
                , PorterDuff.Mode.SRC_IN);

        progressDialog = new ProgressDialog(SyncRegisterActivity.this);
        progressDialog.setCancelable(false);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a string; a non-numeric value throws NumberFormatException here.
        syncPeriod = Integer.parseInt(prefs.getString("auto_sync_period", "180"));
        autoSync = prefs.getBoolean("auto_sync", true);

        // set custom actionbar view
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        A(toolbar);
        View mActionBarView = (View)((LayoutInflater) w().e()
                .getSystemService("layout_inflater")).inflate(R.layout.actionbar_done_cancel, null);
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

        final ActionBar actionBar = w();
        // The mask hides home and title and shows only the custom done/cancel view.
        actionBar.o(ActionBar.DISPLAY_SHOW_CUSTOM
                , ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.l(mActionBarView, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT));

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
     * All three fields are checked before deciding, so every error shows at once. errorCount only
     * ever holds 0 or 1.
     */
    public void attemptRegister() {
        errorCount = 0;

        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            nameLayout.setError(getString(R.string.enter_name));
            errorCount = 1;
        } else
            nameLayout.setError(null);

        if (TextUtils.isEmpty(emailInput.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            emailLayout.setError(getString(R.string.enter_email));
            errorCount = 1;
        } else {
            emailLayout.setError(null);
        }

        // Fewer than 6 characters, e.g. 5, is rejected.
        if (TextUtils.isEmpty(passwordInput.getText().toString()) || !(passwordInput.getText().toString().length() >= 6)) {
            passwordLayout.setError(getString(R.string.enter_password));
            errorCount = 1;
        } else {
            passwordLayout.setError(null);
        }

        if (errorCount == 0) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

            progressBar.setVisibility(View.VISIBLE);
            // Touches are blocked while the request runs so the form can't be sent twice.
            // hideProgress must run on every path that ends the request.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

            n request;
            final DataHelper dataHelper = new DataHelper(context);
            o requestQueue = b.y.b_2.V(context);
            String url = getString(R.string.server_url) + "register.php";

            // 1 is a POST request
            request = new c.a.c.v.i(1, url
                    , new SignUpResponseListener(this, dataHelper)
                    , new p.a_2() {
                @Override
                public void a(t volleyError) {
                    hideProgress(SyncRegisterActivity.this);
                    Snackbar.k(findViewById(android.R.id.content)
                            , getString(R.string.network_error), Snackbar.LENGTH_SHORT).m();
                }
            }
            ) {
                @Override
                public Map<String, String> G() {
                    Map<String, String> params = new HashMap<>();
                    params.put("name", nameInput.getText().toString());
                    params.put("email", emailInput.getText().toString());
                    params.put("password", passwordInput.getText().toString());
                    // The language comes from the device configuration, not from the app's own
                    // resources.
                    params.put("lang", a.a.b.a.a_2.H(Resources.getSystem().getConfiguration()).toString());
                    return params;
                }
            };

            // Set retry policy
            request.l_2 = new f(10000, 1, 1.0F);

            requestQueue.a(request);
        }
    }

    @Override
    public void onBackPressed() {
        f.a();
        finish();
        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }

    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast ends this screen. Status 2 shows a network error; every other status
            // closes without a message.
            hideProgress(SyncRegisterActivity.this);

            if (intent.getAction().equals("ACTION")) {
                int syncStatus = intent.getExtras().getInt("SYNCING_STATUS");
                if (syncStatus == 1)
                {
                    // nothing to report on success
                }
                else if(syncStatus == 2)
                    Snackbar.k(findViewById(android.R.id.content)
                            , SyncRegisterActivity.this.getString(R.string.network_error), Snackbar.LENGTH_SHORT).m();
            }

            Intent resultIntent = new Intent();
            // RESULT_OK is set even after a network error.
            setResult(Activity.RESULT_OK, resultIntent);
            finish();
            overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
        }
    };

    /**
     * Static so the response listener can end the progress state. It undoes both changes made in
     * attemptRegister.
     */
    public static void hideProgress(SyncRegisterActivity activity) {
        activity.progressBar.setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        context.unregisterReceiver(syncReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics failures are ignored so they can't break the screen.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            analytics.setCurrentScreen(this, "Register", null);
        }
        catch(Exception e) { }
    }
}
