package com.orhanobut.logger;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log file: every Logger line is appended to FILE in the folder PATH as
 * "time,level,tag,message", ready to share. PATH stays empty until the strategy is created.
 */
public class CustomCSVFormatStrategy implements FormatStrategy {
    public static String PATH = "";
    public static final String FILE = "logs.csv";

    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public CustomCSVFormatStrategy(File folder) {
        folder.mkdirs();
        PATH = folder.getAbsolutePath();
        try {
            new File(folder, FILE).createNewFile();
        } catch (IOException e) {
            // the log is best effort
        }
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        String line = dateFormat.format(new Date()) + "," + level(priority) + "," + tag + ","
                + message.replace("\n", " <br> ").replace(",", ";");
        try (Writer writer = new FileWriter(new File(PATH, FILE), true)) {
            writer.append(line).append('\n');
        } catch (IOException e) {
            // the log is best effort
        }
    }

    private static String level(int priority) {
        switch (priority) {
            case Logger.VERBOSE: return "VERBOSE";
            case Logger.DEBUG: return "DEBUG";
            case Logger.INFO: return "INFO";
            case Logger.WARN: return "WARN";
            case Logger.ERROR: return "ERROR";
            default: return "ASSERT";
        }
    }
}
