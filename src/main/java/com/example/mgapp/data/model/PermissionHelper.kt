/*
 * Reports whether the app holds at least one location permission; coarse alone is enough, so a
 * true result does not promise precise location.
 */
package com.example.mgapp.data.model

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/** Comprueba los permisos de ubicación concedidos a la app. */
object PermissionHelper {
    fun hasLocationPermission(context: Context): Boolean =
        listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).any {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
}
