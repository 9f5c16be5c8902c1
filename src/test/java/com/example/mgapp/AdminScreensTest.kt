/*
 * Exercises the admin screens for clients, new client, technicians, configuration, email log and
 * technician locations under Robolectric. Each test seeds data on TestServers or in Room, shows
 * one screen and checks the result in the UI, in Room and on the server. Many steps end in a
 * snackbar, and between two of them the tests advance the compose clock by 5 s so that the next
 * message can appear. Waits poll for up to 60 s.
 */
package com.example.mgapp

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.EmailLogEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.MgAppApiClient
import com.example.mgapp.ui.screens.AdminClientsScreen
import com.example.mgapp.ui.screens.AdminConfigScreen
import com.example.mgapp.ui.screens.AdminEmailsScreen
import com.example.mgapp.ui.screens.AdminTechniciansScreen
import com.example.mgapp.ui.screens.AltaClienteScreen
import com.example.mgapp.ui.screens.UbicacionTecnicosScreen
import com.example.mgapp.util.TechnicianActivationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The admin's clients, technicians, configuration, email log and map screens, as NavGraph shows them. */
@RunWith(RobolectricTestRunner::class)
class AdminScreensTest : ScreenTest() {
    /**
     * A getter, so app.database is read on each use rather than once at construction.
     */
    private val db get() = app.database

    @Before
    fun signIn() {
        // Resetting first stops a session left by an earlier test from remaining.
        Session.clear()
        Session.setAdmin()
    }

    @Test
    fun theClientsAreListedAndNuevoClienteOpensTheForm() {
        serverUser("Ana", "ana@mail.example", "cliente")
        // Navigation to alta_cliente is checked by the text ruta:alta_cliente, not by the real
        // form.
        show("admin_clients", "alta_cliente") { AdminClientsScreen(it) }
        waitForText("ana@mail.example")
        click("Nuevo cliente")
        compose.onNodeWithText("ruta:alta_cliente").assertExists()
    }

    @Test
    fun aNewClientIsStoredWithThePhoneAsFirstPasswordAndPushed() {
        // The form is shown on its own, so the test checks only its local save and its push.
        show("alta_cliente") { AltaClienteScreen(it) }
        compose.onNodeWithText("Nombre").performTextInput("Eva")
        compose.onNodeWithText("Email").performTextInput("eva@mail.example")
        compose.onNodeWithText("Teléfono (contraseña inicial)").performTextInput("622")
        compose.onNodeWithText("Dirección").performTextInput("Calle 3")
        scrollClick("Dar de alta")
        waitForSnackbar("Cliente dado de alta")
        val eva = io { db.userDao().getByEmail("eva@mail.example")!! }
        // The phone becomes the initial password, and rol is cliente.
        assertEquals(listOf("622", "cliente", "Calle 3"), listOf(eva.contraseña, eva.rol, eva.direccion))

        compose.mainClock.advanceTimeBy(5_000) // the snackbar closes; then the client is pushed
        waitFor { TestServers.api.rows("users").any { it["email"] == "eva@mail.example" } }
    }

