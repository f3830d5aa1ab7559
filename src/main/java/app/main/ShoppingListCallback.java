/*
 * When the snackbar shown for a finished product closes by any event other than 1, this callback
 * builds and shows an add-to-shopping-list dialog. The dialog is prefilled with the product name
 * and a quantity of 1. It offers only shopping lists not marked shared and hides the list picker
 * when one or none remain. The quantity buttons, the text watcher and both dialog buttons are
 * handled by other listener classes, each of which is given this callback.
 */
package app.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ShoppingList;

import java.util.ArrayList;
import java.util.List;

/*
 Once the snackbar is dismissed other than through its action, offers to put the consumed product on a shopping list.
 */
public class ShoppingListCallback extends Snackbar.Callback {
    /**
     * Gives access to the activity that holds the product name, the preferences and the
     * alertDialog slot.
     */
    public final ConsumeDialogListener listener;
    /**
     * Holds the isBestBefore value (1 or 0) passed by ConsumeDialogListener; onDismissed does not
     * read it.
     */
    public final int checked;
    /**
     * Before the dialog shows, this holds the id of the last non-shared list from the loop. If
     * every list is shared, it keeps its earlier value, which is 0 the first time.
     */
    public long shoppingId;

    public ShoppingListCallback(ConsumeDialogListener listener, int checked) {
        super();
        this.listener = listener;
        this.checked = checked;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        // 1: dismissed through the snackbar action
        if (event != 1) {
            LayoutInflater shoppingListInflater = this.listener.owner.activity.getLayoutInflater();
            View shoppingListView = shoppingListInflater.inflate(R.layout.dialog_add_shopping_list, null);
            TextView productNameEdit = shoppingListView.findViewById(R.id.product_name);
            productNameEdit.setText(this.listener.owner.activity.productName);

            Spinner shoppingSpinner = shoppingListView.findViewById(R.id.spinner_shopping_list);
            List<ShoppingList> shoppingLists = this.listener.owner.activity.fileHelper.getShoppingLists(this.listener.owner.activity.appContext, this.listener.owner.activity.prefs);
            ArrayList<ShoppingList> filteredLists = new ArrayList<>();

            for (ShoppingList shoppingList : shoppingLists) {
                // A list is excluded only when getIsShared() returns 1.
                if (shoppingList.getIsShared() != 1) {
                    filteredLists.add(shoppingList);
                    this.shoppingId = shoppingList.getIdShopping();
                }
            }
            // If the user has only one shopping list, he does not need to select the list in the dropdown spinner
            if (filteredLists.size() <= 1) {
                shoppingSpinner.setVisibility(View.GONE);
                ((TextView) shoppingListView.findViewById(R.id.shopping_list_label)).setVisibility(View.GONE);
            } else {
                // The spinner lists the same filtered lists, so the spinner and shoppingId draw
                // from the same set.
                ArrayAdapter<ShoppingList> shoppingListsAdapter = new ArrayAdapter<>(this.listener.owner.activity.appContext, R.layout.item_spinner_selected_right, filteredLists);
                shoppingListsAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_right);
                shoppingSpinner.setAdapter(shoppingListsAdapter);
                shoppingSpinner.setOnItemSelectedListener(new ShoppingSpinnerListener(this, shoppingSpinner));
            }

            final TextInputLayout qtyLayout = shoppingListView.findViewById(R.id.text_input_layout_to_buy_qty);
            final TextInputEditText shoppingQty = shoppingListView.findViewById(R.id.to_buy_qty_value);
            // Set a default value of 1.
            shoppingQty.setText("1");
            FrameLayout shoppingAdd = shoppingListView.findViewById(R.id.layout_qty_to_buy_add);
            FrameLayout shoppingRemove = shoppingListView.findViewById(R.id.layout_qty_to_buy_remove);
            shoppingAdd.setOnClickListener(new IncrementClickListener(this, shoppingQty));
            shoppingRemove.setOnClickListener(new DecrementClickListener(this, shoppingQty));
            // Dialog to add the product to a shopping list
            AlertDialog.Builder addToListBuilder = new AlertDialog.Builder(this.listener.owner.activity);
            addToListBuilder.setView(shoppingListView);
            addToListBuilder.setCancelable(false);
            addToListBuilder.setTitle(this.listener.owner.activity.getString(R.string.add_to_list));
            addToListBuilder.setPositiveButton(this.listener.owner.activity.getString(R.string.add), new AddProductConfirmListener(this, shoppingQty));
            addToListBuilder.setNegativeButton(this.listener.owner.activity.getString(R.string.cancel), new CloseAddProductListener(this));

            // The dialog is stored on activity.alertDialog, replacing whatever that field held
            // before.
            this.listener.owner.activity.alertDialog = addToListBuilder.create();
            // The watcher is added after setText("1"), so the prefilled value does not pass
            // through it.
            shoppingQty.addTextChangedListener(new QuantityTextWatcher(this, shoppingQty, qtyLayout));
            this.listener.owner.activity.alertDialog.show();
        }
    }
}
