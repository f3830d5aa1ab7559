package app.core.main.listeners;

/** A screen asks its host activity for a sync (the host debounces it). */
public interface SyncListener {
    void onSyncRequested();
}