    @Test
    fun aClientWithoutPhoneOrWithARegisteredEmailIsRefused() {
        // The existing user is only in Room, with no server row, so the refusal below comes from
        // local data.
        io { db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1")) }
        show("alta_cliente") { AltaClienteScreen(it) }
        compose.onNodeWithText("Nombre").performTextInput("Otra Ana")
        compose.onNodeWithText("Email").performTextInput("ana@mail.example")
        // The first attempt leaves the phone empty.
        scrollClick("Dar de alta")
        waitForSnackbar("Introduce el teléfono (obligatorio)")

        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithText("Teléfono (contraseña inicial)").performTextInput("633")
        scrollClick("Dar de alta")
        waitForSnackbar("Email ya registrado")
        // Neither attempt adds a user.
        assertEquals(1, io { db.userDao().getAll().size })
    }

    @Test
    fun anAddedTechnicianIsStoredPushedAndEmailedHisActivationCode() {
        show("admin_technicians") { AdminTechniciansScreen(it) }
        click("Nuevo técnico")
        fillTechnician("Luis", "luis@mail.example", "l1")
        waitForSnackbar("Técnico dado de alta correctamente")

        assertEquals("tecnico", io { db.userDao().getByEmail("luis@mail.example")!!.rol })
        assertEquals("tecnico", TestServers.api.rows("users").single()["rol"])
        val mail = TestServers.mailTo("luis@mail.example").single()
        // Pulls the code out of the mail body by its MG-TEC- prefix followed by Base64 characters.
        val code = Regex("MG-TEC-[A-Za-z0-9+/=]+").find(mail.content as String)!!.value
        // decodeCode must return exactly the name, email and password that were typed.
        assertEquals(TechnicianActivationHelper.TechnicianData("Luis", "luis@mail.example", "l1"), TechnicianActivationHelper.decodeCode(code))
    }

    @Test
    fun aTechnicianWithARegisteredEmailIsRefused() {
        // The technician exists only on the server. Waiting for his email on screen makes sure the
        // pull stored him before the duplicate check.
        serverUser("Luis", "luis@mail.example", "tecnico")
        show("admin_technicians") { AdminTechniciansScreen(it) }
        waitForText("luis@mail.example")
        click("Nuevo técnico")
        fillTechnician("Luis Bis", "luis@mail.example", "x")
        waitForSnackbar("Email ya registrado")
        // A refusal sends no activation mail and leaves a single local technician.
        assertTrue(TestServers.mailTo("luis@mail.example").isEmpty())
        assertEquals(1, io { db.userDao().getByRole("tecnico").size })
    }

    @Test
    fun aTechnicianIsEditedAndThenDeletedLocallyAndOnTheServer() {
        serverUser("Luis", "luis@mail.example", "tecnico")
        show("admin_technicians") { AdminTechniciansScreen(it) }
        waitForText("luis@mail.example")

        // With one technician listed, the lone Editar and Eliminar icons belong to him.
        compose.onNodeWithContentDescription("Editar").performClick()
        compose.onNodeWithText("Nombre").performTextReplacement("Luis Pérez")
        click("Guardar")
        // The outcome, not its short snackbar, which the test clock can move past while the save runs.
        waitFor { TestServers.api.rows("users").single()["nombre"] == "Luis Pérez" }
        assertEquals("Luis Pérez", io { db.userDao().getByEmail("luis@mail.example")!!.nombre })

        // Lets the save's snackbar close before the delete.
        compose.mainClock.advanceTimeBy(5_000)
        compose.onNodeWithContentDescription("Eliminar").performClick()
        // This Eliminar is the text button of the confirmation dialog, since onNodeWithText does
        // not match the icon's content description.
        click("Eliminar")
        // A pull still running from the edit can bring Luis back locally; the reload after the delete removes him again.
        waitFor { TestServers.api.rows("users").isEmpty() && io { db.userDao().getByEmail("luis@mail.example") } == null }
    }

    @Test
    fun theConfigIsSavedAndPushedAndTheAppVersionPublished() {
        show("admin_config") { AdminConfigScreen(it) }
        // performTextReplacement clears any prefilled value before typing.
        compose.onNodeWithText("Nombre de la empresa").performTextReplacement("Desatascos MG")
        scrollClick("Guardar configuración")
        waitForSnackbar("Configuración guardada. Los técnicos podrán enviar facturas por correo.")
        // The saved name is checked both in the local prefs and in the server's app_config object.
        assertEquals("Desatascos MG", CompanyConfigPrefs(app).companyName)
        assertEquals("Desatascos MG", serverConfig().getString("companyName"))

        compose.mainClock.advanceTimeBy(5_000)
        // The version field sits lower in the form, so it is scrolled to before typing.
        compose.onNodeWithText("Versión visible (ej. 1.2)").performScrollTo().performTextReplacement("2.0")
        scrollClick("Publicar versión")
        waitForSnackbar("Versión 2.0 publicada. Los técnicos verán la actualización.")
        // Publishing must write appVersionDisplay into app_config on the server.
        assertEquals("2.0", serverConfig().getString("appVersionDisplay"))
    }

    @Test
    fun sincronizarBringsTheServersData() {
        serverUser("Luis", "luis@mail.example", "tecnico")
        show("admin_config") { AdminConfigScreen(it) }
        // A manual sync must bring the server-only user into Room.
        scrollClick("Sincronizar")
        waitForSnackbar("Sincronización completada")
        assertEquals("Luis", io { db.userDao().getByEmail("luis@mail.example")?.nombre })
    }

    @Test
    fun testingTheExternalDatabaseWithoutAHostIsRefused() {
        show("admin_config") { AdminConfigScreen(it) }
        // onNode requires a single match, so this is the only toggleable at this point. Turning it
        // on exposes Probar conexión.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        compose.onNodeWithText("Probar conexión", useUnmergedTree = true).performScrollTo()
        // With the host left empty, the click must produce this message.
        expectAfter("Indica el host o URL del servidor") { click("Probar conexión") }
    }

    @Test
    fun theDangerZoneAsksForAKindThenDeletesTheTickedOnes() {
        // A notification for clientId 1, which the danger zone should delete.
        io { db.notificationDao().insert(NotificationEntity(clientId = 1, requestId = 1, title = "Aviso", message = "Hola", type = "status_update")) }
        show("admin_config") { AdminConfigScreen(it) }
        scrollClick("Mostrar opciones de borrado")
        scrollClick("Borrar datos seleccionados")
        // Deleting with no data type ticked is refused.
        waitForSnackbar("Selecciona al menos un tipo de datos")

        compose.mainClock.advanceTimeBy(5_000)
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick() // after the switch: Notificaciones
        scrollClick("Borrar datos seleccionados")
        // Borrar confirms the dialog.
        click("Borrar")
        waitForSnackbar("Datos eliminados correctamente (local y servidor)")
        // An empty unread list for clientId 1 shows that the seeded notification is gone.
        assertEquals(0, io { db.notificationDao().getUnreadByClientId(1).size })
    }

    @Test
    fun theCompletedServicesAndThenEverythingAreDeletedAfterConfirming() {
        serverUser("Luis", "luis@mail.example", "tecnico")
        io {
            // Two local requests, one completada and one pendiente; only the completada one should
            // be deleted.
            db.desatascosRequestDao().insert(anaRequest(1, null, "completada"))
            db.desatascosRequestDao().insert(anaRequest(1, null, "pendiente"))
        }
        show("admin_config") { AdminConfigScreen(it) }
        scrollClick("Mostrar opciones de borrado")
        scrollClick("Borrar servicios terminados")
        click("Borrar")
        // The count in the message is 1, the single completada row.
        waitForText("✓ 1 servicios terminados eliminados (local).")
        assertEquals(listOf("pendiente"), io { db.desatascosRequestDao().getAll().map { it.status } })

        compose.mainClock.advanceTimeBy(5_000)
        scrollClick("Mostrar opciones de borrado")
        // A full reset must empty the server users table and the local requests.
        scrollClick("Resetear todos los datos")
        click("Borrar")
        waitForSnackbar("✓ Aplicación reseteada. Todos los dispositivos sincronizarán el vaciado. Espera unos segundos.")
        assertTrue(TestServers.api.rows("users").isEmpty())
        assertTrue(io { db.desatascosRequestDao().getAll() }.isEmpty())
    }

    @Test
    fun theEmailLogIsListedAndFilteredByType() {
        io {
            // One sent invoice mail and one failed presupuesto mail that carries an errorMessage.
            db.emailLogDao().insert(EmailLogEntity(type = "invoice", recipientEmail = "ana@mail.example", recipientName = "Ana",
                subject = "Tu factura AFE-1", documentId = 1, documentNumber = "AFE-1", amount = 107.0))
            db.emailLogDao().insert(EmailLogEntity(type = "presupuesto", recipientEmail = "ana@mail.example", recipientName = "Ana",
                subject = "Tu presupuesto P-1", documentId = 2, documentNumber = "P-1", status = "failed", errorMessage = "SMTP caído"))
        }
        show("admin_emails") { AdminEmailsScreen(it) }
        waitForText("Tu factura AFE-1")
        // A failed entry shows its errorMessage after "Error:".
        compose.onNodeWithText("Error: SMTP caído").assertExists()

        // The Presupuestos filter must hide the invoice entry.
        click("Presupuestos")
        compose.waitUntil(60_000) { compose.onAllNodesWithText("Tu factura AFE-1").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Tu presupuesto P-1").assertExists()
    }

    @Test
    fun techniciansOnShiftAndOnTheirWayAreListedWithTheirDistanceWhenThereIsNoMap() {
        // Three server users: one client and two technicians who are put on shift below.
        val ana = serverUser("Ana", "ana@mail.example", "cliente")
        val luis = serverUser("Luis", "luis@mail.example", "tecnico")
        val pepe = serverUser("Pepe", "pepe@mail.example", "tecnico")
        val now = System.currentTimeMillis()
        // Both technicians share longitude -15.42, so only their latitudes differ.
        for ((tech, lat) in listOf(luis to 28.10, pepe to 28.20)) {
            TestServers.api.insert("shifts", mapOf("technicianId" to tech["id"], "isOnShift" to true, "shiftStartedAt" to now,
                "technicianLat" to lat, "technicianLng" to -15.42, "technicianLocationUpdatedAt" to now))
        }
        // Only Luis has an en_ruta request. Its destination is 0.05° of latitude north of his
        // position, about 5.6 km.
        TestServers.api.insert("requests", mapOf("syncId" to "srv-1", "clientId" to ana["id"], "clientName" to "Ana",
            "clientEmail" to "ana@mail.example", "selectedTypes" to "wc_bajantes", "address" to "Calle 1", "status" to "en_ruta",
            "assignedTechnicianId" to luis["id"], "latitude" to 28.15, "longitude" to -15.42, "technicianLat" to 28.10, "technicianLng" to -15.42))

        show("admin_ubicacion_tecnicos") { UbicacionTecnicosScreen(it) }
        waitForText("Luis")
        compose.onNodeWithText("Ana · Calle 1").assertExists()
        // The arrival estimate is matched as a substring of a longer line.
        compose.onNodeWithText("llegada en ~9 min", substring = true).assertExists()
        compose.onNodeWithText("Pepe").assertExists()
        // Pepe is on shift with no request, so he gets the idle label.
        compose.onNodeWithText("En turno - sin servicio asignado").assertExists()
    }

    /**
     * Every user gets telefono 600 and contraseña p1, and the returned row carries the server's
     * id.
     */
    private fun serverUser(nombre: String, email: String, rol: String) =
        TestServers.api.insert("users", mapOf("nombre" to nombre, "email" to email, "telefono" to "600", "contraseña" to "p1", "rol" to rol))

    /**
     * Reads app_config directly from the server through MgAppApiClient; !! fails the test if it is
     * missing.
     */
    private fun serverConfig() = io { MgAppApiClient.getObject("app_config")!! }

    /**
     * Fills the technician dialog and saves it.
     */
    private fun fillTechnician(nombre: String, email: String, contrasena: String) {
        compose.onNodeWithText("Nombre").performTextInput(nombre)
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Contraseña").performTextInput(contrasena)
        click("Guardar")
    }

    /**
     * Searches the unmerged tree so that text inside merged rows can be matched on its own.
     */
    private fun click(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).performClick()

    /**
     * Scrolls first, because the target may be below the visible part of the form.
     */
    private fun scrollClick(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).performScrollTo().performClick()

    /**
     * Polls for up to 60 s until at least one node shows the text.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Room DAO calls run on Dispatchers.IO, off the main thread, and the test blocks until they
     * return.
     */
    private fun <T> io(block: () -> T): T = runBlocking(Dispatchers.IO) { block() }
}
