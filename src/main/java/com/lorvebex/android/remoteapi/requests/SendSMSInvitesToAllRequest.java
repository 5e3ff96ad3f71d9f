/*
 * Body for texting all invitees; it holds only the message text.
 */
package com.lorvebex.android.remoteapi.requests;

public class SendSMSInvitesToAllRequest {
    public String message;

    public SendSMSInvitesToAllRequest(String message) {
        this.message = message;
    }
}
