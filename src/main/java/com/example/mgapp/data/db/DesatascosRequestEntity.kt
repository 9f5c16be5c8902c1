/*
 * Room entity for one desatascos request row. Its indices cover exactly the columns the DAO
 * filters or sorts on. Lists such as selectedTypes, photoUris and workPhotoUris are each stored as
 * a single String column, and coordinates, timestamps and linked ids default to 0.
 */
package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * None of these indices is unique, so duplicate clientId, status or syncId values are allowed.
 */
@Entity(
    tableName = "desatascos_requests",
    indices = [
        Index(value = ["clientId"], name = "index_dr_clientId"),
        Index(value = ["status"], name = "index_dr_status"),
        Index(value = ["assignedTechnicianId"], name = "index_dr_assignedTech"),
        Index(value = ["createdAt"], name = "index_dr_createdAt"),
        Index(value = ["syncId"], name = "index_dr_syncId")
    ]
)
data class DesatascosRequestEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val clientId: Long,
    val clientName: String,
    val clientEmail: String,
    val clientPhone: String,
    val selectedTypes: String,
    val address: String,
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val photoUris: String,
    val workPhotoUris: String = "",
    val status: String = "pendiente",
    val createdAt: Long = System.currentTimeMillis(),
    val notes: String = "",
    val startTime: Long = 0,
    val endTime: Long = 0,
    val assignedTechnicianId: Long = 0,
    // Technician live location
    val technicianLat: Double = 0.0,
    val technicianLng: Double = 0.0,
    val technicianLocationUpdatedAt: Long = 0,
    val presupuestoId: Long = 0, // linked budget ID
    val scheduledDateTime: Long = 0,
    val syncId: String? = null,
    val clientSignatureUri: String = "",
    val technicianSignatureUri: String = ""
)
