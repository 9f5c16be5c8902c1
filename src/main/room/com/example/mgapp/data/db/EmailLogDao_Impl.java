/*
 * Stores and reads email send records in the `email_logs` table through Room, over one shared
 * RoomDatabase. The constructor builds three reusable write objects: an insert adapter, a
 * delete-by-id adapter and a clear-all statement. Each write method runs one of them inside a
 * transaction on `__db`. Each read method acquires a pooled RoomSQLiteQuery, binds its arguments,
 * opens a cursor with DBUtil.query and maps every row by column name into an EmailLogEntity, then
 * closes the cursor and releases the query in a finally block. Every method first calls
 * assertNotSuspendingTransaction, the Room check against making these blocking calls inside a
 * suspending transaction.
 */
package com.example.mgapp.data.db;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EmailLogDao_Impl implements EmailLogDao {
  // Shared database handle; every adapter, statement, query and transaction in this class runs
  // against it.
  private final RoomDatabase __db;
  // Built once and reused by every insert call, so the SQL text is compiled only once.
  private final EntityInsertionAdapter<EmailLogEntity> __insertionAdapterOfEmailLogEntity;
  // Delete adapter keyed only on the primary key `id`; no other entity field affects which row
  // goes.
  private final EntityDeletionOrUpdateAdapter<EmailLogEntity> __deletionAdapterOfEmailLogEntity;
  // Clear-all statement shared across calls; deleteAll acquires it and must release it after each
  // use.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public EmailLogDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmailLogEntity = new EntityInsertionAdapter<EmailLogEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // `nullif(?, 0)` turns an id of 0 into NULL, so SQLite picks the next rowid: an entity
        // built with id 0 gets a fresh key, while a nonzero id is stored as given. With OR ABORT,
        // a nonzero id that already exists fails the statement with a constraint error instead of
        // replacing the row.
        return "INSERT OR ABORT INTO `email_logs` (`id`,`type`,`recipientEmail`,`recipientName`,`subject`,`documentId`,`documentNumber`,`amount`,`sentBy`,`sentAt`,`status`,`errorMessage`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EmailLogEntity entity) {
        // Bind positions 1 to 12 follow the column list in createQuery exactly. Reordering either
        // one without the other writes values into the wrong columns.
        statement.bindLong(1, entity.getId());
        statement.bindString(2, entity.getType());
        statement.bindString(3, entity.getRecipientEmail());
        statement.bindString(4, entity.getRecipientName());
        statement.bindString(5, entity.getSubject());
        statement.bindLong(6, entity.getDocumentId());
        statement.bindString(7, entity.getDocumentNumber());
        // The amount is written as an SQLite REAL and read back with getDouble in the queries
        // below.
        statement.bindDouble(8, entity.getAmount());
        statement.bindString(9, entity.getSentBy());
        // sentAt is written as an integer, and every list query sorts on it with the largest value
        // first.
        statement.bindLong(10, entity.getSentAt());
        statement.bindString(11, entity.getStatus());
        statement.bindString(12, entity.getErrorMessage());
      }
    };
    this.__deletionAdapterOfEmailLogEntity = new EntityDeletionOrUpdateAdapter<EmailLogEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // Only the id decides the match, so a stale entity with outdated fields still deletes the
        // current row.
        return "DELETE FROM `email_logs` WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final EmailLogEntity entity) {
        // The single placeholder takes the entity's id; the entity's other fields are never read
        // here.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // No WHERE clause, so every row in email_logs is removed.
        final String _query = "DELETE FROM email_logs";
        return _query;
      }
    };
  }

  @Override
  public long insert(final EmailLogEntity emailLog) {
    __db.assertNotSuspendingTransaction();
    // The transaction makes the insert atomic. Without setTransactionSuccessful before
    // endTransaction, endTransaction rolls the insert back.
    __db.beginTransaction();
    try {
      // Returns the rowid of the new row. For an entity passed with id 0, that is the key SQLite
      // just assigned.
      final long _result = __insertionAdapterOfEmailLogEntity.insertAndReturnId(emailLog);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final EmailLogEntity emailLog) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes the row whose id matches. If no row matches, nothing changes and no error is
      // raised; the affected-row count is discarded.
      __deletionAdapterOfEmailLogEntity.handle(emailLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired outside the transaction, and the outer finally releases it even
    // when the transaction or delete throws, so it always goes back for reuse.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // Runs the DELETE; the number of removed rows is not returned to the caller.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<EmailLogEntity> getAll() {
    // Newest records come first. Rows with equal sentAt values come back in no guaranteed order.
    final String _sql = "SELECT * FROM email_logs ORDER BY sentAt DESC";
    // Takes a pooled query object with zero bind arguments; the finally block must release it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal, so it blocks until the cursor is ready.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the column order of
      // `SELECT *` does not matter. A column missing from the table makes getColumnIndexOrThrow
      // throw.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRecipientEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientEmail");
      final int _cursorIndexOfRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientName");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfSentBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sentBy");
      final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAt");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      // Sized from the row count. An empty table yields an empty list, never null.
      final List<EmailLogEntity> _result = new ArrayList<EmailLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EmailLogEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpRecipientEmail;
        _tmpRecipientEmail = _cursor.getString(_cursorIndexOfRecipientEmail);
        final String _tmpRecipientName;
        _tmpRecipientName = _cursor.getString(_cursorIndexOfRecipientName);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpDocumentNumber;
        _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        final String _tmpSentBy;
        _tmpSentBy = _cursor.getString(_cursorIndexOfSentBy);
        final long _tmpSentAt;
        _tmpSentAt = _cursor.getLong(_cursorIndexOfSentAt);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpErrorMessage;
        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        // The arguments must follow the EmailLogEntity constructor's parameter order; swapping two
        // String fields would compile but mislabel data.
        _item = new EmailLogEntity(_tmpId,_tmpType,_tmpRecipientEmail,_tmpRecipientName,_tmpSubject,_tmpDocumentId,_tmpDocumentNumber,_tmpAmount,_tmpSentBy,_tmpSentAt,_tmpStatus,_tmpErrorMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool, and both happen even
      // if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EmailLogEntity> getByType(final String type) {
    // Exact equality on type; under SQLite's default binary collation the comparison is
    // case-sensitive.
    final String _sql = "SELECT * FROM email_logs WHERE type = ? ORDER BY sentAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The type is bound as a parameter rather than concatenated into the SQL, so quotes inside it
    // cannot alter the statement.
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRecipientEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientEmail");
      final int _cursorIndexOfRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientName");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfSentBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sentBy");
      final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAt");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      // No matching rows gives an empty list, not null.
      final List<EmailLogEntity> _result = new ArrayList<EmailLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EmailLogEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpRecipientEmail;
        _tmpRecipientEmail = _cursor.getString(_cursorIndexOfRecipientEmail);
        final String _tmpRecipientName;
        _tmpRecipientName = _cursor.getString(_cursorIndexOfRecipientName);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpDocumentNumber;
        _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        final String _tmpSentBy;
        _tmpSentBy = _cursor.getString(_cursorIndexOfSentBy);
        final long _tmpSentAt;
        _tmpSentAt = _cursor.getLong(_cursorIndexOfSentAt);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpErrorMessage;
        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _item = new EmailLogEntity(_tmpId,_tmpType,_tmpRecipientEmail,_tmpRecipientName,_tmpSubject,_tmpDocumentId,_tmpDocumentNumber,_tmpAmount,_tmpSentBy,_tmpSentAt,_tmpStatus,_tmpErrorMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<EmailLogEntity> getByRecipientEmail(final String email) {
    // Exact match on recipientEmail. For example, an address stored in lowercase is not found when
    // searched with different capitalization.
    final String _sql = "SELECT * FROM email_logs WHERE recipientEmail = ? ORDER BY sentAt DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The single placeholder takes the email argument at index 1.
    _statement.bindString(_argIndex, email);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRecipientEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientEmail");
      final int _cursorIndexOfRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientName");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfSentBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sentBy");
      final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAt");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      // Same column-to-field mapping as getAll, applied only to rows for this recipient.
      final List<EmailLogEntity> _result = new ArrayList<EmailLogEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final EmailLogEntity _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpRecipientEmail;
        _tmpRecipientEmail = _cursor.getString(_cursorIndexOfRecipientEmail);
        final String _tmpRecipientName;
        _tmpRecipientName = _cursor.getString(_cursorIndexOfRecipientName);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpDocumentNumber;
        _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        final String _tmpSentBy;
        _tmpSentBy = _cursor.getString(_cursorIndexOfSentBy);
        final long _tmpSentAt;
        _tmpSentAt = _cursor.getLong(_cursorIndexOfSentAt);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpErrorMessage;
        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _item = new EmailLogEntity(_tmpId,_tmpType,_tmpRecipientEmail,_tmpRecipientName,_tmpSubject,_tmpDocumentId,_tmpDocumentNumber,_tmpAmount,_tmpSentBy,_tmpSentAt,_tmpStatus,_tmpErrorMessage);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public EmailLogEntity getByDocumentId(final long documentId, final String type) {
    // Both conditions must hold. LIMIT 1 with no ORDER BY means that when several logs share a
    // documentId and type, which one comes back is not fixed.
    final String _sql = "SELECT * FROM email_logs WHERE documentId = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Index 1 is documentId and index 2 is type, matching the order of the placeholders in the
    // SQL.
    _statement.bindLong(_argIndex, documentId);
    _argIndex = 2;
    _statement.bindString(_argIndex, type);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRecipientEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientEmail");
      final int _cursorIndexOfRecipientName = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientName");
      final int _cursorIndexOfSubject = CursorUtil.getColumnIndexOrThrow(_cursor, "subject");
      final int _cursorIndexOfDocumentId = CursorUtil.getColumnIndexOrThrow(_cursor, "documentId");
      final int _cursorIndexOfDocumentNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "documentNumber");
      final int _cursorIndexOfAmount = CursorUtil.getColumnIndexOrThrow(_cursor, "amount");
      final int _cursorIndexOfSentBy = CursorUtil.getColumnIndexOrThrow(_cursor, "sentBy");
      final int _cursorIndexOfSentAt = CursorUtil.getColumnIndexOrThrow(_cursor, "sentAt");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfErrorMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMessage");
      // Holds either the mapped first row or null. Each path assigns it exactly once, since it is
      // final.
      final EmailLogEntity _result;
      // moveToFirst returns false when the query matched no row, which leads to the null result
      // below.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        final String _tmpRecipientEmail;
        _tmpRecipientEmail = _cursor.getString(_cursorIndexOfRecipientEmail);
        final String _tmpRecipientName;
        _tmpRecipientName = _cursor.getString(_cursorIndexOfRecipientName);
        final String _tmpSubject;
        _tmpSubject = _cursor.getString(_cursorIndexOfSubject);
        final long _tmpDocumentId;
        _tmpDocumentId = _cursor.getLong(_cursorIndexOfDocumentId);
        final String _tmpDocumentNumber;
        _tmpDocumentNumber = _cursor.getString(_cursorIndexOfDocumentNumber);
        final double _tmpAmount;
        _tmpAmount = _cursor.getDouble(_cursorIndexOfAmount);
        final String _tmpSentBy;
        _tmpSentBy = _cursor.getString(_cursorIndexOfSentBy);
        final long _tmpSentAt;
        _tmpSentAt = _cursor.getLong(_cursorIndexOfSentAt);
        final String _tmpStatus;
        _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        final String _tmpErrorMessage;
        _tmpErrorMessage = _cursor.getString(_cursorIndexOfErrorMessage);
        _result = new EmailLogEntity(_tmpId,_tmpType,_tmpRecipientEmail,_tmpRecipientName,_tmpSubject,_tmpDocumentId,_tmpDocumentNumber,_tmpAmount,_tmpSentBy,_tmpSentAt,_tmpStatus,_tmpErrorMessage);
      } else {
        // Callers get null, not an exception, when there is no log for this document and type, so
        // they must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Reports the type converters this DAO depends on.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // The list is empty because every column maps directly to a long, double or String.
    return Collections.emptyList();
  }
}
