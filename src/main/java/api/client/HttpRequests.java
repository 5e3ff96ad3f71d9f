/*
 * Sends authenticated HTTP calls with OkHttp and folds results and IO failures into a final pair
 * whose first slot is a RequestResult describing a failure and whose second is a ResponseBody,
 * exactly one of them set. The public get, post, postWithParams, patch and delete go through
 * request and execute to a per-method helper. Each helper checks connectivity, builds a fresh
 * client, adds a Token authorization header when UserManager has a token, retries once after a
 * timeout, and returns an intermediate pair of ResponseType and raw body text. parseResponse turns
 * that intermediate pair into the final one by its numeric type.
 */
package api.client;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.lorvebex.android.FDApplication;
import com.lorvebex.android.R;
import com.lorvebex.android.utils.AppUtils;
import com.lorvebex.android.utils.Logs;
import com.lorvebex.android.user.UserManager;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class HttpRequests {
    /**
     * Used for every patch body and for post bodies sent without an explicit media type.
     */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType MULTIPART_MEDIA_TYPE = MediaType.parse("multipart/form-data");
    public static final String TAG = Logs.tagFor(HttpRequests.class);

    public enum HttpMethod {
        GET,
        POST,
        PATCH,
        DELETE
    }

    /**
     * Pairs an HTTP status with a coarse type code. Codes below 100 are app-level, such as 3 for
     * no network and 4 for a timeout, and carry status -1; the two factories enforce that split by
     * range and throw on the wrong one.
     */
    public static class ResponseType {
        public final int httpStatus;
        public final int type;

        private ResponseType(int httpStatus) {
            this.type = typeForStatus(httpStatus);
            this.httpStatus = httpStatus;
        }

        private ResponseType(int type, int httpStatus) {
            this.type = type;
            this.httpStatus = httpStatus;
        }

        public static ResponseType fromHttpStatus(int httpStatus) {
            if (httpStatus >= 100) {
                return new ResponseType(httpStatus);
            }
            throw new RuntimeException("Wrong httpStatus passed to ResponseType.fromHttpStatus");
        }

        public static ResponseType fromType(int type) {
            if (type < 100) {
                return new ResponseType(type, -1);
            }
            throw new RuntimeException("Wrong type passed to ResponseType.fromType");
        }

        // 0: success, 1: client error, 2: server error or redirect, 7: not found or gone
        public static int typeForStatus(int httpStatus) {
            if (httpStatus == 404 || httpStatus == 410) {
                return 7;
            }
            if (httpStatus != 500) {
                if (httpStatus >= 200 && httpStatus < 300) {
                    return 0;
                }
                if (httpStatus > 500) {
                    return 2;
                }
                if (httpStatus >= 400) {
                    return 1;
                }
                if (httpStatus >= 300 && httpStatus < 400) {
                    return 2;
                }
                return 0;
            }
            return 2;
        }

        @Override
        public String toString() {
            return "ResponseType http[" + this.httpStatus + "] type[" + this.type + "]";
        }
    }

    /**
     * parseResponse returns one for success, and also for type 7 replies with a JSON body and type
     * 1 JSON replies without a msg field, so callers need getType to tell these apart.
     */
    public static class ResponseBody {
        private String body;
        private ResponseType type;

        public ResponseBody(String body, ResponseType responseType) {
            this.body = body;
            this.type = responseType;
        }

        public static ResponseBody of(String body, ResponseType responseType) {
            return new ResponseBody(body, responseType);
        }

        public String getBody() {
            return this.body;
        }

        public ResponseType getType() {
            return this.type;
        }
    }

    /**
     * A new client is built for every request, each with 7-minute connect, read and write
     * timeouts.
     */
    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TimeUnit timeUnit = TimeUnit.MINUTES;
        return builder.connectTimeout(7L, timeUnit).readTimeout(7L, timeUnit).writeTimeout(7L, timeUnit).build();
    }

    /**
     * mediaType is used only by the POST branch, and request always passes null, so public posts
     * with a body go out as JSON. PATCH and POST log URL and body here, while GET and DELETE log
     * the final URL with its query in their helpers. Runtime exceptions are not caught here.
     */
    private static Pair execute(HttpMethod httpMethod, String url, String body, Map<String, String> map, MediaType mediaType) {
        String message;
        try {
            switch (httpMethod) {
                case PATCH:
                    Log.d(TAG, "req_url:" + url);
                    Log.d(TAG, "req_body:" + body);
                    return parseResponse(executePatch(url, body));
                case GET:
                    return parseResponse(executeGet(url, map));
                case DELETE:
                    return parseResponse(executeDelete(url, map));
                case POST:
                    Log.d(TAG, "req_url:" + url);
                    Log.d(TAG, "req_body:" + body);
                    return parseResponse(executePost(url, map, body, mediaType));
                default:
                    return parseResponse(null);
            }
        } catch (InterruptedIOException e) {
            // Caught before IOException because it is a subclass; reaching here means the helper's
            // single retry also timed out, and the result gets type 4 with the network error text.
            return Pair.create(RequestResult.of((String) AppUtils.getAppString(R.string.error_network), ResponseType.fromType(4)), null);
        } catch (UnknownHostException e) {
            // Unknown host and other IO failures give only a message; the pair passed on is null,
            // so RequestResult.fromPair falls back to type 1.
            message = FDApplication.getInstance().getString(R.string.error_unknown_host);
            Log.e(TAG, Log.getStackTraceString(e));
        } catch (IOException e) {
            message = FDApplication.getInstance().getString(R.string.error_server);
            Log.e(TAG, "IO Exception " + e.toString());
            Log.e(TAG, Log.getStackTraceString(e));
        }
        // no response was received, so the result carries no response type
        return Pair.create(RequestResult.fromPair(message, null), null);
    }

    /**
     * Offline, this returns type 3 with no body, which parseResponse turns into the not-online
     * message. Map entries become URL-encoded query parameters through Uri.Builder; a null map
     * adds none.
     */
    private static Pair executeDelete(String base_url, Map<String, String> map) throws IOException {
        if (!AppUtils.isNetworkAvailable()) {
            return Pair.create(ResponseType.fromType(3), null);
        }
        OkHttpClient client = buildClient();
        Uri.Builder buildUpon = Uri.parse(base_url).buildUpon();
        if (map != null) {
            for (String key : map.keySet()) {
                buildUpon.appendQueryParameter(key, map.get(key));
            }

        }
        String req_url = buildUpon.build().toString();
        Log.d(TAG, "req_url:" + req_url);
        Request.Builder requestBuilder = new Request.Builder().url(req_url).delete();
        if (UserManager.getToken() != null) {
            requestBuilder.addHeader("Authorization", "Token " + UserManager.getToken());
        }
        Request request = requestBuilder.build();
        Response execute;
        try {
            execute = client.newCall(request).execute();
        } catch (InterruptedIOException e) {
            // wait, then retry once after a timeout
            try {
                // An interrupt during this 3-second pause is only logged and the retry still runs;
                // a second timeout propagates to execute.
                Thread.sleep(3000L);
            } catch (InterruptedException ie) {
                Log.e(TAG, "Interrupted sleep after InterruptedIOException in okhttp");
            }
            Log.e(TAG, "Retrying delete call after InterruptedIOException");
            execute = client.newCall(request).execute();
        }
        // The whole body is read into a string; fromHttpStatus throws for a code below 100.
        return Pair.create(ResponseType.fromHttpStatus(execute.code()), execute.body().string());
    }

    private static Pair executeGet(String base_url, Map<String, String> map) throws IOException {
        if (!AppUtils.isNetworkAvailable()) {
            return Pair.create(ResponseType.fromType(3), null);
        }
        OkHttpClient client = buildClient();
        Uri.Builder buildUpon = Uri.parse(base_url).buildUpon();
        if (map != null) {
            for (String key : map.keySet()) {
                buildUpon.appendQueryParameter(key, map.get(key));
            }

        }
        String req_url = buildUpon.build().toString();
        Log.d(TAG, "req_url:" + req_url);
        Request.Builder requestBuilder = new Request.Builder().url(req_url).get();
        if (UserManager.getToken() != null) {
            requestBuilder.addHeader("Authorization", "Token " + UserManager.getToken());
        }
        Request request = requestBuilder.build();
        Response execute;
        try {
            execute = client.newCall(request).execute();
        } catch (InterruptedIOException e) {
            // wait, then retry once after a timeout
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException ie) {
                Log.e(TAG, "Interrupted sleep after InterruptedIOException in okhttp");
            }
            Log.e(TAG, "Retrying get call after InterruptedIOException");
            execute = client.newCall(request).execute();
        }
        return Pair.create(ResponseType.fromHttpStatus(execute.code()), execute.body().string());
    }

    /**
     * The body is always sent as JSON and the URL is used unchanged, with no query parameters.
     */
    private static Pair executePatch(String url, String body) throws IOException {
        if (!AppUtils.isNetworkAvailable()) {
            return Pair.create(ResponseType.fromType(3), null);
        }
        OkHttpClient client = buildClient();
        RequestBody create = RequestBody.create(JSON_MEDIA_TYPE, body);
        Request.Builder patch = new Request.Builder().url(url).patch(create);
        if (UserManager.getToken() != null) {
            patch.addHeader("Authorization", "Token " + UserManager.getToken());
        }
        Request request = patch.build();
        Response execute;
        try {
            execute = client.newCall(request).execute();
        } catch (InterruptedIOException e) {
            // wait, then retry once after a timeout
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException ie) {
                Log.e(TAG, "Interrupted sleep after InterruptedIOException in okhttp");
            }
            Log.e(TAG, "Retrying patch call after InterruptedIOException");
            execute = client.newCall(request).execute();
        }
        return Pair.create(ResponseType.fromHttpStatus(execute.code()), execute.body().string());
    }

    /**
     * With a body, the map is ignored and the body is sent with mediaType, or JSON when that is
     * null; with no body, the map entries form the form body, which is empty when the map is null.
     */
    private static Pair executePost(String base_url, Map<String, String> map, String body, MediaType mediaType) throws IOException {
        if (!AppUtils.isNetworkAvailable()) {
            return Pair.create(ResponseType.fromType(3), null);
        }
        OkHttpClient client = buildClient();
        RequestBody create;
        if (body != null) {
            create = mediaType == null ? RequestBody.create(JSON_MEDIA_TYPE, body) : RequestBody.create(mediaType, body);
        } else {
            // without a body, the parameters are sent as a form
            FormBody.Builder builder = new FormBody.Builder();
            if (map != null) {
                for (String key : map.keySet()) {
                    builder.add(key, map.get(key));
                }

            }
            create = builder.build();
        }


        Request.Builder post = new Request.Builder().url(base_url).post(create);
        if (UserManager.getToken() != null) {
            post.addHeader("Authorization", "Token " + UserManager.getToken());
        }
        Request request = post.build();
        Response execute;
        try {
            execute = client.newCall(request).execute();
        } catch (InterruptedIOException e) {
            // wait, then retry once after a timeout
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException ie) {
                Log.e(TAG, "Interrupted sleep after InterruptedIOException in okhttp");
            }
            Log.e(TAG, "Retrying post call after InterruptedIOException");
            execute = client.newCall(request).execute();
        }
        return Pair.create(ResponseType.fromHttpStatus(execute.code()), execute.body().string());
    }

    /**
     * Unlike the other helpers this is public, returns the unparsed intermediate pair and throws
     * IOException; executeMultipartSafely parses it. The form holds the file under fieldName with
     * a MIME type from AppUtils.getImageMimeType, a fixed result part, then the map entries.
     */
    public static Pair executeMultipart(String url, Map<String, String> map, String fileUri, String fieldName, HttpMethod httpMethod) throws IOException {
        if (!AppUtils.isNetworkAvailable()) {
            return Pair.create(ResponseType.fromType(3), null);
        }
        File file = new File(Uri.parse(fileUri).getPath());
        OkHttpClient client = buildClient();
        MultipartBody.Builder addFormDataPart = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart(fieldName, file.getName(), RequestBody.create(MediaType.parse(AppUtils.getImageMimeType(fileUri)), file)).addFormDataPart("result", "my_image");
        if (map != null) {
            for (String key : map.keySet()) {
                addFormDataPart.addFormDataPart(key, map.get(key));
            }
        }
        MultipartBody build = addFormDataPart.build();
        Request.Builder requestBuilder = new Request.Builder().url(url);
        // Relies on the enum order GET, POST, PATCH, DELETE: ordinal 2 is PATCH and 1 is POST, and
        // GET or DELETE throw, so reordering HttpMethod changes which methods are accepted.
        int ordinal = httpMethod.ordinal();
        Request.Builder post;
        if (ordinal == 2) {
            post = requestBuilder.patch(build);
        } else if (ordinal != 1) {
            throw new RuntimeException("You cannot use " + httpMethod + " in this method");
        } else {
            post = requestBuilder.post(build);
        }
        if (UserManager.getToken() != null) {
            post.addHeader("Authorization", "Token " + UserManager.getToken());
        }
        Request request = post.build();
        Response execute;
        try {
            execute = client.newCall(request).execute();
        } catch (InterruptedIOException e) {
            // wait, then retry once after a timeout
            try {
                Thread.sleep(3000L);
            } catch (InterruptedException ie) {
                Log.e(TAG, "Interrupted sleep after InterruptedIOException in okhttp");
            }
            Log.e(TAG, "Retrying FormMultipart call after InterruptedIOException");
            execute = client.newCall(request).execute();
        }
        return Pair.create(ResponseType.fromHttpStatus(execute.code()), execute.body().string());
    }

    /**
     * Its argument order differs from executeMultipart. Any exception, including the one thrown
     * for GET or DELETE, becomes a failure carrying the exception message; if it came before a
     * response, the pair is still null and the result gets type 1.
     */
    public static Pair executeMultipartSafely(String url, String fileUri, String fieldName, Map<String, String> map, HttpMethod httpMethod) {
        Pair executeMultipart = null;
        try {
            executeMultipart = executeMultipart(url, map, fileUri, fieldName, httpMethod);
            return parseResponse(executeMultipart);
        } catch (Exception e) {
            String message = e.getMessage();
            Log.e(TAG, Log.getStackTraceString(e));
            return Pair.create(RequestResult.fromPair(message, executeMultipart), null);
        }
    }

    /**
     * Takes a non-null intermediate pair. Type 2 logs the body and gives the server-error message,
     * type 3 the not-online message, and any other type outside 0, 1 and 7 a failure with no
     * message; only 0, 1 and 7 reach the body checks.
     */
    private static Pair parseResponse(Pair pair) {
        Pair result;
        ResponseType responseType = (ResponseType) pair.first;
        String message = null;
        int type = responseType.type;
        if (type != 0 && type != 1) {
            if (type == 2) {
                Log.e(TAG, "not json: " + ((String) pair.second));
                String string = FDApplication.getInstance().getString(R.string.error_server);
                result = Pair.create(RequestResult.fromPair(string, pair), null);
                return result;
            }
            if (type == 3) {
                String string2 = FDApplication.getInstance().getString(R.string.error_not_online);
                result = Pair.create(RequestResult.fromPair(string2, pair), null);
                return result;
            }
            if (type != 7) {
                return Pair.create(RequestResult.fromPair(null, pair), null);
            }
        }
        String body = (String) pair.second;
        // A successful empty or digits-only body is passed through, an empty one replaced by "{}";
        // a 204 with an empty body yields "{}", and a 200 with body 42 yields 42.
        if (((ResponseType) pair.first).type == 0 && body != null && (TextUtils.isEmpty(body) || TextUtils.isDigitsOnly(body))) {
            if (TextUtils.isEmpty(body)) {
                body = "{}";
            }
            return Pair.create(null, ResponseBody.of(body, (ResponseType) pair.first));
        } else if (AppUtils.isJson(body)) {
            String jsonField = AppUtils.getJsonField("msg", body);
            if (jsonField != null && ((ResponseType) pair.first).type == 1) {
                return Pair.create(RequestResult.withMessage(jsonField), null);
            }
            return Pair.create(null, ResponseBody.of((String) pair.second, (ResponseType) pair.first));
        } else {
            // A non-JSON body is accepted only on success; for type 1 or 7 it becomes an
            // invalid-response failure whose message includes the raw body.
            Object first = pair.first;
            if (((ResponseType) first).type == 0) {
                return Pair.create(null, ResponseBody.of((String) pair.second, (ResponseType) first));
            }
            message = FDApplication.getInstance().getString(R.string.error_server_invalid_response) + ": " + body;
            Log.v(TAG, "possibleJSON" + body);
            return Pair.create(RequestResult.fromPair(message, pair), null);
        }
    }

    /**
     * patch and post send a JSON body, get sends the map as query parameters, postWithParams sends
     * it as a form, and delete sends neither; each blocks the calling thread until the call ends.
     */
    public static Pair patch(String url, String body) {
        return request(HttpMethod.PATCH, url, body, null);
    }

    public static Pair delete(String url) {
        return request(HttpMethod.DELETE, url, null, null);
    }

    public static Pair get(String base_url, Map<String, String> map) {
        return request(HttpMethod.GET, base_url, null, map);
    }

    public static Pair post(String url, String body) {
        return request(HttpMethod.POST, url, body, null);
    }

    public static Pair postWithParams(String url, Map<String, String> map) {
        return request(HttpMethod.POST, url, null, map);
    }

    private static Pair request(HttpMethod httpMethod, String url, String body, Map<String, String> map) {
        return execute(httpMethod, url, body, map, null);
    }
}
