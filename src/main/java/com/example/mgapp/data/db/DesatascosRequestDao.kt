/*
 * Room data-access interface for the desatascos_requests table. Insert, update and delete work on
 * whole entities, while the list queries return rows newest-first by createdAt, except technician
 * lookups, which sort by scheduledDateTime. Every method is a plain blocking function rather than
 * suspend or Flow, so callers must run it off the main thread, where Room refuses queries by
 * default.
 */
package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface DesatascosRequestDao {

    @Insert
    fun insert(request: DesatascosRequestEntity): Long

    @Update
    fun update(request: DesatascosRequestEntity)

    @Delete
    fun delete(request: DesatascosRequestEntity)

    @Query("SELECT * FROM desatascos_requests ORDER BY createdAt DESC")
    fun getAll(): List<DesatascosRequestEntity>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM desatascos_requests WHERE id = :id")
    fun getById(id: Long): DesatascosRequestEntity?

    @Query("SELECT * FROM desatascos_requests WHERE status = :status ORDER BY createdAt DESC")
    fun getByStatus(status: String): List<DesatascosRequestEntity>

    @Query("SELECT * FROM desatascos_requests WHERE clientId = :clientId ORDER BY createdAt DESC")
    fun getByClientId(clientId: Long): List<DesatascosRequestEntity>

    /**
     * Sorts descending by scheduledDateTime, so rows still at its default of 0 come last.
     */
    @Query("SELECT * FROM desatascos_requests WHERE assignedTechnicianId = :technicianId ORDER BY scheduledDateTime DESC")
    fun getByTechnicianId(technicianId: Long): List<DesatascosRequestEntity>

    @Query("DELETE FROM desatascos_requests")
    fun deleteAll()

    @Query("DELETE FROM desatascos_requests WHERE status = :status")
    fun deleteByStatus(status: String)

    /**
     * The syncId index is not unique, so if several rows share a syncId, LIMIT 1 picks one with no
     * defined order; null when none match.
     */
    @Query("SELECT * FROM desatascos_requests WHERE syncId = :syncId LIMIT 1")
    fun getBySyncId(syncId: String): DesatascosRequestEntity?
}
