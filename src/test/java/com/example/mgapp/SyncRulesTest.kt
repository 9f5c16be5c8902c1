/*
 * Checks, under Robolectric against the local test API server, how MgAppApiClient reports failed
 * calls and how SyncManager merges local Room rows with the server's rows. Before each test,
 * connect() points ApiConfig at the server and empties it, so server rows exist only where a test
 * inserts them, while local rows go straight through the app's DAOs. Sync calls run inside
 * runBlocking on Dispatchers.IO so their database work stays off the main thread. assertMessage
 * turns a throwing call into its message text so the status and server wording can be matched.
 */
package com.example.mgapp

import androidx.test.core.app.ApplicationProvider
import com.example.mgapp.config.ApiConfig
import com.example.mgapp.data.db.TechnicianShiftEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.MgAppApiClient
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the sync jobs rest on: the client's error messages and ApiSyncManager's merges. */
@RunWith(RobolectricTestRunner::class)
class SyncRulesTest {
    private val app = ApplicationProvider.getApplicationContext<MGApp>()
    private val db = app.database

    /**
     * Runs before every test, so each test starts with an empty server and the correct API key;
     * the key change made by the 401 check is undone here for the next test.
     */
    @Before
    fun connect() = TestServers.connect(app)

    @Test
    fun failedCallsCarryTheStatusAndTheServersTextThatCallersLookFor() {
        val ana = JSONObject().put("nombre", "Ana").put("email", "ana@mail.example").put("rol", "cliente")
        // The first post creates the user; repeating the same body breaks the server's duplicate
        // rule, which must come back as a 409 message.
        MgAppApiClient.post("users", ana)
        assertMessage("409", "ya existe") { MgAppApiClient.post("users", ana) }
        assertMessage("404", "no encontrada") { MgAppApiClient.getObject("requests/nada") }
        // The key is changed last because every call after this point is rejected, so the earlier
        // checks must already have run.
        ApiConfig.apiKey = "otra"
        assertMessage("401") { MgAppApiClient.get("users") }
    }

    @Test
    fun aPullDeletesWhatTheServerNoLongerHasButKeepsUnsyncedRequests() = runBlocking<Unit>(Dispatchers.IO) {
        val anaId = db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1"))
        // This row claims a server origin through its syncId, but the server was emptied, so the
        // pull must drop it; the next row has no syncId, was never pushed and must survive.
        db.desatascosRequestDao().insert(anaRequest(anaId, "borrada", "pendiente"))
        db.desatascosRequestDao().insert(anaRequest(anaId, null, "pendiente"))

        assertTrue(SyncManager.pullFromApi(db, app))

        assertNull(db.userDao().getByEmailIgnoreCase("ana@mail.example"))
        // Only the unsynced row is left, so the list of syncIds is exactly one null.
        assertEquals(listOf<String?>(null), db.desatascosRequestDao().getAll().map { it.syncId })
    }

    @Test
    fun theServersMoreAdvancedStatusWinsAndAKnownUserIsUpdatedOnTheServer() = runBlocking<Unit>(Dispatchers.IO) {
        val ana = TestServers.api.insert("users", mapOf("nombre" to "Ana Vieja", "email" to "ana@mail.example", "rol" to "cliente"))
        TestServers.api.insert("requests", mapOf("syncId" to "srv-1", "clientId" to ana["id"], "clientEmail" to "ana@mail.example",
            "clientName" to "Ana", "address" to "Calle 1", "status" to "completada"))
        val anaId = db.userDao().insert(UserEntity(nombre = "Ana Nueva", email = "ana@mail.example", telefono = "600", contraseña = "a1"))
        // The same request, matched by syncId, is still at an earlier stage locally than the
        // server's completada.
        db.desatascosRequestDao().insert(anaRequest(anaId, "srv-1", "en_ruta"))

        // fullSync must pull and push: the request takes the server's status while the server's
        // user takes the local name.
        assertTrue(SyncManager.fullSync(db, app))

        assertEquals("completada", db.desatascosRequestDao().getBySyncId("srv-1")?.status)
        // single() also proves that the push updated the existing server user instead of adding a
        // second one.
        assertEquals("Ana Nueva", TestServers.api.rows("users").single()["nombre"])
    }

    @Test
    fun whenTheServersUserListFailsNoShiftIsDroppedAndNoRequestLosesItsPeople() = runBlocking<Unit>(Dispatchers.IO) {
        val ana = TestServers.api.insert("users", mapOf("nombre" to "Ana", "email" to "ana@mail.example", "rol" to "cliente"))
        val luis = TestServers.api.insert("users", mapOf("nombre" to "Luis", "email" to "luis@mail.example", "rol" to "tecnico"))
        TestServers.api.insert("shifts", mapOf("technicianId" to luis["id"], "isOnShift" to true))
        TestServers.api.insert("requests", mapOf("syncId" to "srv-1", "clientId" to ana["id"], "clientEmail" to "ana@mail.example",
            "assignedTechnicianId" to luis["id"], "status" to "en_ruta"))
        val anaId = db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1"))
        val luisId = db.userDao().insert(UserEntity(nombre = "Luis", email = "luis@mail.example", telefono = "601", contraseña = "l1", rol = "tecnico"))
        db.technicianShiftDao().insert(TechnicianShiftEntity(technicianId = luisId, isOnShift = true))
        val request = anaRequest(anaId, "srv-1", "en_ruta").copy(assignedTechnicianId = luisId)
        db.desatascosRequestDao().insert(request)
        // A row the server cannot write out: GET users answers 500 from here on.
        TestServers.api.insert("users", mapOf("email" to "rota@mail.example", "nombre" to object {
            override fun toString(): String = error("fila dañada")
        }))

        // The pull reports the failure, but the local shift must still exist, because a failed
        // user list is not treated as an empty one.
        assertFalse(SyncManager.pullFromApi(db, app))
        assertEquals(listOf(luisId), db.technicianShiftDao().getAll().map { it.technicianId })

        // The push that follows must still translate the local client and technician ids into the
        // server's ids.
        SyncManager.pushRequest(db, request)
        val onServer = TestServers.api.rows("requests").single()
        assertEquals(ana["id"], onServer["clientId"])
        assertEquals(luis["id"], onServer["assignedTechnicianId"])
    }

    @Test
    fun deletingAllInvoicesReportsTheServersCount() = runBlocking<Unit>(Dispatchers.IO) {
        repeat(2) { TestServers.api.insert("invoices", mapOf("invoiceNumber" to "AFE-2026-000$it")) }
        // The count comes from the server: nothing is stored locally, so a local count would be 0,
        // not 2.
        assertEquals(2, SyncManager.deleteAllInvoices())
        assertTrue(TestServers.api.rows("invoices").isEmpty())
    }

    private fun assertMessage(vararg parts: String, call: () -> Unit) {
        // A call that does not throw yields an empty message, so any expected part then fails the
        // assertion instead of passing silently.
        val message = try { call(); "" } catch (e: Exception) { e.message.orEmpty() }
        // Each part is matched case-insensitively, and the failure text shows the whole message.
        parts.forEach { assertTrue("'$message' lacks '$it'", message.contains(it, ignoreCase = true)) }
    }
}
