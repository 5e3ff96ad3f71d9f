/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): the video
 * output. Only the members the app calls are here.
 */
package androidx.camera.video;

import android.content.Context;

import androidx.core.util.Consumer;

import java.util.concurrent.Executor;

public final class Recorder {
    public PendingRecording prepareRecording(Context context, MediaStoreOutputOptions options) {
        return new PendingRecording();
    }

    public static final class PendingRecording {
        public PendingRecording withAudioEnabled() {
            return this;
        }

        public Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
            return new Recording(executor, listener);
        }
    }

    public static final class Builder {
        public Builder setQualitySelector(QualitySelector qualitySelector) {
            return this;
        }

        public Recorder build() {
            return new Recorder();
        }
    }
}
