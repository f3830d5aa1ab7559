/*
 * Creates or edits one shopping list and lets its owner share it by e-mail invitation. onCreate
 * reads the EDIT_MODE extra. With no extras it prepares a new list that the Done handler inserts;
 * with "yes" it loads the row, its invites and the owner, and Done updates only columns that
 * changed. The shared checkbox forces the just-list and don't-suggest flags on through
 * updateVisibility. sendInvite writes the list locally before posting to the server's invite
 * endpoint, and deletes a freshly inserted row again if that invite fails. The static invites
 * list, the InviteAdapter built in onResume and its action listener share the invite state, while
 * the helper listener classes and quitGroup receive this activity so they can hide progress, purge
 * local data and finish.
 */
package com.lantevio.bestbefore;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.InviteAdapter;
import app.data.ListInviteDao;
import app.data.MessageDao;
import app.data.ProductDao;
import app.data.ShoppingDao;
import app.data.UserDao;
import app.main.AlreadySentListener;
import app.main.DeleteShoppingClickListener;
import app.main.DismissClickListener;
import app.main.DoneClickListener;
import app.main.ShoppingErrorListener;
import app.main.ShoppingHeadersRequest;
import app.main.ShoppingInviteResponseListener;
import app.sync.DataHelper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.lantevio.bestbefore.models.ListInvite;
import com.lantevio.bestbefore.models.ListShared;
import com.lantevio.bestbefore.models.ProductList;
import com.lantevio.bestbefore.models.ResponseInvite;
import com.lantevio.bestbefore.models.ResponseSignIn;
import com.lantevio.bestbefore.models.Shopping;
import com.lantevio.bestbefore.models.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * State lives in public fields that onCreate, onResume, the Done handler, sendInvite and the
 * server callbacks read and write in turn, so each step acts on whatever those fields hold when it
 * runs rather than on arguments.
 */
public class AddShoppingActivity extends AppCompatActivity {
    public Context context;
    public TextInputEditText nameInput, emailInput;
    public TextInputLayout nameLayout, emailLayout;
    /**
     * readyToSave is recomputed on every Done press and only gates the local save. isOwner is true
     * for new lists, for edited lists that are not shared, and for shared lists whose server user
     * id matches the current user's.
     */
    public boolean readyToSave, isOwner;
    /**
     * Most of these ints are 0/1 flags mirroring shopping columns. The original* copies snapshot
     * the loaded row so that Done writes only on a real change. hasError is set to 1 by validation
     * failures and reset only at the start of the Done handler.
     */
    public int hasError, isShared, justList, originalJustList, dontSuggest, originalDontSuggest, originalIsShared, isDefault, inviteStatus;
    public CheckBox justListCheck, sharedCheck, dontSuggestCheck;
    /**
     * mode is "" for a new list and "yes" once the screen edits an existing row, including a row
     * that sendInvite has just inserted.
     */
    public String mode, name, originalName, invitesJson, authToken, ownerName;
    /**
     * insertedId holds the row id of a list inserted by this screen (0 otherwise). Comparing it
     * with shoppingId tells whether a failed first invite should delete the row. groupId stays 0
     * until the server returns a group for the list.
     */
    public long shoppingId, insertedId, groupId, serverUserId, inviteServerId;
    /**
     * Static, so the list is reachable from outside the instance, but onCreate replaces it with a
     * new list each time the screen is created.
     */
    public static List<ListInvite> invites;
    public InviteAdapter adapter;
    public Button sendInvitesButton;
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    public RelativeLayout inviteLayout, viewListLayout;
    public TextView sharedByLabel, sharedByName, sharedByEmail, sharedExplain;
    public ImageButton shareInfoButton;
    public ProgressBar progressBar;
    public User currentUser;
    public List<User> users;
    public Account account;
    public DataHelper accountSession;
    /**
     * Set only after the first successful invite, so that a later Done also returns the list id to
     * the caller.
     */
    public boolean listShared;
    public FirebaseAnalytics analytics;
    /** 1 once the user has an e-mail: deleting then flags the rows for the sync (DeleteShoppingClickListener). */
    public int unusedCounter;
    /**
     * Kept so that onDestroy clears the adapter's static listener only while it still points at
     * this screen's listener.
     */
    private ShoppingActionListener shoppingActionListener;

    /** The invite reply's handler; the dialogs it opens reach the screen through it. */
    public abstract class InviteDialogListener implements Response.Listener<String> {
        /**
         * Gives subclasses outside this file a reference to the enclosing screen for the dialogs
         * they open.
         */
        public final AddShoppingActivity activity = AddShoppingActivity.this;
    }

    /** What the invite list's delete flow reports to this screen (set in onResume). */
    public interface ShoppingActionListener extends InviteAdapter.InviteActionListener {
        /**
         * Codes as handled in onResume: 1 hides progress and reloads the invites from the
         * database, 2 shows progress, 4 deletes the list and everything tied to it locally and
         * closes the screen; any other code only hides progress.
         */
        void onAction(int action);
    }

