/*
 * Stores, deletes and reads rows of the tournaments table, turning nested values such as photos,
 * host, location, sponsors and prizes into JSON text on the way in and back into objects on the
 * way out. Prepared writers are built once in the constructor and shared by the write methods,
 * each of which runs in its own transaction. bindTournament fills the forty insert placeholders in
 * the same order as the column list, and findById reads those columns back by name into a
 * Tournament. getJoinedTournamentHeaders filters by joined_tids and returns observable header rows
 * that refresh whenever either table changes.
 */
package app.tournament.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.lorvebex.android.model.Location;
import com.lorvebex.android.model.Tournament;
import com.lorvebex.android.model.TournamentHeader;
import com.lorvebex.android.model.TournamentType;
import com.lorvebex.android.room.converters.CategoryConverter;
import com.lorvebex.android.room.converters.DivisionConverter;
import com.lorvebex.android.room.converters.HostConverter;
import com.lorvebex.android.room.converters.LocationConverter;
import com.lorvebex.android.room.converters.PhotoListConverter;
import com.lorvebex.android.room.converters.PrizeListConverter;
import com.lorvebex.android.room.converters.SpecieListConverter;
import com.lorvebex.android.room.converters.SponsorListConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TournamentDaoImpl extends TournamentDao {
  // Database every statement here runs against; its transaction calls bracket every write method
  // and its invalidation tracker drives the LiveData query.
  private final RoomDatabase __db;

  // Insert used by both insert and insertAll; its column list and the positional indexes in
  // bindTournament must change together.
  private final EntityInsertionAdapter __insertAdapterOfTournament;

  // Deletes by id only, so the other field values of the Tournament passed in play no part in
  // choosing the row.
  private final EntityDeletionOrUpdateAdapter __deleteAdapterOfTournament;

  // Reusable statement that empties the table; each acquire must be paired with a release so the
  // cached statement can be handed out again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteExpired;

  // Builds every statement wrapper once for this database; the SQL behind each is compiled when it
  // is first acquired, not here.
  public TournamentDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfTournament = new EntityInsertionAdapter(__db) {
      @Override
      public String createQuery() {
        // The forty columns are bound by position 1 to 40 in bindTournament, so adding or moving a
        // column means shifting every later index there. OR REPLACE makes a tournament inserted
        // again overwrite its stored row instead of failing on a unique-key conflict. max_entry
        // and maxEntry are separate columns, fed from getMax_entry and getMaxEntry.
        return "INSERT OR REPLACE INTO `tournaments` (`id`,`name`,`first_name`,`last_name`,`phone`,`email`,`body_of_water`,`state`,`country`,`zip_code`,`city`,`address_1`,`address_2`,`overview`,`rules`,`logo`,`logo_thumbnail`,`photos`,`categories`,`divisions`,`species`,`start_date`,`end_date`,`promoted`,`max_entry`,`late_join`,`show_promo_code`,`measurement`,`approval_status`,`host`,`sponsors`,`prizes`,`entry_fee`,`participation_count`,`maxEntry`,`location`,`rehost_parent`,`locationAddress`,`tournament_type`,`detailsLink`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        // The adapter receives an untyped value; the cast means only Tournament objects may reach
        // it, and anything else throws ClassCastException.
        bindTournament(stmt, (Tournament) value);
      }
    };
    this.__deleteAdapterOfTournament = new EntityDeletionOrUpdateAdapter(__db) {
      @Override
      public String createQuery() {
        // The single placeholder is filled by bindId with the tournament's id.
        return "DELETE FROM `tournaments` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Object value) {
        bindId(stmt, (Tournament) value);
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final StringBuilder _sb = new StringBuilder();
        // No WHERE clause, so every row goes, including tournaments listed in joined_tids;
        // deleteExpired by contrast keeps joined ones.
        _sb.append(" DELETE FROM tournaments ");
        return _sb.toString();
      }
    };
    // Removes tournaments that ended more than five days ago and were not joined
    this.__preparedStmtOfDeleteExpired = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final StringBuilder _sb = new StringBuilder();
        _sb.append(" \n        DELETE ");
        _sb.append("\n");
        _sb.append("        FROM tournaments");
        _sb.append("\n");
        _sb.append("        WHERE ");
        _sb.append("\n");
        // strftime yields the current UTC time minus five days as text, and the comparison with
        // end_date is textual, so it orders correctly only when end dates are stored in this same
        // zero-padded year-month-day T hour:minute:second Z layout. A NULL end_date never
        // satisfies the less-than test, so such rows are kept.
        _sb.append("        end_date < strftime('%Y-%m-%dT%H:%M:%SZ','now', '-5 day')");
        _sb.append("\n");
        // Ids present in joined_tids are kept however old. By SQL rules, if that subquery returned
        // a NULL then NOT IN would match no row and nothing would be deleted.
        _sb.append("        AND id NOT IN ( SELECT tournamentId FROM joined_tids )");
        _sb.append("\n");
        _sb.append("    ");
        return _sb.toString();
      }
    };
  }

  // Maps a TournamentType to the text stored in tournament_type; null returns null, and any
  // constant other than standard or bracket throws IllegalArgumentException, which escapes the
  // insert adapter and leaves the surrounding transaction to roll back.
  private String tournamentTypeToString(TournamentType type) {
    if (type == null) {
      return null;
    }
    switch (type) {
      case standard:
        return "standard";
      case bracket:
        return "bracket";
      default:
        throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + type);
    }
  }

  // Reverse of tournamentTypeToString, used by findById. Matching is exact and case-sensitive:
  // "bracket" gives TournamentType.bracket, but "Bracket" throws IllegalArgumentException and
  // aborts the whole read. A NULL column arrives as null and maps to null.
  private TournamentType stringToTournamentType(String value) {
    if (value == null) {
      return null;
    }
    switch (value) {
      case "bracket":
        return TournamentType.bracket;
      case "standard":
        return TournamentType.standard;
      default:
        throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + value);
    }
  }

  // Returns the JDK's shared immutable empty list; adding to it throws
  // UnsupportedOperationException.
  public static List emptyList() {
    return Collections.emptyList();
  }

  @Override
  public void delete(Tournament tournament) {
    // Throws if the caller is inside a coroutine-based transaction, which this blocking call
    // cannot take part in.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of affected rows, which is discarded, so deleting an id that is
      // not stored is silent.
      __deleteAdapterOfTournament.handle(tournament);
      // Marking success before endTransaction is what commits; if handle throws, this line is
      // skipped and endTransaction in the finally block rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released only after
    // endTransaction, so it stays checked out for the whole write even when executeUpdateDelete
    // throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is not used.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteExpired() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteExpired.acquire();
    __db.beginTransaction();
    try {
      // The strftime window is evaluated each time this runs, so every call prunes relative to the
      // current clock.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteExpired.release(_stmt);
    }
  }

  @Override
  public void insert(Tournament tournament) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // A failure inside bindTournament, such as an unknown tournament type, propagates out here
      // and the finally block rolls the transaction back.
      __insertAdapterOfTournament.insert(tournament);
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
      // All tournaments are written under one transaction: an exception on any element undoes the
      // earlier ones as well, and an empty collection commits nothing.
      __insertAdapterOfTournament.insert(collection);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Looks up one tournament by id and maps every stored column onto a new Tournament through its
  // setters, returning null when no row matches.
  @Override
  public Tournament findById(long id) {
    final String _sql = "SELECT * FROM tournaments WHERE id = ?";
    // Pooled query object with one bind slot; it is released in the finally block so the pool can
    // reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the calling thread with no cancellation signal; the cursor must be
    // closed before the pooled statement is released.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are located by name, so the order produced by SELECT * does not matter, but a
      // missing column throws IllegalArgumentException before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
      final int _cursorIndexOfBodyOfWater = CursorUtil.getColumnIndexOrThrow(_cursor, "body_of_water");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfZipCode = CursorUtil.getColumnIndexOrThrow(_cursor, "zip_code");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfAddress1 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_1");
      final int _cursorIndexOfAddress2 = CursorUtil.getColumnIndexOrThrow(_cursor, "address_2");
      final int _cursorIndexOfOverview = CursorUtil.getColumnIndexOrThrow(_cursor, "overview");
      final int _cursorIndexOfRules = CursorUtil.getColumnIndexOrThrow(_cursor, "rules");
      final int _cursorIndexOfLogo = CursorUtil.getColumnIndexOrThrow(_cursor, "logo");
      final int _cursorIndexOfLogoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "logo_thumbnail");
      final int _cursorIndexOfPhotos = CursorUtil.getColumnIndexOrThrow(_cursor, "photos");
      final int _cursorIndexOfCategories = CursorUtil.getColumnIndexOrThrow(_cursor, "categories");
      final int _cursorIndexOfDivisions = CursorUtil.getColumnIndexOrThrow(_cursor, "divisions");
      final int _cursorIndexOfSpecies = CursorUtil.getColumnIndexOrThrow(_cursor, "species");
      final int _cursorIndexOfStartDate = CursorUtil.getColumnIndexOrThrow(_cursor, "start_date");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "end_date");
      final int _cursorIndexOfIsPromoted = CursorUtil.getColumnIndexOrThrow(_cursor, "promoted");
      final int _cursorIndexOfMaxEntry = CursorUtil.getColumnIndexOrThrow(_cursor, "max_entry");
      final int _cursorIndexOfLateJoin = CursorUtil.getColumnIndexOrThrow(_cursor, "late_join");
      final int _cursorIndexOfShowPromoCode = CursorUtil.getColumnIndexOrThrow(_cursor, "show_promo_code");
      final int _cursorIndexOfMeasurement = CursorUtil.getColumnIndexOrThrow(_cursor, "measurement");
      final int _cursorIndexOfApprovalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "approval_status");
      final int _cursorIndexOfHost = CursorUtil.getColumnIndexOrThrow(_cursor, "host");
      final int _cursorIndexOfSponsors = CursorUtil.getColumnIndexOrThrow(_cursor, "sponsors");
      final int _cursorIndexOfPrizes = CursorUtil.getColumnIndexOrThrow(_cursor, "prizes");
      final int _cursorIndexOfEntryFee = CursorUtil.getColumnIndexOrThrow(_cursor, "entry_fee");
      final int _cursorIndexOfParticipationCount = CursorUtil.getColumnIndexOrThrow(_cursor, "participation_count");
      // maxEntry is a second column distinct from max_entry above; they are read into setMaxEntry
      // and setMax_entry respectively.
      final int _cursorIndexOfMaxEntry_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "maxEntry");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final int _cursorIndexOfRehostParent = CursorUtil.getColumnIndexOrThrow(_cursor, "rehost_parent");
      final int _cursorIndexOfLocationAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "locationAddress");
      final int _cursorIndexOfTournamentType = CursorUtil.getColumnIndexOrThrow(_cursor, "tournament_type");
      final int _cursorIndexOfDetailsLink = CursorUtil.getColumnIndexOrThrow(_cursor, "detailsLink");
      final Tournament _result;
      // Only the first row is mapped; with no match the method returns null rather than throwing.
      if(_cursor.moveToFirst()) {
        _result = new Tournament();
        final long _tmpId;
        // id goes into a primitive long with no isNull check, unlike the text columns below that
        // keep NULL as null.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final String _tmpName;
        // Each nullable text column is tested with isNull first so a stored NULL becomes a Java
        // null on the Tournament.
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        _result.setName(_tmpName);
        final String _tmpFirst_name;
        if (_cursor.isNull(_cursorIndexOfFirstName)) {
          _tmpFirst_name = null;
        } else {
          _tmpFirst_name = _cursor.getString(_cursorIndexOfFirstName);
        }
        _result.setFirst_name(_tmpFirst_name);
        final String _tmpLast_name;
        if (_cursor.isNull(_cursorIndexOfLastName)) {
          _tmpLast_name = null;
        } else {
          _tmpLast_name = _cursor.getString(_cursorIndexOfLastName);
        }
        _result.setLast_name(_tmpLast_name);
        final String _tmpPhone;
        if (_cursor.isNull(_cursorIndexOfPhone)) {
          _tmpPhone = null;
        } else {
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        }
        _result.setPhone(_tmpPhone);
        final String _tmpEmail;
        if (_cursor.isNull(_cursorIndexOfEmail)) {
          _tmpEmail = null;
        } else {
          _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
        }
        _result.setEmail(_tmpEmail);
        final String _tmpBody_of_water;
        if (_cursor.isNull(_cursorIndexOfBodyOfWater)) {
          _tmpBody_of_water = null;
        } else {
          _tmpBody_of_water = _cursor.getString(_cursorIndexOfBodyOfWater);
        }
        _result.setBody_of_water(_tmpBody_of_water);
        final String _tmpState;
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null;
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState);
        }
        _result.setState(_tmpState);
        final String _tmpCountry;
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _tmpCountry = null;
        } else {
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        }
        _result.setCountry(_tmpCountry);
        final String _tmpZip_code;
        if (_cursor.isNull(_cursorIndexOfZipCode)) {
          _tmpZip_code = null;
        } else {
          _tmpZip_code = _cursor.getString(_cursorIndexOfZipCode);
        }
        _result.setZip_code(_tmpZip_code);
        final String _tmpCity;
        if (_cursor.isNull(_cursorIndexOfCity)) {
          _tmpCity = null;
        } else {
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
        }
        _result.setCity(_tmpCity);
        final String _tmpAddress_1;
        if (_cursor.isNull(_cursorIndexOfAddress1)) {
          _tmpAddress_1 = null;
        } else {
          _tmpAddress_1 = _cursor.getString(_cursorIndexOfAddress1);
        }
        _result.setAddress_1(_tmpAddress_1);
        final String _tmpAddress_2;
        if (_cursor.isNull(_cursorIndexOfAddress2)) {
          _tmpAddress_2 = null;
        } else {
          _tmpAddress_2 = _cursor.getString(_cursorIndexOfAddress2);
        }
        _result.setAddress_2(_tmpAddress_2);
        final String _tmpOverview;
        if (_cursor.isNull(_cursorIndexOfOverview)) {
          _tmpOverview = null;
        } else {
          _tmpOverview = _cursor.getString(_cursorIndexOfOverview);
        }
        _result.setOverview(_tmpOverview);
        final String _tmpRules;
        if (_cursor.isNull(_cursorIndexOfRules)) {
          _tmpRules = null;
        } else {
          _tmpRules = _cursor.getString(_cursorIndexOfRules);
        }
        _result.setRules(_tmpRules);
        final String _tmpLogo;
        if (_cursor.isNull(_cursorIndexOfLogo)) {
          _tmpLogo = null;
        } else {
          _tmpLogo = _cursor.getString(_cursorIndexOfLogo);
        }
        _result.setLogo(_tmpLogo);
        final String _tmpLogo_thumbnail;
        if (_cursor.isNull(_cursorIndexOfLogoThumbnail)) {
          _tmpLogo_thumbnail = null;
        } else {
          _tmpLogo_thumbnail = _cursor.getString(_cursorIndexOfLogoThumbnail);
        }
        _result.setLogo_thumbnail(_tmpLogo_thumbnail);
        final String _tmp;
        if (_cursor.isNull(_cursorIndexOfPhotos)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getString(_cursorIndexOfPhotos);
        }
        // JSON-backed columns pass their raw text, or null, to a converter that rebuilds the
        // nested object, so what lands on the Tournament for NULL or malformed text depends on
        // that converter.
        _result.setPhotos(PhotoListConverter.fromJson(_tmp));
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCategories)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfCategories);
        }
        // Categories use the fromJson2 and toJson2 pair, matching bindTournament, so both sides
        // must change together.
        _result.setCategories(CategoryConverter.fromJson2(_tmp_1));
        final String _tmp_2;
        if (_cursor.isNull(_cursorIndexOfDivisions)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(_cursorIndexOfDivisions);
        }
        _result.setDivisions(DivisionConverter.fromJson(_tmp_2));
        final String _tmp_3;
        if (_cursor.isNull(_cursorIndexOfSpecies)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getString(_cursorIndexOfSpecies);
        }
        _result.setSpecies(SpecieListConverter.fromJson(_tmp_3));
        final String _tmpStart_date;
        if (_cursor.isNull(_cursorIndexOfStartDate)) {
          _tmpStart_date = null;
        } else {
          _tmpStart_date = _cursor.getString(_cursorIndexOfStartDate);
        }
        _result.setStart_date(_tmpStart_date);
        final String _tmpEnd_date;
        if (_cursor.isNull(_cursorIndexOfEndDate)) {
          _tmpEnd_date = null;
        } else {
          _tmpEnd_date = _cursor.getString(_cursorIndexOfEndDate);
        }
        _result.setEnd_date(_tmpEnd_date);
        final boolean _tmpPromoted;
        final int _tmp_4;
        // Flags are stored as integers and any non-zero value reads as true; bindTournament writes
        // 1 or 0.
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsPromoted);
        _tmpPromoted = _tmp_4 != 0;
        _result.setPromoted(_tmpPromoted);
        final Long _tmpMax_entry;
        // Nullable integer columns are boxed into Long so a stored NULL stays distinct from 0.
        if (_cursor.isNull(_cursorIndexOfMaxEntry)) {
          _tmpMax_entry = null;
        } else {
          _tmpMax_entry = _cursor.getLong(_cursorIndexOfMaxEntry);
        }
        _result.setMax_entry(_tmpMax_entry);
        final boolean _tmpLate_join;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfLateJoin);
        _tmpLate_join = _tmp_5 != 0;
        _result.setLate_join(_tmpLate_join);
        final boolean _tmpShow_promo_code;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfShowPromoCode);
        _tmpShow_promo_code = _tmp_6 != 0;
        _result.setShow_promo_code(_tmpShow_promo_code);
        final String _tmpMeasurement;
        if (_cursor.isNull(_cursorIndexOfMeasurement)) {
          _tmpMeasurement = null;
        } else {
          _tmpMeasurement = _cursor.getString(_cursorIndexOfMeasurement);
        }
        _result.setMeasurement(_tmpMeasurement);
        final String _tmpApproval_status;
        if (_cursor.isNull(_cursorIndexOfApprovalStatus)) {
          _tmpApproval_status = null;
        } else {
          _tmpApproval_status = _cursor.getString(_cursorIndexOfApprovalStatus);
        }
        _result.setApproval_status(_tmpApproval_status);
        final String _tmp_7;
        if (_cursor.isNull(_cursorIndexOfHost)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(_cursorIndexOfHost);
        }
        _result.setHost(HostConverter.fromJson(_tmp_7));
        final String _tmp_8;
        if (_cursor.isNull(_cursorIndexOfSponsors)) {
          _tmp_8 = null;
        } else {
          _tmp_8 = _cursor.getString(_cursorIndexOfSponsors);
        }
        _result.setSponsors(SponsorListConverter.fromJson(_tmp_8));
        final String _tmp_9;
        if (_cursor.isNull(_cursorIndexOfPrizes)) {
          _tmp_9 = null;
        } else {
          _tmp_9 = _cursor.getString(_cursorIndexOfPrizes);
        }
        _result.setPrizes(PrizeListConverter.fromJson(_tmp_9));
        final String _tmpEntry_fee;
        if (_cursor.isNull(_cursorIndexOfEntryFee)) {
          _tmpEntry_fee = null;
        } else {
          _tmpEntry_fee = _cursor.getString(_cursorIndexOfEntryFee);
        }
        _result.setEntry_fee(_tmpEntry_fee);
        final Long _tmpParticipation_count;
        if (_cursor.isNull(_cursorIndexOfParticipationCount)) {
          _tmpParticipation_count = null;
        } else {
          _tmpParticipation_count = _cursor.getLong(_cursorIndexOfParticipationCount);
        }
        _result.setParticipation_count(_tmpParticipation_count);
        final Long _tmpMaxEntry;
        if (_cursor.isNull(_cursorIndexOfMaxEntry_1)) {
          _tmpMaxEntry = null;
        } else {
          _tmpMaxEntry = _cursor.getLong(_cursorIndexOfMaxEntry_1);
        }
        _result.setMaxEntry(_tmpMaxEntry);
        final String _tmp_10;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmp_10 = null;
        } else {
          _tmp_10 = _cursor.getString(_cursorIndexOfLocation);
        }
        _result.setLocation(LocationConverter.fromJson(_tmp_10));
        final Long _tmpRehost_parent;
        if (_cursor.isNull(_cursorIndexOfRehostParent)) {
          _tmpRehost_parent = null;
        } else {
          _tmpRehost_parent = _cursor.getLong(_cursorIndexOfRehostParent);
        }
        _result.setRehost_parent(_tmpRehost_parent);
        final String _tmpLocationAddress;
        if (_cursor.isNull(_cursorIndexOfLocationAddress)) {
          _tmpLocationAddress = null;
        } else {
          _tmpLocationAddress = _cursor.getString(_cursorIndexOfLocationAddress);
        }
        _result.setLocationAddress(_tmpLocationAddress);
        final TournamentType _tmpTournament_type;
        final String _tmp_11;
        // No isNull check here, yet a NULL still maps to null because stringToTournamentType
        // returns null for null input; unknown text throws instead.
        _tmp_11 = _cursor.getString(_cursorIndexOfTournamentType);
        _tmpTournament_type = stringToTournamentType(_tmp_11);
        _result.setTournament_type(_tmpTournament_type);
        final String _tmpDetailsLink;
        if (_cursor.isNull(_cursorIndexOfDetailsLink)) {
          _tmpDetailsLink = null;
        } else {
          _tmpDetailsLink = _cursor.getString(_cursorIndexOfDetailsLink);
        }
        _result.setDetailsLink(_tmpDetailsLink);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closing the cursor before releasing the statement frees the result set first, and both run
      // even if mapping threw.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData getJoinedTournamentHeaders() {
    // Only tournaments whose id is in joined_tids are returned. not_ended is 1 when end_date is
    // now or later and 0 when earlier, so sorting it descending lists running or upcoming
    // tournaments first; within them unended_start sorts by start_date ascending, while ended rows
    // all get 0 there and are then sorted by ended_end descending. Example: A and B end after now
    // with A starting sooner, C and D ended with C ending later; the order is A, B, C, D. A NULL
    // end_date makes not_ended NULL, which SQLite places after 0 in descending order.
    final String _sql = "\n        SELECT \n        t.id,\n        t.name,\n        t.first_name,\n        t.last_name,\n        t.phone,\n        t.email,\n        t.body_of_water,\n        t.state,\n        t.zip_code,\n        t.city,\n        t.country,\n        t.address_1,\n        t.address_2,\n        t.logo,\n        t.logo_thumbnail,\n        t.start_date,\n        t.end_date,\n        t.promoted,\n        t.participation_count,\n        t.location,\n        t.late_join,\n        t.approval_status,\n        t.tournament_type,\n        t.max_entry,\n        t.entry_fee,\n        t.host,\n        t.categories,\n        t.end_date >= strftime('%Y-%m-%dT%H:%M:%SZ','now') AS not_ended, \n        case when t.end_date >= strftime('%Y-%m-%dT%H:%M:%SZ','now') \n             then start_date else 0 end AS unended_start,\n        case when t.end_date < strftime('%Y-%m-%dT%H:%M:%SZ','now') \n             then end_date else 0 end AS ended_end\n        FROM tournaments t \n        WHERE id IN (SELECT tournamentId FROM joined_tids)\n        ORDER BY not_ended DESC, unended_start, ended_end DESC\n    ";
    // No bind arguments; this pooled statement is held for the LiveData's whole life rather than
    // per run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable re-runs off the main thread whenever tournaments or joined_tids is invalidated
    // while the LiveData is observed, so inserting a joined id or deleting a tournament refreshes
    // the list; false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"tournaments","joined_tids"}, false, new Callable<List<TournamentHeader>>() {
      @Override
      public List<TournamentHeader> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Pre-sized to the row count; an empty result yields an empty list, never null.
          final List<TournamentHeader> _result = new ArrayList<TournamentHeader>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TournamentHeader _item;
            final long id;
            // Columns are read by position, so indexes 0 to 25 must track the SELECT list order
            // exactly; reordering the query without updating them mixes fields without any error.
            id = _cursor.getLong(0);
            final String name;
            if (_cursor.isNull(1)) {
              name = null;
            } else {
              name = _cursor.getString(1);
            }
            final String first_name;
            if (_cursor.isNull(2)) {
              first_name = null;
            } else {
              first_name = _cursor.getString(2);
            }
            final String last_name;
            if (_cursor.isNull(3)) {
              last_name = null;
            } else {
              last_name = _cursor.getString(3);
            }
            final String phone;
            if (_cursor.isNull(4)) {
              phone = null;
            } else {
              phone = _cursor.getString(4);
            }
            final String email;
            if (_cursor.isNull(5)) {
              email = null;
            } else {
              email = _cursor.getString(5);
            }
            final String body_of_water;
            if (_cursor.isNull(6)) {
              body_of_water = null;
            } else {
              body_of_water = _cursor.getString(6);
            }
            final String state;
            if (_cursor.isNull(7)) {
              state = null;
            } else {
              state = _cursor.getString(7);
            }
            final String zip_code;
            if (_cursor.isNull(8)) {
              zip_code = null;
            } else {
              zip_code = _cursor.getString(8);
            }
            final String city;
            if (_cursor.isNull(9)) {
              city = null;
            } else {
              city = _cursor.getString(9);
            }
            final String country;
            if (_cursor.isNull(10)) {
              country = null;
            } else {
              country = _cursor.getString(10);
            }
            final String address_1;
            if (_cursor.isNull(11)) {
              address_1 = null;
            } else {
              address_1 = _cursor.getString(11);
            }
            final String address_2;
            if (_cursor.isNull(12)) {
              address_2 = null;
            } else {
              address_2 = _cursor.getString(12);
            }
            final String logo;
            if (_cursor.isNull(13)) {
              logo = null;
            } else {
              logo = _cursor.getString(13);
            }
            final String logo_thumbnail;
            if (_cursor.isNull(14)) {
              logo_thumbnail = null;
            } else {
              logo_thumbnail = _cursor.getString(14);
            }
            final String start_date;
            if (_cursor.isNull(15)) {
              start_date = null;
            } else {
              start_date = _cursor.getString(15);
            }
            final String end_date;
            if (_cursor.isNull(16)) {
              end_date = null;
            } else {
              end_date = _cursor.getString(16);
            }
            final boolean promoted;
            final int _tmp;
            _tmp = _cursor.getInt(17);
            promoted = _tmp != 0;
            final long participation_count;
            // participation_count goes into a primitive long with no isNull check, while max_entry
            // below keeps NULL as a null Long.
            participation_count = _cursor.getLong(18);
            Location _tmp_1;
            final String _tmp_2;
            if (_cursor.isNull(19)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(19);
            }
            // Location is rebuilt from its JSON text through the same converter findById uses.
            _tmp_1 = LocationConverter.fromJson(_tmp_2);
            final Location location;
            location = _tmp_1;
            final boolean late_join;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(20);
            late_join = _tmp_3 != 0;
            final String approval_status;
            if (_cursor.isNull(21)) {
              approval_status = null;
            } else {
              approval_status = _cursor.getString(21);
            }
            // tournament_type stays raw text here instead of going through stringToTournamentType,
            // so an unknown value does not throw on header reads.
            final String tournament_type;
            if (_cursor.isNull(22)) {
              tournament_type = null;
            } else {
              tournament_type = _cursor.getString(22);
            }
            final Long max_entry;
            if (_cursor.isNull(23)) {
              max_entry = null;
            } else {
              max_entry = _cursor.getLong(23);
            }
            final String entry_fee;
            if (_cursor.isNull(24)) {
              entry_fee = null;
            } else {
              entry_fee = _cursor.getString(24);
            }
            // The constructor takes the first 25 columns, indexes 0 to 24, in query order; host at
            // index 25 is applied afterwards through its setter.
            _item = new TournamentHeader(id,name,first_name,last_name,phone,email,body_of_water,state,zip_code,city,country,address_1,address_2,logo,logo_thumbnail,start_date,end_date,promoted,participation_count,location,late_join,approval_status,tournament_type,max_entry,entry_fee);
            final String _tmpHost;
            if (_cursor.isNull(25)) {
              _tmpHost = null;
            } else {
              _tmpHost = _cursor.getString(25);
            }
            _item.setHost(HostConverter.fromJson(_tmpHost));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is reused on every re-run after an invalidation, so it is handed back to
        // the pool only when the callable itself is garbage-collected.
        _statement.release();
      }
    });
  }

  // Binds a Tournament into the insert's forty positional placeholders in column-list order. Every
  // nullable String and Long is bound as SQL NULL when absent, JSON-backed fields become NULL when
  // their converter returns null, flags become 1 or 0, and tournament_type goes through
  // tournamentTypeToString.
  private void bindTournament(SupportSQLiteStatement statement, Tournament value) {
    // Position 1 is id, the same value bindId uses for deletion.
    statement.bindLong(1, value.getId());
    if (value.getName() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, value.getName());
    }
    if (value.getFirst_name() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, value.getFirst_name());
    }
    if (value.getLast_name() == null) {
      statement.bindNull(4);
    } else {
      statement.bindString(4, value.getLast_name());
    }
    if (value.getPhone() == null) {
      statement.bindNull(5);
    } else {
      statement.bindString(5, value.getPhone());
    }
    if (value.getEmail() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, value.getEmail());
    }
    if (value.getBody_of_water() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, value.getBody_of_water());
    }
    if (value.getState() == null) {
      statement.bindNull(8);
    } else {
      statement.bindString(8, value.getState());
    }
    if (value.getCountry() == null) {
      statement.bindNull(9);
    } else {
      statement.bindString(9, value.getCountry());
    }
    if (value.getZip_code() == null) {
      statement.bindNull(10);
    } else {
      statement.bindString(10, value.getZip_code());
    }
    if (value.getCity() == null) {
      statement.bindNull(11);
    } else {
      statement.bindString(11, value.getCity());
    }
    if (value.getAddress_1() == null) {
      statement.bindNull(12);
    } else {
      statement.bindString(12, value.getAddress_1());
    }
    if (value.getAddress_2() == null) {
      statement.bindNull(13);
    } else {
      statement.bindString(13, value.getAddress_2());
    }
    if (value.getOverview() == null) {
      statement.bindNull(14);
    } else {
      statement.bindString(14, value.getOverview());
    }
    if (value.getRules() == null) {
      statement.bindNull(15);
    } else {
      statement.bindString(15, value.getRules());
    }
    if (value.getLogo() == null) {
      statement.bindNull(16);
    } else {
      statement.bindString(16, value.getLogo());
    }
    if (value.getLogo_thumbnail() == null) {
      statement.bindNull(17);
    } else {
      statement.bindString(17, value.getLogo_thumbnail());
    }
    final String _tmp;
    // Nested values are serialised to JSON text first; the null check applies to the converter's
    // output, not to the original list.
    _tmp = PhotoListConverter.toJson(value.getPhotos());
    if (_tmp == null) {
      statement.bindNull(18);
    } else {
      statement.bindString(18, _tmp);
    }
    final String _tmp_1;
    _tmp_1 = CategoryConverter.toJson2(value.getCategories());
    if (_tmp_1 == null) {
      statement.bindNull(19);
    } else {
      statement.bindString(19, _tmp_1);
    }
    final String _tmp_2;
    _tmp_2 = DivisionConverter.toJson(value.getDivisions());
    if (_tmp_2 == null) {
      statement.bindNull(20);
    } else {
      statement.bindString(20, _tmp_2);
    }
    final String _tmp_3;
    _tmp_3 = SpecieListConverter.toJson(value.getSpecies());
    if (_tmp_3 == null) {
      statement.bindNull(21);
    } else {
      statement.bindString(21, _tmp_3);
    }
    if (value.getStart_date() == null) {
      statement.bindNull(22);
    } else {
      statement.bindString(22, value.getStart_date());
    }
    if (value.getEnd_date() == null) {
      statement.bindNull(23);
    } else {
      statement.bindString(23, value.getEnd_date());
    }
    final int _tmp_4;
    // true is stored as 1 and false as 0; findById reads any non-zero value back as true.
    _tmp_4 = value.getPromoted() ? 1 : 0;
    statement.bindLong(24, _tmp_4);
    if (value.getMax_entry() == null) {
      statement.bindNull(25);
    } else {
      // The Long is unboxed only after the null check, so a missing max_entry is stored as NULL
      // instead of throwing.
      statement.bindLong(25, value.getMax_entry());
    }
    final int _tmp_5;
    _tmp_5 = value.getLate_join() ? 1 : 0;
    statement.bindLong(26, _tmp_5);
    final int _tmp_6;
    _tmp_6 = value.getShow_promo_code() ? 1 : 0;
    statement.bindLong(27, _tmp_6);
    if (value.getMeasurement() == null) {
      statement.bindNull(28);
    } else {
      statement.bindString(28, value.getMeasurement());
    }
    if (value.getApproval_status() == null) {
      statement.bindNull(29);
    } else {
      statement.bindString(29, value.getApproval_status());
    }
    final String _tmp_7;
    _tmp_7 = HostConverter.toJson(value.getHost());
    if (_tmp_7 == null) {
      statement.bindNull(30);
    } else {
      statement.bindString(30, _tmp_7);
    }
    final String _tmp_8;
    _tmp_8 = SponsorListConverter.toJson(value.getSponsors());
    if (_tmp_8 == null) {
      statement.bindNull(31);
    } else {
      statement.bindString(31, _tmp_8);
    }
    final String _tmp_9;
    _tmp_9 = PrizeListConverter.toJson(value.getPrizes());
    if (_tmp_9 == null) {
      statement.bindNull(32);
    } else {
      statement.bindString(32, _tmp_9);
    }
    if (value.getEntry_fee() == null) {
      statement.bindNull(33);
    } else {
      statement.bindString(33, value.getEntry_fee());
    }
    if (value.getParticipation_count() == null) {
      statement.bindNull(34);
    } else {
      statement.bindLong(34, value.getParticipation_count());
    }
    // Position 35 is maxEntry, a column separate from max_entry at position 25.
    if (value.getMaxEntry() == null) {
      statement.bindNull(35);
    } else {
      statement.bindLong(35, value.getMaxEntry());
    }
    final String _tmp_10;
    _tmp_10 = LocationConverter.toJson(value.getLocation());
    if (_tmp_10 == null) {
      statement.bindNull(36);
    } else {
      statement.bindString(36, _tmp_10);
    }
    if (value.getRehost_parent() == null) {
      statement.bindNull(37);
    } else {
      statement.bindLong(37, value.getRehost_parent());
    }
    if (value.getLocationAddress() == null) {
      statement.bindNull(38);
    } else {
      statement.bindString(38, value.getLocationAddress());
    }
    // The null check runs before conversion, so a missing type is stored as NULL while an
    // unrecognised constant throws from tournamentTypeToString.
    if (value.getTournament_type() == null) {
      statement.bindNull(39);
    } else {
      statement.bindString(39, tournamentTypeToString(value.getTournament_type()));
    }
    if (value.getDetailsLink() == null) {
      statement.bindNull(40);
    } else {
      statement.bindString(40, value.getDetailsLink());
    }
  }

  // Fills the DELETE's single placeholder with the id, so deletion matches on id alone.
  private void bindId(SupportSQLiteStatement statement, Tournament value) {
    statement.bindLong(1, value.getId());
  }
}
