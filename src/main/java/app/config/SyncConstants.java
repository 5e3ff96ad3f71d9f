package app.config;

/**
 * Settings of the background sync.
 */
public final class SyncConstants {
    /** Periodic sync every 15 minutes (900,000 ms). */
    public static final long SYNC_INTERVAL_MS = 15 * 60 * 1000L;

    private SyncConstants() {
    }
}
