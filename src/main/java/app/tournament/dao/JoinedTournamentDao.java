package app.tournament.dao;

import androidx.room.Dao;

import com.lorvebex.android.model.JoinedTournamentId;

import java.util.Collection;

/**
 * Ids of the tournaments the user takes part in; JoinedTournamentDaoImpl holds the queries.
 */
@Dao
public abstract class JoinedTournamentDao {

    public abstract void insert(JoinedTournamentId joinedTournamentId);

    public abstract void insertAll(Collection<JoinedTournamentId> ids);
}
