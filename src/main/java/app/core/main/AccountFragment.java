/*
 * Shows the account screen in two states chosen by whether an account is present, and runs its
 * server actions as Volley requests. Every action goes through request, which shows the progress
 * bar and queues on one lazily made queue; the response and error listeners it is given, the sync
 * broadcast and the static helpers at the end hide the bar again. showAccount is the single place
 * that redraws the signed-in view from the local user and message tables, and it is called again
 * after sign-in, invitation answers, a finished sync and sign-out. The invitation rows talk back
 * through static listeners on MessageAdapter, set when the view is made and cleared when it is
 * destroyed.
 */
package app.core.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.SyncRegisterActivity;
import com.lantevio.bestbefore.SyncSignInActivity;
import com.lantevio.bestbefore.models.MessageServer;
import com.lantevio.bestbefore.models.User;

import java.util.ArrayList;
import java.util.List;

import app.adapter.MessageAdapter;
import app.core.main.listeners.AccountListener;
import app.data.MessageDao;
import app.data.UserDao;
import app.main.BearerRequest;
import app.main.ChangeNameResponseListener;
import app.main.EmailRequest;
import app.main.InviteResponseCallback;
import app.main.LoginRequest;
import app.main.NetworkErrorCallback;
import app.main.NetworkErrorListener;
import app.main.RequestErrorListener;
import app.main.ShoppingUserSyncListener;
import app.main.SignInCallback;
import app.main.UnitErrorListener;
import app.main.UnitHeadersRequest;
import app.sync.DataHelper;

/**
 * The account screen. Signed out, it starts sign-in or sign-up (result 12, handled by the host and
 * passed back here). Signed in, it shows the user and the users sharing the inventory, invites a
 * user by e-mail, changes the display name, answers the invitations received from the server,
 * quits the group and signs out.
 */
public class AccountFragment extends Fragment {

    /** What the invitation answers report back to this screen, through MessageAdapter. */
    public interface InviteCallbacks {
        /**
         * Implemented below: true shows the progress bar, false hides it and redraws the account.
         */
        interface InviteResultListener {
            void setLoading(boolean loading);
        }

        /**
         * Implemented below to redraw the account.
         */
        interface SnackbarDismissListener {
            void onSnackbarDismissed();
        }
    }

