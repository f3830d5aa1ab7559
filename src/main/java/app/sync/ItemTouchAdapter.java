package app.sync;

/**
 * Adapter side of drag to reorder: ItemTouchCallback reports moves and dismissals here.
 */
public interface ItemTouchAdapter {
    void onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
