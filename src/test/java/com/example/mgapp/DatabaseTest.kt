/*
 * Checks Room schema upgrades and the DAO queries the app relies on, running against the app's own
 * database under Robolectric. The migration test builds a current database file and strips it back
 * with raw SQLite to how version 27 looked. It then lets the app's database open that file, which
 * has to migrate it before any query can answer. The other tests insert rows through the DAOs and
 * read them back, pinning the matching rules: case-insensitive email lookup, filtering by status
 * and type, ordering, and the handling of empty emails.
 */
package com.example.mgapp

import android.database.sqlite.SQLiteDatabase
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.EmailLogEntity
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.db.TechnicianShiftEntity
import com.example.mgapp.data.db.TechnicianShiftHistoryEntity
import com.example.mgapp.data.db.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric supplies the Android Context and SQLite that the DAOs need.
 */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val app = ApplicationProvider.getApplicationContext<MGApp>()
    private val db = app.database

    @Test
    fun aDatabaseThatMigration27To28LeftOpensAfterTheUpdate() = runBlocking<Unit>(Dispatchers.IO) {
        // The tables as the app makes them, taken back to version 27: no indices, no columns of 28 → 29.
        Room.databaseBuilder(app, AppDatabase::class.java, "mgapp.db").build().apply {
            // This row is written at the current schema and must still be readable after the
            // migration; the final assertion looks for it.
            userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "x"))
            // Closing releases the file, so the raw SQLite handle below edits it while no Room
            // connection is open.
            close()
        }
        // Index names are collected into a list before any DROP, so the cursor over sqlite_master
        // is closed before the schema changes; sql IS NOT NULL skips the indices SQLite makes
        // itself for keys, which cannot be dropped.
        SQLiteDatabase.openDatabase(app.getDatabasePath("mgapp.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { old ->
            old.rawQuery("SELECT name FROM sqlite_master WHERE type = 'index' AND sql IS NOT NULL", null).use { c ->
                generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
            }.forEach { old.execSQL("DROP INDEX $it") }
            old.execSQL("ALTER TABLE desatascos_requests DROP COLUMN clientSignatureUri")
            old.execSQL("ALTER TABLE desatascos_requests DROP COLUMN technicianSignatureUri")
            // Sets SQLite's user_version, which Room reads to choose which migrations to run, here
            // starting from 27.
            old.version = 27
        }
        // MGApp's database runs MIGRATION_27_28 (its indices) and 28 → 29, then Room checks every table.
        assertEquals("Ana", db.userDao().getByEmailIgnoreCase("ana@mail.example")?.nombre)
    }

    @Test
    fun rowsStoredThroughTheDaosAreReadBackByTheQueriesTheJobsUse() = runBlocking<Unit>(Dispatchers.IO) {
        // The email is stored with mixed case and looked up in lower case, so the match has to
        // ignore case.
        val clientId = db.userDao().insert(UserEntity(nombre = "Ana", email = "Ana@Mail.Example", telefono = "600", contraseña = "x"))
        assertEquals(clientId, db.userDao().getByEmailIgnoreCase("ana@mail.example")?.id)

        val requestId = db.desatascosRequestDao().insert(
            DesatascosRequestEntity(clientId = clientId, clientName = "Ana", clientEmail = "ana@mail.example", clientPhone = "600",
                selectedTypes = "fregadero", address = "Calle 1", photoUris = "", syncId = "s-1")
        )
        // The syncId must find the same row whose id insert returned.
        assertEquals(requestId, db.desatascosRequestDao().getBySyncId("s-1")?.id)

        db.invoiceDao().insert(invoice(requestId, "AFE-2026-0007", status = "pagada", updatedAt = 5_000))
        db.invoiceDao().insert(invoice(requestId, "AFE-2026-0012", status = "pendiente", updatedAt = 5_000))
        // The last number for 2026 is 0012 even though that invoice is still pendiente, so status
        // plays no part in it.
        assertEquals("AFE-2026-0012", db.invoiceDao().getLastInvoiceNumberForYear("2026"))
        // Both rows have updatedAt 5_000, inside 0..10_000, so only its pendiente status leaves
        // 0012 out.
        assertEquals(listOf("AFE-2026-0007"), db.invoiceDao().getPaidInvoicesUpdatedBetween(0, 10_000).map { it.invoiceNumber })

        db.emailLogDao().insert(EmailLogEntity(type = "invoice", recipientEmail = "ana@mail.example", recipientName = "Ana",
            subject = "Factura", documentId = 7, documentNumber = "AFE-2026-0007"))
        assertEquals("AFE-2026-0007", db.emailLogDao().getByDocumentId(7, "invoice")?.documentNumber)
        // The same document id under another type finds nothing, because the lookup matches on
        // both.
        assertNull(db.emailLogDao().getByDocumentId(7, "presupuesto"))
    }

    @Test
    fun onlyTechniciansOnShiftCountAsOnShift() = runBlocking<Unit>(Dispatchers.IO) {
        db.technicianShiftDao().insert(TechnicianShiftEntity(technicianId = 1, isOnShift = true))
        db.technicianShiftDao().insert(TechnicianShiftEntity(technicianId = 2, isOnShift = false))
        // The test expects the on-shift query, and getAll as well, to return technician 1 only.
        assertEquals(listOf(1L), db.technicianShiftDao().getTechnicianIdsOnShift())
        assertEquals(listOf(1L), db.technicianShiftDao().getAll().map { it.technicianId })
    }

    @Test
    fun shiftHistoryIsFoundBySyncIdAndDateRange() = runBlocking<Unit>(Dispatchers.IO) {
        val dao = db.technicianShiftHistoryDao()
        val luis = TechnicianShiftHistoryEntity(technicianId = 3, technicianName = "Luis",
            technicianEmail = "luis@mail.example", shiftStartedAt = 1_000, shiftEndedAt = 61_000, syncId = "h-1")
        val id = dao.insert(luis)
        // Inserting again under the same id with a later end is expected to overwrite the row, so
        // h-1 reads back 91_000 and technician 3 still has one row.
        dao.insert(luis.copy(id = id, shiftEndedAt = 91_000))
        // Ana starts later, at 2_000, under her own syncId, so by start time she comes after Luis
        // even though her name sorts first.
        dao.insert(luis.copy(technicianId = 4, technicianName = "Ana", shiftStartedAt = 2_000, syncId = "h-2"))
        assertEquals(91_000L, dao.getBySyncId("h-1")?.shiftEndedAt)
        // Luis's shift started at 1_000, within 0..2_000.
        assertEquals(1, dao.getByTechnicianAndDateRange(3, 0, 2_000).size)
        // The admin's list runs by start time, not by name.
        assertEquals(listOf("Luis", "Ana"), dao.getByDateRange(0, 5_000).map { it.technicianName })
    }

    @Test
    fun aClientWithNoEmailGetsOnlyItsOwnPresupuestos() = runBlocking<Unit>(Dispatchers.IO) {
        // Both clients have an empty email, so a match on email alone would return both.
        for (clientId in 1L..2L) db.presupuestoDao().insert(PresupuestoEntity(clientId = clientId, clientName = "Cliente $clientId",
            clientEmail = "", clientPhone = "600", description = "Desatasco", amount = 107.0))
        // Client 1's query must not pick up client 2's presupuesto through the shared empty email.
        assertEquals(listOf(1L), db.presupuestoDao().getByClientIdOrEmail(1, "").map { it.clientId })
        // An empty email matches nothing at all.
        assertTrue(db.presupuestoDao().getByClientEmail("").isEmpty())
    }

    /**
     * Takes status and updatedAt so the paid-between query can be tested on both.
     */
    private fun invoice(requestId: Long, number: String, status: String, updatedAt: Long) = InvoiceEntity(
        requestId = requestId, clientId = 1, clientName = "Ana", clientEmail = "ana@mail.example", invoiceNumber = number,
        amount = 107.0, amountBase = 100.0, igicAmount = 7.0, description = "Desatasco", bankAccount = "ES00",
        status = status, updatedAt = updatedAt
    )
}