    public Context context;
    public Account account;
    public String accessToken;
    public User currentUser;
    public String currentEmail;
    public FirebaseAnalytics analytics;
    public DataHelper syncManager;
    public int syncMode;
    public List<User> users = new ArrayList<>();
    public ArrayAdapter<User> adapter;
    /**
     * 1 while at least one other user is listed, else 0; set by showAccount.
     */
    public int usersVisible;
    public View rootView;
    public TextView nameView;
    public EditText emailInput;
    public ProgressBar progressBar;
    public ListView listView;
    public TextView headerView;
    public TextView emptyView;
    public TextView emptyHintView;
    public ListView messagesView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account, container, false);
        context = getActivity();
        syncManager = new DataHelper(context);
        // The preference is stored as a string; a value that is not a whole number makes parseInt
        // throw here.
        syncMode = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("auto_sync_period", "180"));
        // With arguments, the account comes only from them, so arguments without "mAccount" leave
        // it null and show the signed-out view.
        account = getArguments() != null ? (Account) getArguments().getParcelable("mAccount") : syncManager.getAccount();
        nameView = rootView.findViewById(R.id.account_name);
        emailInput = rootView.findViewById(R.id.invite_email);
        progressBar = rootView.findViewById(R.id.progressbar);
        listView = rootView.findViewById(R.id.users_list);
        headerView = rootView.findViewById(R.id.users_header);
        emptyView = rootView.findViewById(R.id.users_empty);
        emptyHintView = rootView.findViewById(R.id.users_empty_hint);
        messagesView = rootView.findViewById(R.id.messages_list);
        // The adapter shows the users list itself, so showAccount refills that list and only has
        // to notify.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, users);
        listView.setAdapter(adapter);
        rootView.findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started from the activity, so the result reaches the activity first rather than
                // this fragment.
                getActivity().startActivityForResult(new Intent(context, SyncSignInActivity.class), 12);
            }
        });
        rootView.findViewById(R.id.sign_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivityForResult(new Intent(context, SyncRegisterActivity.class), 12);
            }
        });
        rootView.findViewById(R.id.invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                invite();
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeName();
            }
        });
        rootView.findViewById(R.id.quit_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts to quitgroup.php on the server; success goes to the sign-in callback and
                // failures to the network error listener.
                request(new LoginRequest(AccountFragment.this, Request.Method.POST,
                        getString(R.string.server_url) + "quitgroup.php", new SignInCallback(AccountFragment.this), new NetworkErrorListener(AccountFragment.this)));
            }
        });
        rootView.findViewById(R.id.sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOut();
            }
        });
        // These static fields outlive the view, so they are pointed at this screen here and
        // released in onDestroyView.
        MessageAdapter.context = context;
        MessageAdapter.listener = new InviteCallbacks.InviteResultListener() {
            @Override
            public void setLoading(boolean loading) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
                // When an answer finishes the screen is rebuilt from the database, which picks up
                // what the answer changed locally.
                if (!loading) showAccount();
            }
        };
        MessageAdapter.dismissListener = new InviteCallbacks.SnackbarDismissListener() {
            @Override
            public void onSnackbarDismissed() {
                showAccount();
            }
        };
        // the empty texts show only while no user is listed, whoever fills the list
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // With zero users both hints show; with one or more both hide.
                emptyView.setVisibility(users.size() > 0 ? View.GONE : View.VISIBLE);
                emptyHintView.setVisibility(users.size() > 0 ? View.GONE : View.VISIBLE);
            }
        });
        // a quit group ends with a sync: its end shows the account again
        context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
        showAccount();
        return rootView;
    }

    /**
     * A field so the same instance is registered and later unregistered.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context2, Intent intent) {
            // Any broadcast with that action ends the spinner and redraws, whatever started it.
            hideLoading(AccountFragment.this);
            showAccount();
        }
    };

    @Override
    public void onDestroyView() {
        context.unregisterReceiver(syncReceiver);
        if (requestQueue != null) {
            // Stopping the queue halts its dispatchers; clearing the field makes the next request
            // build a new one.
            requestQueue.stop();
            requestQueue = null;
        }
        // Only the application context is kept, so the static field no longer holds the activity.
        MessageAdapter.context = context.getApplicationContext();
        MessageAdapter.listener = null;
        MessageAdapter.dismissListener = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the users sharing the inventory, as the server knows them
        if (account != null) {
            // Only signed-in users ask the server, on every resume, for the current status via
            // getstatus.php.
            request(new UnitHeadersRequest(this, Request.Method.POST, getString(R.string.server_url) + "getstatus.php",
                    new ShoppingUserSyncListener(this), new UnitErrorListener(this)));
        }
    }

    /** Result 12: the host reloaded the account after sign-in or sign-up. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sign-in and sign-up both use request code 12; any other code or a cancelled result
        // leaves the screen as it is.
        if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
            // Read again from the sync helper rather than from the result intent.
            account = syncManager.getAccount();
            showAccount();
        }
    }

    public final void showAccount() {
        // Exactly one of the two panels is visible.
        rootView.findViewById(R.id.account_signed_out).setVisibility(account == null ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.account_signed_in).setVisibility(account == null ? View.GONE : View.VISIBLE);
        if (account == null) {
            // Signed out, nothing else is read; the user and message lists keep their last
            // contents, hidden.
            return;
        }
        // peekAuthToken returns the cached token or null and never prompts the user.
        accessToken = AccountManager.get(context).peekAuthToken(account, getString(R.string.account_type));
        UserDao userDao = new UserDao(context);
        userDao.useWritableDatabase();
        // A current user row is expected whenever an account exists; its name and e-mail are read
        // without a null check.
        currentUser = userDao.getCurrentUser();
        currentEmail = currentUser.getEmail();
        nameView.setText(currentUser.getName());
        ((TextView) rootView.findViewById(R.id.account_email)).setText(currentEmail);
        // Cleared first so repeated calls do not stack duplicates.
        users.clear();
        users.addAll(userDao.getNonCurrentUsers());
        adapter.notifyDataSetChanged();
        usersVisible = users.size() > 0 ? 1 : 0;
        listView.setVisibility(users.size() > 0 ? View.VISIBLE : View.GONE);
        headerView.setVisibility(users.size() > 0 ? View.VISIBLE : View.GONE);
        MessageDao messageDao = new MessageDao(context);
        messageDao.openWritable();
        List<MessageServer> invitations = new ArrayList<>();
        for (MessageServer message : messageDao.getAll()) {
            // Only messages with code 1 or 2 are listed; all others stay in the table but are not
            // shown.
            if (message.getCode() == 1 || message.getCode() == 2) {
                invitations.add(message);
            }
        }
        // A fresh adapter is set on every redraw, built from the filtered messages and the root
        // view.
        messagesView.setAdapter(new MessageAdapter(context, invitations, rootView));
    }

    private RequestQueue requestQueue;

    public final void request(Request request) {
        // The bar is shown before queueing; each response or error path must hide it, as
        // hideLoading and the error helpers do.
        progressBar.setVisibility(View.VISIBLE);
        // Made on first use and reused until onDestroyView stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        requestQueue.add(request);
    }

    public final void invite() {
        String email = emailInput.getText().toString();
        // Nothing is sent unless the text matches the platform e-mail pattern; an empty box fails
        // the match and gets the error.
        if (android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            request(new EmailRequest(this, Request.Method.POST, getString(R.string.server_url) + "invite.php",
                    new InviteResponseCallback(this), new NetworkErrorCallback(this), email));
        } else {
            emailInput.setError(getString(R.string.enter_email));
        }
    }

    public final void changeName() {
        final EditText input = new EditText(context);
        input.setText(currentUser.getName());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(getString(R.string.enter_name));
        builder.setView(input);
        builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Surrounding spaces are dropped; a blank name sends nothing, and the dialog still
                // closes.
                String name = input.getText().toString().trim();
                if (!name.isEmpty()) {
                    request(new BearerRequest(AccountFragment.this, Request.Method.POST, getString(R.string.server_url) + "changename.php",
                            new ChangeNameResponseListener(AccountFragment.this, name), new RequestErrorListener(AccountFragment.this), name));
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /** Removes the account and its users here, then tells the host. */
    public final void signOut() {
        // Removes the account from the system account manager and every user from the local table.
        AccountManager.get(context).removeAccountExplicitly(account);
        UserDao userDao = new UserDao(context);
        userDao.useWritableDatabase();
        userDao.deleteAll();
        // Cleared before showAccount, which picks the panel from this field; the host activity
        // must implement AccountListener and is told after the redraw.
        account = null;
        showAccount();
        ((AccountListener) getActivity()).onAccountCleared(true);
    }

    public static void hideLoading(AccountFragment fragment) {
        // Takes the fragment as an argument so code outside it can end the loading state.
        fragment.progressBar.setVisibility(View.GONE);
    }

    public static void showServerError(AccountFragment fragment, View view) {
        hideLoading(fragment);
        // Hides the bar first, then shows a short snackbar anchored on the given view.
        Snackbar.make(view, fragment.getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT).show();
    }

    public static void showInternalError(AccountFragment fragment, View view) {
        // Same as showServerError but with the internal error text.
        hideLoading(fragment);
        Snackbar.make(view, fragment.getString(R.string.internal_error), Snackbar.LENGTH_SHORT).show();
    }
}
