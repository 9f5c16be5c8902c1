package com.example.mgapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TechnicianAssignedServicesScreen(navController: NavController) {
    val ctx = LocalContext.current
    // On Main: the sync's snackbar follows its IO work, and must come back to the main thread.
    val scope = rememberCoroutineScope { Dispatchers.Main }
    val database = (ctx.applicationContext as? MGApp)?.database
    val snackbarHostState = remember { SnackbarHostState() }
    val tech = Session.currentTechnician

    val assignedRequests = remember { mutableStateOf<List<DesatascosRequestEntity>>(emptyList()) }
    val assignmentNotification = remember { mutableStateOf<NotificationEntity?>(null) }
    val lastCheckedNotificationId = remember { mutableStateOf(0L) }
    val showAssignmentAlert = remember { mutableStateOf(false) }
    val selectedRequest = remember { mutableStateOf<DesatascosRequestEntity?>(null) }
    // Bumped when the detail closes, so the list is synced again at once.
    val reload = remember { mutableStateOf(0) }

    LaunchedEffect(reload.value) {
        val db = database ?: return@LaunchedEffect
        val t = tech ?: return@LaunchedEffect
        while (true) {
            withContext(Dispatchers.IO) {
                syncAssignedServices(db, ctx, t, collectPrevSyncIds(assignedRequests), assignmentNotification,
                    lastCheckedNotificationId, showAssignmentAlert, assignedRequests)
            }
            delay(ASSIGNMENTS_POLL_MS)
        }
    }

    Scaffold(
        topBar = {
            BackTopBar("Servicios asignados", navController) {
                IconButton(onClick = { scope.launch { syncAssignmentsWithSnackbar(tech, database, snackbarHostState, ctx, assignedRequests) } }) {
                    Icon(Icons.Default.Refresh, contentDescription = "Sincronizar")
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (assignedRequests.value.isEmpty()) item { Text("No tienes servicios asignados") }
            items(assignedRequests.value, key = { it.id }) { request ->
                Card(Modifier.fillMaxWidth().clickable { selectedRequest.value = request }) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(request.clientName, fontWeight = FontWeight.Bold)
                        Text(request.address)
                        Text("Estado: ${request.status}")
                        if (request.scheduledDateTime > 0) Text("Cita: ${formatDateTime(request.scheduledDateTime)}")
                    }
                }
            }
        }
    }

    AssignmentAlertDialog(assignmentNotification, showAssignmentAlert)
    selectedRequest.value?.let { request ->
        TechnicianRequestDetailDialog(
            request = request,
            snackbarHostState = snackbarHostState,
            onRequestUpdated = { selectedRequest.value = it },
            onDismiss = { selectedRequest.value = null; reload.value++ }
        )
    }
}

/** Date and time as the technician's screens show them, e.g. 05/03/2026 09:30. */
internal fun formatDateTime(millis: Long): String = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale("es", "ES")).format(Date(millis))

/** The date picker works with midnight UTC: this is that value for the local day of [millis]. */
internal fun pickerDay(millis: Long): Long {
    val local = Calendar.getInstance().apply { timeInMillis = millis }
    return Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
        clear(); set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
    }.timeInMillis
}

/** The local day the date picker chose ([utcDay] is its midnight UTC), at 00:00. */
internal fun localDay(utcDay: Long): Calendar {
    val day = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = utcDay }
    return Calendar.getInstance().apply { clear(); set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH)) }
}
