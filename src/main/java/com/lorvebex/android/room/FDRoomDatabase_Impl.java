/*
 * Room database over two tables, tournaments and joined_tids. It builds one DAO of each kind
 * lazily, creates and validates the schema through a RoomOpenHelper delegate at schema version 1,
 * and registers both tables with the InvalidationTracker so that writes reach observers.
 * createOpenHelper plugs the delegate into the SQLite open helper. On open, the delegate stores
 * the connection and starts change tracking before any registered callback runs. clearAllTables
 * empties both tables in one transaction and then compacts the file. No auto-migrations and no
 * auto-migration specs are declared.
 */
package com.lorvebex.android.room;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.tournament.dao.JoinedTournamentDao;
import app.tournament.dao.JoinedTournamentDaoImpl;
import app.tournament.dao.TournamentDao;
import app.tournament.dao.TournamentDaoImpl;

@SuppressWarnings("unchecked")
public final class FDRoomDatabase_Impl extends FDRoomDatabase {
    /**
     * Cached TournamentDao. It is volatile so that the unlocked first read in getSecondaryDao sees
     * a fully built instance published by another thread.
     */
    private volatile TournamentDao tournamentDao;

    /**
     * Cached JoinedTournamentDao, handed out by getDao under the same locking scheme as
     * tournamentDao.
     */
    private volatile JoinedTournamentDao joinedTournamentIdDao;

    @Override
    public TournamentDao getSecondaryDao() {
        // Double-checked locking. Once the field is set, the lock is skipped. Inside the lock the
        // null check is repeated, so two threads racing here still create only one
        // TournamentDaoImpl.
        if (this.tournamentDao != null) {
            return this.tournamentDao;
        } else {
            synchronized(this) {
                if(this.tournamentDao == null) {
                    this.tournamentDao = new TournamentDaoImpl(this);
                }
                return this.tournamentDao;
            }
        }
    }

    @Override
    public JoinedTournamentDao getDao() {
        // Same pattern as getSecondaryDao: lock-free when cached, and the second check under the
        // lock keeps the JoinedTournamentDaoImpl single.
        if (this.joinedTournamentIdDao != null) {
            return this.joinedTournamentIdDao;
        } else {
            synchronized(this) {
                if(this.joinedTournamentIdDao == null) {
                    this.joinedTournamentIdDao = new JoinedTournamentDaoImpl(this);
                }
                return this.joinedTournamentIdDao;
            }
        }
    }

    @Override
    public void clearAllTables() {
        // Room refuses this work on the main thread unless main-thread queries were allowed in the
        // builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction. Either both tables end up empty, or on failure
            // neither is changed. setTransactionSuccessful is reached only after both deletes
            // succeed.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `tournaments`");
            _db.execSQL("DELETE FROM `joined_tids`");
            super.setTransactionSuccessful();
        } finally {
            // Runs in finally so the transaction always closes; if a delete threw, success was
            // never marked and endTransaction rolls back.
            super.endTransaction();
            // A full WAL checkpoint moves logged pages into the main file before VACUUM. The
            // cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open on this connection.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps stay empty. The trailing table
        // names are the ones whose writes notify observers.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "tournaments","joined_tids");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The argument 1 is the schema version. The two hash strings after the delegate are the
        // identity hashes the helper compares with the one stored in room_master_table.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
        @Override
        public void createAllTables(SupportSQLiteDatabase _db) {
            // Column types, NOT NULL flags and the primary key here must match onValidateSchema
            // exactly, or opening an existing file fails validation.
            _db.execSQL("CREATE TABLE IF NOT EXISTS `tournaments` (`id` INTEGER NOT NULL, `name` TEXT, `first_name` TEXT, `last_name` TEXT, `phone` TEXT, `email` TEXT, `body_of_water` TEXT, `state` TEXT, `country` TEXT, `zip_code` TEXT, `city` TEXT, `address_1` TEXT, `address_2` TEXT, `overview` TEXT, `rules` TEXT, `logo` TEXT, `logo_thumbnail` TEXT, `photos` TEXT, `categories` TEXT, `divisions` TEXT, `species` TEXT, `start_date` TEXT, `end_date` TEXT, `promoted` INTEGER NOT NULL, `max_entry` INTEGER, `late_join` INTEGER NOT NULL, `show_promo_code` INTEGER NOT NULL, `measurement` TEXT, `approval_status` TEXT, `host` TEXT, `sponsors` TEXT, `prizes` TEXT, `entry_fee` TEXT, `participation_count` INTEGER, `maxEntry` INTEGER, `location` TEXT, `rehost_parent` INTEGER, `locationAddress` TEXT, `tournament_type` TEXT NOT NULL, `detailsLink` TEXT NOT NULL, PRIMARY KEY(`id`))");
            _db.execSQL("CREATE TABLE IF NOT EXISTS `joined_tids` (`tournamentId` INTEGER NOT NULL, PRIMARY KEY(`tournamentId`))");
            // room_master_table keeps a single row holding the identity hash, which later opens
            // read back to detect a schema change.
            _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '7e79f3d65497a16201a070e40362f01b')");
        }

