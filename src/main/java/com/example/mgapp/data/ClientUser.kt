/*
 * Holds one client account record; every property has a default, so ClientUser() builds with no
 * arguments.
 */
package com.example.mgapp.data

data class ClientUser(
    val id: Long = 0,
    val nombre: String = "",
    val email: String = "",
    val telefono: String = "",
    val contraseña: String = ""
)
