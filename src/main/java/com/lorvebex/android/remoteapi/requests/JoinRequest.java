/*
 * Join request body: user id, division id and a nested payment holding a token and total, with
 * bumpboard_quantity always left at 0.
 */
package com.lorvebex.android.remoteapi.requests;

public class JoinRequest {

    private static class Payment {
        public Payment(String token, float total) {
            this.token = token;
            this.total = total;
        }

        public String token;
        public float total;
        public int bumpboard_quantity = 0;
    }

    public long user;
    public Payment payment;
    public long division;

    public JoinRequest(long user_id, String token, float total, long division) {
        this.user = user_id;
        payment = new Payment(token, total);
        this.division = division;
    }
}
