/*
 * Holds a participation: its id and the tournament, user and division ids, with division boxed as
 * a Long so it can be null.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.List;

public class JoinTournamentJSONResponse extends BaseJSONResponse {


    public Long division;
    public long id;
    public long tournament;
    public long user;

    public Payment payment;

    /**
     * Per-field message lists for the payment part of the join, such as quantity, total and token.
     */
    public static class Payment {
        public List<String> bumpboard_quantity;
        public List<String> total;
        public List<String> division;
        public List<String> token;
        public List<String> user;
    }
}
