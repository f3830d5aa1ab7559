/*
 * Shows the products of one selected shopping list. Products can be added by typing, by choosing
 * an autocomplete preset or by pasting text, and they can be ticked, dragged, removed, deleted,
 * copied or shared. onCreate sets the context and preferences that onCreateView needs;
 * onCreateView wires the views and input handlers; onResume rebuilds the list spinner, whose
 * selection starts LoadListTask to fetch presets and products off the main thread and hand them to
 * the adapter. Each product change is written through the DAO classes, the display order is stored
 * in preferences by saveProductOrder, and scheduleSync debounces a background list sync. Sync
 * broadcasts then reload the list and its user names, and the static lists are shared by all
 * instances of the fragment.
 */
package app.main;

import android.accounts.Account;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ActionBarSpinnerAdapter;
import app.adapter.ProductPasteAdapter;
import app.adapter.ShoppingListAdapter;
import app.data.CategoryDao;
import app.data.ListInviteDao;
import app.data.LocationDao;
import app.data.PresetDao;
import app.data.ProductDao;
import app.data.ShoppingDao;
import app.data.UnitDao;
import app.data.UserDao;
import app.sync.ActionCallback;
import app.sync.DataHelper;
import app.sync.ItemTouchCallback;
import app.sync.PresetAutoCompleteAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.lantevio.bestbefore.AddShoppingActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ListInvite;
import com.lantevio.bestbefore.models.PresetListShopping;
import com.lantevio.bestbefore.models.ProductList;
import com.lantevio.bestbefore.models.ProductToPaste;
import com.lantevio.bestbefore.models.ShoppingList;
import com.lantevio.bestbefore.models.User;
import com.lantevio.bestbefore.models.UserMap;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

/**
 * Fragment for displaying items in a shopping list, allowing for management of
 * items within that list and editing of properties of the selected list.
 */
