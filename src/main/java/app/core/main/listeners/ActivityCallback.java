package app.core.main.listeners;

/** A history tab tells its host activity that its data changed, so the other tabs refresh. */
public interface ActivityCallback {
    void onFragmentEvent(int id);
}
