package com.example.mgapp.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

/**
 * Only getAll and getTechnicianIdsOnShift filter on isOnShift; getByTechnicianId returns a shift
 * on or off shift, or null when none exists.
 */
@Dao
interface TechnicianShiftDao {

    /** Todos los técnicos actualmente fichados (isOnShift) */
    @Query("SELECT * FROM technician_shifts WHERE isOnShift = 1")
    fun getAll(): List<TechnicianShiftEntity>

    /** Turno de un técnico concreto */
    @Query("SELECT * FROM technician_shifts WHERE technicianId = :technicianId")
    fun getByTechnicianId(technicianId: Long): TechnicianShiftEntity?

    /** IDs de técnicos fichados */
    @Query("SELECT technicianId FROM technician_shifts WHERE isOnShift = 1")
    fun getTechnicianIdsOnShift(): List<Long>

    /** Alta / reemplazo de turno */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(shift: TechnicianShiftEntity)

    /**
     * Matches the row by primary key; other fields are not compared.
     */
    @Delete
    fun delete(shift: TechnicianShiftEntity)

    /** Borra todos los turnos */
    @Query("DELETE FROM technician_shifts")
    fun deleteAll()
}
