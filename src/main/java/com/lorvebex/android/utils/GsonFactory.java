/*
 * Builds Gson instances that allow NaN and infinite numbers, with or without writing null fields.
 * parseJson reports parse failures with the offending JSON.
 */
package com.lorvebex.android.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public abstract class GsonFactory {
    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder()
                .serializeSpecialFloatingPointValues();
        return builder.create();
    }

    public static <T> T parseJson(String json, Class<T> clazz) {
        try {
            // A new Gson is built on every call.
            return createGson().fromJson(json, clazz);
        } catch(Exception e) {
            // The whole JSON goes to the crash report in 900-character chunks before the exception
            // is rethrown to the caller.
            CrashReporter.recordWithInfo(e, json);
            throw e;
        }
    }

    public static Gson createGsonWithNulls() {
        GsonBuilder builder = new GsonBuilder()
                .serializeSpecialFloatingPointValues()
                .serializeNulls();
        return builder.create();
    }
}
