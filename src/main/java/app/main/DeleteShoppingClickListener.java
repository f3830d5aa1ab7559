/*
 * Handles the delete button on the shopping-list editing screen through a confirm dialog followed,
 * in most branches, by a second warning dialog. After confirming, the list's product count and its
 * flags decide the path. A shared list ends with quitGroup, optionally after moving its products
 * to the default list; a default list is refused; a private list is deleted or flagged, with its
 * products deleted, flagged or moved. The activity's unusedCounter field switches between deleting
 * rows (0) and flagging them (non-zero), and it is raised when the current user has an e-mail. The
 * private-list paths finish the screen here; the shared paths end with quitGroup instead.
 */
package app.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.data.CategoryDao;
import app.data.LocationDao;
import app.data.ProductDao;
import app.data.ShoppingDao;
import app.data.UnitDao;

import com.google.android.material.snackbar.Snackbar;
import com.lantevio.bestbefore.AddShoppingActivity;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ProductList;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the screen whose fields (shoppingId, isShared, isOwner, isDefault, justList,
 * unusedCounter, currentUser) steer every branch; they are read when the buttons are clicked.
 */
public class DeleteShoppingClickListener implements View.OnClickListener {
    public final AddShoppingActivity activity;

    public DeleteShoppingClickListener(AddShoppingActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // This first dialog only confirms; all work happens in its Delete handler, which may build
        // a second dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.context.getString(R.string.delete) + " ?");
        builder.setPositiveButton(activity.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only raises unusedCounter to 1; otherwise the activity's own value stands.
                if (!TextUtils.isEmpty(activity.currentUser.getEmail())) {
                    // user has an e-mail set
                    activity.unusedCounter = 1;
                }
                AlertDialog.Builder shadesDialog;

                // Opened once here and captured by the second dialog's handlers, which run on a
                // later click; shoppingSize is counted up front so the private-list paths can skip
                // the question for an empty list.
                final ProductDao productDao = new ProductDao(activity.context);
                productDao.openWritableDatabase();
                int shoppingSize = productDao.countShoppingProducts(activity.shoppingId);

                // isShared is tested before isDefault, so a shared list never reaches the
                // default-list refusal.
                if (activity.isShared == 1) {
                    // An owner is offered only Delete or Cancel, with no way to keep the products.
                    if (activity.isOwner) {
                        shadesDialog = new AlertDialog.Builder(activity);
                        shadesDialog.setTitle(activity.context.getString(R.string.warning));
                        shadesDialog.setMessage(activity.context.getString(R.string.delete_list_shared_explain));
                        shadesDialog.setPositiveButton(activity.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Shows progress and calls quitGroup; this handler changes no
                                // local rows itself.
                                activity.showProgress();
                                activity.quitGroup();
                            }
                        });
                        shadesDialog.setNegativeButton(activity.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    } else {
                        shadesDialog = new AlertDialog.Builder(activity);
                        shadesDialog.setTitle(activity.context.getString(R.string.warning));
                        shadesDialog.setMessage(activity.context.getString(R.string.delete_list_explain));
                        shadesDialog.setPositiveButton(activity.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.showProgress();
                                activity.quitGroup();
                            }
                        });
                        // The negative button serves as Move for a non-owner: each product is
                        // passed to updateProduct with the default list, category, location and
                        // unit ids and a computed expiry date, and then the group is left.
                        shadesDialog.setNegativeButton(activity.context.getString(R.string.move), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.showProgress();
                                final ShoppingDao dbHelper7 = new ShoppingDao(activity.context);
                                dbHelper7.open();
                                // All four default ids are fetched once before the loop and shared
                                // by every product.
                                final long defaultShoppingId = dbHelper7.getDefaultShopping().getIdShopping();

                                final CategoryDao categoryDao2 = new CategoryDao(activity.context);
                                categoryDao2.open();
                                long defaultCategoryId2 = categoryDao2.getDefaultId();

                                final LocationDao dbHelper8 = new LocationDao(activity.context);
                                dbHelper8.openWritable();
                                long defaultLocationId = dbHelper8.getDefaultId();

                                UnitDao unitDao2 = new UnitDao(activity.context);
                                unitDao2.open();
                                long defaultUnitId = unitDao2.getDefaultUnitId();

                                List<ProductList> products = new ArrayList<>(productDao.getProductsByStatusShopping(activity.shoppingId));

                                for (ProductList productList : products) {
                                    String dateBuyString = productList.getDateBuy();
                                    int year = 0;
                                    int month = 0;
                                    int day = 0;
                                    boolean dateParsed = false;
                                    // Characters 0-3 give the year, 5-6 the month minus one
                                    // (Calendar months start at 0), and 8-9 the day. A short or
                                    // non-numeric string leaves the date as today.
                                    try {
                                        year = Integer.parseInt(dateBuyString.substring(0, 4));
                                        month = Integer.parseInt(dateBuyString.substring(5, 7)) - 1;
                                        day = Integer.parseInt(dateBuyString.substring(8, 10));
                                        dateParsed = true;
                                    } catch (NumberFormatException e) {
                                    } catch (StringIndexOutOfBoundsException e) {
                                    }
                                    // The calendar starts from now, so the time of day is kept and
                                    // only the date fields are overwritten when the buy date parsed.
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    dateFormat.format(c.getTime());
                                    if (dateParsed) {
                                        c.set(Calendar.DAY_OF_MONTH, day);
                                        c.set(Calendar.MONTH, month);
                                        c.set(Calendar.YEAR, year);
                                    }
                                    SharedPreferences settings2 = PreferenceManager.getDefaultSharedPreferences(activity.context);
                                    // noExpiry2 is 0 when the expiry_date_enable preference is on
                                    // or missing and 1 when it is off; both preferences are read
                                    // again on each pass of the loop.
                                    int noExpiry2 = settings2.getBoolean("expiry_date_enable", true) ? 0 : 1;
                                    // Expiry is the buy date plus expiry_nb_days (30 when unset).
                                    // For example, a product bought on day 15 of a 31-day month
                                    // expires on day 14 of the next month, at the current time of
                                    // day. A non-numeric setting makes parseInt throw out of the
                                    // handler.
                                    c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(settings2.getString("expiry_nb_days", "30")));
                                    String date_expiry = dateFormat.format(c.getTime());
                                    // Status 6 becomes 5 and every other status becomes 4; the
                                    // private-list Move below uses the same mapping.
                                    if (productList.getStatus() == 6) {
                                        productDao.updateProduct(productList.getIdProduct(), productList.getQty(), defaultShoppingId, defaultCategoryId2, defaultLocationId, defaultUnitId, noExpiry2, date_expiry, 5);
                                    } else {
                                        productDao.updateProduct(productList.getIdProduct(), productList.getQty(), defaultShoppingId, defaultCategoryId2, defaultLocationId, defaultUnitId, noExpiry2, date_expiry, 4);
                                    }
                                }
                                // quitGroup runs only after every product has been updated.
                                activity.quitGroup();
                            }
                        });
                    }
                } else if (activity.isDefault == 1) {
                    // The default list cannot be deleted; the return is needed because no second
                    // dialog was built on this path.
                    Snackbar.make(activity.findViewById(android.R.id.content), activity.getResources()
                            .getString(R.string.delete_by_default), Snackbar.LENGTH_LONG).show();
                    return;
                } else {
                    final ShoppingDao shoppingDao = new ShoppingDao(activity.context);
                    shoppingDao.open();
                    // The default list is the target of every move in this branch.
                    final long defaultShoppingId = shoppingDao.getDefaultShopping().getIdShopping();
                    // A justList of 1 asks what to do with the products; any other value moves
                    // them without asking.
                    if (activity.justList == 1) {
                        if (shoppingSize > 0) {
                            shadesDialog = new AlertDialog.Builder(activity);
                            shadesDialog.setTitle(activity.context.getString(R.string.warning));
                            shadesDialog.setMessage(activity.context.getString(R.string.delete_list_explain));
                            shadesDialog.setPositiveButton(activity.context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Products go first, then the list row, and both are deleted
                                    // when unusedCounter is 0 and flagged otherwise.
                                    if (activity.unusedCounter == 0) {
                                        productDao.deleteByShopping(activity.shoppingId);
                                    } else {
                                        productDao.markShoppingProductsDeleted(activity.shoppingId);
                                    }
                                    shoppingDao.open();
                                    if (activity.unusedCounter == 0) {
                                        shoppingDao.deleteById(activity.shoppingId);
                                    } else {
                                        shoppingDao.flagShoppingDeleted(activity.shoppingId);
                                    }
                                    // On this path resetAccountSync runs only after flagging,
                                    // whereas the Move, empty-list and silent-move paths call it
                                    // in both modes.
                                    if (activity.unusedCounter != 0) {
                                        activity.resetAccountSync();
                                    }
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                                }
                            });
                            shadesDialog.setNegativeButton(activity.context.getString(R.string.move), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Unlike the shared-list Move, this changes only each
                                    // product's list and status and leaves its category, location,
                                    // unit and expiry as they were.
                                    List<ProductList> products = new ArrayList<>(productDao.getProductsByStatusShopping(activity.shoppingId));

                                    for (ProductList productList : products) {
                                        int newStatus2;
                                        if (productList.getStatus() == 6) {
                                            newStatus2 = 5;
                                        } else {
                                            newStatus2 = 4;
                                        }
                                        productDao.updateShoppingAndStatus(productList.getIdProduct(), defaultShoppingId, newStatus2);
                                    }
                                    shoppingDao.open();
                                    if (activity.unusedCounter == 0) {
                                        shoppingDao.deleteById(activity.shoppingId);
                                    } else {
                                        shoppingDao.flagShoppingDeleted(activity.shoppingId);
                                    }
                                    activity.resetAccountSync();
                                    activity.finish();
                                    activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                                }
                            });
                        } else {
                            // An empty list needs no question, so it is deleted at once. The
                            // return skips shadesDialog.show().
                            if (activity.unusedCounter == 0) {
                                shoppingDao.deleteById(activity.shoppingId);
                            } else {
                                shoppingDao.flagShoppingDeleted(activity.shoppingId);
                            }
                            activity.resetAccountSync();
                            activity.finish();
                            activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                            return;
                        }
                    } else {
                        // Without the justList prompt, the products are moved in one call that
                        // passes the default id first, with no per-product status change here.
                        if (shoppingSize > 0) {
                            productDao.changeShopping(defaultShoppingId, activity.shoppingId);
                        }
                        shoppingDao.open();
                        if (activity.unusedCounter == 0) {
                            shoppingDao.deleteById(activity.shoppingId);
                        } else {
                            shoppingDao.flagShoppingDeleted(activity.shoppingId);
                        }
                        activity.resetAccountSync();
                        activity.finish();
                        activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                        return;
                    }
                }
                // Reached only by the two shared branches and the non-empty justList branch, the
                // three paths that assign shadesDialog; every other path has returned above.
                shadesDialog.show();
            }
        });
        // Cancel on the first dialog leaves everything unchanged.
        builder.setNegativeButton(activity.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        builder.show();
    }
}