        @Override
        public void dropAllTables(SupportSQLiteDatabase _db) {
            // Destructive path: both tables are dropped, then each registered callback gets
            // onDestructiveMigration. mCallbacks is null when no callbacks were added.
            _db.execSQL("DROP TABLE IF EXISTS `tournaments`");
            _db.execSQL("DROP TABLE IF EXISTS `joined_tids`");
            if (FDRoomDatabase_Impl.this.mCallbacks != null) {
                int _size = FDRoomDatabase_Impl.this.mCallbacks.size();
                for (int _i = 0; _i < _size; _i++) {
                    FDRoomDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                }
            }
        }

        @Override
        public void onCreate(SupportSQLiteDatabase _db) {
            // Runs after createAllTables on a new file and forwards to each registered callback in
            // list order.
            if (FDRoomDatabase_Impl.this.mCallbacks != null) {
                int _size = FDRoomDatabase_Impl.this.mCallbacks.size();
                for (int _i = 0; _i < _size; _i++) {
                    FDRoomDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                }
            }
        }

        @Override
        public void onOpen(SupportSQLiteDatabase _db) {
            // The connection is stored and invalidation tracking started before the callbacks'
            // onOpen, so tracking is already active while they run.
            FDRoomDatabase_Impl.this.mDatabase = _db;
            FDRoomDatabase_Impl.this.internalInitInvalidationTracker(_db);
            if (FDRoomDatabase_Impl.this.mCallbacks != null) {
                int _size = FDRoomDatabase_Impl.this.mCallbacks.size();
                for (int _i = 0; _i < _size; _i++) {
                    FDRoomDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                }
            }
        }

        @Override
        public void onPostMigrate(SupportSQLiteDatabase _db) {
        }

        @Override
        public void onPreMigrate(SupportSQLiteDatabase _db) {
            // Removes FTS sync triggers before any migration touches the tables.
            DBUtil.dropFtsSyncTriggers(_db);
        }

