/*
 * Drives AdminInvoicesScreen and its dialogs, signed in as admin or technician. Invoices are
 * seeded in Room, and where a completed request is needed, a matching user and request are seeded
 * both on the TestServers API and on the device. Invoice numbers follow AFE-year-sequence with the
 * current year, so seeded numbers and the expected next one match what the screen computes. Each
 * test acts through texts and content descriptions, then waits for a toast, snackbar, list change,
 * sent mail or stored row, since saving, pushing and mailing finish after the click. Deletion is
 * tried first with a wrong password, then with the admin one.
 */
package com.example.mgapp

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.config.Session
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.ui.screens.AdminInvoicesScreen
import com.example.mgapp.ui.screens.CreateInvoiceDialog
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** AdminInvoicesScreen, its create-invoice dialog and its invoice detail dialog. */
@RunWith(RobolectricTestRunner::class)
class InvoicesScreensTest : ScreenTest() {
    /**
     * A getter, so every use reads app.database at that moment rather than a value captured when
     * the test object was built.
     */
    private val db get() = app.database
    /**
     * The current year, which the tests expect the screen to put into new invoice numbers.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    /**
     * Session is shared between tests, so it is cleared and set to admin before each one; the
     * technician test overrides it.
     */
    @Before
    fun signInAdmin() {
        Session.clear()
        Session.setAdmin()
    }

    @Test
    fun aCompletedRequestOpenedFromTheRouteIsInvoicedWithTheNextNumberNotifiedPushedAndEmailed() {
        // Ana's local id for the notification check, and the id of her completed request, which
        // the screen opens preselected.
        val (anaId, requestId) = completedRequestOfAna()
        // An existing 0004 this year makes the expected next number 0005.
        runBlocking(Dispatchers.IO) { db.invoiceDao().insert(invoice("AFE-$year-0004", "pendiente")) }
        // Opened with the request preselected and tarjeta as the payment method.
        show("admin_invoices") { nav -> AdminInvoicesScreen(nav, requestId, "tarjeta") }

        waitFor("AFE-$year-0005")
        // A base of 100 gives IGIC 7% = 7.00 and a total of 107.00, shown here with a point as the
        // decimal separator.
        compose.onNodeWithText("Importe base (€)").performTextInput("100")
        compose.onNodeWithText("IGIC 7%: 7.00 € · Total: 107.00 €").assertExists()
        compose.onNodeWithText("Crear factura").performClick()

        // The mail is the last thing awaited; by then the invoice row, the notification and the
        // server push are all expected to be in place.
        waitFor { TestServers.mailTo("ana@mail.example").isNotEmpty() }
        val stored = runBlocking(Dispatchers.IO) { db.invoiceDao().getByRequestId(requestId) }!!
        assertEquals("AFE-$year-0005", stored.invoiceNumber)
        // Rounding to cents first, e.g. 7.000000000000001 to 7.0, keeps floating-point error from
        // failing the comparison.
        assertEquals(listOf(100.0, 7.0, 107.0), listOf(stored.amountBase, stored.igicAmount, stored.amount).map { Math.round(it * 100) / 100.0 })
        // Paid by card, the invoice is expected to be stored already as pagada.
        assertEquals("tarjeta" to "pagada", stored.paymentMethod to stored.status)
        assertEquals("Servicio de desatascos", stored.description)
        val notice = runBlocking(Dispatchers.IO) { db.notificationDao().getUnreadByClientId(anaId) }.single()
        assertEquals("Nueva factura disponible", notice.title)
        assertEquals(listOf("AFE-$year-0005"), TestServers.api.rows("invoices").map { it["invoiceNumber"] })
        assertEquals(listOf("Factura_AFE-${year}-0005.pdf"), TestServers.pdfAttachments(TestServers.mailTo("ana@mail.example").single()))
        // The create dialog closing shows as its amount field leaving the tree, after which the
        // list must show the new number.
        waitFor { compose.onAllNodesWithText("Importe base (€)").fetchSemanticsNodes().isEmpty() }
        waitFor("AFE-$year-0005")
    }

    @Test
    fun anEmptyAmountIsRefused() {
        val (_, requestId) = completedRequestOfAna()
        show("admin_invoices") { nav -> AdminInvoicesScreen(nav, requestId, "transferencia_bancaria") }
        // No invoice exists yet, so the proposed number is 0001.
        waitFor("AFE-$year-0001")

        compose.onNodeWithText("Crear factura").performClick()

        // The toast only has to start with the error prefix; whatever follows is not pinned.
        waitFor { ShadowToast.getTextOfLatestToast()?.startsWith("Error al crear factura") == true }
        assertNull(runBlocking(Dispatchers.IO) { db.invoiceDao().getByRequestId(requestId) })
        // After the refusal, the dialog stays open with its amount field.
        compose.onNodeWithText("Importe base (€)").assertExists()
    }

