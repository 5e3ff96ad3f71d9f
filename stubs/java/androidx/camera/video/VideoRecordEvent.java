/*
 * Stand-in for CameraX (the camera is a device, and none runs under Robolectric): the events of a
 * recording. Only the members the app calls are here.
 */
package androidx.camera.video;

import android.net.Uri;

public abstract class VideoRecordEvent {
    public static final class Start extends VideoRecordEvent {
    }

    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_UNKNOWN = 1;
        public static final int ERROR_FILE_SIZE_LIMIT_REACHED = 2;
        public static final int ERROR_INSUFFICIENT_STORAGE = 3;
        public static final int ERROR_SOURCE_INACTIVE = 4;
        public static final int ERROR_INVALID_OUTPUT_OPTIONS = 5;
        public static final int ERROR_ENCODING_FAILED = 6;
        public static final int ERROR_RECORDER_ERROR = 7;
        public static final int ERROR_NO_VALID_DATA = 8;
        public static final int ERROR_DURATION_LIMIT_REACHED = 9;
        public static final int ERROR_RECORDING_GARBAGE_COLLECTED = 10;

        private final int error;

        Finalize(int error) {
            this.error = error;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }

        public int getError() {
            return error;
        }

        public OutputResults getOutputResults() {
            return new OutputResults();
        }
    }

    public static final class OutputResults {
        public Uri getOutputUri() {
            // Every output gives Uri.EMPTY in this stub, unlike CameraX, which gives the Uri of
            // the recorded file when one was written.
            return Uri.EMPTY;
        }
    }
}
