/*
 * A text view that counts down overallDuration seconds. restart records the start time and shows a
 * placeholder. Each run computes the whole seconds elapsed, shows the time left, and reposts
 * itself one second later until it reaches zero. A caller sets the duration, restarts, and then
 * runs or posts the view once to start it.
 */
package com.lorvebex.android.views;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class ReverseChronometer extends AppCompatTextView implements Runnable {
    private long startTime = 0L;
    private long overallDuration = 0L;
    private StringBuilder formatBuilder = new StringBuilder(8);

    public ReverseChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
        restart();
    }

    public void restart() {
        startTime = SystemClock.elapsedRealtime();
        setText("--:--");
    }

    @Override
    public void run() {
        // Example: with a duration of 90 and 30500 ms elapsed, this is 30 s, so "01:00" is shown
        // and the view reposts; at 90 s it shows "00:00" and stops reposting.
        long msecs = SystemClock.elapsedRealtime() - startTime;
        msecs = msecs / 1000;
        if ( msecs < overallDuration ) {
            long reversed = overallDuration - msecs;
            setText(DateUtils.formatElapsedTime(formatBuilder, reversed));
            postDelayed(this, 1000);
        } else {
            setText(DateUtils.formatElapsedTime(formatBuilder, 0));
        }
    }

    public void setOverallDuration(long overallDuration) {
        this.overallDuration = overallDuration;
    }
}
