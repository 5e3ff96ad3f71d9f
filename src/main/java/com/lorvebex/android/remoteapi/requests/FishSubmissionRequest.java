/*
 * Flat request body for one catch, built by FishSubmission.toFishSubmissionRequest. The
 * constructor only copies its five arguments and leaves public_comment null.
 */
package com.lorvebex.android.remoteapi.requests;

public class FishSubmissionRequest {
    public long participation;
    public long species;
    public float measured_value;
    public String public_comment;
    public String unit;
    public String mobile_create_date;

    public FishSubmissionRequest(long participation_id, long specie_id, float value, String measurementUnit, String measureDate) {
        participation = participation_id;
        species = specie_id;
        measured_value = value;
        unit = measurementUnit;
        mobile_create_date = measureDate;
    }
}
