/*
 * Snackbar callback used after a product is trashed. When the snackbar closes for any reason other
 * than its action, it builds an add-to-list dialog. The dialog shows the product name, a spinner
 * of non-shared shopping lists, and a quantity field with add and remove buttons. The dialog is
 * stored in the activity's alertDialog and shown. The helper listeners receive this object, so the
 * public shoppingListId is the state they share with the add button.
 */
package app.main;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantevio.bestbefore.R;
import com.lantevio.bestbefore.models.ShoppingList;

import java.util.ArrayList;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

public class ShoppingSelection extends Snackbar.Callback {
    public final QuantityAdjuster adjuster;
    public long shoppingListId;

    public ShoppingSelection(QuantityAdjuster adjuster) {
        this.adjuster = adjuster;
    }

    @Override
    public void onDismissed(Snackbar snackbar, int undoListener) {
        // The value 1 is Snackbar's DISMISS_EVENT_ACTION, so only an action-button dismissal skips
        // the dialog; a timeout, swipe or replacement opens it.
        if (undoListener != 1) {
            LayoutInflater inflater = adjuster.owner.activity.getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.dialog_add_shopping_list, null);
            ((TextView) dialogView.findViewById(R.id.product_name)).setText(adjuster.owner.activity.productName);
            Spinner shoppingListSpinner = (Spinner) dialogView.findViewById(R.id.spinner_shopping_list);
            TextView shoppingListLabel = (TextView) dialogView.findViewById(R.id.shopping_list_label);
            List<ShoppingList> shoppingLists = adjuster.owner.activity.fileHelper.getShoppingLists(adjuster.owner.activity.appContext, adjuster.owner.activity.prefs);
            ArrayList<ShoppingList> shareable = new ArrayList<>();
            // Only lists whose isShared is not 1 are kept, and shoppingListId ends as the last
            // kept list's id. For example, with unshared lists A, B and C it holds C's id. If none
            // are kept, it keeps its earlier value.
            for (ShoppingList shoppingList : shoppingLists) {
                if (shoppingList.getIsShared() != 1) {
                    shareable.add(shoppingList);
                    shoppingListId = shoppingList.getIdShopping();
                }
            }
            // The spinner appears only for two or more lists; with a single list, its id is
            // already in shoppingListId, so the spinner and its label are hidden.
            if (shareable.size() > 1) {
                ArrayAdapter<ShoppingList> shoppingListAdapter = new ArrayAdapter<>(adjuster.owner.activity.appContext, R.layout.item_spinner_selected_right, shareable);
                shoppingListAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown_right);
                shoppingListSpinner.setAdapter(shoppingListAdapter);
                shoppingListSpinner.setOnItemSelectedListener(new ShoppingListSelectListener(this, shoppingListSpinner));
            } else {
                shoppingListSpinner.setVisibility(View.GONE);
                shoppingListLabel.setVisibility(View.GONE);
            }

            TextInputLayout toBuyQtyLayout = (TextInputLayout) dialogView.findViewById(R.id.text_input_layout_to_buy_qty);
            TextInputEditText toBuyQtyInput = (TextInputEditText) dialogView.findViewById(R.id.to_buy_qty_value);
            FrameLayout toBuyQtyAdd = (FrameLayout) dialogView.findViewById(R.id.layout_qty_to_buy_add);
            FrameLayout toBuyQtyRemove = (FrameLayout) dialogView.findViewById(R.id.layout_qty_to_buy_remove);
            // The quantity starts at 1, and the add and remove buttons both act on this same
            // input.
            toBuyQtyInput.setText("1");
            toBuyQtyAdd.setOnClickListener(new IncrementClickListener2(this, toBuyQtyInput));
            toBuyQtyRemove.setOnClickListener(new DecrementClickListener2(this, toBuyQtyInput));

            AlertDialog.Builder addToListDialog = new AlertDialog.Builder(adjuster.owner.activity);
            addToListDialog.setView(dialogView);
            // The dialog cannot be cancelled by tapping outside it, so the user must pick Add or
            // Cancel.
            addToListDialog.setCancelable(false);
            addToListDialog.setTitle(adjuster.owner.activity.getString(R.string.add_to_list));
            addToListDialog.setPositiveButton(adjuster.owner.activity.getString(R.string.add), new AddProductClickListener2(this, toBuyQtyInput));
            addToListDialog.setNegativeButton(adjuster.owner.activity.getString(R.string.cancel), new FinishWithSyncListener(this));
            adjuster.owner.activity.alertDialog = addToListDialog.create();

            toBuyQtyInput.addTextChangedListener(new QuantityTextWatcher2(this, toBuyQtyInput, toBuyQtyLayout));
            adjuster.owner.activity.alertDialog.show();
        }
    }
}
