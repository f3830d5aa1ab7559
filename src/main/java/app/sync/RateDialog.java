package app.sync;

import android.app.AlertDialog;

/**
 * Holds the rate dialog that ProductListFragment2 shows after enough launches, so that its button
 * listeners can close it.
 */
public class RateDialog {
    public static AlertDialog dialog;
}
