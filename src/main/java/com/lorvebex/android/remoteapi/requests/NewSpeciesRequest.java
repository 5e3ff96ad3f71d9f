/*
 * Request body carrying only the name of a species to create.
 */
package com.lorvebex.android.remoteapi.requests;

public class NewSpeciesRequest {
    String name;

    public NewSpeciesRequest(String name) {
        this.name = name;
    }
}
