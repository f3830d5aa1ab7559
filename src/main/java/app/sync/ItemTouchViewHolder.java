package app.sync;

/**
 * Row side of drag to reorder: ItemTouchCallback marks the row when it is picked up and when it
 * is let go.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