    @Test
    fun theCreateDialogWithoutCompletedRequestsSaysSo() {
        // The dialog is set directly, with an empty list of completed requests and no preselected
        // one.
        compose.setContent {
            CreateInvoiceDialog(emptyList(), null, "transferencia_bancaria", null, "", onDismiss = {}, onInvoiceCreated = {})
        }
        compose.onNodeWithText("No hay servicios completados sin facturar").assertExists()
        compose.onNodeWithText("Crear factura").assertDoesNotExist()
    }

    @Test
    fun theAdminFiltersByStatusAndTheNewInvoiceButtonSaysWhenNothingIsLeft() {
        runBlocking(Dispatchers.IO) {
            db.invoiceDao().insert(invoice("AFE-$year-0001", "pendiente"))
            db.invoiceDao().insert(invoice("AFE-$year-0002", "pagada"))
        }
        show("admin_invoices") { nav -> AdminInvoicesScreen(nav, null, "transferencia_bancaria") }
        waitFor("AFE-$year-0001")
        compose.onNodeWithText("AFE-$year-0002").assertExists()

        // The Pagadas filter must hide the pendiente 0001 and keep the paid 0002.
        compose.onNodeWithText("Pagadas").performClick()
        waitFor { compose.onAllNodesWithText("AFE-$year-0001").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("AFE-$year-0002").assertExists()

        // No completed request without an invoice exists, so Nueva factura only shows a snackbar.
        compose.onNodeWithContentDescription("Nueva factura").performClick()
        waitForSnackbar("No hay servicios completados sin facturar")
    }

    @Test
    fun theTechnicianSeesOnlyTheirOwnInvoices() {
        // Signed in as technician 7, so only invoices created by id 7 may be listed.
        Session.setTechnician(TechnicianUser(7, "Luis", "luis@mail.example", "l1"))
        runBlocking(Dispatchers.IO) {
            db.invoiceDao().insert(invoice("AFE-$year-0001", "pendiente").copy(createdByTechnicianId = 7, createdByTechnicianName = "Luis"))
            db.invoiceDao().insert(invoice("AFE-$year-0002", "pendiente"))
        }
        // technician_invoices reuses AdminInvoicesScreen and passes the signed-in technician's id
        // as the filter.
        show("technician_invoices") { nav -> AdminInvoicesScreen(nav, technicianId = Session.currentTechnician?.id) }

        waitFor("AFE-$year-0001")
        compose.onNodeWithText("AFE-$year-0002").assertDoesNotExist()
    }

    @Test
    fun anInvoiceIsMarkedPaidPreviewedAndDeletedOnlyWithTheAdminPassword() {
        val id = runBlocking(Dispatchers.IO) { db.invoiceDao().insert(invoice("AFE-$year-0001", "pendiente")) }
        show("admin_invoices") { nav -> AdminInvoicesScreen(nav, null, "transferencia_bancaria") }
        waitFor("AFE-$year-0001")
        compose.onNodeWithText("AFE-$year-0001").performClick()

        // Marking the invoice paid is expected to be saved in Room by the time the toast shows,
        // which is checked right after.
        compose.onNodeWithText("Marcar como pagada").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Factura marcada como pagada" }
        assertEquals("pagada", runBlocking(Dispatchers.IO) { db.invoiceDao().getById(id) }?.status)

        // performScrollTo brings each control of the detail dialog into view before clicking;
        // Minimalista picks the template used for the preview.
        compose.onNodeWithText("Minimalista").performScrollTo().performClick()
        compose.onNodeWithText("Previsualizar PDF").performScrollTo().performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Previsualizando factura" }
        // The preview is handed to another app as an ACTION_VIEW intent for application/pdf, which
        // the shadow records.
        val viewer = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "application/pdf", viewer.action to viewer.type)

        compose.onNodeWithText("Eliminar factura").performScrollTo().performClick()
        // A wrong password must show a toast and keep the invoice.
        compose.onNodeWithText("Contraseña de administrador").performTextInput("otra")
        compose.onNodeWithText("Eliminar").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == "Contraseña incorrecta" }
        assertTrue(runBlocking(Dispatchers.IO) { db.invoiceDao().getById(id) } != null)

