/*
 * Body for sending an invite with a subject and message to a list of lowercased email addresses.
 */
package com.lorvebex.android.remoteapi.requests;

import com.lorvebex.android.utils.Emailable;

import java.util.ArrayList;
import java.util.List;

public class SendInvitesRequest {
    public List<String> emails = null;
    public String subject;
    public String message_body;

    public SendInvitesRequest(List<Emailable> emailables, String subject, String message_body) {
        this.subject = subject;
        this.message_body = message_body;
        // A null list leaves emails null rather than empty.
        if (emailables == null) return;
        this.emails = new ArrayList<>(emailables.size());
        for (Emailable e : emailables) {
            // Concatenating with "" turns a null email into the text "null" before it is
            // lowercased.
            emails.add(("" + e.getEmail()).toLowerCase());
        }
    }
}
