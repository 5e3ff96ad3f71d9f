/*
 * Stores an optional id, a name and two java.util.Date instants as an ITimespan. getStartTimeUTC
 * and getEndUTC keep the exact instant and only express it in the UTC zone. The day-boundary
 * getters hand the dates to DateUtils2.toUtcLocalDateTime.
 */
package com.lorvebex.android.model;

import com.lorvebex.android.utils.DateUtils2;

import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class Timespan implements ITimespan {
    private Long id = null;
    private String name;
    private Date start, end;

    public Timespan() {
    }

    @Override
    public DateTime getEndOfDayUTC() {
        return DateUtils2.toUtcLocalDateTime(this.end);
    }

    public Timespan(Long id, String name, Date start, Date end) {
        this.id = id;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public Date getStart() {
        return start;
    }

    @Override
    public DateTime getEndUTC() {
        // new DateTime reads the Date in the default zone; withZone changes only the zone shown,
        // so the instant is unchanged.
        return new DateTime(this.end).withZone(DateTimeZone.UTC);
    }

    @Override
    public DateTime getStartOfDayUTC() {
        return DateUtils2.toUtcLocalDateTime(this.start);
    }

    @Override
    public DateTime getStartTimeUTC() {
        return new DateTime(this.start).withZone(DateTimeZone.UTC);
    }
}
