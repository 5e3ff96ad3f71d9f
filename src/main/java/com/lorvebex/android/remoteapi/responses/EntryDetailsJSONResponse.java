/*
 * Describes one submitted entry: its measured value, score, photos and videos, species and the
 * participation it belongs to. The constructor sets measured_value to -1 and isEmpty treats any
 * negative value as having no data, so an object built from just an id reads as empty until a real
 * value arrives. The nested Video and Photo adapt media to Tournament.ITournamentMedia with a full
 * reference, a display thumbnail, a validation status, a create date and a fixed MIME pattern.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.model.Location;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.model.leaderboard.Entry;

import java.util.ArrayList;

public class EntryDetailsJSONResponse extends BaseJSONResponse {
    public float measured_value;
    public String public_comment;
    /**
     * Boxed Double, so weight and calculated_score can be null when absent, unlike the primitive
     * measured_value.
     */
    public Double weight;
    public ArrayList<Photo> photos;
    public ArrayList<Video> videos;
    public String unit;
    public Double calculated_score;
    public Boolean verified;
    public String mobile_create_date;
    public Species species;
    public Participation participation;
    public long id;

    /**
     * Plain local flag that nothing in this class sets, so it stays false unless assigned from
     * outside.
     */
    public boolean isPending = false;


    public EntryDetailsJSONResponse(long id) {
        this.id = id;
        measured_value = -1;
    }

    /**
     * True for any value below zero, such as the -1 from the constructor; 0 counts as real data.
     */
    public boolean isEmpty() {
        //if measured_value is invalid, we assume the whole entry is empty
        return measured_value < 0;
    }

    public static class Video implements Tournament.ITournamentMedia {
        public long id;
        public String video_thumb;
        public String video;
        public String validation_status;
        public String mobile_create_date;

        public String getRepr() {
            return video;
        }

        public String getAdapterRepr() {
            return video_thumb;
        }

        /**
         * getRepr returns the video field and getAdapterRepr returns video_thumb; this and the
         * other setters here do nothing, so those values change only through the public fields.
         */
        public void setRepr(String repr) {
            // not used
        }

        public void setAdapterRepr(String adapterRepr) {
            // not used
        }

        public String getValidationStatus() {
            return validation_status;
        }

        public void setValidationStatus(String validationStatus) {
            this.validation_status = validationStatus;
        }

        public String getCreateDate() { return mobile_create_date; }

        public void setCreateDate(String value) {
            // not used
        }

        public String getMIME() {
            return "video/*";
        }

        public void setMIME(String value) {
            // not used
        }
    }

    public static class Photo extends Tournament.Photo {
        public String image_thumbnail_medium;
        public String image_thumbnail_large;
        public Location location;
        public String validation_status;
        public String mobile_create_date;


        public Photo(String image) {
            super(image);
        }



        public String getRepr() {
            return image;
        }


        /**
         * Falls back in order: image_thumbnail_large, then image_thumbnail_medium, then the
         * inherited image_thumbnail; e.g. with only medium set it returns medium, and with none
         * set it returns whatever image_thumbnail holds, possibly null.
         */
        public String getAdapterRepr() {
            if (image_thumbnail_large != null) {
                return image_thumbnail_large;
            }
            if (image_thumbnail_medium != null) {
                return image_thumbnail_medium;
            }
            return image_thumbnail;
        }


        public String getValidationStatus() {
            return validation_status;
        }

        public String getCreateDate() { return mobile_create_date; }

        public String getMIME() {
            return "image/*";
        }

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

    /**
     * Participation.division resolves to this nested class, not
     * com.lorvebex.android.model.Division, and holds only an id and a name.
     */
    public static class Division {
        public long id;
        public String name;

    }

}
