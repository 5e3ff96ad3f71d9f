/*
 * Wraps a list of Tournament models in results, next to the inherited paging fields.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.model.Tournament;

import java.util.List;

public class TournamentListJSONResponse extends BaseJSONResponse {

    public List<Tournament> results;

}
