/*
 * Body carrying only the division id for a participation update.
 */
package com.lorvebex.android.remoteapi.requests;

public class UpdateParticipationRequest {
    public long division;

    public UpdateParticipationRequest(long division_id) {
        this.division = division_id;
    }
}
