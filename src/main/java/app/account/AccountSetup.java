package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.lorvebex.android.account.GenericAccountService;
import com.lorvebex.android.utils.Logs;

import app.sync2.BaseSyncAdapter;

/**
 * Creates the shared sync account on demand and requests a sync. Every call here uses the
 * "com.lorvebex.android" authority.
 */
public abstract class AccountSetup {

    private static final String TAG = Logs.tagFor(AccountSetup.class);

    private static Account cachedAccount = null;

    /**
     * Creates the sync account if needed, configures its periodic sync and requests a sync
     * unless the setup was already completed before.
     */
    public static Account setupAccount(Context context) {

        // Read before anything changes, so a later run can tell whether a sync was already
        // requested.
        boolean alreadySetup = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("account_setup_complete", false);

        Account account = GenericAccountService.getSyncAccount();

        if (((AccountManager) context.getSystemService(context.ACCOUNT_SERVICE))
            .addAccountExplicitly(account, null, null)) {
            // Account was created.


            // Let the system know that the account supports sync
            ContentResolver.setIsSyncable( account, "com.lorvebex.android", 1);

            // Let the system sync the account automatically
            ContentResolver.setSyncAutomatically( account, "com.lorvebex.android", true );

            // The interval is in milliseconds, so the division below turns 3,600,000 ms into 3600
            // s. Anything under 1000 ms becomes 0.
            long syncInterval = BaseSyncAdapter.getSyncInterval( context );
            if ( syncInterval <= 0L ) {
                // No sync needed.
                ContentResolver.removePeriodicSync( account, "com.lorvebex.android", new Bundle() );
            } else {
                // The periodic sync interval is given in seconds.
                ContentResolver.addPeriodicSync( account, "com.lorvebex.android", new Bundle(), syncInterval / 1000L );
            }
        } else {
            // The account already exists or could not be added.
            Logs.debug(TAG, "could not add account");
            // Reached when the account already exists. Only a completed earlier setup skips the
            // sync request below.
            if ( alreadySetup ) {
                // Setup was completed before, nothing more to do.
                return account;
            }

        }
        // Runs when the account was just created or an earlier setup never finished, and before
        // the flag is set. commit() writes synchronously.
        requestSync();

        PreferenceManager.getDefaultSharedPreferences(context)
            .edit().putBoolean("account_setup_complete", true  ).commit();


        return account;
    }

    public static void requestSync() {

        Bundle settingsBundle = new Bundle();

        //Forcing a sync ensures that it runs even if user disabled auto-sync in settings
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_MANUAL, true);
        //Run the sync as soon as possible.
        settingsBundle.putBoolean(
                ContentResolver.SYNC_EXTRAS_EXPEDITED ,true);
        ContentResolver.requestSync(GenericAccountService.getSyncAccount(), "com.lorvebex.android", settingsBundle);
    }


    /**
     * Caches the first result for the life of the process, so setupAccount runs only on the first
     * call.
     */
    public static Account getAccount(Context context) {
        if ( cachedAccount == null ) {
            cachedAccount = setupAccount(context);
        }
        return cachedAccount;
    }

}
