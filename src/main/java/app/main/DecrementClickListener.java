/*
 * Lowers the quantity in an amount field by one step on each click, never below zero, and writes
 * it back in the activity's number format.
 */
package app.main;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public class DecrementClickListener implements View.OnClickListener {

        public final ShoppingListCallback callback;
        public final TextInputEditText amountInput;

        public DecrementClickListener(ShoppingListCallback callback, TextInputEditText amountInput) {
            this.callback = callback;
            this.amountInput = amountInput;
        }

        @Override
        public void onClick(View v) {
            double amount = 0.0;
            // Spaces are removed and a comma becomes a dot, so "1 234,5" parses as 1234.5; empty
            // or unparseable text leaves amount at 0.
            String amountBuy = this.amountInput.getText().toString().replaceAll("\\s+", "").replace(',', '.');
            if(!amountBuy.equals("")){
                try{amount = Double.parseDouble(amountBuy);} catch (Exception e){}
            }

            amount = amount - callback.listener.step;

            // With step 1, "0.5" gives -0.5 and is clamped to 0, so the field never shows a
            // negative amount.
            if (amount <= 0){
                amount = 0;
            }
            // Spaces and commas the formatter adds are stripped again, so the next click can parse
            // the text.
            amountInput.setText(callback.listener.owner.activity.numberFormat.format(amount).replaceAll("\\s+", "").replace(',', '.'));
        }
    }
