/*
 * Body for emailing all invitees, with a subject and message copied unchanged from the
 * constructor.
 */
package com.lorvebex.android.remoteapi.requests;

public class SendEmailInvitesToAllRequest {
    public String message;
    public String subject;

    public SendEmailInvitesToAllRequest(String subject, String message) {
        this.subject = subject;
        this.message = message;
    }
}
