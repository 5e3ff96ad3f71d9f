/*
 * Holds leaderboards nested three maps deep under string keys; the outer map starts empty rather
 * than null, so reading it needs no null check.
 */
package com.lorvebex.android.remoteapi.responses;

import java.util.HashMap;
import java.util.Map;

public class LeaderboardsJSONResponse extends BaseJSONResponse {

    public static class Leaderboard {
        public String category_name;
        public String endpoint;
    }

    public Map<String, Map<String, Map<String,String>>> leaderboardsByCategoriesByDivisions = new HashMap<String, Map<String, Map<String,String>>>();

}
