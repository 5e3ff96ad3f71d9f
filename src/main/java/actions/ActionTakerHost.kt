package actions

import app.leaderboard.responses.RemoteTask

/** A screen that hosts child screens by position, as tabs of its own. */
interface ActionTakerHost {
    fun setActionTaker(taker: ActionTaker, position: Int)
    fun clearActionTaker(taker: ActionTaker, position: Int)

    /** Hands a task result to the child it is meant for; false when none takes it. */
    fun dispatchEvent(event: RemoteTask?): Boolean
}
