/*
 * Keeps remembered login details in a private SharedPreferences file: username, password and a
 * flag saying whether to remember them. saveCredentials and clearCredentials change all three keys
 * in one edit, so the flag matches the stored values. The single property setters change one key
 * each and do not keep them in step.
 */
package com.example.mgapp.config

import android.content.Context
import android.content.SharedPreferences

/**
 * Almacena credenciales del login (recordar usuario/contraseña).
 */
class LoginPrefs(context: Context) {

    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null when no username has been stored, or after clearCredentials has removed it.
     */
    var rememberedUsername: String?
        get() = prefs.getString(KEY_USERNAME, null)
        set(value) = prefs.edit().putString(KEY_USERNAME, value).apply()

    var rememberedPassword: String?
        get() = prefs.getString(KEY_PASSWORD, null)
        set(value) = prefs.edit().putString(KEY_PASSWORD, value).apply()

    var rememberCredentials: Boolean
        get() = prefs.getBoolean(KEY_REMEMBER, false)
        set(value) = prefs.edit().putBoolean(KEY_REMEMBER, value).apply()

    fun saveCredentials(username: String, password: String) {
        prefs.edit()
            .putString(KEY_USERNAME, username)
            .putString(KEY_PASSWORD, password)
            .putBoolean(KEY_REMEMBER, true)
            .apply()
    }

    /**
     * Removes both strings instead of writing empty ones, so both getters return null again.
     */
    fun clearCredentials() {
        prefs.edit()
            .remove(KEY_USERNAME)
            .remove(KEY_PASSWORD)
            .putBoolean(KEY_REMEMBER, false)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "login_prefs"
        private const val KEY_USERNAME = "remembered_username"
        private const val KEY_PASSWORD = "remembered_password"
        private const val KEY_REMEMBER = "remember_credentials"
    }
}
