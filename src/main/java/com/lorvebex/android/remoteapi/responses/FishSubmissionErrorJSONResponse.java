/*
 * Per-field message lists for a fish submission, one for each of measured_value, participation,
 * public_comment, photos, species and unit.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class FishSubmissionErrorJSONResponse extends BaseJSONResponse {

    public List<String> measured_value;
    public List<String> participation;
    public List<String> public_comment;
    public List<String> photos;
    public List<String> species;
    public List<String> unit;

}
