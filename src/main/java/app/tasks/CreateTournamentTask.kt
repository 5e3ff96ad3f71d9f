/*
 * Saves a tournament through TournamentApi, creates its new categories and updates the bracket
 * rounds of the others, then stores the merged result in the Room database and requests a full
 * sync. doWork makes these calls in order and stops at the first one that fails. Each call returns
 * a pair whose first part is an error, null on success. dispatchResult hands the tournament field,
 * with succeeded and error, to the callback as a TournamentTask.
 */
package app.tasks

import android.util.Log
import api.client.TournamentApi
import app.leaderboard.responses.TournamentTask as NewTournamentInfoTask
import app.sync.SyncAdapter2
import com.lorvebex.android.FDApplication
import com.lorvebex.android.model.BracketRound
import com.lorvebex.android.model.Category
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.room.FDRoomDatabase
import com.lorvebex.android.utils.AppUtils
import com.lorvebex.android.utils.Logs
import com.lorvebex.android.utils.SyncUtils
import java.io.IOException

class CreateTournamentTask(taskName: String?, private val newTournament: Tournament) :
    BaseAsyncTask(taskName) {

    private val logTag2: String = Logs.tagFor(CreateTournamentTask::class.java)

    /**
     * Tournament returned by the save call; it stays null if saving fails.
     */
    private var tournament: Tournament? = null

    /**
     * A negative id marks a category that is not yet on the server; id 0 counts as existing.
     */
    private fun filterNewCategories(categories: List<Category>): List<Category> {
        val filtered = ArrayList<Category>()
        categories.forEach {
            if (it.id < 0) {
                filtered.add(it)
            }
        }
        return filtered
    }

    private fun filterExistingCategories(categories: List<Category>): MutableList<Category> {
        val filtered = ArrayList<Category>()
        categories.forEach {
            if (it.id >= 0) {
                filtered.add(it)
            }
        }
        return filtered
    }

    /**
     * Returns the categories of included whose id is absent from excluded; for example, ids 1, 2,
     * 5 against 1, 2 gives the category with id 5. A null or empty included gives an empty list.
     */
    private fun diffCategories(
        included: List<Category>?,
        excluded: List<Category>
    ): List<Category> {
        if (included.isNullOrEmpty()) {
            return ArrayList()
        }

        val includedIds = included.map { it.id }.toHashSet()
        val excludedIds = excluded.map { it.id }.toHashSet()
        includedIds.removeAll(excludedIds)

        val map = included.associateBy { it.id }
        val result = ArrayList<Category>()
        for (id in includedIds) {
            val value = map[id]
            if (value != null) {
                result.add(value)
            }
        }

        return result.toList()
    }

    /**
     * Removes by equality rather than by id, and throws if the request has no category list.
     */
    private fun remainingCategories(
        newCategories: List<Category>,
        resultedCategories: List<Category>
    ): List<Category> {
        val list = ArrayList(newTournament.categories!!)
        list.removeAll(newCategories)
        list.removeAll(resultedCategories)

        return list
    }

    private fun saveTournament(tournament: Tournament?) {
        if (tournament == null) {
            return
        }
        try {
            FDRoomDatabase.database.getSecondaryDao().delete(tournament)
            FDRoomDatabase.database.getSecondaryDao().insert(tournament)
        } catch (e: IOException) {
            Log.e(logTag2, e.toString())
        }
    }

    override fun doWork(vararg p0: Any?) {

        val er = TournamentApi.saveTournament(newTournament)
        succeeded = er.first == null

        if (!succeeded) {
            error = er.first
            return
        }
        tournament = er.second

        val existingCategories: MutableList<Category> =
            filterExistingCategories(newTournament.categories ?: emptyList())
        // Holds the server's version of each created category, which takes the place of the
        // negative-id request copy in the final list.
        val attachedCategories: MutableList<Category> = ArrayList()
        val newCategories = filterNewCategories(newTournament.categories ?: emptyList())

        for (c in newCategories) {
            val attachResult = TournamentApi.attachCategory(tournament, c)
            succeeded = attachResult.first == null
            if (!succeeded) {
                // Before stopping, the returned tournament gets the request's categories back.
                tournament?.categories = newTournament.categories
                error = attachResult.first
                return
            }
            attachedCategories.add(attachResult.second)
        }
        // Categories the server returned that the request lacked by id; they are removed from the
        // list that gets bracket round updates.
        val resultedCategories: List<Category> =
            diffCategories(tournament?.categories, newTournament.categories ?: emptyList())
        val remaining = remainingCategories(newCategories, resultedCategories)
        val bracketRounds = mutableMapOf<Long, List<BracketRound>>()

        // Only categories with bracket rounds cause a call; the returned rounds are kept by
        // category id until the list is rebuilt below.
        for (category in remaining) {
            if (!category.bracket_rounds.isNullOrEmpty()) {
                val roundsResult = TournamentApi.updateBracketRounds(tournament, category)
                succeeded = roundsResult.first == null
                if (!succeeded) {
                    error = roundsResult.first
                    return
                }
                (roundsResult.second as List<BracketRound>?)?.let {
                    bracketRounds[category.id] = it.toList()
                }
            }
        }

        SyncUtils.syncUserData()

        // The final list is the existing categories plus the attached ones, with each kept round
        // list set on the category whose id matches.
        existingCategories.addAll(attachedCategories)
        tournament?.categories = existingCategories
        for ((key, value) in bracketRounds) {
            tournament?.categories?.find { it.id == key }?.bracket_rounds = value
        }

        // The tournament is cleaned before it is stored and dispatched.
        AppUtils.cleanTournament(tournament)
        saveTournament(tournament)
        SyncAdapter2.requestAllSync(FDApplication.context)
    }

    override fun dispatchResult() {
        callback.onTaskCompleted(
            NewTournamentInfoTask(
                taskName,
                className,
                getType(),
                succeeded,
                error,
                tournament
            )
        )
    }

    fun getType(): TaskType {
        return TaskType.NewTournament
    }

    override fun getClassName(): String {
        return TAG
    }

    companion object {

        private const val TAG = "CreateTournamentTask"
    }
}
