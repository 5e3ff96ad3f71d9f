/*
 * Runs the app's account sync. Static request methods build a manual, expedited sync request
 * tagged with a sync type. onPerformSync maps that type to a list of step ids and runs the steps
 * in order. Each step calls a syncer for outgoing submissions, tournaments or the user's
 * submissions, or removes tournaments not joined, and ORs its changed flag into one shared result.
 * A step that fails is logged and passed to countIoException while later steps still run.
 * Afterwards the sync interval is updated and a local broadcast reports whether data changed and
 * which type ran.
 */
package app.sync;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.account.AccountSetup;
import app.sync2.BaseSyncAdapter;
import com.lorvebex.android.user.UserManager;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.utils.SyncPreferences;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import app.sync2.SubmissionSyncer;
import sync.TournamentSyncer;

import java.io.InterruptedIOException;

public class SyncAdapter2 extends BaseSyncAdapter {

    /**
     * Step ids used as case labels in onPerformSync. They work as labels because final fields with
     * constant initializers are compile-time constants.
     */
    private final int outgoingStep = 0;
    private final int tournamentStep = 1;
    private final int submissionStep = 2;
    private final int cleanupStep = 3;
    /**
     * Steps run in array order, so a full sync fetches tournaments and submissions first, then
     * sends outgoing data, and removes not-joined tournaments last.
     */
    private final int allSteps[] = new int[]{tournamentStep, submissionStep, outgoingStep, cleanupStep};
    private final int outgoingSteps[] = new int[]{outgoingStep};
    /**
     * A tournaments-only sync also runs the cleanup after fetching.
     */
    private final int tournamentSteps[] = new int[]{tournamentStep, cleanupStep};
    private final int submissionSteps[] = new int[]{submissionStep};

    /**
     * The int value travels in the sync extras under "sync_type" and is turned back into a
     * SyncType by fromValue.
     */
    public enum SyncType {
        TournamentsOnly(0), OutgoingSubmissionsDataSync(1), MySubmissionsFromApiOnly(2),
        Everything(3);

        private int value;

        SyncType(int i) {
            this.value = i;
        }

        /**
         * Negative values, such as the -1 default used when the extra is missing, give null. A
         * non-negative value with no match, such as 7, falls back to Everything.
         */
        public static SyncType fromValue(int v) {
            if (v < 0) {
                return null;
            }
            for (SyncType type : values()) {
                if (type.getValue() == v) {
                    return type;
                }
            }
            return Everything;
        }

        public int getValue() {
            return value;
        }
    }

