/*
 * Room row for one finished technician shift, storing the technician's name and email next to the
 * id, plus an optional remote sync id.
 */
package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "technician_shift_history")
data class TechnicianShiftHistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val technicianId: Long,
    val technicianName: String,
    val technicianEmail: String,
    val shiftStartedAt: Long,  // epoch millis
    val shiftEndedAt: Long,    // epoch millis
    val syncId: String? = null // id remoto de sincronización
) {
    /**
     * Whole minutes, truncated: 90,000 ms gives 1. Returns 0 when the end is not after the start.
     */
    val durationMinutes: Long
        get() = if (shiftEndedAt > shiftStartedAt) (shiftEndedAt - shiftStartedAt) / 60000 else 0
}
