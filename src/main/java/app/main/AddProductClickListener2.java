/*
 * Adds the selected product to a shopping list when the dialog's positive button is pressed. Every
 * product setting is read from the activity reached through dialogHost.adjuster.owner.activity,
 * and the list id comes from dialogHost. The quantity comes from the dialog's text field, and the
 * insert runs inside a database transaction. After a committed insert, a short snackbar confirms
 * it. When that snackbar is dismissed, the dialog closes and the activity finishes with RESULT_OK
 * and a syncData extra set to true.
 */
package app.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

import app.data.ProductDao;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AddProductClickListener2 implements DialogInterface.OnClickListener {
    public final ShoppingSelection dialogHost;
    public final TextInputEditText quantityInput;

    public AddProductClickListener2(ShoppingSelection dialogHost, TextInputEditText quantityInput) {
        this.dialogHost = dialogHost;
        this.quantityInput = quantityInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar cTodayExpiry = Calendar.getInstance();
        // One formatter serves both timestamps, so currentDate and expiryDate share the
        // year-month-day hour:minute:second text form.
        DateFormat dfTodayExpiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = dfTodayExpiry.format(cTodayExpiry.getTime());

        // Calendar.add rolls over month and year ends, so expiryDays of 7 on the 28th of a 30-day
        // month gives the 5th of the next month, at the same clock time.
        cTodayExpiry.add(Calendar.DATE, dialogHost.adjuster.owner.activity.expiryDays);
        String expiryDate = dfTodayExpiry.format(cTodayExpiry.getTime());

        ProductDao productsDAO = new ProductDao(dialogHost.adjuster.owner.activity.appContext);
        productsDAO.openWritableDatabase();
        // Any exception skips setTransactionSuccessful, so endTransaction rolls the insert back.
        // The snackbar and closing only run when the insert was committed.
        boolean added = false;
        productsDAO.db.beginTransaction();
        try {
            // This default of 1 survives whenever parsing throws, for example on empty text or
            // letters.
            double productQuantity = 1;
            try {
                // Whitespace is removed and a decimal comma becomes a dot before parsing, so "1
                // 234,5" becomes "1234.5" and parses to 1234.5.
                String amount = quantityInput.getText().toString().replaceAll("\\s+", "");
                amount = amount.replace(',', '.');
                productQuantity = Double.parseDouble(amount);
            } catch (Exception ignored){}

            productsDAO.insertShoppingProduct(dialogHost.adjuster.owner.activity.productName,
                    dialogHost.adjuster.owner.activity.pictureName,
                    productQuantity,
                    dialogHost.adjuster.owner.activity.openIndividually,
                    dialogHost.adjuster.owner.activity.categoryId,
                    dialogHost.adjuster.owner.activity.locationId,
                    dialogHost.adjuster.owner.activity.unitId,
                    currentDate, expiryDate, dialogHost.adjuster.owner.activity.expiryDays, dialogHost.adjuster.owner.activity.noBestBefore, dialogHost.shoppingListId,
                    dialogHost.adjuster.owner.activity.openNotifyFlag, dialogHost.adjuster.owner.activity.openNotifyDays, dialogHost.adjuster.owner.activity.expiryNotifyFlag, dialogHost.adjuster.owner.activity.expiryNotifyDays, dialogHost.adjuster.owner.activity.iconColor);

            productsDAO.db.setTransactionSuccessful();
            added = true;
        } catch (Exception ignored) {
        }finally {
            productsDAO.db.endTransaction();
        }
        if (!added) {
            return;
        }

        View parentView = dialogHost.adjuster.owner.activity.findViewById(android.R.id.content);
        String message = dialogHost.adjuster.owner.activity.getString(R.string.item_added_to_list, dialogHost.adjuster.owner.activity.productName);
        int maxQty = AddProductActivity.maxQty;
        // The duration here is a custom 750 milliseconds, not one of the LENGTH constants.
        Snackbar snackbar = Snackbar.make(parentView, message, 750);
        snackbar.show();
        // onDismissed ignores the event code, so the activity finishes however the snackbar goes
        // away: timeout, swipe, or replacement by another snackbar.
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar obj, int event) {
                dialogHost.adjuster.owner.activity.alertDialog.dismiss();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("syncData", true);
                dialogHost.adjuster.owner.activity.setResult(Activity.RESULT_OK, returnIntent);
                dialogHost.adjuster.owner.activity.finish();
                dialogHost.adjuster.owner.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
            }
        });

    }
}
