/*
 * Opens the consumption dialog for the product shown in the activity. It stores today's date and
 * the current quantity (originalQty) on the activity, then prefills the consumed and remaining
 * fields. Four step buttons and two text watchers keep the two fields as complements of
 * originalQty and disable the positive button on invalid input. Confirming hands control to
 * ConsumeDialogListener, which saves the remaining field. The date, originalQty and both watchers
 * are fields of the activity, so other listeners of that activity work on the same values.
 */
package app.main;

import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lantevio.bestbefore.AddProductActivity;
import com.lantevio.bestbefore.R;

import java.util.Calendar;

/*
 Shows the consumption dialog where the consumed and the remaining quantities of the product are entered. Both fields always add up to the current quantity.
 */
public class OpenProductClickListener implements View.OnClickListener {
    /**
     * Everything the dialog reads and writes is stored on this activity, including originalQty,
     * the current date fields and both watcher references.
     */
    public final AddProductActivity activity;

    public OpenProductClickListener(AddProductActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        LayoutInflater layoutInflater = this.activity.getLayoutInflater();
        View dialogView = layoutInflater.inflate(R.layout.dialog_open_product, null);
        final Calendar calendar = Calendar.getInstance();

        // Today's date is kept with a zero-based month, as Calendar.MONTH returns it.
        // ConsumeDialogListener adds 1 for the open date and subtracts it again for the historic
        // row.
        this.activity.currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        this.activity.currentMonth = calendar.get(Calendar.MONTH);
        this.activity.currentYear = calendar.get(Calendar.YEAR);

        // One listener instance serves both the date text and the calendar icon, so tapping either
        // runs the same CurrentDateListener.
        AddProductActivity.CurrentDateListener currentDateListener = this.activity.new CurrentDateListener();

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, this.activity.currentYear);
        cal.set(Calendar.MONTH, this.activity.currentMonth);
        cal.set(Calendar.DAY_OF_MONTH, this.activity.currentDay);

        this.activity.formattedDate = this.activity.dateFormat.format(cal.getTime());
        // Only the first character is upper-cased, so a formatted date starting "monday" is shown
        // as "Monday".
        this.activity.formattedDate = this.activity.formattedDate.substring(0, 1).toUpperCase() + this.activity.formattedDate.substring(1);
        this.activity.currentDateView = dialogView.findViewById(R.id.current_date);
        this.activity.currentDateView.setOnClickListener(currentDateListener);
        this.activity.currentDateView.setText(this.activity.formattedDate);

        ImageView chooseDateImageButton = dialogView.findViewById(R.id.img_calendar);
        chooseDateImageButton.setImageResource(R.drawable.ic_historic);
        chooseDateImageButton.setOnClickListener(currentDateListener);
        // Set a default incrementation/decrementation value of 1.
        final double step = Double.parseDouble(this.activity.prefs.getString("qty_increase", "1"));
        TextView originalQty = dialogView.findViewById(R.id.current_qty_value);
        // Whitespace is stripped and a comma becomes a dot so a formatted value parses, e.g. "1
        // 234,5" becomes "1234.5". An empty or non-numeric quantity field keeps the previous value.
        try {
            double doubleQty = Double.parseDouble(this.activity.qtyInput.getText().toString().replaceAll("\\s+","").replace(',', '.'));
            // Store the current quantity only if it was not done before.
            if (doubleQty != this.activity.originalQty) {
                this.activity.originalQty = Double.parseDouble(this.activity.qtyInput.getText().toString().replaceAll("\\s+","").replace(',', '.'));
            }
        } catch (NumberFormatException nfe) {
            // nothing to do;
        }
        // If the quantity field can't be read or holds 0, fall back to the quantity of the product.
        if (this.activity.originalQty == 0) {
            this.activity.originalQty = this.activity.product.getQty();
        }

        // It uses the same NumberFormat as the fields, with comma replaced by dot, so the shown
        // value matches what the parsers accept.
        originalQty.setText(this.activity.numberFormat.format(this.activity.originalQty).replace(',', '.'));

