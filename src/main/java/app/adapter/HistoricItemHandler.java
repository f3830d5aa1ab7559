/*
 * Responds to a tap on one entry of the history list with either a delete confirmation or a
 * details dialog. Deleting removes the row outright when the current user has no email, or calls
 * flagHistoricDeleted otherwise, then reloads the adapter list from HistoricDao.getAll and
 * notifies the static selection listener. The details path loads the history row and its product
 * into adapter.historic and adapter.product, which the restore button reads later. It then fills
 * the dialog's date, time, quantity and action fields. Restore adds the consumed amount back to
 * the product, removes or flags the entry, and shifts later entries of the same product by that
 * amount.
 */
package app.adapter;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.LongSparseArray;

import app.data.HistoricDao;
import app.data.ProductDao;
import app.data.UnitDao;
import app.data.UserDao;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.Historic;
import com.lantevio.bestbefore.models.Product;
import com.lantevio.bestbefore.models.Unit;
import com.lantevio.bestbefore.models.User;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Handles clicks on a historic entry: delete it, or show its details with a restore option.
 */
public class HistoricItemHandler implements HistoricAdapter.HistoricViewHolder.ItemClickListener {

    /**
     * The adapter supplies the context, the shared list, the Glide request manager and the
     * quantity format, and it holds the historic, product and actionMode fields that this handler
     * overwrites.
     */
    public final HistoricAdapter adapter;
    public final String itemName;
    /**
     * Database _id of the history row this handler acts on, used both for the delete or flag calls
     * and for the lookup query.
     */
    public final long itemId;

    public HistoricItemHandler(HistoricAdapter adapter, String itemName, long itemId) {
        this.adapter = adapter;
        this.itemName = itemName;
        this.itemId = itemId;
    }

