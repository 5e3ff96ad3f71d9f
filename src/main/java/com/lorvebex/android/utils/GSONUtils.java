/*
 * Writes a PatchRequest with every null field kept as an explicit JSON null, except measured_value
 * and species, which are left out when null.
 */
package com.lorvebex.android.utils;

import com.lorvebex.android.remoteapi.requests.PatchRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Gson helpers for request bodies.
 */
public abstract class GSONUtils {

    public static class SerializerForPatchRequest implements JsonSerializer<PatchRequest> {

        @Override
        public JsonElement serialize(PatchRequest src, Type type, JsonSerializationContext context) {
            // A separate Gson with serializeNulls builds the tree, so fields left null still
            // appear as keys.
            GsonBuilder builder = new GsonBuilder();
            builder.serializeNulls();
            Gson gson = builder.create();
            JsonObject object = (JsonObject) gson.toJsonTree(src);

            // For example, a null measured_value gives no key at all rather than "measured_value":
            // null.
            if (src.measured_value == null)
                object.remove("measured_value");

            if (src.species == null)
                object.remove("species");

            return object;
        }
    }
}
