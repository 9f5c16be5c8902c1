/*
 * Room queries over finished shift records: insert, list all by end time newest first, filter by
 * start time (optionally for one technician), and find one by remote sync id.
 */
package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface TechnicianShiftHistoryDao {
    /**
     * With REPLACE, a row whose id already exists overwrites the stored one; returns the row id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(shift: TechnicianShiftHistoryEntity): Long

    @Query("SELECT * FROM technician_shift_history ORDER BY shiftEndedAt DESC")
    fun getAll(): List<TechnicianShiftHistoryEntity>

    /**
     * BETWEEN includes both ends and tests only shiftStartedAt, so a shift starting exactly at
     * toTimestamp is returned even if it ends later.
     */
    @Query("SELECT * FROM technician_shift_history WHERE shiftStartedAt BETWEEN :fromTimestamp AND :toTimestamp ORDER BY shiftStartedAt ASC")
    fun getByDateRange(fromTimestamp: Long, toTimestamp: Long): List<TechnicianShiftHistoryEntity>

    @Query("SELECT * FROM technician_shift_history WHERE technicianId = :technicianId AND shiftStartedAt BETWEEN :fromTimestamp AND :toTimestamp ORDER BY shiftStartedAt ASC")
    fun getByTechnicianAndDateRange(technicianId: Long, fromTimestamp: Long, toTimestamp: Long): List<TechnicianShiftHistoryEntity>

    @Query("SELECT * FROM technician_shift_history WHERE syncId = :syncId LIMIT 1")
    fun getBySyncId(syncId: String): TechnicianShiftHistoryEntity?
}
