/*
 * Turns each order, paired with its optional technician, into up to two pins: the technician's
 * live position and the service destination. It shows these pins on a Google Map. The pin list is
 * rebuilt only when items changes. Each new list starts an animated camera move that frames every
 * pin, from an initial default center at zoom 12.
 */
package com.example.mgapp.ui.components

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.UserEntity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.compose.GoogleMap
import com.google.maps.android.compose.MapProperties
import com.google.maps.android.compose.Marker
import com.google.maps.android.compose.MarkerState
import com.google.maps.android.compose.rememberCameraPositionState
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Mapa embebido (Google Maps SDK) que muestra la ubicación de los
 * técnicos de campo y los pins de destino de las incidencias.
 *
 * - Cada técnico con GPS en vivo (technicianLat/Lng) se marca con su nombre.
 * - Cada incidencia con coordenadas muestra también su pin de destino (latitude/longitude).
 * - El marco (zoom/centro) se ajusta automáticamente para incluir todos los pines.
 */
@Composable
fun TechniciansMapView(
    items: List<Pair<DesatascosRequestEntity, UserEntity?>>,
    defaultLat: Double = 28.1248,
    defaultLng: Double = -15.4300,
    modifier: Modifier = Modifier
) {
    // Keyed on items, so a new list rebuilds the pins; a missing user record falls back to a label
    // with the assigned technician id.
    val locations = remember(items) {
        items.flatMap { (order, tech) ->
            val name = tech?.nombre ?: "Técnico #${order.assignedTechnicianId}"
            buildList {
                // A position counts as present if either coordinate is non-zero, so exactly
                // 0.0/0.0 yields no pin.
                val hasTechGps = order.technicianLat != 0.0 || order.technicianLng != 0.0
                val hasDest = order.latitude != 0.0 || order.longitude != 0.0
                if (hasTechGps) {
                    add(MapLocation(
                        lat = order.technicianLat,
                        lng = order.technicianLng,
                        title = name,
                        snippet = "Servicio: ${order.address}",
                        isTechnician = true
                    ))
                }
                if (hasDest) {
                    add(MapLocation(
                        lat = order.latitude,
                        lng = order.longitude,
                        title = "Destino: ${order.clientName}",
                        snippet = order.address,
                        isTechnician = false
                    ))
                }
            }
        }
    }

    val defaultPosition = LatLng(defaultLat, defaultLng)
    val cameraPositionState = rememberCameraPositionState {
        position = CameraPosition.fromLatLngZoom(defaultPosition, 12f)
    }

    // Ajusta el zoom/centro para mostrar todos los pines disponibles
    LaunchedEffect(locations) {
        if (locations.isNotEmpty()) {
            var minLat = locations.first().lat; var maxLat = locations.first().lat
            var minLng = locations.first().lng; var maxLng = locations.first().lng
            locations.forEach { loc ->
                minLat = min(minLat, loc.lat); maxLat = max(maxLat, loc.lat)
                minLng = min(minLng, loc.lng); maxLng = max(maxLng, loc.lng)
            }
            // The center is the midpoint of the bounding box; spans below 0.01 degrees are raised
            // to 0.01 so a single pin still gets a usable zoom.
            val center = LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)
            val latSpan = (maxLat - minLat).coerceAtLeast(0.01)
            val lngSpan = (maxLng - minLng).coerceAtLeast(0.01)
            // Zoom falls 50 levels per degree of the larger span: 0.05 gives 9.5, while 0.2 gives
            // 2, which is clamped to 6; the 0.01 floor caps it at 11.5.
            val zoom = (12 - max(latSpan, lngSpan) * 50)
                .toFloat()
                .coerceIn(6f, 18f)
            // Tilt and bearing are set to 0; the animation runs in the effect's coroutine, which
            // is cancelled if locations changes again.
            cameraPositionState.animate(
                CameraUpdateFactory.newCameraPosition(CameraPosition(center, zoom, 0f, 0f)),
                durationMs = 500
            )
        }
    }

    // Sin estilos especiales: se usa el estilo por defecto de Google Maps.
    val mapProperties = remember {
        // Remembered without keys, so the same properties object persists across recompositions.
        MapProperties(isMyLocationEnabled = false)
    }

    GoogleMap(
        modifier = modifier.fillMaxSize(),
        cameraPositionState = cameraPositionState,
        properties = mapProperties
    ) {
        // Technician and destination pins use identical default markers and differ only in title
        // and snippet.
        locations.forEach { loc ->
            Marker(
                state = MarkerState(position = LatLng(loc.lat, loc.lng)),
                title = loc.title,
                snippet = loc.snippet
            )
        }
    }
}
