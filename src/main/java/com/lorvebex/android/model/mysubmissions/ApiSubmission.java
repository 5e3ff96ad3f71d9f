/*
 * Models a user's submission as the API returns it, with nested participation (tournament,
 * division, user) and species records plus photo and video lists typed by
 * EntryDetailsJSONResponse. The getters reach into tournament and species with null checks and
 * turn the mobile creation date into epoch millis through DateUtils2. A failed state is derived
 * from the photos' validation statuses, worked out on first use and cached in isFailed.
 * getFailedReason relies on that same check, so calling it also fills the cache.
 */
package com.lorvebex.android.model.mysubmissions;

import com.lorvebex.android.remoteapi.responses.EntryDetailsJSONResponse;
import com.lorvebex.android.utils.DateFormats;
import com.lorvebex.android.utils.DateUtils2;

import java.util.List;

@SuppressWarnings("unused")
public class ApiSubmission {

    private long id;
    private float measured_value;
    private String unit;
    private Double weight;
    private float score;
    private String public_comment;
    private String mobile_create_date;
    private String create_date;

    private Boolean verified;

    /**
     * Null means not yet worked out. The first isFailed call stores true or false here, and later
     * calls return it without rescanning, so photos changed afterwards are not reflected.
     */
    private Boolean isFailed = null;

    private Species species;

    private List<EntryDetailsJSONResponse.Photo> photos;

    private List<EntryDetailsJSONResponse.Video> videos;

    private Participation participation;

    public static class Participation {
        private Tournament tournament;
        private Division division;

        private User user;

        private long id;

        public Division getDivision() {
            return division;
        }

        public long getId() {
            return id;
        }

        public Tournament getTournament() {
            return tournament;
        }

        public User getUser() {
            return user;
        }
    }

    public static class Tournament extends IdName {

    }

    public static class Division extends IdName {

    }

    public static class Species extends IdName {

    }

    /**
     * Shared base for Tournament, Division and Species: public id and name fields with no behavior
     * of their own.
     */
    public static abstract class IdName {
        public long id;
        public String name;
    }

    public static class User {

        private long id;

        private String first_name;
        private String last_name;
        private String email;
        private String phone_number;
        private String avatar_thumbnail;

        public String getFullName() {
            return first_name + " " + last_name;
        }

        public String getAvatarThumbnail() {
            return avatar_thumbnail;
        }

        public String getEmail() {
            return email;
        }

        public String getFirstName() {
            return first_name;
        }

        public String getLastName() {
            return last_name;
        }

        public String getPhoneNumber() {
            return phone_number;
        }
    }

    /**
     * Returns fixed text when isFailed is true and null otherwise; calling it fills the isFailed
     * cache as a side effect.
     */
    public String getFailedReason() {
        if (isFailed()) {
            return "validation status: rejected";
        }
        return null;
    }

    public String getSpeciesName() {
        if (species != null) {
            return species.name;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when no mobile creation date is present; otherwise parses the string with a new
     * DateFormats on every call.
     */
    public long getTimestamp() {
        if (mobile_create_date == null) {
            return 0;
        }
        return DateUtils2.parseToMillis(mobile_create_date, new DateFormats());
    }

    /**
     * Returns -1 when participation or its tournament is absent, so -1 is the "no tournament"
     * result.
     */
    public long getTournamentId() {
        if (participation != null && participation.getTournament() != null) {
            return participation.getTournament().id;
        }
        return -1;
    }

    public String getTournamentName() {
        if (participation != null && participation.getTournament() != null) {
            return participation.getTournament().name;
        }
        return null;
    }

    // a submission counts as failed once any of its photos was rejected; the result is cached
    public boolean isFailed() {
        if (isFailed == null) {
            // Stops at the first rejected photo. The match ignores case, so "REJECTED" also
            // counts.
            for (EntryDetailsJSONResponse.Photo photo : photos) {
                if (photo.validation_status != null && "rejected".equalsIgnoreCase(photo.validation_status)) {
                    isFailed = true;
                    return isFailed;
                }
            }
            // Reached when no photo is rejected, including an empty list, so the cached result is
            // false.
            isFailed = false;
        }
        return isFailed;
    }

    public long getId() {
        return id;
    }

    public float getMeasuredValue() {
        return measured_value;
    }

    public Participation getParticipation() {
        return participation;
    }

    public List<EntryDetailsJSONResponse.Photo> getPhotos() {
        return photos;
    }

    public String getPublic_comment() {
        return public_comment;
    }

    public List<EntryDetailsJSONResponse.Video> getVideos() {
        return videos;
    }
}