        final TextInputLayout remainingQtyLayout = dialogView.findViewById(R.id.text_input_layout_remaining_qty);
        final TextInputLayout consumedQtyLayout  = dialogView.findViewById(R.id.text_input_layout_consumed_qty);
        final TextInputEditText remainingQtyValue = dialogView.findViewById(R.id.remaining_qty_value);
        final TextInputEditText consumedQtyValue = dialogView.findViewById(R.id.consumed_qty_value);

        FrameLayout remainingQtyAdd = dialogView.findViewById(R.id.layout_qty_remaining_add);
        FrameLayout remainingQtyRemove = dialogView.findViewById(R.id.layout_qty_remaining_remove);
        FrameLayout consumedQtyAdd = dialogView.findViewById(R.id.layout_qty_consumed_add);
        FrameLayout consumedQtyRemove = dialogView.findViewById(R.id.layout_qty_consumed_remove);

        String remainder;

        // Below one unit, the whole quantity is proposed as consumed: 0.5 gives consumed 0.5 and
        // remaining 0. Otherwise 1 is proposed: 3 gives consumed 1 and remaining 2.
        if (this.activity.originalQty < 1) {
            consumedQtyValue.setText(this.activity.numberFormat.format(this.activity.originalQty).replaceAll("\\s+","").replace(',', '.'));
            remainder = "0";
        } else {
            consumedQtyValue.setText("1");
            remainder = this.activity.numberFormat.format(this.activity.originalQty - 1).replaceAll("\\s+","").replace(',', '.');
        }
        // Pre-calculate the remaining amount of the product based on the original quantity
        remainingQtyValue.setText(remainder);

        /* Click handlers for the increment/decrement buttons of both fields. The step comes from the settings. */

        /* The rules for the buttons are:
            a) while the new quantity stays between 0 and the original quantity, the other field gets the complement
            b) past the original quantity, the new quantity is set to the original quantity and the other field to 0
            c) at or below 0, the new quantity is set to 0 and the other field to the original quantity
        */

