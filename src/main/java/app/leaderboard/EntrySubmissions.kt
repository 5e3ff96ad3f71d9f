package app.leaderboard

import com.lorvebex.android.model.leaderboard.Entry

abstract class EntrySubmissions{
    companion object {
        /**
         * @param entry - Входной Entry
         * @return Список не отрицательных ID
         */
        @JvmStatic
        fun validSubmissionIds(entry: Entry): List<Long>? {
            // Drops negative ids. Returns null when the entry has no submission list.
            return entry.submissionIds?.filter{s -> (s >= 0) }
        }
    }

}
