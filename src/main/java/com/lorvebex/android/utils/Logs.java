/*
 * Builds short log tags and wraps Android logging behind a global enabled switch. Debug and
 * verbose messages also need the tag to be loggable at that level. logException and
 * logRequestResponse format an entry with a timestamp, and appendToLogFile appends it to
 * logfile.txt in the external files directory.
 */
package com.lorvebex.android.utils;

import android.util.Log;

import com.lorvebex.android.FDApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public abstract class Logs {

    /**
     * Sets the cut length: names longer than 12 characters are cut to 11.
     */
    private final static int TAG_PREFIX_LENGTH = 11;

    /**
     * Keeps tags within Android's 23-character limit. "NotificationChannels" is cut to
     * "Notificatio", giving "lorvebex_Notificatio" (22 characters). A 12-character name is kept
     * whole, giving 23.
     */
    public static String buildTag(String startTruncate) {
        if (startTruncate.length() > 23 - TAG_PREFIX_LENGTH) {
            startTruncate = startTruncate.substring(0, 22 - TAG_PREFIX_LENGTH);
        }
        return "lorvebex" + '_' + startTruncate;
    }

    public static String tagFor(Class cls) {
        return buildTag(cls.getSimpleName());
    }

    /**
     * Turns off every method below except appendToLogFile and the entry builders that reach it.
     */
    public static boolean enabled = true;

    /**
     * Both the switch and Log.isLoggable must allow the message, so debug output is dropped unless
     * the tag is enabled at DEBUG.
     */
    public static void debug(String tag, String msg) {
        if (enabled && Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void verbose(String tag, String msg) {
        if (enabled && Log.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg);
        }
    }

    /**
     * Info, warning and error check only the switch, not the tag level.
     */
    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public static void warning(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public static void logException(String msg, String body, Exception e) {
        logRequestResponse(msg, null, body, e);
    }

    /**
     * Creates a fresh DateFormats for each entry. A null request or response appears as the text
     * "null". An exception adds its toString and its message.
     */
    public static void logRequestResponse(String msg, String request, String response, Exception e) {
        DateFormats dateFormat = new DateFormats();

        String content = "New log (" + DateUtils2.formatIsoFromMillis(System.currentTimeMillis(), dateFormat) + ")" + "\n\n" +
                msg + "\n\n" +
                "request: " + request + "\n\n" +
                "response:" + response + "\n\n";
        if (e != null) {
            content += e.toString();
            content += e.getMessage();
        }
        appendToLogFile(content);
    }

    /**
     * Opens the file in append mode and writes one entry followed by a newline. IO failures are
     * printed, not thrown, so logging never stops the caller.
     */
    public static void appendToLogFile(String logMsg) {
        File sd = FDApplication.getInstance().getExternalFilesDir(null);
        File file = new File(sd,"logfile.txt");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            buf.append(logMsg);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
