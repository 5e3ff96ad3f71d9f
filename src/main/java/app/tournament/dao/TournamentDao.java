package app.tournament.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;

import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.model.TournamentHeader;

import java.util.Collection;
import java.util.List;

/**
 * Tournaments cached on the device; TournamentDaoImpl holds the queries.
 */
@Dao
public abstract class TournamentDao {

    public abstract Tournament findById(long id);

    /** Inserts, or replaces the row with the same id. */
    public abstract void insert(Tournament tournament);

    public abstract void insertAll(Collection<Tournament> tournaments);

    public abstract void delete(Tournament tournament);

    public abstract void deleteAll();

    /** Removes tournaments that ended more than five days ago and were not joined. */
    public abstract void deleteExpired();

    public abstract LiveData<List<TournamentHeader>> getJoinedTournamentHeaders();
}
