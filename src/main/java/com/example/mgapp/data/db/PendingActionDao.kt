/*
 * Room DAO for the queue of pending write actions: getAll yields entries oldest first by
 * createdAt, while deleteById and incrementRetry act on one entry by id.
 */
package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PendingActionDao {

    @Insert
    fun insert(entity: PendingActionEntity): Long

    @Query("SELECT * FROM pending_actions ORDER BY createdAt ASC")
    fun getAll(): List<PendingActionEntity>

    @Query("SELECT COUNT(*) FROM pending_actions")
    fun count(): Int

    @Query("DELETE FROM pending_actions WHERE id = :id")
    fun deleteById(id: Long)

    @Query("DELETE FROM pending_actions")
    fun deleteAll()

    /**
     * Increments in SQL, so the row need not be read first; an unknown id changes nothing.
     */
    @Query("UPDATE pending_actions SET retryCount = retryCount + 1 WHERE id = :id")
    fun incrementRetry(id: Long)
}
