/*
 * Raises the quantity in an amount field by one step on each click, capping it at
 * AddProductActivity.maxQty and writing it back in the activity's number format.
 */
package app.main;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.lantevio.bestbefore.AddProductActivity;

public class IncrementClickListener implements View.OnClickListener {

        public final ShoppingListCallback callback;
        public final TextInputEditText amountInput;

        public IncrementClickListener(ShoppingListCallback callback, TextInputEditText amountInput) {
            this.callback = callback;
            this.amountInput = amountInput;
        }

        @Override
        public void onClick(View v) {
            double amount = 0.0;
            // Spaces are removed and a comma becomes a dot, so "2,5" parses as 2.5; text that
            // fails to parse counts as 0.
            String amountBuy = this.amountInput.getText().toString().replaceAll("\\s+", "").replace(',', '.');

            if(!amountBuy.equals("")){
                try{amount = Double.parseDouble(amountBuy);} catch (Exception e){}
            }

            amount = amount + callback.listener.step;

            // With step 1 and maxQty 100, "99.5" becomes 100.5 and is capped to 100.
            if (amount >= AddProductActivity.maxQty){
                amount = AddProductActivity.maxQty;
            }
            amountInput.setText(callback.listener.owner.activity.numberFormat.format(amount).replaceAll("\\s+", "").replace(',', '.'));
        }
    }
