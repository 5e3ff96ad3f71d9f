/*
 * Wraps a list of Specie models in results, next to the inherited status and paging fields.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.model.Specie;

import java.util.List;

public class SpeciesJSONResponse extends BaseJSONResponse {

    public List<Specie> results;

}
