/*
 * Groups date format instances. Each DateFormats object gets its own set, since SimpleDateFormat
 * keeps state between calls. formats lists candidate patterns in a fixed order.
 */
package com.lorvebex.android.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import w7.UserPreferences;

public class DateFormats {
    public final SimpleDateFormat dateUk = new SimpleDateFormat("MM/dd/yyyy", Locale.UK);
    public final SimpleDateFormat dateTimeAmPm = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.UK);
    public final SimpleDateFormat shortDateTime = new SimpleDateFormat("M/d h:mm a", Locale.UK);
    public final SimpleDateFormat isoDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    /**
     * Same pattern as isoDateTime. The initializer below sets it to Chicago time, so the literal
     * 'Z' does not mean UTC here.
     */
    public final SimpleDateFormat isoDateTimeChicago = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    public final SimpleDateFormat[] formats;
    {
        isoDateTimeChicago.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
    }
    {
        // Candidates in order: the shared UserPreferences format, US date with 24-hour time, ISO
        // with a literal Z, then ISO with a numeric zone offset.
        formats = new SimpleDateFormat[] {
                UserPreferences.dateTimeFormat,
                new SimpleDateFormat("MM/dd/yyyy H:mm", Locale.US),
                isoDateTime,
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z", Locale.US)
        };
    }
}
