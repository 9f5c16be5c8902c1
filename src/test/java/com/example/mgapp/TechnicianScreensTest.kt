/*
 * Drives the technician's Compose screens and the time-record screen through ScreenTest's show().
 * Each test checks what reaches Room, the test API server and the SMTP inbox. Before each test,
 * signInLuis creates the client and the technician on the server, stores the technician locally
 * and places him in Session, so the local and server ids differ. Tests add server requests with
 * assigned(), wait on visible text with waitFor because the screens load through coroutines, and
 * then read rows back from both sides. Private helpers upload photos through SyncManager and
 * answer the camera intents and FileProvider reads that Robolectric cannot serve by itself.
 */
package com.example.mgapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.example.mgapp.config.Session
import com.example.mgapp.data.TechnicianUser
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.db.TechnicianShiftHistoryEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.MgAppApiClient
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.ui.screens.ASSIGNMENTS_POLL_MS
import com.example.mgapp.ui.screens.ControlHorarioScreen
import com.example.mgapp.ui.screens.TechnicianAssignedServicesScreen
import com.example.mgapp.ui.screens.TechnicianCompletedServicesScreen
import com.example.mgapp.ui.screens.TechnicianHomeScreen
import com.example.mgapp.util.TechnicianAssignmentAlerts
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The technician's screens and the time records, as NavGraph shows them, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class TechnicianScreensTest : ScreenTest() {
    private val db get() = app.database
    private lateinit var luis: TechnicianUser
    /**
     * The server's id for the technician, which is separate from the local Room id in luis.id;
     * rows inserted on the server, such as assigned requests, must use this one.
     */
    private var luisOnServer = 0L

    /** Luis, a technician both here and on the server, is signed in; Ana is a client on the server. */
    @Before
    fun signInLuis() {
        TestServers.api.insert("users", mapOf("nombre" to "Ana", "email" to "ana@mail.example", "telefono" to "600", "contraseña" to "a1", "rol" to "cliente"))
        // The inserted row comes back as a map, and its id is cast to Number and widened, so the
        // call works whatever numeric type the row holds.
        luisOnServer = (TestServers.api.insert("users", mapOf("nombre" to "Luis", "email" to "luis@mail.example", "telefono" to "601",
            "contraseña" to "l1", "rol" to "tecnico"))["id"] as Number).toLong()
        // The local insert runs to completion on the IO dispatcher and returns the new row's local
        // id, which the session user is built with.
        val id = runBlocking(Dispatchers.IO) {
            db.userDao().insert(UserEntity(nombre = "Luis", email = "luis@mail.example", telefono = "601", contraseña = "l1", rol = "tecnico"))
        }
        luis = TechnicianUser(id, "Luis", "luis@mail.example", "l1")
        // Clearing the session first drops anything a previous test left before the technician is
        // set.
        Session.clear()
        Session.setTechnician(luis)
    }

    /** A request of Ana's on the server, assigned to Luis. */
    private fun assigned(syncId: String, status: String, address: String = "Calle 1", extra: Map<String, Any> = emptyMap()) =
        TestServers.api.insert("requests", mapOf("syncId" to syncId, "clientName" to "Ana", "clientEmail" to "ana@mail.example",
            "clientPhone" to "600", "selectedTypes" to "fregadero", "address" to address, "status" to status,
            "assignedTechnicianId" to luisOnServer) + extra)

    /**
     * single() fails the test if the server holds no request with this syncId or more than one.
     */
    private fun serverRequest(syncId: String) = TestServers.api.rows("requests").single { it["syncId"] == syncId }

    /**
     * The !! throws if the request has not been pulled into Room yet, so callers use this only
     * after waiting on the screen.
     */
    private fun localRequest(syncId: String) = runBlocking(Dispatchers.IO) { db.desatascosRequestDao().getBySyncId(syncId)!! }

    /**
     * Polls the semantics tree for up to 60 s; the match is exact unless substring is set.
     */
    private fun waitFor(text: String, substring: Boolean = false) = compose.waitUntil(60_000) {
        compose.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun uploadedPhoto(type: String): String {
        // A 2000-byte file in the cache directory gives the upload some real content to send.
        val file = File(app.cacheDir, "foto_$type.jpg").apply { writeBytes(ByteArray(2000) { it.toByte() }) }
        // Uploads under request srv-1 and returns the server's reference for the photo, which
        // tests put into photoUris or workPhotoUris; a null result fails the test here.
        return runBlocking(Dispatchers.IO) { SyncManager.uploadPhoto(app, Uri.fromFile(file), "srv-1", type)!! }
    }

    // ---------------------------------------------------------------- TechnicianHomeScreen

    @Test
    fun startingAndEndingTheShiftStoresAndPushesTheShiftAndItsHistoryWithoutAPosition() {
        // The fused location provider fails under Robolectric (no Play services), so no position is sent.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        show("technician_home") { TechnicianHomeScreen(it) }

        compose.onNodeWithText("Iniciar turno").performClick()
        waitFor("En turno")
        // By the time the screen shows En turno, the shift must already be pushed to the server.
        assertEquals(true, TestServers.api.rows("shifts").single()["isOnShift"])
        assertTrue(runBlocking(Dispatchers.IO) { db.technicianShiftDao().getByTechnicianId(luis.id)!!.isOnShift })

        compose.onNodeWithText("Finalizar turno").performClick()
        waitFor("Fuera de turno")
        // Ending the shift writes exactly one history row, and its syncId must match the row
        // pushed to shift_history.
        val history = runBlocking(Dispatchers.IO) { db.technicianShiftHistoryDao().getAll() }.single()
        assertEquals("Luis", history.technicianName)
        assertFalse(runBlocking(Dispatchers.IO) { db.technicianShiftDao().getByTechnicianId(luis.id)!!.isOnShift })
        assertEquals(false, TestServers.api.rows("shifts").single()["isOnShift"])
        assertEquals(history.syncId, TestServers.api.rows("shift_history").single()["syncId"])
    }

    @Test
    fun newAssignmentsArePolledAndAlertedOnceEach() {
        // The request exists only on the server, so the screen has to find it through its own
        // poll.
        assigned("srv-1", "pendiente")
        // The second route lets the alert's button navigate to the assigned-services list, which
        // the last assertion checks.
        show("technician_home", "technician_assigned_services") { TechnicianHomeScreen(it) }

        waitFor("Se te ha asignado un servicio en Calle 1. Cliente: Ana")
        // The alert is recorded as shown so that later polls skip it.
        assertTrue(TechnicianAssignmentAlerts.alreadyAlerted(app, "srv-1"))
        compose.onNodeWithText("Cerrar").performClick()
        waitFor("Calle 1")

        // The next poll alerts the new assignment only.
        assigned("srv-2", "pendiente", address = "Calle 2")
        // Moves Compose's virtual clock past one poll interval, so the next poll runs without
        // waiting in real time.
        compose.mainClock.advanceTimeBy(ASSIGNMENTS_POLL_MS + 1_000)
        waitFor("Se te ha asignado un servicio en Calle 2. Cliente: Ana")
        // The first request is not alerted again, which shows that each assignment is alerted only
        // once.
        assertTrue(compose.onAllNodesWithText("Se te ha asignado un servicio en Calle 1", substring = true).fetchSemanticsNodes().isEmpty())
        compose.onNodeWithText("Ver servicios").performClick()
        compose.onNodeWithText("ruta:technician_assigned_services").assertExists()
    }

    @Test
    fun openRequestsShowTheirPhotosAndANewWorkPhotoIsUploaded() {
        // Marking the alert as shown beforehand keeps the assignment dialog off the screen.
        TechnicianAssignmentAlerts.markAlertShown(app, "srv-1")
        // The request already holds an uploaded service photo, so the screen must load it from the
        // server.
        assigned("srv-1", "en_proceso", extra = mapOf("photoUris" to uploadedPhoto("service")))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        show("technician_home") { TechnicianHomeScreen(it) }
        compose.waitUntil(60_000) { compose.onAllNodesWithContentDescription("Foto del problema (cliente)").fetchSemanticsNodes().isNotEmpty() }

        // CAMERA was granted above, so the click starts the camera intent directly, and
        // takePictureWithTheCamera answers it.
        compose.onNodeWithText("Añadir foto").performScrollTo().performClick()
        expectAfter("Foto del trabajo subida correctamente") { takePictureWithTheCamera() }
        // The server row's workPhotoUris must now contain an uploaded photo path.
        assertTrue(serverRequest("srv-1")["workPhotoUris"].toString().contains("/photos/"))
        assertTrue(compose.onAllNodesWithContentDescription("Foto del trabajo").fetchSemanticsNodes().isNotEmpty())
    }

    @Test
    fun aNewerVersionOnTheServerIsOffered() {
        // The server publishes version 3, which is above the version the next test treats as
        // installed, so the update dialog is expected.
        MgAppApiClient.put("app_config", JSONObject().put("appVersion", 3).put("appVersionDisplay", "2.1")
            .put("appVersionNotes", "Mejoras").put("apkDownloadUrl", "https://mgapp.example/mgapp.apk"))
        show("technician_home") { TechnicianHomeScreen(it) }

        waitFor("Nueva versión disponible")
        compose.onNodeWithText("Versión 2.1", substring = true).assertExists()
        compose.onNodeWithText("Más tarde").performClick()
        compose.onNodeWithText("Nueva versión disponible").assertDoesNotExist()
    }

    @Test
    fun theInstalledVersionOnTheServerIsNotOffered() {
        // appVersion 1 matches the installed version, so no update dialog should appear.
        MgAppApiClient.put("app_config", JSONObject().put("appVersion", 1).put("appVersionDisplay", "0.1"))
        TechnicianAssignmentAlerts.markAlertShown(app, "srv-1")
        assigned("srv-1", "pendiente")
        show("technician_home") { TechnicianHomeScreen(it) }

        // The assignments are polled once the update check is done.
        waitFor("Calle 1")
        // Checked only after the list has loaded, which happens once the update check is done, so
        // a late dialog would still be caught.
        compose.onNodeWithText("Nueva versión disponible").assertDoesNotExist()
    }

    @Test
    fun theHomeLeadsToTheTechniciansRoutesAndLogsOut() {
        // Three routes are registered so the home can navigate both to the time records and to
        // login.
        show("technician_home", "technician_control_horario", "login") { TechnicianHomeScreen(it) }

        compose.onNodeWithText("Control horario").performScrollTo().performClick()
        compose.onNodeWithText("ruta:technician_control_horario").assertExists()
        // Going back returns to the home screen, where the logout button is.
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.onNodeWithContentDescription("Cerrar sesión").performClick()
        compose.onNodeWithText("ruta:login").assertExists()
        // Logging out must also clear Session, not only navigate to login.
        assertFalse(Session.isLoggedIn())
    }

    // ---------------------------------------------------------------- TechnicianAssignedServicesScreen

    @Test
    fun assignedServicesAreListedAndSynchronised() {
        assigned("srv-1", "pendiente")
        show("technician_assigned_services") { TechnicianAssignedServicesScreen(it) }
        waitFor("Se te ha asignado un servicio en Calle 1. Cliente: Ana")
        // Accepting dismisses the alert so that the list beneath it can be reached.
        compose.onNodeWithText("Aceptar").performClick()
        compose.onNodeWithText("Calle 1").assertExists()

        assigned("srv-2", "pendiente", address = "Calle 2")
        // The sync button pulls again, so the second request appears without waiting for a poll.
        expectAfter("Asignaciones actualizadas") { compose.onNodeWithContentDescription("Sincronizar").performClick() }
        compose.onNodeWithText("Calle 2").assertExists()
    }

    @Test
    fun enRutaAndStartNotifyTheClientAndNotesAreSaved() {
        // A local presupuesto whose local id is stored on the server request, so the detail dialog
        // can look it up.
        val presupuestoId = runBlocking(Dispatchers.IO) {
            db.presupuestoDao().insert(PresupuestoEntity(clientId = 1, clientName = "Ana", clientEmail = "ana@mail.example",
                clientPhone = "600", description = "Cambio de bajante", amount = 107.0, status = "aceptado"))
        }
        TechnicianAssignmentAlerts.markAlertShown(app, "srv-1")
        assigned("srv-1", "pendiente", extra = mapOf("presupuestoId" to presupuestoId))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        openDetail()

        // The dialog reads the linked presupuesto after it opens.
        waitFor("Presupuesto: Cambio de bajante", substring = true)
        compose.onNodeWithText("Notas").performTextInput("Codo atascado")
        compose.onNodeWithText("Guardar notas").performScrollTo().performClick()
        // Saving notes pushes them to the server, so the wait polls the server row instead of the
        // screen.
        compose.waitUntil(60_000) { serverRequest("srv-1")["notes"] == "Codo atascado" }

        compose.onNodeWithText("En ruta").performScrollTo().performClick()
        // Waiting for the first status push before the next press keeps the two pushes in order.
        compose.waitUntil(60_000) { serverRequest("srv-1")["status"] == "en_ruta" }
        compose.onNodeWithText("Iniciar servicio").performScrollTo().performClick()
        waitFor("Estado: en_proceso")
        assertEquals("en_proceso", localRequest("srv-1").status)
        // Notifications are looked up by the client id stored on the local request.
        val anaId = localRequest("srv-1").clientId
        val toAna = runBlocking(Dispatchers.IO) { db.notificationDao().getByClientId(anaId) }.map { it.title }
        // One notification per status change is expected, compared as a set so their order does
        // not matter.
        assertEquals(setOf("Técnico en camino", "Servicio en progreso"), toAna.toSet())
        // Without Play services (Robolectric) there is no position: the request carries 0.0.
        assertEquals(0.0, localRequest("srv-1").technicianLat, 0.0)
    }

    @Test
    fun anAppointmentIsScheduledByDateAndTime() {
        TechnicianAssignmentAlerts.markAlertShown(app, "srv-1")
        assigned("srv-1", "pendiente")
        openDetail()

        compose.onNodeWithText("Programar cita").performScrollTo().performClick()
        // The pickers can be taller than Robolectric's screen: their buttons are pressed through their click action.
        compose.onNodeWithText("Siguiente").performSemanticsAction(SemanticsActions.OnClick)
        // Lets the time picker replace the date picker before the Guardar button is looked up.
        compose.waitForIdle()
        expectAfter("Cita programada. El cliente la verá en su panel.") {
            compose.onNodeWithText("Guardar").performSemanticsAction(SemanticsActions.OnClick)
        }
        // The pickers were accepted with their defaults, so the stored epoch millis must lie
        // within one day (24 × 3,600,000 ms) of now.
        val scheduled = (serverRequest("srv-1")["scheduledDateTime"] as Number).toLong()
        assertTrue(Math.abs(scheduled - System.currentTimeMillis()) < 24 * 3_600_000L)
        // The local row must hold the same scheduled time as the server row.
        assertEquals(scheduled, localRequest("srv-1").scheduledDateTime)
    }

    @Test
    fun aRefusedCameraPermissionSaysSo() {
        TechnicianAssignmentAlerts.markAlertShown(app, "srv-1")
        assigned("srv-1", "en_proceso")
        openDetail()

        compose.onNodeWithText("Añadir foto").performScrollTo().performClick()
        // Robolectric records the permission request instead of showing a dialog, so the test
        // reads it back to answer it.
        val asked = shadowOf(compose.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        expectAfter("Se necesita permiso de cámara para añadir fotos del trabajo.") {
            compose.runOnUiThread {
                // Denial is delivered through the activity's own callback, which is the path that
                // leads the screen to show its refusal message.
                compose.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            }
        }
    }

    @Test
    fun finishingTakesBothSignaturesCompletesTheRequestAndOpensTheInvoice() {
        TechnicianAssignmentAlerts.markAlertShown(app, "srv-1")
        assigned("srv-1", "en_proceso")
        openDetail()
        compose.onNodeWithText("Finalizar servicio").performScrollTo().performClick()
        // The signature pads are saved to these files, and registering them lets the app read them
        // back through FileProvider under Robolectric.
        for (name in listOf("temp_client.jpg", "temp_tech.jpg")) readThroughFileProvider(app, File(app.filesDir, "signatures/$name"))

        compose.onNodeWithText("Notas del trabajo").performTextInput("Desatascado con muelle")
        sign(compose, "Firma del cliente")
        // Without the technician's signature the service cannot be finished.
        compose.onNodeWithText("Finalizar").assertIsNotEnabled()
        sign(compose, "Firma del técnico")
        compose.onNodeWithText("Finalizar").performClick()

        waitFor("Nueva factura")
        val done = localRequest("srv-1")
        assertEquals("completada", done.status)
        assertEquals("Desatascado con muelle", done.notes)
        // The signature ids are read from the pushed row: a pull that read the server before the
        // push keeps the local status and notes but writes the server's empty ids until the next pull.
        val pushed = serverRequest("srv-1")
        assertEquals("completada", pushed["status"])
        val ids = listOf(pushed["clientSignatureUri"] as String, pushed["technicianSignatureUri"] as String)
        // Each signature is stored under its own id and file, so the two ids differ and both files
        // must hold data.
        assertNotEquals(ids[0], ids[1])
        for (id in ids) assertTrue(id, File(app.filesDir, "signatures/$id").length() > 0)

        compose.onNodeWithText("Importe base (€)").performTextInput("80")
        compose.onNodeWithText("Crear factura").performClick()
        // Each round idles the main looper so the mailing work can move on; the wait ends once the
        // client has a mail with a PDF attachment.
        compose.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idle(); TestServers.mailTo("ana@mail.example").any { TestServers.pdfAttachments(it).isNotEmpty() } }
        val invoice = runBlocking(Dispatchers.IO) { db.invoiceDao().getByRequestId(done.id) }!!
        // The amount is rounded to cents before the comparison so floating-point residue cannot
        // fail it, and the same pair also checks which technician created the invoice.
        assertEquals(luis.id to 85.6, invoice.createdByTechnicianId to Math.round(invoice.amount * 100) / 100.0)
    }

    /**
     * Opens the assigned list, waits for the request to load from the server and then opens its
     * detail dialog.
     */
    private fun openDetail() {
        show("technician_assigned_services") { TechnicianAssignedServicesScreen(it) }
        waitFor("Calle 1")
        compose.onNodeWithText("Calle 1").performClick()
        waitFor("Dirección: Calle 1")
    }


    /** Answers the camera intent the screen started with a picture written where it asked. */
    private fun takePictureWithTheCamera() {
        // Robolectric records the activity started for a result instead of running it, so the test
        // finds the camera intent here.
        val started = shadowOf(compose.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // The screen chose the output uri, and its last path segment is taken as the file name
        // inside the cache directory.
        val output = started.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = File(app.cacheDir, output.lastPathSegment!!)
        // A real 30×20 JPEG, so any code that decodes the picture receives valid image data.
        photo.outputStream().use { Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        readThroughFileProvider(app, photo)
        // RESULT_OK comes with an empty intent, because with EXTRA_OUTPUT the picture is read from
        // the output uri and not from the result data.
        compose.runOnUiThread { shadowOf(compose.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent()) }
    }


    // ---------------------------------------------------------------- TechnicianCompletedServicesScreen

    @Test
    fun completedServicesAreListedWithTheirPhotos() {
        // A completed request with a work photo and an end time; the second request is still
        // en_proceso and must not appear in this list.
        assigned("srv-1", "completada", extra = mapOf("workPhotoUris" to uploadedPhoto("work"), "endTime" to System.currentTimeMillis()))
        assigned("srv-2", "en_proceso", address = "Calle 2")
        show("technician_completed_services") { TechnicianCompletedServicesScreen(it) }

        waitFor("Calle 1")
        compose.onNodeWithText("Calle 2").assertDoesNotExist()
        compose.onNodeWithText("Calle 1").performClick()
        compose.waitUntil(60_000) { compose.onAllNodesWithContentDescription("Foto del trabajo").fetchSemanticsNodes().isNotEmpty() }
    }

    // ---------------------------------------------------------------- ControlHorarioScreen

    private fun storeShifts() = runBlocking(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        val dao = db.technicianShiftHistoryDao()
        // A 90-minute shift of the signed-in technician, shown as 1 h 30 min.
        dao.insert(TechnicianShiftHistoryEntity(technicianId = luis.id, technicianName = "Luis", technicianEmail = "luis@mail.example",
            shiftStartedAt = now - 1_000, shiftEndedAt = now - 1_000 + 90 * 60_000, syncId = "h1"))
        // Another technician's 45-minute shift; adding 50 to the local id gives an id that is not
        // the signed-in technician's.
        dao.insert(TechnicianShiftHistoryEntity(technicianId = luis.id + 50, technicianName = "Marta", technicianEmail = "marta@mail.example",
            shiftStartedAt = now - 2_000, shiftEndedAt = now - 2_000 + 45 * 60_000, syncId = "h2"))
        // Two months ago: outside the default range (this month).
        dao.insert(TechnicianShiftHistoryEntity(technicianId = luis.id, technicianName = "Luis", technicianEmail = "luis@mail.example",
            shiftStartedAt = now - 60 * 86_400_000L, shiftEndedAt = now - 60 * 86_400_000L + 60_000, syncId = "h3"))
    }

    @Test
    fun theAdminSeesEveryTechniciansShiftsOfTheRange() {
        storeShifts()
        // With Session switched to admin, the screen lists every technician's shifts.
        Session.setAdmin()
        show("admin_control_horario") { ControlHorarioScreen(it, isTechnicianView = false) }

        waitFor("Marta")
        compose.onNodeWithText("Duración: 1 h 30 min").assertExists()
        compose.onNodeWithText("Duración: 0 h 45 min").assertExists()
        // Only two entries are listed, because the two-month-old shift falls outside the default
        // range.
        assertEquals(2, compose.onAllNodesWithText("Inicio:", substring = true).fetchSemanticsNodes().size)
    }

    @Test
    fun theTechnicianSeesOnlyHisOwnShifts() {
        storeShifts()
        show("technician_control_horario") { ControlHorarioScreen(it, isTechnicianView = true) }

        waitFor("Duración: 1 h 30 min")
        compose.onNodeWithText("Marta").assertDoesNotExist()
        // One entry remains: the other technician's shift is filtered out by user and the old
        // shift by range.
        assertEquals(1, compose.onAllNodesWithText("Inicio:", substring = true).fetchSemanticsNodes().size)
    }
}
