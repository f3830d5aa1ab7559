/*
 * Lists the user's shopping lists with tap-to-edit, drag reordering and a button to add a new
 * list. onCreate takes the activity as context, onCreateView builds the RecyclerView, adapter,
 * touch helpers and ad banner, and onResume reloads every list from DataHelper into the one list
 * the adapter holds. A row tap opens AddShoppingActivity in edit mode with that list's id, and
 * drags start through onHolderAction, the callback this fragment hands to the adapter.
 */
package app.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.lantevio.bestbefore.AddShoppingActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ShoppingList;

import app.adapter.ShoppingListAdapter2;
import app.sync.ActionCallback;
import app.sync.CategoryTouchHelper;
import app.sync.DataHelper;
import app.sync.ItemTouchCallback;

import java.util.ArrayList;
import java.util.List;

public class ManageShoppingFragment extends Fragment implements ShoppingListAdapter2.ItemActionListener, ActionCallback {

    /**
     * Static, so they are shared by every instance; each onCreateView call overwrites them.
     */
    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;
    public static List<ShoppingList> shoppingLists;
    public ShoppingListAdapter2 adapter;
    public Context context;
    public DataHelper dataLoader;
    public ItemTouchHelper itemTouchHelper;

    @Override
    public View onCreateView(LayoutInflater inflater,
                               final ViewGroup container, Bundle savedInstanceState) {
        // Clears whatever the container already shows before this fragment's layout is inflated.
        container.removeAllViews();
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_manage_shopping, container, false);

        // The navigation spinner in the activity's toolbar is hidden on this screen.
        getActivity().findViewById(R.id.spinner_nav).setVisibility(View.GONE);
        //Set title text in Appbar
        ((Toolbar) getActivity().findViewById(R.id.toolbar)).setTitle(getString(R.string.manage_lists));

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        rv.setHasFixedSize(true);
        // Keeps up to 30 off-screen rows bound, so scrolling back to them does not rebind them.
        rv.setItemViewCacheSize(30);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // context is assigned in onCreate, so onCreate must have run before this method and onResume use it.
        LinearLayoutManager llm = new LinearLayoutManager(context);
        rv.setLayoutManager(llm);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        AdView adView = (AdView) rootView.findViewById(R.id.ad);
        // A missing "version" preference reads as 1807 and loads an ad; only the value 1010 hides
        // the banner.
        long version = prefs.getLong("version", 1807L);
        if (version == 1010L){
            adView.setVisibility(View.GONE);
        }
        else {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            adView.loadAd(adRequestBuilder.build());
        }
        prefsEditor = prefs.edit();
        dataLoader = new DataHelper(context);

        // The adapter keeps this list instance. onResume refills it in place rather than replacing it, so
        // the adapter sees the new rows.
        shoppingLists = new ArrayList<>();
        adapter = new ShoppingListAdapter2(shoppingLists, context, this, this);
        rv.setAdapter(adapter);
        rv.setClickable(true);

        CategoryTouchHelper listener = new CategoryTouchHelper(context, rv, new CategoryTouchHelper.ItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes shoppingLists, which matches the adapter rows because both
                // share the same list.
                long shoppingListID = shoppingLists.get(position).getIdShopping();
                Intent intent = new Intent(context, AddShoppingActivity.class);
                intent.putExtra("EDIT_MODE", "yes");
                intent.putExtra("SHOPPING_LIST_ID", shoppingListID);
                // Started from the activity with request code 25, so the result goes to the
                // activity's onActivityResult rather than this fragment's.
                getActivity().startActivityForResult(intent, 25);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        rv.addOnItemTouchListener(listener);

        //Add listener on item drag
        ItemTouchCallback mItemTouchCallbackSwipes = new ItemTouchCallback(adapter);
        // Kept in a field for onHolderAction, so drags work only after this method has set it.
        itemTouchHelper = new ItemTouchHelper(mItemTouchCallbackSwipes);
        itemTouchHelper.attachToRecyclerView(rv);

        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AddShoppingActivity.class);
                // Unlike the row tap, this uses the fragment's own startActivityForResult with
                // request code 532 and passes no edit extras.
                startActivityForResult(intent, 532);
            }

        });

        return rootView;

    }


    @Override
    public void onResume(){
        super.onResume();

        // Runs on every return to the screen, so lists added or edited in AddShoppingActivity are
        // picked up; clearing first keeps rows from being duplicated.
        shoppingLists.clear();
        shoppingLists.addAll(dataLoader.getShoppingLists(context, prefs));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onHolderAction(RecyclerView.ViewHolder viewHolder) {
        // Starts a manual drag of that row; the move itself is handled by the ItemTouchCallback
        // built around the same adapter.
        this.itemTouchHelper.startDrag(viewHolder);
    }
}
