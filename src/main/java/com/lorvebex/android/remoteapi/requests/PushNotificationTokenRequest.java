/*
 * Builds the JSON body that registers a push-notification token for a device, using the Gson
 * instance from GsonFactory.
 */
package com.lorvebex.android.remoteapi.requests;

import com.lorvebex.android.utils.GsonFactory;
import com.google.gson.Gson;

public class PushNotificationTokenRequest {
    public String device_id;
    public String token;
    /**
     * platform is a final instance field, so it is fixed to android yet still serialized. By
     * default Gson skips only static and transient fields.
     */
    public final String platform = "android";

    public PushNotificationTokenRequest(String deviceId, String token) {
        this.token = token;
        this.device_id = deviceId;
    }

    public static String createRequestString(String deviceId, String token) {
        Gson gson = GsonFactory.createGson();
        PushNotificationTokenRequest request = new PushNotificationTokenRequest(deviceId, token);
        String requestStr = gson.toJson(request);
        return requestStr;
    }
}
