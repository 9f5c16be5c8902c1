package com.example.mgapp.data.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Almacena acciones de escritura pendientes de enviar.
 * type  → tipo de acción: "new_request", "update_request_status",
 *          "delete_request", "add_response"
 * payload → JSON con los parámetros necesarios para reintentar la acción.
 */
@Entity(tableName = "pending_actions")
data class PendingActionEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val type: String,
    val payload: String,
    val createdAt: Long = System.currentTimeMillis(),
    val retryCount: Int = 0
)