    /**
     * Back leaves with the same reverse transition as the Cancel button in the action bar.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_shopping);
        // The anonymous listeners below use this field wherever they need a Context.
        context = this;
        nameLayout = findViewById(R.id.text_input_layout_name);
        nameLayout.requestFocus();
        nameInput = findViewById(R.id.shopping_value);
        sharedByLabel = findViewById(R.id.list_shared_by_label);
        sharedByName = findViewById(R.id.list_shared_by_name);
        sharedByEmail = findViewById(R.id.list_shared_by_email);
        sharedExplain = findViewById(R.id.list_shared_explain);
        shareInfoButton = findViewById(R.id.info_share_list);
        // The "shared by" widgets start hidden and are shown only when a non-owner opens a shared
        // list.
        sharedByLabel.setVisibility(View.GONE);
        sharedByName.setVisibility(View.GONE);
        sharedByEmail.setVisibility(View.GONE);
        sharedExplain.setVisibility(View.GONE);
        shareInfoButton.setVisibility(View.GONE);
        justListCheck = findViewById(R.id.check_just_list);
        dontSuggestCheck = findViewById(R.id.check_dont_suggest);
        sharedCheck = findViewById(R.id.check_is_shared);
        emailLayout = findViewById(R.id.text_input_layout_email);
        inviteLayout = findViewById(R.id.layout_invite);
        viewListLayout = findViewById(R.id.layout_view_list);
        emailInput = findViewById(R.id.invitation_email);
        sendInvitesButton = findViewById(R.id.send_invitations);
        progressBar = findViewById(R.id.progressbar);
        // Tints the spinner's indeterminate drawable with the primary color.
        progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(context,
                R.color.primary), android.graphics.PorterDuff.Mode.SRC_IN);
        // A fresh list per creation, so invites from an earlier instance do not leak into this
        // screen.
        invites = new ArrayList<>();
        recyclerView = findViewById(R.id.invitations_sent);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // An empty mode means create; groupId 0 means the list has no server group yet.
        mode = "";
        groupId = 0;
        originalIsShared = 0;
        accountSession = new DataHelper(context);
        // Without an account, sharing is impossible, so the checkbox is replaced by a text asking
        // the user to create an account.
        account = accountSession.getAccount();
        if (account != null) {
            AccountManager manager = AccountManager.get(context);
            // peekAuthToken returns only a cached token and never prompts. sendInvite and
            // quitGroup read it again before each request.
            authToken = manager.peekAuthToken(account, context.getString(R.string.account_type));
        } else {
            sharedCheck.setVisibility(View.GONE);
            sharedExplain.setVisibility(View.VISIBLE);
            sharedExplain.setText(getString(R.string.share_list_create_account));
        }
        isOwner = false;

        UserDao ud = new UserDao(context);
        ud.useReadableDatabase();
        currentUser = ud.getCurrentUser();
        // Opened readable only; currentUser supplies the server id and e-mail used for the
        // ownership checks and invite filtering.
        users = ud.getAllUsers();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getString("EDIT_MODE");
            if (mode != null) {
                // Edit mode: an existing list cannot be switched to shared from here, so the
                // checkbox is hidden at once; below, a shared list also hides the explanation.
                if (!mode.isEmpty() && mode.equals("yes")) {
                    sharedCheck.setVisibility(View.GONE);
                    sharedExplain.setVisibility(View.VISIBLE);
                    shoppingId = extras.getLong("SHOPPING_LIST_ID");
                    ShoppingDao shoppingDao = new ShoppingDao(context);
                    shoppingDao.openReadable();
                    Shopping shopping = shoppingDao.getById(shoppingId);
                    originalName = shopping.getName();
                    groupId = shopping.getIdListGroup();
                    serverUserId = shopping.getIdServerUser();
                    // When editing, the keyboard stays hidden until the user taps the field.
                    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    nameInput.setText(originalName);
                    // The cursor goes to the end of the name but never past shopping_name_max, so
                    // a stored name longer than that limit still gets a cursor position inside the
                    // limit.
                    int MAX = this.getResources().getInteger(R.integer.shopping_name_max);
                    if (originalName.length() > MAX) {
                        nameInput.setSelection(MAX);
                    } else {
                        nameInput.setSelection(originalName.length());
                    }
                    nameLayout.setHint(getString(R.string.shopping_list));
                    // Ownership compares server user ids. A list that is not shared sets isOwner
                    // true again further down, whatever this comparison gives.
                    if (shopping.getIdServerUser() == currentUser.getUserServerId()) {
                        isOwner = true;
                    }
                    // Each flag is stored twice: the working value that the checkbox listeners
                    // change and the original used for change detection on Done.
                    if (shopping.getIsJustList() == 1) {
                        justListCheck.setChecked(true);
                        originalJustList = 1;
                        justList = 1;
                    } else {
                        justListCheck.setChecked(false);
                        originalJustList = 0;
                        justList = 0;
                    }
                    if (shopping.getDontAddToSuggestions() == 1) {
                        dontSuggestCheck.setChecked(true);
                        dontSuggest = 1;
                        originalDontSuggest = 1;
                    } else {
                        dontSuggestCheck.setChecked(false);
                        dontSuggest = 0;
                        originalDontSuggest = 0;
                    }
                    // A shared list gets the same forced state as updateVisibility gives, with
                    // both dependent checkboxes locked on and their originals set to 1 so that
                    // this forcing alone never counts as a change.
                    if (shopping.getIsShared() == 1) {
                        sharedCheck.setChecked(true);
                        sharedCheck.setVisibility(View.GONE);
                        sharedExplain.setVisibility(View.GONE);
                        isShared = 1;
                        originalIsShared = 1;
                        justListCheck.setChecked(true);
                        justListCheck.setEnabled(false);
                        dontSuggest = 1;
                        originalDontSuggest = 1;
                        dontSuggestCheck.setChecked(true);
                        dontSuggestCheck.setEnabled(false);

                        ListInviteDao invitesDao = new ListInviteDao(context);
                        invitesDao.openReadable();
                        // Loads every invite row of the list; the loop below removes duplicates,
                        // the owner and the current user from the in-memory list.
                        invites.addAll(invitesDao.getByShoppingId(shoppingId));
                        ownerName = null;
                        String ownerEmail = null;
                        Set<String> founded = new HashSet<>();
                        // Walks backwards so that removing the current entry does not shift
                        // entries not yet visited. The highest-index entry of each e-mail is kept.
                        // Example: e-mails [a, b, a] keep entries 2 and 1, while entry 0 is
                        // removed and its row deleted.
                        for (int u = invites.size() - 1; u >= 0; u--) {
                            if (founded.contains(invites.get(u).getEmail())) {
                                long idInviteDuplicate = invites.get(u).getIdListInvite();
                                invites.remove(invites.get(u));
                                // Duplicates are deleted from the database as well as from the
                                // list, so they do not come back on the next load.
                                invitesDao.database.delete("list_invite", "_id=?", new String[]{String.valueOf(idInviteDuplicate)});
                                continue;
                            }
                            founded.add(invites.get(u).getEmail());
                            // The owner's own entry is taken out of the list, and its name and
                            // e-mail are kept for the "shared by" labels. The check against 0
                            // stops a list with no server user from matching entries whose server
                            // id is also 0.
                            if (invites.get(u).getUserServerId() == shopping.getIdServerUser() && shopping.getIdServerUser() != 0) {
                                ownerName = invites.get(u).getName();
                                ownerEmail = invites.get(u).getEmail();
                                invites.remove(invites.get(u));
                                continue;
                            }
                            // The current user's entry never appears in the list. A non-owner
                            // keeps its server invite id, which quitGroup sends to leave the
                            // group.
                            if (invites.get(u).getUserServerId() == currentUser.getUserServerId()) {
                                if (!isOwner) {
                                    inviteServerId = invites.get(u).getInviteServerId();
                                }
                                invites.remove(invites.get(u));
                            }
                        }
                        // Non-owners see who shared the list instead of the flags and the invite
                        // form.
                        if (!isOwner) {
                            justListCheck.setVisibility(View.GONE);
                            dontSuggestCheck.setVisibility(View.GONE);
                            sharedCheck.setVisibility(View.GONE);
                            inviteLayout.setVisibility(View.GONE);
                            sharedByLabel.setVisibility(View.VISIBLE);
                            sharedByName.setVisibility(View.VISIBLE);
                            sharedByEmail.setVisibility(View.VISIBLE);
                            shareInfoButton.setVisibility(View.VISIBLE);
                            sharedExplain.setVisibility(View.GONE);
                            sharedByName.setText(ownerName);
                            if (ownerEmail != null) {
                                sharedByEmail.setText("<" + ownerEmail + ">");
                            }
                        }
                        // With nobody else left to show, the invite list area is hidden.
                        if (invites.size() < 1) {
                            viewListLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // An unshared list hides both invite areas, and the user is always treated
                        // as the owner.
                        sharedCheck.setChecked(false);
                        isShared = 0;
                        inviteLayout.setVisibility(View.GONE);
                        viewListLayout.setVisibility(View.GONE);
                        isOwner = true;
                    }
                    // isDefault is read only here, so for new lists it keeps 0; updateVisibility
                    // hides sharing for the default list.
                    isDefault = shopping.getIsDefault();
                }
            }
        } else {
            // No extras at all means a brand new list that the current user owns.
            isOwner = true;
        }
        Toolbar bottomToolbar = findViewById(R.id.toolbar_bottom);
        // The bottom toolbar holding the delete button appears only when editing.
        if (!mode.equals("yes")) {
            bottomToolbar.setVisibility(View.GONE);
        }
        // Runs before onResume registers the checkbox listeners, so the setChecked calls inside it
        // do not fire them; that is why it also assigns the flag fields itself.
        updateVisibility();
        ImageButton deleteButton = findViewById(R.id.trash);
        // DeleteShoppingClickListener receives this activity; unusedCounter, shoppingId and the
        // progress helpers are what it can reach here.
        deleteButton.setOnClickListener(new DeleteShoppingClickListener(this));
        shareInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.dialog_share_list_title));
                // ownerName fills the message's format argument; it is null when no invite row
                // matched the list's server user.
                builder.setMessage(context.getString(R.string.dialog_share_list, ownerName));
                builder.setPositiveButton(context.getString(R.string.done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Barra de acciones
        ActionBar actionBar = getSupportActionBar();
        int z = 16;
        int pos = 10 + 16;
        actionBar.setDisplayOptions(z, pos);
        LayoutInflater inflater = (LayoutInflater) getSupportActionBar().getThemedContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // Done and Cancel live in this custom action-bar view instead of a menu, which is why the
        // options-menu callbacks below do nothing.
        View customView = inflater.inflate(R.layout.actionbar_done_cancel, null);
        customView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags are reset on every press so that an earlier failed attempt does not block
                // this one.
                hasError = 0;
                readyToSave = false;
                if (sharedCheck.isChecked()) {
                    if (!TextUtils.isEmpty(emailInput.getText().toString())) {
                        // With an e-mail typed, Done sends that invite instead of saving.
                        // readyToSave stays false, the screen stays open, and the invite response
                        // decides what comes next.
                        sendInvite();
                    } else {
                        // A shared list needs at least one invite: an owner with an empty list and
                        // no e-mail gets an error. Non-owners, or owners with existing invites,
                        // may save without typing one.
                        if (isOwner && invites.size() == 0) {
                            emailLayout.setError(getString(R.string.enter_email));
                            hasError = 1;
                        } else {
                            readyToSave = true;
                        }
                    }
                } else {
                    readyToSave = true;
                }
                if (readyToSave) {
                    name = nameInput.getText().toString();
                    // Re-reads the name from the field and may set hasError, which the next check
                    // uses.
                    validateName();
                    if (hasError == 0) {
                        ShoppingDao shoppingDao = new ShoppingDao(context);
                        shoppingDao.open();
                        // Create mode inserts a new row, always with src_install 1, is_updated 1
                        // and a new uuid. Unlike the insert in sendInvite, no server user id is
                        // written here.
                        if (TextUtils.isEmpty(mode)) {
                            String nam = name;
                            int jl = justList;
                            int ds = dontSuggest;
                            int iS = isShared;
                            ContentValues values = new ContentValues();
                            values.put("name", nam);
                            values.put("just_list", jl);
                            values.put("dont_suggest", ds);
                            values.put("is_shared", iS);
                            values.put("src_install", 1);
                            values.put("is_updated", 1);
                            values.put("uuid", ShoppingDao.generateUuid());
                            // SQLiteDatabase.insert returns the new row id, or -1 on failure; that
                            // value goes back to the caller unchanged.
                            insertedId = shoppingDao.database.insert("shopping", null, values);
                            Intent sendBackIntent = new Intent();
                            sendBackIntent.putExtra("idShoppingInserted", insertedId);
                            sendBackIntent.putExtra("lastIdIsJustList", justList);
                            // The caller gets the new id and whether it is a plain list.
                            setResult(Activity.RESULT_OK, sendBackIntent);
                            // Analytics failures are swallowed so that they cannot stop the save
                            // from finishing.
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putString("list_name", name);
                                analytics = FirebaseAnalytics.getInstance(context);
                                if (justList != 1) {
                                    analytics.logEvent("new_shopping_list", bundle);
                                } else {
                                    analytics.logEvent("new_list", bundle);
                                }
                            } catch (Exception e) {
                            }
                        } else {
                            if (mode.equals("yes")) {
                                boolean updated;
                                // Only name and the three flags count. Example: renaming "Food" to
                                // "Food" with unchanged flags writes nothing and sets no result.
                                if (!originalName.equals(name) || originalJustList != justList || originalDontSuggest != dontSuggest || originalIsShared != isShared) {
                                    updated = true;
                                } else {
                                    updated = false;
                                }
                                if (updated) {
                                    long id = shoppingId;
                                    String nam = name;
                                    int jl = justList;
                                    int ds = dontSuggest;
                                    int iS = isShared;
                                    boolean isOwner_ = isOwner;
                                    ContentValues values = new ContentValues();
                                    values.put("name", nam);
                                    values.put("just_list", jl);
                                    values.put("dont_suggest", ds);
                                    values.put("is_shared", iS);
                                    // The owner's edits carry one pair of source and update
                                    // values, a non-owner's edits the other, chosen by the isOwner
                                    // computed in onCreate.
                                    if (isOwner_) {
                                        values.put("src_install", 1);
                                        values.put("is_updated", 1);
                                    } else {
                                        values.put("src_install", 2);
                                        values.put("is_updated", 0);
                                    }
                                    shoppingDao.database.update("shopping", values, "_id=?", new String[]{String.valueOf(id)});
                                    // Turning just-list on or off remaps the status of every
                                    // product returned by getProductsByStatusShopping. Off to on
                                    // sets each to 6. On to off sets bought items (getBuy()==1) to
                                    // 5 and the rest to 4.
                                    if (originalJustList != justList) {
                                        ProductDao productDao = new ProductDao(context);
                                        productDao.openWritableDatabase();
                                        ArrayList<ProductList> productLists = new ArrayList<>(productDao.getProductsByStatusShopping(shoppingId));
                                        if (productLists.size() > 0) {
                                            if (originalJustList == 0 && justList == 1) {
                                                for (ProductList productList : productLists) {
                                                    productDao.setStatus(productList.getIdProduct(), 6);
                                                }
                                            } else {
                                                if (originalJustList == 1 && justList == 0) {
                                                    for (ProductList productList : productLists) {
                                                        if (productList.getBuy() == 1) {
                                                            productDao.setStatus(productList.getIdProduct(), 5);
                                                        } else {
                                                            productDao.setStatus(productList.getIdProduct(), 4);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // syncData tells the caller to sync. The id extras are added
                                    // only when this screen has shared the list, matching what the
                                    // invite response returned earlier.
                                    Intent sendBackIntent = new Intent();
                                    sendBackIntent.putExtra("syncData", true);
                                    if (listShared) {
                                        sendBackIntent.putExtra("idShoppingInserted", shoppingId);
                                        sendBackIntent.putExtra("lastIdIsJustList", justList);
                                    }
                                    setResult(Activity.RESULT_OK, sendBackIntent);
                                }
                            }
                        }
                        // Reached on every valid Done, including edits with no changes, which
                        // close without setting a result.
                        finish();
                        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                    }
                }
            }
        });
        customView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing. A list that sendInvite already inserted and shared stays
                // in the database.
                finish();
                overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
            }
        });
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(customView, layout);
    }

    /**
     * Returns true without inflating items; the action bar shows only the custom Done/Cancel view.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is rebuilt on every resume from the shared invites list and the current
        // owner flag, so changes made while paused show up.
        adapter = new InviteAdapter(invites, currentUser.getName(), currentUser.getEmail(), isOwner, context);
        recyclerView.setAdapter(adapter);
        recyclerView.setClickable(true);
        // The adapter reports through a static listener, so only the most recently resumed screen
        // receives the callbacks.
        InviteAdapter.actionListener = shoppingActionListener = new ShoppingActionListener() {
            @Override
            public void onAction(int action) {
                if (action == 1) {
                    hideProgress(AddShoppingActivity.this);
                    ListInviteDao invitesDao = new ListInviteDao(context);
                    invitesDao.openReadable();
                    invites.clear();
                    // Action 1 reloads from the database rather than editing the list in place,
                    // leaving out only the current user's e-mail.
                    invites.addAll(invitesDao.getByShoppingExcludingEmail(shoppingId, currentUser.getEmail()));
                    adapter.notifyDataSetChanged();
                } else {
                    if (action == 2) {
                        showProgress();
                    } else {
                        // Action 4 removes the list, its products and its invites by list id, and
                        // its messages by group id, before closing.
                        if (action == 4) {
                            ShoppingDao shoppingDao = new ShoppingDao(context);
                            shoppingDao.open();
                            shoppingDao.deleteById(shoppingId);
                            ProductDao productDao = new ProductDao(context);
                            productDao.openWritableDatabase();
                            productDao.deleteByShopping(shoppingId);
                            ListInviteDao invitesDao = new ListInviteDao(context);
                            invitesDao.openWritable();
                            invitesDao.deleteByShoppingId(shoppingId);
                            MessageDao messageDao = new MessageDao(context);
                            messageDao.openWritable();
                            messageDao.deleteByListGroupId(groupId);
                            hideProgress(AddShoppingActivity.this);
                            finish();
                            overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                        } else {
                            hideProgress(AddShoppingActivity.this);
                        }
                    }
                }
            }
        };

        // The status check runs only when there are invites to compare;
        // ShoppingInviteResponseListener and ShoppingErrorListener handle the reply with this
        // activity.
        if (invites.size() > 0) {
            // Verificar con el servidor
            RequestQueue requestQueue = DataHelper.getRequestQueue(context);
            String url = getString(R.string.server_url) + "getstatus.php";
            ShoppingHeadersRequest request = new ShoppingHeadersRequest(AddShoppingActivity.this,
                    Request.Method.POST, url, new ShoppingInviteResponseListener(AddShoppingActivity.this),
                    new ShoppingErrorListener(AddShoppingActivity.this));
            requestQueue.add(request);
        }
        // Checkbox listeners are set here, after onCreate has programmatically set the checks, so
        // they react only to later changes.
        sharedCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();
            }
        });
        justListCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking just-list also checks don't-suggest, which fires that box's listener;
                // unchecking just-list leaves don't-suggest as it is.
                if (justListCheck.isChecked()) {
                    justList = 1;
                    dontSuggestCheck.setChecked(true);
                    dontSuggest = 1;
                } else {
                    justList = 0;
                }
            }
        });
        dontSuggestCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (dontSuggestCheck.isChecked()) {
                    dontSuggest = 1;
                } else {
                    dontSuggest = 0;
                }
            }
        });
        sendInvitesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInvite();
            }
        });
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the e-mail field sends the invite. Returning false lets the
                // default handling, such as closing the keyboard, still run.
                sendInvite();
                return false;
            }
        });
    }

    /**
     * Keeps the flags and layouts consistent with the shared checkbox. The default list never
     * offers sharing; shared forces both dependent flags on, and unshared only unlocks them
     * without unchecking them.
     */
    public void updateVisibility() {
        if (isDefault == 1) {
            sharedCheck.setVisibility(View.GONE);
        } else {
            if (sharedCheck.isChecked()) {
                isShared = 1;
                // Only the owner gets the invite form; a non-owner keeps the forced flags without
                // it.
                if (isOwner) {
                    inviteLayout.setVisibility(View.VISIBLE);
                }
                justListCheck.setChecked(true);
                justListCheck.setEnabled(false);
                justList = 1;
                dontSuggestCheck.setChecked(true);
                dontSuggestCheck.setEnabled(false);
                dontSuggest = 1;
                emailInput.requestFocus();
                // The early return skips the hiding below, so the invite areas keep whatever
                // visibility they already have.
                return;
            } else {
                isShared = 0;
                justListCheck.setEnabled(true);
                dontSuggestCheck.setEnabled(true);
            }
        }
        // Reached for the default list and for unshared lists; both invite areas are hidden.
        inviteLayout.setVisibility(View.GONE);
        viewListLayout.setVisibility(View.GONE);
    }

