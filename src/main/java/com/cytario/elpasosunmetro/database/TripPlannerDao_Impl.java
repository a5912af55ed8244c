/*
 * Stores TripPlanner trips in the TripPlanner table and reads them back. Each trip's origin and
 * destination AddressTrip, with its nested LatLng, is flattened into four columns each, under the
 * origin_ and dest_ prefixes. The constructor builds one insert, one delete and one update
 * statement adapter around the shared database. insert, delete and update each run their adapter
 * inside a transaction that is rolled back if the statement throws. getAll reads every row and
 * rebuilds the nested objects, turning a group of all-NULL columns back into a null origin,
 * destination or position.
 */
package com.cytario.elpasosunmetro.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.cytario.elpasosunmetro.model.AddressTrip;
import com.cytario.elpasosunmetro.model.LatLng;
import com.cytario.elpasosunmetro.model.TripPlanner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TripPlannerDao_Impl implements TripPlannerDao {
  // Database used by all three adapters and by getAll's query; its transactions wrap each write.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TripPlanner> __insertionAdapterOfTripPlanner;

  private final EntityDeletionOrUpdateAdapter<TripPlanner> __deletionAdapterOfTripPlanner;

  private final EntityDeletionOrUpdateAdapter<TripPlanner> __updateAdapterOfTripPlanner;

  public TripPlannerDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameter 1 goes through nullif, so a trip whose id is 0 is inserted with a NULL id rather
    // than 0. OR ABORT makes a constraint violation throw, and the surrounding transaction then
    // rolls back.
    this.__insertionAdapterOfTripPlanner = new EntityInsertionAdapter<TripPlanner>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `TripPlanner` (`id`,`origin_fullAddress`,`origin_placeId`,`origin_lat`,`origin_lng`,`dest_fullAddress`,`dest_placeId`,`dest_lat`,`dest_lng`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripPlanner value) {
        // Parameters follow the column order of the INSERT. Parameter 1 is the id, 2 to 5 are the
        // origin's address, place id, lat and lng, and 6 to 9 are the same four for the
        // destination.
        stmt.bindLong(1, value.getId());
        final AddressTrip _tmpOrigin = value.getOrigin();
        // A null origin binds NULL into all four origin columns. getAll turns four NULLs back into
        // a null origin, so an origin whose address, place id and position are all null also reads
        // back as null.
        if (_tmpOrigin != null) {
          if (_tmpOrigin.getFullAddress() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpOrigin.getFullAddress());
          }
          if (_tmpOrigin.getPlaceId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpOrigin.getPlaceId());
          }
          final LatLng _tmpLatLng = _tmpOrigin.getLatLng();
          // A missing position binds NULL to both lat and lng, which getAll reads back as a null
          // LatLng.
          if (_tmpLatLng != null) {
            stmt.bindDouble(4, _tmpLatLng.getLat());
            stmt.bindDouble(5, _tmpLatLng.getLng());
          } else {
            stmt.bindNull(4);
            stmt.bindNull(5);
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
        }
        // Destination binding mirrors the origin binding, on parameters 6 to 9.
        final AddressTrip _tmpDestination = value.getDestination();
        if (_tmpDestination != null) {
          if (_tmpDestination.getFullAddress() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpDestination.getFullAddress());
          }
          if (_tmpDestination.getPlaceId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpDestination.getPlaceId());
          }
          final LatLng _tmpLatLng_1 = _tmpDestination.getLatLng();
          if (_tmpLatLng_1 != null) {
            stmt.bindDouble(8, _tmpLatLng_1.getLat());
            stmt.bindDouble(9, _tmpLatLng_1.getLng());
          } else {
            stmt.bindNull(8);
            stmt.bindNull(9);
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
      }
    };
    // Deletes by id alone; no other field of the passed trip is bound.
    this.__deletionAdapterOfTripPlanner = new EntityDeletionOrUpdateAdapter<TripPlanner>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `TripPlanner` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripPlanner value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Binds the same nine values as the insert, plus the id again as parameter 10 for the WHERE
    // clause. The row is therefore matched and rewritten under its current id, and a trip with no
    // matching row changes nothing.
    this.__updateAdapterOfTripPlanner = new EntityDeletionOrUpdateAdapter<TripPlanner>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `TripPlanner` SET `id` = ?,`origin_fullAddress` = ?,`origin_placeId` = ?,`origin_lat` = ?,`origin_lng` = ?,`dest_fullAddress` = ?,`dest_placeId` = ?,`dest_lat` = ?,`dest_lng` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TripPlanner value) {
        stmt.bindLong(1, value.getId());
        final AddressTrip _tmpOrigin = value.getOrigin();
        if (_tmpOrigin != null) {
          if (_tmpOrigin.getFullAddress() == null) {
            stmt.bindNull(2);
          } else {
            stmt.bindString(2, _tmpOrigin.getFullAddress());
          }
          if (_tmpOrigin.getPlaceId() == null) {
            stmt.bindNull(3);
          } else {
            stmt.bindString(3, _tmpOrigin.getPlaceId());
          }
          final LatLng _tmpLatLng = _tmpOrigin.getLatLng();
          if (_tmpLatLng != null) {
            stmt.bindDouble(4, _tmpLatLng.getLat());
            stmt.bindDouble(5, _tmpLatLng.getLng());
          } else {
            stmt.bindNull(4);
            stmt.bindNull(5);
          }
        } else {
          stmt.bindNull(2);
          stmt.bindNull(3);
          stmt.bindNull(4);
          stmt.bindNull(5);
        }
        final AddressTrip _tmpDestination = value.getDestination();
        if (_tmpDestination != null) {
          if (_tmpDestination.getFullAddress() == null) {
            stmt.bindNull(6);
          } else {
            stmt.bindString(6, _tmpDestination.getFullAddress());
          }
          if (_tmpDestination.getPlaceId() == null) {
            stmt.bindNull(7);
          } else {
            stmt.bindString(7, _tmpDestination.getPlaceId());
          }
          final LatLng _tmpLatLng_1 = _tmpDestination.getLatLng();
          if (_tmpLatLng_1 != null) {
            stmt.bindDouble(8, _tmpLatLng_1.getLat());
            stmt.bindDouble(9, _tmpLatLng_1.getLng());
          } else {
            stmt.bindNull(8);
            stmt.bindNull(9);
          }
        } else {
          stmt.bindNull(6);
          stmt.bindNull(7);
          stmt.bindNull(8);
          stmt.bindNull(9);
        }
        stmt.bindLong(10, value.getId());
      }
    };
  }

  @Override
  public void insert(final TripPlanner tripPlanner) {
    // Room throws here if the call is made inside a suspending transaction, before any transaction
    // is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfTripPlanner.insert(tripPlanner);
      // Marks the transaction to commit; if insert throws, this is skipped and endTransaction
      // rolls the write back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TripPlanner tripPlanner) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle runs the bound DELETE; the count of affected rows it returns is not used.
      __deletionAdapterOfTripPlanner.handle(tripPlanner);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TripPlanner tripPlanner) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfTripPlanner.handle(tripPlanner);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TripPlanner> getAll() {
    // The query takes no arguments, so the statement is acquired with 0 bind slots and nothing is
    // bound.
    final String _sql = "SELECT * FROM TripPlanner";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query without a cancellation signal; the finally block closes the cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each column index is looked up once before the loop, and the lookup throws if the column
      // is missing from the result.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfFullAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_fullAddress");
      final int _cursorIndexOfPlaceId = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_placeId");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "origin_lng");
      final int _cursorIndexOfFullAddress_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_fullAddress");
      final int _cursorIndexOfPlaceId_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_placeId");
      final int _cursorIndexOfLat_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_lat");
      final int _cursorIndexOfLng_1 = CursorUtil.getColumnIndexOrThrow(_cursor, "dest_lng");
      // The list is pre-sized to the row count; a table with no rows gives an empty list, not
      // null.
      final List<TripPlanner> _result = new ArrayList<TripPlanner>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TripPlanner _item;
        final AddressTrip _tmpOrigin;
        // The origin is null only when all four origin columns are NULL. Any single non-NULL
        // column yields an AddressTrip whose other fields may still be null.
        if (!(_cursor.isNull(_cursorIndexOfFullAddress) && _cursor.isNull(_cursorIndexOfPlaceId) && _cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLng))) {
          final String _tmpFullAddress;
          if (_cursor.isNull(_cursorIndexOfFullAddress)) {
            _tmpFullAddress = null;
          } else {
            _tmpFullAddress = _cursor.getString(_cursorIndexOfFullAddress);
          }
          final String _tmpPlaceId;
          if (_cursor.isNull(_cursorIndexOfPlaceId)) {
            _tmpPlaceId = null;
          } else {
            _tmpPlaceId = _cursor.getString(_cursorIndexOfPlaceId);
          }
          final LatLng _tmpLatLng;
          // The LatLng is null only when both coordinates are NULL; if just one is NULL, a LatLng
          // is still built from both columns.
          if (_cursor.isNull(_cursorIndexOfLat) && _cursor.isNull(_cursorIndexOfLng)) {
            _tmpLatLng = null;
          } else {
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _tmpLatLng = new LatLng(_tmpLat,_tmpLng);
          }
          _tmpOrigin = new AddressTrip(_tmpLatLng,_tmpFullAddress,_tmpPlaceId);
        } else  {
          _tmpOrigin = null;
        }
        final AddressTrip _tmpDestination;
        // Same rule as for the origin, applied to the dest_ columns.
        if (!(_cursor.isNull(_cursorIndexOfFullAddress_1) && _cursor.isNull(_cursorIndexOfPlaceId_1) && _cursor.isNull(_cursorIndexOfLat_1) && _cursor.isNull(_cursorIndexOfLng_1))) {
          final String _tmpFullAddress_1;
          if (_cursor.isNull(_cursorIndexOfFullAddress_1)) {
            _tmpFullAddress_1 = null;
          } else {
            _tmpFullAddress_1 = _cursor.getString(_cursorIndexOfFullAddress_1);
          }
          final String _tmpPlaceId_1;
          if (_cursor.isNull(_cursorIndexOfPlaceId_1)) {
            _tmpPlaceId_1 = null;
          } else {
            _tmpPlaceId_1 = _cursor.getString(_cursorIndexOfPlaceId_1);
          }
          final LatLng _tmpLatLng_1;
          if (_cursor.isNull(_cursorIndexOfLat_1) && _cursor.isNull(_cursorIndexOfLng_1)) {
            _tmpLatLng_1 = null;
          } else {
            final double _tmpLat_1;
            _tmpLat_1 = _cursor.getDouble(_cursorIndexOfLat_1);
            final double _tmpLng_1;
            _tmpLng_1 = _cursor.getDouble(_cursorIndexOfLng_1);
            _tmpLatLng_1 = new LatLng(_tmpLat_1,_tmpLng_1);
          }
          _tmpDestination = new AddressTrip(_tmpLatLng_1,_tmpFullAddress_1,_tmpPlaceId_1);
        } else  {
          _tmpDestination = null;
        }
        // The constructor takes only origin and destination, so the id read from the row is
        // applied afterwards through setId.
        _item = new TripPlanner(_tmpOrigin,_tmpDestination);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.setId(_tmpId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor and returns the statement to Room's pool, even when mapping a row
      // throws.
      _cursor.close();
      _statement.release();
    }
  }

  // The entity needs no type converters, so the list is empty.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
