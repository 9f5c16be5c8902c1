package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.desatascosTypes
import kotlinx.coroutines.launch

/** Admin routes of NavGraph, each with its button text. */
private val adminRoutes = listOf(
    "admin_requests" to "Solicitudes",
    "admin_clients" to "Clientes",
    "admin_technicians" to "Técnicos",
    "admin_invoices" to "Facturas",
    "admin_presupuestos" to "Presupuestos",
    "admin_emails" to "Correos enviados",
    "admin_config" to "Configuración",
    "admin_ubicacion_tecnicos" to "Ubicación de técnicos",
    "admin_control_horario" to "Control horario"
)

/** Client routes reached from their home, each with its button text. */
private val clientRoutes = listOf(
    "desatascos" to "Solicitar desatasco",
    "client_completed_services" to "Servicios realizados",
    "client_invoices" to "Mis facturas",
    "client_presupuestos" to "Mis presupuestos"
)

private val statusLabels = mapOf(
    "pendiente" to "Técnico asignado",
    "en_ruta" to "Técnico en camino",
    "en_proceso" to "En proceso",
    "completada" to "Completada"
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val companyConfig = remember { CompanyConfigPrefs(ctx) }
    val client = Session.currentClient
    val clientRequests = remember { mutableStateOf<List<DesatascosRequestEntity>>(emptyList()) }

    LaunchedEffect(client) {
        if (client != null && database != null) HomeScreenSyncTask(database, ctx, client, clientRequests).run()
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (Session.isAdmin) "Administración" else companyConfig.companyName) },
                actions = {
                    if (client != null && database != null) {
                        IconButton(onClick = { scope.launch { HomeScreenRefreshTask(database, ctx, client, clientRequests).run() } }) {
                            Icon(Icons.Default.Refresh, contentDescription = "Actualizar")
                        }
                    }
                    IconButton(onClick = {
                        Session.clear()
                        navController.navigate("login") { popUpTo("home") { inclusive = true } }
                    }) { Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Cerrar sesión") }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    actionIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (Session.isAdmin) {
                items(adminRoutes) { (route, label) ->
                    Button(onClick = { navController.navigate(route) }, modifier = Modifier.fillMaxWidth()) { Text(label) }
                }
            } else if (client != null) {
                item { Text("Hola, ${client.nombre}", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
                items(clientRoutes) { (route, label) ->
                    OutlinedButton(onClick = { navController.navigate(route) }, modifier = Modifier.fillMaxWidth()) { Text(label) }
                }
                item { Text("Mis solicitudes", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 8.dp)) }
                if (clientRequests.value.isEmpty()) item { Text("No tienes solicitudes en curso") }
                items(clientRequests.value, key = { it.id }) { request ->
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(12.dp)) {
                            Text(request.address, fontWeight = FontWeight.Bold)
                            Text(request.selectedTypes.split(",").joinToString { id -> desatascosTypes.find { it.id == id }?.name ?: id })
                            Text(statusLabels[request.status] ?: request.status, color = MaterialTheme.colorScheme.primary)
                        }
                    }
                }
            }
        }
    }
}
