/*
 * Captures one catch entry and turns it into a FishSubmissionRequest for the server. The
 * constructor normalises the species and length values. toFishSubmissionRequest resolves the
 * creation date, falling back first to the media files' date and then to the current time.
 * getMediaSubmissionRequests hands the stored media URIs to SubmissionQueries to get one request
 * object per file.
 */
package com.lorvebex.android.remoteapi.requests;

import com.lorvebex.android.model.Specie;
import com.lorvebex.android.provider.SubmissionQueries;
import com.lorvebex.android.utils.CrashReporter;
import com.lorvebex.android.utils.DateFormats;
import com.lorvebex.android.utils.DateUtils2;

import java.util.Date;
import java.util.List;

public class FishSubmission {

    public Date created;
    public long participation;
    public long species;
    public float length = 0f;
    public String unit;
    public List<String> photosAndVideos;

    public FishSubmission(Date created, long participationId, Specie specie, float value, List<String> photos, MeasurementUnit selectedUnit) {
        this.created = created;
        this.participation = participationId;
        // A missing species is sent as id -1 instead of failing.
        if (specie == null) {
            species = -1L;
        } else {
            species = specie.getId();
        }
        this.length = value;

        // The test value != value is true only for NaN. NaN and both infinities are reported and
        // replaced by -1, so a length of 0f/0f is sent as -1.
        if (value != value || value == Float.NEGATIVE_INFINITY || value == Float.POSITIVE_INFINITY) {
            CrashReporter.recordException2(new Exception("length = " + value));
            length = -1;
        }
        this.photosAndVideos = photos;
        // selectedUnit must be non-null, because its string value is read here.
        this.unit = selectedUnit.getStrVal();
    }

    public List<FishSubmissionMediaRequest> getMediaSubmissionRequests() {
        // With no media list this returns null, not an empty list.
        if (photosAndVideos == null) {
            return null;
        }
        return SubmissionQueries.getMediaRequestsForUris(photosAndVideos);
    }

    FishSubmissionRequest toFishSubmissionRequest() {
        long epoch = -1;
        // A null created makes getTime throw, which sends control to the fallbacks below.
        try {
            epoch = created.getTime();
        } catch (Exception ex) {
            try {
                epoch = SubmissionQueries.getFileCreateDate(photosAndVideos);
            } catch (Exception ex2) {
                CrashReporter.recordWithInfo(ex, "created is null in to toFishSubmissionRequest");
                epoch = (new Date()).getTime();
            }
        }

        String createDate = DateUtils2.formatIsoFromMillis(epoch, new DateFormats());

        return new FishSubmissionRequest(participation, species, length, unit, createDate);
    }

    /* value to be passed in submissions to server */
    public enum MeasurementUnit {
        IN("in"), // inches
        CM("cm"),
        LB("lb"),
        KG("kg"),
        G("g");

        public String val;

        MeasurementUnit(String strVal) {
            this.val = strVal;
        }

        public String getStrVal() {
            return val;
        }
    }
}
