package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.TechnicianActivationEmailHelper
import com.example.mgapp.util.TechnicianActivationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Los técnicos: alta (con código de activación por correo), edición y baja. */
@Composable
fun AdminTechniciansScreen(navController: NavController) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val snackbarHostState = remember { SnackbarHostState() }

    val technicians = remember { mutableStateOf<List<UserEntity>>(emptyList()) }
    val isLoading = remember { mutableStateOf(false) }
    val selectedTechnician = remember { mutableStateOf<UserEntity?>(null) }
    val showAddDialog = remember { mutableStateOf(false) }
    val showEditDialog = remember { mutableStateOf(false) }
    val showDeleteDialog = remember { mutableStateOf(false) }

    // Campos del diálogo de alta; "usuario" es el email del técnico.
    val nombre = remember { mutableStateOf("") }
    val usuario = remember { mutableStateOf("") }
    val telefono = remember { mutableStateOf("") }
    val contrasena = remember { mutableStateOf("") }

    suspend fun reload() {
        isLoading.value = true
        database?.let { withContext(Dispatchers.IO) { loadTechnicians(it, ctx, technicians) } }
        isLoading.value = false
    }

    LaunchedEffect(Unit) { reload() }

    fun addTechnician() = scope.launch {
        val db = database ?: return@launch
        when {
            nombre.value.isBlank() -> showNameRequiredSnackbar(snackbarHostState)
            usuario.value.isBlank() -> showEmailRequiredSnackbar(snackbarHostState)
            withContext(Dispatchers.IO) { userEmailExists(db, usuario) } -> showEmailTakenSnackbar(snackbarHostState)
            else -> {
                val tech = UserEntity(
                    nombre = nombre.value.trim(), email = readUsuario(usuario).trim(), telefono = telefono.value.trim(),
                    contraseña = contrasena.value.trim(), rol = "tecnico"
                )
                withContext(Dispatchers.IO) { pushUserSafely(db, tech.copy(id = insertTechnicianEntity(db, tech))) }
                showAddDialog.value = false
                listOf(nombre, usuario, telefono, contrasena).forEach { it.value = "" }
                reload()
                val code = TechnicianActivationHelper.generateCode(tech.nombre, tech.email, tech.contraseña)
                if (!TechnicianActivationEmailHelper.sendActivationCode(ctx, tech.email, tech.nombre, code)) {
                    snackbarHostState.showSnackbar("No se pudo enviar el correo. Comprueba la configuración SMTP en Ajustes.")
                }
                notifyTechnicianAdded(snackbarHostState)
            }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = { BackTopBar("Técnicos", navController) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { showAddDialog.value = true },
                icon = { Icon(Icons.Default.PersonAdd, contentDescription = null) },
                text = { Text("Nuevo técnico") }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding)) {
            if (isLoading.value) LinearProgressIndicator(Modifier.fillMaxWidth())
            LazyColumn(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                if (technicians.value.isEmpty() && !isLoading.value) item { Text("No hay técnicos") }
                items(technicians.value, key = { it.id }) { tech ->
                    Card(Modifier.fillMaxWidth()) {
                        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f)) {
                                Text(tech.nombre, fontWeight = FontWeight.Bold)
                                Text(tech.email, style = MaterialTheme.typography.bodySmall)
                                if (tech.telefono.isNotBlank()) Text(tech.telefono, style = MaterialTheme.typography.bodySmall)
                            }
                            IconButton(onClick = TechnicianEditAction(tech, selectedTechnician, showEditDialog)) {
                                Icon(Icons.Default.Edit, contentDescription = "Editar")
                            }
                            IconButton(onClick = { setSelectedTechnician(selectedTechnician, tech); setShowDeleteDialog(showDeleteDialog, true) }) {
                                Icon(Icons.Default.Delete, contentDescription = "Eliminar")
                            }
                        }
                    }
                }
            }
        }
    }

    if (showAddDialog.value) {
        TechnicianFormDialog("Nuevo técnico", nombre, usuario, telefono, contrasena, onDismiss = { showAddDialog.value = false }) { addTechnician() }
    }

    val selected = selectedTechnician.value
    if (showEditDialog.value && selected != null) {
        val editNombre = remember(selected) { mutableStateOf(selected.nombre) }
        val editTelefono = remember(selected) { mutableStateOf(selected.telefono) }
        val editContrasena = remember(selected) { mutableStateOf(selected.contraseña) }
        // The email stays: the server knows each user by it.
        TechnicianFormDialog(
            "Editar técnico", editNombre, remember(selected) { mutableStateOf(selected.email) }, editTelefono, editContrasena,
            emailEditable = false, onDismiss = { setShowEditDialog(showEditDialog, false) }
        ) {
            scope.launch {
                val db = database ?: return@launch
                val updated = selected.copy(nombre = editNombre.value.trim(), telefono = editTelefono.value.trim(), contraseña = editContrasena.value.trim())
                withContext(Dispatchers.IO) {
                    db.userDao().update(updated)
                    // SyncManager.pushUser only creates users; fullSync sends existing ones again (PUT when the email exists).
                    SyncManager.fullSync(db, ctx)
                }
                setShowEditDialog(showEditDialog, false)
                setSelectedTechnician(selectedTechnician, null)
                reload()
                notifyTechnicianUpdated(snackbarHostState)
            }
        }
    }

    if (showDeleteDialog.value && selected != null) {
        AlertDialog(
            onDismissRequest = { setShowDeleteDialog(showDeleteDialog, false) },
            title = { Text("Eliminar técnico") },
            text = { Text("¿Eliminar a ${selected.nombre}? Se borrará también del servidor.") },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        deleteTechnician(selected, snackbarHostState, database, scope, isLoading, technicians, showDeleteDialog, selectedTechnician, ctx)
                    }
                }) { Text("Eliminar", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { setShowDeleteDialog(showDeleteDialog, false) }) { Text("Cancelar") } }
        )
    }
}

/** Formulario de alta o edición de un técnico. */
@Composable
private fun TechnicianFormDialog(
    title: String,
    nombre: MutableState<String>,
    email: MutableState<String>,
    telefono: MutableState<String>,
    contrasena: MutableState<String>,
    emailEditable: Boolean = true,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AdminFormField("Nombre", nombre)
                if (emailEditable) AdminFormField("Email", email, KeyboardType.Email) else Text(email.value)
                AdminFormField("Teléfono", telefono, KeyboardType.Phone)
                AdminFormField("Contraseña", contrasena)
            }
        },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Guardar") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
