package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.ui.components.TechniciansMapView
import com.example.mgapp.util.GeoUtils
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Técnicos de turno y en camino, refrescados cada ubicacionRefreshIntervalSec. El mapa de Google
 * solo se dibuja con Google Play services; la lista con sus datos se muestra siempre.
 */
@Composable
fun UbicacionTecnicosScreen(navController: NavController) {
    val ctx = LocalContext.current
    val database = (ctx.applicationContext as? MGApp)?.database
    val config = remember { CompanyConfigPrefs(ctx) }
    val locationItems = remember { mutableStateOf<List<TechnicianLocationItem>>(emptyList()) }
    val timeFormat = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    val playServices = remember {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS
    }

    LaunchedEffect(Unit) {
        while (database != null) {
            withContext(Dispatchers.IO) { loadTechnicianLocations(database, ctx, locationItems) }
            delay(config.ubicacionRefreshIntervalSec * 1000L)
        }
    }

    Scaffold(topBar = { BackTopBar("Ubicación de técnicos", navController) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (playServices) {
                TechniciansMapView(
                    locationItems.value.map { it.request to it.technician }, config.defaultMapLat, config.defaultMapLng, Modifier.weight(1f)
                )
            }
            LazyColumn(Modifier.weight(1f).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (locationItems.value.isEmpty()) item { Text("No hay técnicos de turno") }
                items(locationItems.value, key = { it.request.id }) { (request, technician) ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp)) {
                            Text(technician?.nombre ?: "Técnico #${request.assignedTechnicianId}", fontWeight = FontWeight.Bold)
                            Text(adminStatusLabel(request.status), color = MaterialTheme.colorScheme.primary)
                            if (request.status == "en_turno") Text(request.notes)
                            else Text("${request.clientName} · ${request.address}", style = MaterialTheme.typography.bodySmall)
                            if (request.status == "en_ruta") {
                                val km = GeoUtils.distanceKm(request.technicianLat, request.technicianLng, request.latitude, request.longitude)
                                if (km < Double.MAX_VALUE) Text("A %.1f km · llegada en ~%d min".format(km, GeoUtils.etaMinutesFromDistanceKm(km)))
                            }
                            if (request.technicianLocationUpdatedAt > 0) {
                                Text("Última ubicación: ${timeFormat.format(Date(request.technicianLocationUpdatedAt))}", style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            }
        }
    }
}
