/*
 * Converts a Tournament into the create-tournament request body. The constructor copies scalar
 * fields, formats the start and end dates as ISO date-time strings and lowercases the tournament
 * type name. It then builds the divisions and species lists. Entries with a negative id are
 * treated as new and sent by name, while the others are sent by id. Each division also carries an
 * entry fee parsed from its text.
 */
package com.lorvebex.android.remoteapi.requests;

import com.lorvebex.android.model.Division;
import com.lorvebex.android.model.Location;
import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.utils.DateFormats;
import com.lorvebex.android.utils.DateUtils2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewTournamentRequest {
    public boolean hostAsAngler;
    public String first_name;
    public String last_name;
    public String name;
    public String phone;
    public String email;
    public String body_of_water;
    public String zip_code;
    public Location location;
    public String state;
    public String country;
    public String start_date;
    public String end_date;
    public String tournament_type;
    public List<DivisionContainer> divisions;
    public List<SpecieRequest> species;

    public static class SpecieRequest {
        public String name;
        public Long id;

        public SpecieRequest(String s) {
            name = s;
            id = null;
        }

        public SpecieRequest(Long id) {
            this.id = id;
            name = null;
        }
    }

    public static class DivisionRequest {
        // exactly one of name or id is set
        public String name;
        public Long id;

        public DivisionRequest(Long id) {
            name = null;
            this.id = id;
        }

        public DivisionRequest(String name) {
            this.name = name;
            id = null;
        }
    }

    public static class DivisionContainer {
        public float entry_fee;
        public DivisionRequest division;
    }

    public NewTournamentRequest(Tournament tournament) {
        name = tournament.getName();
        phone = tournament.getPhone();
        email = tournament.getEmail();
        body_of_water = tournament.getBody_of_water();
        zip_code = tournament.getZip_code();
        state = tournament.getState();
        country = tournament.getCountry();
        DateFormats dateFormats = new DateFormats();
        start_date = formatDate(tournament.getStart_date(), dateFormats);
        end_date = formatDate(tournament.getEnd_date(), dateFormats);
        location = tournament.getLocation();
        first_name = tournament.getFirst_name();
        last_name = tournament.getLast_name();
        hostAsAngler = tournament.isHostAsAngler();
        // The enum constant's name is sent in lower case, so renaming a constant changes the value
        // sent.
        tournament_type = tournament.getTournament_type().name().toLowerCase();
        addDivisions(tournament);
        addSpecies(tournament);
    }

    private void addDivisions(Tournament tournament){
        // The list is rebuilt on each call. getDivisions must not return null, because the list is
        // iterated directly.
        divisions = new ArrayList<>();

        List<Division> divisionList = tournament.getDivisions();
        for(Division division: divisionList){
            // Only ids below zero mean a new division, so an id of 0 is sent as an existing one.
            if(division.getId()<0)
            {
                addNewDivision(division);
                continue;
            }
            //existing division
            addExistingDivision(division);
        }
    }

    private void addExistingDivision(Division existingDivision){
        DivisionContainer d = new DivisionContainer();
        // The fee text is parsed from the character after its first space, so "USD 25.50" gives
        // 25.5. With no space, indexOf returns -1 and the whole text is parsed. Text that is not a
        // number at that point throws NumberFormatException out of the constructor.
        d.entry_fee = Float.parseFloat(existingDivision.getEntry_fee().substring(existingDivision.getEntry_fee().indexOf(" ")+1));
        DivisionRequest request = new DivisionRequest(existingDivision.getId());
        d.division = request;
        divisions.add(d);
    }

    private void addNewDivision(Division newDivision){
        DivisionContainer d = new DivisionContainer();
        // Uses the same fee parsing as for existing divisions, but identifies the division by name
        // instead of id.
        d.entry_fee = Float.parseFloat(newDivision.getEntry_fee().substring(newDivision.getEntry_fee().indexOf(" ")+1));
        DivisionRequest request = new DivisionRequest(newDivision.getName());
        d.division = request;
        divisions.add(d);
    }

    private void addSpecies(Tournament tournament){
        species = new ArrayList<>();
        List<Specie> specieList = tournament.getSpecies();
        for(Specie specie:specieList){
            // As with divisions, a negative id marks a new species that is sent by name. Zero or
            // above is sent by id.
            if(specie.getId() < 0){
                addNewSpecie(specie);
                continue;
            }
            //existing specie
            addExistingSpecie(specie);
        }
    }

    private void addExistingSpecie(Specie specie){
        SpecieRequest request = new SpecieRequest(specie.getId());
        species.add(request);
    }

    private void addNewSpecie(Specie newSpecie){
        SpecieRequest request = new SpecieRequest(newSpecie.getName());
        species.add(request);
    }

    private String formatDate(String date, DateFormats dateFormats){
        // A null date stays null in the request instead of being parsed.
        if(date== null)
        {
            return null;
        }

        Date d = DateUtils2.parseDateWithFallbacks(date, dateFormats);
        // The parsed date is reformatted with the isoDateTime pattern from the DateFormats
        // instance created once in the constructor.
        return dateFormats.isoDateTime.format(d.getTime());
    }
}
