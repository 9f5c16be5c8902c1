/*
 * Edits the company settings stored in CompanyConfigPrefs and triggers admin actions. Text
 * settings are wrapped in ConfigText, whose state is copied from the preference once and written
 * back only by saveAll; numeric, boolean and choice settings use plain states that saveAll parses
 * or copies. The save, publish and connection-test buttons call saveAll before launching their
 * helpers, while sync and the danger zone do not. Deletions go through one of three confirmation
 * dialogs, which are composed only when the database is available and whose helpers receive the
 * dialog and danger-zone flags.
 */
package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import com.example.mgapp.config.CompanyConfigPrefs
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.launch

/** Un ajuste de texto de CompanyConfigPrefs editado en pantalla y guardado con [save]. */
private class ConfigText(val label: String, private val pref: KMutableProperty0<String>, val keyboard: KeyboardType = KeyboardType.Text) {
    /**
     * Read once from the preference when the wrapper is built; since wrappers are remembered,
     * later changes to the preference are not seen until the screen is composed anew.
     */
    val state = mutableStateOf(pref.get())
    /**
     * Writes through the bound property's setter with surrounding spaces removed, so "  Acme " is
     * stored as "Acme" and an emptied field is stored blank.
     */
    fun save() = pref.set(state.value.trim())
}

