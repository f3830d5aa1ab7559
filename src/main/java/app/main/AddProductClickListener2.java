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

/**
 * On confirming the quantity dialog, inserts the product into the shopping list, shows a short
 * snackbar and then closes the activity.
 */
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
        // Both stamps use this pattern in the default time zone. Expiry is now plus expiryDays,
        // e.g. 09:30 plus 7 days is 09:30 seven days later.
        DateFormat dfTodayExpiry = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String currentDate = dfTodayExpiry.format(cTodayExpiry.getTime());

        cTodayExpiry.add(Calendar.DATE, dialogHost.owner.host.activity.expiryDays);
        String expiryDate = dfTodayExpiry.format(cTodayExpiry.getTime());

        ProductDao productsDAO = new ProductDao(dialogHost.owner.host.activity.appContext);
        productsDAO.openWritableDatabase();
        // Any exception skips setTransactionSuccessful, so endTransaction rolls the insert back.
        // The snackbar and closing still run either way.
        productsDAO.db.beginTransaction();
        try {
            // Falls back to 1 when the text can't be parsed. Whitespace is removed and a comma
            // becomes a dot, so "1 ,5" becomes 1.5.
            double productQuantity = 1;
            try {
                String amount = quantityInput.getText().toString().replaceAll("\\s+", "");
                amount = amount.replace(',', '.');
                productQuantity = Double.parseDouble(amount);
            } catch (Exception ignored){}

            productsDAO.insertShoppingProduct(dialogHost.owner.host.activity.productName,
                    dialogHost.owner.host.activity.pictureName,
                    productQuantity,
                    dialogHost.owner.host.activity.openIndividually,
                    dialogHost.owner.host.activity.categoryId,
                    dialogHost.owner.host.activity.locationId,
                    dialogHost.owner.host.activity.unitId,
                    currentDate, expiryDate, dialogHost.owner.host.activity.expiryDays, dialogHost.owner.host.activity.noBestBefore, dialogHost.shoppingListId,
                    dialogHost.owner.host.activity.openNotifyFlag, dialogHost.owner.host.activity.expiryNotifyDays, dialogHost.owner.host.activity.openNotifyDays, dialogHost.owner.host.activity.dayCounter, dialogHost.owner.host.activity.iconColor);

            productsDAO.db.setTransactionSuccessful();
        } catch (Exception ignored) {
        }finally {
            productsDAO.db.endTransaction();
        }

        View parentView = dialogHost.owner.host.activity.findViewById(android.R.id.content);
        String message = dialogHost.owner.host.activity.getString(R.string.item_added_to_list, dialogHost.owner.host.activity.productName);
        int maxQty = AddProductActivity.maxQty;
        // A plain int duration is taken as milliseconds, so the snackbar shows for 750 ms.
        Snackbar snackbar = Snackbar.make(parentView, message, 750);
        snackbar.m();
        // The dialog is dismissed and the activity finished with syncData=true from this callback,
        // not straight after the insert.
        snackbar.a(new Snackbar.b_2() {
            @Override
            public void a(Object obj, int event) {
                dialogHost.owner.host.activity.alertDialog.dismiss();
                Intent returnIntent = new Intent();
                returnIntent.putExtra("syncData", true);
                dialogHost.owner.host.activity.setResult(Activity.RESULT_OK, returnIntent);
                dialogHost.owner.host.activity.finish();
                dialogHost.owner.host.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
            }
        });

    }
}
