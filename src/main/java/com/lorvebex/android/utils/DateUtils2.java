/*
 * Static helpers that turn date strings into Date, epoch millis or Joda DateTime values, and turn
 * Dates back into display strings. Each helper takes its patterns from a caller-supplied
 * DateFormats. Failed parses come back as null, or 0 for millis, instead of throwing. The display
 * methods return the no_date_specified string resource for null input. Several DateTime helpers
 * add the default zone's offset before expressing the value in UTC, so the UTC wall clock they
 * return matches the local wall clock of the input.
 */
package com.lorvebex.android.utils;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import w7.UserPreferences;

public abstract class DateUtils2 {

    /**
     * A ParseException yields 0, the same value as the epoch instant itself.
     */
    public static long parseToMillis(String date, DateFormats formats) {
        try {
            return formats.isoDateTime.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String formatDateTime(Date date, DateFormats formats) {
        if(date == null) {
            return null;
        }
        return formats.dateTimeAmPm.format(date);
    }

    public static String formatDate(Date date, DateFormats formats) {
        if(date == null) {
            return null;
        }
        return formats.dateUk.format(date);
    }

    /**
     * Tries every fallback format via parseDateWithFallbacks. An unparseable string, or any
     * exception thrown along the way, returns null.
     */
    public static String formatDisplayDateTime(String dateTime, DateFormats formats) {
        try {
            if(dateTime == null) {
                return FDApplication.getInstance().getString(R.string.no_date_specified);
            }

            Date date = parseDateWithFallbacks(dateTime, formats);
            if(date == null) {
                return null;
            }

            String timeString = formats.dateTimeAmPm.format(date);

            // replace acts on every occurrence of "AM" or "PM" in the formatted text, not only on
            // the marker.
            return timeString.replace("AM", "am").replace("PM", "pm");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Follows the same path as formatDisplayDateTime but renders with dateUk and leaves the case
     * unchanged.
     */
    public static String formatDisplayDate(String date, DateFormats formats) {
        try {
            if(date == null) {
                return FDApplication.getInstance().getString(R.string.no_date_specified);
            }

            Date dateDate = parseDateWithFallbacks(date, formats);
            if(dateDate == null) {
                return null;
            }
            return formats.dateUk.format(dateDate);
        } catch (Exception e) {
            return null;
        }
    }

    public static String formatDefaultDateTime(Date date, DateFormats formats) {
        return formatDateTime(date, formats);
    }

    /**
     * new Date is never null here, so formatDate's null branch cannot be taken.
     */
    public static String formatDateFromMillis(long date, DateFormats formats) {
        return formatDate(new Date(date), formats);
    }

    public static String formatIsoFromMillis(long millis, DateFormats formats) {
        Date date = new Date(millis);
        return formats.isoDateTime.format(date);
    }

    /**
     * Uses the static UserPreferences.dateTimeFormat instead of a DateFormats, and passes epoch
     * millis rather than the Date.
     */
    public static String formatTimestamp(Date date) {
        if(date == null) {
            return null;
        }
        return UserPreferences.dateTimeFormat.format(date.getTime());
    }

    public static String formatNow(DateFormats formats) {
        return formats.isoDateTime.format(new Date());
    }

    /**
     * For example, in a UTC+2 zone a local 10:00 (08:00 UTC) gains 2h and reads 10:00 UTC, which
     * keeps the wall clock but moves the instant.
     */
    public static DateTime nowUtc() {
        DateTime now = DateTime.now();
        // Shift by the default zone's offset, then express the result in UTC.
        return now.plusMillis(DateTimeZone.getDefault().getOffset(now))
                .withZone(DateTimeZone.UTC);
    }

    /**
     * Only isoDateTimeChicago is tried. Null or unparseable input gives null, unlike
     * parseToMillis, which gives 0.
     */
    public static Date parseDate(String dateString, DateFormats formats) {
        if(dateString == null) {
            return null;
        }
        try {
            return formats.isoDateTimeChicago.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Formats are tried in list order and the first success wins, so order sets priority.
     * DateFormat.parse(String) can succeed on a leading part of the string alone. If the list is
     * empty or every format fails, the result is null.
     */
    public static Date parseDateWithFallbacks(String dateString, DateFormats formats) {
        if(dateString == null) {
            return null;
        }
        Date date = null;

        for (DateFormat dateFormat : formats.formats) {
            try {
                return dateFormat.parse(dateString);
            } catch (ParseException e) {
                // try the next format
            }
        }

        return date;
    }

    /**
     * Applies the same offset shift as nowUtc to a value parsed with isoDateTime.
     */
    public static DateTime parseUtcDateTime(String dateString, DateFormats formats) {
        if(dateString == null) {
            return null;
        }
        try {
            Date date = formats.isoDateTime.parse(dateString);
            DateTime dt = new DateTime(date);
            return dt.plusMillis(DateTimeZone.getDefault().getOffset(dt))
                    .withZone(DateTimeZone.UTC);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * withZone changes only the display zone, not the instant, so the offset is read at the
     * original instant. For example, at UTC-5 a local 15:00 (20:00 UTC) loses 5h and becomes 15:00
     * UTC.
     */
    public static DateTime toUtcDateTime(Date date) {
        if(date == null) {
            return null;
        }
        // Move to UTC, shift by the default zone's offset, then express in UTC again.
        DateTime dt = new DateTime(date);
        dt = dt.withZone(DateTimeZone.UTC);
        return dt.plusMillis(DateTimeZone.getDefault().getOffset(dt))
                .withZone(DateTimeZone.UTC);
    }

    /**
     * After the shift, the UTC day equals the parsed value's local calendar day, and its time is
     * set to 23:59:59. Milliseconds are left as parsed, for example 250 ms gives 23:59:59.250.
     */
    public static DateTime parseEndOfDay(String dateString, DateFormats formats) {
        if(dateString == null) {
            return null;
        }

        try {
            Date date = formats.isoDateTime.parse(dateString);
            DateTime dt = new DateTime(date);
            dt = dt.plusMillis(DateTimeZone.getDefault().getOffset(dt))
                    .withZone(DateTimeZone.UTC)
                    .withHourOfDay(23)
                    .withMinuteOfHour(59)
                    .withSecondOfMinute(59);
            return dt;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Mirrors parseEndOfDay but sets 00:00:00, again keeping any parsed milliseconds.
     */
    public static DateTime parseStartOfDay(String dateString, DateFormats formats) {
        if(dateString == null) {
            return null;
        }

        try {
            Date date = formats.isoDateTime.parse(dateString);
            DateTime dt = new DateTime(date);
            dt = dt.plusMillis(DateTimeZone.getDefault().getOffset(dt))
                    .withZone(DateTimeZone.UTC)
                    .withHourOfDay(0)
                    .withMinuteOfHour(0)
                    .withSecondOfMinute(0);
            return dt;
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * UTC's offset is always zero, so plusMillis adds nothing and only the zone changes. The
     * instant stays the same, unlike toUtcDateTime.
     */
    public static DateTime toUtcLocalDateTime(Date date) {
        if(date == null) {
            return null;
        }
        DateTime dt = new DateTime(date);
        DateTimeZone dtz = DateTimeZone.UTC;

        return dt.plusMillis(dtz.getOffset(dt)).withZone(dtz);
    }

    /**
     * Adds a zero offset, so the same instant is simply re-expressed in UTC.
     */
    public static DateTime shiftToUtc(DateTime dt) {
        if(dt == null) {
            return null;
        }
        DateTimeZone dtz = DateTimeZone.UTC;
        return dt.plusMillis(dtz.getOffset(dt)).withZone(dtz);
    }
}
