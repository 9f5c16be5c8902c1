/*
 * Launches the real MainActivity and walks one flow per role: a refused password, the admin
 * assigning Luis to a request, Ana sending a service request, and Luis taking a request from the
 * alert through shift, route, service, signatures and invoice. The setup rule wraps the Compose
 * rule, so Session is cleared, the main dispatcher unstuck and Ana and Luis put on the server
 * before the activity starts. Results are checked in server rows and captured mail. waitFor idles
 * the main looper, and moves the clock one frame per check while the test holds it still.
 */
package com.example.mgapp

import android.Manifest
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import com.example.mgapp.config.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The app as it starts: MainActivity on "login", and one walk per role through NavGraph. */
@RunWith(RobolectricTestRunner::class)

class MainActivityTest {
    /**
     * The application the activity runs in, used for its files directory and to grant permissions.
     */
    private val app: MGApp = androidx.test.core.app.ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * Server rows as insert returned them; their "id" links seeded requests to Ana and Luis.
     */
    private lateinit var ana: Map<String, Any>
    private lateinit var luis: Map<String, Any>

    /** Ana (client) and Luis (technician) are on the server, which the login pulls. */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        // Runs before the activity is launched, because the RuleChain's outer rule wraps compose.
        override fun before() {
            Session.clear()
            resumeComposeMainDispatcher()
            TestServers.connect(app)
            ana = TestServers.api.insert("users", mapOf("nombre" to "Ana", "email" to "ana@mail.example", "telefono" to "600", "contraseña" to "a1", "rol" to "cliente"))
            luis = TestServers.api.insert("users", mapOf("nombre" to "Luis", "email" to "luis@mail.example", "telefono" to "601", "contraseña" to "l1", "rol" to "tecnico"))
        }
    }).around(compose)

    /**
     * Types into the login fields as they are; performTextInput adds to any existing text, so the
     * fields are expected to be empty.
     */
    private fun signIn(user: String, password: String) {
        compose.onNodeWithText("Usuario o email").performTextInput(user)
        compose.onNodeWithText("Contraseña").performTextInput(password)
        compose.onNodeWithText("Iniciar sesión").performClick()
    }

    @Test
    fun theAppStartsOnLoginAndRefusesAWrongPassword() {
        signIn("ana@mail.example", "otra")
        waitForText("Contraseña incorrecta")
        assertTrue(!Session.isLoggedIn())
    }

    @Test
    fun theAdminAssignsATechnicianToAClientsRequest() {
        // An unassigned request that the admin must give to Luis.
        request("Calle 1", emptyMap())
        signIn("administrador", "administrador")
        waitForText("Solicitudes")
        compose.onNodeWithText("Solicitudes").performClick()
        // The address is looked up in the unmerged tree, where the list item's inner texts are
        // separate nodes.
        waitForText("Calle 1", unmerged = true)
        compose.onNodeWithText("Calle 1", useUnmergedTree = true).performClick()
        // "Sin asignar" is scrolled into view before the click; the technicians then listed
        // include Luis.
        compose.onNodeWithText("Sin asignar", useUnmergedTree = true).performScrollTo().performClick()
        waitForText("Luis", unmerged = true)
        compose.onNodeWithText("Luis", useUnmergedTree = true).performClick()
        // The choice must reach the server row as Luis's email.
        waitFor { TestServers.api.rows("requests").single()["assignedTechnicianEmail"] == "luis@mail.example" }
    }

    @Test
    fun theClientSendsAServiceRequest() {
        signIn("ana@mail.example", "a1")
        waitForText("Solicitar desatasco")
        compose.onNodeWithText("Solicitar desatasco").performClick()
        // The form is a lazy list: each field is scrolled into the screen before it is used.
        scrolledTo("Desatasco de WC y bajantes").performClick()
        scrolledTo("Dirección").performTextInput("Calle Mayor 5")
        scrolledTo("Enviar solicitud").performClick()
        waitFor { TestServers.api.rows("requests").isNotEmpty() }
        val sent = TestServers.api.rows("requests").single()
        // selectedTypes holds the ticked service's id, wc_bajantes, not its title.
        assertEquals(listOf("Calle Mayor 5", "ana@mail.example", "wc_bajantes"), listOf(sent["address"], sent["clientEmail"], sent["selectedTypes"]))
    }

    @Test
    fun theTechnicianIsAlertedStartsTheShiftFinishesTheServiceAndInvoicesIt() {
        // The request arrives already assigned to Luis by id and email, so his login shows the
        // alert.
        request("Calle 1", mapOf("assignedTechnicianId" to luis["id"]!!, "assignedTechnicianEmail" to "luis@mail.example"))
        // Location is granted beforehand, so the permission is already held when the shift starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        signIn("luis", "l1")
        waitForText("Se te ha asignado un servicio en Calle 1. Cliente: Ana")
        compose.onNodeWithText("Cerrar").performClick()
        // From here the test clock moves one frame a check only: the screens' polls would otherwise run back to back.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Iniciar turno").performClick()
        waitForText("En turno")
        // Starting the shift writes exactly one server shift row, with isOnShift true.
        assertEquals(true, TestServers.api.rows("shifts").single()["isOnShift"])

        compose.onNodeWithText("Servicios asignados").performClick()
        // The greeting vanishing shows that the home screen has been left.
        waitFor { compose.onAllNodesWithText("Hola, Luis").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Estado: pendiente").assertExists()
        // The home screen and its polls are gone: the clock runs freely again, as scrolling needs.
        compose.mainClock.autoAdvance = true
        compose.onNodeWithText("Calle 1").performClick()
        waitForText("Dirección: Calle 1")
        // Each status step is scrolled into view, clicked, and confirmed on the server or on
        // screen before the next one.
        compose.onNodeWithText("En ruta").performScrollTo().performClick()
        waitFor { TestServers.api.rows("requests").single()["status"] == "en_ruta" }
        compose.onNodeWithText("Iniciar servicio").performScrollTo().performClick()
        waitForText("Estado: en_proceso")
        compose.onNodeWithText("Finalizar servicio").performScrollTo().performClick()
        for (name in listOf("temp_client.jpg", "temp_tech.jpg")) readThroughFileProvider(app, File(app.filesDir, "signatures/$name"))
        sign(compose, "Firma del cliente")
        sign(compose, "Firma del técnico")
        compose.onNodeWithText("Finalizar").performClick()
        waitForText("Nueva factura")
        // A base of 80 is typed; only the mailed PDF and the final status are checked, not the
        // amounts.
        compose.onNodeWithText("Importe base (€)").performTextInput("80")
        compose.onNodeWithText("Crear factura").performClick()
        // Ana may get other mails too, so any mail with a PDF attachment ends the wait.
        waitFor { TestServers.mailTo("ana@mail.example").any { TestServers.pdfAttachments(it).isNotEmpty() } }
        // Invoicing leaves the request completada on the server.
        assertEquals("completada", TestServers.api.rows("requests").single()["status"])
    }

    /**
     * Seeds one server request for Ana with syncId srv-1 and status pendiente. Map plus keeps the
     * right-hand value, so a key in extra replaces the default.
     */
    private fun request(address: String, extra: Map<String, Any>) = TestServers.api.insert("requests", mapOf(
        "syncId" to "srv-1", "clientId" to ana["id"]!!, "clientName" to "Ana", "clientEmail" to "ana@mail.example", "clientPhone" to "600",
        "selectedTypes" to "wc_bajantes", "address" to address, "status" to "pendiente", "createdAt" to System.currentTimeMillis()) + extra)

    /**
     * Scrolls the one node that has a scroll-to-node action until a node with the text is
     * composed, then returns a finder for that text.
     */
    private fun scrolledTo(text: String) =
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(text)).let { compose.onNodeWithText(text) }

    /**
     * Each check idles the main looper so that posted work runs. While autoAdvance is off, it also
     * moves the clock one frame, so polls advance one step per check, for 60 seconds at most.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(60_000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (!compose.mainClock.autoAdvance) compose.mainClock.advanceTimeByFrame()
        condition()
    }

    /**
     * unmerged searches the unmerged tree, for text inside merged list items.
     */
    private fun waitForText(text: String, unmerged: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, useUnmergedTree = unmerged).fetchSemanticsNodes().isNotEmpty() }
}
