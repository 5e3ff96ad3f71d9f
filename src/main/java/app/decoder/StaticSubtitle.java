package app.decoder;

import java.util.Collections;
import java.util.List;

import androidx.media3.common.util.Assertions;
import androidx.media3.extractor.text.Subtitle;

/**
 * An {@link Subtitle} with a single event at time zero whose cues apply from then on.
 */
final class StaticSubtitle implements Subtitle {
    private final List cues;

    public StaticSubtitle(List list) {
        this.cues = list;
    }

    @Override
    public int getNextEventTimeIndex(long time) {
        // The only event is index 0 at time 0. A negative time gives 0, and any other time gives
        // -1 because no event follows.
        return time < 0 ? 0 : -1;
    }

    @Override
    public long getEventTime(int index) {
        Assertions.checkArgument(index == 0);
        return 0L;
    }

    @Override
    public List getCues(long time) {
        // Cues apply from time 0 onward, and earlier times get an empty list.
        return time >= 0 ? this.cues : Collections.emptyList();
    }

    @Override
    public int getEventTimeCount() {
        return 1;
    }
}
