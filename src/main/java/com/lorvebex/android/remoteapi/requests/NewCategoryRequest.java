/*
 * Request body for creating a category from a name, a type and species ids.
 */
package com.lorvebex.android.remoteapi.requests;

import com.lorvebex.android.model.BracketRound;

import java.util.List;

public class NewCategoryRequest {
    public Integer quantity = null;
    public String name;
    public String type;
    public List<Long> species;
    public List<BracketRound> bracket_rounds;

    public NewCategoryRequest(String name, String type, List<Long> specieIds, int quantity, List<BracketRound> bracket_rounds) {
        this.name = name;
        this.type = type;
        this.species = specieIds;
        // The int argument is boxed here. The three-argument constructor leaves quantity and
        // bracket_rounds null.
        this.quantity = quantity;
        this.bracket_rounds = bracket_rounds;
    }

    public NewCategoryRequest(String name, String type, List<Long> specieIds){
        this.name = name;
        this.type= type;
        this.species = specieIds;
    }
}
