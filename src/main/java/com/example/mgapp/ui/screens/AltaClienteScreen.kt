package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Alta de un cliente por el administrador; su teléfono es la contraseña inicial. */
@Composable
fun AltaClienteScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val snackbarHostState = remember { SnackbarHostState() }

    val nombre = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val telefono = remember { mutableStateOf("") }
    val telefono2 = remember { mutableStateOf("") }
    val dni = remember { mutableStateOf("") }
    val direccion = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }

    fun guardar() = scope.launch {
        when {
            nombre.value.isBlank() -> showNameRequiredSnackbar(snackbarHostState)
            email.value.isBlank() -> showEmailRequiredSnackbar(snackbarHostState)
            telefono.value.isBlank() -> showPhoneRequiredSnackbar(snackbarHostState)
            database == null -> showDatabaseErrorSnackbar(snackbarHostState)
            else -> {
                saving.value = true
                withContext(Dispatchers.IO) {
                    saveCliente(
                        database, email.value.trim(), nombre.value.trim(), telefono.value.trim(), telefono2.value.trim(),
                        dni.value.trim(), direccion.value.trim(), scope, snackbarHostState, navController
                    )
                }
                saving.value = false
            }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = { BackTopBar("Alta de cliente", navController) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            AdminFormField("Nombre", nombre)
            AdminFormField("Email", email, KeyboardType.Email)
            AdminFormField("Teléfono (contraseña inicial)", telefono, KeyboardType.Phone)
            AdminFormField("Teléfono 2", telefono2, KeyboardType.Phone)
            AdminFormField("DNI/NIF", dni)
            AdminFormField("Dirección", direccion)
            Button(onClick = { guardar() }, modifier = Modifier.fillMaxWidth(), enabled = !saving.value) {
                Text(if (saving.value) "Guardando..." else "Dar de alta")
            }
        }
    }
}
