/*
 * Room DAO for presupuestos rows: it writes single entities and reads lists newest first by
 * createdAt, filtered by client id, client email, either of them, or creating technician.
 */
package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface PresupuestoDao {

    @Insert
    fun insert(p: PresupuestoEntity): Long

    @Update
    fun update(p: PresupuestoEntity)

    @Delete
    fun delete(presupuesto: PresupuestoEntity)

    @Query("SELECT * FROM presupuestos ORDER BY createdAt DESC")
    fun getAll(): List<PresupuestoEntity>

    @Query("SELECT * FROM presupuestos WHERE clientId = :clientId ORDER BY createdAt DESC")
    fun getByClientId(clientId: Long): List<PresupuestoEntity>

    /**
     * The clientEmail != '' guard stops rows saved without an email from matching an empty
     * argument.
     */
    @Query("SELECT * FROM presupuestos WHERE clientEmail != '' AND clientEmail = :clientEmail ORDER BY createdAt DESC")
    fun getByClientEmail(clientEmail: String): List<PresupuestoEntity>

    /**
     * A row matches on clientId or on a non-empty equal email; for example, clientId 5 with an
     * empty email returns only rows whose clientId is 5.
     */
    @Query("""
        SELECT * FROM presupuestos 
        WHERE clientId = :clientId OR (clientEmail != '' AND clientEmail = :clientEmail)
        ORDER BY createdAt DESC
    """)
    fun getByClientIdOrEmail(clientId: Long, clientEmail: String): List<PresupuestoEntity>

    @Query("SELECT * FROM presupuestos WHERE id = :id LIMIT 1")
    fun getById(id: Long): PresupuestoEntity?

    @Query("SELECT * FROM presupuestos WHERE createdByTechnicianId = :techId ORDER BY createdAt DESC")
    fun getByCreatedByTechnician(techId: Long): List<PresupuestoEntity>

    @Query("DELETE FROM presupuestos")
    fun deleteAll()
}
