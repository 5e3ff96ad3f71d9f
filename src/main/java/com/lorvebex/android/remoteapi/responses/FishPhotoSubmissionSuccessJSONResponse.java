/*
 * Holds a stored fish photo's id, image reference, validation status and mobile create date.
 */
package com.lorvebex.android.remoteapi.responses;

public class FishPhotoSubmissionSuccessJSONResponse extends BaseJSONResponse {

    public long id;
    public String image;
    public String validation_status;
    public String mobile_create_date;



    /**
     * Prints this class's fields first and then the inherited ones, but leaves out the inherited
     * error field; quoted strings print a null as 'null'.
     */
    @Override
    public String toString() {
        return "FishPhotoSubmissionSuccessJSONResponse{" +
                "id=" + id +
                ", image='" + image + '\'' +
                ", validation_status='" + validation_status + '\'' +
                ", mobile_create_date='" + mobile_create_date + '\'' +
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
