/*
 * Turns a pasted activation code into a local technician account. activar decodes the code with
 * TechnicianActivationHelper, then on the IO dispatcher inserts a user with role "tecnico" unless
 * the email is already stored, and back on Main it leaves a message in
 * Session.pendingActivationMessage and pops this screen.
 */
package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.ui.components.AppShapes
import com.example.mgapp.util.TechnicianActivationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ActivateTechnicianScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null when the application context is not MGApp; activar then shows an error instead of
    // writing.
    val database = (ctx.applicationContext as? MGApp)?.database

    var code by remember { mutableStateOf("") }
    var error by remember { mutableStateOf("") }

    // Checks run in order: a code that does not decode stops before any database access, and only
    // a decoded code with a database available launches the write.
    fun activar() {
        val data = TechnicianActivationHelper.decodeCode(code)
        if (data == null) { error = "Código de activación no válido"; return }
        val db = database ?: run { error = "Error al acceder a los datos"; return }
        // On Main, as the navigation after the IO work must run there
        scope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                // Stored only if this device does not hold the email yet
                if (db.userDao().getByEmailIgnoreCase(data.email) == null) {
                    // Name, email and password come from the decoded code; the phone is stored
                    // empty.
                    db.userDao().insert(UserEntity(nombre = data.nombre, email = data.email, telefono = "", contraseña = data.contraseña, rol = "tecnico"))
                }
            }
            Session.pendingActivationMessage = "Cuenta de técnico activada. Inicia sesión con tu nombre o email y tu contraseña."
            // popBackStack returns to the screen that opened this one.
            navController.popBackStack()
        }
    }

    Scaffold(
        topBar = {
            BackTopBar("Activar cuenta de técnico", navController)
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text("Pega el código de activación que te ha enviado el administrador por correo.", style = MaterialTheme.typography.bodyMedium)
            // Each edit clears the error, so a message always refers to the latest attempt.
            OutlinedTextField(value = code, onValueChange = { code = it; error = "" }, modifier = Modifier.fillMaxWidth(), shape = AppShapes.input, label = { Text("Código de activación") })
            if (error.isNotEmpty()) Text(error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            Button(onClick = { activar() }, modifier = Modifier.fillMaxWidth()) { Text("Activar") }
        }
    }
}
