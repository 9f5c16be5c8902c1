/*
 * Checks two screen pieces without any UI. The comparators must order a request list by status,
 * then newest first. HomeScreenSyncTask must fill a client's home list from the database and mark
 * that client's notifications read. The task runs on the main looper and writes its result into a
 * Compose mutableState.
 */
package com.example.mgapp

import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import com.example.mgapp.data.ClientUser
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.ui.screens.CreatedAtDescendingComparator
import com.example.mgapp.ui.screens.HomeScreenSyncTask
import com.example.mgapp.ui.screens.StatusComparator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rules held by the screen pieces themselves. */
@RunWith(RobolectricTestRunner::class)
class ScreenPiecesTest {
    private val app = ApplicationProvider.getApplicationContext<MGApp>()

    /**
     * Only the two pendiente rows tie on status, so createdAt decides between them: d (3) comes
     * before b (1), and "otro" sorts last.
     */
    @Test
    fun requestsAreListedByStatusThenNewestFirst() {
        val requests = listOf(
            anaRequest(1, "a", "completada").copy(createdAt = 5),
            anaRequest(1, "b", "pendiente").copy(createdAt = 1),
            anaRequest(1, "c", "otro").copy(createdAt = 9),
            anaRequest(1, "d", "pendiente").copy(createdAt = 3),
            anaRequest(1, "e", "en_ruta").copy(createdAt = 2)
        )
        val sorted = requests.sortedWith(CreatedAtDescendingComparator(StatusComparator()))
        assertEquals(listOf("d", "b", "e", "a", "c"), sorted.map { it.syncId })
    }

    @Test
    fun theClientsHomeListsAssignedOrMovingRequestsAndMarksNotificationsRead() {
        val db = app.database
        val anaId = runBlocking(Dispatchers.IO) {
            val anaId = db.userDao().insert(UserEntity(nombre = "Ana", email = "ana@mail.example", telefono = "600", contraseña = "a1"))
            // Four requests for Ana: one with technician 0 and three assigned to technician 7, in
            // three statuses.
            for ((syncId, status, tech) in listOf(Triple("libre", "pendiente", 0L), Triple("asignada", "pendiente", 7L),
                    Triple("ruta", "en_ruta", 7L), Triple("hecha", "completada", 7L))) {
                db.desatascosRequestDao().insert(anaRequest(anaId, syncId, status).copy(assignedTechnicianId = tech))
            }
            db.notificationDao().insert(NotificationEntity(clientId = anaId, requestId = 1, title = "Técnico en camino", message = "Llega pronto", type = "status_update"))
            anaId
        }
        val list = mutableStateOf<List<DesatascosRequestEntity>>(emptyList())

        // The task writes Compose state, so it is run on the main looper.
        runOnMainLooper { HomeScreenSyncTask(db, app, ClientUser(anaId, "Ana", "ana@mail.example", "600"), list).run() }

        // Only the request with no technician is left out; a completed one is still listed.
        assertEquals(setOf("asignada", "ruta", "hecha"), list.value.map { it.syncId }.toSet())
        // Running the task also leaves Ana with no unread notification.
        assertEquals(0, runBlocking(Dispatchers.IO) { db.notificationDao().getUnreadByClientId(anaId).size })
    }
}
