/*
 * Holds a key string, or a message list for the query field.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class TournamentsSearchJSONResponse extends BaseJSONResponse {

    public String key;

    public List<String> query;

}
