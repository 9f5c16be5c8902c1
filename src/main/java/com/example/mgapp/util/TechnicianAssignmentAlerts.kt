/*
 * Records which assignment notifications were already shown, as a string set in private
 * SharedPreferences. Callers build a key with assignmentKey, check alreadyAlerted, then call
 * markAlertShown.
 */
package com.example.mgapp.util

import android.content.Context

/**
 * Evita notificar varias veces la misma asignación al técnico.
 * Clave: sync_id de la solicitud (o "id_&lt;id_local&gt;" si aún no tiene sync_id).
 */
object TechnicianAssignmentAlerts {

    private const val PREFS_NAME = "tech_prefs"
    private const val KEY_ALERTED_IDS = "assignment_alerted_ids"
    private const val MAX_ENTRIES = 500

    /**
     * For example, sync id "abc" gives "abc", while a null or blank sync id with request id 42
     * gives "id_42".
     */
    fun assignmentKey(syncId: String?, requestId: Long): String =
        if (!syncId.isNullOrBlank()) syncId else "id_$requestId"

    fun alreadyAlerted(context: Context, key: String): Boolean {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val set = prefs.getStringSet(KEY_ALERTED_IDS, null) ?: return false
        return set.contains(key)
    }

    fun markAlertShown(context: Context, key: String) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // The set is copied because the one returned by getStringSet must not be modified.
        val current = prefs.getStringSet(KEY_ALERTED_IDS, null)?.toMutableSet() ?: mutableSetOf()
        current.add(key)
        val trimmed = if (current.size > MAX_ENTRIES) {
            // Above 500 entries, the excess is dropped from the start of the set's iteration
            // order.
            current.drop(current.size - MAX_ENTRIES).toSet()
        } else {
            current
        }
        prefs.edit().putStringSet(KEY_ALERTED_IDS, trimmed).apply()
    }
}
