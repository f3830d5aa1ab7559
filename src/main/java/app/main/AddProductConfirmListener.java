/*
 * Adds the product held by the owning activity to a shopping list when the dialog's confirm button
 * is pressed. onClick parses the quantity field, stamps the current time and a due date, and
 * inserts one row inside a database transaction. The snackbar appears only when the insert
 * succeeds, and its dismissal closes the dialog, returns RESULT_OK with a "syncData" extra and
 * finishes the activity. Product attributes come from the activity reached through
 * dialogState.listener.owner, while the checked flag and shopping id come from dialogState itself.
 */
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

public class AddProductConfirmListener implements DialogInterface.OnClickListener {

    public final ShoppingListCallback dialogState;
    public final TextInputEditText quantityInput;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both timestamps come from this one Calendar, so with expiryDays of 3 the due date is the
        // same clock time three days later.
        Calendar calendar = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat") DateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String currentDate = dateFormat.format(calendar.getTime());
        // add() changes the calendar itself, so currentDate has to be formatted before this line.
        calendar.add(Calendar.DATE, dialogState.listener.owner.activity.expiryDays);
        String dueDate = dateFormat.format(calendar.getTime());
        ProductDao db = new ProductDao(dialogState.listener.owner.activity.appContext);
        // The database must be open before the transaction begins, and the same ProductDao
        // performs the insert.
        db.openWritableDatabase();
        db.db.beginTransaction();
        double quantity = 1;
        try {
            try {
                // Whitespace is stripped and a comma becomes a dot, so "1 234,5" parses as 1234.5.
                quantity = Double.parseDouble(quantityInput.getText().toString()
                        .replaceAll("\\s+", "")
                        .replace(',', '.'));
            } catch (Exception e) {
                // Empty or unparseable text falls back to a quantity of 1 rather than stopping the
                // insert.
                quantity = 1;
            }
            db.insertShoppingProduct(
                    dialogState.listener.owner.activity.productName,
                    dialogState.listener.owner.activity.pictureName,
                    quantity,
                    dialogState.listener.owner.activity.openIndividually,
                    dialogState.listener.owner.activity.categoryId,
                    dialogState.listener.owner.activity.locationId,
                    dialogState.listener.owner.activity.unitId,
                    currentDate,
                    dueDate,
                    dialogState.listener.owner.activity.expiryDays,
                    dialogState.checked,
                    dialogState.shoppingId,
                    dialogState.listener.owner.activity.openNotifyFlag,
                    dialogState.listener.owner.activity.openNotifyDays,
                    dialogState.listener.owner.activity.expiryNotifyFlag,
                    dialogState.listener.owner.activity.expiryNotifyDays,
                    dialogState.listener.owner.activity.iconColor
            );
            // Reached only if the insert returns normally. Any exception skips this, so
            // endTransaction discards the insert. The snackbar below is shown only on success.
            db.db.setTransactionSuccessful();
        } catch (Exception e) {
            // After finally ends the transaction, a failed insert returns here, so no snackbar
            // appears and the activity stays open.
            return;
        } finally {
            db.db.endTransaction();
        }
        View view = dialogState.listener.owner.activity.findViewById(android.R.id.content);
        // 750 is a custom duration in milliseconds.
        Snackbar snackbar = Snackbar.make(view, dialogState.listener.owner.activity.getString(R.string.item_added_to_list,
                dialogState.listener.owner.activity.productName),
                750);
        snackbar.show();
        // Closing the dialog and finishing the activity wait until the snackbar is dismissed.
        snackbar.addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        dialogState.listener.owner.activity.alertDialog.dismiss();
                        Intent goBack = new Intent();
                        goBack.putExtra("syncData",true);
                        dialogState.listener.owner.activity.setResult(Activity.RESULT_OK, goBack);
                        dialogState.listener.owner.activity.finish();
                        dialogState.listener.owner.activity.overridePendingTransition(R.anim.activity_prev_in, R.anim.activity_prev_out);
                    }
                });
    }

    public AddProductConfirmListener(ShoppingListCallback dialogState, TextInputEditText quantityInput) {
        this.dialogState = dialogState;
        this.quantityInput = quantityInput;
    }
}
