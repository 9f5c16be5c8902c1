/*
 * Lists the company's clients as cards and offers a floating button to the "alta_cliente" route.
 * The list state starts empty; a LaunchedEffect hands it, with the database and context, to
 * loadClients on the IO dispatcher, and the cards show whatever list the state holds.
 */
package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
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
import com.example.mgapp.data.db.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Los clientes de la empresa y el acceso a dar de alta uno nuevo. */
@Composable
fun AdminClientsScreen(navController: NavController) {
    val ctx = LocalContext.current
    val database = (ctx.applicationContext as? MGApp)?.database
    val clients = remember { mutableStateOf<List<UserEntity>>(emptyList()) }

    // Keyed on Unit, the load runs once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // With no database the load is skipped and the empty-list message stays.
        database?.let { withContext(Dispatchers.IO) { loadClients(it, ctx, clients) } }
    }

    Scaffold(
        topBar = { BackTopBar("Clientes", navController) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { navController.navigate("alta_cliente") },
                icon = { Icon(Icons.Default.PersonAdd, contentDescription = null) },
                text = { Text("Nuevo cliente") }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // This message also shows while the first load is still running, since the list starts
            // empty.
            if (clients.value.isEmpty()) item { Text("No hay clientes", style = MaterialTheme.typography.bodyMedium) }
            // Items are keyed by id so rows keep their identity when the list changes; LazyColumn
            // rejects two items with the same key.
            items(clients.value, key = { it.id }) { client ->
                Card(modifier = Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp)) {
                        Text(client.nombre, fontWeight = FontWeight.Bold)
                        Text(client.email, style = MaterialTheme.typography.bodySmall)
                        // Only non-blank phones are joined: "600" and "" give "600", both filled
                        // give "600 · 700", and both blank leave an empty line.
                        Text(listOf(client.telefono, client.telefono2).filter { it.isNotBlank() }.joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        // DNI and address lines appear only when they hold text.
                        if (client.dni.isNotBlank()) Text("DNI/NIF: ${client.dni}", style = MaterialTheme.typography.bodySmall)
                        if (client.direccion.isNotBlank()) Text(client.direccion, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}
