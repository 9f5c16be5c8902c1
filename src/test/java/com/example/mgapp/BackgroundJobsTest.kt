/*
 * Runs each of the app's background jobs once, either directly through TestListenableWorkerBuilder
 * or through a SyncManager call, against the REST API and mail server that TestServers provides.
 * Every test seeds rows on the server with TestServers.api.insert and rows on the device through
 * the Room DAOs of app.database. It then runs the job and checks the job's result together with
 * what ended up on both sides. TestServers.connect(app) runs before each test so that the jobs'
 * calls are answered by TestServers.
 */
package com.example.mgapp

import android.content.Context
import android.net.ConnectivityManager
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.ApiPhotoManager
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.PendingActionsHelper
import com.example.mgapp.util.sendInvoiceEmail
import com.example.mgapp.worker.DailyPaidInvoicesWorker
import com.example.mgapp.worker.FirestoreSyncWorker
import com.example.mgapp.worker.SyncWhenOnlineWorker
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app's background jobs against the REST and SMTP stand-ins. */
@RunWith(RobolectricTestRunner::class)
class BackgroundJobsTest {
    /**
     * The test application object, whose database the jobs also read and write, so rows seeded
     * here are the ones they see.
     */
    private val app = ApplicationProvider.getApplicationContext<MGApp>()
    private val db = app.database

    @Before
    fun connect() = TestServers.connect(app)

    @Test
    fun fullSyncPullsServerDataPushesLocalRequestsAndKeepsTheMoreAdvancedStatus() = runBlocking<Unit>(Dispatchers.IO) {
        // The server's id for Ana is kept so that the server request below can point at her as its
        // clientId.
        val cliente = TestServers.api.insert("users", mapOf("nombre" to "Ana", "email" to "ana@mail.example", "telefono" to "600",
            "contraseña" to "a1", "rol" to "cliente"))
        TestServers.api.insert("users", mapOf("nombre" to "Luis", "email" to "luis@mail.example", "telefono" to "601",
            "contraseña" to "l1", "rol" to "tecnico"))
        // srv-1 exists on the server as pendiente while the device holds it as en_proceso, which
        // lets the test see which status survives a sync in both directions.
        TestServers.api.insert("requests", mapOf("syncId" to "srv-1", "clientId" to cliente["id"], "clientEmail" to "ana@mail.example",
            "clientName" to "Ana", "selectedTypes" to "fregadero", "address" to "Calle 1", "status" to "pendiente"))
        val anaId = db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1"))
        db.desatascosRequestDao().insert(anaRequest(anaId, "srv-1", "en_proceso"))
        // A request with a null syncId has never been synced; after the job the server must hold
        // it under some syncId, found by its address Calle 2.
        db.desatascosRequestDao().insert(anaRequest(anaId, null, "pendiente").copy(address = "Calle 2"))
        // Made offline: a client and a request whose syncId the server has not seen yet.
        db.userDao().insert(UserEntity(nombre = "Eva", email = "eva@mail.example", telefono = "602", contraseña = "e1"))
        db.desatascosRequestDao().insert(anaRequest(anaId, "sin-conexion", "pendiente").copy(address = "Calle 3"))

        // doWork is called directly, so the job runs once with no WorkManager scheduling or
        // constraints.
        val result = TestListenableWorkerBuilder<FirestoreSyncWorker>(app).build().doWork()

        assertEquals(ListenableWorker.Result.success(), result)
        // Luis exists only on the server, so finding him locally as tecnico shows the pull copied
        // users with their role.
        assertEquals("tecnico", db.userDao().getByEmailIgnoreCase("luis@mail.example")?.rol)
        assertEquals("en_proceso", db.desatascosRequestDao().getBySyncId("srv-1")?.status)
        // Server rows are keyed by address because pushed requests get server ids the test cannot
        // know in advance.
        val onServer = TestServers.api.rows("requests").associateBy { it["address"] }
        assertEquals("en_proceso", onServer["Calle 1"]?.get("status"))
        assertNotNull(onServer["Calle 2"]?.get("syncId"))
        assertEquals("sin-conexion", onServer["Calle 3"]?.get("syncId"))
        // The offline request keeps its own syncId on both sides instead of being replaced by a
        // server copy.
        assertNotNull(db.desatascosRequestDao().getBySyncId("sin-conexion"))
        assertNotNull(db.userDao().getByEmailIgnoreCase("eva@mail.example"))
        assertTrue(TestServers.api.rows("users").any { it["email"] == "eva@mail.example" })
    }

