package app.viewmodels

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lorvebex.android.model.TournamentHeader
import com.lorvebex.android.room.FDRoomDatabase

/**
 * The home list: the headers of the tournaments stored on the device that the user joined, as
 * Room refreshes them after each sync.
 */
class HomeViewModel : ViewModel() {
    val tournaments: LiveData<List<TournamentHeader>> =
        FDRoomDatabase.getInstance().getSecondaryDao().getJoinedTournamentHeaders()
}
