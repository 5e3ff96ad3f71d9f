/*
 * Holds a failed request's outcome as a message plus a response type; the factories take the type
 * from an intermediate pair, from an explicit value, or default it to type 1.
 */
package api.client;

import android.util.Pair;

import api.client.HttpRequests.ResponseType;

public class RequestResult {
    public final String message;
    public final ResponseType responseType;

    public RequestResult(String message, ResponseType responseType) {
        this.message = message;
        this.responseType = responseType;
    }

    public static RequestResult withMessage(String message) {
        return new RequestResult(message, ResponseType.fromType(1));
    }

    public static RequestResult fromPair(String message, Pair pair) {
        if (pair == null) {
            // A null pair, as when no response was received, yields type 1 through withMessage.
            return withMessage(message);
        }
        return new RequestResult(message, (ResponseType) pair.first);
    }

    public static RequestResult of(String message, ResponseType responseType) {
        return new RequestResult(message, responseType);
    }

    @Override
    public String toString() {
        return this.message + ", " + this.responseType;
    }
}
