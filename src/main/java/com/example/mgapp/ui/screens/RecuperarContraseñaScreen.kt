/*
 * Emails a user their stored password after they type their email address. On submit, the local
 * function checks the input, refreshes the local database from Firestore, then on the IO
 * dispatcher checks the address against the company email, then the technicians, then the clients,
 * and sends the first match through PasswordRecoveryHelper. Four Compose state values link the
 * steps to the UI: email feeds the field, error shows under it, loading disables the button, and
 * success swaps the button for a return-to-login button.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.ui.components.AppShapes
import com.example.mgapp.util.PasswordRecoveryHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RecuperarContraseñaScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // This is null when the application context is not MGApp; then only the company-email branch
    // can succeed, and any other address gets the data-access error.
    val database = (ctx.applicationContext as? MGApp)?.database
    // remember keeps one prefs instance across recompositions.
    val companyConfig = remember { CompanyConfigPrefs(ctx) }

    var email by remember { mutableStateOf("") }
    // An empty string means no error; any other text is shown in the error colour under the field.
    var error by remember { mutableStateOf("") }
    var success by remember { mutableStateOf(false) }
    var loading by remember { mutableStateOf(false) }

    // Runs on each button press; it returns early on blank input, otherwise it does all the work
    // in a coroutine on the composition's scope.
    fun recuperarContraseña() {
        // The old message is cleared first so it cannot hold back the generic send-failure message
        // after this attempt.
        error = ""
        val emailTrim = email.trim()
        // Input of only spaces trims to empty, so it stops here without launching anything, and
        // loading stays false.
        if (emailTrim.isBlank()) { error = "Introduce tu email"; return }
        // While true the send button is disabled, so a second request cannot start before this one
        // ends.
        loading = true
        scope.launch {
            try {
                // The pull runs before the lookup so newly synced users and passwords can be
                // found; if it throws, the catch shows the error and nothing is sent.
                database?.let { SyncManager.pullFromFirestore(it, ctx) }
                // The block's value is the Boolean from whichever branch runs: the send result, or
                // false when no one matches.
                val enviado = withContext(Dispatchers.IO) {
                    val db = database
                    val adminPassword = companyConfig.adminPassword.ifBlank { "administrador" }
                    val companyEmail = companyConfig.email.trim()
                    // The company email recovers the admin password
                    if (emailTrim.equals(companyEmail, ignoreCase = true)) {
                        // This check comes before the database null check, so the admin path works
                        // without a database; both sides are trimmed and compared ignoring case.
                        PasswordRecoveryHelper.sendPasswordRecoveryEmail(ctx, companyEmail, adminPassword, "Administrador")
                    } else if (db == null) {
                        error = "Error al acceder a los datos"
                        false
                    } else {
                        // Technicians are filtered in memory with the same trimmed,
                        // case-insensitive match; if several share the address, the first one in
                        // the DAO's order wins.
                        val tecnico = db.userDao().getByRole("tecnico").firstOrNull { it.email.trim().equals(emailTrim, ignoreCase = true) }
                        if (tecnico != null) {
                            PasswordRecoveryHelper.sendPasswordRecoveryEmail(ctx, emailTrim, tecnico.contraseña.trim(), tecnico.nombre)
                        } else {
                            // A user found here with any role other than "cliente" counts as not
                            // found.
                            val cliente = db.userDao().getByEmailIgnoreCase(emailTrim)
                            if (cliente != null && cliente.rol == "cliente") {
                                PasswordRecoveryHelper.sendPasswordRecoveryEmail(ctx, emailTrim, cliente.contraseña.trim(), cliente.nombre)
                            } else {
                                // Setting a message here marks the reason for the failure, so the
                                // generic SMTP message below is not used.
                                error = "No existe ningún usuario con ese email"
                                false
                            }
                        }
                    }
                }
                // false with no message means a match was found but the send failed.
                if (enviado) success = true
                else if (error.isEmpty()) error = "No se pudo enviar el correo. Comprueba la configuración SMTP en Ajustes."
            } catch (e: Exception) {
                // The catch covers the sync, the database reads and the send; a null exception
                // message gets a fallback text.
                error = "Error: ${e.message ?: "Error desconocido"}"
            }
            // This runs after both success and failure, so the button is enabled again.
            loading = false
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Recuperar contraseña") },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.Default.ArrowBack, contentDescription = null) } },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.primary,
                    titleContentColor = MaterialTheme.colorScheme.onPrimary,
                    navigationIconContentColor = MaterialTheme.colorScheme.onPrimary
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Default.Email, contentDescription = null, modifier = Modifier.padding(top = 16.dp), tint = MaterialTheme.colorScheme.primary)
            Text("Recuperar contraseña", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            Text("Introduce tu email y te enviaremos tu contraseña. Admin: usa el email de la empresa.", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
            Spacer(Modifier.height(8.dp))
            // Typing clears any error at once.
            OutlinedTextField(value = email, onValueChange = { email = it; error = "" }, modifier = Modifier.fillMaxWidth(), shape = AppShapes.input, singleLine = true, label = { Text("Email") })
            if (error.isNotEmpty()) Text(error, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.error)
            // On success the send button is removed, so the user cannot send again and can only go
            // back.
            if (success) {
                Text("Se ha enviado tu contraseña al correo indicado.", style = MaterialTheme.typography.bodyMedium, color = MaterialTheme.colorScheme.primary)
                Button(onClick = { navController.popBackStack() }) { Text("Volver al login") }
            } else {
                Button(onClick = { recuperarContraseña() }, modifier = Modifier.fillMaxWidth(), enabled = !loading) { Text(if (loading) "Enviando..." else "Enviar contraseña por email") }
            }
        }
    }
}
