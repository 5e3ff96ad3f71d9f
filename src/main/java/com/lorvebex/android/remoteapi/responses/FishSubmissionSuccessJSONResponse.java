/*
 * Holds a created fish submission: its id, the participation and species ids, the measured value,
 * an optional weight, photo references, the unit and a verified flag.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class FishSubmissionSuccessJSONResponse extends BaseJSONResponse {

    public long id;
    public long participation;
    public long species;
    public float measured_value;
    public String public_comment;
    /**
     * Boxed Double, so a missing weight stays null while the primitive fields default to zero or
     * false.
     */
    public Double weight;
    public List<String> photos;
    public String unit;
    public boolean verified;

    /**
     * Prints its own fields and then the inherited ones, omitting error; public_comment is printed
     * without quotes, unlike unit.
     */
    @Override
    public String toString() {
        return "FishSubmissionSuccessJSONResponse{" +
                "id=" + id +
                ", participation=" + participation +
                ", species=" + species +
                ", measured_value=" + measured_value +
                ", public_comment=" + public_comment +
                ", weight=" + weight +
                ", photos=" + photos +
                ", unit='" + unit + '\'' +
                ", verified=" + verified +
                ", httpstatus=" + httpstatus +
                ", count=" + count +
                ", next='" + next + '\'' +
                ", previous='" + previous + '\'' +
                ", detail='" + detail + '\'' +
                ", success='" + success + '\'' +
                ", non_field_errors=" + non_field_errors +
                ", page=" + page +
                '}';
    }
}
