/*
 * Drives the home screen and the client-side Compose screens under Robolectric, using compose,
 * show, waitFor and waitForSnackbar from ScreenTest, with data seeded in the local Room database
 * and on the TestServers REST API. The 2000dp-tall screen configuration gives each screen room to
 * lay out more of its content at once. Session is global state, so each test first clears it and
 * then signs in the role it needs: Ana as a client through signInAna, or the admin through
 * Session.setAdmin. Tests act through visible texts and content descriptions, then check the
 * outcome in the UI, in Room, on the server or in Session.
 */
package com.example.mgapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.mgapp.config.Session
import com.example.mgapp.data.ClientUser
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.ui.screens.ClientCompletedServicesScreen
import com.example.mgapp.ui.screens.ClientInvoicesScreen
import com.example.mgapp.ui.screens.ClientPresupuestosScreen
import com.example.mgapp.ui.screens.DesatascosScreen
import com.example.mgapp.ui.screens.HomeScreen
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The home screen and the signed-in client's screens, as NavGraph shows them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ClientScreensTest : ScreenTest() {
    /**
     * The app's own database, which the screens read, so rows inserted here appear on screen.
     */
    private val db = app.database

    /**
     * Session outlives a single test, so a login left by an earlier test would change which home
     * and which data a screen shows.
     */
    @Before
    fun signOut() = Session.clear()

    /**
     * Polls for up to 60_000 ms until any node shows the text, since screens fill in only after
     * database and network loads finish.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(60_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Ana, stored on this device and signed in. */
    private fun signInAna(): ClientUser {
        // The id Room assigns is reused in ClientUser so the screens' queries by client id find
        // Ana's rows.
        val id = runBlocking(Dispatchers.IO) { db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1")) }
        return ClientUser(id, "Ana", "ana@mail.example", "600", "a1").also { Session.setClient(it) }
    }

    @Test
    fun theAdminsHomeLeadsToEveryAdminScreen() {
        Session.setAdmin()
        show("home", "admin_control_horario") { HomeScreen(it) }

        // Each admin section must be reachable from the home, so every label is checked before one
        // of them is clicked.
        listOf("Solicitudes", "Clientes", "Técnicos", "Facturas", "Presupuestos", "Correos enviados", "Configuración",
            "Ubicación de técnicos").forEach { compose.onNodeWithText(it).assertExists() }
        compose.onNodeWithText("Control horario").performClick()
        // Reaching the text ruta:admin_control_horario is how the test confirms the click
        // navigated to that route.
        waitForText("ruta:admin_control_horario")
    }

    @Test
    fun theClientsHomeListsTheirRequestsPostsTheirNotificationsAndLogsOut() {
        val ana = signInAna()
        // Ana also exists on the server as a cliente, so the requests below, which carry only her
        // email, can be tied to her when the home pulls them.
        TestServers.api.insert("users", mapOf("nombre" to "Ana", "email" to "ana@mail.example", "telefono" to "600", "contraseña" to "a1", "rol" to "cliente"))
        // Only r1 (en_ruta) is expected on the home; r2, still pendiente, must stay hidden, as
        // checked below.
        for ((syncId, status, address) in listOf(Triple("r1", "en_ruta", "Calle Ruta"), Triple("r2", "pendiente", "Calle Libre"))) {
            TestServers.api.insert("requests", mapOf("syncId" to syncId, "clientEmail" to "ana@mail.example", "clientName" to "Ana",
                "selectedTypes" to "wc_bajantes", "address" to address, "status" to status))
        }
        runBlocking(Dispatchers.IO) {
            // An unread status_update notification for Ana; showing the home is expected to leave
            // none of hers unread.
            db.notificationDao().insert(NotificationEntity(clientId = ana.id, requestId = 0, title = "Técnico en camino", message = "Llega pronto", type = "status_update"))
        }
        show("home", "login") { HomeScreen(it) }

        waitForText("Calle Ruta")
        compose.onNodeWithText("Calle Libre").assertDoesNotExist()
        // Read straight from Room: after the home has shown, no unread notifications may remain
        // for Ana.
        assertTrue(runBlocking(Dispatchers.IO) { db.notificationDao().getUnreadByClientId(ana.id) }.isEmpty())
        compose.onNodeWithContentDescription("Cerrar sesión").performClick()
        waitForText("ruta:login")
        // Logging out must both clear Session and navigate to the login route.
        assertTrue(!Session.isLoggedIn())
    }

    @Test
    fun aClientSendsARequestWithAPhotoThatIsStoredUploadedAndPushed() {
        signInAna()
        // 2000 bytes written to the cache dir give the picker result a real file whose Uri can be
        // read and uploaded.
        val photo = File(app.cacheDir, "atasco.jpg").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        show("desatascos") { DesatascosScreen(it) }

        compose.onNodeWithText("Desatasco de WC y bajantes").performClick()
        compose.onNodeWithText("Añadir fotos").performClick()
        // The shadow captures the picker intent the screen launched, and receiveResult hands back
        // the photo's Uri as if the user had chosen it.
        val picker = shadowOf(compose.activity).nextStartedActivityForResult
        shadowOf(compose.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        compose.onNodeWithText("Dirección").performTextInput("Calle Mayor 5")
        compose.onNodeWithText("Enviar solicitud").performClick()
        // Sending finishes in the background, so the test polls until the request reaches the
        // server.
        waitFor { TestServers.api.rows("requests").isNotEmpty() }
        val onServer = TestServers.api.rows("requests").single()
        assertEquals("Calle Mayor 5", onServer["address"])
        assertEquals("wc_bajantes", onServer["selectedTypes"])
        // A non-blank photoUris on the server row shows the photo was uploaded and its reference
        // was pushed with the request.
        assertTrue((onServer["photoUris"] as String).isNotBlank())
        assertEquals("pendiente", runBlocking(Dispatchers.IO) { db.desatascosRequestDao().getAll() }.single().status)
    }

    @Test
    fun aRequestWithoutAServiceTypeIsNotSent() {
        signInAna()
        show("desatascos") { DesatascosScreen(it) }

        compose.onNodeWithText("Dirección").performTextInput("Calle Mayor 5")
        compose.onNodeWithText("Enviar solicitud").performClick()

        // The form is refused before any save, so the local table must stay empty.
        waitForSnackbar("Selecciona al menos un tipo de servicio")
        assertTrue(runBlocking(Dispatchers.IO) { db.desatascosRequestDao().getAll() }.isEmpty())
    }

    @Test
    fun theClientSeesTheirCompletedServicesWithTheWorkPhotos() {
        val ana = signInAna()
        val photo = File(app.cacheDir, "trabajo.jpg").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        runBlocking(Dispatchers.IO) {
            // The work photo is uploaded first so the completed request holds a URL the detail
            // view can load.
            val url = SyncManager.uploadPhoto(app, Uri.fromFile(photo), "r1", "work")!!
            db.desatascosRequestDao().insert(anaRequest(ana.id, "r1", "completada").copy(address = "Calle Hecha", workPhotoUris = url))
            // An en_ruta request for Ana that the completed-services list must not show.
            db.desatascosRequestDao().insert(anaRequest(ana.id, "r2", "en_ruta").copy(address = "Calle Ruta"))
        }
        show("client_completed_services") { ClientCompletedServicesScreen(it) }

        waitForText("Calle Hecha")
        compose.onNodeWithText("Calle Ruta").assertDoesNotExist()
        // Opening the completed request shows its work photos, found by the image's content
        // description.
        compose.onNodeWithText("Calle Hecha").performClick()
        waitForText("Fotos del trabajo")
        compose.onNodeWithContentDescription("Foto del trabajo").assertExists()
    }

    @Test
    fun theClientSeesOnlyTheirInvoices() {
        val ana = signInAna()
        runBlocking(Dispatchers.IO) {
            // A second invoice, for client 99 with another email, must not appear in Ana's list.
            for ((clientId, email, number) in listOf(Triple(ana.id, "ana@mail.example", "AFE-2026-0001"), Triple(99L, "otro@mail.example", "AFE-2026-0002"))) {
                db.invoiceDao().insert(InvoiceEntity(requestId = 0, clientId = clientId, clientName = "X", clientEmail = email, invoiceNumber = number,
                    amount = 107.0, amountBase = 100.0, igicAmount = 7.0, description = "Desatasco", bankAccount = "ES00"))
            }
        }
        show("client_invoices") { ClientInvoicesScreen(it) }

        waitForText("Factura AFE-2026-0001")
        // The list formats the total with a comma as the decimal separator.
        compose.onNodeWithText("Total: 107,00 €").assertExists()
        compose.onNodeWithText("Factura AFE-2026-0002").assertDoesNotExist()
    }

    @Test
    fun theClientAcceptsAPresupuestoWithASignatureAndRejectsAnother() {
        val ana = signInAna()
        // Luis is stored as a tecnico and set as creator of both presupuestos, so accepting one
        // can assign the resulting service to him.
        val (luisId, aceptarId, rechazarId) = runBlocking(Dispatchers.IO) {
            val luisId = db.userDao().insert(UserEntity(nombre = "Luis", email = "luis@mail.example", telefono = "601", contraseña = "l1", rol = "tecnico"))
            // Returns the new row's id; both presupuestos start as enviado, the state in which the
            // client can accept or reject them.
            fun presupuesto(description: String) = db.presupuestoDao().insert(PresupuestoEntity(clientId = ana.id, clientName = "Ana",
                clientEmail = "ana@mail.example", clientPhone = "600", clientAddress = "Calle Presupuesto", description = description,
                amount = 107.0, amountBase = 100.0, igicAmount = 7.0, status = "enviado", createdByTechnicianId = luisId, createdByUserName = "Luis"))
            Triple(luisId, presupuesto("Cambio de bajante"), presupuesto("Limpieza de arqueta"))
        }
        show("client_presupuestos") { ClientPresupuestosScreen(it) }

        compose.onNodeWithText("Cambio de bajante").performClick()
        // Accepting asks for a signature before anything is saved; Confirmar firma submits it.
        compose.onNodeWithText("Aceptar").performClick()
        compose.onNodeWithText("Firma del cliente").assertExists()
        compose.onNodeWithText("Confirmar firma").performClick()
        waitForSnackbar("Presupuesto aceptado. Servicio asignado automáticamente al técnico")

        compose.onNodeWithText("Limpieza de arqueta").performClick()
        compose.onNodeWithText("Rechazar").performClick()
        waitForSnackbar("Presupuesto rechazado")

        runBlocking(Dispatchers.IO) {
            // The accepted presupuesto must be aceptado, with its signature saved to a file that
            // exists.
            val aceptado = db.presupuestoDao().getById(aceptarId)!!
            assertEquals("aceptado", aceptado.status)
            assertTrue(File(aceptado.signatureUri).exists())
            assertEquals("rechazado", db.presupuestoDao().getById(rechazarId)?.status)
            // Exactly one service is expected for Luis, linked back to the accepted presupuesto
            // through presupuestoId.
            val service = db.desatascosRequestDao().getByTechnicianId(luisId).single()
            assertEquals(aceptarId, service.presupuestoId)
        }
        // The new service is pushed to the server with the presupuesto's client address, and the
        // rejected one adds no request.
        assertEquals("Calle Presupuesto", TestServers.api.rows("requests").single()["address"])
    }
}
