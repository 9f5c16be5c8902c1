package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.config.AuthConfig
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.config.LoginPrefs
import com.example.mgapp.config.Session
import com.example.mgapp.data.ClientUser
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.ui.components.AppLogo
import com.example.mgapp.ui.components.AppShapes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoginScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val companyConfig = remember { CompanyConfigPrefs(ctx) }
    val loginPrefs = remember { LoginPrefs(ctx) }
    val snackbarHostState = remember { SnackbarHostState() }

    val usuario = remember { mutableStateOf(if (loginPrefs.rememberCredentials) loginPrefs.rememberedUsername.orEmpty() else "") }
    val contrasena = remember { mutableStateOf(if (loginPrefs.rememberCredentials) loginPrefs.rememberedPassword.orEmpty() else "") }
    val recordar = remember { mutableStateOf(loginPrefs.rememberCredentials) }
    val loading = remember { mutableStateOf(false) }
    // Shown once: the message is taken from Session when the screen opens
    val activationMessage = remember { Session.pendingActivationMessage.also { Session.pendingActivationMessage = null } }

    fun login() {
        val user = usuario.value.trim()
        val password = contrasena.value.trim()
        loading.value = true
        // On Main, as the navigation after the IO work must run there
        scope.launch(Dispatchers.Main) {
            val destination = withContext(Dispatchers.IO) {
                database?.let { pullSyncOnLogin(it, ctx) }
                if (AuthConfig.isAdmin(ctx, user, password)) {
                    Session.setAdmin()
                    return@withContext "home"
                }
                val db = database ?: return@withContext null
                val tecnico = findTechnician(db, user, password)
                if (tecnico != null) {
                    Session.setTechnician(TechnicianUser(tecnico.id, tecnico.nombre, tecnico.email, tecnico.contraseña))
                    return@withContext "technician_home"
                }
                val cliente = findUserByEmailIgnoreCase(db, user)?.takeIf { it.contraseña.trim() == password }
                    ?: return@withContext null
                Session.setClient(ClientUser(cliente.id, cliente.nombre, cliente.email, cliente.telefono, cliente.contraseña))
                "home"
            }
            loading.value = false
            if (destination == null) {
                showWrongPasswordSnackbar(snackbarHostState)
                return@launch
            }
            if (recordar.value) loginPrefs.saveCredentials(user, password) else loginPrefs.clearCredentials()
            navController.navigate(destination) { popUpTo("login") { inclusive = true } }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(companyConfig.companyName) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppLogo()
            Text(companyConfig.companyTagline, style = MaterialTheme.typography.bodyMedium)
            if (activationMessage != null) Text(activationMessage, color = MaterialTheme.colorScheme.primary)
            OutlinedTextField(value = usuario.value, onValueChange = { usuario.value = it }, modifier = Modifier.fillMaxWidth(), shape = AppShapes.input, singleLine = true, label = { Text("Usuario o email") })
            OutlinedTextField(value = contrasena.value, onValueChange = { contrasena.value = it }, modifier = Modifier.fillMaxWidth(), shape = AppShapes.input, singleLine = true, label = { Text("Contraseña") }, visualTransformation = PasswordVisualTransformation())
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().toggleable(value = recordar.value, onValueChange = { recordar.value = it })) {
                Checkbox(checked = recordar.value, onCheckedChange = null)
                Text("Recordar credenciales")
            }
            Button(onClick = { login() }, modifier = Modifier.fillMaxWidth(), enabled = !loading.value) { Text(if (loading.value) "Entrando..." else "Iniciar sesión") }
            TextButton(onClick = { navController.navigate("recuperar_contraseña") }) { Text("¿Olvidaste tu contraseña?") }
            TextButton(onClick = { navController.navigate("create_account") }) { Text("Crear cuenta") }
            TextButton(onClick = { navController.navigate("activate_technician") }) { Text("Soy técnico: activar cuenta en este dispositivo") }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                TextButton(onClick = { navController.navigate("services") }) { Text("Servicios") }
                TextButton(onClick = { navController.navigate("contact") }) { Text("Contacto") }
                TextButton(onClick = { navController.navigate("about") }) { Text("Acerca de") }
            }
        }
    }
}
