package com.lantevio.bestbefore.tools;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync.SyncAdapter;

public class SyncService extends Service {
    // Storage for an instance of the sync adapter
    public static SyncAdapter syncAdapter = null;
    // Object to use as a thread-safe lock
    public static final Object syncLock = new Object();

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         */
        super.onCreate();
        // The adapter is static and shared across the process; the lock keeps concurrent onCreate
        // calls from building two.
        synchronized (syncLock) {
            if (syncAdapter == null) {
                // The application context is used because this instance outlives the service.
                syncAdapter = new SyncAdapter(getApplicationContext(), true);
            }
        }
    }

    /**
     * Return an object that allows the system to invoke
     * the sync adapter.
     *
     */
    @Override
    public IBinder onBind(Intent intent) {
        /*
         * Get the object that allows external processes
         * to call onPerformSync().
         */
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
