package com.example.mgapp.data.sync

import android.util.Log

import java.net.URLEncoder

suspend fun apiSyncManagerDeleteUser(email: String) = try {
    // Trimmed and lowercased, then URL-encoded so the email fits one path segment.
    val encoded = URLEncoder.encode(email.trim().lowercase(), "UTF-8")
    MgAppApiClient.delete("users/$encoded")
    Log.i("ApiSync", "Usuario $email eliminado de API")
} catch (e: Exception) { Log.e("ApiSync", "Error deleteUser $email", e) }
