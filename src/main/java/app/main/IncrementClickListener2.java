/*
 * Each click raises the quantity field by the step in adjuster.adjuster.qty, capped at
 * AddProductActivity.maxQty.
 */
package app.main;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;
import com.lantevio.bestbefore.AddProductActivity;

public class IncrementClickListener2 implements View.OnClickListener {

    public final ShoppingSelection adjuster;
    public final TextInputEditText quantityInput;

    @Override
    public void onClick(View v) {
        // Empty or unparseable text counts as 0, so the first click shows just the step.
        double qty = 0;
        try {
            qty = Double.parseDouble(quantityInput.getText().toString()
                    .replaceAll("\\s+", "")
                    .replace(',', '.'));
        } catch (Exception e) {
        }
        double newQty = qty + adjuster.adjuster.qty;
        // Any sum at or above the cap is set to the cap itself.
        if (newQty >= AddProductActivity.maxQty) {
            newQty = AddProductActivity.maxQty;
        }
        // The output is normalized like the input, with whitespace removed and a dot as separator,
        // so the next click can parse it.
        quantityInput.setText(adjuster.adjuster.owner.activity.numberFormat.format(newQty)
                .replaceAll("\\s+", "")
                .replace(',', '.'));
    }

    public IncrementClickListener2(ShoppingSelection adjuster, TextInputEditText quantityInput) {
        this.adjuster = adjuster;
        this.quantityInput = quantityInput;
    }
}
