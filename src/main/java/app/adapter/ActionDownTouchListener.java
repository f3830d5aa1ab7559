/*
 * Forwards the start of a touch on a location row to the owning adapter's touchDragStarter, so a
 * drag can begin as soon as the finger goes down.
 */
package app.adapter;

import android.view.MotionEvent;
import android.view.View;

public class ActionDownTouchListener implements View.OnTouchListener {
    public final LocationAdapter.LocationViewHolder holder;
    public final LocationAdapter owner;

    public ActionDownTouchListener(LocationAdapter owner, LocationAdapter.LocationViewHolder holder) {
        this.owner = owner;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (MotionEvent.ACTION_DOWN == event.getActionMasked())
            owner.touchDragStarter.onHolderAction(holder);
        // Returning false leaves the event unconsumed, so the view's own handling still runs.
        return false;
    }
}