    public SyncAdapter2(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    /**
     * Queries the sync framework for the stored account on the app's authority and logs the
     * answer.
     */
    public static boolean isSyncActive(Context context) {
        boolean syncActive = ContentResolver.isSyncActive(AccountSetup.getAccount(context), "com.lorvebex.android");
        Logs.debug(TAG, syncActive ? "There is Sync Active" : "No Sync");
        return syncActive;
    }

    public static boolean isSyncPending(Context context) {
        return ContentResolver.isSyncPending(AccountSetup.getAccount(context), "com.lorvebex.android");
    }

    /**
     * A non-null timestamp is stored in the extras, and the outgoing step then passes it to
     * OutgoingSubmissionsSync.syncSince instead of calling sync.
     */
    public static void requestRefresh(Context context, Long timestamp) {
        Account account = AccountSetup.getAccount(context);
        context.getContentResolver();

        Logs.debug(TAG, "Requesting manual data refresh.");
        requestManualSync(account, timestamp, SyncType.OutgoingSubmissionsDataSync);
    }

    /**
     * With a null account this only logs and returns, so no sync is requested.
     */
    private static void requestManualSync(Account account, Long timestamp, SyncType syncType) {
        if (account != null) {
            Logs.debug(TAG, "Requesting manual sync for account " + account.name);
            Bundle extras = new Bundle();
            if (timestamp != null) {
                extras.putLong("timestamp", timestamp);
            }

            // Manual requests run even though the lines below turn automatic sync off, and
            // expedited requests go ahead of queued ones.
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
            extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            // onPerformSync reads this value back to choose its steps.
            extras.putInt("sync_type", syncType.getValue());

            // disable automatic syncs
            ContentResolver.setSyncAutomatically(account, "com.lorvebex.android", false);
            // Marks the account as syncable for the authority, so the request below is accepted.
            ContentResolver.setIsSyncable(account, "com.lorvebex.android", 1);

            // A pending or active sync is only logged; the new request is still made.
            if (ContentResolver.isSyncPending(account, "com.lorvebex.android")) {
                Logs.debug(TAG, "Warning: sync is PENDING.");
            }

            if (ContentResolver.isSyncActive(account, "com.lorvebex.android")) {
                Logs.debug(TAG, "Warning: sync is ACTIVE.");
            }

            ContentResolver.requestSync(account, "com.lorvebex.android", extras);
        } else {
            Logs.debug(TAG, "Can't request manual sync -- no chosen account.");
        }
    }

    /**
     * Requests only the submissions step, with no timestamp.
     */
    public static void requestMySubmissionsRefresh(Context context) {
        Account account = AccountSetup.getAccount(context);
        Logs.debug(TAG, "Requesting manual Tournaments data refresh.");
        requestManualSync(account, null, SyncAdapter2.SyncType.MySubmissionsFromApiOnly);
    }

    /** Tournaments, my submissions and the outgoing data, then the cleanup. */
    public static void requestAllSync(Context context) {
        Account account = AccountSetup.getAccount(context);
        Logs.debug(TAG, "Requesting manual full data refresh.");
        requestManualSync(account, null, SyncType.Everything);
    }

    /**
     * Requests the tournament fetch followed by the cleanup step.
     */
    public static void requestTournamentsRefresh(Context context) {
        Account account = AccountSetup.getAccount(context);
        Logs.debug(TAG, "Requesting manual Tournaments data refresh.");
        requestManualSync(account, null, SyncAdapter2.SyncType.TournamentsOnly);
    }

    @Override
    public void onPerformSync(SyncResult syncResult, Account account, Bundle extras, Context context) {

        // Get the type of sync we're doing
        int syncTypeI = extras.getInt("sync_type", -1);
        // A missing extra yields -1 here, which fromValue turns into null.
        SyncType syncType = SyncType.fromValue(syncTypeI);

        // Until submissions have been downloaded once, every request is widened to a full sync,
        // whatever type was asked for.
        if (!SyncPreferences.isSubmissionsDownloaded()) {
            syncType = SyncType.Everything;
        }

        // A null type that reaches here (missing or negative extra, submissions already
        // downloaded) runs only the outgoing step.
        if (syncType == null) {
            syncType = SyncType.OutgoingSubmissionsDataSync;
        }

        Logs.info(TAG, "Performing sync for account: " + account);
        // The attempt is recorded before any step, so it is kept even if the user check below
        // returns early.
        SyncPreferences.setLastSyncAttempted(this.context);

        long startTimeMs = System.currentTimeMillis();
        boolean dataChanged = false;

        int steps[] = null;

        // For example, value 0 gives TournamentsOnly, so tournament then cleanup run. Value 3, or
        // any unmatched non-negative value, runs allSteps.
        if (syncType == SyncType.TournamentsOnly) {
            steps = tournamentSteps;
        } else if (syncType == SyncType.OutgoingSubmissionsDataSync) {
            steps = outgoingSteps;
        } else if (syncType == SyncType.MySubmissionsFromApiOnly) {
            steps = submissionSteps;
        } else {
            steps = allSteps;
        }

        for (int step : steps) {

            // The user is reloaded from the database before every step. If that fails the method
            // returns at once, skipping the interval update, the first-sync mark and the finish
            // broadcast.
            if (!UserManager.initUserFromDB()) {
                //Massive failure
                FirebaseCrashlytics.getInstance().log("Started sync but user cannot be read from database");
                return;
            }

            try {
                // Results are ORed, so a single step reporting a change is enough for the
                // broadcast to say data changed.
                switch (step) {
                    case outgoingStep:
                        // The timestamp extra is present when requestRefresh was given one;
                        // without it the full outgoing sync runs.
                        if (extras.containsKey("timestamp")) {
                            dataChanged |= OutgoingSubmissionsSync.syncSince(this.context, extras.getLong("timestamp"));
                        } else {
                            dataChanged |= OutgoingSubmissionsSync.sync(this.context);
                        }
                        break;
                    case tournamentStep:
                        dataChanged |= TournamentSyncer.syncMyTournaments();
                        break;
                    case submissionStep:
                        dataChanged |= SubmissionSyncer.syncSubmissions(this.context, submissionSyncer);
                        break;
                    case cleanupStep:
                       // Being the last case, this needs no break.
                       dataChanged |= TournamentSyncer.removeNotJoinedTournaments();
                }

            } catch (InterruptedIOException e) {
                // An interrupted step is passed to countIoException, and the loop moves on to the
                // next step.
                Log.d("Syncdebug", "cought Exception: " + e);
                e.printStackTrace();
                Logs.error(TAG, "Thread interrupted performing remote sync.");
                countIoException(syncResult);
            } catch (Throwable e) {
                // Any other Throwable, Errors included, is counted the same way and also recorded
                // in Crashlytics; later steps still run.
                Log.d("Syncdebug", "cought Throwable: " + e);
                e.printStackTrace();
                Logs.error(TAG, "Error performing remote sync.");
                countIoException(syncResult);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        long endTimeMs = System.currentTimeMillis();
        Logs.info(TAG, "End of sync (" + (dataChanged ? "data changed" : "no data change") +
                ") Duration: " + (endTimeMs - startTimeMs));

        Log.d("Syncdebug", "Updating sync interval");
        // Reached after every full pass of the loop, whatever each step returned.
        updateSyncInterval(this.context, account);

        // The first-sync mark is set only when at least one step reported a change.
        if (dataChanged) {
            SyncPreferences.markFirstSyncLaunched(this.context);
        }

        // Listeners get data_changed and the resolved SyncType, which goes in as a Serializable
        // because Java enums are serializable.
        Intent intent = new Intent("com.lorvebex.android.sync_finished");
        intent.putExtra("data_changed", dataChanged);
        intent.putExtra("sync_type", syncType);
        Log.d("Syncdebug", "Sending broadcast");
        // Uses the context passed to onPerformSync, while the steps use this.context.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
