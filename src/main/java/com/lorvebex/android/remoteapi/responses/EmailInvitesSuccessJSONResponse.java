/*
 * Holds the details of an email invite: recipient emails, tournament and inviter ids as longs, and
 * the subject and message strings.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class EmailInvitesSuccessJSONResponse extends BaseJSONResponse {

    public List<String> emails;
    public long tournament;
    public long inviter;
    public String subject;
    public String message;

}
