/*
 * Stores and loads TackleRigPlanEntity rows in the tackle_rig_plans table through Room. Each
 * method hands its result back through a Kotlin Continuation. Every write runs through
 * CoroutinesRoom.execute inside its own database transaction. Whole-row inserts and updates bind
 * all 22 columns through adapters, while the narrow updates reuse shared statements in a fixed
 * order: acquire, bind, execute, release. Reads take a pooled RoomSQLiteQuery, look up column
 * indexes once, rebuild entities through the 22-argument constructor, and close the cursor and
 * release the query in a finally block. Every statement holder is built once in the constructor,
 * and all of them share the one RoomDatabase.
 */
package com.example.androidemptyproject.data.local;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.CoroutinesRoom;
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
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Implements TackleRigPlanDao against a single RoomDatabase. The instance holds no row data, only
 * reusable statement helpers, so one instance serves every call made on it.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TackleRigPlanDao_Impl implements TackleRigPlanDao {
  // Database that every adapter and shared statement is bound to. It also supplies the begin,
  // mark-successful and end calls that wrap each write.
  private final RoomDatabase __db;

  // Builds the INSERT OR REPLACE text and binds all 22 columns from an entity. Only insert uses
  // it.
  private final EntityInsertionAdapter<TackleRigPlanEntity> __insertionAdapterOfTackleRigPlanEntity;

  // Binds all 22 columns and then the id again for the WHERE clause. Only update uses it.
  private final EntityDeletionOrUpdateAdapter<TackleRigPlanEntity> __updateAdapterOfTackleRigPlanEntity;

  // Each shared statement holds one fixed SQL text. acquire hands out a compiled statement, and
  // release gives it back so the next call can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Sets syncState and syncReceiptId together for one id, and either may be bound as NULL.
  private final SharedSQLiteStatement __preparedStmtOfUpdateSyncState;

  // Overwrites useCount, breakCount and totalCaughtKg for one id with the values passed. It does
  // not add to the stored values.
  private final SharedSQLiteStatement __preparedStmtOfUpdateCombatStats;

  // Writes only wearPct, so every other column of the row keeps its stored value.
  private final SharedSQLiteStatement __preparedStmtOfUpdateWearPct;

  // Same shape as the combat-stats statement but leaves totalCaughtKg untouched.
  private final SharedSQLiteStatement __preparedStmtOfUpdateUsageStats;

  // Creates the two adapters and five shared statements up front. None compiles SQL here, because
  // each createQuery is only asked for when its statement is first acquired.
  public TackleRigPlanDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTackleRigPlanEntity = new EntityInsertionAdapter<TackleRigPlanEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, letting SQLite assign the key for a new row. Any
        // other id is kept, and OR REPLACE then replaces a row that clashes on that id or on
        // another unique constraint. Example: id 0 adds a fresh row, while id 7 overwrites the
        // stored row 7 if there is one.
        return "INSERT OR REPLACE INTO `tackle_rig_plans` (`id`,`title`,`targetSpecies`,`targetWeightKg`,`obstacleLevel`,`rodAction`,`seasonActivity`,`mainLineNo`,`subLineNo`,`hookSpec`,`floatLeadRangeG`,`safetyMarginPct`,`cutProtectionRatio`,`warningLevel`,`warningNote`,`useCount`,`breakCount`,`wearPct`,`totalCaughtKg`,`syncState`,`syncReceiptId`,`createdAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TackleRigPlanEntity entity) {
        // Placeholder positions follow the column list in createQuery one for one, so adding or
        // reordering a column means changing both the SQL and these bind calls together.
        statement.bindLong(1, entity.getId());
        // Nullable text fields are bound as SQL NULL instead of being passed to bindString, which
        // does not accept a null value.
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getTargetSpecies() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTargetSpecies());
        }
        // Numeric fields are primitives and are bound directly, with no null check needed.
        statement.bindDouble(4, entity.getTargetWeightKg());
        if (entity.getObstacleLevel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getObstacleLevel());
        }
        if (entity.getRodAction() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRodAction());
        }
        if (entity.getSeasonActivity() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSeasonActivity());
        }
        statement.bindDouble(8, entity.getMainLineNo());
        statement.bindDouble(9, entity.getSubLineNo());
        if (entity.getHookSpec() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getHookSpec());
        }
        if (entity.getFloatLeadRangeG() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFloatLeadRangeG());
        }
        // safetyMarginPct is an int widened to long for bindLong, while cutProtectionRatio keeps
        // its double precision through bindDouble.
        statement.bindLong(12, entity.getSafetyMarginPct());
        statement.bindDouble(13, entity.getCutProtectionRatio());
        if (entity.getWarningLevel() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getWarningLevel());
        }
        if (entity.getWarningNote() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getWarningNote());
        }
        statement.bindLong(16, entity.getUseCount());
        statement.bindLong(17, entity.getBreakCount());
        statement.bindLong(18, entity.getWearPct());
        statement.bindDouble(19, entity.getTotalCaughtKg());
        if (entity.getSyncState() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSyncState());
        }
        if (entity.getSyncReceiptId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSyncReceiptId());
        }
        // createdAt is stored exactly as given. getAll orders rows by this value, largest first.
        statement.bindLong(22, entity.getCreatedAt());
      }
    };
    this.__updateAdapterOfTackleRigPlanEntity = new EntityDeletionOrUpdateAdapter<TackleRigPlanEntity>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        // On a constraint failure, OR ABORT undoes this statement and throws. The row is matched
        // by the id bound last, and the SET list writes that same id back. If no row has that id,
        // nothing changes and no error is raised.
        return "UPDATE OR ABORT `tackle_rig_plans` SET `id` = ?,`title` = ?,`targetSpecies` = ?,`targetWeightKg` = ?,`obstacleLevel` = ?,`rodAction` = ?,`seasonActivity` = ?,`mainLineNo` = ?,`subLineNo` = ?,`hookSpec` = ?,`floatLeadRangeG` = ?,`safetyMarginPct` = ?,`cutProtectionRatio` = ?,`warningLevel` = ?,`warningNote` = ?,`useCount` = ?,`breakCount` = ?,`wearPct` = ?,`totalCaughtKg` = ?,`syncState` = ?,`syncReceiptId` = ?,`createdAt` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final TackleRigPlanEntity entity) {
        // Positions 1 to 22 mirror the insert binding, and position 23 is the id for the WHERE
        // clause.
        statement.bindLong(1, entity.getId());
        if (entity.getTitle() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getTitle());
        }
        if (entity.getTargetSpecies() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getTargetSpecies());
        }
        statement.bindDouble(4, entity.getTargetWeightKg());
        if (entity.getObstacleLevel() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getObstacleLevel());
        }
        if (entity.getRodAction() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getRodAction());
        }
        if (entity.getSeasonActivity() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getSeasonActivity());
        }
        statement.bindDouble(8, entity.getMainLineNo());
        statement.bindDouble(9, entity.getSubLineNo());
        if (entity.getHookSpec() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getHookSpec());
        }
        if (entity.getFloatLeadRangeG() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getFloatLeadRangeG());
        }
        statement.bindLong(12, entity.getSafetyMarginPct());
        statement.bindDouble(13, entity.getCutProtectionRatio());
        if (entity.getWarningLevel() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getWarningLevel());
        }
        if (entity.getWarningNote() == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.getWarningNote());
        }
        statement.bindLong(16, entity.getUseCount());
        statement.bindLong(17, entity.getBreakCount());
        statement.bindLong(18, entity.getWearPct());
        statement.bindDouble(19, entity.getTotalCaughtKg());
        if (entity.getSyncState() == null) {
          statement.bindNull(20);
        } else {
          statement.bindString(20, entity.getSyncState());
        }
        if (entity.getSyncReceiptId() == null) {
          statement.bindNull(21);
        } else {
          statement.bindString(21, entity.getSyncReceiptId());
        }
        statement.bindLong(22, entity.getCreatedAt());
        // This is the same id as position 1, so this update never moves a row to a different key.
        statement.bindLong(23, entity.getId());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Deleting an id that is not stored affects zero rows and is not an error.
        final String _query = "DELETE FROM tackle_rig_plans WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSyncState = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE tackle_rig_plans SET syncState = ?, syncReceiptId = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateCombatStats = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE tackle_rig_plans SET useCount = ?, breakCount = ?, totalCaughtKg = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateWearPct = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE tackle_rig_plans SET wearPct = ? WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateUsageStats = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "UPDATE tackle_rig_plans SET useCount = ?, breakCount = ? WHERE id = ?";
        return _query;
      }
    };
  }

  // Passing true makes CoroutinesRoom.execute run the Callable on Room's transaction dispatcher.
  // The explicit begin and end pair makes the write atomic, and setTransactionSuccessful must run
  // before endTransaction or the insert is rolled back. The call resolves to the rowid from
  // insertAndReturnId.
  @Override
  public Object insert(final TackleRigPlanEntity plan, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      @NonNull
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // insertAndReturnId returns the rowid SQLite reports for the written row, so for an id
          // of 0 this is the newly assigned key.
          final Long _result = __insertionAdapterOfTackleRigPlanEntity.insertAndReturnId(plan);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          // endTransaction runs even if the insert throws, so a failure is rolled back and the
          // exception reaches the calling coroutine.
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Resolves to Unit. The adapter's handle returns an affected-row count that is not used here, so
  // a plan whose id is not stored changes nothing and the caller is not told.
  @Override
  public Object update(final TackleRigPlanEntity plan, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // handle binds the entity and runs the UPDATE once. If OR ABORT throws here,
          // setTransactionSuccessful is skipped and the transaction rolls back.
          __updateAdapterOfTackleRigPlanEntity.handle(plan);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  // Binds the id before the transaction opens. The outer finally releases the statement back to
  // its shared holder whether the delete succeeds or throws.
  @Override
  public Object delete(final long id, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        // If the shared compiled statement is already in use, acquire can hand back a freshly
        // compiled one instead.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDelete.release(_stmt);
        }
      }
    }, $completion);
  }

  // Writes both sync columns in one statement inside one transaction, so a reader never sees one
  // changed without the other. A null for either argument stores NULL. Example: a receiptId of
  // null for id 5 clears row 5's receipt while setting its state.
  @Override
  public Object updateSyncState(final long id, final String syncState, final String receiptId,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSyncState.acquire();
        int _argIndex = 1;
        if (syncState == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, syncState);
        }
        // _argIndex is set to fixed positions instead of being incremented, matching the three
        // placeholders in the SQL from left to right.
        _argIndex = 2;
        if (receiptId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, receiptId);
        }
        _argIndex = 3;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateSyncState.release(_stmt);
        }
      }
    }, $completion);
  }

  // The values replace the stored counters outright. To record one more use, a caller passes the
  // new total: a stored useCount of 3 plus one use is passed as 4.
  @Override
  public Object updateCombatStats(final long id, final int useCount, final int breakCount,
      final double totalCaughtKg, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateCombatStats.acquire();
        int _argIndex = 1;
        // The ints are widened to long by bindLong, and totalCaughtKg keeps its double precision
        // through bindDouble.
        _stmt.bindLong(_argIndex, useCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, breakCount);
        _argIndex = 3;
        _stmt.bindDouble(_argIndex, totalCaughtKg);
        _argIndex = 4;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateCombatStats.release(_stmt);
        }
      }
    }, $completion);
  }

  // Stores wearPct exactly as given. No range is checked here, so whatever int arrives is written.
  @Override
  public Object updateWearPct(final long id, final int wearPct,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateWearPct.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, wearPct);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateWearPct.release(_stmt);
        }
      }
    }, $completion);
  }

  // Updates the two counters but keeps totalCaughtKg, which is the only difference from
  // updateCombatStats. Both counters are absolute values, as there.
  @Override
  public Object updateUsageStats(final long id, final int useCount, final int breakCount,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      @NonNull
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateUsageStats.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, useCount);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, breakCount);
        _argIndex = 3;
        // The id is bound last, at position 3, to match the WHERE clause.
        _stmt.bindLong(_argIndex, id);
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfUpdateUsageStats.release(_stmt);
        }
      }
    }, $completion);
  }

  // This read runs with inTransaction false and a cancellation signal passed to
  // CoroutinesRoom.execute. The pooled query is acquired before execute and released only in the
  // Callable's finally block.
  @Override
  public Object getAll(@NonNull final Continuation<? super List<TackleRigPlanEntity>> $completion) {
    // Newest createdAt comes first. Rows with equal createdAt come back in an order SQLite does
    // not fix.
    final String _sql = "SELECT * FROM tackle_rig_plans ORDER BY createdAt DESC";
    // Acquired with 0 arguments because the SQL has no placeholders. The pooled object must be
    // released exactly once, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<TackleRigPlanEntity>>() {
      @Override
      @NonNull
      public List<TackleRigPlanEntity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up by name once, before the loop, so the column order of
          // SELECT * does not matter. getColumnIndexOrThrow throws if a named column is absent
          // from the result.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTargetSpecies = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSpecies");
          final int _cursorIndexOfTargetWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "targetWeightKg");
          final int _cursorIndexOfObstacleLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "obstacleLevel");
          final int _cursorIndexOfRodAction = CursorUtil.getColumnIndexOrThrow(_cursor, "rodAction");
          final int _cursorIndexOfSeasonActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonActivity");
          final int _cursorIndexOfMainLineNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mainLineNo");
          final int _cursorIndexOfSubLineNo = CursorUtil.getColumnIndexOrThrow(_cursor, "subLineNo");
          final int _cursorIndexOfHookSpec = CursorUtil.getColumnIndexOrThrow(_cursor, "hookSpec");
          final int _cursorIndexOfFloatLeadRangeG = CursorUtil.getColumnIndexOrThrow(_cursor, "floatLeadRangeG");
          final int _cursorIndexOfSafetyMarginPct = CursorUtil.getColumnIndexOrThrow(_cursor, "safetyMarginPct");
          final int _cursorIndexOfCutProtectionRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "cutProtectionRatio");
          final int _cursorIndexOfWarningLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "warningLevel");
          final int _cursorIndexOfWarningNote = CursorUtil.getColumnIndexOrThrow(_cursor, "warningNote");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "useCount");
          final int _cursorIndexOfBreakCount = CursorUtil.getColumnIndexOrThrow(_cursor, "breakCount");
          final int _cursorIndexOfWearPct = CursorUtil.getColumnIndexOrThrow(_cursor, "wearPct");
          final int _cursorIndexOfTotalCaughtKg = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCaughtKg");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          // Sized from getCount so the list never has to grow. An empty table gives an empty list,
          // never null.
          final List<TackleRigPlanEntity> _result = new ArrayList<TackleRigPlanEntity>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final TackleRigPlanEntity _item;
            final long _tmpId;
            // Primitive columns are read with no null check, so a NULL stored in one comes back as
            // 0 from the cursor.
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            // Text columns are checked with isNull first, so a SQL NULL becomes a Java null in the
            // entity.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTargetSpecies;
            if (_cursor.isNull(_cursorIndexOfTargetSpecies)) {
              _tmpTargetSpecies = null;
            } else {
              _tmpTargetSpecies = _cursor.getString(_cursorIndexOfTargetSpecies);
            }
            final double _tmpTargetWeightKg;
            _tmpTargetWeightKg = _cursor.getDouble(_cursorIndexOfTargetWeightKg);
            final String _tmpObstacleLevel;
            if (_cursor.isNull(_cursorIndexOfObstacleLevel)) {
              _tmpObstacleLevel = null;
            } else {
              _tmpObstacleLevel = _cursor.getString(_cursorIndexOfObstacleLevel);
            }
            final String _tmpRodAction;
            if (_cursor.isNull(_cursorIndexOfRodAction)) {
              _tmpRodAction = null;
            } else {
              _tmpRodAction = _cursor.getString(_cursorIndexOfRodAction);
            }
            final String _tmpSeasonActivity;
            if (_cursor.isNull(_cursorIndexOfSeasonActivity)) {
              _tmpSeasonActivity = null;
            } else {
              _tmpSeasonActivity = _cursor.getString(_cursorIndexOfSeasonActivity);
            }
            final double _tmpMainLineNo;
            _tmpMainLineNo = _cursor.getDouble(_cursorIndexOfMainLineNo);
            final double _tmpSubLineNo;
            _tmpSubLineNo = _cursor.getDouble(_cursorIndexOfSubLineNo);
            final String _tmpHookSpec;
            if (_cursor.isNull(_cursorIndexOfHookSpec)) {
              _tmpHookSpec = null;
            } else {
              _tmpHookSpec = _cursor.getString(_cursorIndexOfHookSpec);
            }
            final String _tmpFloatLeadRangeG;
            if (_cursor.isNull(_cursorIndexOfFloatLeadRangeG)) {
              _tmpFloatLeadRangeG = null;
            } else {
              _tmpFloatLeadRangeG = _cursor.getString(_cursorIndexOfFloatLeadRangeG);
            }
            final int _tmpSafetyMarginPct;
            _tmpSafetyMarginPct = _cursor.getInt(_cursorIndexOfSafetyMarginPct);
            final double _tmpCutProtectionRatio;
            _tmpCutProtectionRatio = _cursor.getDouble(_cursorIndexOfCutProtectionRatio);
            final String _tmpWarningLevel;
            if (_cursor.isNull(_cursorIndexOfWarningLevel)) {
              _tmpWarningLevel = null;
            } else {
              _tmpWarningLevel = _cursor.getString(_cursorIndexOfWarningLevel);
            }
            final String _tmpWarningNote;
            if (_cursor.isNull(_cursorIndexOfWarningNote)) {
              _tmpWarningNote = null;
            } else {
              _tmpWarningNote = _cursor.getString(_cursorIndexOfWarningNote);
            }
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            final int _tmpBreakCount;
            _tmpBreakCount = _cursor.getInt(_cursorIndexOfBreakCount);
            final int _tmpWearPct;
            _tmpWearPct = _cursor.getInt(_cursorIndexOfWearPct);
            final double _tmpTotalCaughtKg;
            _tmpTotalCaughtKg = _cursor.getDouble(_cursorIndexOfTotalCaughtKg);
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            // The argument order must match the entity constructor exactly. Swapping two doubles
            // or two Strings here would still compile but would put values in the wrong fields.
            _item = new TackleRigPlanEntity(_tmpId,_tmpTitle,_tmpTargetSpecies,_tmpTargetWeightKg,_tmpObstacleLevel,_tmpRodAction,_tmpSeasonActivity,_tmpMainLineNo,_tmpSubLineNo,_tmpHookSpec,_tmpFloatLeadRangeG,_tmpSafetyMarginPct,_tmpCutProtectionRatio,_tmpWarningLevel,_tmpWarningNote,_tmpUseCount,_tmpBreakCount,_tmpWearPct,_tmpTotalCaughtKg,_tmpSyncState,_tmpSyncReceiptId,_tmpCreatedAt);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed before the query is released, and both steps run even if mapping
          // throws partway through.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Binds the id into the pooled query outside execute, then maps at most the first row of the
  // result.
  @Override
  public Object getById(final long id, @NonNull final Continuation<? super TackleRigPlanEntity> $completion) {
    final String _sql = "SELECT * FROM tackle_rig_plans WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<TackleRigPlanEntity>() {
      @Override
      @Nullable
      public TackleRigPlanEntity call() throws Exception {
        // Uses the same column-index lookup and null-checked mapping as getAll, applied to a
        // single row.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTargetSpecies = CursorUtil.getColumnIndexOrThrow(_cursor, "targetSpecies");
          final int _cursorIndexOfTargetWeightKg = CursorUtil.getColumnIndexOrThrow(_cursor, "targetWeightKg");
          final int _cursorIndexOfObstacleLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "obstacleLevel");
          final int _cursorIndexOfRodAction = CursorUtil.getColumnIndexOrThrow(_cursor, "rodAction");
          final int _cursorIndexOfSeasonActivity = CursorUtil.getColumnIndexOrThrow(_cursor, "seasonActivity");
          final int _cursorIndexOfMainLineNo = CursorUtil.getColumnIndexOrThrow(_cursor, "mainLineNo");
          final int _cursorIndexOfSubLineNo = CursorUtil.getColumnIndexOrThrow(_cursor, "subLineNo");
          final int _cursorIndexOfHookSpec = CursorUtil.getColumnIndexOrThrow(_cursor, "hookSpec");
          final int _cursorIndexOfFloatLeadRangeG = CursorUtil.getColumnIndexOrThrow(_cursor, "floatLeadRangeG");
          final int _cursorIndexOfSafetyMarginPct = CursorUtil.getColumnIndexOrThrow(_cursor, "safetyMarginPct");
          final int _cursorIndexOfCutProtectionRatio = CursorUtil.getColumnIndexOrThrow(_cursor, "cutProtectionRatio");
          final int _cursorIndexOfWarningLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "warningLevel");
          final int _cursorIndexOfWarningNote = CursorUtil.getColumnIndexOrThrow(_cursor, "warningNote");
          final int _cursorIndexOfUseCount = CursorUtil.getColumnIndexOrThrow(_cursor, "useCount");
          final int _cursorIndexOfBreakCount = CursorUtil.getColumnIndexOrThrow(_cursor, "breakCount");
          final int _cursorIndexOfWearPct = CursorUtil.getColumnIndexOrThrow(_cursor, "wearPct");
          final int _cursorIndexOfTotalCaughtKg = CursorUtil.getColumnIndexOrThrow(_cursor, "totalCaughtKg");
          final int _cursorIndexOfSyncState = CursorUtil.getColumnIndexOrThrow(_cursor, "syncState");
          final int _cursorIndexOfSyncReceiptId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncReceiptId");
          final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
          final TackleRigPlanEntity _result;
          // If no row matches, _result is set to null, and the Callable returns null instead of
          // throwing.
          if (_cursor.moveToFirst()) {
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTargetSpecies;
            if (_cursor.isNull(_cursorIndexOfTargetSpecies)) {
              _tmpTargetSpecies = null;
            } else {
              _tmpTargetSpecies = _cursor.getString(_cursorIndexOfTargetSpecies);
            }
            final double _tmpTargetWeightKg;
            _tmpTargetWeightKg = _cursor.getDouble(_cursorIndexOfTargetWeightKg);
            final String _tmpObstacleLevel;
            if (_cursor.isNull(_cursorIndexOfObstacleLevel)) {
              _tmpObstacleLevel = null;
            } else {
              _tmpObstacleLevel = _cursor.getString(_cursorIndexOfObstacleLevel);
            }
            final String _tmpRodAction;
            if (_cursor.isNull(_cursorIndexOfRodAction)) {
              _tmpRodAction = null;
            } else {
              _tmpRodAction = _cursor.getString(_cursorIndexOfRodAction);
            }
            final String _tmpSeasonActivity;
            if (_cursor.isNull(_cursorIndexOfSeasonActivity)) {
              _tmpSeasonActivity = null;
            } else {
              _tmpSeasonActivity = _cursor.getString(_cursorIndexOfSeasonActivity);
            }
            final double _tmpMainLineNo;
            _tmpMainLineNo = _cursor.getDouble(_cursorIndexOfMainLineNo);
            final double _tmpSubLineNo;
            _tmpSubLineNo = _cursor.getDouble(_cursorIndexOfSubLineNo);
            final String _tmpHookSpec;
            if (_cursor.isNull(_cursorIndexOfHookSpec)) {
              _tmpHookSpec = null;
            } else {
              _tmpHookSpec = _cursor.getString(_cursorIndexOfHookSpec);
            }
            final String _tmpFloatLeadRangeG;
            if (_cursor.isNull(_cursorIndexOfFloatLeadRangeG)) {
              _tmpFloatLeadRangeG = null;
            } else {
              _tmpFloatLeadRangeG = _cursor.getString(_cursorIndexOfFloatLeadRangeG);
            }
            final int _tmpSafetyMarginPct;
            _tmpSafetyMarginPct = _cursor.getInt(_cursorIndexOfSafetyMarginPct);
            final double _tmpCutProtectionRatio;
            _tmpCutProtectionRatio = _cursor.getDouble(_cursorIndexOfCutProtectionRatio);
            final String _tmpWarningLevel;
            if (_cursor.isNull(_cursorIndexOfWarningLevel)) {
              _tmpWarningLevel = null;
            } else {
              _tmpWarningLevel = _cursor.getString(_cursorIndexOfWarningLevel);
            }
            final String _tmpWarningNote;
            if (_cursor.isNull(_cursorIndexOfWarningNote)) {
              _tmpWarningNote = null;
            } else {
              _tmpWarningNote = _cursor.getString(_cursorIndexOfWarningNote);
            }
            final int _tmpUseCount;
            _tmpUseCount = _cursor.getInt(_cursorIndexOfUseCount);
            final int _tmpBreakCount;
            _tmpBreakCount = _cursor.getInt(_cursorIndexOfBreakCount);
            final int _tmpWearPct;
            _tmpWearPct = _cursor.getInt(_cursorIndexOfWearPct);
            final double _tmpTotalCaughtKg;
            _tmpTotalCaughtKg = _cursor.getDouble(_cursorIndexOfTotalCaughtKg);
            final String _tmpSyncState;
            if (_cursor.isNull(_cursorIndexOfSyncState)) {
              _tmpSyncState = null;
            } else {
              _tmpSyncState = _cursor.getString(_cursorIndexOfSyncState);
            }
            final String _tmpSyncReceiptId;
            if (_cursor.isNull(_cursorIndexOfSyncReceiptId)) {
              _tmpSyncReceiptId = null;
            } else {
              _tmpSyncReceiptId = _cursor.getString(_cursorIndexOfSyncReceiptId);
            }
            final long _tmpCreatedAt;
            _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
            _result = new TackleRigPlanEntity(_tmpId,_tmpTitle,_tmpTargetSpecies,_tmpTargetWeightKg,_tmpObstacleLevel,_tmpRodAction,_tmpSeasonActivity,_tmpMainLineNo,_tmpSubLineNo,_tmpHookSpec,_tmpFloatLeadRangeG,_tmpSafetyMarginPct,_tmpCutProtectionRatio,_tmpWarningLevel,_tmpWarningNote,_tmpUseCount,_tmpBreakCount,_tmpWearPct,_tmpTotalCaughtKg,_tmpSyncState,_tmpSyncReceiptId,_tmpCreatedAt);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Releasing returns the RoomSQLiteQuery to Room's shared pool, so it must not be touched
          // after this line.
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Returns an empty list because every column maps to a String, int, long or double, which Room
  // binds without any type converter.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