/** Configuración de la empresa, versión de la app, sincronización, base de datos externa y zona de peligro. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun AdminConfigScreen(navController: NavController) {
    val ctx = LocalContext.current
    // Coroutines launched from this scope are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val database = (ctx.applicationContext as? MGApp)?.database
    val config = remember { CompanyConfigPrefs(ctx) }
    val snackbarHostState = remember { SnackbarHostState() }

    // remember keeps these wrappers and their states across recompositions; without it every
    // recomposition would rebuild them from the stored values and drop what was typed.
    val empresa = remember {
        listOf(
            ConfigText("Nombre de la empresa", config::companyName), ConfigText("Lema", config::companyTagline),
            ConfigText("Teléfono", config::phone, KeyboardType.Phone), ConfigText("Teléfono 2", config::phone2, KeyboardType.Phone),
            ConfigText("WhatsApp", config::whatsapp, KeyboardType.Phone), ConfigText("Email", config::email, KeyboardType.Email),
            ConfigText("Cuenta bancaria", config::bankAccount), ConfigText("CIF/NIF", config::cif),
            ConfigText("Dirección", config::address), ConfigText("Ciudad", config::city),
            ConfigText("Código postal", config::postalCode), ConfigText("Provincia", config::province),
            ConfigText("URL de reseñas de Google", config::googleReviewUrl)
        )
    }
    // Order matters: the section shows correo[0] first, then the SMTP port field, then the rest
    // via drop(1).
    val correo = remember {
        listOf(
            ConfigText("Servidor SMTP", config::smtpHost), ConfigText("Email remitente", config::smtpFromEmail, KeyboardType.Email),
            ConfigText("Contraseña SMTP", config::smtpPassword),
            ConfigText("Email del informe diario", config::dailyReportEmail, KeyboardType.Email),
            ConfigText("Email de la gestoría", config::gestoriaEmail, KeyboardType.Email)
        )
    }
    // Saving this blank makes AuthConfig.isAdmin fall back to its built-in default password.
    val adminPassword = remember { ConfigText("Contraseña del administrador", config::adminPassword) }
    // Kept in its own value because its state is also passed to publishAppConfig.
    val versionDisplay = remember { ConfigText("Versión visible (ej. 1.2)", config::appVersionDisplay) }
    val version = remember {
        listOf(versionDisplay, ConfigText("Notas de la versión", config::appVersionNotes), ConfigText("URL de descarga del APK", config::apkDownloadUrl))
    }
    // Same order rule as correo: externa[0] comes before the port field.
    val externa = remember {
        listOf(
            ConfigText("Host o URL", config::externalDbHost), ConfigText("Base de datos", config::externalDbName),
            ConfigText("Usuario", config::externalDbUser), ConfigText("Contraseña", config::externalDbPassword)
        )
    }
    // Numbers are edited as text and parsed only in saveAll.
    val smtpPort = remember { mutableStateOf(config.smtpPort.toString()) }
    val appVersion = remember { mutableStateOf(config.appVersion.toString()) }
    val externalPort = remember { mutableStateOf(config.externalDbPort.toString()) }
    val externalEnabled = remember { mutableStateOf(config.externalDbEnabled) }
    val externalType = remember { mutableStateOf(config.externalDbType) }
    val template = remember { mutableStateOf(config.invoiceTemplateId) }

    // isSyncing and isTesting disable their buttons while work runs; each of the three dialog
    // flags controls one ConfirmDangerDialog below.
    val isSyncing = remember { mutableStateOf(false) }
    val isTesting = remember { mutableStateOf(false) }
    val expandedDangerZone = remember { mutableStateOf(false) }
    val showDeleteConfirmDialog = remember { mutableStateOf(false) }
    val showDeleteCompletedDialog = remember { mutableStateOf(false) }
    val showDeleteAllConfirmDialog = remember { mutableStateOf(false) }
    // En el orden de los parámetros de deleteSelectedDataOnIo, igual que deleteLabels.
    val deleteKinds = remember { List(8) { mutableStateOf(false) } }
    // Adding a kind means changing this list, deleteKinds and the positional call to
    // deleteSelectedDataOnIo together.
    val deleteLabels = listOf("Notificaciones", "Facturas", "Presupuestos", "Servicios", "Turnos", "Acciones pendientes", "Clientes", "Técnicos")

    // Writes every ConfigText and plain value to the preferences synchronously, so anything
    // launched after it reads the new values.
    fun saveAll() {
        (empresa + correo + version + externa + adminPassword).forEach { it.save() }
        // Text that is not a whole number, such as "25a" or "", leaves the stored port unchanged
        // instead of failing.
        smtpPort.value.toIntOrNull()?.let { config.smtpPort = it }
        appVersion.value.toIntOrNull()?.let { config.appVersion = it }
        externalPort.value.toIntOrNull()?.let { config.externalDbPort = it }
        config.externalDbEnabled = externalEnabled.value
        config.externalDbType = externalType.value
        config.invoiceTemplateId = template.value
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = { BackTopBar("Configuración", navController) }
    ) { padding ->
        Column(
            Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            ConfigSection("Datos de la empresa") { empresa.forEach { AdminFormField(it.label, it.state, it.keyboard) } }
            ConfigSection("Correo e informes") {
                AdminFormField(correo[0].label, correo[0].state)
                AdminFormField("Puerto SMTP", smtpPort, KeyboardType.Number)
                correo.drop(1).forEach { AdminFormField(it.label, it.state, it.keyboard) }
            }
            ConfigSection("Plantilla de factura") {
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each template is destructured into id and label; the chip whose id equals
                    // the template state marks the choice, which is stored only on save.
                    CompanyConfigPrefs.INVOICE_TEMPLATES.forEach { (id, label) ->
                        FilterChip(selected = template.value == id, onClick = { template.value = id }, label = { Text(label) })
                    }
                }
            }
            ConfigSection("Administrador") { AdminFormField(adminPassword.label, adminPassword.state) }
            // saveAll completes on the click before the coroutine starts, so saveConfigAndNotify
            // runs after the settings are saved.
            Button(onClick = { saveAll(); scope.launch { saveConfigAndNotify(ctx, snackbarHostState) } }, modifier = Modifier.fillMaxWidth()) {
                Text("Guardar configuración")
            }

            ConfigSection("Versión de la app") {
                AdminFormField("Número de versión", appVersion, KeyboardType.Number)
                version.forEach { AdminFormField(it.label, it.state, it.keyboard) }
                // Saves first, then stamps appVersionDate with the current time before
                // publishAppConfig runs with the visible version state.
                Button(onClick = {
                    saveAll()
                    config.appVersionDate = System.currentTimeMillis()
                    scope.launch { publishAppConfig(ctx, snackbarHostState, versionDisplay.state) }
                }) { Text("Publicar versión") }
            }

            ConfigSection("Sincronización") {
                // The flag is set before launching, so the button is disabled at once and a second
                // tap cannot start another sync; runAdminConfigSync receives the flag.
                Button(onClick = { isSyncing.value = true; scope.launch { runAdminConfigSync(ctx, snackbarHostState, isSyncing) } }, enabled = !isSyncing.value) {
                    Text(if (isSyncing.value) "Sincronizando..." else "Sincronizar")
                }
            }

            ConfigSection("Base de datos externa") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Usar servidor externo", Modifier.weight(1f))
                    Switch(checked = externalEnabled.value, onCheckedChange = { externalEnabled.value = it })
                }
                FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Same chip pattern for the database type; the switch and the type are stored
                    // only by saveAll.
                    CompanyConfigPrefs.EXTERNAL_DB_TYPES.forEach { (id, label) ->
                        FilterChip(selected = externalType.value == id, onClick = { externalType.value = id }, label = { Text(label) })
                    }
                }
                AdminFormField(externa[0].label, externa[0].state)
                AdminFormField("Puerto", externalPort, KeyboardType.Number)
                externa.drop(1).forEach { AdminFormField(it.label, it.state, it.keyboard) }
                // Saving first lets the test read the host, port, type and credentials just typed
                // from config; the callback lets the helper toggle isTesting.
                OutlinedButton(onClick = {
                    saveAll()
                    isTesting.value = true
                    scope.launch { testConnectionAndReport(config, snackbarHostState) { isTesting.value = it } }
                }, enabled = !isTesting.value) { Text(if (isTesting.value) "Probando..." else "Probar conexión") }
            }

            ConfigSection("Zona de peligro") {
                // The delete options stay hidden until expanded; the deletion helpers also get
                // this flag.
                TextButton(onClick = { expandedDangerZone.value = !expandedDangerZone.value }) {
                    Text(if (expandedDangerZone.value) "Ocultar" else "Mostrar opciones de borrado", color = MaterialTheme.colorScheme.error)
                }
                if (expandedDangerZone.value) {
                    deleteLabels.forEachIndexed { i, label ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Checkbox(checked = deleteKinds[i].value, onCheckedChange = { deleteKinds[i].value = it })
                            Text(label)
                        }
                    }
                    val danger = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.error)
                    // With no kind ticked a snackbar asks for a choice and no dialog opens.
                    Button(onClick = {
                        if (deleteKinds.none { it.value }) scope.launch { showSelectDataTypesMessage(snackbarHostState) }
                        else setShowDeleteConfirmDialog(showDeleteConfirmDialog, true)
                    }, colors = danger) { Text("Borrar datos seleccionados") }
                    Button(onClick = { showDeleteCompletedDialog.value = true }, colors = danger) { Text("Borrar servicios terminados") }
                    Button(onClick = { showDeleteAllConfirmDialog.value = true }, colors = danger) { Text("Resetear todos los datos") }
                }
            }
        }
    }

    // Without a database none of the dialogs is composed, so the delete buttons set their flags
    // but nothing appears.
    if (database != null) {
        if (showDeleteConfirmDialog.value) ConfirmDangerDialog(
            "¿Borrar los datos seleccionados (local y servidor)?", onDismiss = { setShowDeleteConfirmDialog(showDeleteConfirmDialog, false) }
        ) {
            // Flags are passed as states in label order; the helper also gets the dialog and
            // danger-zone states.
            val k = deleteKinds
            scope.launch {
                deleteSelectedDataOnIo(database, k[0], k[1], k[2], k[3], k[4], k[5], k[6], k[7], snackbarHostState, showDeleteConfirmDialog, expandedDangerZone)
            }
        }
        if (showDeleteCompletedDialog.value) ConfirmDangerDialog(
            "¿Borrar todos los servicios terminados?", onDismiss = { showDeleteCompletedDialog.value = false }
        ) {
            scope.launch {
                // This helper takes setters for the dialog and danger-zone flags instead of the
                // states.
                deleteCompletedRequests(database, snackbarHostState, { showDeleteCompletedDialog.value = it }, { expandedDangerZone.value = it })
            }
        }
        if (showDeleteAllConfirmDialog.value) ConfirmDangerDialog(
            "Se borrarán todos los datos de la app y del servidor. ¿Continuar?", onDismiss = { showDeleteAllConfirmDialog.value = false }
        ) {
            // Receives the context as well as the database, alongside the same flag states.
            scope.launch { clearAllData(ctx, database, snackbarHostState, showDeleteAllConfirmDialog, expandedDangerZone) }
        }
    }
}

/** Tarjeta con el título de una sección de la configuración. */
@Composable
private fun ConfigSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Card with a bold title above its content, items spaced 8 dp apart.
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/** Confirmación de una acción de la zona de peligro. */
@Composable
private fun ConfirmDangerDialog(message: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // Both Cancel and tapping outside call onDismiss; Borrar only calls onConfirm, so closing the
    // dialog is left to the confirm handler and the helper it launches.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Confirmar borrado") },
        text = { Text(message) },
        confirmButton = { TextButton(onClick = onConfirm) { Text("Borrar", color = MaterialTheme.colorScheme.error) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } }
    )
}
