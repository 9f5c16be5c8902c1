/*
 * Reverse-geocodes a location into address text and stores it with the latitude and longitude in
 * Compose state. A null or failed lookup falls back to formatted coordinates, and the fetching
 * flag is cleared either way.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import android.location.Location
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.mgapp.util.GeocoderHelper
import java.util.Locale

@Suppress("DEPRECATION")
internal suspend fun fetchNowLocation(
    context: Context,
    loc: Location,
    snackbarHostState: SnackbarHostState,
    address: MutableState<String>,
    locationLat: MutableState<Double>,
    locationLng: MutableState<Double>,
    isFetchingLocation: MutableState<Boolean>
) {
    try {
        val addr = GeocoderHelper.reverseGeocode(context, loc.latitude, loc.longitude)
        // Locale.US keeps a dot as the decimal separator, so a null result gives text like
        // "40.416775, -3.703790" and never comma decimals that would clash with the separating
        // comma.
        val resolvedAddress = addr?.getAddressLine(0)
            ?: String.format(Locale.US, "%.6f, %.6f", loc.latitude, loc.longitude)
        address.value = resolvedAddress
        locationLat.value = loc.latitude
        locationLng.value = loc.longitude
        @Suppress("DEPRECATION")
        snackbarHostState.showSnackbar("Ubicación obtenida")
    } catch (e: Exception) {
        // Geocoding failed: fall back to the raw coordinates
        val coordinates = String.format(Locale.US, "%.6f, %.6f", loc.latitude, loc.longitude)
        address.value = coordinates
        locationLat.value = loc.latitude
        locationLng.value = loc.longitude
        @Suppress("DEPRECATION")
        snackbarHostState.showSnackbar("Ubicación obtenida (coordenadas)")
    } finally {
        // This runs only after showSnackbar returns, and that call suspends until the snackbar is
        // dismissed, so the flag stays true while the message shows.
        isFetchingLocation.value = false
    }
}
