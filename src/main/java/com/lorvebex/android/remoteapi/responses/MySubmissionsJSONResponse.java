/*
 * Wraps a list of ApiSubmission results; getResults hands back that same list, not a copy.
 */
package com.lorvebex.android.remoteapi.responses;

import com.lorvebex.android.model.mysubmissions.ApiSubmission;

import java.util.List;

public class MySubmissionsJSONResponse extends BaseJSONResponse {

    public List<ApiSubmission> results;

    public List<ApiSubmission> getResults() {
        return results;
    }

}