        @Override
        public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
            // Capacity 40 matches the forty columns of tournaments listed below.
            final HashMap<String, TableInfo.Column> _columnsTournament = new HashMap<String, TableInfo.Column>(40);
            // The arguments true and 1 mean NOT NULL and first primary-key column. Every other
            // column passes 0, meaning it is not part of the key.
            _columnsTournament.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("first_name", new TableInfo.Column("first_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("last_name", new TableInfo.Column("last_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("email", new TableInfo.Column("email", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("body_of_water", new TableInfo.Column("body_of_water", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("state", new TableInfo.Column("state", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("country", new TableInfo.Column("country", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("zip_code", new TableInfo.Column("zip_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("city", new TableInfo.Column("city", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("address_1", new TableInfo.Column("address_1", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("address_2", new TableInfo.Column("address_2", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("overview", new TableInfo.Column("overview", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("rules", new TableInfo.Column("rules", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("logo", new TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("logo_thumbnail", new TableInfo.Column("logo_thumbnail", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("photos", new TableInfo.Column("photos", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("categories", new TableInfo.Column("categories", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("divisions", new TableInfo.Column("divisions", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("species", new TableInfo.Column("species", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("end_date", new TableInfo.Column("end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            // promoted, late_join and show_promo_code are the only NOT NULL INTEGER columns
            // besides id, matching the CREATE statement.
            _columnsTournament.put("promoted", new TableInfo.Column("promoted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("max_entry", new TableInfo.Column("max_entry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("late_join", new TableInfo.Column("late_join", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("show_promo_code", new TableInfo.Column("show_promo_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("measurement", new TableInfo.Column("measurement", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("approval_status", new TableInfo.Column("approval_status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("host", new TableInfo.Column("host", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("sponsors", new TableInfo.Column("sponsors", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("prizes", new TableInfo.Column("prizes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("entry_fee", new TableInfo.Column("entry_fee", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("participation_count", new TableInfo.Column("participation_count", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("maxEntry", new TableInfo.Column("maxEntry", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("rehost_parent", new TableInfo.Column("rehost_parent", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("locationAddress", new TableInfo.Column("locationAddress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            // tournament_type and detailsLink are the only NOT NULL TEXT columns. A nullable
            // column in the file would make the comparison below fail.
            _columnsTournament.put("tournament_type", new TableInfo.Column("tournament_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columnsTournament.put("detailsLink", new TableInfo.Column("detailsLink", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            final HashSet<TableInfo.ForeignKey> _foreignKeysTournament = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesTournament = new HashSet<TableInfo.Index>(0);
            final TableInfo _infoTournament = new TableInfo("tournaments", _columnsTournament, _foreignKeysTournament, _indicesTournament);
            // Reads the live table's columns, foreign keys and indices. Any difference in a
            // column's name, type, nullability or key position makes equals false.
            final TableInfo _existingTournament = TableInfo.read(_db, "tournaments");
            if (! _infoTournament.equals(_existingTournament)) {
              // Returns at the first mismatching table with both the expected and the found
              // description. When tournaments differs, joined_tids is not checked.
              return new RoomOpenHelper.ValidationResult(false, "tournaments(com.lorvebex.android.model.Tournament).\n"
                      + " Expected:\n" + _infoTournament + "\n"
                      + " Found:\n" + _existingTournament);
            }
            // joined_tids has a single NOT NULL INTEGER column, which is also its primary key.
            final HashMap<String, TableInfo.Column> _columnsJoinedTournamentId = new HashMap<String, TableInfo.Column>(1);
            _columnsJoinedTournamentId.put("tournamentId", new TableInfo.Column("tournamentId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
            final HashSet<TableInfo.ForeignKey> _foreignKeysJoinedTournamentId = new HashSet<TableInfo.ForeignKey>(0);
            final HashSet<TableInfo.Index> _indicesJoinedTournamentId = new HashSet<TableInfo.Index>(0);
            final TableInfo _infoJoinedTournamentId = new TableInfo("joined_tids", _columnsJoinedTournamentId, _foreignKeysJoinedTournamentId, _indicesJoinedTournamentId);
            final TableInfo _existingJoinedTournamentId = TableInfo.read(_db, "joined_tids");
            if (! _infoJoinedTournamentId.equals(_existingJoinedTournamentId)) {
              return new RoomOpenHelper.ValidationResult(false, "joined_tids(com.lorvebex.android.model.JoinedTournamentId).\n"
                      + " Expected:\n" + _infoJoinedTournamentId + "\n"
                      + " Found:\n" + _existingJoinedTournamentId);
            }
            // Both tables match the expected schema.
            return new RoomOpenHelper.ValidationResult(true, null);
        }
      }, "7e79f3d65497a16201a070e40362f01b", "7ff72ef6c7717445ed53d6a6dd1276c1");
        // Builds the platform helper from the configured factory, file name and RoomOpenHelper
        // callback. Opening the file is what drives create, migrate, validate and open above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // No auto-migrations exist, so the specs map passed in is not consulted.
        List<Migration> _autoMigrations = Arrays.asList(new Migration[0]);
        return _autoMigrations;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // A new empty set each call: no auto-migration specs are required.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO interface to whatever list its implementation's emptyList returns.
        final HashMap<Class<?>, List<Class<?>>> _daosMap = new HashMap<Class<?>, List<Class<?>>>();
        _daosMap.put(JoinedTournamentDao.class, JoinedTournamentDaoImpl.emptyList());
        _daosMap.put(TournamentDao.class, TournamentDaoImpl.emptyList());
        return _daosMap;
    }
}
