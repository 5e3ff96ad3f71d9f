package com.lorvebex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.sync.SyncAdapter2;

/** Define a Service that returns an <code>IBinder</code> for the sync adapter class, allowing
 * the sync adapter framework to call onPerformSync().
 */
public class SyncService extends Service {
    // Storage for an instance of the sync adapter
    private static SyncAdapter2 syncAdapter = null;

    /**
     * Guards one-time creation of the static adapter, which every instance of this service in the
     * process shares.
     */
    private static final Object lock = new Object();

    /*
     * Instantiate the sync adapter object.
     */
    @Override
    public void onCreate() {
        /*
         * Create the sync adapter as a singleton.
         */
        synchronized (lock) {
            // Only the first onCreate builds the adapter. Later service instances reuse it, and
            // onBind relies on onCreate having run first.
            if (syncAdapter == null)
                syncAdapter = new SyncAdapter2(getApplicationContext(), false);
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
}
