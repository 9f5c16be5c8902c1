/*
 * Holds one technician account record; unlike ClientUser, no property has a default.
 */
package com.example.mgapp.data

data class TechnicianUser(
    val id: Long,
    val nombre: String,
    val email: String,
    val contraseña: String
)
