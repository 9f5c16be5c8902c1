/*
 * Turns coordinates into at most one platform address, returning null when no geocoder backend is
 * present or the lookup finds nothing, through the deprecated blocking getFromLocation.
 */
package com.example.mgapp.util

import android.content.Context
import android.location.Address
import android.location.Geocoder
import java.util.Locale

/** Dirección de unas coordenadas (geocodificación inversa del sistema). */
object GeocoderHelper {
    @Suppress("DEPRECATION")
    fun reverseGeocode(context: Context, lat: Double, lng: Double): Address? {
        if (!Geocoder.isPresent()) return null
        return Geocoder(context, Locale.getDefault()).getFromLocation(lat, lng, 1)?.firstOrNull()
    }
}
