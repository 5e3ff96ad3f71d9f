/*
 * Wraps a list of Division models in results, next to the inherited status and paging fields.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.model.Division;

import java.util.List;

public class DivisionsJSONResponse extends BaseJSONResponse {

    public List<Division> results;

}
