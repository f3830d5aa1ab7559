/*
 * Stores the chosen shopping list's id in the shared ShoppingSelection whenever the spinner
 * selection changes. The position argument is ignored; the item is read from the spinner itself,
 * whose entries must be ShoppingList objects.
 */
package app.main;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.lantevio.bestbefore.models.ShoppingList;

public class ShoppingListSelectListener implements AdapterView.OnItemSelectedListener {

    public final ShoppingSelection shoppingSelection;
    public final Spinner spinner;

    @Override
    public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        ShoppingList shoppingList = (ShoppingList) spinner.getSelectedItem();
        shoppingSelection.shoppingListId = shoppingList.getIdShopping();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parentView) {
    }

    public ShoppingListSelectListener(ShoppingSelection shoppingSelection, Spinner spinningShoppingList) {
        this.shoppingSelection = shoppingSelection;
        this.spinner = spinningShoppingList;
    }
}
