/*
 * Writes joined-tournament ids into the joined_tids table through an insert adapter built once in
 * the constructor. Both write methods wrap the adapter call in a transaction that is marked
 * successful only after the insert returns, so an exception leaves nothing written. Binding copies
 * the single tournament id into the statement's one placeholder.
 */
package app.tournament.dao;

import com.lorvebex.android.model.JoinedTournamentId;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.EntityInsertionAdapter;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JoinedTournamentDaoImpl extends JoinedTournamentDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertAdapterOfJoinedTournamentId;

  public JoinedTournamentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfJoinedTournamentId = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // A row that collides with an existing one on a unique key is replaced, so inserting the
        // same id twice does not raise a constraint error.
        return "INSERT OR REPLACE INTO `joined_tids` (`tournamentId`) VALUES (?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bindTournamentId(stmt, (JoinedTournamentId) value);
      }
    };
  }

  public static List emptyList() {
    return Collections.emptyList();
  }

  @Override
  public void insert(JoinedTournamentId joinedTournamentId) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertAdapterOfJoinedTournamentId.insert(joinedTournamentId);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(Collection collection) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole collection goes in under one transaction, so an exception on any element rolls
      // back the earlier ones too; an empty collection commits with no rows.
      __insertAdapterOfJoinedTournamentId.insert(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  private void bindTournamentId(SupportSQLiteStatement statement, JoinedTournamentId value) {
    statement.bindLong(1, value.getTournamentId());
  }
}
