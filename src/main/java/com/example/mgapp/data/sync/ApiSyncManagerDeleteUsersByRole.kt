package com.example.mgapp.data.sync

import android.util.Log

import java.net.URLEncoder

import org.json.JSONArray

suspend fun apiSyncManagerDeleteUsersByRole(rol: String) = try {
    // The cast throws if the response is not an array; the outer catch logs it.
    val arr = MgAppApiClient.get("users") as JSONArray
    for (i in 0 until arr.length()) {
        val u = arr.getJSONObject(i)
        // Roles are compared case-insensitively.
        if ((u.optString("rol", "") ?: "").lowercase() == rol.lowercase()) {
            // usar optString de ApiSyncManager
            val email = ApiSyncManager.optString(u, "email", "").trim()
            if (email.isNotEmpty()) {
                // Per-user failures are ignored so one bad delete doesn't stop the rest.
                try {
                    val encoded = URLEncoder.encode(email.lowercase(), "UTF-8")
                    MgAppApiClient.delete("users/$encoded")
                } catch (_: Exception) {}
            }
        }
    }
    // Logged even if some deletes failed.
    Log.i("ApiSync", "Usuarios con rol $rol eliminados de API")
} catch (e: Exception) { Log.e("ApiSync", "Error deleteUsersByRole $rol", e) }
