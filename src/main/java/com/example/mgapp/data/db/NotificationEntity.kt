package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * An id of 0 lets Room generate the key on insert; createdAt takes the device clock at
 * construction, not at insert.
 */
@Entity(
    tableName = "notifications",
    indices = [
        Index(value = ["clientId", "isRead"], name = "index_not_clientId_isRead"),
        Index(value = ["createdAt"], name = "index_not_createdAt")
    ]
)
data class NotificationEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val clientId: Long,       // users.id del cliente destinatario
    val requestId: Long,      // id de la solicitud relacionada
    val title: String,        // título corto, ej: "Actualización de solicitud"
    val message: String,      // texto completo, ej: "Tu solicitud ... ha cambiado a estado En Progreso."
    val type: String,         // "status_change", "admin_response", "new_response", etc.
    val isRead: Boolean = false,
    val createdAt: Long = System.currentTimeMillis()
)
