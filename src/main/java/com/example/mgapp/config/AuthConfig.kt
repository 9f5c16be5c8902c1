package com.example.mgapp.config

import android.content.Context

/** Credenciales del administrador: usuario "administrador" y la contraseña de la empresa. */
object AuthConfig {
    const val ADMIN_USER = "administrador"
    private const val DEFAULT_ADMIN_PASSWORD = "administrador"

    fun isAdmin(context: Context, user: String, password: String): Boolean =
        user.trim().equals(ADMIN_USER, ignoreCase = true) &&
            password == CompanyConfigPrefs(context).adminPassword.ifBlank { DEFAULT_ADMIN_PASSWORD }
}
