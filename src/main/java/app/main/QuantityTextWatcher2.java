/*
 * Re-checks the quantity text after every edit. On each check it sets or clears the error on the
 * input layout and enables the positive button of the activity's alertDialog only for a valid
 * amount. The text is normalized by removing whitespace and turning a comma into a dot, the same
 * way the add listener reads it. A valid amount parses to a number above zero and no greater than
 * AddProductActivity.maxQty, with at most two decimal digits.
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

public class QuantityTextWatcher2 implements TextWatcher {
    public final ShoppingSelection owner;
    public final TextInputEditText input;
    public final TextInputLayout inputLayout;

    public QuantityTextWatcher2(ShoppingSelection owner, TextInputEditText input, TextInputLayout inputLayout) {
        this.owner = owner;
        this.input = input;
        this.inputLayout = inputLayout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        Button signInButton = owner.adjuster.owner.activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // For blank text the parse below throws and the handler keeps this error and the disabled
        // button.
        if(input.getText().toString().trim().length() == 0){
            inputLayout.setError(owner.adjuster.owner.activity.getResources().getString(R.string.enter_product_qty));
            signInButton.setEnabled(false);
        }

        // The try block decides the final state on every non-blank input, overriding the blank
        // check above.
        try {
            String amount = input.getText().toString().replaceAll("\\s+", "");
            amount = amount.replace(',', '.');
            double p = Double.parseDouble(amount);

            // Decimal digits are counted from Double.toString. 2.5 gives "2.5" (1 digit), 3 gives
            // "3.0" (1 digit, so whole numbers pass), and 1.234 gives 3 digits and is rejected.
            String integer = Double.toString(p);
            String[] parts = integer.split("\\.");
            // Inputs such as "NaN" or "Infinity" parse but print without a dot, so parts[1] throws
            // and the catch block shows the enter-quantity error.
            int decimal = parts[1].length();

            // The checks run in a fixed order: decimals first, then the maximum, then positivity.
            // So -0.125 gets the decimal message, not the quantity one.
            if (decimal > 2) {
                inputLayout.setError(owner.adjuster.owner.activity.getResources().getString(R.string.max_decimal_reached));
                signInButton.setEnabled(false);
            } else if (p > AddProductActivity.maxQty) {
                inputLayout.setError(owner.adjuster.owner.activity.getResources().getString(R.string.max_qty_reached_integer, AddProductActivity.maxQty));
                signInButton.setEnabled(false);
            } else if (p <= 0) {
                inputLayout.setError(owner.adjuster.owner.activity.getResources().getString(R.string.enter_product_qty));
                signInButton.setEnabled(false);
            } else {
                inputLayout.setError(null);
                signInButton.setEnabled(true);
            }
        } catch (Exception ignored) {
            inputLayout.setError(owner.adjuster.owner.activity.getResources().getString(R.string.enter_product_qty));
            signInButton.setEnabled(false);

        }
    }
}
