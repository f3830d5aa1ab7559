/*
 * Shows the user's categories in a draggable list, each annotated with how many products belong to
 * it. The static categories list backs the adapter and is refilled in place from DataHelper and
 * ProductDao in two cases: by CategorySyncTask on every onResume, and by syncReceiver when a sync
 * broadcast reports success. When arguments are present, the fragment registers syncReceiver and
 * enables swipe-to-refresh, which asks DataHelper for a sync if a network is up; onDestroy
 * unregisters under the same hasAccount flag. onCreate sets context from the host activity, and
 * onCreateView and the listeners depend on it.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lantevio.bestbefore.AddCategoryActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.CategoryList;
import com.lantevio.bestbefore.models.ProductCount;

import app.adapter.CategoryAdapter;
import app.data.ProductDao;
import app.sync.ActionCallback;
import app.sync.CategoryTouchHelper;
import app.sync.DataHelper;
import app.sync.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CategoryFragment extends Fragment implements CategoryAdapter.CategoryActionListener, ActionCallback {

    public static SharedPreferences.Editor prefsEditor;
    public static SharedPreferences prefs;
    /**
     * Replaced by a new empty list in each onCreateView, then only cleared and refilled, so the
     * list handed to CategoryAdapter there is the one that changes.
     */
    public static List<CategoryList> categories;
    public View rootView;
    public CategoryAdapter adapter;
    public Context context;
    /**
     * True whenever an arguments bundle exists; it decides both whether syncReceiver is registered
     * and whether onDestroy unregisters it.
     */
    public boolean hasAccount;
    public Account account;
    public ItemTouchHelper itemTouchHelper;
    public SwipeRefreshLayout refreshLayout;
    public DataHelper repository;

    public FirebaseAnalytics mFirebaseAnalytics;

    // Receives the result of the sync
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context2, Intent intent) {
            if (intent.getAction().equals("ACTION")) {
                // 1: sync finished, 2: network error
                int value = intent.getExtras().getInt("SYNCING_STATUS");
                // Status 1 rebuilds the list exactly as CategorySyncTask does, but on the main
                // thread inside the receiver.
                if (value == 1) {
                    categories.clear();
                    categories.addAll(repository.getCategories(context2, prefs));
                    ProductDao productDao = new ProductDao(context2);
                    productDao.openReadableDatabase();
                    ArrayList<ProductCount> productCounts = new ArrayList<>();
                    productCounts.addAll(productDao.getProductCounts());
                    // Each product count row adds one to its category's existing count, and
                    // matched rows are removed so later categories scan a shorter list; for
                    // example, rows with category ids 3, 3, 5 give category 3 two more and
                    // category 5 one more.
                    for (CategoryList category : categories){
                        Iterator<ProductCount> iterator = productCounts.iterator();
                        while (iterator.hasNext()){
                            ProductCount productCount = iterator.next();
                            if (category.getIdCategory() == productCount.getCategoryId()){
                                category.setCountProduct(category.getCountProduct()+1);
                                iterator.remove();
                            }
                        }
                    }

                    adapter.notifyDataSetChanged();
                } else if (value == 2) {
                    if (isAdded()) {
                        Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
            // The refresh indicator stops for every broadcast that reaches here, including
            // statuses other than 1 and 2.
            refreshLayout.setRefreshing(false);
        }
    };

    public CategoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Clear views
        container.removeAllViews();

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_category, container, false);

        // Refresh on swipe
        refreshLayout = rootView.findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.primary, R.color.accent);

        // SETTING THE GRID TO "RECYCLERVIEW"
        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // having fixed RecyclerView in row
        recyclerView.setHasFixedSize(true);
        // Lets RecyclerView keep up to 25 off-screen rows without rebinding them.
        recyclerView.setItemViewCacheSize(25);

        // setting linearLayoutManager
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);

        // obtain shared preferences file.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // A single editor is taken once and stored statically.
        prefsEditor = prefs.edit();

        // Initiate repository
        repository = new DataHelper(context);

        categories = new ArrayList<>();

        // Account for sync
        Bundle bundle = getArguments();
        // Any non-null arguments bundle counts as having an account, whether or not it holds
        // mAccount.
        if (bundle != null) {
            account = bundle.getParcelable("mAccount");
            hasAccount = true;
            // Start listening to sync result
            context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
        } else {
            // Without arguments the receiver is never registered and pull-to-refresh is disabled,
            // so onDestroy must skip unregistering.
            hasAccount = false;
            refreshLayout.setRefreshing(false);
            refreshLayout.setEnabled(false);
        }

        // When online, the spinner keeps running until syncReceiver gets the sync result; when
        // offline, it is stopped at once and an error is shown.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                boolean isConnected = networkInfo != null && networkInfo.isConnectedOrConnecting();

                // Uses the deprecated NetworkInfo check; connecting also counts as connected.
                if (isConnected) {
                    repository.requestSync(account, true);
                } else {
                    refreshLayout.setRefreshing(false);
                    if (isAdded()) {
                        Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // adapter
        adapter = new CategoryAdapter(categories, context, this, this);

        recyclerView.setAdapter(adapter);
        recyclerView.setClickable(true);

        // A tap opens AddCategoryActivity in edit mode for the tapped category with request code
        // 25; because it is started from the activity, the result goes to the activity, not to
        // this fragment.
        CategoryTouchHelper recyclerTouchListener = new CategoryTouchHelper(context, recyclerView, new CategoryTouchHelper.ItemClickCallback() {
            @Override
            public void onItemClick(View v, int p) {
                // MODIFY CATEGORY
                long categoryId = categories.get(p).getIdCategory();
                Intent addCategory = new Intent(context, AddCategoryActivity.class);
                addCategory.putExtra("EDIT_MODE", "yes");
                addCategory.putExtra("CATEGORY_ID", categoryId);
                // The extras tell AddCategoryActivity to edit an existing category instead of
                // creating one.
                getActivity().startActivityForResult(addCategory, 25);
                getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
            }

            @Override
            public void onItemLongClick(View v, int p) {
                // Do nothing
            }
        });

        recyclerView.addOnItemTouchListener(recyclerTouchListener);

        // Touch helper to drag items
        ItemTouchCallback callback = new ItemTouchCallback(adapter);
        // ItemTouchCallback wraps the adapter so drags reorder its rows; onHolderAction starts
        // those drags.
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

        // Show ad
        AdView adView = rootView.findViewById(R.id.ad);
        // The ad is hidden only when the stored version preference is exactly 1010; a missing
        // preference reads as 1807 and loads an ad.
        long versionCode = prefs.getLong("version", 1807);
        if (versionCode == 1010) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        // FAB MENU
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        // Same activity and request code 25 as editing, but without the EDIT_MODE and CATEGORY_ID
        // extras.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CREATE NEW CATEGORY
                Intent intent = new Intent(context, AddCategoryActivity.class);
                getActivity().startActivityForResult(intent, 25);
                getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
            }
        });

        return rootView;
    }

    /**
     * Unregistering is guarded by the same flag as registering, because Android throws
     * IllegalArgumentException for a receiver that was never registered.
     */
    @Override
    public void onDestroy() {
        // Unregister the BroadcastReceiver
        if (hasAccount) context.unregisterReceiver(syncReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Categories and counts are reloaded on each resume off the main thread, so changes made
        // in AddCategoryActivity appear on return.
        new CategorySyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // context is the host activity, set here before onCreateView and every listener use it.
        context = getActivity();
        // Any analytics failure is swallowed so the fragment still starts.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.setCurrentScreen(getActivity(), "Category", null /* class override */);
        } catch(Exception e){

        }
    }

    @Override
    public void onHolderAction(RecyclerView.ViewHolder viewHolder) {
        // Starts the drag for the holder the adapter reports; while an account exists,
        // pull-to-refresh is also disabled so the vertical drag cannot trigger a refresh.
        itemTouchHelper.startDrag(viewHolder);
        if (hasAccount) refreshLayout.setEnabled(false);
    }

    /**
     * Loads categories and counts on a worker thread into its own list, then publishes them to the
     * shared list on the main thread.
     */
    public class CategorySyncTask extends AsyncTask<Void, Void, Void> {
        private List<CategoryList> loaded;

        @Override
        public Void doInBackground(Void... nothing) {
            // A private copy, so counts are added to these objects and not to the list the adapter
            // is currently drawing.
            loaded = new ArrayList<>(repository.getCategories(context, prefs));
            ProductDao productDao = new ProductDao(context);
            productDao.openReadableDatabase();
            ArrayList<ProductCount> productCounts = new ArrayList<>(productDao.getProductCounts());
            // The same counting as in syncReceiver: one per matching ProductCount row, with
            // matched rows removed.
            for (CategoryList category : loaded){
                Iterator<ProductCount> iterator = productCounts.iterator();
                while (iterator.hasNext()){
                    ProductCount productCount = iterator.next();
                    if (category.getIdCategory() == productCount.getCategoryId()){
                        category.setCountProduct(category.getCountProduct()+1);
                        iterator.remove();
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void nothing) {
            // onPostExecute runs on the main thread after doInBackground returns, so the shared
            // list is refilled here and the adapter is refreshed right after.
            categories.clear();
            categories.addAll(loaded);
            adapter.notifyDataSetChanged();
        }
    }

}
