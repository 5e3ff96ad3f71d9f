/*
 * Wraps a list of TournamentHeader models in results, next to the inherited paging fields.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.model.TournamentHeader;

import java.util.List;

public class TournamentHeaderListJSONResponse extends BaseJSONResponse {

    public List<TournamentHeader> results;

}
