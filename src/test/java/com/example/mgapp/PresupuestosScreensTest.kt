/*
 * Tests the admin and technician presupuesto screens. An admin's new presupuesto must be stored as
 * enviado, pushed to the server and mailed with a PDF named after its id. A base that is not a
 * number keeps Guardar disabled. A technician sees only the presupuestos created under their id
 * and moves one through aceptado, rechazado and pendiente. Each test sets the Session role before
 * showing its screen.
 */
package com.example.mgapp

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.example.mgapp.config.Session
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.ui.screens.AdminPresupuestosScreen
import com.example.mgapp.ui.screens.TechnicianPresupuestosScreen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AdminPresupuestosScreen and TechnicianPresupuestosScreen, with their create and detail dialogs. */
@RunWith(RobolectricTestRunner::class)
class PresupuestosScreensTest : ScreenTest() {
    /**
     * A getter, so every use reads app.database afresh.
     */
    private val db get() = app.database

    /**
     * Clears the session so that each test sets its own role.
     */
    @Before
    fun start() = Session.clear()

    @Test
    fun theAdminCreatesAPresupuestoThatIsStoredSentPushedAndEmailed() {
        Session.setAdmin()
        val anaId = ana()
        show("admin_presupuestos") { nav -> AdminPresupuestosScreen(nav) }

        compose.onNodeWithContentDescription("Nuevo presupuesto").performClick()
        // Clients are listed as "name · email" and may load after the dialog opens, hence the
        // wait.
        waitFor("Ana · ana@mail.example")
        compose.onNodeWithText("Ana · ana@mail.example").performClick()
        compose.onNodeWithText("Descripción").performTextInput("Desatasco de bajante")
        compose.onNodeWithText("Base imponible (€)").performTextInput("100")
        // The dialog works out IGIC at 7% as the base is typed: 100 gives 7.00 and a total of
        // 107.00.
        compose.onNodeWithText("IGIC 7%: 7.00 € · Total: 107.00 €").assertExists()
        compose.onNodeWithText("Guardar").performClick()

        waitFor { TestServers.mailTo("ana@mail.example").isNotEmpty() }
        val stored = runBlocking(Dispatchers.IO) { db.presupuestoDao().getByClientId(anaId) }.single()
        // Created by the admin, so its status is enviado and its creator name Administrador.
        assertEquals("enviado" to "Administrador", stored.status to stored.createdByUserName)
        // Amounts are rounded to cents before comparing, since a double product such as 100 × 0.07
        // gives 7.000000000000001.
        assertEquals(listOf(100.0, 7.0, 107.0), listOf(stored.amountBase, stored.igicAmount, stored.amount).map { Math.round(it * 100) / 100.0 })
        assertEquals(listOf("Desatasco de bajante"), TestServers.api.rows("presupuestos").map { it["description"] })
        // Exactly one mail, with one PDF attachment named after the stored row's id.
        assertEquals(listOf("Presupuesto_${stored.id}.pdf"), TestServers.pdfAttachments(TestServers.mailTo("ana@mail.example").single()))
        // The new presupuesto then appears in the list.
        waitFor("Desatasco de bajante")
    }

    @Test
    fun aPresupuestoIsNotSavedWithoutANumericBase() {
        Session.setAdmin()
        ana()
        show("admin_presupuestos") { nav -> AdminPresupuestosScreen(nav) }

        compose.onNodeWithContentDescription("Nuevo presupuesto").performClick()
        waitFor("Ana · ana@mail.example")
        compose.onNodeWithText("Ana · ana@mail.example").performClick()
        // "cien" is not a number, so Guardar must stay disabled.
        compose.onNodeWithText("Base imponible (€)").performTextInput("cien")

        compose.onNodeWithText("Guardar").assertIsNotEnabled()
    }

    @Test
    fun theTechnicianSeesTheirOwnAndAcceptsRejectsAndReopensOne() {
        val anaId = ana()
        // Luis, id 7, is the session technician; the list is filtered on createdByTechnicianId.
        Session.setTechnician(TechnicianUser(7, "Luis", "luis@mail.example", "l1"))
        val id = runBlocking(Dispatchers.IO) {
            db.presupuestoDao().insert(presupuesto(anaId, "Ana", createdBy = 7))
            // Bea's presupuesto has creator 0, so it must not reach Luis's list.
            db.presupuestoDao().insert(presupuesto(anaId, "Bea", createdBy = 0))
            db.presupuestoDao().getByCreatedByTechnician(7).single().id
        }
        show("technician_presupuestos") { nav -> TechnicianPresupuestosScreen(nav) }
        waitFor("Ana")
        compose.onNodeWithText("Bea").assertDoesNotExist()

        compose.onNodeWithText("Ana").performClick()
        // Accepting needs a confirmation before the status changes.
        compose.onNodeWithText("Aceptar").performClick()
        compose.onNodeWithText("Confirmar").performClick()
        waitForSnackbar("Presupuesto aceptado. Servicio asignado automáticamente al técnico")
        val accepted = runBlocking(Dispatchers.IO) { db.presupuestoDao().getById(id) }!!
        assertEquals("aceptado", accepted.status)
        // An accepted presupuesto must carry a non-blank signatureUri.
        assertTrue(accepted.signatureUri.isNotBlank())
        val service = runBlocking(Dispatchers.IO) { db.desatascosRequestDao().getAll() }.single()
        // Acceptance creates exactly one local service request, assigned to technician 7, linked
        // to this presupuesto and pendiente.
        assertEquals(Triple(7L, id, "pendiente"), Triple(service.assignedTechnicianId, service.presupuestoId, service.status))

        compose.onNodeWithText("Ana").performClick()
        compose.onNodeWithText("Rechazar").performClick()
        waitForSnackbar("Presupuesto rechazado")
        assertEquals("rechazado", runBlocking(Dispatchers.IO) { db.presupuestoDao().getById(id) }?.status)

        // The detail dialog still opens after each change, so the presupuesto can move back to
        // pendiente.
        compose.onNodeWithText("Ana").performClick()
        compose.onNodeWithText("Marcar pendiente").performClick()
        waitForSnackbar("Presupuesto marcado como pendiente")
        assertEquals("pendiente", runBlocking(Dispatchers.IO) { db.presupuestoDao().getById(id) }?.status)
    }

    /**
     * Waits until some node shows the text.
     */
    private fun waitFor(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Ana, a client here and on the server, so that a sync started meanwhile (MGApp's workers) keeps her. */
    private fun ana(): Long = runBlocking(Dispatchers.IO) {
        // The server row is added so that a sync running meanwhile keeps her. The local insert's
        // id, the block's last value, is what ana() returns.
        TestServers.api.insert("users", mapOf("nombre" to "Ana", "email" to "ana@mail.example", "telefono" to "600", "contraseña" to "a1", "rol" to "cliente"))
        db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1"))
    }

    /**
     * Builds an enviado presupuesto for Ana's client id, at 100 + 7 = 107. Only the shown name and
     * the creator id vary between rows.
     */
    private fun presupuesto(clientId: Long, name: String, createdBy: Long) = PresupuestoEntity(
        clientId = clientId, clientName = name, clientEmail = "ana@mail.example", clientPhone = "600", description = "Desatasco",
        amount = 107.0, amountBase = 100.0, igicAmount = 7.0, status = "enviado", createdByTechnicianId = createdBy
    )
}