    @Override
    public void onItemAction(View itemView, int pos, boolean delete) {
        if (delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
            builder.setTitle(new StringBuilder().append(adapter.context.getString(R.string.delete)).append(" ?").toString())
                    .setMessage(adapter.context.getString(R.string.delete_historic_item, itemName))
                    .setPositiveButton(adapter.context.getString(R.string.delete),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // A current user with a non-empty email counts as logged in.
                                    // That flag alone decides between deleteById and
                                    // flagHistoricDeleted below.
                                    boolean isLogged = false;
                                    UserDao userDao = new UserDao(adapter.context);
                                    userDao.useWritableDatabase();
                                    User userFromDb = userDao.getCurrentUser();
                                    if(!TextUtils.isEmpty(userFromDb.getEmail())){
                                        isLogged = true;
                                    }else{
                                        isLogged = false;
                                    }

                                    HistoricDao historicDao = new HistoricDao(adapter.context);
                                    historicDao.open();
                                    if(!isLogged){
                                        historicDao.deleteById(itemId);
                                    }else{
                                        historicDao.flagHistoricDeleted(itemId);
                                    }

                                    // The list is refilled with what getAll returns after
                                    // the delete instead of dropping one position. Clearing first
                                    // keeps entries from appearing twice.
                                    adapter.historicList.clear();
                                    ArrayList<Historic> historicTempList = new ArrayList<>(historicDao.getAll());
                                    adapter.historicList.addAll(historicTempList);
                                    adapter.notifyDataSetChanged();
                                    // As after a restore, the tabs reload their own rows.
                                    if (HistoricAdapter.selectionListener != null) {
                                        HistoricAdapter.selectionListener.onSelectChanged(true);
                                    }
                                }
                            })
                    .setNegativeButton(adapter.context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        } else {
            // The layout is inflated without a parent because it becomes the view of the
            // AlertDialog built at the end of this branch.
            View layout = LayoutInflater.from(adapter.context).inflate(R.layout.dialog_historic, null);

            TextView dialogBuyingDateLabel = layout.findViewById(R.id.dialog_buying_date_label);
            TextView dialogBuyingDate = layout.findViewById(R.id.dialog_product_buying_date);
            TextView dialogBuyingHour = layout.findViewById(R.id.dialog_product_buying_date_hour);
            TextView dialogBuyingMin = layout.findViewById(R.id.dialog_product_buying_date_minutes);
            TextView dialogBuyingHourFormat = layout.findViewById(R.id.dialog_product_buying_date_format_hour);
            ImageView productImage = layout.findViewById(R.id.dialog_img_product);
            TextView dialogQtyProduct = layout.findViewById(R.id.dialog_product_qty);
            TextView dialogActionHisto = layout.findViewById(R.id.dialog_action);
            TextView dialogHistoricDate = layout.findViewById(R.id.dialog_history_date);
            TextView dialogHistorictQtySrc = layout.findViewById(R.id.dialog_qty_src);
            TextView dialogHistorictQtyDiff = layout.findViewById(R.id.dialog_qty_diff);
            TextView dialogHistorictQtyDest = layout.findViewById(R.id.dialog_qty_dest);

            TextView dialogHistoricHour = layout.findViewById(R.id.historic_hour);
            TextView dialogHistoricMinutes = layout.findViewById(R.id.historic_minutes);
            TextView dialogHistoricHourFormat = layout.findViewById(R.id.historic_format_hour);

            TextView dialogHistoricUserName = layout.findViewById(R.id.historic_username);

            MaterialLetterIcon iconLetter = layout.findViewById(R.id.iconLetter);

            String noProduct;

            // If the query finds no row for itemId, the empty Historic created here stays in
            // adapter.historic and the dialog shows its default values.
            adapter.historic = new Historic();
            HistoricDao historicDao = new HistoricDao(adapter.context);
            historicDao.open();
            // Passing null as the column list selects every column of h_product for the row with
            // this _id.
            Cursor historicCursor = historicDao.database.query("h_product", null, "_id=?",
                    new String[]{String.valueOf(itemId)}, null, null, null);
            Historic historicFromDb = new Historic();
            if (historicCursor.moveToFirst()) {
                historicFromDb = historicDao.readHistoric(historicCursor);
            }
            historicCursor.close();
            adapter.historic = historicFromDb;

            UserDao userDao = new UserDao(adapter.context);
            userDao.useReadableDatabase();
            ArrayList<User> userArrayList = new ArrayList<User>(userDao.getAllUsers());
            // Maps each user's server id to that user's name, skipping users whose server id is 0.
            // An entry whose server id has no match gets null from get, so the user name view is
            // left empty.
            LongSparseArray<String> userSparse = new LongSparseArray<>();
            userSparse.clear();
            for (User user : userArrayList) {
                if (user.getUserServerId() != 0) {
                    userSparse.put(user.getUserServerId(), user.getName());
                }
            }

            adapter.historic.setUserName(userSparse.get(adapter.historic.getUserServerId()));

            dialogHistoricUserName.setText(adapter.historic.getUserName());

            adapter.product = new Product();
            ProductDao productDao = new ProductDao(adapter.context);
            productDao.openWritableDatabase();
            // The product found by the entry's product id replaces adapter.product. Its name then
            // decides whether any details are filled in.
            adapter.product = productDao.getProductById(adapter.historic.getProductId());

            // Only show the details when the product still exists
            if (!TextUtils.isEmpty(adapter.product.getName())) {
                // A non-empty picture path shows the image view and hides the letter icon. An
                // empty path does the reverse.
                String pictureName = adapter.product.getPictureName();
                if (pictureName != null && !pictureName.isEmpty()) {
                    productImage.setVisibility(View.VISIBLE);
                    iconLetter.setVisibility(View.GONE);
                    File imgFile = new File(pictureName);
                    // A stored path whose file no longer exists falls back to the no_picture
                    // drawable instead of a Glide load.
                    if (imgFile.exists()) {
                        RequestOptions mOptions = RequestOptions.bitmapTransform(new RoundedCorners(16));

                        adapter.requestManager.load(imgFile).centerCrop().apply(mOptions).into(productImage);
                    } else {
                        productImage.setImageResource(R.drawable.no_picture);
                    }

                    //Modify style of RelativeLayout
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dialogBuyingDateLabel.getLayoutParams();
                    // The label is aligned with the top of the image only in this branch, where
                    // the image is visible.
                    lp.addRule(RelativeLayout.ALIGN_TOP, R.id.dialog_img_product);
                    dialogBuyingDateLabel.setLayoutParams(lp);

                } else {
                    productImage.setVisibility(View.GONE);
                    iconLetter.setVisibility(View.VISIBLE);
                    // The letter icon shows up to three letters of the product name on a rounded
                    // rectangle.
                    iconLetter.setLettersNumber(3);
                    iconLetter.setLetterSize(16);
                    iconLetter.setShapeType(MaterialLetterIcon.Shape.ROUND_RECT);
                    iconLetter.setRoundRectRx(7);
                    iconLetter.setRoundRectRy(7);
                    iconLetter.setLetter(adapter.product.getName());

                    // Used when the product has no icon colour. Stored colours lack the leading
                    // '#', so it is prefixed before parsing.
                    String iconColor = "#48159A";

                    if (!TextUtils.isEmpty(adapter.product.getIconColor())) {
                        iconColor = "#" + adapter.product.getIconColor();
                    }

                    iconLetter.setShapeColor(Color.parseColor(iconColor));
                    iconLetter.setLetter(adapter.product.getName());


                    // The letter colour is picked from the shape's luminance. For white
                    // (255,255,255) the weighted sum is 255, above 149, so the letter is black.
                    // For pure blue (0,0,255) it is about 29, so the letter is white.
                    int leftTextColor;
                    int red = Color.red(Color.parseColor(iconColor));
                    int green = Color.green(Color.parseColor(iconColor));
                    int blue = Color.blue(Color.parseColor(iconColor));
                    // Calculate the perceived luminance in [0-255].
                    double luminance = red * 0.299 + green * 0.587 + blue * 0.114;

                    // Bright shapes get a dark letter, dark shapes a light one.
                    if (luminance > 149.0) {
                        leftTextColor = Color.BLACK;
                    } else {
                        leftTextColor = Color.WHITE;
                    }

                    iconLetter.setLetterColor(leftTextColor);
                }

                String historicProductName = "";

                if (adapter.product.getName() != null) {
                    historicProductName = adapter.product.getName();
                } else {
                    historicProductName = adapter.context.getString(R.string.product_deleted);
                }

                // Pattern gives weekday, day, full month name and year, in the device's default
                // locale.
                SimpleDateFormat format = new SimpleDateFormat("EEE d MMMM yyyy");

                // The date is read by fixed character positions: year 0–3, month 5–6, day 8–9,
                // hour 11–12 and minutes 14–15, matching a "yyyy-MM-dd HH:mm" layout. Any part
                // that fails to parse stays 0.
                String dateString = adapter.historic.getDate();
                int calendarYear = 0;
                int calendarMonth = 0;
                int calendarDay = 0;
                int calendarHour = 0;
                int calendarMin = 0;

                // Parsing stops at the first non-numeric field, so the fields after it keep their
                // 0 default.
                try {
                    calendarYear = Integer.parseInt(dateString.substring(0, 4));
                    calendarMonth = Integer.parseInt(dateString.substring(5, 7));
                    calendarDay = Integer.parseInt(dateString.substring(8, 10));
                } catch (NumberFormatException nfe) {

                }

                // A string without a time part hides the hour, minute and am/pm views. The values
                // stay 0.
                try {
                    calendarHour = Integer.parseInt(dateString.substring(11, 13));
                    calendarMin = Integer.parseInt(dateString.substring(14, 16));
                } catch (NumberFormatException | NullPointerException | StringIndexOutOfBoundsException exception) {
                    dialogHistoricHour.setVisibility(View.GONE);
                    dialogHistoricMinutes.setVisibility(View.GONE);
                    dialogHistoricHourFormat.setVisibility(View.GONE);
                }


                // Calendar.MONTH counts from 0, hence the minus one. The time of day stays at the
                // current time, but the pattern shows only the date.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, calendarYear);
                calendar.set(Calendar.MONTH, calendarMonth - 1);
                calendar.set(Calendar.DAY_OF_MONTH, calendarDay);
                dialogHistoricDate.setText(format.format(calendar.getTime()));

                boolean is24HrFormat = android.text.format.DateFormat.is24HourFormat(adapter.context);

                // In 12-hour mode, hours 13–23 drop by 12 and show pm, 12 stays pm, and 1–11 show
                // am. 0 becomes 12 am. For example, 15 shows "03" pm and 0 shows "12" am.
                if(!is24HrFormat)
                {
                    if (calendarHour > 12) {
                        calendarHour -= 12;
                        dialogHistoricHourFormat.setText("pm");
                    } else if (calendarHour == 12) {
                        dialogHistoricHourFormat.setText("pm");
                    } else {
                        dialogHistoricHourFormat.setText("am");
                        if (calendarHour == 0) calendarHour = 12;
                    }
                }else{
                        dialogHistoricHourFormat.setText("");
                }
                // Hours are zero-padded to two digits. Minutes get a leading colon and padding, so
                // 5 becomes ":05".
                dialogHistoricHour.setText(calendarHour < 10 ? String.valueOf("0" + calendarHour) : String.valueOf(calendarHour));
                dialogHistoricMinutes.setText(String.valueOf(calendarMin < 10 ? ":0" + calendarMin : ":" + calendarMin));


                // The product's buying date goes through the same position-based parsing. This
                // time a null or short string is also caught, so the date fields stay 0.
                String dateBuyString = adapter.product.getDateBuy();

                int calendarYearBuy = 0;
                int calendarMonthBuy = 0;
                int calendarDayBuy = 0;
                int calendarHourBuy = 0;
                int calendarMinBuy = 0;

                try {
                    calendarYearBuy = Integer.parseInt(dateBuyString.substring(0, 4));
                    calendarMonthBuy = Integer.parseInt(dateBuyString.substring(5, 7));
                    calendarDayBuy = Integer.parseInt(dateBuyString.substring(8, 10));
                } catch (NumberFormatException | NullPointerException | StringIndexOutOfBoundsException nfe) {

                }

                try {
                    calendarHourBuy = Integer.parseInt(dateBuyString.substring(11, 13));
                    calendarMinBuy = Integer.parseInt(dateBuyString.substring(14, 16));
                } catch (NumberFormatException | NullPointerException | StringIndexOutOfBoundsException exception) {
                    dialogBuyingHour.setVisibility(View.GONE);
                    dialogBuyingMin.setVisibility(View.GONE);
                    dialogBuyingHourFormat.setVisibility(View.GONE);
                }

                // A separate Calendar holds the buying date. The one above already carries the
                // history date shown in dialogHistoricDate.
                Calendar calendar2 = Calendar.getInstance();
                calendar2.set(Calendar.YEAR, calendarYearBuy);
                calendar2.set(Calendar.MONTH, calendarMonthBuy - 1);
                calendar2.set(Calendar.DAY_OF_MONTH, calendarDayBuy);

                dialogBuyingDate.setText(format.format(calendar2.getTime()));

                // Same 12-hour conversion as for the history time, applied to the buying hour.
                if(!is24HrFormat)
                {
                    if (calendarHourBuy > 12) {
                        calendarHourBuy -= 12;
                        dialogBuyingHourFormat.setText("pm");
                    } else if (calendarHourBuy == 12) {
                        dialogBuyingHourFormat.setText("pm");
                    } else {
                        dialogBuyingHourFormat.setText("am");
                        if (calendarHourBuy == 0) calendarHourBuy = 12;
                    }
                }else{
                    dialogBuyingHourFormat.setText("");
                }
                dialogBuyingHour.setText(calendarHourBuy < 10 ? String.valueOf("0" + calendarHourBuy) : String.valueOf(calendarHourBuy));
                dialogBuyingMin.setText(String.valueOf((calendarMinBuy < 10 ? ":0" + calendarMinBuy : ":" + calendarMinBuy)));


                String unitName = "";
                // A unit name with a leading space is appended to every quantity, unless the
                // product's unit is marked as the default (getIsDefault() == 1).
                long currentUnitProd = adapter.product.getUnitId();
                UnitDao unitDao = new UnitDao(adapter.context);
                unitDao.open();
                Unit unit = unitDao.getUnit(currentUnitProd);
                if (unit.getIsDefault() != 1) {
                    unitName = " " + unit.getName();
                }
                // Commas produced by quantityFormat are replaced by dots, so the decimal separator
                // is always shown as a dot.
                dialogQtyProduct.setText(adapter.quantityFormat.format(adapter.product.getQtyStart()).replace(',','.') + unitName);

                dialogHistorictQtySrc.setText(adapter.quantityFormat.format(adapter.historic.getQtySrc()).replace(',','.') + unitName);
                // The difference is source minus destination, e.g. source 5 and destination 3 show
                // 2.
                dialogHistorictQtyDiff.setText(adapter.quantityFormat.format(adapter.historic.getQtySrc() - adapter.historic.getQtyDest()).replace(',','.') + unitName);
                dialogHistorictQtyDest.setText(adapter.quantityFormat.format(adapter.historic.getQtyDest()).replace(',','.') + unitName);


                // Action 1 is labelled open when the source equals the product's starting quantity
                // and the destination is non-zero, otherwise consumed. Action 2 is consumed. Any
                // other value is trash and clears the source quantity view.
                int action = adapter.historic.getAction();
                if (action == 1) {
                    if (adapter.product.getQtyStart() == adapter.historic.getQtySrc() && adapter.historic.getQtyDest() != 0) {
                        noProduct = adapter.context.getString(R.string.status_open);
                    } else {
                        noProduct = adapter.context.getString(R.string.tab_consume);
                    }
                } else if (action == 2) {
                    noProduct = adapter.context.getString(R.string.tab_consume);
                } else {
                    noProduct = adapter.context.getString(R.string.tab_trash);
                    dialogHistorictQtySrc.setText("");
                }
                dialogActionHisto.setText(noProduct);


                // The dialog cannot be cancelled by touching outside, so only its two buttons
                // close it, both through adapter.actionMode.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(adapter.context);
                dialogBuilder
                        .setView(layout)
                        .setCancelable(false)
                        .setTitle(historicProductName)
                        .setNegativeButton(adapter.context.getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        adapter.actionMode.dismiss();
                                    }
                                })
                        .setPositiveButton(adapter.context.getString(R.string.restore),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The entry's consumed amount is added back to the
                                        // product's current quantity. Example: quantity 2,
                                        // starting 5, entry 5→2 gives diff 3 and a new quantity of
                                        // 5, which equals the start, so status 0 is written. A
                                        // result of 4 writes status 1. A result of 0, or one above
                                        // the start, leaves the product unchanged.
                                        double diff = adapter.historic.getQtySrc() - adapter.historic.getQtyDest();

                                        double newProdQty = adapter.product.getQty() + diff;

                                        ProductDao productDao = new ProductDao(adapter.context);
                                        productDao.openWritableDatabase();

                                        if (newProdQty != 0 && newProdQty <= adapter.product.getQtyStart()) {
                                            if (adapter.product.getQtyStart() == newProdQty) {
                                                productDao.setStatusAndQty(adapter.product.getIdProduct(), 0, newProdQty);
                                            } else {
                                                productDao.setStatusAndQty(adapter.product.getIdProduct(), 1, newProdQty);
                                            }
                                        }

                                        // Same login check as in the delete path, deciding how the
                                        // restored entry is removed.
                                        boolean isLogged = false;
                                        UserDao userDao = new UserDao(adapter.context);
                                        userDao.useWritableDatabase();
                                        User userFromDb = userDao.getCurrentUser();
                                        if(!TextUtils.isEmpty(userFromDb.getEmail())){
                                            isLogged = true;
                                        }else{
                                            isLogged = false;
                                        }


                                        HistoricDao historicDao = new HistoricDao(adapter.context);
                                        historicDao.open();

                                        if(!isLogged){
                                            historicDao.deleteById(itemId);
                                        }else{
                                            historicDao.flagHistoricDeleted(itemId);
                                        }

                                        double historicDiff = adapter.historic.getQtySrc() - adapter.historic.getQtyDest();
                                        long productId = adapter.product.getIdProduct();

                                        ArrayList<Historic> historicArrayList = new ArrayList<>();
                                        // Loads the product's entries not marked deleted, newest
                                        // _id first. The restored entry is already excluded if it
                                        // was flagged rather than deleted.
                                        Cursor cursor = historicDao.database.query("h_product",historicDao.columns,"h_product_id=? AND is_deleted!=1",
                                                new String[]{String.valueOf(productId)},null,null,"_id DESC");

                                        cursor.moveToFirst();
                                        while (!cursor.isAfterLast()) {
                                            Historic historic = historicDao.readHistoric(cursor);
                                            historicArrayList.add(historic);
                                            cursor.moveToNext();
                                        }
                                        cursor.close();

                                        ArrayList<Historic> historicTempList = new ArrayList<>(historicArrayList);

                                        // Shift the quantities of the later entries by the restored amount
                                        for (Historic histo : historicTempList) {
                                            // Only entries with a higher _id than the restored one
                                            // are shifted. Each has its source and destination
                                            // raised by historicDiff, e.g. 2→1 with diff 3 becomes
                                            // 5→4. Each is also written with action 1 and
                                            // is_updated 1.
                                            if (histo.getIdHistoric() <= adapter.historic.getIdHistoric()) continue;

                                            long histoId = histo.getIdHistoric();
                                            double newQtySrc = histo.getQtySrc() + historicDiff;
                                            double newQtyDest = histo.getQtyDest() + historicDiff;

                                            ContentValues values = new ContentValues();
                                            values.put("h_product_action", 1);
                                            values.put("h_product_qt", newQtySrc);
                                            values.put("h_product_qt_start", newQtyDest);
                                            values.put("is_updated", 1);
                                            historicDao.database.update("h_product",values,"_id=?",new String[]{String.valueOf(histoId)});
                                        }

                                        // The selection listener is notified so the tabs reload
                                        // their rows. The stored dialog is then closed.
                                        if (HistoricAdapter.selectionListener != null) {
                                            HistoricAdapter.selectionListener.onSelectChanged(true);
                                        }
                                        adapter.actionMode.dismiss();
                                    }
                                });
                // Display the dialog
                adapter.actionMode = dialogBuilder.create();
                adapter.actionMode.show();
            }
        }
    }
}