public class ShoppingListFragment extends Fragment
		implements ShoppingListAdapter.Host, ActionCallback {

	/**
	 * Holds the host activity, assigned in onCreate; all DAO and preference access in this
	 * fragment goes through it, so no handler may run before onCreate.
	 */
	public Context context;
	/**
	 * Default shared preferences, read for display, entry, expiry and notification settings and
	 * written through prefsEditor by saveProductOrder.
	 */
	public SharedPreferences prefs;
	public FirebaseAnalytics analytics;

	public View rootView;
	public SwipeRefreshLayout swipeRefresh;
	public Spinner listSpinner;
	public AutoCompleteTextView productInput;

	/**
	 * When true the keyboard stays open after an item is added, so several items can be typed in a
	 * row.
	 */
	public boolean quickEntry;
	/**
	 * When true each add or tick reorders the list so unbought items come first and bought ones
	 * last, each group keeping its relative order.
	 */
	public boolean addToBottom;
	/**
	 * Snackbar duration read from a resource in onCreate; being static, it is shared by all
	 * instances.
	 */
	public static int snackbarDuration;
	/**
	 * True only when the fragment was created with an arguments bundle; it gates both the sync
	 * receiver registration and whether pull-to-refresh stays enabled.
	 */
	public boolean hasAccount;
	public Account account;

	public RecyclerView recyclerView;
	public ShoppingListAdapter listAdapter;
	/**
	 * Static backing list of the RecyclerView adapter; it is always cleared and refilled in place
	 * rather than replaced, because the adapter was built with this same list object in
	 * onCreateView.
	 */
	public static List<ProductList> displayedProducts = new ArrayList<>();
	/**
	 * Lists shown in the spinner in spinner order, rebuilt in onResume; index i here matches key i
	 * in listIdsByPosition.
	 */
	public static List<ShoppingList> shoppingLists = new ArrayList<>();
	/**
	 * Invites of the current list, excluding the current user's email; their server ids and names
	 * feed inviteUserNames.
	 */
	public static List<ListInvite> listInvites = new ArrayList<>();
	/**
	 * User maps of the account, loaded once when a non-shared list is selected while user names
	 * are displayed and the user has a name; more than one entry means other users sync the same
	 * data.
	 */
	public List<UserMap> users = new ArrayList<>();
	public PresetAutoCompleteAdapter<PresetListShopping> presetAdapter;
	public List<PresetListShopping> presetItems = new ArrayList<>();
	/**
	 * Static editor created in onCreateView; saveProductOrder writes through it, so it must not be
	 * called before a view has been created.
	 */
	public static SharedPreferences.Editor prefsEditor;

	public ItemTouchHelper itemTouchHelper;

	/**
	 * Notification settings are read from preferences on the first add and cached; this flag marks
	 * the cached flags and day counts as loaded.
	 */
	public boolean notificationsLoaded = false;
	/**
	 * Default category, location and unit ids are looked up lazily once and reused by later adds
	 * and pastes.
	 */
	public boolean defaultsLoaded = false;
	public long defaultCategoryId;
	public long defaultLocationId;
	public long defaultUnitId;
	public int expiryNotifyFlag;
	public int openingNotifyFlag;
	public boolean notifyOnExpiry;
	public boolean notifyOnOpening;
	public int notifyExpiryDays;
	public int notifyOpenedDays;
	public String notifyExpiryDaysText;
	public String notifyOpenedDaysText;
	/**
	 * Position chosen in the delete dialog spinner: 0 removes checked-off items, 1 removes every
	 * item of the list.
	 */
	public int deleteChoice;

	public DataHelper productListLoader;
	public String userName;
	public long shoppingId;
	/**
	 * Server id of the current user, refreshed in onResume and handed to the adapter and to status
	 * updates.
	 */
	public long currentUserId;
	/**
	 * Per-list flags copied from the selected ShoppingList on spinner selection, where 1 means set
	 * and 0 not set.
	 */
	public int isJustList;
	public int dontAddToSuggestions;
	public int isShared;
	public int hideBought;
	public boolean displayUsername;
	public boolean displayUsernameShopping;
	public boolean userNamesShown;
	/**
	 * Maps spinner position to list id; the "new shopping list" entry appended after the lists has
	 * no key, and that is how the spinner handler tells it apart.
	 */
	public SimpleArrayMap<Integer, Long> listIdsByPosition = new SimpleArrayMap<>();
	/**
	 * Server user id to display name for shared lists, holding the current user as well as the
	 * invitees.
	 */
	public SimpleArrayMap<Long, String> inviteUserNames = new SimpleArrayMap<>();
	/**
	 * Server user id to name built from users, skipping id 0; it is filled only when more than one
	 * user map exists.
	 */
	public SimpleArrayMap<Long, String> userMapNames = new SimpleArrayMap<>();
	/**
	 * Set by scheduleSync and passed along with the list sync request in delayedSync.
	 */
	public boolean syncPending;

	/**
	 * Receives sync broadcasts with action "ACTION": a SYNCING_STATUS of 1 reloads products and
	 * user names from the database, and 2 shows a network error.
	 */
	public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("ACTION")) {
				int data = intent.getExtras().getInt("SYNCING_STATUS");
				if (data == 1) {
					// Syncing finished, retrieve data again
					displayedProducts.clear();
					if (hideBought == 0) {
						// hideBought decides whether bought items are included, the same choice
						// LoadListTask makes, so a sync keeps the current filter.
						displayedProducts.addAll(productListLoader.getProductsSorted(ctx, prefs, shoppingId, addToBottom));
					} else {
						displayedProducts.addAll(productListLoader.getProductsNotBought(ctx, prefs, shoppingId));
					}

					// The order read back after the sync is stored again, so the saved order
					// follows the database content.
					saveProductOrder(displayedProducts, shoppingId);

					if (isShared == 1) {
						// Update usernames if list is shared
						// Username will show for all items
						inviteUserNames.clear();
						// The current user is added before the invitees because the invite query
						// excludes the current user's email, so their own items would otherwise
						// get no name.
						inviteUserNames.put(currentUserId, userName);
						ListInviteDao dao = new ListInviteDao(ctx);
						dao.openWritable();
						listInvites.clear();
						UserDao userDao = new UserDao(ctx);
						userDao.useReadableDatabase();
						listInvites.addAll(dao.getByShoppingExcludingEmail(shoppingId, userDao.getCurrentUser().getEmail()));

						for (ListInvite listInvite : listInvites) {
							inviteUserNames.put(listInvite.getUserServerId(), listInvite.getName());
						}
						for (ProductList productList : displayedProducts) {
							productList.setUserName(inviteUserNames.get(productList.getUserServerId()));
						}
					} else if (displayUsername && displayUsernameShopping) {
						// Update usernames if not shared but another user synced the item
						if (!TextUtils.isEmpty(userName)) {
							userMapNames.clear();
							// With only one user map no other user can have edited the items, so
							// names are left as they are.
							if (users.size() > 1) {
								for (UserMap userMap : users) {
									if (userMap.getUserServerId() != 0L) {
										userMapNames.put(userMap.getUserServerId(), userMap.getName());
									}
								}
								for (ProductList productList : displayedProducts) {
									productList.setUserName(userMapNames.get(productList.getUserServerId()));
								}
							}
						}
					}

					listAdapter.notifyDataSetChanged();
				} else if (data == 2 && isAdded()) {
					Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.network_error), Snackbar.LENGTH_SHORT).show();
				}
			}

			// Runs for every broadcast reaching this receiver, whatever its action or status, so a
			// refresh started by pull-to-refresh always stops, including after an error.
			swipeRefresh.setRefreshing(false);
		}
	};

	/**
	 * Main-thread handler that runs delayedSync; scheduleSync posts to it and cancels earlier
	 * posts.
	 */
	public Handler handler = new Handler(Looper.getMainLooper());
	public Runnable delayedSync = new Runnable() {
		@Override
		public void run() {
			// The debounced sync runs 10 seconds after the last scheduleSync call and does nothing
			// while no account was passed in.
			if (account != null) {
				productListLoader.requestListSync(account, false, syncPending);
			}
		}
	};

	/**
	 * When activity is finished, get and display data for newly selected list
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request 532 is handled, the code used when the spinner's last entry opens
		// AddShoppingActivity to create a list.
		switch (requestCode) {
			case 532:
				if (resultCode == Activity.RESULT_OK) {
					// Get the new ID of the shopping list so product(s) can be added to it
					shoppingId = intent.getLongExtra("idShoppingInserted", 0L);
					isJustList = intent.getIntExtra("lastIdIsJustList", 0);
					if (shoppingId != 0L) {
						// Get shopping list products
						displayedProducts.clear();
						// The new list's products are loaded and pushed to the adapter directly,
						// without LoadListTask, so presets and user names are not refreshed on
						// this path.
						displayedProducts.addAll(productListLoader.getProducts(context, prefs, shoppingId));
						listAdapter.isJustList = isJustList;
						listAdapter.shoppingId = shoppingId;
						listAdapter.currentUserId = currentUserId;
						listAdapter.userName = userName;
						listAdapter.notifyDataSetChanged();

						ShoppingDao dao = new ShoppingDao(context);
						dao.open();
						// Marks the new list as selected in the database, so the next spinner
						// rebuild in onResume starts on it.
						dao.selectList(shoppingId);

						scheduleSync();
					}
				}
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Clears views left in the container before inflating, so this layout is the only child
		// shown.
		container.removeAllViews();

		rootView = inflater.inflate(R.layout.fragment_shopping, container, false);

		swipeRefresh = rootView.findViewById(R.id.swipe_refresh);
		swipeRefresh.setColorSchemeResources(R.color.primary, R.color.accent);

		// Both settings must be true for user names to be attached to items, here and in
		// LoadListTask.
		displayUsername = prefs.getBoolean("display_username", true);
		displayUsernameShopping = prefs.getBoolean("display_username_shopping", true);

		recyclerView = rootView.findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		recyclerView.setLayoutManager(layoutManager);

		// Get admob banner ad
		AdView adBanner = rootView.findViewById(R.id.ad);
		// The banner is hidden only when the stored "version" equals this exact value; with
		// nothing stored the default is used, which differs, so the ad loads.
		if (prefs.getLong("version", 1807L) == 1010L) {
			// No ad for this version
			adBanner.setVisibility(View.GONE);
		} else {
			AdRequest.Builder adBannerRequestBuilder = new AdRequest.Builder();
			adBanner.loadAd(adBannerRequestBuilder.build());
		}

		quickEntry = prefs.getBoolean("quick_entry", true);
		addToBottom = prefs.getBoolean("product_added_bottom", true);
		// Created here, before any handler that calls saveProductOrder can run.
		prefsEditor = prefs.edit();

		productListLoader = new DataHelper(context);
		Bundle bundle = getArguments();
		// Registering the receiver here and unregistering it in onDestroy both depend on hasAccount, so
		// the two must stay in step. Unregistering a receiver that was never registered throws.
		if (bundle != null) {
			// Any arguments bundle counts as signed in; the account is read from its "mAccount"
			// parcelable.
			account = (Account) bundle.getParcelable("mAccount");
			hasAccount = true;
			context.registerReceiver(syncReceiver, new IntentFilter("ACTION"));
		} else {
			// Disable swipe down to refresh if not logged in
			hasAccount = false;
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setEnabled(false);
		}

		// Pull-to-refresh requests a full sync only when a network is connected or connecting, and
		// syncReceiver later stops the spinner; without a network it stops at once and a snackbar
		// explains why.
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Check network is available
				ConnectivityManager manager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				boolean isNetworkAvailable;
				NetworkInfo networkInfo = manager.getActiveNetworkInfo();
				isNetworkAvailable = networkInfo != null &&
						networkInfo.isConnectedOrConnecting();
				if (isNetworkAvailable) {
					productListLoader.requestSync(account, true);
				} else {
					swipeRefresh.setRefreshing(false);
					if (isAdded()) {
						Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.network_error),
								Snackbar.LENGTH_SHORT).show();
					}
				}
			}
		});

		// The list spinner lives in the activity's layout, not this fragment's, so it is looked up
		// through the activity.
		listSpinner = getActivity().findViewById(R.id.spinner_nav);
		listSpinner.setVisibility(View.VISIBLE);

		// shoppingId, isJustList and currentUserId still hold their initial values here;
		// LoadListTask and onActivityResult later copy the real ones into the adapter.
		listAdapter = new ShoppingListAdapter(displayedProducts, shoppingId, isJustList, currentUserId, context,
				this, this);
		recyclerView.setAdapter(listAdapter);
		recyclerView.setClickable(true);

		// Drag and swipe gestures go through the adapter via this callback; drags are started by
		// onHolderAction or the dragger.
		ItemTouchCallback itemTouchCallback = new ItemTouchCallback(listAdapter);
		itemTouchHelper = new ItemTouchHelper(itemTouchCallback);
		itemTouchHelper.attachToRecyclerView(recyclerView);

		presetItems = new ArrayList<>();

		// Add new item to shopping list using text entry
		productInput = rootView.findViewById(R.id.autocomplete_product);
		// Suggestions appear after one typed character.
		productInput.setThreshold(1);
		// Choosing a suggestion adds a product built from that preset at once, without pressing
		// the add button.
		productInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (!quickEntry) { // Do not hide keyboard on add in quick entry mode
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
				}

				boolean defaultBestBefore = true;
				boolean isOpen = false;
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String purchasedDate = dateFormat.format(cal.getTime());
				String bestBeforeDate;

				// position indexes presetAdapter.items, the adapter that produced the dropdown, so
				// the preset read here is the one that was tapped.
				if (presetAdapter.items.get(position).getOpenIndividually() != 0) {
					isOpen = true;
				}

				// With expiry dates off in preferences the item never gets a best before date,
				// whatever the preset says; otherwise the preset's own flag decides.
				if (prefs.getBoolean("expiry_date_enable", true)) {
					if (presetAdapter.items.get(position).getNoBestBefore() != 0) {
						defaultBestBefore = false;
					}
				} else {
					defaultBestBefore = false;
				}

				int nbDays;
				// A preset value of 0 means unset and falls back to the preference. Example: no
				// preset days and an "expiry_nb_days" of "30" put the best before date 30 days
				// after the purchase timestamp.
				if (presetAdapter.items.get(position).getNbDaysBeforeExpiry() != 0) {
					nbDays = presetAdapter.items.get(position).getNbDaysBeforeExpiry();
				} else {
					nbDays = Integer.parseInt(prefs.getString("expiry_nb_days", "30"));
				}

				// cal still holds the purchase time, so the best before date is that time plus
				// nbDays.
				cal.add(Calendar.DATE, nbDays);
				bestBeforeDate = dateFormat.format(cal.getTime());

				// Each flag becomes 1 or 0 from its switch, and the day counts are parsed from
				// string preferences, defaulting to 4 for expiry and 2 for opening when unset.
				if (!notificationsLoaded) {
					// Get notification preferences
					notifyOnExpiry = prefs.getBoolean("notification_expiry", true);
					expiryNotifyFlag = 0;
					if (notifyOnExpiry) {
						expiryNotifyFlag = 1;
					}
					notifyOnOpening = prefs.getBoolean("notification_opened", true);
					openingNotifyFlag = 0;
					if (notifyOnOpening) {
						openingNotifyFlag = 1;
					}
					notifyExpiryDaysText = prefs.getString("notification_expiry_nb_days", "4");
					notifyExpiryDays = Integer.parseInt(notifyExpiryDaysText);
					notifyOpenedDaysText = prefs.getString("notification_opened_nb_days", "2");
					notifyOpenedDays = Integer.parseInt(notifyOpenedDaysText);
					notificationsLoaded = true;
				}

				// Add item to shopping list
				ProductDao productDao = new ProductDao(context);
				productDao.openWritableDatabase();
				// The best-before argument is 1 when defaultBestBefore is false and 0 otherwise.
				long productId = productDao.insertProduct(
						presetAdapter.items.get(position).getName(),
						presetAdapter.items.get(position).getPicture(),
						isOpen ? 1 : 0,
						presetAdapter.items.get(position).getCategoryId(),
						presetAdapter.items.get(position).getLocationId(),
						presetAdapter.items.get(position).getUnitId(),
						purchasedDate,
						bestBeforeDate,
						nbDays,
						defaultBestBefore ? 0 : 1,
						shoppingId,
						openingNotifyFlag,
						notifyOpenedDays,
						expiryNotifyFlag,
						notifyExpiryDays,
						presetAdapter.items.get(position).getIconColor());
				productInput.getText().clear();

				// The in-memory row mirrors the inserted product with quantity 1 and not bought,
				// so the list updates without a reload from the database.
				ProductList productList = new ProductList();
				productList.setIdProduct(productId);
				productList.setName(presetAdapter.items.get(position).getName());
				productList.setQty(1);
				productList.setBuy(0);
				displayedProducts.add(productList);

				// Stable partition: unbought items keep their order and bought items follow.
				// Example: [A bought, B, new C] becomes [B, C, A].
				List<ProductList> itemsBought = new ArrayList<>();
				if (addToBottom) {
					List<ProductList> displayedProductsCopy = new ArrayList<>();
					for (ProductList product : displayedProducts) {
						if (product.getBuy() == 1) {
							itemsBought.add(product);
						} else {
							displayedProductsCopy.add(product);
						}
					}
					if (itemsBought.size() > 0) {
						displayedProductsCopy.addAll(itemsBought);
					}
					displayedProducts.clear();
					displayedProducts.addAll(displayedProductsCopy);
				}

				saveProductOrder(displayedProducts, shoppingId);
				listAdapter.notifyDataSetChanged();
				// Scrolls to the last unbought row, which is the new item. Example: 5 rows with 2
				// bought gives position 5 - 1 - 2 = 2. Without addToBottom no bought items are
				// counted and the last row is used.
				recyclerView.smoothScrollToPosition(displayedProducts.size() - 1 - itemsBought.size());

				if (isAdded()) {
					String message = getString(R.string.item_added_to_list, presetAdapter.items.get(position).getName());
					Snackbar.make(rootView.findViewById(R.id.rel_lay), message, snackbarDuration).show();
				}
				scheduleSync();
			}
		});
		// Any editor action, such as the keyboard's done or enter key, adds the typed text, and
		// returning true consumes the event.
		productInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				addProductFromInput();
				return true;
			}
		});

		FloatingActionButton fabAddProduct = rootView.findViewById(R.id.fab);
		fabAddProduct.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String productName = productInput.getText().toString();
				// An empty input gets focus and the keyboard instead of an add.
				if (TextUtils.isEmpty(productName)) {
					productInput.requestFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInputFromWindow(getView().getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 1);
				} else {
					addProductFromInput();
				}
			}
		});

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must mirror the registration condition in onCreateView exactly.
		if (hasAccount) {
			context.unregisterReceiver(syncReceiver);
		}
	}

	/**
	 * Option menu items for shopping screen
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks an item as handled; ids not listed fall through to false.
		switch (item.getItemId()) {
			case R.id.delete_items:
				// Remove selected items from list
				showDeleteItemsDialog();
				return true;
			case R.id.clear_list:
				// For simple lists toggle the display of bought items, otherwise reset bought products
				String productName = productInput.getText().toString();
				if (TextUtils.isEmpty(productName)) {
					if (isJustList == 1) {
						displayedProducts.clear();
						String message;
						// Toggle the display of bought items
						if (hideBought == 0) {
							hideBought = 1;
							displayedProducts.addAll(productListLoader.getProductsNotBought(context, prefs, shoppingId));
							message = getString(R.string.shopping_list_hide);
						} else {
							hideBought = 0;
							displayedProducts.addAll(productListLoader.getProductsSorted(context, prefs, shoppingId, addToBottom));
							for (ProductList productList : displayedProducts) {
								// inviteUserNames is applied to the reloaded rows so shared lists
								// keep showing who added each item.
								productList.setUserName(inviteUserNames.get(productList.getUserServerId()));
							}
							saveProductOrder(displayedProducts, shoppingId);
							message = getString(R.string.shopping_list_display);
						}
						if (isAdded()) {
							Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.rel_lay), message, Snackbar.LENGTH_SHORT);
							snackbar.setAction(getString(R.string.delete), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDeleteItemsDialog();
								}
							});
							snackbar.show();
						}
						listAdapter.notifyDataSetChanged();

						ShoppingDao shoppingDao = new ShoppingDao(context);
						shoppingDao.open();
						ContentValues values = new ContentValues();
						values.put("hide_bought", hideBought);
						shoppingDao.database.update("shopping", values, "_id=?", new String[]{String.valueOf(shoppingId)});
						// Keeps the in-memory copy in step with the database, so reselecting this
						// list in the spinner restores the same filter.
						for (ShoppingList shoppingList : shoppingLists) {
							if (shoppingList.getIdShopping() == shoppingId) {
								shoppingList.setHideBought(hideBought);
							}
						}
					} else {
						ProductDao productDao = new ProductDao(context);
						productDao.openWritableDatabase();
						ContentValues values = new ContentValues();
						// On a regular list every item ticked as bought (status 5) is reset to
						// status 0 and flagged as updated for the sync; the returned row count
						// picks the snackbar message.
						values.put("status", 0);
						values.put("is_updated", 1);
						int rows = productDao.db.update("product", values, "shopping_id=? AND status=5",
								new String[]{String.valueOf(shoppingId)});
						if (rows > 0) {
							if (isAdded()) {
								Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.shopping_list_cleared),
										Snackbar.LENGTH_SHORT).show();
							}
						} else if (isAdded()) {
							Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.shopping_list_cleared_no_record),
									Snackbar.LENGTH_SHORT).show();
						}
						displayedProducts.clear();
						// Reloaded from the database, because the status change was made only
						// there and not in the in-memory rows.
						displayedProducts.addAll(productListLoader.getProducts(context, prefs, shoppingId));
						listAdapter.notifyDataSetChanged();
					}

					scheduleSync();
				} else {
					// Add the product now
					addProductFromInput();
				}
				return true;
			case R.id.paste:
				// Filled by the first dialog's parser and read by the second dialog; it is final
				// so both anonymous listeners share the same list.
				final List<ProductToPaste> pasteProducts = new ArrayList<>();
				AlertDialog.Builder pasteDialog = new AlertDialog.Builder(getActivity());
				pasteDialog.setCancelable(false);
				pasteDialog.setTitle(context.getString(R.string.paste));
				final View pasteView = LayoutInflater.from(context).inflate(R.layout.dialog_paste_list, null);
				pasteDialog.setView(pasteView);
				pasteDialog.setPositiveButton(context.getString(R.string.done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(pasteView.getWindowToken(), 0);

						EditText pasteList = pasteView.findViewById(R.id.paste_list_content);
						if (!TextUtils.isEmpty(pasteList.getText())) {
							// Reads the pasted text line by line; blank lines are skipped.
							BufferedReader pasteContent = new BufferedReader(new StringReader(pasteList.getText().toString()));
							String line;

							try {
								// Names are cut to this maximum before parsing; a line of exactly
								// that length is left unchanged by the substring.
								int productNameCharMax = getResources().getInteger(R.integer.product_name_max);
								while ((line = pasteContent.readLine()) != null) {
									if (!TextUtils.isEmpty(line)) {
										// Each line may hold several items separated by "," or ";"
										String[] productLines = line.split(",|\\;");
										if (productLines == null && productLines.length == 0) {
											continue;
										}
										for (String productLine : productLines) {
											productLine = productLine.trim();
											if (productLine.length() >= productNameCharMax) {
												productLine = productLine.substring(0, productNameCharMax);
											}
											StringBuilder productQty = new StringBuilder();
											StringBuilder productName = new StringBuilder();
											boolean foundUnit = false;
											char[] productLineChars = productLine.toCharArray();
											// Each character goes to either the name or the
											// quantity. Digits and periods build the quantity
											// unless %, l or L follows one or two places later;
											// then the value stays in the name, and only for the
											// first such unit. Example: "3 x eggs" gives quantity
											// "3" and name " x eggs", and "milk 2l" gives the name
											// "milk 2l" with no quantity.
											int i = 0;
											while (i < productLineChars.length) {
												// First check whether there are digits to form a quantity
												if (!Character.isDigit(productLineChars[i]) && productLineChars[i] != '.') {
													// Found a non-digit/non-period character, add it to product name
													productName.append(productLineChars[i]);
												} else {
													// A digit followed by %, l or L belongs to the name
													if (foundUnit == false && (i + 1 < productLineChars.length)
															&& (productLineChars[i + 1] == '%'
															|| productLineChars[i + 1] == 'l'
															|| productLineChars[i + 1] == 'L')) {
														productName.append(productLineChars[i]);
														productName.append(productLineChars[i + 1]);
														i = i + 1;
														foundUnit = true;
													} else {
														// Same check for a unit two characters further
														if (!(i + 2 < productLineChars.length)) { // End of character sequence reached
															productQty.append(productLineChars[i]);
														} else if (foundUnit == false && (productLineChars[i + 2] == '%'
																|| productLineChars[i + 2] == 'l'
																|| productLineChars[i + 2] == 'L')) {
															productName.append(productLineChars[i]);
															productName.append(productLineChars[i + 1]);
															productName.append(productLineChars[i + 2]);
															i = i + 2;
															foundUnit = true;
														} else {
															productQty.append(productLineChars[i]);
														}
													}
												}
												i = i + 1;
											}

											// Strips the multiplication markers left between name
											// and quantity. Example: " x eggs" becomes "eggs", and
											// "Milk x " from a copied line becomes "Milk".
											String productSingleName = productName.toString().replace(" x ", "")
													.replace(" x", "").replace(" * ", "")
													.replace(" *", "").trim();
											ProductToPaste productToPaste = new ProductToPaste();
											productToPaste.setName(productSingleName);
											// Keep at most two decimals of the quantity
											int indexOfDecimal;
											if (!TextUtils.isEmpty(productQty)
													&& (indexOfDecimal = productQty.toString().indexOf('.')) >= 0) {
												String[] splitBeforeDecimal = productQty.toString().split("\\.");
												if (splitBeforeDecimal.length == 0) {
													productToPaste.setQty(1);
												} else if (splitBeforeDecimal.length <= 1) {
													double qty = Double.parseDouble(splitBeforeDecimal[0]);
													productToPaste.setQty(qty);
												} else {
													String qtyString;
													if (splitBeforeDecimal[1].length() > 2) {
														qtyString = productQty.toString().substring(0,
																indexOfDecimal + 1 + 2);
													} else {
														qtyString = splitBeforeDecimal[0] + "." + splitBeforeDecimal[1];
													}
													double qty = Double.parseDouble(qtyString);
													productToPaste.setQty(qty);
												}
											} else if (!TextUtils.isEmpty(productQty)) {
												double qty = Double.parseDouble(productQty.toString());
												productToPaste.setQty(qty);
											} else {
												productToPaste.setQty(1);
											}
											// A quantity of 0, such as from "0" or ".0", is raised
											// to 1, so no entry has a zero quantity.
											if (productToPaste.getQty() == 0) {
												productToPaste.setQty(1);
											}
											// Each parsed entry starts selected; only entries
											// still selected when the second dialog is confirmed
											// are added.
											productToPaste.setSelected(true);
											pasteProducts.add(productToPaste);
										}
									}
								}
							} catch (IOException e) {
								// On an IOException the entries parsed so far are still offered in
								// the second dialog.
								e.printStackTrace();
							}

							// A second dialog lists the parsed entries for review; nothing is
							// written until its positive button is pressed.
							ProductPasteAdapter productPasteAdapter = new ProductPasteAdapter(pasteProducts, context);
							AlertDialog.Builder productPasteDialog = new AlertDialog.Builder(getActivity());
							productPasteDialog.setCancelable(false);
							productPasteDialog.setTitle(context.getString(R.string.add_products));
							View productPasteView = LayoutInflater.from(context).inflate(R.layout.dialog_add_product_pasted, null);
							RecyclerView productPasteRecyclerView = productPasteView.findViewById(R.id.product_paste_recycler_view);
							productPasteRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
							productPasteRecyclerView.setAdapter(productPasteAdapter);
							productPasteDialog.setView(productPasteView);
							productPasteDialog.setPositiveButton(context.getString(R.string.done), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog1, int which1) {
									// Preset names used by findPresetKey to match each pasted
									// name.
									ArrayMap<String, String> presetItems = productListLoader.getPresets();

									// Start from the default category, location and unit
									long categoryId = defaultCategoryId;
									long locationId = defaultLocationId;
									long unitId = defaultUnitId;

									PresetDao presetDao = new PresetDao(context);
									presetDao.openWritableDatabase();

									// Setup default product expiry dates
									Calendar cal = Calendar.getInstance();
									// All pasted products share one purchase timestamp, taken when
									// the dialog is confirmed.
									SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
									String purchasedDate = dateFormat.format(cal.getTime());
									String bestBeforeDate = null;
									String productImage = "";
									int isOpen = 0;
									int nbDaysBeforeOpen = 0;
									int nbDaysBeforeExpiry = 0;
									String productName = null;
									String colorIcon = null;

									for (final ProductToPaste productToPaste : pasteProducts) {
										if (productToPaste.getIsSelected()) {
											// Look up a preset by the matching preset name
											String singleName = productListLoader.findPresetKey(presetItems, productToPaste.getName());
											PresetListShopping preset = new PresetListShopping();
											if (!TextUtils.isEmpty(singleName)) {
												preset = presetDao.getPresetByName(singleName);
												productName = preset.getName();
												categoryId = preset.getCategoryId();
												locationId = preset.getLocationId();
												unitId = preset.getUnitId();
												colorIcon = preset.getIconColor();
												nbDaysBeforeExpiry = preset.getNbDaysBeforeExpiry();
												isOpen = preset.getOpenIndividually();
												productImage = preset.getPicture();
												nbDaysBeforeOpen = preset.getNoBestBefore();
											}
											// This check runs both when no key matched and when
											// the matched key's preset came back without a name.
											if (TextUtils.isEmpty(preset.getName())) {
												// Check if the item exists in the db as an exact match
												preset = presetDao.getPresetByName(productToPaste.getName());
												productName = preset.getName();
												categoryId = preset.getCategoryId();
												locationId = preset.getLocationId();
												unitId = preset.getUnitId();
												colorIcon = preset.getIconColor();
												nbDaysBeforeExpiry = preset.getNbDaysBeforeExpiry();
												isOpen = preset.getOpenIndividually();
												productImage = preset.getPicture();
												nbDaysBeforeOpen = preset.getNoBestBefore();
												if (TextUtils.isEmpty(productName)) {
													if (!defaultsLoaded) {
														CategoryDao categoryDao = new CategoryDao(context);
														categoryDao.open();
														defaultCategoryId = categoryDao.getDefaultId();
														LocationDao locationDao = new LocationDao(context);
														locationDao.openWritable();
														defaultLocationId = locationDao.getDefaultId();
														UnitDao unitDao = new UnitDao(context);
														unitDao.open();
														defaultUnitId = unitDao.getDefaultUnitId();
														defaultsLoaded = true;
													}

													productName = productToPaste.getName();
													categoryId = defaultCategoryId;
													locationId = defaultLocationId;
													unitId = defaultUnitId;
												}
											}

											// An entry that still has no name is skipped.
											if (!TextUtils.isEmpty(productName)) {
												if (!prefs.getBoolean("expiry_date_enable", true)) {
													nbDaysBeforeOpen = 1;
												}
												// Each product's best before date counts from the purchase date
												Calendar expiryCal = (Calendar) cal.clone();
												expiryCal.add(Calendar.DATE,
														preset.getNbDaysBeforeExpiry() != 0 ? preset.getNbDaysBeforeExpiry()
																: Integer.parseInt(prefs
																.getString("expiry_nb_days", "30")));
												bestBeforeDate = dateFormat.format(expiryCal.getTime());

												// A product without a colour gets a random one from
												// the resource array, and a new preset is stored
												// with that colour and the chosen ids.
												if (TextUtils.isEmpty(colorIcon)) {
													Random random = new Random();
													colorIcon = getResources().getStringArray(R.array.color_icon_product)[random.nextInt(19)];
													if (colorIcon == null) {
														colorIcon = "48159A";
													}
													presetDao.insertPreset(productName, categoryId, locationId, unitId, colorIcon);
												}

												// Add item to shopping list
												ProductDao productDao = new ProductDao(context);
												productDao.openWritableDatabase();
												long productId = productDao.insertShoppingProduct(
														productName,
														productImage,
														productToPaste.getQty(),
														isOpen,
														categoryId,
														locationId,
														unitId,
														purchasedDate,
														bestBeforeDate,
														nbDaysBeforeExpiry,
														nbDaysBeforeOpen,
														shoppingId,
														openingNotifyFlag,
														notifyOpenedDays,
														expiryNotifyFlag,
														notifyExpiryDays,
														colorIcon);

												ProductList productList = new ProductList();
												productList.setIdProduct(productId);
												productList.setName(productName);
												productList.setQty(productToPaste.getQty());
												productList.setBuy(0);
												displayedProducts.add(productList);

												// Same stable partition as the autocomplete path,
												// redone after each pasted item.
												List<ProductList> itemsBought = new ArrayList<>();
												if (addToBottom) {
													List<ProductList> displayedProductsCopy = new ArrayList<>();
													for (ProductList product : displayedProducts) {
														if (product.getBuy() == 1) {
															itemsBought.add(product);
														} else {
															displayedProductsCopy.add(product);
														}
													}
													if (itemsBought.size() > 0) {
														displayedProductsCopy.addAll(itemsBought);
													}
													displayedProducts.clear();
													displayedProducts.addAll(displayedProductsCopy);
												}

												saveProductOrder(displayedProducts, shoppingId);
												listAdapter.notifyDataSetChanged();
											}
										}
									}

									dialog1.dismiss();
								}
							});
							productPasteDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							productPasteDialog.create().show();
						} else {
							if (isAdded()) {
								Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.no_products_to_add), Snackbar.LENGTH_SHORT).show();
							}
						}
					}
				});
				pasteDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				pasteDialog.create().show();
				return true;
			case R.id.copy:
				// The locale's number format is adjusted so copied quantities use a space for
				// grouping and, after the replace below, a period for decimals. Example: 1.5 in a
				// comma locale formats as "1,5" and is copied as "1.5".
				NumberFormat df = NumberFormat.getInstance();
				StringBuilder productsList = new StringBuilder();

				if (df instanceof DecimalFormat) {
					Object tmpDecFormat = df;
					DecimalFormatSymbols formatSymbols = ((DecimalFormat) tmpDecFormat).getDecimalFormatSymbols();
					formatSymbols.setGroupingSeparator(' ');
					((DecimalFormat) tmpDecFormat).setDecimalFormatSymbols(formatSymbols);
					df = ((DecimalFormat) tmpDecFormat);
				} else {
					df.setGroupingUsed(false);
				}

				if (displayedProducts.size() > 0) {
					for (ProductList entry : displayedProducts) {
						// Do not copy checked off items
						if (entry.getBuy() == 0) {
							productsList.append(entry.getName());
							productsList.append(" x ");
							String productQtyCopied = df.format(entry.getQty()).replace(',', '.');
							productsList.append(productQtyCopied);
							// A line break follows each copied line unless the entry is the last
							// row of the whole list.
							if (displayedProducts.indexOf(entry) != displayedProducts.size() - 1) {
								productsList.append("\r\n");
							}
						}
					}

					ClipboardManager clipboard = null;
					// From API 23 the clipboard is looked up by class; older versions use the
					// service name constant.
					if (Build.VERSION.SDK_INT >= 23) {
						clipboard = context.getSystemService(ClipboardManager.class);
					} else {
						String clipboardServiceName;
						if (Build.VERSION.SDK_INT >= 23) {
							clipboardServiceName = context.getSystemServiceName(ClipboardManager.class);
						} else {
							clipboardServiceName = Context.CLIPBOARD_SERVICE;
						}
						if (clipboardServiceName != null) {
							clipboard = (ClipboardManager) context.getSystemService(
									clipboardServiceName);
						}
					}
					// The clip gets a fixed label; if no clipboard was found nothing is copied,
					// but the snackbar still shows.
					ClipData clip = ClipData.newPlainText("label", productsList);
					if (clipboard != null) {
						clipboard.setPrimaryClip(clip);
					}

					if (isAdded()) {
						Snackbar copiedSnackbar = Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.products_copied),
								Snackbar.LENGTH_LONG);
						// The share action sends the same text as plain text through a chooser.
						copiedSnackbar.setAction(getString(R.string.share), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent sendIntent = new Intent();
								sendIntent.setAction(Intent.ACTION_SEND);
								sendIntent.putExtra(Intent.EXTRA_TEXT, productsList.toString());
								sendIntent.setType("text/plain");
								startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
							}
						});
						copiedSnackbar.show();
					}
				} else {
					if (isAdded()) {
						Snackbar copiedSnackbar = Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.nothing_to_copy),
								Snackbar.LENGTH_SHORT);
						copiedSnackbar.show();
					}
				}
				return true;
			case R.id.manage_lists:
				// Manage lists for shopping screen
				ManageShoppingFragment manageLists = new ManageShoppingFragment();
				FragmentManager manager = getActivity().getSupportFragmentManager();
				FragmentTransaction trans = manager.beginTransaction();
				// Replaces this fragment inside the activity's frame container.
				trans.replace(R.id.frame, manageLists);
				trans.commit();
				return true;
			case R.id.edit_list:
				Intent intent = new Intent(context, AddShoppingActivity.class);
				intent.putExtra("EDIT_MODE", "yes");
				intent.putExtra("SHOPPING_LIST_ID", shoppingId);
				// Started through the activity with request code 25, so the result goes to the
				// activity's onActivityResult, not to this fragment's.
				getActivity().startActivityForResult(intent, 25);
				getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
				return true;
		}

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A focused input at resume would bring up the keyboard, so focus and keyboard are
		// cleared.
		if (productInput.hasFocus()) {
			productInput.clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
		}

		// The current user is read again on each resume, so id and name follow the stored account;
		// user is final so the spinner listener below can read its email.
		UserDao userDao = new UserDao(context);
		userDao.useWritableDatabase();
		final User user = userDao.getCurrentUser();
		currentUserId = user.getUserServerId();
		userName = user.getName();

		// Get shopping lists
		shoppingLists.clear();
		listIdsByPosition.clear();
		shoppingLists.addAll(productListLoader.getShoppingLists(context, prefs));
		ArrayList<String> listNames = new ArrayList<>();
		ArrayList<Boolean> listNamesShared = new ArrayList<>();
		int selectedIndex = 0;
		for (int i = 0; i < shoppingLists.size(); i++) {
			listNames.add(shoppingLists.get(i).getName());
			listNamesShared.add(shoppingLists.get(i).getIsShared() == 1);
			if (shoppingLists.get(i).getIsSelected() == 1) {
				selectedIndex = i;
			}

			listIdsByPosition.put(i, shoppingLists.get(i).getIdShopping());
		}
		// The trailing entry opens list creation; with three lists it sits at position 3, which
		// has no key in listIdsByPosition.
		listNames.add(getString(R.string.new_shopping_list));
		listNamesShared.add(false);

		ActionBarSpinnerAdapter navigationDropdown = new ActionBarSpinnerAdapter(context, listNames, listNamesShared);
		// A new dropdown adapter is set on each resume with the list names and their shared flags.
		listSpinner.setAdapter(navigationDropdown);
		listSpinner.setSelection(selectedIndex);
		listSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Calls without a row view are ignored.
				if (view != null) {
					if (listIdsByPosition.get(position) != null) {
						// Per-list settings are copied into fields before the task starts, because
						// LoadListTask reads them in the background.
						shoppingId = listIdsByPosition.get(position).longValue();
						final ShoppingList currentShoppingList = shoppingLists.get(position);
						isJustList = currentShoppingList.getIsJustList();
						dontAddToSuggestions = currentShoppingList.getDontAddToSuggestions();
						isShared = currentShoppingList.getIsShared();
						hideBought = currentShoppingList.getHideBought();

						if (isShared == 1) {
							// Get user names of shared invites
							// Username will show for all items
							ListInviteDao inviteDao = new ListInviteDao(context);
							inviteDao.openWritable();
							listInvites.clear();
							// Invites exclude the current user's email; LoadListTask adds the
							// current user to inviteUserNames separately.
							listInvites.addAll(inviteDao.getByShoppingExcludingEmail(shoppingId, user.getEmail()));
						} else if (displayUsername && displayUsernameShopping) {
							// Load the users syncing this account once
							if (!TextUtils.isEmpty(userName) && users.isEmpty()) {
								UserDao dao = new UserDao(context);
								dao.useWritableDatabase();
								users.addAll(dao.getUserMaps());
							}
						}

						// Load the products of the selected list
						LoadListTask loadListTask = new LoadListTask();
						// Runs on the shared thread pool, so the load is not queued behind other
						// AsyncTasks on the serial executor.
						loadListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						// Last entry: create a new shopping list
						Intent intent = new Intent(context, AddShoppingActivity.class);
						// Started from the fragment with 532, so onActivityResult above receives
						// the new list id.
						startActivityForResult(intent, 532);
						getActivity().overridePendingTransition(R.anim.activity_next_in, R.anim.activity_next_out);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Handle events in the adapter
		listAdapter.reloader = new ShoppingListAdapter.Reloader() {
			@Override
			public void reload() {
				displayedProducts.clear();
				displayedProducts.addAll(productListLoader.getProducts(context, prefs, shoppingId));
				listAdapter.notifyDataSetChanged();
			}
		};

		listAdapter.refresher = new ShoppingListAdapter.Refresher() {
			@Override
			public void refresh() {
				listAdapter.notifyDataSetChanged();
			}
		};

		// Same as onHolderAction: starts the drag and, when an account is present, stops and
		// disables pull-to-refresh.
		listAdapter.dragger = new ShoppingListAdapter.Dragger() {
			@Override
			public void onDrag(RecyclerView.ViewHolder viewHolder) {
				itemTouchHelper.startDrag(viewHolder);

				// Disable refresh while dragging
				if (hasAccount) {
					swipeRefresh.setRefreshing(false);
					swipeRefresh.setEnabled(false);
				}
			}
		};

		listAdapter.selector = new ShoppingListAdapter.Selector() {
			@Override
			public boolean onSelect(View v, final int position) {
				// Ticks or unticks the item. On a shopping list a bought item (status 5) counts as
				// stock until the list is cleared; a just-list's items keep status 6. The purchase
				// is dated now and its best before counted from it.
				ProductList product = displayedProducts.get(position);
				// Flips the bought flag. On a shopping list, ticking an unbought item gives buy 1
				// and status 5, and unticking it gives buy 0 and status 4; on a just-list the
				// status is 6 either way.
				int buy = product.getBuy() == 1 ? 0 : 1;
				int status = isJustList == 1 ? 6 : (buy == 1 ? 5 : 4);
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String purchasedDate = dateFormat.format(cal.getTime());
				// The best before date is recomputed from now, using the product's days or, when
				// those are 0, the preference.
				cal.add(Calendar.DATE, product.getNbDaysBeforeExpiry() != 0 ? product.getNbDaysBeforeExpiry()
						: Integer.parseInt(prefs.getString("expiry_nb_days", "30")));
				ProductDao productDao = new ProductDao(context);
				productDao.openWritableDatabase();
				productDao.updateStatusAndDates(product.getIdProduct(), status, buy, purchasedDate,
						dateFormat.format(cal.getTime()), currentUserId);
				product.setBuy(buy);
				product.setStatus(status);
				scheduleSync();
				// The boolean goes back to the adapter: false when no addToBottom reordering
				// applies.
				if (!addToBottom) {
					return false;
				}
				// Bought items go after the others, each group keeping its order
				List<ProductList> displayedProductsCopy = new ArrayList<>();
				for (ProductList item : displayedProducts) {
					if (item.getBuy() == 0) {
						displayedProductsCopy.add(item);
					}
				}
				for (ProductList item : displayedProducts) {
					if (item.getBuy() == 1) {
						displayedProductsCopy.add(item);
					}
				}
				saveProductOrder(displayedProductsCopy, shoppingId);
				return true;
			}
		};

		listAdapter.remover = new ShoppingListAdapter.Remover() {
			@Override
			public void onRemove(final int position) {
				// As for deleted items: flagged for the sync with an account e-mail, else deleted
				UserDao userDao = new UserDao(context);
				userDao.useReadableDatabase();
				ProductDao productDao = new ProductDao(context);
				productDao.openWritableDatabase();
				// The row leaves the list before the database change, so the saved order no longer
				// holds its id.
				ProductList product = displayedProducts.remove(position);
				if (TextUtils.isEmpty(userDao.getCurrentUser().getEmail())) {
					productDao.deleteProduct(product.getIdProduct());
				} else {
					productDao.markProductDeleted(product.getIdProduct());
				}
				saveProductOrder(displayedProducts, shoppingId);
				// notifyItemRemoved updates only that row instead of rebinding the whole list.
				listAdapter.notifyItemRemoved(position);
				if (isAdded()) {
					Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.items_deleted), Snackbar.LENGTH_SHORT).show();
				}
				scheduleSync();
			}
		};
	}

	/**
	 * Delete shopping list items depending on deleteChoice
	 */
	public void showDeleteItemsDialog() {
		// Shows a dialog with a two-entry spinner; its position goes into deleteChoice, which the
		// delete button reads.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialog_shopping_list_delete_items, null);

		Spinner deleteItemsSpinner = dialogView.findViewById(R.id.spinner_delete_choice);
		ArrayAdapter<String> deleteOptions = new ArrayAdapter<>(context, R.layout.item_spinner_selected_right);
		deleteOptions.add(getString(R.string.checked_items));
		deleteOptions.add(getString(R.string.all_items));
		deleteItemsSpinner.setAdapter(deleteOptions);
		deleteItemsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// deleteChoice keeps its last value across dialogs until this callback fires.
				deleteChoice = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		AlertDialog.Builder deleteItemsDialog = new AlertDialog.Builder(context);
		deleteItemsDialog.setView(dialogView);
		deleteItemsDialog.setCancelable(true);
		deleteItemsDialog.setTitle(context.getString(R.string.delete));
		deleteItemsDialog.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String message;
				boolean user;
				// An empty display list skips all database work and only reports that there is
				// nothing to delete.
				if (displayedProducts.size() > 0) {
					UserDao userDao = new UserDao(context);
					userDao.useReadableDatabase();
					// An email on the current user decides between deleting rows and marking them
					// deleted for the sync, as in the remover.
					user = !TextUtils.isEmpty((userDao.getCurrentUser().getEmail()));
					boolean someChecked = false;
					if (deleteChoice == 0) {
						// Remove checked off items
						ProductDao productDao = new ProductDao(context);
						productDao.openWritableDatabase();
						// On a regular list the shown rows are scanned directly.
						if (isJustList == 0) {
							for (ProductList product : displayedProducts) {
								if (product.getBuy() == 1) {
									someChecked = true;
									long id = product.getIdProduct();
									if (!user) {
										productDao.deleteProduct(id);
									} else {
										productDao.markProductDeleted(id);
									}
								}
							}
						} else {
							// A just-list may be hiding bought rows, so all products are reloaded,
							// sorted, before scanning for bought ones.
							displayedProducts.clear();
							displayedProducts.addAll(productListLoader.getProductsSorted(context, prefs, shoppingId, addToBottom));
							for (ProductList product : displayedProducts) {
								if (product.getBuy() == 1) {
									someChecked = true;
									long id = product.getIdProduct();
									if (!user) {
										productDao.deleteProduct(id);
									} else {
										productDao.markProductDeleted(id);
									}
								}
							}
						}
					} else {
						// Remove all items of the list, deleting directly when no account email is set
						ProductDao productDao = new ProductDao(context);
						productDao.openWritableDatabase();
						// Deleting everything always counts as a deletion, so the success message
						// shows.
						someChecked = true;
						// Just-lists and regular lists use different DAO calls when deleting
						// directly; with an email both only mark products deleted.
						if (isJustList == 1) {
							if (!user) {
								productDao.deleteByShopping(shoppingId);
							} else {
								productDao.markShoppingProductsDeleted(shoppingId);
							}
						} else if (!user) {
							productDao.deleteShoppingProducts(shoppingId);
						} else {
							productDao.markShoppingProductsDeleted(shoppingId);
						}
					}
					displayedProducts.clear();
					// After any delete the list is reloaded with getProducts, so the view shows
					// what the database still holds.
					displayedProducts.addAll(productListLoader.getProducts(context, prefs, shoppingId));
					listAdapter.notifyDataSetChanged();
					// Without an email nothing needs syncing, so only accounts with one schedule a
					// sync.
					if (user) {
						scheduleSync();
					}
					if (isAdded()) {
						if (someChecked) {
							message = getString(R.string.items_deleted);
						} else {
							message = getString(R.string.no_items_to_delete);
						}
						Snackbar.make(rootView.findViewById(R.id.rel_lay), message, Snackbar.LENGTH_SHORT).show();
					}
				} else {
					if (isAdded()) {
						message = getString(R.string.no_items_to_delete);
						Snackbar.make(rootView.findViewById(R.id.rel_lay), message, Snackbar.LENGTH_SHORT).show();
					}
				}

				// The in-memory hide flag is reset after each confirmed delete, whatever was
				// deleted.
				hideBought = 0;
			}
		});
		deleteItemsDialog.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		deleteItemsDialog.create().show();
	}

	/**
	 * Loads presets and products for the selected list in the background and publishes them on the
	 * main thread. Results go into private lists, so displayedProducts, which the adapter reads,
	 * is changed only in onPostExecute.
	 */
	public class LoadListTask extends AsyncTask<Void, Void, Void> {

		private final List<PresetListShopping> loadedPresets = new ArrayList<>();
		private final List<ProductList> loadedProducts = new ArrayList<>();

		@Override
		public Void doInBackground(Void... voids) {
			PresetDao presetDao = new PresetDao(context);
			// The DAO's database is opened readable directly, since this task only reads through
			// it.
			presetDao.db = presetDao.dbHelper.getReadableDatabase();

			// Load the product presets for autocompletion
			loadedPresets.addAll(presetDao.getPresets());

			if (hideBought == 0) {
				loadedProducts.addAll(productListLoader.getProductsSorted(context, prefs, shoppingId, addToBottom));
			} else {
				loadedProducts.addAll(productListLoader.getProductsNotBought(context, prefs, shoppingId));
			}

			// displayedProductsSorted is the same list object as loadedProducts, not a copy.
			List<ProductList> displayedProductsSorted = loadedProducts;
			// Prepares the loaded rows in place, because displayedProductsSorted and
			// loadedProducts are one list.
			productListLoader.prepareProducts(displayedProductsSorted, false);

			if (displayUsername && displayUsernameShopping) {
				// Reset on each load; it ends true only when names are attached, and the adapter
				// receives it in onPostExecute.
				userNamesShown = false;
				if (isShared == 1) {
					// List is shared so show usernames for all items
					userNamesShown = true;
					inviteUserNames.put(currentUserId, userName);

					// listInvites was filled by the spinner handler just before this task started.
					for (ListInvite listInvite : listInvites) {
						inviteUserNames.put(listInvite.getUserServerId(), listInvite.getName());
					}
					for (ProductList productList : loadedProducts) {
						productList.setUserName(inviteUserNames.get(productList.getUserServerId()));
					}
				} else if (!TextUtils.isEmpty(userName)) {
					// List is not shared however multiple users may be syncing the same list
					if (userMapNames.isEmpty() && users.size() > 1) {
						for (UserMap userMap : users) {
							if (userMap.getUserServerId() != 0L) {
								userMapNames.put(userMap.getUserServerId(), userMap.getName());
							}
						}
					}
					// Names are attached only when more than one user map exists; with a single
					// user the rows keep the names they were loaded with.
					if (users.size() > 1) {
						userNamesShown = true;
						for (ProductList productList : loadedProducts) {
							productList.setUserName(userMapNames.get(productList.getUserServerId()));
						}
					}
				}
			}

			ShoppingDao shoppingDao = new ShoppingDao(context);
			shoppingDao.open();
			// Stores this list as the selected one, so the next spinner rebuild in onResume starts
			// on it.
			shoppingDao.selectList(shoppingId);

			return null;
		}

		@Override
		public void onPostExecute(Void aVoid) {
			// A new autocomplete adapter is built over the refreshed presets, while the display
			// list is refilled in place so the RecyclerView adapter keeps its reference.
			presetItems.clear();
			presetItems.addAll(loadedPresets);
			presetAdapter = new PresetAutoCompleteAdapter<>(context,
					R.layout.item_autocomplete_dropdown, presetItems);
			displayedProducts.clear();
			displayedProducts.addAll(loadedProducts);
			productInput.setAdapter(presetAdapter);
			presetAdapter.notifyDataSetChanged();

			// The adapter holds its own copies of these values, so they are pushed before
			// notifyDataSetChanged.
			listAdapter.isJustList = isJustList;
			listAdapter.shoppingId = shoppingId;
			listAdapter.currentUserId = currentUserId;
			listAdapter.userName = userName;
			listAdapter.showUserNames = userNamesShown;
			listAdapter.notifyDataSetChanged();
		}
	} // End LoadListTask

	/**
	 * Add a new product from the text input
	 */
	public final void addProductFromInput() {
		if (!quickEntry) { // Do not hide keyboard on add in quick entry mode
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}

		// One timestamp serves as the purchase date, and with nbDays added it also gives the best
		// before date.
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String purchasedDate = dateFormat.format(cal.getTime());
		String bestBeforeDate;

		// 1 means no best before date; the value starts from the expiry preference, and a found
		// preset overrides it.
		int noBestBefore = !prefs.getBoolean("expiry_date_enable", true) ? 1 : 0;

		// Default number of days until best before; a preset with a non-zero value replaces it.
		int nbDays = Integer.parseInt(prefs.getString("expiry_nb_days", "30"));

		if (!TextUtils.isEmpty(productInput.getText().toString())) {
			if (!notificationsLoaded) {
				// Get notification preferences
				notifyOnExpiry = prefs.getBoolean("notification_expiry", true);
				expiryNotifyFlag = 0;
				if (notifyOnExpiry) {
					expiryNotifyFlag = 1;
				}
				notifyOnOpening = prefs.getBoolean("notification_opened", true);
				openingNotifyFlag = 0;
				if (notifyOnOpening) {
					openingNotifyFlag = 1;
				}
				notifyExpiryDaysText = prefs.getString("notification_expiry_nb_days", "4");
				notifyExpiryDays = Integer.parseInt(notifyExpiryDaysText);
				notifyOpenedDaysText = prefs.getString("notification_opened_nb_days", "2");
				notifyOpenedDays = Integer.parseInt(notifyOpenedDaysText);
				notificationsLoaded = true;
			}

			// Add item to shopping list
			ProductDao productDao = new ProductDao(context);
			productDao.openWritableDatabase();
			// The product insert runs in a transaction that is committed only after the row, list,
			// suggestions and input have all been updated.
			productDao.db.beginTransaction();

			// Default values if no user-defined setting is found
			long categoryId;
			long locationId;
			long unitId;
			// The first use loads the default ids and caches them; later calls reuse the cached
			// values.
			if (!defaultsLoaded) {
				CategoryDao categoryDao = new CategoryDao(context);
				categoryDao.open();
				defaultCategoryId = categoryDao.getDefaultId();
				categoryId = defaultCategoryId;
				LocationDao locationDao = new LocationDao(context);
				locationDao.openWritable();
				defaultLocationId = locationDao.getDefaultId();
				locationId = defaultLocationId;
				UnitDao unitDao = new UnitDao(context);
				unitDao.open();
				defaultUnitId = unitDao.getDefaultUnitId();
				unitId = defaultUnitId;
				defaultsLoaded = true;
			} else {
				categoryId = defaultCategoryId;
				locationId = defaultLocationId;
				unitId = defaultUnitId;
			}

			String colorIcon;
			Random random = new Random();
			// A random colour from the resource array, used only when no preset supplies one.
			colorIcon = getResources().getStringArray(R.array.color_icon_product)[random.nextInt(19)];
			if (colorIcon == null) {
				colorIcon = "48159A";
			}

			// Get user-defined settings
			String productImage = null;
			int isOpen = 0;
			// Lists marked dontAddToSuggestions skip preset lookup and creation, so the item gets
			// the defaults, the random colour and preference-based dates.
			if (dontAddToSuggestions != 1) {
				PresetDao presetDao = new PresetDao(context);
				presetDao.openWritableDatabase();

				// Look up a preset close to the entered name
				String closeMatch = productListLoader.findPresetName(productInput.getText().toString());

				if (TextUtils.isEmpty(closeMatch)) {
					// No close match, look up the exact name
					PresetListShopping shoppingProduct = presetDao.getPresetByName(productInput.getText().toString());
					// An id of 0 means no preset has the exact name, so a new preset is stored
					// with the default ids and the random colour.
					if (shoppingProduct.getIdPreset() != 0L) {
						categoryId = shoppingProduct.getCategoryId();
						locationId = shoppingProduct.getLocationId();
						unitId = shoppingProduct.getUnitId();
						colorIcon = shoppingProduct.getIconColor();
						nbDays = shoppingProduct.getNbDaysBeforeExpiry() != 0 ? shoppingProduct.getNbDaysBeforeExpiry() : nbDays;
						isOpen = shoppingProduct.getOpenIndividually();
						productImage = shoppingProduct.getPicture();
						noBestBefore = shoppingProduct.getNoBestBefore();
					} else {
						presetDao.insertPreset(productInput.getText().toString(), defaultCategoryId, defaultLocationId, defaultUnitId, colorIcon);
					}
				} else {
					PresetListShopping shoppingProduct = presetDao.getPresetByName(closeMatch);
					// If the close match has no stored preset the exact typed name is tried, and
					// its values are used even if that lookup also has id 0.
					if (shoppingProduct.getIdPreset() == 0L) {
						// Fall back to the entered name
						shoppingProduct = presetDao.getPresetByName(productInput.getText().toString());
					}
					categoryId = shoppingProduct.getCategoryId();
					locationId = shoppingProduct.getLocationId();
					unitId = shoppingProduct.getUnitId();
					colorIcon = shoppingProduct.getIconColor();
					nbDays = shoppingProduct.getNbDaysBeforeExpiry() != 0 ? shoppingProduct.getNbDaysBeforeExpiry() : nbDays;
					isOpen = shoppingProduct.getOpenIndividually();
					productImage = shoppingProduct.getPicture();
					noBestBefore = shoppingProduct.getNoBestBefore();
				}
			}

			// Example: an nbDays of 30 puts the best before date 30 days after purchasedDate.
			cal.add(Calendar.DATE, nbDays);
			bestBeforeDate = dateFormat.format(cal.getTime());

			try {
				long productId = productDao.insertProduct(
						productInput.getText().toString(),
						productImage,
						isOpen,
						categoryId,
						locationId,
						unitId,
						purchasedDate,
						bestBeforeDate,
						nbDays,
						noBestBefore,
						shoppingId,
						openingNotifyFlag,
						notifyOpenedDays,
						expiryNotifyFlag,
						notifyExpiryDays,
						colorIcon);
				ProductList productList = new ProductList();
				productList.setIdProduct(productId);
				productList.setName(productInput.getText().toString());
				productList.setQty(1);
				productList.setBuy(0);
				displayedProducts.add(productList);

				List<ProductList> itemsBought = new ArrayList<>();
				if (addToBottom) {
					List<ProductList> displayedProductsCopy = new ArrayList<>();
					for (ProductList product : displayedProducts) {
						if (product.getBuy() == 1) {
							itemsBought.add(product);
						} else {
							displayedProductsCopy.add(product);
						}
					}
					if (itemsBought.size() > 0) {
						displayedProductsCopy.addAll(itemsBought);
					}
					displayedProducts.clear();
					displayedProducts.addAll(displayedProductsCopy);
				}

				saveProductOrder(displayedProducts, shoppingId);
				listAdapter.notifyDataSetChanged();
				recyclerView.smoothScrollToPosition(displayedProducts.size() - 1 - itemsBought.size());

				// The typed name is added to the autocomplete source and a new adapter installed,
				// so it is suggested next time without a reload.
				PresetListShopping newProduct = new PresetListShopping();
				newProduct.setName(productInput.getText().toString());
				presetItems.add(newProduct);
				presetAdapter = new PresetAutoCompleteAdapter<>(context,
						R.layout.item_autocomplete_dropdown, presetItems);
				productInput.setAdapter(presetAdapter);

				if (isAdded()) {
					String message = getString(R.string.item_added_to_list, productInput.getText().toString());
					Snackbar.make(rootView.findViewById(R.id.rel_lay), message, snackbarDuration).show();
				}

				// The input is cleared only after its last read, because the insert, the row, the
				// suggestion and the snackbar message all take the name from it.
				productInput.getText().clear();
				// Marked successful last, so an exception anywhere above skips this line and
				// endTransaction rolls back the product insert; the exception itself is swallowed.
				productDao.db.setTransactionSuccessful();
				scheduleSync();
			} catch (Exception ignored) {
			} finally {
				productDao.db.endTransaction();
			}
		} else {
			// Ask to enter a product
			if (isAdded()) {
				Snackbar.make(rootView.findViewById(R.id.rel_lay), getString(R.string.enter_name), Snackbar.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets this fragment add the shopping menu and receive its item clicks.
		setHasOptionsMenu(true);

		// The activity becomes the context used throughout; onCreate runs before onCreateView,
		// which depends on both context and prefs.
		context = getActivity();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// Analytics failures are caught so they cannot stop the fragment from being created.
		try {
			analytics = FirebaseAnalytics.getInstance(context);
			analytics.setCurrentScreen(getActivity(), "Shopping", null);
		} catch (Exception e) {
			// Problem with Firebase Analytics
		}

		snackbarDuration = getResources().getInteger(R.integer.custom_duration);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_shopping, menu);
	}

	@Override
	public void onHolderAction(RecyclerView.ViewHolder viewHolder) {
		itemTouchHelper.startDrag(viewHolder);
		if (hasAccount) {
			swipeRefresh.setRefreshing(false);
			swipeRefresh.setEnabled(false);
		}
	}

	/**
	 * Stores the ids in the given order as a JSON array under one key per list. Example: ids 12
	 * then 7 in list 3 store "[12,7]" under "order_product_shopping_3".
	 */
	public void saveProductOrder(List<ProductList> productList, long shoppingListId) {
		List<Long> productIds = new ArrayList<>();
		for (ProductList productList1 : productList) {
			productIds.add(productList1.getIdProduct());
		}
		String productIdsAsJson = new Gson().toJson(productIds);

		prefsEditor.putString("order_product_shopping_" + shoppingListId, productIdsAsJson).apply();
		prefsEditor.apply();
	}

	public void scheduleSync() {
		// Each call cancels the pending run and posts a new one, so a burst of changes gives one
		// sync. Example: changes at 0 s and 4 s lead to a single sync at 14 s.
		syncPending = true;
		handler.removeCallbacks(delayedSync);

		// Run the data sync 10 seconds after the last change
		handler.postDelayed(delayedSync, 10000L);
	}

}
