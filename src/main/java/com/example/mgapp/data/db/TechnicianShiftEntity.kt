/*
 * Room table holding one row per technician, keyed by technicianId, with an on-shift flag, shift
 * start and end times, and the last reported coordinates.
 */
package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * updatedAt defaults to when the object is built, not when it is saved.
 */
@Entity(tableName = "technician_shifts")
data class TechnicianShiftEntity(
    @PrimaryKey val technicianId: Long,
    val isOnShift: Boolean = false,
    val shiftStartedAt: Long = 0L,  // epoch millis, 0 = nunca
    val shiftEndedAt: Long = 0L,
    val updatedAt: Long = System.currentTimeMillis(),
    // última ubicación reportada por el técnico.
    val technicianLat: Double = 0.0,
    val technicianLng: Double = 0.0,
    val technicianLocationUpdatedAt: Long = 0L
)
