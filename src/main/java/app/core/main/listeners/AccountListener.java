package app.core.main.listeners;

/** The account screen tells its host activity that the account was signed out. */
public interface AccountListener {
    void onAccountCleared(boolean removed);
}
