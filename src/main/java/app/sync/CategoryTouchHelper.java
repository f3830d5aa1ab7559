/*
 * Turns touches on RecyclerView rows into click and long-click callbacks carrying the row's
 * adapter position. Each event reaching onInterceptTouchEvent is fed to one GestureDetector. A
 * tap-up reported there fires onItemClick for the child under the finger. The detector's
 * long-press callback fires onItemLongClick for the child under the press point.
 */
package app.sync;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class CategoryTouchHelper implements RecyclerView.OnItemTouchListener {
    public GestureDetector gestureDetector;
    public ItemClickCallback listener;
    public CategoryTouchHelper(Context c, final RecyclerView r, ItemClickCallback ic) {
        listener = ic;
        gestureDetector = new GestureDetector(c, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes the detector report the tap-up as handled, which is the
                // signal onInterceptTouchEvent uses to fire onItemClick.
                return true;
            }
            @Override
            public void onLongPress(MotionEvent e) {
                View v = r.findChildViewUnder(e.getX(), e.getY());
                if (v != null && listener != null) {
                    listener.onItemLongClick(v, r.getChildAdapterPosition(v));
                }
            }
        });
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        final  View v = rv.findChildViewUnder(e.getX(), e.getY());
        final boolean tapped = gestureDetector.onTouchEvent(e);
        if (v != null && listener != null && tapped) {
            listener.onItemClick(v, rv.getChildAdapterPosition(v));
        }
        // Always false, so the RecyclerView still handles every event itself and keeps scrolling.
        return false;
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean b) {

    }

    public interface ItemClickCallback {
        void onItemClick(View v, int p);
        void onItemLongClick(View v, int p);
    }
}