        // performTextInput appends, so the field is cleared before the correct password is typed.
        compose.onNodeWithText("Contraseña de administrador").performTextClearance()
        compose.onNodeWithText("Contraseña de administrador").performTextInput("administrador")
        compose.onNodeWithText("Eliminar").performClick()
        // Deletion runs in the background, so the test polls Room until the row is gone, then
        // waits for the list to drop it.
        waitFor { runBlocking(Dispatchers.IO) { db.invoiceDao().getById(id) } == null }
        waitFor { compose.onAllNodesWithText("AFE-$year-0001").fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun deleteAllAsksForTheAdminPassword() {
        runBlocking(Dispatchers.IO) {
            db.invoiceDao().insert(invoice("AFE-$year-0001", "pendiente"))
            db.invoiceDao().insert(invoice("AFE-$year-0002", "pagada"))
        }
        show("admin_invoices") { nav -> AdminInvoicesScreen(nav, null, "transferencia_bancaria") }
        waitFor("AFE-$year-0001")

        // Delete-all asks for the same admin password.
        compose.onNodeWithContentDescription("Eliminar todas las facturas").performClick()
        compose.onNodeWithText("Contraseña de administrador").performTextInput("otra")
        compose.onNodeWithText("Eliminar todas").performClick()
        // Here the wrong-password message is awaited as on-screen text, not as a toast.
        waitFor("Contraseña incorrecta")
        assertEquals(2, runBlocking(Dispatchers.IO) { db.invoiceDao().getAll() }.size)

        compose.onNodeWithText("Contraseña de administrador").performTextClearance()
        compose.onNodeWithText("Contraseña de administrador").performTextInput("administrador")
        compose.onNodeWithText("Eliminar todas").performClick()
        // Both invoices were stored only in Room, and the message reports 0 removed remotely.
        waitForSnackbar("Todas las facturas eliminadas (Local + 0 en Firestore)")
        assertEquals(0, runBlocking(Dispatchers.IO) { db.invoiceDao().getAll() }.size)
        // With every invoice gone, the list shows its empty state.
        waitFor("No hay facturas")
    }

    @Test
    fun theMonthlyReportGoesToTheGestoriaOnceItsEmailIsSet() {
        runBlocking(Dispatchers.IO) { db.invoiceDao().insert(invoice("AFE-$year-0001", "pagada")) }
        show("admin_invoices") { nav -> AdminInvoicesScreen(nav, null, "transferencia_bancaria") }
        waitFor("AFE-$year-0001")

        compose.onNodeWithContentDescription("Informe mensual a gestoría").performClick()
        // Without a gestoría email, the report stops at a snackbar and nothing is mailed.
        waitForSnackbar("Configura el email de gestoría en Configuración")

        // Set through CompanyConfigPrefs while the screen is open; the next click is expected to
        // use the new address.
        CompanyConfigPrefs(app).gestoriaEmail = "gestoria@mgapp.example"
        compose.onNodeWithContentDescription("Informe mensual a gestoría").performClick()
        waitFor { TestServers.mailTo("gestoria@mgapp.example").isNotEmpty() }
        // Only the single paid invoice is attached, named Factura_ followed by its number and
        // .pdf.
        assertEquals(listOf("Factura_AFE-$year-0001.pdf"), TestServers.pdfAttachments(TestServers.mailTo("gestoria@mgapp.example").single()))
        waitForSnackbar("Informe mensual enviado a gestoría")
    }

    /**
     * Overload of waitFor that waits until some node shows the given text.
     */
    private fun waitFor(text: String) = waitFor { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Ana and her completed request, on the server and here, as the screen's pull keeps them. */
    private fun completedRequestOfAna(): Pair<Long, Long> = runBlocking(Dispatchers.IO) {
        // The server row's id becomes the clientId of the server's copy of the request.
        val onServer = TestServers.api.insert("users", mapOf("nombre" to "Ana", "email" to "ana@mail.example", "telefono" to "600",
            "contraseña" to "a1", "rol" to "cliente"))
        TestServers.api.insert("requests", mapOf("syncId" to "srv-1", "clientId" to onServer["id"], "clientEmail" to "ana@mail.example",
            "clientName" to "Ana", "selectedTypes" to "fregadero", "address" to "Calle 1", "status" to "completada"))
        // The local request shares syncId srv-1 with the server one; the pair returned is the
        // local user id and the local request id.
        val anaId = db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1"))
        anaId to db.desatascosRequestDao().insert(anaRequest(anaId, "srv-1", "completada"))
    }

    /**
     * Fixed base 100, IGIC 7 and total 107, with requestId 0, which Room's generated ids never
     * take, so these invoices belong to no stored request.
     */
    private fun invoice(number: String, status: String) = InvoiceEntity(
        requestId = 0, clientId = 1, clientName = "Ana", clientEmail = "ana@mail.example", invoiceNumber = number,
        amount = 107.0, amountBase = 100.0, igicAmount = 7.0, description = "Desatasco", bankAccount = "ES00", status = status
    )
}
