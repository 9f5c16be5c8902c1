package com.example.mgapp.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.DeleteSweep
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.example.mgapp.MGApp
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.ui.components.AppShapes
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** How often the open screen pulls and reloads the invoices. */
private const val INVOICE_REFRESH_MS = 30_000L

/**
 * The invoices, filtered by status; with [technicianId] only that technician's. Opened with the
 * [requestId] of a completed request without invoice, the create dialog opens on it with
 * [paymentMethod].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AdminInvoicesScreen(
    navController: NavHostController,
    requestId: Long? = null,
    paymentMethod: String = "transferencia_bancaria",
    technicianId: Long? = null
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val config = remember { CompanyConfigPrefs(ctx) }
    val snackbarHostState = remember { SnackbarHostState() }

    val filterStatus = remember { mutableStateOf<String?>(null) }
    val allInvoices = remember { mutableStateOf<List<InvoiceEntity>>(emptyList()) }
    val completedRequests = remember { mutableStateOf<List<DesatascosRequestEntity>>(emptyList()) }
    val selectedRequest = remember { mutableStateOf<DesatascosRequestEntity?>(null) }
    val showCreateInvoiceDialog = remember { mutableStateOf(false) }
    val selectedInvoice = remember { mutableStateOf<InvoiceEntity?>(null) }
    val showInvoiceDetailDialog = remember { mutableStateOf(false) }
    val showDeleteAllDialog = remember { mutableStateOf(false) }
    val deleteAllPassword = remember { mutableStateOf("") }
    val sendingToGestoria = remember { mutableStateOf(false) }

    fun reload() = adminInvoicesScreenLoadData(database, scope, ctx, technicianId, filterStatus, allInvoices, completedRequests)

    LaunchedEffect(filterStatus.value) { reload() }
    LaunchedEffect(requestId) {
        if (database != null) adminInvoicesScreenPreselectRequest(database, requestId, selectedRequest, showCreateInvoiceDialog)
    }
    LaunchedEffect(Unit) {
        while (true) {
            delay(INVOICE_REFRESH_MS)
            withContext(Dispatchers.IO) { periodicInvoiceSync(database, ctx, technicianId, filterStatus, allInvoices) }
        }
    }

    Scaffold(
        topBar = {
            BackTopBar(if (technicianId != null) "Mis facturas" else "Facturas", navController) {
                // The monthly report and "delete all" cover every invoice, so only the admin gets them.
                if (technicianId == null) {
                    IconButton(enabled = !sendingToGestoria.value, onClick = {
                        if (config.gestoriaEmail.isBlank()) {
                            scope.launch { showConfigureEmailMessage(snackbarHostState) }
                        } else if (database != null) {
                            sendingToGestoria.value = true
                            scope.launch { sendMonthlyGestoriaReport(snackbarHostState, ctx, config, database, sendingToGestoria) }
                        }
                    }) { Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Informe mensual a gestoría") }
                    IconButton(onClick = { deleteAllPassword.value = ""; setShowDeleteAllDialog(showDeleteAllDialog, true) }) {
                        Icon(Icons.Default.DeleteSweep, contentDescription = "Eliminar todas las facturas")
                    }
                }
            }
        },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                if (completedRequests.value.isEmpty()) {
                    scope.launch { showNoServicesMessage(snackbarHostState) }
                } else {
                    setInvoiceRequest(selectedRequest, null)
                    setShowCreateInvoiceDialog(showCreateInvoiceDialog, true)
                }
            }) { Icon(Icons.Default.Add, contentDescription = "Nueva factura") }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            Row(Modifier.padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(null to "Todas", "pendiente" to "Pendientes", "pagada" to "Pagadas").forEach { (status, label) ->
                    FilterChip(selected = filterStatus.value == status, onClick = { filterStatus.value = status }, label = { Text(label) })
                }
            }
            if (allInvoices.value.isEmpty()) {
                Text("No hay facturas", modifier = Modifier.padding(16.dp))
            }
            LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(allInvoices.value, key = { it.id }) { inv ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable(onClick = ShowInvoiceDetailAction(inv, selectedInvoice, showInvoiceDetailDialog)),
                        shape = AppShapes.card
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(inv.invoiceNumber, fontWeight = FontWeight.Bold)
                            Text(inv.clientName)
                            Text(String.format(Locale.getDefault(), "%.2f € · %s", inv.amount, inv.status), style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }

    if (showCreateInvoiceDialog.value) {
        val close = {
            setShowCreateInvoiceDialog(showCreateInvoiceDialog, false)
            setInvoiceRequest(selectedRequest, null)
        }
        CreateInvoiceDialog(
            completedRequests = completedRequests.value,
            preselectedRequest = selectedRequest.value,
            initialPaymentMethod = paymentMethod,
            technicianId = technicianId,
            technicianName = Session.currentTechnician?.nombre.orEmpty(),
            onDismiss = close,
            onInvoiceCreated = { close(); reload() }
        )
    }

    val invoice = selectedInvoice.value
    if (showInvoiceDetailDialog.value && invoice != null) {
        AdminInvoiceDetailDialog(
            invoice = invoice,
            onDismiss = { showInvoiceDetailDialog.value = false; selectedInvoice.value = null },
            onInvoiceUpdated = { reload() }
        )
    }

    if (showDeleteAllDialog.value) {
        AlertDialog(
            onDismissRequest = { setShowDeleteAllDialog(showDeleteAllDialog, false) },
            title = { Text("Eliminar todas las facturas") },
            text = {
                OutlinedTextField(value = deleteAllPassword.value, onValueChange = { deleteAllPassword.value = it },
                    label = { Text("Contraseña de administrador") }, singleLine = true,
                    visualTransformation = PasswordVisualTransformation(), shape = AppShapes.input)
            },
            confirmButton = {
                Button(onClick = {
                    scope.launch {
                        deleteAllInvoicesLauncher(ctx, deleteAllPassword.value, database, snackbarHostState, showDeleteAllDialog,
                            scope, technicianId, filterStatus, allInvoices, completedRequests)
                    }
                }) { Text("Eliminar todas") }
            },
            dismissButton = { TextButton(onClick = { setShowDeleteAllDialog(showDeleteAllDialog, false) }) { Text("Cancelar") } }
        )
    }
}
