/*
 * Holds an updated entry, with participation and species as plain ids and media typed as
 * EntryDetailsJSONResponse's Photo and Video. As in that class, the constructor sets
 * measured_value to -1 and isEmpty reports any negative value as empty.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.model.leaderboard.Entry;

import java.util.ArrayList;

public class UpdateEntryDetailsJSONResponse extends BaseJSONResponse {

    public long id;
    public long participation;
    public String create_date;

    public long species;
    public float measured_value;

    public ArrayList<EntryDetailsJSONResponse.Photo> photos;
    public ArrayList<EntryDetailsJSONResponse.Video> videos;
    public String unit;
    public Double weight;
    public Boolean verified;
    public String public_comment;

    public boolean isPending = false;

    public UpdateEntryDetailsJSONResponse(long id) {
        this.id = id;
        measured_value = -1;
    }




    /**
     * For example, an object made by the constructor alone returns true until measured_value is
     * set to zero or above.
     */
    public boolean isEmpty() {
        //if measured_value is invalid, we assume the whole entry is empty
        return measured_value < 0;
    }





    public static class Species {
        public long id;
        public String name;

    }

    public static class Participation {
        public Entry.User user;
        public long id;
        public Division division;

    }


    public static class Division {
        public long id;
        public String name;

    }

}
