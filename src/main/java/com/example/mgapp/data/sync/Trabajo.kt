package com.example.mgapp.data.sync

/** Un trabajo (servicio) tal como lo devuelve la API REST en GET requests. */
data class Trabajo(
    val id: Long = 0,
    val syncId: String? = null,
    val clientName: String = "",
    val address: String = "",
    val status: String = "",
    val assignedTechnicianId: Long = 0,
    val scheduledDateTime: Long = 0
)
