/*
 * Per-field message lists for a failed tournament join: user, tournament, division and id.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class JoinTournamentJSONFailResponse extends BaseJSONResponse {

    public List<String> user;
    public List<String> tournament;
    public List<String> division;
    public List<String> id;

}
