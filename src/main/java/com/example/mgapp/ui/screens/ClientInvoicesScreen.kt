package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.InvoiceEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientInvoicesScreen(navController: NavController) {
    val ctx = LocalContext.current
    val database = (ctx.applicationContext as? MGApp)?.database
    val client = Session.currentClient
    val invoices = remember { mutableStateOf<List<InvoiceEntity>>(emptyList()) }
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy", Locale("es", "ES")) }

    LaunchedEffect(client) {
        if (client != null && database != null) {
            invoices.value = withContext(Dispatchers.IO) { database.invoiceDao().getByClientIdOrEmail(client.id, client.email) }
        }
    }

    Scaffold(
        topBar = {
            BackTopBar("Mis facturas", navController)
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            if (invoices.value.isEmpty()) item { Text("No tienes facturas") }
            items(invoices.value, key = { it.id }) { invoice ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text("Factura ${invoice.invoiceNumber}", fontWeight = FontWeight.Bold)
                        Text("${dateFormat.format(Date(invoice.createdAt))} · ${invoice.description}", style = MaterialTheme.typography.bodySmall)
                        Text(String.format(Locale("es", "ES"), "Total: %.2f €", invoice.amount))
                        Text(if (invoice.status == "pagada") "Pagada" else "Pendiente de pago", color = MaterialTheme.colorScheme.primary)
                        if (invoice.status != "pagada" && invoice.paymentMethod == "transferencia_bancaria") {
                            Text("Transferencia a: ${invoice.bankAccount}", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
