package app.leaderboard

import com.lorvebex.android.model.ITimespan

/**
 * The sub-tabs of a category leaderboard: count tabs, one per timespan with a null spacer among
 * them, and the position of today's tab.
 */
class CountResult(val count: Int, val position: Int, val timespans: List<ITimespan?>)
