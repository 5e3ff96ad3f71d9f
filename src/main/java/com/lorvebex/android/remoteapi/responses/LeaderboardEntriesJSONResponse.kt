/*
 * Wraps a list of leaderboard entries on top of the base response.
 */
package com.lorvebex.android.remoteapi.responses

import com.lorvebex.android.model.leaderboard.Entry

class LeaderboardEntriesJSONResponse: BaseJSONResponse() {
    /**
     * Null until set, so read it with a null check.
     */
    var results: List<Entry>? = null
}
