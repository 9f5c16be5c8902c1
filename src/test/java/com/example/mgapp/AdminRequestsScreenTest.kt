/*
 * Drives AdminRequestsScreen under Robolectric against TestServers. Before each test the session
 * is admin and one client row exists on the server. Each test seeds requests on the server through
 * serverRequest, shows the screen and waits for its pull to bring them in. It then clicks by
 * visible text and checks both the server rows and the local Room tables. Every wait polls for up
 * to 60 s, because pulls and pushes finish after the UI action that started them.
 */
package com.example.mgapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.example.mgapp.config.Session
import com.example.mgapp.ui.screens.AdminRequestsScreen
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

/**
 * AdminRequestsScreen as NavGraph shows it at "admin_requests", against the stand-in servers, on a
 * screen with room for four cards.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h914dp")
class AdminRequestsScreenTest : ScreenTest() {
    /**
     * A getter, so app.database is read on each use rather than once at construction.
     */
    private val db get() = app.database
    /**
     * The server row of the client, including its assigned id, which serverRequest copies into
     * every request as clientId.
     */
    private lateinit var ana: Map<String, Any>

    @Before
    fun signIn() {
        // Resetting first stops a session left by an earlier test from leaking into this one.
        Session.clear()
        Session.setAdmin()
        ana = TestServers.api.insert("users", mapOf("nombre" to "Ana", "email" to "ana@mail.example", "telefono" to "600", "contraseña" to "a1", "rol" to "cliente"))
    }

    @Test
    fun requestsAreListedByStatusThenNewestFirstAndTheChipsFilterThem() {
        // The createdAt values make status order and time order disagree. Inside pendiente, newest
        // first puts d (3) above a (1). The completada row is the newest overall (5) yet must
        // still come last.
        serverRequest("a", "pendiente", "Calle Vieja", createdAt = 1)
        serverRequest("b", "completada", "Calle Hecha", createdAt = 5)
        serverRequest("c", "en_ruta", "Calle Ruta", createdAt = 2)
        serverRequest("d", "pendiente", "Calle Nueva", createdAt = 3)
        show("admin_requests") { AdminRequestsScreen(it) }
        waitForText("Calle Hecha")

        // Reads each card's top edge in the root; the order is right only if these tops ascend.
        // This needs all four cards composed at once, which the tall screen qualifier allows.
        val tops = listOf("Calle Nueva", "Calle Vieja", "Calle Ruta", "Calle Hecha")
            .map { compose.onNodeWithText(it, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(tops.sorted(), tops)

        // After the Terminados chip, the test polls until the pendiente card disappears and then
        // requires the completada card to remain.
        click("Terminados")
        compose.waitUntil(60_000) { compose.onAllNodesWithText("Calle Nueva", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Calle Hecha", useUnmergedTree = true).assertExists()
    }

    @Test
    fun theAssignedTechnicianIsNotifiedAndSinAsignarClearsTheAssignment() {
        // The technician exists only on the server, so the screen must pull him before he can be
        // picked.
        TestServers.api.insert("users", mapOf("nombre" to "Luis", "email" to "luis@mail.example", "telefono" to "601", "contraseña" to "l1", "rol" to "tecnico"))
        serverRequest("srv-1", "pendiente", "Calle 1")
        show("admin_requests") { AdminRequestsScreen(it) }
        openRequest("Calle 1")

        // While no technician is set the assignment control reads Sin asignar, and clicking it is
        // expected to list the technicians.
        scrollClick("Sin asignar")
        waitForText("Luis")
        click("Luis")
        // assignedTechnicianId below is compared with this local Room id.
        val luisId = io { db.userDao().getByEmailIgnoreCase("luis@mail.example")!!.id }
        // The server row records the assignment by the technician's email.
        waitFor { TestServers.api.rows("requests").single()["assignedTechnicianEmail"] == "luis@mail.example" }
        // After its push, the assignment pulls the list again; the next change must not race that pull.
        waitForText("Pendiente · Luis")
        assertEquals(luisId, io { db.desatascosRequestDao().getBySyncId("srv-1")!!.assignedTechnicianId })
        // The assignment must leave exactly one unread notification for the technician, with this
        // title.
        assertEquals(listOf("Nuevo servicio asignado"), io { db.notificationDao().getUnreadByClientId(luisId).map { it.title } })

        // The control now shows the technician's name, and choosing Sin asignar from it clears the
        // assignment.
        scrollClick("Luis")
        click("Sin asignar")
        // A cleared assignment is expected as an empty string on the server and as 0L locally, not
        // as null.
        waitFor { TestServers.api.rows("requests").single()["assignedTechnicianEmail"] == "" }
        waitForText("Pendiente · Sin asignar")
        assertEquals(0L, io { db.desatascosRequestDao().getBySyncId("srv-1")!!.assignedTechnicianId })
    }

    @Test
    fun aStatusChangeNotifiesTheClientAndCompletingWithAPaymentMethodOpensTheInvoice() {
        serverRequest("srv-1", "pendiente", "Calle 1")
        // Uses its own NavHost so that completing can navigate to the invoices route, whose
        // arguments are then shown as text.
        showWithInvoiceRoute()
        openRequest("Calle 1")

        // Moving to en_ruta must notify the client, checked in the local notification table, and
        // push the new status.
        scrollClick("En ruta")
        val anaId = io { db.userDao().getByEmailIgnoreCase("ana@mail.example")!!.id }
        waitFor { io { db.notificationDao().getUnreadByClientId(anaId) }.any { it.title == "Técnico en camino" } }
        waitFor { TestServers.api.rows("requests").single()["status"] == "en_ruta" }

        // The payment method is chosen before completing, and the invoice route must then carry
        // it.
        scrollClick("Tarjeta")
        scrollClick("Completada")
        val requestId = io { db.desatascosRequestDao().getBySyncId("srv-1")!!.id }
        // The expected text is "factura <local id> tarjeta". It shows that the route got the local
        // request id and the chosen method rather than the defaults -1 and transferencia_bancaria.
        waitForText("factura $requestId tarjeta")
        assertEquals("completada", io { db.desatascosRequestDao().getById(requestId)!!.status })
    }

    @Test
    fun anAddedWorkPhotoIsUploadedAndStoredOnTheRequest() {
        serverRequest("srv-1", "en_proceso", "Calle 1")
        show("admin_requests") { AdminRequestsScreen(it) }
        openRequest("Calle 1")

        scrollClick("Añadir foto del trabajo")
        val activity = shadowOf(compose.activity)
        // Robolectric records the picker launched for a result instead of showing it, and the test
        // answers that picker itself.
        val picker = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        val photo = File(app.cacheDir, "trabajo.jpg").apply { writeBytes(ByteArray(2000) { (it * 3).toByte() }) }
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        // workPhotoUris may be absent or not a String on the server, hence the safe cast and
        // orEmpty.
        waitFor { (TestServers.api.rows("requests").single()["workPhotoUris"] as? String).orEmpty().isNotBlank() }
        assertTrue(io { db.desatascosRequestDao().getBySyncId("srv-1")!!.workPhotoUris }.isNotBlank())
    }

    @Test
    fun aServiceIsCreatedForAListedClientAndForAClientCreatedOnTheSpot() {
        show("admin_requests") { AdminRequestsScreen(it) }
        // The screen's first pull brings Ana before the dialog is opened: run beside the dialog's own pull, it left her out of the list.
        waitFor { io { db.userDao().getByEmailIgnoreCase("ana@mail.example") } != null }
        click("Crear servicio")
        scrollClick("Elegir cliente")
        waitForText("Ana · ana@mail.example")
        click("Ana · ana@mail.example")
        // The second toggleable in the dialog, which the assertion below expects to select
        // wc_bajantes.
        compose.onAllNodes(isToggleable())[1].performScrollTo().performClick()
        compose.onNodeWithText("Dirección").performTextInput("Calle 9")
        click("Crear")
        waitForSnackbar("Servicio creado. Ábrelo para asignar un técnico.")
        // single() also proves that exactly one request was created.
        val created = TestServers.api.rows("requests").single()
        assertEquals(listOf("Ana", "wc_bajantes", "Calle 9", "pendiente"), listOf("clientName", "selectedTypes", "address", "status").map { created[it] })

        // Second round: the client is created inside the dialog instead of picked from the list.
        click("Crear servicio")
        scrollClick("Nuevo cliente")
        fillNewClient("Pepe", "pepe@mail.example")
        // The new-client form is known to have closed after saving once its Teléfono 2 field is
        // gone.
        compose.waitUntil(60_000) { compose.onAllNodesWithText("Teléfono 2").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Pepe").assertExists()
        // The pushed server row must carry rol cliente.
        assertEquals("cliente", TestServers.api.rows("users").single { it["email"] == "pepe@mail.example" }["rol"])
    }

    @Test
    fun aClientCreatedOnTheSpotWithARegisteredEmailIsRefused() {
        show("admin_requests") { AdminRequestsScreen(it) }
        click("Crear servicio")
        scrollClick("Nuevo cliente")
        // This email matches the client inserted in signIn.
        fillNewClient("Otra Ana", "ana@mail.example")
        waitForSnackbar("Email ya registrado")
        // Only the signIn user is on the server afterwards, so the refused client was not pushed.
        assertEquals(1, TestServers.api.rows("users").size)
    }

    /** The screen as NavGraph hosts it, with the invoices route registered with its two arguments, showing them. */
    private fun showWithInvoiceRoute() = compose.setContent {
        val navController = rememberNavController()
        NavHost(navController, startDestination = "admin_requests") {
            composable("admin_requests") { AdminRequestsScreen(navController) }
            // If the screen left out an argument, the text would show its default and the
            // assertion on the text would fail.
            composable(
                "admin_invoices?requestId={requestId}&paymentMethod={paymentMethod}",
                arguments = listOf(
                    navArgument("requestId") { type = NavType.LongType; defaultValue = -1L },
                    navArgument("paymentMethod") { type = NavType.StringType; defaultValue = "transferencia_bancaria" }
                )
            ) { entry -> Text("factura ${entry.arguments?.getLong("requestId")} ${entry.arguments?.getString("paymentMethod")}") }
        }
    }

    /**
     * Inserts one server request for the signIn client. createdAt defaults to now, so tests that
     * depend on order pass small explicit values.
     */
    private fun serverRequest(syncId: String, status: String, address: String, createdAt: Long = System.currentTimeMillis()) =
        TestServers.api.insert("requests", mapOf(
            "syncId" to syncId, "clientId" to ana["id"], "clientName" to "Ana", "clientEmail" to "ana@mail.example", "clientPhone" to "600",
            "selectedTypes" to "wc_bajantes", "address" to address, "status" to status, "createdAt" to createdAt
        ))

    /**
     * The detail's Fotos del trabajo heading confirms that the request opened.
     */
    private fun openRequest(address: String) {
        waitForText(address)
        click(address)
        waitForText("Fotos del trabajo")
    }

    /**
     * Fills the new-client form; the phone is always 611.
     */
    private fun fillNewClient(nombre: String, email: String) {
        compose.onNodeWithText("Nombre").performTextInput(nombre)
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Teléfono").performTextInput("611")
        click("Guardar")
    }

    /**
     * Searches the unmerged tree so that text inside merged cards can be matched on its own.
     */
    private fun click(text: String) = compose.onNodeWithText(text, useUnmergedTree = true).performClick()

    /**
     * Scrolls first, because the target may sit below the visible part of a scrollable container.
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
