/*
 * Holds one process-wide Room database storing Tournament and JoinedTournamentId rows, with JSON
 * converters for their nested fields. Callers reach it through getInstance or the database
 * property, and both run the synchronized createDatabase, so the first access builds and caches
 * the instance and later ones return the cached one. setInstance and setHelper overwrite that
 * cache, so setting null makes the next access build a fresh database.
 */
package com.lorvebex.android.room

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.lorvebex.android.FDApplication
import com.lorvebex.android.model.JoinedTournamentId
import com.lorvebex.android.model.Tournament
import com.lorvebex.android.room.converters.CategoryConverter
import com.lorvebex.android.room.converters.DivisionConverter
import com.lorvebex.android.room.converters.HostConverter
import com.lorvebex.android.room.converters.LocationConverter
import com.lorvebex.android.room.converters.PhotoListConverter
import com.lorvebex.android.room.converters.PrizeListConverter
import com.lorvebex.android.room.converters.SpecieListConverter
import com.lorvebex.android.room.converters.SponsorListConverter
import app.tournament.dao.JoinedTournamentDao
import app.tournament.dao.TournamentDao

@Database(entities =  [
    JoinedTournamentId::class,
    Tournament::class,
], version = 1)
@TypeConverters(
    HostConverter::class,
    LocationConverter::class,
    CategoryConverter::class,
    SpecieListConverter::class,
    PhotoListConverter::class,
    SponsorListConverter::class,
    PrizeListConverter::class,
    DivisionConverter::class
)
abstract class FDRoomDatabase : RoomDatabase() {

    abstract fun getDao(): JoinedTournamentDao
    abstract fun getSecondaryDao(): TournamentDao

    companion object {

        private var db: FDRoomDatabase? = null
        /**
         * Builds the database on first use, as the database property does.
         */
        fun getInstance(): FDRoomDatabase {
            return database
        }

        /**
         * Replaces the cached instance; the next getInstance call returns it, or builds a new
         * database when it is null.
         */
        fun setInstance(db: FDRoomDatabase?) {
            this.db = db
        }

        private var helper: SupportSQLiteOpenHelper? = null

        fun setHelper(helper: SupportSQLiteOpenHelper?) {
            this.helper = helper
        }

        // Builds the database once and caches it together with its open helper
        @Synchronized
        private fun createDatabase(application: Application): FDRoomDatabase {
            // Reading the field inside the synchronized method means two threads arriving together
            // still build only one database.
            var db = this.db
            if (db == null) {
                // On a schema version change with no migration, Room drops and recreates the
                // tables, so stored rows are lost.
                db = Room.databaseBuilder(
                    application,
                    FDRoomDatabase::class.java, "lorvebex_room.db"
                ).
                fallbackToDestructiveMigration().
                allowMainThreadQueries().
                build()
                setInstance(db)
                setHelper(db.openHelper)
            }
            return db
        }

        /**
         * Reads FDApplication.instance on every access, although only the first build uses it.
         */
        val database: FDRoomDatabase
            get() = createDatabase(
                FDApplication.instance)
    }

}
