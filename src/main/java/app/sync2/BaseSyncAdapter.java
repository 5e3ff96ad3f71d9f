/*
 * Base for sync adapters that keep the periodic sync schedule in step with a fixed interval. The
 * framework's onPerformSync is forwarded to an abstract overload that also gets the stored
 * context, with the SyncResult first. Each adapter instance builds its own SubmissionSyncer from
 * the context at construction. updateSyncInterval reconfigures the sync framework only when the
 * configured interval differs from the one last stored in SyncPreferences.
 */
package app.sync2;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.SyncPreferences;

import app.config.SyncConstants;
import app.sync.SyncAdapter2;

/**
 * Holds shared sync helpers. Each instance builds its own SubmissionSyncer from the given context.
 * The sync framework calls it through SyncService.
 */
public abstract class BaseSyncAdapter extends AbstractThreadedSyncAdapter {



    protected Context context;

    protected static final String TAG = Logs.tagFor(SyncAdapter2.class);

    protected SubmissionSyncer submissionSyncer;

    // Sync interval in milliseconds.
    public static long getSyncInterval(Context context) {

        // The context argument is not used; the result is always the fixed constant in
        // milliseconds.
        return SyncConstants.SYNC_INTERVAL_MS;
    }
    public static void updateSyncInterval( Context context, Account account) {
        Logs.debug(TAG, "Checking sync interval for " + account);
        long recommended = getSyncInterval(context);
        long current = SyncPreferences.getSyncInterval(context);

        Logs.debug(TAG, "Recommended sync interval " + recommended + ", current " + current);
        // The reconfiguration runs only when the value changes, so repeated calls with an
        // unchanged constant do nothing.
        if (recommended != current) {
            // update Android's periodic sync status
            Logs.debug(TAG, "Setting up sync for account " + account + ", interval " + recommended + "ms");
            ContentResolver.setIsSyncable(account, "com.lorvebex.android", 1);
            ContentResolver.setSyncAutomatically(account, "com.lorvebex.android", true);
            if (recommended <= 0L) {
                // No sync needed.
                ContentResolver.removePeriodicSync(account, "com.lorvebex.android", new Bundle());
            } else {
                // addPeriodicSync takes seconds, so milliseconds are divided by 1000; for example
                // 3,600,000 ms becomes 3,600 s.
                long interval = recommended / 1000L;

                ContentResolver.addPeriodicSync(account, "com.lorvebex.android", new Bundle(), interval);
            }

            // keep track of current sync interval
            SyncPreferences.setSyncInterval(context, recommended);
        } else {
            Logs.debug(TAG, "No need to update sync interval.");
        }
    }


    public BaseSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
        // Built once per adapter, so every sync run on this instance shares the same syncer.
        submissionSyncer = new SubmissionSyncer(this.context);
    }

    /** The framework's call, handed on to the sync with its result first. */
    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        onPerformSync(syncResult, account, extras, context);
    }

    public abstract void onPerformSync(SyncResult syncResult, Account account, Bundle extras, Context context);

    protected void countIoException(SyncResult syncResult) {
        // Both checks let callers pass a null result, or one without stats, without failing.
        if (syncResult != null && syncResult.stats != null) {
            ++syncResult.stats.numIoExceptions;
        }
    }

}
