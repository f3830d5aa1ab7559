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
import common.helpers.ContentValuesFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows historic entries in a list. It is rebuilt from the local DAOs each time onResume runs, and again
 * whenever a sync broadcast reports status 1.
 */
public class HistoricFragment3 extends Fragment {

    public Context context;
    /**
     * This field is static and is cleared when the instance showing it is destroyed. onCreateView attaches whatever adapter was built
     * last, and onResume and the receiver each replace it.
     */
    public static RecyclerView.Adapter historicAdapter;
    public ActivityCallback listener;
    private List<Historic> historicList;
    private HistoricAdapter.SelectionListener ownSelectionListener;
    public List<User> users = new ArrayList<>();
    public SimpleArrayMap<Long, String> userNames = new SimpleArrayMap<>();
    public boolean receiverRegistered;
    public DataHelper syncManager;
    public Parcelable layoutState;
    public SwipeRefreshLayout swipeRefresh;
    public boolean showUsername, showUsernameHistoric;
    public RecyclerView recyclerView;
    public Account account;
    public View rootView;
    public CardView noDataCard;
    public TextView noConsumptionText, howToText;
    public ImageView explainIcon;

    /**
     * Registered in onCreateView only when an account is present. Every broadcast that reaches it ends the
     * refresh animation, whatever its action or status.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION")) {
                int syncStatus = intent.getExtras().getInt("SYNCING_STATUS");
                // Status 1 rebuilds the whole list from the database and status 2 only shows the
                // network error. Any other value just stops the spinner.
                if (syncStatus == 1) {
                    HistoricDao historicDao = new HistoricDao(context);
                    historicDao.open();
                    List<Historic> historics = new ArrayList<>(historicDao.getAllHistorics());
                    ProductDao productDao = new ProductDao(context);
                    productDao.openReadableDatabase();
                    List<Product> products = new ArrayList<>(productDao.getAllProducts());
                    SimpleArrayMap<Long, Integer> productIndex = new SimpleArrayMap<>();
                    // Records each product's id against its position in products; for example, the
                    // third product stores its id with 2.
                    for (int i = 0; i < products.size(); i++) {
                        productIndex.put(products.get(i).getIdProduct(), i);
                    }
                    UnitDao unitDao = new UnitDao(context);
                    unitDao.open();
                    List<Unit> units = new ArrayList<>(unitDao.getAllUnits());
                    LongSparseArray<Integer> unitIndex = new LongSparseArray<>();
                    // Index units by id
                    for (int i = 0; i < units.size(); i = ContentValuesFactory.putAndAdvance(i, unitIndex, units.get(i).getIdUnit(), i, 1)) {
                    }
                    // Set user names.
                    UserDao userDao = new UserDao(context);
                    userDao.useWritableDatabase();
                    users.clear();
                    users.addAll(userDao.getAllUsers());
                    userNames.clear();
                    for (User user : users) {
                        // Users with server id 0 are skipped, so a historic carrying id 0 never
                        // gets a name from them.
                        if (user.getUserServerId() != 0) {
                            userNames.put(user.getUserServerId(), user.getName());
                        }
                    }
                    if (showUsername && showUsernameHistoric) {
                        for (Historic historic : historics) {
                            historic.setUserName(userNames.get(historic.getUserServerId()));
                        }
                    }
                    historicList = historics;
                    historicAdapter = new HistoricAdapter(context,
                            GlideApp.with(context),
                            historics, products, units, productIndex, unitIndex);
                    recyclerView.setAdapter(historicAdapter);
                    recyclerView.setClickable(true);
                    // Each branch sets one of the card and the list VISIBLE and the other GONE, so
                    // exactly one of them shows.
                    if (historicAdapter.getItemCount() == 0) {
                        // Display a "No product" message
                        noDataCard.setVisibility(View.VISIBLE);
                        noConsumptionText.setText(getString(R.string.no_product_trashed));
                        howToText.setText(getString(R.string.how_to_historic_trash, getString(R.string.products)));
                        explainIcon.setImageResource(R.drawable.ic_trash);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        // Product list is not empty
                        noDataCard.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                } else if (syncStatus == 2) {
                    // The error shows only when both isAdded() and getUserVisibleHint() hold. Otherwise status 2 just ends
                    // the animation.
                    if (isAdded()) {
                        if (getUserVisibleHint()) {
                            // Show an error message.
                            Snackbar.make(rootView.findViewById(R.id.coordinator_layout),
                                    getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            // Stop refresh animation
            swipeRefresh.setRefreshing(false);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_historic, container, false);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.primary, R.color.accent);
        syncManager = new DataHelper(context);

        noDataCard = rootView.findViewById(R.id.cv_no_data);
        noConsumptionText = rootView.findViewById(R.id.no_consumption);
        howToText = rootView.findViewById(R.id.how_to);
        explainIcon = rootView.findViewById(R.id.icon_explain);

        // Both display flags default to true when unset. onResume loads user names only when both are
        // true.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        showUsername = preferences.getBoolean("display_username", true);
        showUsernameHistoric = preferences.getBoolean("display_username_historic", true);

        Bundle args = getArguments();
        // Without args neither branch runs, so receiverRegistered keeps its previous value and
        // pull-to-refresh stays enabled.
        if (args != null) {
            account = args.getParcelable("mAccount");
            if (account != null) {
                // Set together with the registration so onDestroy unregisters only a receiver that was
                // actually registered. Unregistering one that was not throws
                // IllegalArgumentException.
                receiverRegistered = true;
                // Register receiver for sync data
                context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
            } else {
                receiverRegistered = false;
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
            }
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConnectivityManager connMgr = (ConnectivityManager)
                        context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // No active network gives null and counts as offline. A network that is still
                // connecting counts as online.
                boolean isConnected = (networkInfo != null && networkInfo.isConnectedOrConnecting());
                if (isConnected) {
                    syncManager.requestSync(account, true);
                } else {
                    // No sync is requested, so no broadcast will arrive to stop the animation, and
                    // it is stopped here instead.
                    swipeRefresh.setRefreshing(false);
                    if (isAdded()) {
                        // Show an error message.
                        Snackbar.make(rootView.findViewById(R.id.coordinator_layout),
                                getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        recyclerView = rootView.findViewById(R.id.recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        // Attaches the static adapter as it stands, which may come from an earlier instance or may
        // not exist yet. onResume replaces it.
        recyclerView.setAdapter(historicAdapter);
        recyclerView.setClickable(true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (HistoricAdapter.selectionListener == ownSelectionListener) {
            HistoricAdapter.selectionListener = null;
        }
        if (recyclerView != null && recyclerView.getAdapter() == historicAdapter) {
            historicAdapter = null;
        }
        if (receiverRegistered) {
            // Unregister Receiver
            context.unregisterReceiver(syncReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Kept for onResume, which hands it back once the rebuilt adapter is attached.
        layoutState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onResume() {
        super.onResume();

        HistoricDao historicDao = new HistoricDao(context);
        historicDao.open();
        List<Historic> historics = new ArrayList<>(historicDao.getAllHistorics());
        ProductDao productDao = new ProductDao(context);
        productDao.openReadableDatabase();
        List<Product> products = new ArrayList<>(productDao.getAllProducts());
        SimpleArrayMap<Long, Integer> productIndex = new SimpleArrayMap<>();
        for (int i = 0; i < products.size(); i++) {
            productIndex.put(products.get(i).getIdProduct(), i);
        }
        UnitDao unitDao = new UnitDao(context);
        unitDao.open();
        List<Unit> units = new ArrayList<>(unitDao.getAllUnits());
        LongSparseArray<Integer> unitIndex = new LongSparseArray<>();
        // Index units by id
        for (int i = 0; i < units.size(); i = ContentValuesFactory.putAndAdvance(i, unitIndex, units.get(i).getIdUnit(), i, 1)) {
        }

        // Set user names.
        if (showUsername && showUsernameHistoric) {
            UserDao userDao = new UserDao(context);
            userDao.useWritableDatabase();
            users.clear();
            users.addAll(userDao.getAllUsers());
            userNames.clear();
            for (User user : users) {
                if (user.getUserServerId() != 0) {
                    userNames.put(user.getUserServerId(), user.getName());
                }
            }
            for (Historic historic : historics) {
                historic.setUserName(userNames.get(historic.getUserServerId()));
            }
        }

        // The selection listener below refills the list of the adapter built last. It reuses userNames as loaded
        // here rather than rereading users.
        historicList = historics;
        historicAdapter = new HistoricAdapter(context, GlideApp.with(context), historics, products, units, productIndex, unitIndex);
        // Reload the list when the adapter reports a change
        HistoricAdapter.selectionListener = ownSelectionListener = new HistoricAdapter.SelectionListener() {
            @Override
            public void onSelectChanged(boolean selectChanged) {
                // Update RecyclerView
                HistoricDao reloadDao = new HistoricDao(context);
                reloadDao.open();
                // Refills the list that was handed to the current adapter instead of
                // creating a new list.
                historicList.clear();
                historicList.addAll(reloadDao.getAllHistorics());
                // Set user names.
                if (showUsername && showUsernameHistoric) {
                    for (Historic historic : historicList) {
                        historic.setUserName(userNames.get(historic.getUserServerId()));
                    }
                }
                historicAdapter.notifyDataSetChanged();
                listener.onFragmentEvent(3);
            }
        };

        recyclerView.setAdapter(historicAdapter);
        recyclerView.setClickable(true);

        if (historicAdapter.getItemCount() == 0) {
            // Show "No product" message
            noDataCard.setVisibility(View.VISIBLE);
            noConsumptionText.setText(getString(R.string.no_product_trashed));
            howToText.setText(getString(R.string.how_to_historic_trash, getString(R.string.products)));
            explainIcon.setImageResource(R.drawable.ic_trash);
            recyclerView.setVisibility(View.GONE);
        } else {
            // Product list is not empty
            noDataCard.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // Passed back only after the new adapter is set, so it applies to the rebuilt list. Until
        // onPause has run once, layoutState is still null.
        recyclerView.getLayoutManager().onRestoreInstanceState(layoutState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Make sure that host context implements ActivityCallback
        try {
            // Checked when attached, so a host without ActivityCallback fails at once rather than
            // when the selection listener first calls listener.
            listener = (ActivityCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement onFragmentEvent");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This context is what every DAO, the receiver registration and DataHelper use.
        context = getActivity();
    }

}
