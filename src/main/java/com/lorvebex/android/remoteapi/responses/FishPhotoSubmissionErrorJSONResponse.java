/*
 * Per-field error lists for a fish photo upload, covering the image and its checksum.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

//response on error
public class FishPhotoSubmissionErrorJSONResponse extends BaseJSONResponse {
    public List<String> image;

    public List<String> checksum;

}
