/*
 * Holds one list of strings for each of content, emails and subject of an email invite.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class EmailInvitesJSONResponse extends BaseJSONResponse {

    public List<String> content;
    public List<String> emails;
    public List<String> subject;


}
