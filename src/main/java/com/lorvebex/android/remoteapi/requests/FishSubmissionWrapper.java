/*
 * Pairs a FishSubmission with its tournament id, a caller-supplied timestamp, a species name, a
 * photo list and mutable status fields. The static create method builds the FishSubmission from
 * raw inputs and then the wrapper, while the public constructor takes a ready FishSubmission.
 * Equality and hashing use only tournamentId, timestamp and submissionId. toFishSubmissionRequest
 * delegates to the wrapped FishSubmission.
 */
package com.lorvebex.android.remoteapi.requests;

import com.lorvebex.android.model.Specie;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.utils.AppUtils;

import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FishSubmissionWrapper {
    public long tournamentId = -1L;
    public FishSubmission fishSubmission;
    public long timestamp;
    public List<com.lorvebex.android.model.FishPhoto> photos;
    public String specieName;

    // additional information
    public long submissionId = -1L;
    public boolean uploaded = false;
    public boolean submitted = false;
    public boolean failed = false;
    public String failedReason = null;
    public int httpStatus = -1;
    public int retry_count = 0;

    public FishSubmissionWrapper(long ts, boolean localId, Tournament tournament, FishSubmission fishSubmission) {
        timestamp = ts;
        // The localId argument sets the submitted flag. tournament must be non-null, because its
        // id is read next.
        this.submitted = localId;
        this.tournamentId = tournament.getId();
        this.fishSubmission = fishSubmission;
    }

    private FishSubmissionWrapper(long ts, boolean localId, Tournament tournament, FishSubmission fishSubmission, String name, List<com.lorvebex.android.model.FishPhoto> photoList) {
        this(ts, localId, tournament, fishSubmission);
        photos = photoList;
        specieName = name;
    }

    public static FishSubmissionWrapper create(long timestamp, long participationId, boolean localId, Tournament tournament, Specie specie, float value,
                                               Date date, FishSubmission.MeasurementUnit selectedUnit,
                                               List<com.lorvebex.android.model.FishPhoto> photos,
                                               List<com.lorvebex.android.model.FishPhoto> photosNVideos){
        // Only photosNVideos supplies the media URIs given to the FishSubmission. The separate
        // photos list is just stored on the wrapper.
        List<String> mediaUris = AppUtils.getPhotoUris(photosNVideos);
        // date becomes FishSubmission.created, so a null date is handled later by that class's
        // fallback chain.
        FishSubmission fs = new FishSubmission(date, participationId, specie, value, mediaUris, selectedUnit);

        // specieName is null when no species is given, which matches the -1 species id set in
        // FishSubmission.
        FishSubmissionWrapper wrapper = new FishSubmissionWrapper(timestamp, localId, tournament, fs, specie == null ? null : specie.getName(), photos);
        return wrapper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FishSubmissionWrapper that = (FishSubmissionWrapper) o;

        // Two wrappers with the same tournament, timestamp and submission id are equal even if
        // their contents or status flags differ.
        if (tournamentId != that.tournamentId) return false;
        if (timestamp != that.timestamp) return false;
        return submissionId == that.submissionId;

    }

    @Override
    public int hashCode() {
        // submissionId is public and starts at -1. Changing it after the wrapper is stored in a
        // hash-based collection changes its hash code.
        return Objects.hash(tournamentId, timestamp, submissionId);
    }

    public FishSubmissionRequest toFishSubmissionRequest() {
        return fishSubmission.toFishSubmissionRequest();
    }

    @Override
    public String toString() {
        return "FishSubmissionWrapper{" +
                "tournamentId=" + tournamentId +
                ", fishSubmission=" + fishSubmission +
                ", timestamp=" + timestamp +
                ", photos=" + photos +
                ", specieName='" + specieName + '\'' +
                ", submissionId=" + submissionId +
                ", uploaded=" + uploaded +
                ", submitted=" + submitted +
                ", failed=" + failed +
                ", failedReason='" + failedReason + '\'' +
                ", httpStatus=" + httpStatus +
                ", retry_count=" + retry_count +
                '}';
    }
}
