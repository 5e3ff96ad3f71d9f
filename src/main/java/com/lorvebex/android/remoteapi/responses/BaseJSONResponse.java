/*
 * Common base that every response class here extends: an HTTP-style status, pagination fields
 * (count, next, previous) and generic detail, success and error fields, which sit alongside each
 * subclass's own payload fields.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class BaseJSONResponse {

    /**
     * Stays -1 until a real status is assigned, so -1 means no status was recorded.
     */
    public int httpstatus = -1;


    //support for paginated response
    public long count;
    public String next;
    public String previous;
    public String detail;
    public String success;

    public List<String> non_field_errors;
    public List<String> page;
    public String error;

    @Override
    public String toString() {
        return "BaseJSONResponse{" +
                "httpstatus=" + httpstatus +
                ", count=" + count +
                ", next='" + next + '\'' +
                ", previous='" + previous + '\'' +
                ", detail='" + detail + '\'' +
                ", success='" + success + '\'' +
                ", non_field_errors=" + non_field_errors +
                ", page=" + page +
                ", error=" + error +
                '}';
    }
}
