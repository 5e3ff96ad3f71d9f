/*
 * Per-field message lists for updating an entry, one for each field from id and create_date
 * through species, comment, photos, videos, verified and unit.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class UpdateEntryDetailsErrorJSONResponse extends BaseJSONResponse {

        public List<String> id;

        public List<String> create_date;
        public List<String> participation;

        public List<String> measured_value;
        public List<String> species;
        public List<String> public_comment;
        public List<String> photos;
        public List<String> videos;
        public List<String> verified;
        public List<String> unit;

}
