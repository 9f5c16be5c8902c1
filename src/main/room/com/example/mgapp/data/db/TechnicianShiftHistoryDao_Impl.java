/*
 * Stores and reads technician shift records in the technician_shift_history SQLite table through
 * Room. The constructor builds one insertion adapter that binds the seven entity fields to an
 * INSERT statement, and insert runs it inside a transaction and returns the row id. Each query
 * method acquires a pooled RoomSQLiteQuery, binds its arguments, looks up column indexes by name
 * once, then maps each cursor row into a TechnicianShiftHistoryEntity. Every query closes its
 * cursor and releases its statement in a finally block, and every method first calls
 * assertNotSuspendingTransaction before touching the database.
 */
package com.example.mgapp.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TechnicianShiftHistoryDao_Impl implements TechnicianShiftHistoryDao {
  /**
   * Database handle shared by every method; it supplies the transactions used by insert and runs
   * all queries.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert. It holds the statement text and the
   * logic that binds an entity to it.
   */
  private final EntityInsertionAdapter<TechnicianShiftHistoryEntity> __insertionAdapterOfTechnicianShiftHistoryEntity;

  public TechnicianShiftHistoryDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTechnicianShiftHistoryEntity = new EntityInsertionAdapter<TechnicianShiftHistoryEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // A zero id becomes NULL through nullif, so SQLite assigns a fresh row id; any other id is
        // stored as given. OR REPLACE makes a conflicting row replace the existing one, as the
        // interface's REPLACE strategy declares.
        return "INSERT OR REPLACE INTO `technician_shift_history` (`id`,`technicianId`,`technicianName`,`technicianEmail`,`shiftStartedAt`,`shiftEndedAt`,`syncId`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TechnicianShiftHistoryEntity entity) {
        // Positions 1 to 7 follow the column order in createQuery: id, technicianId,
        // technicianName, technicianEmail, shiftStartedAt, shiftEndedAt, syncId. Reordering either
        // side puts values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindLong(2, entity.getTechnicianId());
        // Name and email are bound with no null check, so the entity is expected to carry non-null
        // values for them.
        statement.bindString(3, entity.getTechnicianName());
        statement.bindString(4, entity.getTechnicianEmail());
        statement.bindLong(5, entity.getShiftStartedAt());
        statement.bindLong(6, entity.getShiftEndedAt());
        // syncId is the only field given a null check. A null value is written as SQL NULL instead
        // of being passed to bindString.
        if (entity.getSyncId() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSyncId());
        }
      }
    };
  }

  @Override
  public long insert(final TechnicianShiftHistoryEntity shift) {
    __db.assertNotSuspendingTransaction();
    // The insert runs in its own transaction, so the row is committed only once
    // setTransactionSuccessful is reached. If the adapter throws, that call is skipped and
    // endTransaction in finally rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the SQLite row id of the written row. An entity with id 7 replaces any existing
      // row with id 7 and returns 7. An entity with id 0 returns whatever id SQLite assigned.
      final long _result = __insertionAdapterOfTechnicianShiftHistoryEntity.insertAndReturnId(shift);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<TechnicianShiftHistoryEntity> getAll() {
    // Latest-ended shift first. An empty table yields an empty list, not null.
    final String _sql = "SELECT * FROM technician_shift_history ORDER BY shiftEndedAt DESC";
    // Zero bind arguments. The statement comes from a pool and must be released in finally so it
    // can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument means the cursor is used as returned rather than copied first. The null
    // means no cancellation signal is attached.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved by name once rather than per row. getColumnIndexOrThrow fails before
      // any row is read if the table lacks one of the seven columns.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTechnicianId = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianId");
      final int _cursorIndexOfTechnicianName = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianName");
      final int _cursorIndexOfTechnicianEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianEmail");
      final int _cursorIndexOfShiftStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftStartedAt");
      final int _cursorIndexOfShiftEndedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftEndedAt");
      final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
      // Capacity is sized to the row count, so filling the list never grows it.
      final List<TechnicianShiftHistoryEntity> _result = new ArrayList<TechnicianShiftHistoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TechnicianShiftHistoryEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTechnicianId;
        _tmpTechnicianId = _cursor.getLong(_cursorIndexOfTechnicianId);
        final String _tmpTechnicianName;
        _tmpTechnicianName = _cursor.getString(_cursorIndexOfTechnicianName);
        final String _tmpTechnicianEmail;
        _tmpTechnicianEmail = _cursor.getString(_cursorIndexOfTechnicianEmail);
        final long _tmpShiftStartedAt;
        _tmpShiftStartedAt = _cursor.getLong(_cursorIndexOfShiftStartedAt);
        final long _tmpShiftEndedAt;
        _tmpShiftEndedAt = _cursor.getLong(_cursorIndexOfShiftEndedAt);
        final String _tmpSyncId;
        // Only syncId can be NULL in the mapping. The other columns are read directly with getLong
        // or getString.
        if (_cursor.isNull(_cursorIndexOfSyncId)) {
          _tmpSyncId = null;
        } else {
          _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        }
        // Arguments must follow the constructor's parameter order, which matches the column order
        // used for inserts.
        _item = new TechnicianShiftHistoryEntity(_tmpId,_tmpTechnicianId,_tmpTechnicianName,_tmpTechnicianEmail,_tmpShiftStartedAt,_tmpShiftEndedAt,_tmpSyncId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the statement happen even if row mapping throws. This
      // keeps the cursor from leaking and returns the statement to the pool.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public TechnicianShiftHistoryEntity getBySyncId(final String syncId) {
    // LIMIT 1 with no ORDER BY means that, if several rows share a syncId, which one comes back is
    // not determined by this query. Rows whose syncId is NULL never satisfy the = comparison, so
    // they cannot be found here.
    final String _sql = "SELECT * FROM technician_shift_history WHERE syncId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindString(_argIndex, syncId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTechnicianId = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianId");
      final int _cursorIndexOfTechnicianName = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianName");
      final int _cursorIndexOfTechnicianEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianEmail");
      final int _cursorIndexOfShiftStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftStartedAt");
      final int _cursorIndexOfShiftEndedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftEndedAt");
      final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
      final TechnicianShiftHistoryEntity _result;
      // moveToFirst returns false when nothing matched, and the method then returns null rather
      // than throwing.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTechnicianId;
        _tmpTechnicianId = _cursor.getLong(_cursorIndexOfTechnicianId);
        final String _tmpTechnicianName;
        _tmpTechnicianName = _cursor.getString(_cursorIndexOfTechnicianName);
        final String _tmpTechnicianEmail;
        _tmpTechnicianEmail = _cursor.getString(_cursorIndexOfTechnicianEmail);
        final long _tmpShiftStartedAt;
        _tmpShiftStartedAt = _cursor.getLong(_cursorIndexOfShiftStartedAt);
        final long _tmpShiftEndedAt;
        _tmpShiftEndedAt = _cursor.getLong(_cursorIndexOfShiftEndedAt);
        final String _tmpSyncId;
        if (_cursor.isNull(_cursorIndexOfSyncId)) {
          _tmpSyncId = null;
        } else {
          _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        }
        _result = new TechnicianShiftHistoryEntity(_tmpId,_tmpTechnicianId,_tmpTechnicianName,_tmpTechnicianEmail,_tmpShiftStartedAt,_tmpShiftEndedAt,_tmpSyncId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TechnicianShiftHistoryEntity> getByDateRange(final long fromTimestamp,
      final long toTimestamp) {
    // Both bounds are inclusive and apply only to the start time. With from 1000 and to 2000, a
    // shift starting at 2000 is included even if it ended at 5000. A shift starting at 999 is
    // excluded even if it ended at 1500. Results run oldest start first, unlike getAll, which
    // sorts by end time descending.
    final String _sql = "\n"
            + "        SELECT * FROM technician_shift_history \n"
            + "        WHERE shiftStartedAt >= ? AND shiftStartedAt <= ? \n"
            + "        ORDER BY shiftStartedAt ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Binding order follows placeholder order: fromTimestamp fills the >= check, toTimestamp the
    // <= check. If from is greater than to, the result is an empty list.
    _statement.bindLong(_argIndex, fromTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toTimestamp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTechnicianId = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianId");
      final int _cursorIndexOfTechnicianName = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianName");
      final int _cursorIndexOfTechnicianEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianEmail");
      final int _cursorIndexOfShiftStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftStartedAt");
      final int _cursorIndexOfShiftEndedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftEndedAt");
      final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
      final List<TechnicianShiftHistoryEntity> _result = new ArrayList<TechnicianShiftHistoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TechnicianShiftHistoryEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTechnicianId;
        _tmpTechnicianId = _cursor.getLong(_cursorIndexOfTechnicianId);
        final String _tmpTechnicianName;
        _tmpTechnicianName = _cursor.getString(_cursorIndexOfTechnicianName);
        final String _tmpTechnicianEmail;
        _tmpTechnicianEmail = _cursor.getString(_cursorIndexOfTechnicianEmail);
        final long _tmpShiftStartedAt;
        _tmpShiftStartedAt = _cursor.getLong(_cursorIndexOfShiftStartedAt);
        final long _tmpShiftEndedAt;
        _tmpShiftEndedAt = _cursor.getLong(_cursorIndexOfShiftEndedAt);
        final String _tmpSyncId;
        if (_cursor.isNull(_cursorIndexOfSyncId)) {
          _tmpSyncId = null;
        } else {
          _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        }
        _item = new TechnicianShiftHistoryEntity(_tmpId,_tmpTechnicianId,_tmpTechnicianName,_tmpTechnicianEmail,_tmpShiftStartedAt,_tmpShiftEndedAt,_tmpSyncId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TechnicianShiftHistoryEntity> getByTechnicianAndDateRange(final long technicianId,
      final long fromTimestamp, final long toTimestamp) {
    // Same inclusive start-time window and ascending order as getByDateRange, narrowed to one
    // technician.
    final String _sql = "\n"
            + "        SELECT * FROM technician_shift_history \n"
            + "        WHERE shiftStartedAt >= ? AND shiftStartedAt <= ? \n"
            + "        AND technicianId = ?\n"
            + "        ORDER BY shiftStartedAt ASC\n"
            + "    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, fromTimestamp);
    _argIndex = 2;
    _statement.bindLong(_argIndex, toTimestamp);
    _argIndex = 3;
    // technicianId is the method's first parameter but is bound third, because its placeholder
    // comes after the two timestamps in the SQL.
    _statement.bindLong(_argIndex, technicianId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTechnicianId = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianId");
      final int _cursorIndexOfTechnicianName = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianName");
      final int _cursorIndexOfTechnicianEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "technicianEmail");
      final int _cursorIndexOfShiftStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftStartedAt");
      final int _cursorIndexOfShiftEndedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "shiftEndedAt");
      final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
      final List<TechnicianShiftHistoryEntity> _result = new ArrayList<TechnicianShiftHistoryEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final TechnicianShiftHistoryEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpTechnicianId;
        _tmpTechnicianId = _cursor.getLong(_cursorIndexOfTechnicianId);
        final String _tmpTechnicianName;
        _tmpTechnicianName = _cursor.getString(_cursorIndexOfTechnicianName);
        final String _tmpTechnicianEmail;
        _tmpTechnicianEmail = _cursor.getString(_cursorIndexOfTechnicianEmail);
        final long _tmpShiftStartedAt;
        _tmpShiftStartedAt = _cursor.getLong(_cursorIndexOfShiftStartedAt);
        final long _tmpShiftEndedAt;
        _tmpShiftEndedAt = _cursor.getLong(_cursorIndexOfShiftEndedAt);
        final String _tmpSyncId;
        if (_cursor.isNull(_cursorIndexOfSyncId)) {
          _tmpSyncId = null;
        } else {
          _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        }
        _item = new TechnicianShiftHistoryEntity(_tmpId,_tmpTechnicianId,_tmpTechnicianName,_tmpTechnicianEmail,_tmpShiftStartedAt,_tmpShiftEndedAt,_tmpSyncId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns an empty list because every column maps directly to a long or String, so no type
   * converter is needed.
   */
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
