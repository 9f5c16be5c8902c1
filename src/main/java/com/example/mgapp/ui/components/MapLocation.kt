package com.example.mgapp.ui.components

/**
 * Representa una ubicación (técnico o destino de servicio) en el mapa embebido.
 */
internal data class MapLocation(
    val lat: Double,
    val lng: Double,
    val title: String,
    val snippet: String,
    val isTechnician: Boolean
)
