/*
 * Checks that MGApp, once Robolectric has created it, has queued three unique WorkManager jobs:
 * the Firestore sync, SyncWhenOnlineWorker and the daily paid-invoices report. A later
 * scheduleNextFastSync must add a second item under the sync's unique name rather than replace the
 * first.
 */
package com.example.mgapp

import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.example.mgapp.worker.DailyPaidInvoicesWorker
import com.example.mgapp.worker.FirestoreSyncWorker
import com.example.mgapp.worker.SyncWhenOnlineWorker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MGAppTest {
    @Test
    fun startingTheAppQueuesTheSyncTheEmailQueueAndTheDailyReport() {
        val app = ApplicationProvider.getApplicationContext<MGApp>()
        val workManager = WorkManager.getInstance(app)
        for (name in listOf(FirestoreSyncWorker.WORK_NAME, SyncWhenOnlineWorker.WORK_NAME, DailyPaidInvoicesWorker.WORK_NAME)) {
            // Each unique name must hold exactly one item, still ENQUEUED; the name doubles as the
            // assertion message.
            assertEquals(name, listOf(WorkInfo.State.ENQUEUED), workManager.getWorkInfosForUniqueWork(name).get().map { it.state })
        }
        app.scheduleNextFastSync()
        assertEquals(2, workManager.getWorkInfosForUniqueWork(FirestoreSyncWorker.WORK_NAME).get().size)
    }
}
