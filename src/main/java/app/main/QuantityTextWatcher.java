/*
 * Validates the quantity field after every edit, setting an error on its TextInputLayout and
 * enabling the dialog's positive button only for a usable value. A value passes when it parses
 * after removing whitespace and turning a comma into a dot. It must also have at most two
 * decimals, not exceed AddProductActivity.maxQty and be above zero.
 */
package app.main;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

public class QuantityTextWatcher implements TextWatcher {

    public final ShoppingListCallback dialogState;
    public final TextInputEditText quantityInput;
    public final TextInputLayout quantityLayout;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        Button okButton = dialogState.listener.owner.activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Empty text sets the error here and then fails parsing below, which sets the same error
        // again.
        if (quantityInput.getText().toString().trim().length() == 0) {
            quantityLayout.setError(dialogState.listener.owner.activity.getResources().getString(R.string.enter_product_qty));
            okButton.setEnabled(false);
        }
        try {
            double quantityNr = Double.parseDouble(quantityInput.getText().toString()
                    .replaceAll("\\s+", "")
                    .replace(',', '.'));
            // Decimals are counted from Double.toString, so 1.25 gives "25" and passes, while
            // 1.255 gives "255" and fails. A whole number such as 3 becomes "3.0" and counts one
            // decimal. "NaN" parses but has no dot, so [1] throws into the catch.
            String decimalStr = Double.toString(quantityNr).split("\\.")[1];
            if (decimalStr.length() > 2) {
                quantityLayout.setError(dialogState.listener.owner.activity.getResources()
                        .getString(R.string.max_decimal_reached));
                okButton.setEnabled(false);
            } else {
                // The checks run in this order, so a value that is both too precise and too large
                // shows only the decimal error.
                if (quantityNr > AddProductActivity.maxQty) {
                    quantityLayout.setError(dialogState.listener.owner.activity.getResources()
                            .getString(R.string.max_qty_reached_integer, AddProductActivity.maxQty));
                    okButton.setEnabled(false);
                } else {
                    if (quantityNr <= 0) {
                        quantityLayout.setError(dialogState.listener.owner.activity.getResources().getString(R.string.enter_product_qty));
                        okButton.setEnabled(false);
                    } else {
                        quantityLayout.setError(null);
                        okButton.setEnabled(true);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or split failure disables the button and shows the enter-quantity message.
            quantityLayout.setError(dialogState.listener.owner.activity.getResources().getString(R.string.enter_product_qty));
            okButton.setEnabled(false);
        }
    }

    public QuantityTextWatcher(ShoppingListCallback dialogState, TextInputEditText quantityInput, TextInputLayout quantityLayout) {
        this.dialogState = dialogState;
        this.quantityInput = quantityInput;
        this.quantityLayout = quantityLayout;
    }
}
