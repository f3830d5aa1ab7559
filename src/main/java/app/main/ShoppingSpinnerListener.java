/*
 * Copies the id of the spinner's current ShoppingList into holder.shoppingId on each selection.
 * onNothingSelected leaves the last stored id unchanged.
 */
package app.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.lantevio.bestbefore.models.ShoppingList;

/**
 * {@link AdapterView.OnItemSelectedListener} that stores the id of the selected shopping list in the holder.
 */
public class ShoppingSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final ShoppingListCallback holder;
    public final Spinner spinner;

    public ShoppingSpinnerListener(ShoppingListCallback holder, Spinner spinner) {
        this.holder = holder;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // Reads the item from the spinner given at construction rather than using pos, and casts
        // it. The spinner's adapter must therefore supply ShoppingList items.
        ShoppingList shopping = (ShoppingList) spinner.getSelectedItem();
        holder.shoppingId = shopping.getIdShopping();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
