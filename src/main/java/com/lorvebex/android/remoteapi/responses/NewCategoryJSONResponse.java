/*
 * Per-field message lists for creating a category: name, quantity, species and type.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class NewCategoryJSONResponse extends BaseJSONResponse {

    public List<String> name;
    public List<String> quantity;
    public List<String> species;
    public List<String> type;

}
