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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.ui.components.SignaturePad
import com.example.mgapp.ui.components.SignaturePadState
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val statusLabels = mapOf("borrador" to "Borrador", "enviado" to "Pendiente de respuesta", "aceptado" to "Aceptado", "rechazado" to "Rechazado")

private fun euros(amount: Double) = String.format(Locale("es", "ES"), "%.2f €", amount)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientPresupuestosScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val snackbarHostState = remember { SnackbarHostState() }
    val client = Session.currentClient
    val presupuestos = remember { mutableStateOf<List<PresupuestoEntity>>(emptyList()) }
    val selected = remember { mutableStateOf<PresupuestoEntity?>(null) }
    val reloads = remember { mutableStateOf(0) }

    LaunchedEffect(client, reloads.value) {
        if (client != null && database != null) {
            presupuestos.value = withContext(Dispatchers.IO) { database.presupuestoDao().getByClientIdOrEmail(client.id, client.email) }
        }
    }

    Scaffold(
        topBar = {
            BackTopBar("Mis presupuestos", navController)
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (presupuestos.value.isEmpty()) item { Text("No tienes presupuestos") }
            items(presupuestos.value, key = { it.id }) { presupuesto ->
                Card(modifier = Modifier.fillMaxWidth().clickable { selected.value = presupuesto }) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(presupuesto.description, fontWeight = FontWeight.Bold)
                        Text("Total: ${euros(presupuesto.amount)}")
                        Text(statusLabels[presupuesto.status] ?: presupuesto.status, color = MaterialTheme.colorScheme.primary)
                    }
                }
            }
        }
    }

    val presupuesto = selected.value
    if (presupuesto != null && database != null) {
        ClientPresupuestoDetailDialog(
            presupuesto, database,
            onDismiss = { selected.value = null },
            onUpdated = { msg -> reloads.value++; scope.launch { showMessageSnackbar(snackbarHostState, msg) } }
        )
    }
}

/** Detail of one presupuesto: the client accepts it with a signature or rejects it. */
@Composable
private fun ClientPresupuestoDetailDialog(presupuesto: PresupuestoEntity, database: AppDatabase, onDismiss: () -> Unit, onUpdated: (String) -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val showSignaturePad = remember { mutableStateOf(false) }
    val signaturePadState = remember { SignaturePadState() }
    val pending = presupuesto.status != "aceptado" && presupuesto.status != "rechazado"

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Presupuesto") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(presupuesto.description)
                Text("Base imponible: ${euros(presupuesto.amountBase)}")
                Text("IGIC (7%): ${euros(presupuesto.igicAmount)}")
                Text("Total: ${euros(presupuesto.amount)}", fontWeight = FontWeight.Bold)
                Text("Estado: ${statusLabels[presupuesto.status] ?: presupuesto.status}")
                if (presupuesto.createdByUserName.isNotBlank()) Text("Emitido por: ${presupuesto.createdByUserName}")
                if (showSignaturePad.value) SignaturePad(state = signaturePadState, label = "Firma del cliente")
            }
        },
        confirmButton = {
            when {
                !pending -> TextButton(onClick = onDismiss) { Text("Cerrar") }
                showSignaturePad.value -> TextButton(onClick = {
                    scope.launch { acceptPresupuesto(ctx, presupuesto, database, signaturePadState, showSignaturePad, onDismiss, onUpdated) }
                }) { Text("Confirmar firma") }
                else -> TextButton(onClick = { showSignaturePad.value = true }) { Text("Aceptar") }
            }
        },
        dismissButton = {
            if (pending) TextButton(onClick = { scope.launch { rechazarPresupuesto(onUpdated, onDismiss, database, presupuesto) } }) { Text("Rechazar") }
        }
    )
}
