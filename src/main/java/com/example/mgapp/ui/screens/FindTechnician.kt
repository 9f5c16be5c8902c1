/*
 * Matches login input against users with role "tecnico", by name or email ignoring case, plus an
 * exact password comparison.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity

/**
 * Only the stored fields are trimmed, not the inputs; the first matching technician wins,
 * otherwise null.
 */
internal fun findTechnician(db: AppDatabase, usuario: String, contrasena: String): UserEntity? =
    db.userDao().getByRole("tecnico").firstOrNull { t ->
        (t.nombre.trim().equals(usuario, ignoreCase = true) ||
                t.email.trim().equals(usuario, ignoreCase = true)) &&
                t.contraseña.trim() == contrasena
    }