        consumedQtyAdd.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unreadable field counts as 0, so pressing + on an empty consumed field
                    // sets it to one step.
                    double currentQty = 0;
                    try {
                        currentQty = Double.parseDouble(consumedQtyValue.getText().toString().replaceAll("\\s+","").replace(',','.'));

                    } catch (Exception e) {
                    }
                    // For example, with originalQty 3, consumed 2.5 and step 1, tempQty is 3.5,
                    // which is at least 3, so consumed is set to 3 and remaining to 0.
                    double tempQty = currentQty + step;
                    double diffQty = OpenProductClickListener.this.activity.originalQty - tempQty;
                    if (tempQty >= OpenProductClickListener.this.activity.originalQty) {
                        tempQty = OpenProductClickListener.this.activity.originalQty;
                        diffQty = 0;
                    }
                    // Each setText also fires that field's watcher, which rewrites the other field
                    // from originalQty. The second setText then yields the same pair: consumed
                    // tempQty, remaining originalQty - tempQty.
                    consumedQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(tempQty).replaceAll("\\s+","").replace(',', '.'));
                    remainingQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(diffQty).replaceAll("\\s+","").replace(',', '.'));
                }
            });

        consumedQtyRemove.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double currentQty = 0;
                    // This is the full original quantity, not the remaining field, so clamping at
                    // 0 puts all of it back into remaining.
                    double remainingQty = OpenProductClickListener.this.activity.originalQty;
                    try {
                        currentQty = Double.parseDouble(consumedQtyValue.getText().toString().replaceAll("\\s+","").replace(',','.'));
                    } catch (Exception e) {
                    }
                    double tempQty = currentQty - step;
                    double diffQty = remainingQty - tempQty;
                    // For example, with originalQty 3, consumed 0.5 and step 1, tempQty is -0.5,
                    // so consumed becomes 0 and remaining 3.
                    if (tempQty <= 0) {
                        tempQty = 0;
                        diffQty = remainingQty;
                    }
                    consumedQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(tempQty).replaceAll("\\s+","").replace(',', '.'));
                    remainingQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(diffQty).replaceAll("\\s+","").replace(',', '.'));
                }
            });

        remainingQtyAdd.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double currentQty = 0;
                    try {
                        currentQty = Double.parseDouble(remainingQtyValue.getText().toString().replaceAll("\\s+","").replace(',','.'));
                    } catch (Exception e) {
                    }
                    double tempQty = currentQty + step;
                    double diffQty = OpenProductClickListener.this.activity.originalQty - tempQty;
                    // This mirrors the consumed + button: with originalQty 3, remaining 2.5 and
                    // step 1, remaining is capped at 3 and consumed becomes 0.
                    if (tempQty >= OpenProductClickListener.this.activity.originalQty) {
                        tempQty = OpenProductClickListener.this.activity.originalQty;
                        diffQty = 0;
                    }
                    remainingQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(tempQty).replaceAll("\\s+","").replace(',', '.'));
                    consumedQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(diffQty).replaceAll("\\s+","").replace(',', '.'));
                }
            });

        remainingQtyRemove.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    double currentQty = 0;
                    double originalQty = OpenProductClickListener.this.activity.originalQty;

                    try {
                        currentQty = Double.parseDouble(remainingQtyValue.getText().toString().replaceAll("\\s+","").replace(',','.'));
                    } catch (Exception e) {
                    }

                    double tempQty = currentQty - step;
                    double diffQty = originalQty - tempQty;
                    // For example, remaining 1 with step 1 gives tempQty 0, which hits the clamp:
                    // remaining 0 and consumed equal to the whole originalQty.
                    if (tempQty <= 0) {
                        tempQty = 0;
                        diffQty = originalQty;
                    }
                    remainingQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(tempQty).replaceAll("\\s+","").replace(',', '.'));
                    consumedQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(diffQty).replaceAll("\\s+","").replace(',', '.'));
                }
            });

        AlertDialog.Builder sellBuilder = new AlertDialog.Builder(this.activity);
        sellBuilder.setView(dialogView);
        // Not cancelable, so the dialog closes only through its two buttons.
        sellBuilder.setCancelable(false);
        sellBuilder.setTitle(this.activity.getString(R.string.consumption));
        // The confirm listener receives the remaining field, so the remaining quantity, not the
        // consumed one, is what gets saved.
        sellBuilder.setPositiveButton(this.activity.getString(R.string.action_open), new ConsumeDialogListener(OpenProductClickListener.this, remainingQtyValue, step));
        sellBuilder.setNegativeButton(this.activity.getString(R.string.cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface alertDialog, int which) {
                    // nothing to do;
                }
            });

        // The dialog is created before the watchers are added because they fetch its positive
        // button when they run.
        final AlertDialog dialog = sellBuilder.create();

        // The reference is kept in activity.nameWatcher so the consumed watcher can detach and
        // re-attach this exact instance.
        remainingQtyValue.addTextChangedListener(this.activity.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // The other watcher is re-attached on every path below, including an empty field,
                // a parse failure and the decimal-limit return.
                consumedQtyValue.removeTextChangedListener(OpenProductClickListener.this.activity.daysWatcher);
                final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // Prevent user to leave field empty
                if (remainingQtyValue.getText().toString().trim().length() == 0) {
                    remainingQtyLayout.setError(OpenProductClickListener.this.activity.getResources().getString(R.string.enter_product_qty));
                    okButton.setEnabled(false);
                }
                try {
                    double doubleQty = Double.parseDouble(remainingQtyValue.getText().toString().replaceAll("\\s+","").replace(',','.'));
                    // consumed = originalQty − remaining; for example, 3 − 1.25 = 1.75.
                    double consumedQty = OpenProductClickListener.this.activity.originalQty - doubleQty;
                    // Prevent having more than two decimals
                    if (Double.toString(doubleQty).split("\\.")[1].length() > 2) {
                        remainingQtyLayout.setError(OpenProductClickListener.this.activity.getResources().getString(R.string.max_decimal_reached));
                        okButton.setEnabled(false);
                        consumedQtyValue.addTextChangedListener(OpenProductClickListener.this.activity.daysWatcher);
                        return;
                    } else if (doubleQty > OpenProductClickListener.this.activity.originalQty) {
                        // The maximum is shown as a decimal only when originalQty has a fractional
                        // part, such as 2.5; otherwise it is cast to int, such as 3.
                        if (OpenProductClickListener.this.activity.originalQty % 1 != 0) {
                            remainingQtyLayout.setError(OpenProductClickListener.this.activity.getResources().getString(R.string.max_qty_reached_decimal,OpenProductClickListener.this.activity.originalQty));
                        } else {
                            remainingQtyLayout.setError(OpenProductClickListener.this.activity.getResources().getString(R.string.max_qty_reached_integer, (int) OpenProductClickListener.this.activity.originalQty));
                        }
                        okButton.setEnabled(false);
                        // Over the maximum, the other field shows 0 instead of a negative
                        // complement.
                        consumedQty = 0;
                    } else {
                        // Both layouts are cleared because the error may have been set on the
                        // other field by its own watcher.
                        remainingQtyLayout.setError(null);
                        consumedQtyLayout.setError(null);
                        okButton.setEnabled(true);
                    }
                    // The other watcher is detached while its field is updated, so the two watchers don't trigger each other endlessly.
                    consumedQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(consumedQty).replaceAll("\\s+","").replace(',','.'));
                    consumedQtyValue.addTextChangedListener(OpenProductClickListener.this.activity.daysWatcher);
                } catch (Exception e) {
                    consumedQtyValue.addTextChangedListener(OpenProductClickListener.this.activity.daysWatcher);
                }
            }
        });

        // The reference is kept in activity.daysWatcher, so the remaining watcher can detach and
        // re-attach it by reference.
        consumedQtyValue.addTextChangedListener(this.activity.daysWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Mirror of the remaining watcher: consumed drives remaining, and nameWatcher
                // is re-attached on the same early exits.
                remainingQtyValue.removeTextChangedListener(OpenProductClickListener.this.activity.nameWatcher);
                final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                // As in the remaining watcher, an empty field disables OK, and the failing parse
                // leads only to re-attaching nameWatcher.
                if (consumedQtyValue.getText().toString().trim().length() == 0) {
                    consumedQtyLayout.setError(OpenProductClickListener.this.activity.getResources().getString(R.string.enter_product_qty));
                    okButton.setEnabled(false);
                }
                try {
                    double doubleQty = Double.parseDouble(consumedQtyValue.getText().toString().replaceAll("\\s+","").replace(',','.'));
                    // remaining = originalQty − consumed; for example, 3 − 2 = 1.
                    double remainingQty = OpenProductClickListener.this.activity.originalQty - doubleQty;
                    // Prevent having more than two decimals
                    if (Double.toString(doubleQty).split("\\.")[1].length() > 2) {
                        consumedQtyLayout.setError(OpenProductClickListener.this.activity.getResources().getString(R.string.max_decimal_reached));
                        okButton.setEnabled(false);
                        remainingQtyValue.addTextChangedListener(OpenProductClickListener.this.activity.nameWatcher);
                        return;
                    } else if (doubleQty > OpenProductClickListener.this.activity.originalQty) {
                        if (OpenProductClickListener.this.activity.originalQty % 1 != 0) {
                            consumedQtyLayout.setError(OpenProductClickListener.this.activity.getResources().getString(R.string.max_qty_reached_decimal,OpenProductClickListener.this.activity.originalQty));
                        } else {
                            consumedQtyLayout.setError(OpenProductClickListener.this.activity.getResources().getString(R.string.max_qty_reached_integer, (int) OpenProductClickListener.this.activity.originalQty));
                        }
                        okButton.setEnabled(false);
                        // Over the maximum, remaining is shown as 0 instead of a negative value.
                        remainingQty = 0;
                    } else {
                        consumedQtyLayout.setError(null);
                        remainingQtyLayout.setError(null);
                        okButton.setEnabled(true);
                    }
                    // The other watcher is detached while its field is updated, so the two watchers don't trigger each other endlessly.
                    remainingQtyValue.setText(OpenProductClickListener.this.activity.numberFormat.format(remainingQty).replaceAll("\\s+","").replace(',','.'));
                    remainingQtyValue.addTextChangedListener(OpenProductClickListener.this.activity.nameWatcher);
                } catch (Exception e) {
                    remainingQtyValue.addTextChangedListener(OpenProductClickListener.this.activity.nameWatcher);
                }
            }
        });

        // The watchers call dialog.getButton, which only returns the buttons once the dialog has
        // been shown; they fire only on edits made after this point.
        dialog.show();
    }
}