    /**
     * FLAG_NOT_TOUCHABLE makes the window ignore touches until hideProgress clears it, so every
     * path that shows progress must end in hideProgress.
     */
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Static and taking the activity, so listener classes outside this file can end the progress
     * state.
     */
    public static void hideProgress(AddShoppingActivity activity) {
        activity.progressBar.setVisibility(View.GONE);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * Asks the sync to run when an account exists and always tells the caller through the result
     * that data changed.
     */
    public void resetAccountSync() {
        Account account = accountSession.getAccount();
        if (account != null) {
            accountSession.requestSync(account, false);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("syncData", true);
        setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Another instance may already have installed its own listener in onResume; it is cleared
        // only if it is still this screen's.
        if (InviteAdapter.actionListener == shoppingActionListener) {
            InviteAdapter.actionListener = null;
        }
    }

    /**
     * Validates the e-mail and the list name, saves the list locally so it has a row id, then
     * posts the invite. On a first share it also sends the list as JSON so the server can create
     * the group.
     */
    public void sendInvite() {
        AccountManager manager = AccountManager.get(context);
        if (account != null) {
            // Reads the cached token again before each request, because it may have changed since
            // onCreate.
            authToken = manager.peekAuthToken(account, context.getString(R.string.account_type));
        }
        InputMethodManager inputManager = (InputMethodManager) AddShoppingActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        View v = emailInput;
        // The keyboard is hidden first so that the dialogs and snackbars below are not covered.
        inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // The limit counts only the in-memory invites, which leave out the owner and the current
        // user. Example: with 15 listed invites the 16th is refused and a dialog is shown.
        if (invites.size() >= 15) {
            // Max 15 invites
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(context.getString(R.string.dialog_max_invite_title));
            builder.setMessage(context.getString(R.string.dialog_max_invite));
            builder.setCancelable(true);
            builder.setPositiveButton(context.getString(R.string.done), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int i) {
                    dialog.dismiss();
                }
            });
            builder.show();
            // The limit event is logged with the user's e-mail; any failure is ignored.
            try {
                Bundle bundle = new Bundle();
                bundle.putString("email", currentUser.getEmail());
                analytics = FirebaseAnalytics.getInstance(context);
                analytics.logEvent("max_invite_list_shared", bundle);
            } catch (Exception e) {
            }
        } else {
            boolean send = false;
            // Empty text and strings failing Patterns.EMAIL_ADDRESS get the same "enter e-mail"
            // error.
            if (TextUtils.isEmpty(emailInput.getText().toString()) || !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
                emailLayout.setError(getString(R.string.enter_email));
            } else {
                // Exact, case-sensitive comparison with the current user's e-mail, so only the
                // identical string is caught as a self-invite.
                if (!emailInput.getText().toString().equals(currentUser.getEmail())) {
                    send = true;
                    emailLayout.setError(null);
                } else {
                    emailLayout.setError(getString(R.string.cannot_invite_yourself));
                }
            }
            if (send) {
                // validateName also sets the name field that the insert or update below and the
                // request parameters use.
                if (validateName()) {
                    // From here on, every outcome path of the request hides the progress again.
                    showProgress();
                    final ShoppingDao shoppingDao = new ShoppingDao(context);
                    shoppingDao.open();
                    // A new list is inserted now, with the current user as server user, so the
                    // invite can refer to a real row. shoppingId then points at it.
                    if (TextUtils.isEmpty(mode)) {
                        String nam = name;
                        int jl = justList;
                        int ds = dontSuggest;
                        int iS = isShared;
                        ContentValues values = new ContentValues();
                        values.put("name", nam);
                        values.put("just_list", jl);
                        values.put("dont_suggest", ds);
                        values.put("is_shared", iS);
                        values.put("server_user_id", currentUser.getUserServerId());
                        values.put("src_install", 1);
                        values.put("is_updated", 1);
                        values.put("uuid", ShoppingDao.generateUuid());
                        insertedId = shoppingDao.database.insert("shopping", null, values);
                        originalName = name;
                        originalIsShared = 1;
                        shoppingId = insertedId;
                    } else {
                        // An existing list is updated with the current values and the
                        // owner/non-owner source flags before it is shared.
                        if (mode.equals("yes")) {
                            long id = shoppingId;
                            String nam = name;
                            int jl = justList;
                            int ds = dontSuggest;
                            int iS = isShared;
                            boolean isOwner_ = isOwner;
                            ContentValues values = new ContentValues();
                            values.put("name", nam);
                            values.put("just_list", jl);
                            values.put("dont_suggest", ds);
                            values.put("is_shared", iS);
                            values.put("server_user_id", currentUser.getUserServerId());
                            if (isOwner_) {
                                values.put("src_install", 1);
                                values.put("is_updated", 1);
                            } else {
                                values.put("src_install", 2);
                                values.put("is_updated", 0);
                            }
                            shoppingDao.database.update("shopping", values, "_id=?", new String[]{String.valueOf(id)});
                        }
                    }
                    // After the local write, the screen switches to edit mode, and the original*
                    // values are set to match the forced shared state, except the just-list flag
                    // of an existing list. A later Done then updates this same row instead of
                    // inserting a second one, and writes only if something really changed.
                    mode = "yes";
                    originalName = name;
                    originalIsShared = 1;
                    originalJustList = shoppingId == insertedId ? 1 : originalJustList;
                    originalDontSuggest = 1;
                    // With no server group yet, the row is read back and, if it is still marked
                    // updated, serialized so that the server can create the list along with the
                    // group.
                    if (groupId == 0) {
                        shoppingDao.openReadable();
                        Shopping shopping = shoppingDao.getById(shoppingId);
                        boolean updateNow = false;
                        ListShared souData = new ListShared();
                        if (shopping.getIsUpdated() == 1) {
                            updateNow = true;
                            shopping.setIdServerUser(currentUser.getUserServerId());
                            souData.setShopping(shopping);
                        }
                        invitesJson = "";
                        if (updateNow) {
                            GsonBuilder gsonBuilder = new GsonBuilder();
                            gsonBuilder.disableHtmlEscaping();
                            // HTML escaping is turned off so the list name goes through as typed.
                            invitesJson = gsonBuilder.create().toJson(souData);
                        }
                    }
                    // Lanzar el envio
                    String urlShared = getString(R.string.server_url) + "invite.php";
                    RequestQueue requestQueue = DataHelper.getRequestQueue(context);
                    Response.Listener<String> responseListener = new InviteDialogListener() {
                        @Override
                        public void onResponse(String response) {
                            // Progress ends as soon as any reply arrives, before it is parsed.
                            hideProgress(AddShoppingActivity.this);
                            Snackbar snackBar;
                            if (!TextUtils.isEmpty(response)) {
                                Gson gson = new Gson();
                                ResponseInvite json = new ResponseInvite();
                                try {
                                    // A JSON syntax error keeps the empty ResponseInvite created
                                    // above, whose success value decides the branch below.
                                    json = gson.fromJson(response, ResponseInvite.class);
                                } catch (JsonSyntaxException er) {
                                }
                                if (json != null) {
                                    if (json.getSuccess() == 1) {
                                        // Only the first successful share returns the list to the
                                        // caller and sets listShared; later invites reuse the
                                        // existing group.
                                        if (groupId == 0) {
                                            Intent sendBackIntent = new Intent();
                                            sendBackIntent.putExtra("idShoppingInserted", shoppingId);
                                            sendBackIntent.putExtra("lastIdIsJustList", justList);
                                            setResult(Activity.RESULT_OK, sendBackIntent);
                                            listShared = true;
                                        }
                                        long idInvite = json.getIdInvite();
                                        // From now on groupId is nonzero, so later invites skip
                                        // the JSON and the delete-on-failure checks.
                                        groupId = json.getIdGrp();
                                        sharedCheck.setVisibility(View.GONE);
                                        // The e-mail is read from the field now, so the field must
                                        // not change between sending and this reply.
                                        String email = emailInput.getText().toString();
                                        ListInviteDao inviteDao = new ListInviteDao(context);
                                        inviteDao.openWritable();
                                        ContentValues inviteValues = new ContentValues();
                                        inviteValues.put("email", email);
                                        inviteValues.put("shopping_id", shoppingId);
                                        inviteValues.put("id_server", idInvite);
                                        inviteValues.put("group_id", groupId);
                                        inviteValues.put("status", 0);
                                        // The invite is recorded locally with status 0 under the
                                        // list and the group.
                                        inviteDao.database.insert("list_invite", null, inviteValues);
                                        // Cambiamos el id
                                        ShoppingDao shoppingDao = new ShoppingDao(context);
                                        shoppingDao.open();
                                        ContentValues groupValues = new ContentValues();
                                        groupValues.put("id_list_group", groupId);
                                        groupValues.put("is_updated", 0);
                                        // Storing the group id and clearing is_updated means the
                                        // next invite does not send the list JSON again.
                                        shoppingDao.database.update("shopping", groupValues, "_id=?", new String[]{String.valueOf(shoppingId)});
                                        emailInput.getText().clear();
                                        AlertDialog.Builder builder = new AlertDialog.Builder(AddShoppingActivity.this);
                                        builder.setTitle(context.getString(R.string.dialog_invite_sent_title));
                                        builder.setMessage(context.getString(R.string.dialog_share_list_with, email));
                                        builder.setCancelable(false);
                                        // Clearing the e-mail before the dialog leaves the field
                                        // ready for the next invite.
                                        builder.setPositiveButton(context.getString(R.string.done), new DoneClickListener(this));
                                        builder.show();
                                        try {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("list_name", name);
                                            analytics = FirebaseAnalytics.getInstance(context);
                                            analytics.logEvent("new_list_shared", bundle);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        // Error 1 opens the already-sent dialog, error 6 opens its
                                        // refused variant, and any other code shows a server-error
                                        // snackbar.
                                        int errorCode = json.getErrorCode();
                                        if (errorCode == 1) {
                                            // User already invited
                                            AlertDialog.Builder builder = new AlertDialog.Builder(AddShoppingActivity.this);
                                            builder.setTitle(context.getString(R.string.dialog_already_sent_title));
                                            builder.setMessage(context.getString(R.string.dialog_already_sent));
                                            builder.setPositiveButton(context.getString(R.string.done), new AlreadySentListener(this));
                                            builder.show();
                                        } else {
                                            if (errorCode == 6) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(AddShoppingActivity.this);
                                                builder.setTitle(context.getString(R.string.dialog_already_sent_title));
                                                builder.setMessage(context.getString(R.string.dialog_already_sent_refused));
                                                builder.setPositiveButton(context.getString(R.string.done), new DismissClickListener(this));
                                                builder.show();
                                            } else {
                                                // There is an error at server side
                                                snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT);
                                                snackBar.show();
                                            }
                                        }
                                        // Delete-on-failure: only a row this call inserted, before
                                        // any group existed, is deleted. Example: new list id 12
                                        // gives insertedId 12 and groupId 0, so it is deleted;
                                        // editing list 7 leaves insertedId 0, so it is kept.
                                        if (groupId == 0 && shoppingId == insertedId) {
                                            // Delete shopping
                                            shoppingDao.deleteById(shoppingId);
                                        }
                                    }
                                } else {
                                    // There is an error at server side
                                    snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_error), Snackbar.LENGTH_SHORT);
                                    snackBar.show();
                                    // A null parse result gets the same snackbar and the same
                                    // delete-on-failure of a freshly inserted list.
                                    if (groupId == 0 && shoppingId == insertedId) {
                                        // Delete shopping
                                        shoppingDao.deleteById(shoppingId);
                                    }
                                }
                            } else {
                                snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_error), Snackbar.LENGTH_SHORT);
                                snackBar.show();
                                // An empty reply is handled like an unreadable one.
                                if (groupId == 0 && shoppingId == insertedId) {
                                    shoppingDao.deleteById(shoppingId);
                                }
                            }
                        }
                    };
                    Response.ErrorListener errorListener = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideProgress(AddShoppingActivity.this);
                            Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.network_error), Snackbar.LENGTH_SHORT);
                            snackBar.show();
                            // Network failures also delete a list inserted by this call before it
                            // had a group.
                            if (groupId == 0 && shoppingId == insertedId) {
                                shoppingDao.deleteById(shoppingId);
                            }
                        }
                    };
                    // Add the request to the Volley queue
                    StringRequest request = new StringRequest(Request.Method.POST, urlShared, responseListener, errorListener) {

                        @Override
                        public Map<String, String> getParams() {
                            // Here we pass the parameters
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("email", emailInput.getText().toString());
                            // The language comes from the system configuration, so it follows the
                            // device locale rather than any app-level locale.
                            params.put("lang", ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).toString());
                            params.put("list", "1");
                            params.put("shn", name);
                            // The list JSON is sent only while no group exists; iLG always carries
                            // the current group id, 0 on a first share.
                            if (groupId == 0) {
                                params.put("json", invitesJson);
                            }
                            params.put("iLG", String.valueOf(groupId));
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() {
                            Map<String, String> headers = new HashMap<String, String>();
                            // The token read at the start of sendInvite is sent as a bearer
                            // credential.
                            headers.put("Authorization", "Bearer " + authToken);
                            return headers;
                        }
                    };
                    requestQueue.add(request);
                }
            }
        }
    }

    /**
     * Returns true only for a non-empty name that neither matches the default list name nor any
     * other non-deleted list, comparing case-insensitively and ignoring spaces; otherwise it sets
     * the field error and hasError.
     */
    public final boolean validateName() {
        name = nameInput.getText().toString();

        if (TextUtils.isEmpty(name)) {
            hasError = 1;
            nameLayout.setError(getString(R.string.enter_name));
            return false;
        } else {
            // getIdentifier returns 0 when the resource is missing; the default name then becomes
            // "" and can never match a non-empty input.
            int modeNameDefaultID = getResources().getIdentifier("shopping_0", "string", getPackageName());
            String modeNameDefault = modeNameDefaultID == 0 ? "" : (String) getResources().getText(modeNameDefaultID);
            String nameCompare = modeNameDefault.replaceAll("\\s+", "").toLowerCase();
            String input = name.replaceAll("\\s+", "").toLowerCase();
            // A name equal to the default, such as "My  List" against "my list", is refused unless
            // it is exactly the list's original name, so the default list can keep its own name.
            if (nameCompare.equals(input) && !name.equals(originalName)) {
                nameLayout.setError(getString(R.string.value_exists));
                hasError = 1;
                return false;
            } else {
                ShoppingDao shoppingDao = new ShoppingDao(context);
                shoppingDao.open();
                String nam = name.replaceAll("\\s+", "").toLowerCase();
                long id = shoppingId;
                // Counts other rows, never this list, whose lower-cased name with spaces removed
                // equals the input. Example: "Weekly Food" is compared as "weeklyfood".
                SQLiteStatement statement = shoppingDao.database.compileStatement("SELECT COUNT(*) FROM shopping WHERE _id!=? AND is_deleted!=1 AND LOWER(REPLACE(name, ' ', ''))=?");
                long count = 0;
                try {
                    statement.bindLong(1, id);
                    statement.bindString(2, nam);
                    // simpleQueryForLong throws SQLiteDoneException when no row comes back; count
                    // then stays 0 and the statement is closed anyway.
                    count = statement.simpleQueryForLong();
                } catch (SQLiteDoneException ex) {
                } finally {
                    statement.close();
                }
                if ((int) count == 0) {
                    nameLayout.setError(null);
                    return true;
                } else {
                    nameLayout.setError(getString(R.string.value_exists));
                    hasError = 1;
                    return false;
                }
            }
        }
    }

    /**
     * Posts a request to leave the list's server group. On success the list, its products, invites
     * and group messages are deleted locally, a sync is requested, and the screen closes.
     */
    public void quitGroup() {
        AccountManager manager = AccountManager.get(context);
        if (account != null) {
            authToken = manager.peekAuthToken(account, context.getString(R.string.account_type));
        }
        RequestQueue requestQueue = DataHelper.getRequestQueue(context);
        String url = getString(R.string.server_url) + "quitgroup.php";
        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                ResponseSignIn json = new ResponseSignIn();
                try {
                    // On a JSON syntax error the default ResponseSignIn created above is used.
                    json = gson.fromJson(response, ResponseSignIn.class);
                } catch (JsonSyntaxException er) {
                }
                Snackbar snackBar;
                if (json != null) {
                    // Local data is deleted only after the server confirms, mirroring the action 4
                    // purge in onResume plus a sync request.
                    if (json.getSuccess() == 1) {
                        ShoppingDao shoppingDao = new ShoppingDao(context);
                        shoppingDao.open();
                        shoppingDao.deleteById(shoppingId);
                        ProductDao productDao = new ProductDao(context);
                        productDao.openWritableDatabase();
                        productDao.deleteByShopping(shoppingId);
                        ListInviteDao inviteDao = new ListInviteDao(context);
                        inviteDao.openWritable();
                        inviteDao.deleteByShoppingId(shoppingId);
                        MessageDao messageDao = new MessageDao(context);
                        messageDao.openWritable();
                        messageDao.deleteByListGroupId(groupId);
                        hideProgress(AddShoppingActivity.this);
                        resetAccountSync();
                        finish();
                        overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                    } else {
                        // The error code is read but not used; every failure gets the same
                        // server-error snackbar.
                        json.getErrorCode();
                        hideProgress(AddShoppingActivity.this);
                        // Server error
                        snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_server_error), Snackbar.LENGTH_SHORT);
                        snackBar.show();
                    }
                } else {
                    // There is an error at server side
                    snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.internal_error), Snackbar.LENGTH_SHORT);
                    snackBar.show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgress(AddShoppingActivity.this);
                Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.network_error), Snackbar.LENGTH_SHORT);
                snackBar.show();
            }
        };
        // Add the request to the Volley queue
        StringRequest request = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            public Map<String, String> getParams() {
                // Here we pass the parameters
                Map<String, String> params = new HashMap<String, String>();
                // iLG names the group. Non-owners also send the invite id saved in onCreate, which
                // identifies their own membership.
                params.put("iLG", String.valueOf(groupId));
                if (!isOwner) {
                    params.put("iLI", String.valueOf(inviteServerId));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + authToken);
                return headers;
            }
        };
        requestQueue.add(request);
    }
}
