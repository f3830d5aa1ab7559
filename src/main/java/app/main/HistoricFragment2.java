/*
 * Shows the locally stored history rows in a RecyclerView, joining each row to its product and
 * unit through id-to-position maps and, when both display preferences are on, to a user name keyed
 * by server id. onAttach() requires the host to implement ActivityCallback, and onCreate() keeps
 * the activity as mContext. onCreateView() then inflates the views, reads the preferences and,
 * when the arguments carry an account, registers syncReceiver for sync broadcasts. A pull to
 * refresh requests a sync for that account when a network is connected, and the receiver rebuilds
 * the list on status 1 or shows a network error on status 2. onPause() saves the layout state that
 * onResume() restores after it rebuilds the adapter and installs a static selection listener that
 * reloads the rows in place.
 */
package app.main;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.Historic;
import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.models.Unit;
import com.lantevio.bestbefore.models.User;
import com.lantevio.bestbefore.tools.GlideApp;

import app.adapter.HistoricAdapter;
import app.core.main.listeners.ActivityCallback;
import app.data.HistoricDao;
import app.data.ProductDao;
import app.data.UnitDao;
import app.data.UserDao;
import app.sync.DataHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists history rows from the local tables. The list is rebuilt in onResume() and again whenever
 * syncReceiver gets status 1.
 */
public class HistoricFragment2 extends Fragment {

    public Parcelable mLayoutState;

    /**
     * Read from the "mAccount" argument in onCreateView(); it is the account each swipe refresh
     * asks to sync, and a null value from the arguments disables refresh and leaves the receiver
     * unregistered.
     */
    public Account mAccount;
    public boolean mShowUsername;
    public boolean mShowUsernameHistoric;
    /**
     * Refilled from the user table by the receiver and by onResume(); it only feeds mUserNames.
     */
    public List<User> mUsers = new ArrayList<>();
    /**
     * Maps a user's server id to that user's name; users with server id 0 are left out, so a
     * history row with id 0 or an unknown id gets the null that SimpleArrayMap.get() returns for a
     * missing key.
     */
    public SimpleArrayMap<Long, String> mUserNames = new SimpleArrayMap<>();

    public Context mContext;
    /**
     * The host activity cast in onAttach(); the selection listener calls onFragmentEvent(1) on it
     * after each reload.
     */
    public ActivityCallback mAccountDeletedListener;

    public View rootView;
    public DataHelper syncManager;
    public SwipeRefreshLayout refreshLayout;
    public CardView noDataCard;
    public TextView noConsumptionText;
    public TextView howToText;
    public ImageView explainIcon;
    public boolean mRegistered;
    public RecyclerView recyclerView;
    /**
     * The list given to the adapter most recently built, by onResume() or by the receiver; the
     * selection listener clears and refills this same object before calling
     * notifyDataSetChanged().
     */
    private List<Historic> mHistoricList;
    /**
     * Static, so onCreateView() attaches whatever adapter was built last, possibly by an earlier instance,
     * until onResume() builds a new one. It is cleared when the instance showing it is destroyed.
     */
    public static RecyclerView.Adapter historicAdapter;

