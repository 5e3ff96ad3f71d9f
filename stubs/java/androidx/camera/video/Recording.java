/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): a recording that
 * records nothing, so stopping it ends with no data. Only the members the app calls are here.
 */
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class Recording implements AutoCloseable {
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private boolean stopped;

    Recording(Executor executor, Consumer<VideoRecordEvent> listener) {
        this.executor = executor;
        this.listener = listener;
        executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
    }

    public void stop() {
        if (!stopped) {
            stopped = true;
            executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA)));
        }
    }

    @Override
    public void close() {
        stop();
    }
}
