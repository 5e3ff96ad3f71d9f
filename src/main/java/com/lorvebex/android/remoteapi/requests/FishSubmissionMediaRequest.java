/*
 * Holds one media file of a fish submission: its URI string, checksum, location and timestamp. It
 * also carries public status fields and the owning tournament and submission ids. Only the URI is
 * required. The three-argument constructor delegates to the one-argument one and then adds the
 * timestamp and checksum.
 */
package com.lorvebex.android.remoteapi.requests;

import android.net.Uri;

public class FishSubmissionMediaRequest {

    // media uri
    private String photoOrVideo;
    private String checksum;
    /**
     * Latitude and longitude stay 0 until their setters are called. timestamp stays -1 when the
     * one-argument constructor is used.
     */
    private double latitude = 0d;
    private double longitude = 0d;
    public long timestamp = -1;

    public boolean uploaded = false;
    public boolean submitted = false;
    public boolean failed = false;
    public String failedReason = null;
    /**
     * httpStatus -1 and retry_count 0 are the starting values, before any status is stored.
     */
    public int httpStatus = -1;
    public int retry_count = 0;
    public String createDate;


    public long tournamentId;
    public long submissionId;

    public FishSubmissionMediaRequest(String uri) {
        photoOrVideo = uri;
    }

    public FishSubmissionMediaRequest(String uri, long timestamp, String checksum) {
        this(uri);
        this.timestamp = timestamp;
        this.checksum = checksum;
    }

    public String getChecksum() {
        return checksum;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getMediaUriStr() {
        return photoOrVideo;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getFileName() {
        // Takes the last path segment of the URI, so a URI ending in /images/42 yields 42. A URI
        // with no path segments yields null.
        return Uri.parse(photoOrVideo).getLastPathSegment();
    }

    @Override
    public String toString() {
        return "FishSubmissionMediaRequest{" +
                "photoOrVideo='" + photoOrVideo + '\'' +
                ", checksum='" + checksum + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", timestamp=" + timestamp +
                ", uploaded=" + uploaded +
                ", submitted=" + submitted +
                ", failed=" + failed +
                ", failedReason='" + failedReason + '\'' +
                ", httpStatus=" + httpStatus +
                ", retry_count=" + retry_count +
                ", createDate='" + createDate + '\'' +
                ", tournamentId=" + tournamentId +
                ", submissionId=" + submissionId +
                '}';
    }
}
