/*
 * Holds the current signed-in role in memory for the whole process: admin, client or technician.
 * Each of the three setters and clear writes all three role fields, so at most one role is active
 * at once. Outside code can read these fields but not assign them, and nothing here is persisted.
 */
package com.example.mgapp.config

import com.example.mgapp.data.ClientUser
import com.example.mgapp.data.TechnicianUser

/** Sesión actual: administrador, cliente o técnico. */
object Session {
    var isAdmin: Boolean = false
        private set
    var currentClient: ClientUser? = null
        private set
    var currentTechnician: TechnicianUser? = null
        private set
    /** Mensaje temporal para mostrar en login cuando se activa el trabajador (ej. tras verificar teléfono). */
    var pendingActivationMessage: String? = null

    fun setAdmin() {
        isAdmin = true
        currentClient = null
        currentTechnician = null
    }

    fun setClient(client: ClientUser) {
        isAdmin = false
        currentClient = client
        currentTechnician = null
    }

    fun setTechnician(technician: TechnicianUser) {
        isAdmin = false
        currentClient = null
        currentTechnician = technician
    }

    /**
     * Leaves pendingActivationMessage as it is.
     */
    fun clear() {
        isAdmin = false
        currentClient = null
        currentTechnician = null
    }

    fun isLoggedIn(): Boolean = isAdmin || currentClient != null || currentTechnician != null

    fun isTechnician(): Boolean = currentTechnician != null
}
