/*
 * Stand-in for the app's REST backend, which can't be had here: HTTP plumbing (request parsing
 * for query strings, url-encoded forms, JSON and multipart bodies; DRF-style error bodies; dates).
 */
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.net.*;
import java.nio.charset.*;
import java.time.*;
import java.time.format.*;
import java.util.*;

final class Http {
    private Http() {
    }

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    /** The app's date-time format: a literal Z after the wall time, no milliseconds; we use UTC. */
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    /** Thrown by handlers; turned into a JSON response with this status and body. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Object body;

        ApiError(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    static ApiError detail(int status, String msg) { return new ApiError(status, m("detail", msg)); }
    static ApiError field(String name, String msg) { return new ApiError(400, m(name, List.of(msg))); }
    static ApiError nonField(String msg) { return new ApiError(400, m("non_field_errors", List.of(msg))); }
    static ApiError notFound() { return detail(404, "Not found."); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    static final class Part {
        String name, fileName, contentType;
        byte[] data;

        String text() { return new String(data, StandardCharsets.UTF_8); }
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Res json(int status, Object o) { return new Res(status, "application/json", GSON.toJson(o).getBytes(StandardCharsets.UTF_8)); }
    static Res text(int status, String type, String s) { return new Res(status, type, s.getBytes(StandardCharsets.UTF_8)); }

    static final class Req {
        final String method, path, origin;
        final Map<String, String> query;
        final Headers headers;
        final byte[] body;
        Model.User user;
        private Map<String, String> form;
        private Map<String, Part> parts;

        Req(String method, String path, String rawQuery, Headers headers, byte[] body, String origin) {
            this.method = method;
            this.path = path;
            this.query = parseUrlEncoded(rawQuery);
            this.headers = headers;
            this.body = body;
            this.origin = origin;
        }

        String contentType() {
            String ct = headers.getFirst("Content-Type");
            return ct == null ? "" : ct.toLowerCase();
        }

        String q(String key) { return query.get(key); }

        /** Form fields: url-encoded body, or the text parts of a multipart body. */
        Map<String, String> form() {
            if (form == null) {
                form = new LinkedHashMap<>();
                if (contentType().startsWith("multipart/")) {
                    for (Part p : parts().values()) if (p.fileName == null) form.put(p.name, p.text());
                } else {
                    form = parseUrlEncoded(new String(body, StandardCharsets.UTF_8));
                }
            }
            return form;
        }

        Map<String, Part> parts() {
            if (parts == null) parts = parseMultipart(body, headers.getFirst("Content-Type"));
            return parts;
        }

        JsonElement jsonBody() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.isEmpty()) return new JsonObject();
            try {
                return JsonParser.parseString(s);
            } catch (RuntimeException e) {
                throw detail(400, "JSON parse error - " + e.getMessage());
            }
        }

        /** The body as a JSON object; a url-encoded form is accepted too, as DRF does. */
        JsonObject obj() {
            if (contentType().startsWith("application/x-www-form-urlencoded") || contentType().startsWith("multipart/")) {
                JsonObject o = new JsonObject();
                form().forEach(o::addProperty);
                return o;
            }
            JsonElement e = jsonBody();
            if (!e.isJsonObject()) throw nonField("Invalid data. Expected a dictionary, but got " + (e.isJsonArray() ? "list." : "str."));
            return e.getAsJsonObject();
        }
    }

    static Map<String, String> parseUrlEncoded(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return map;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** Splits a multipart/form-data body on its boundary; each part keeps its name, file name, type and bytes. */
    static Map<String, Part> parseMultipart(byte[] body, String contentType) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String boundary = param(contentType, "boundary");
        if (boundary == null) throw detail(400, "Multipart form parse error - Invalid boundary in multipart: None");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int headerEnd = indexOf(body, crlf2, start);
            int next = indexOf(body, delim, start);
            if (headerEnd < 0 || next < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    p.name = param(line, "name");
                    p.fileName = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    p.contentType = line.substring(13).trim();
                }
            }
            int dataEnd = next - 2; // CRLF before the next boundary
            p.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, dataEnd));
            if (p.name != null) parts.put(p.name, p);
            pos = next;
        }
        return parts;
    }

    /** Reads a key=value or key="value" parameter out of a header value. */
    static String param(String header, String key) {
        if (header == null) return null;
        for (String piece : header.split(";")) {
            String t = piece.trim();
            if (t.toLowerCase().startsWith(key + "=")) {
                String v = t.substring(key.length() + 1).trim();
                return v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2 ? v.substring(1, v.length() - 1) : v;
            }
        }
        return null;
    }

    static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON field access with DRF-style validation errors ----

    static boolean has(JsonObject o, String k) { return o.has(k); }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw field(k, "Not a valid string.");
        return e.getAsString();
    }

    static Double num(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null || s.isBlank()) return null;
        try {
            return Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw field(k, "A valid number is required.");
        }
    }

    static Long lng(JsonObject o, String k) {
        // Exponent forms such as "1e3" pass here as 1000, because the text goes through Double;
        // Django REST framework's IntegerField rejects them with "A valid integer is required."
        Double d = num(o, k);
        if (d != null && d != Math.rint(d)) throw field(k, "A valid integer is required.");
        return d == null ? null : d.longValue();
    }

    static Boolean bool(JsonObject o, String k) {
        String s = str(o, k);
        if (s == null) return null;
        // Only "true" and "false" in any case, and "1" and "0", are read as booleans here; Django
        // REST framework's BooleanField also accepts forms such as "yes"/"no", "on"/"off" and
        // "t"/"f".
        if (s.equalsIgnoreCase("true") || s.equals("1")) return true;
        if (s.equalsIgnoreCase("false") || s.equals("0")) return false;
        throw field(k, "Must be a valid boolean.");
    }

    // ---- dates ----

    static String fmt(Instant t) { return t == null ? null : ISO.format(t); }

    /** Parses the app's "yyyy-MM-ddTHH:mm:ssZ" (read as UTC) and other ISO-8601 forms; null if unreadable. */
    static Instant parseTime(String s) {
        if (s == null || s.isBlank()) return null;
        s = s.trim();
        try {
            return OffsetDateTime.parse(s).toInstant();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDateTime.parse(s.endsWith("Z") ? s.substring(0, s.length() - 1) : s).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
        }
        try {
            return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss Z")).toInstant();
        } catch (RuntimeException ignored) {
        }
        try {
            return LocalDate.parse(s).atStartOfDay().toInstant(ZoneOffset.UTC);
        } catch (RuntimeException ignored) {
        }
        return null;
    }

    static Instant timeField(JsonObject o, String k, boolean required) {
        String s = str(o, k);
        if (s == null || s.isBlank()) {
            if (required) throw field(k, "This field is required.");
            return null;
        }
        Instant t = parseTime(s);
        if (t == null) throw field(k, "Datetime has wrong format. Use one of these formats instead: YYYY-MM-DDThh:mm:ssZ.");
        return t;
    }
}
