package app.host

import androidx.appcompat.app.AppCompatActivity
import app.leaderboard.responses.RemoteTask
import app.model.BaseFlags
import com.lorvebex.android.model.Tournament

/** The activity as its retained state keeper and its screens reach it. */
interface ActivityHost {
    fun activity(): AppCompatActivity

    fun getTournament(): Tournament?

    /** The flags a screen of this name saved before it was recreated, taken once. */
    fun getSavedState(name: String): BaseFlags?

    fun isReadyForResults(): Boolean

    /** Routes a finished task to its receiver; false when nobody here takes it. */
    fun deliverTaskResult(result: RemoteTask): Boolean

    fun notifyConnectionChanged(connected: Boolean)
}
