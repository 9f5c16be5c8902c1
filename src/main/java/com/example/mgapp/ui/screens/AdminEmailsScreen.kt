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
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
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
import com.example.mgapp.data.db.EmailLogEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Registro de los correos enviados (facturas y presupuestos), filtrable por tipo. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AdminEmailsScreen(navController: NavController) {
    val ctx = LocalContext.current
    val database = (ctx.applicationContext as? MGApp)?.database
    val type = remember { mutableStateOf<String?>(null) }
    val logs = remember { mutableStateOf<List<EmailLogEntity>>(emptyList()) }
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }

    LaunchedEffect(type.value) {
        val dao = database?.emailLogDao() ?: return@LaunchedEffect
        logs.value = withContext(Dispatchers.IO) { type.value?.let { dao.getByType(it) } ?: dao.getAll() }
    }

    Scaffold(topBar = { BackTopBar("Correos enviados", navController) }) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                listOf(null to "Todos", "invoice" to "Facturas", "presupuesto" to "Presupuestos").forEach { (value, label) ->
                    FilterChip(selected = type.value == value, onClick = { type.value = value }, label = { Text(label) })
                }
            }
            if (logs.value.isEmpty()) Text("No hay correos registrados", style = MaterialTheme.typography.bodyMedium)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                items(logs.value, key = { it.id }) { log ->
                    Card(Modifier.fillMaxWidth()) {
                        Column(Modifier.padding(16.dp)) {
                            Text(log.subject, fontWeight = FontWeight.Bold)
                            Text("${log.recipientName} <${log.recipientEmail}>", style = MaterialTheme.typography.bodySmall)
                            Text("${dateFormat.format(Date(log.sentAt))} · ${log.sentBy} · ${"%.2f".format(log.amount)} €", style = MaterialTheme.typography.bodySmall)
                            if (log.status == "sent") Text("Enviado", color = MaterialTheme.colorScheme.primary)
                            else Text("Error: ${log.errorMessage}", color = MaterialTheme.colorScheme.error)
                        }
                    }
                }
            }
        }
    }
}
