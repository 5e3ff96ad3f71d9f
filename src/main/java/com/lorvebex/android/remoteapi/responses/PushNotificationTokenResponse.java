package com.lorvebex.android.remoteapi.responses;

public class PushNotificationTokenResponse extends BaseJSONResponse {

    //response from push notifications registry end-point


    public long id;
    /**
     * The stored token together with its id, device_id and platform.
     */
    public String token;
    public String device_id;
    public String platform;




}
