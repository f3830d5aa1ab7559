/*
 * Touch listener on a category row's drag handle. On finger down it passes that row's holder to
 * the adapter's dragListener.onHolderAction.
 */
package app.adapter;

import android.view.MotionEvent;
import android.view.View;

public class HolderTouchListener implements View.OnTouchListener {
    public final CategoryAdapter categoryAdapter;
    public final CategoryAdapter.CategoryViewHolder holder;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() ==
                MotionEvent.ACTION_DOWN) {
            categoryAdapter.dragListener.onHolderAction(holder);
        }
        // Returning false leaves the event unconsumed, so the rest of the view's touch handling
        // still runs.
        return false;
    }

    public HolderTouchListener(CategoryAdapter categoryAdapter, CategoryAdapter.CategoryViewHolder holder) {
        this.categoryAdapter = categoryAdapter;
        this.holder = holder;
    }
}
