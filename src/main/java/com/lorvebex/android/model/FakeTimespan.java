/*
 * Wraps two given DateTimes as an ITimespan with no id or name. The day-boundary getters return
 * the values exactly as given. getStartTimeUTC and getEndUTC pass them through
 * DateUtils2.shiftToUtc and then cut the result to the start of its day.
 */
package com.lorvebex.android.model;

import com.lorvebex.android.utils.DateUtils2;

import org.joda.time.DateTime;

public class FakeTimespan implements ITimespan {

    private DateTime start, end;

    public FakeTimespan(DateTime start, DateTime end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public DateTime getEndUTC() {
        DateTime res = DateUtils2.shiftToUtc(this.end);
        return res.withTimeAtStartOfDay();
    }

    @Override
    public Long getId() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public DateTime getEndOfDayUTC() {
        return this.end;
    }

    @Override
    public DateTime getStartOfDayUTC() {
        return this.start;
    }

    @Override
    public DateTime getStartTimeUTC() {
        DateTime res = DateUtils2.shiftToUtc(this.start);
        return res.withTimeAtStartOfDay();
    }
}
