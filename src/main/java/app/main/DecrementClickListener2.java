/*
 * When the button is clicked, the quantity field is lowered by the step in adjuster.adjuster.qty,
 * and it never goes below zero.
 */
package app.main;

import android.view.View;

import com.google.android.material.textfield.TextInputEditText;

public class DecrementClickListener2 implements View.OnClickListener {

    public final ShoppingSelection adjuster;
    public final TextInputEditText quantityInput;

    @Override
    public void onClick(View v) {
        // If the text cannot be parsed, qty stays 0 and the result clamps to 0.
        double qty = 0;
        try {
            qty = Double.parseDouble(quantityInput.getText().toString()
                    .replaceAll("\\s+", "")
                    .replace(',', '.'));
        } catch (Exception e) {
        }
        double newQty = qty - adjuster.adjuster.qty;
        if (newQty <= 0) {
            newQty = 0;
        }
        // The output gets the same whitespace and comma cleanup as the input, so it parses back.
        // For example, 2.5 minus a step of 1 shows "1.5".
        quantityInput.setText(adjuster.adjuster.owner.activity.numberFormat.format(newQty)
                .replaceAll("\\s+", "")
                .replace(',', '.'));
    }

    public DecrementClickListener2(ShoppingSelection adjuster, TextInputEditText quantityInput) {
        this.adjuster = adjuster;
        this.quantityInput = quantityInput;
    }
}
