package app.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import app.data.ProductDao;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.lantevio.bestbefore.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Positive button of the add-to-shopping-list dialog. It stores the product with the entered
 * quantity, then leaves the activity.
 */
public class AddProductConfirmListener implements DialogInterface.OnClickListener {

    public final ShoppingListCallback dialogState;
    public final TextInputEditText quantityInput;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String currentDate = dateFormat.format(calendar.getTime());
        // The due date is expiryDays after now, at the same time of day. With expiryDays 5 it is
        // five days after currentDate.
        calendar.add(Calendar.DATE, dialogState.owner.host.activity.expiryDays);
        String dueDate = dateFormat.format(calendar.getTime());
        ProductDao db = new ProductDao(dialogState.owner.host.activity.appContext);
        db.openWritableDatabase();
        db.db.beginTransaction();
        double quantity = 1;
        try {
            try {
                // Spaces are removed and a comma becomes a dot, so "1 000,5" reads as 1000.5. Text
                // that still fails to parse stores quantity 1.
                quantity = Double.parseDouble(quantityInput.getText().toString()
                        .replaceAll("\\s+", "")
                        .replace(',', '.'));
            } catch (Exception e) {
                quantity = 1;
            }
            db.insertShoppingProduct(
                    dialogState.owner.host.activity.productName,
                    dialogState.owner.host.activity.pictureName,
                    quantity,
                    dialogState.owner.host.activity.openIndividually,
                    dialogState.owner.host.activity.categoryId,
                    dialogState.owner.host.activity.locationId,
                    dialogState.owner.host.activity.unitId,
                    currentDate,
                    dueDate,
                    dialogState.owner.host.activity.expiryDays,
                    dialogState.entryValue,
                    dialogState.shoppingId,
                    dialogState.owner.host.activity.openNotifyFlag,
                    dialogState.owner.host.activity.expiryNotifyDays,
                    dialogState.owner.host.activity.openNotifyDays,
                    dialogState.owner.host.activity.dayCounter,
                    dialogState.owner.host.activity.iconColor
            );
            // Reached only if the insert returns normally. Any exception skips this, so
            // endTransaction discards the insert. The snackbar below is shown either way.
            db.db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.db.endTransaction();
        }
        View view = dialogState.owner.host.activity.findViewById(android.R.id.content);
        Snackbar snackbar = Snackbar.k(view, dialogState.owner.host.activity.getString(R.string.item_added_to_list,
                dialogState.owner.host.activity.productName),
                750);
        snackbar.m();
        // The activity is closed from this snackbar callback rather than directly, so the message
        // can be seen first. The result carries syncData true.
        snackbar.a(new Snackbar.b_2() {
                    @Override
                    public void a(Object snackbar, int event) {
                        dialogState.owner.host.activity.alertDialog.dismiss();
                        Intent goBack = new Intent();
                        goBack.putExtra("syncData",true);
                        dialogState.owner.host.activity.setResult(Activity.RESULT_OK, goBack);
                        dialogState.owner.host.activity.finish();
                        dialogState.owner.host.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                    }
                });
    }

    public AddProductConfirmListener(ShoppingListCallback dialogState, TextInputEditText quantityInput) {
        this.dialogState = dialogState;
        this.quantityInput = quantityInput;
    }
}
