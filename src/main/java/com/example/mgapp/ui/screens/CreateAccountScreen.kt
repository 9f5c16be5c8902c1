package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.ui.components.AppShapes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CreateAccountScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val snackbarHostState = remember { SnackbarHostState() }

    val nombre = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val contrasena = remember { mutableStateOf("") }
    val documento = remember { mutableStateOf("") }
    val direccion = remember { mutableStateOf("") }
    val saving = remember { mutableStateOf(false) }
    val showActivationDialog = remember { mutableStateOf(false) }
    val activationEmailForDialog = remember { mutableStateOf("") }

    fun crearCuenta() = scope.launch {
        when {
            nombre.value.isBlank() -> return@launch showNameRequiredSnackbar(snackbarHostState)
            email.value.isBlank() -> return@launch showEmailRequiredSnackbar(snackbarHostState)
            documento.value.isBlank() -> return@launch showDniRequiredSnackbar(snackbarHostState)
        }
        val db = database ?: return@launch showDatabaseErrorSnackbar(snackbarHostState)
        saving.value = true
        // The form has no confirmation field, so the password is its own confirmation
        withContext(Dispatchers.IO) {
            registerAccount(
                db, nombre.value.trim(), email.value.trim(), contrasena.value, contrasena.value, documento.value.trim(),
                direccion.value.trim(), scope, snackbarHostState, navController, showActivationDialog, activationEmailForDialog, ctx
            )
        }
        saving.value = false
    }

    Scaffold(
        topBar = {
            BackTopBar("Crear cuenta", navController)
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            CreateAccountField(nombre, "Nombre")
            CreateAccountField(email, "Email")
            CreateAccountField(contrasena, "Contraseña", PasswordVisualTransformation())
            CreateAccountField(documento, "DNI/NIF")
            CreateAccountField(direccion, "Dirección")
            Button(onClick = { crearCuenta() }, modifier = Modifier.fillMaxWidth(), enabled = !saving.value) { Text("Crear cuenta") }
        }
    }

    if (showActivationDialog.value) {
        AlertDialog(
            onDismissRequest = { showActivationDialog.value = false },
            title = { Text("Cuenta creada") },
            text = { Text("Se enviará un correo a ${activationEmailForDialog.value} para activar la cuenta.") },
            confirmButton = {
                TextButton(onClick = { showActivationDialog.value = false; navController.popBackStack() }) { Text("Ir al login") }
            }
        )
    }
}

@Composable
private fun CreateAccountField(state: MutableState<String>, label: String, transformation: VisualTransformation = VisualTransformation.None) {
    OutlinedTextField(
        value = state.value, onValueChange = { state.value = it }, modifier = Modifier.fillMaxWidth(), shape = AppShapes.input,
        singleLine = true, label = { Text(label) }, visualTransformation = transformation
    )
}