    @Test
    fun anInvoiceEmailQueuedOfflineIsSentWithItsPdfWhenOnline() = runBlocking<Unit>(Dispatchers.IO) {
        val invoiceId = db.invoiceDao().insert(invoice("AFE-2026-0001", "pendiente"))
        val invoice = db.invoiceDao().getById(invoiceId)!!
        // Robolectric's shadow lets the test switch the default network off and on with no real
        // connection.
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setDefaultNetworkActive(false)

        // With no active network, queueOrExecute is expected to store the action with its JSON
        // payload as a pending row and not run the block, as the next two checks confirm.
        PendingActionsHelper.queueOrExecute(app, "invoice_email", JSONObject().put("invoiceId", invoiceId)) {
            sendInvoiceEmail(app, invoice)
        }
        assertEquals(1, db.pendingActionDao().count())
        assertTrue(TestServers.mailTo("ana@mail.example").isEmpty())

        connectivity.setDefaultNetworkActive(true)
        // The worker replays the pending action now that the network is back.
        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<SyncWhenOnlineWorker>(app).build().doWork())

        // single() fails if the replay sent no mail or sent it more than once.
        val mail = TestServers.mailTo("ana@mail.example").single()
        assertEquals(listOf("Factura_AFE-2026-0001.pdf"), TestServers.pdfAttachments(mail))
        assertEquals(0, db.pendingActionDao().count())
        assertEquals("sent", db.emailLogDao().getByDocumentId(invoiceId, "invoice")?.status)
    }

    @Test
    fun theDailyReportCarriesTodaysPaidInvoices() = runBlocking<Unit>(Dispatchers.IO) {
        // The report needs a configured recipient, or there is no address to send it to.
        CompanyConfigPrefs(app).dailyReportEmail = "gerencia@mgapp.example"
        db.invoiceDao().insert(invoice("AFE-2026-0002", "pagada"))
        db.invoiceDao().insert(invoice("AFE-2026-0003", "pendiente"))
        // 3 * 86_400_000 ms is three days, so this paid invoice falls outside today and must be
        // left out; 0003 is left out because it is pendiente, which leaves only 0002 in the mail.
        db.invoiceDao().insert(invoice("AFE-2026-0004", "pagada").copy(updatedAt = System.currentTimeMillis() - 3 * 86_400_000L))

        assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<DailyPaidInvoicesWorker>(app).build().doWork())

        val mail = TestServers.mailTo("gerencia@mgapp.example").single()
        assertEquals(listOf("Factura_AFE-2026-0002.pdf"), TestServers.pdfAttachments(mail))
    }

    @Test
    fun anUploadedPhotoComesBackFromItsUrl() = runBlocking<Unit>(Dispatchers.IO) {
        // 3000 bytes in a repeating pattern, e.g. index 40 gives 280, which toByte wraps to 24, so
        // a truncated or altered download fails the comparison.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val photo = File(app.cacheDir, "foto.jpg").apply { writeBytes(bytes) }

        // uploadPhoto returns a nullable URL; the !! below fails the test if the upload gave none.
        val url = SyncManager.uploadPhoto(app, Uri.fromFile(photo), "srv-1", "work")

        // single() checks that the URL yields exactly one cached file, whose bytes must equal the
        // uploaded ones.
        val cached = ApiPhotoManager.downloadPhotos(app, url!!).single()
        assertTrue(File(cached.path!!).readBytes().contentEquals(bytes))
    }


    /**
     * Base 100 plus IGIC 7 gives the amount 107; only the number and status vary between calls.
     */
    private fun invoice(number: String, status: String) = InvoiceEntity(
        requestId = 0, clientId = 1, clientName = "Ana", clientEmail = "ana@mail.example", invoiceNumber = number,
        amount = 107.0, amountBase = 100.0, igicAmount = 7.0, description = "Desatasco", bankAccount = "ES00", status = status
    )
}
