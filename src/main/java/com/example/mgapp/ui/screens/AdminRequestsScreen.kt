package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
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
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.UserEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Todas las solicitudes de servicio: filtros, detalle con asignación y estados, y alta de servicios. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AdminRequestsScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val snackbarHostState = remember { SnackbarHostState() }
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }

    // null es "Todos"; los demás valores los entiende loadRequests.
    val filterStatus = remember { mutableStateOf<String?>(null) }
    val allRequests = remember { mutableStateOf<List<DesatascosRequestEntity>>(emptyList()) }
    val technicians = remember { mutableStateOf<List<UserEntity>>(emptyList()) }
    val selectedRequest = remember { mutableStateOf<DesatascosRequestEntity?>(null) }
    val showDetailDialog = remember { mutableStateOf(false) }
    val showCreateServiceDialog = remember { mutableStateOf(false) }

    // loadRequests pulls first, so the technicians read after it include the ones just synced.
    LaunchedEffect(filterStatus.value) {
        database?.let {
            withContext(Dispatchers.IO) { loadRequests(it, ctx, filterStatus, allRequests) }
            technicians.value = withContext(Dispatchers.IO) { loadTecnicos(it) }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = { BackTopBar("Solicitudes", navController) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { showCreateServiceDialog.value = true },
                icon = { Icon(Icons.Default.Add, contentDescription = null) },
                text = { Text("Crear servicio") }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(null to "Todos", "nuevos" to "Nuevos", "asignados" to "Asignados", "terminados" to "Terminados").forEach { (value, label) ->
                    FilterChip(selected = filterStatus.value == value, onClick = { filterStatus.value = value }, label = { Text(label) })
                }
            }
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (allRequests.value.isEmpty()) item { Text("No hay solicitudes") }
                items(allRequests.value, key = { it.id }) { request ->
                    Card(onClick = OpenRequestDetailAction(request, selectedRequest, showDetailDialog), modifier = Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp)) {
                            Text(request.clientName, fontWeight = FontWeight.Bold)
                            Text(request.address, style = MaterialTheme.typography.bodySmall)
                            val tech = technicians.value.find { it.id == request.assignedTechnicianId }?.nombre ?: "Sin asignar"
                            Text("${adminStatusLabel(request.status)} · $tech", color = MaterialTheme.colorScheme.primary)
                            Text(dateFormat.format(Date(request.createdAt)), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }

    val selected = selectedRequest.value
    if (database != null && showDetailDialog.value && selected != null) {
        AdminRequestDetailDialog(selected, technicians.value, database, navController, scope, filterStatus, allRequests, showDetailDialog, selectedRequest)
    }
    if (database != null && showCreateServiceDialog.value) {
        AdminCreateServiceDialog(database, scope, snackbarHostState, filterStatus, allRequests, showCreateServiceDialog)
    }
}
