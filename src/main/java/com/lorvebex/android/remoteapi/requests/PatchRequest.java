/*
 * Partial-update body for a submission. Every field is a boxed type, so any of them can be left
 * null.
 */
package com.lorvebex.android.remoteapi.requests;

public class PatchRequest {
    public Long participation;
    public Long species;
    public Float measured_value;
    public String public_comment;
    public Boolean verified;

    public PatchRequest(Long participation, Long species, Float measuredValue, String comment, Boolean verified) {
        this.participation = participation;
        this.species = species;
        this.measured_value = measuredValue;
        this.public_comment = comment;
        this.verified = verified;
    }
}