    /**
     * Registered in onCreateView() for the "ACTION" broadcast; the int extra "SYNCING_STATUS"
     * picks the branch, and each broadcast received, whatever its action or status, ends by
     * stopping the refresh spinner.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION")) {
                int state_code = intent.getExtras().getInt("SYNCING_STATUS");
                if (state_code == 1) {
                    HistoricDao pgroupDao = new HistoricDao(context);
                    pgroupDao.open();
                    ArrayList<Historic> hist = new ArrayList<>(pgroupDao.getAll());

                    ProductDao productDao = new ProductDao(context);
                    productDao.openReadableDatabase();
                    ArrayList<Product> products = new ArrayList<>(productDao.getAllProducts());
                    // Maps a product id to its position in products so a row's product is found
                    // without scanning; if two products share an id, put() keeps the later
                    // position.
                    SimpleArrayMap<Long, Integer> productsIndex = new SimpleArrayMap<>();
                    for (int x = 0; x < products.size(); x++) {
                        productsIndex.put(products.get(x).getIdProduct(), x);
                    }

                    UnitDao unitDao = new UnitDao(context);
                    unitDao.useReadableDatabase();
                    ArrayList<Unit> units = new ArrayList<>(unitDao.getAllUnits());
                    // Built the same way for units, keyed by unit id in a LongSparseArray.
                    LongSparseArray<Integer> unitIndex = new LongSparseArray<>();
                    for (int x = 0; x < units.size(); x++) {
                        unitIndex.put(units.get(x).getIdUnit(), x);
                    }

                    UserDao userDao = new UserDao(context);
                    userDao.useReadableDatabase();
                    // Unlike onResume(), the user list and name map are reloaded here whatever the
                    // preferences say.
                    mUsers.clear();
                    mUsers.addAll(userDao.getAllUsers());
                    mUserNames.clear();
                    for (User user: mUsers) {
                        if (user.getUserServerId() != 0) {
                            mUserNames.put(user.getUserServerId(), user.getName());
                        }
                    }

                    // Names are set only when both display preferences are true, as in onResume().
                    if (mShowUsername && mShowUsernameHistoric) {
                        for (Historic hist2: hist) {
                            hist2.setUserName(mUserNames.get(hist2.getUserServerId()));
                        }
                    }

                    // Glide requests are tied to the current activity; onResume() passes mContext,
                    // which onCreate() set to the same activity.
                    FragmentActivity activity = getActivity();
                    // Replaces the static adapter, so the selection listener's
                    // notifyDataSetChanged() now reaches this adapter, and mHistoricList is
                    // pointed at hist to match it.
                    historicAdapter = new HistoricAdapter(context,
                            GlideApp.with(activity),
                            hist, products, units, productsIndex, unitIndex);
                    mHistoricList = hist;
                    recyclerView.setAdapter(historicAdapter);
                    recyclerView.setClickable(true);

                    // The same empty-state switch as in onResume(): with zero rows the card
                    // explains how to record consumption and the list is hidden.
                    if (historicAdapter.getItemCount() == 0) {
                        //no data
                        noDataCard.setVisibility(View.VISIBLE);
                        noConsumptionText.setText(getString(R.string.no_consumption));
                        howToText.setText(getString(R.string.how_to_historic_consume,
                                getString(R.string.products)));
                        explainIcon.setImageResource(R.drawable.ic_open);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataCard.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else if (state_code == 2) {
                    //network error
                    if (isAdded()) {
                        // The snackbar appears only while the fragment is attached and visible to
                        // the user, so a page that is not on screen stays silent.
                        if (getUserVisibleHint()) {
                            Snackbar.make(
                                    rootView.findViewById(R.id.coordinator_layout),
                                    getString(R.string.network_error),
                                    Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            //stopping swipe-to-refresh
            refreshLayout.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_historic, container, false);

        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.accent);
        // Built with mContext, so onCreate() must have run first; onRefresh() uses it to start
        // syncs.
        syncManager = new DataHelper(mContext);

        noDataCard = rootView.findViewById(R.id.cv_no_data);
        noConsumptionText = rootView.findViewById(R.id.no_consumption);
        howToText = rootView.findViewById(R.id.how_to);
        explainIcon = rootView.findViewById(R.id.icon_explain);

        // Both preferences default to true; onResume() shows user names only when both are true.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mShowUsername = prefs.getBoolean("display_username", true);
        mShowUsernameHistoric = prefs.getBoolean("display_username_historic", true);

        //account
        Bundle mArgs = getArguments();
        // With no arguments at all neither branch runs: mAccount stays null, the receiver is not
        // registered and refresh stays enabled.
        if (mArgs != null) {
            mAccount = mArgs.getParcelable("mAccount");
            if (mAccount != null) {
                mRegistered = true;
                // mRegistered records this registration so that onDestroy() unregisters only a receiver
                // that was registered.
                mContext.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
            } else {
                mRegistered = false;
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
            }
        }
        // The network is checked first because with no connection no sync broadcast will arrive to
        // stop the spinner, so it is stopped here and a snackbar shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = mNetwork != null && mNetwork.isConnectedOrConnecting();
                if (isConnected) {
                    // The outcome comes back through syncReceiver, which stops the spinner and
                    // either rebuilds the list or reports a network error.
                    syncManager.requestSync(mAccount, true);
                } else {
                    refreshLayout.setRefreshing(false);
                    if (isAdded()) {
                        Snackbar.make(
                                rootView.findViewById(R.id.coordinator_layout),
                                getString(R.string.network_error),
                                Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Attaches the static adapter, which is null before any onResume() has run, so the list
        // stays empty until onResume() builds one.
        recyclerView.setAdapter(historicAdapter);
        recyclerView.setClickable(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static adapter is cleared only if this instance is still showing it, so an adapter
        // built by a newer instance survives.
        if (recyclerView != null && recyclerView.getAdapter() == historicAdapter) {
            historicAdapter = null;
        }
        if (mRegistered) {
            mContext.unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume() hands this value back to the layout manager after it rebuilds the adapter.
        mLayoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Builds the same joins as the receiver: every history row, plus products and units each
        // with an id-to-position map.
        HistoricDao historicDao = new HistoricDao(mContext);
        historicDao.open();
        final List<Historic> historicView = new ArrayList<>(historicDao.getAll());
        ProductDao productDao = new ProductDao(mContext);
        productDao.openReadableDatabase();
        ArrayList<Product> products = new ArrayList<>(productDao.getAllProducts());
        SimpleArrayMap<Long, Integer> productsIndex = new SimpleArrayMap<>();
        for (int x = 0; x < products.size(); x++) {
            productsIndex.put(products.get(x).getIdProduct(), x);
        }

        UnitDao unitDao = new UnitDao(mContext);
        unitDao.useReadableDatabase();
        ArrayList<Unit> units = new ArrayList<>(unitDao.getAllUnits());
        LongSparseArray<Integer> unitIndex = new LongSparseArray<>();
        for (int x = 0; x < units.size(); x++) {
            unitIndex.put(units.get(x).getIdUnit(), x);
        }

        // Users are loaded here only when both preferences are on; otherwise mUserNames keeps
        // whatever the last load put there, and the rows keep no names.
        if (mShowUsername && mShowUsernameHistoric) {
            UserDao userDao = new UserDao(mContext);
            userDao.useReadableDatabase();
            mUsers.clear();
            mUsers.addAll(userDao.getAllUsers());
            mUserNames.clear();
            for (User user: mUsers) {
                if (user.getUserServerId() != 0) {
                    mUserNames.put(user.getUserServerId(), user.getName());
                }
            }
            for (Historic hist: historicView) {
                hist.setUserName(mUserNames.get(hist.getUserServerId()));
            }
        }

        // mHistoricList is set to the list passed here, so the listener below refills the list
        // this adapter was built with.
        historicAdapter = new HistoricAdapter(mContext, GlideApp.with(mContext), historicView, products, units, productsIndex, unitIndex);
        mHistoricList = historicView;
        // This is a static field, so each call to onResume() replaces the listener and binds it to this
        // fragment's list.
        HistoricAdapter.selectionListener = new HistoricAdapter.SelectionListener() {
            @Override
            public void onSelectChanged(boolean selected) {
                // reloads the adapter's list in place
                HistoricDao historicDao = new HistoricDao(mContext);
                historicDao.open();
                mHistoricList.clear();
                mHistoricList.addAll(historicDao.getAll());

                // This reuses the names loaded in onResume(); users are not queried again.
                if (mShowUsername && mShowUsernameHistoric) {
                    for (Historic hist: mHistoricList) {
                        hist.setUserName(mUserNames.get(hist.getUserServerId()));
                    }
                }
                // Both the static adapter and mHistoricList may have been replaced by the receiver
                // since onResume(), and the listener acts on the current ones.
                historicAdapter.notifyDataSetChanged();
                mAccountDeletedListener.onFragmentEvent(1);
            }
        };
        recyclerView.setAdapter(historicAdapter);
        recyclerView.setClickable(true);

        // With zero rows the empty card is filled in and the list hidden; otherwise the card is
        // hidden and the list shown.
        if (historicAdapter.getItemCount() == 0) {
            //no data
            noDataCard.setVisibility(View.VISIBLE);
            noConsumptionText.setText(getString(R.string.no_consumption));
            howToText.setText(getString(R.string.how_to_historic_consume,
                getString(R.string.products)));
            explainIcon.setImageResource(R.drawable.ic_open);
            recyclerView.setVisibility(View.GONE);
        } else {
            noDataCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // This is the value saved in onPause(); it is null if onPause() has not run yet.
        recyclerView.getLayoutManager().onRestoreInstanceState(mLayoutState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ActivityCallback fails here at attach time with a
            // message, rather than later when the selection listener calls it.
            mAccountDeletedListener = (ActivityCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement onFragmentEvent");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView() and onResume() read mContext, so they depend on it being set here.
        mContext = getActivity();
    }
}
