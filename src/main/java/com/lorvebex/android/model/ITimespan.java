/*
 * Describes a named span by its UTC day boundaries and UTC times.
 */
package com.lorvebex.android.model;

import org.joda.time.DateTime;

public interface ITimespan {
    Long getId();
    String getName();

    DateTime getStartOfDayUTC();
    DateTime getEndOfDayUTC();

    DateTime getStartTimeUTC();
    DateTime getEndUTC();
}
