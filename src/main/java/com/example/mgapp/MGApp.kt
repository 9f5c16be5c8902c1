package com.example.mgapp

import android.app.Application
import androidx.work.Configuration
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.worker.DailyPaidInvoicesWorker
import com.example.mgapp.worker.FirestoreSyncWorker
import com.example.mgapp.worker.SyncWhenOnlineWorker
import java.util.concurrent.TimeUnit

/**
 * Aplicación: base de datos Room y arranque de los trabajos en segundo plano
 * (sincronización, cola de correos pendientes e informe diario de facturas pagadas).
 */
open class MGApp : Application(), Configuration.Provider {

    val database: AppDatabase by lazy { AppDatabase.getInstance(this) }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        val workManager = WorkManager.getInstance(this)
        val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        // KEEP: a start of the app never replaces work that is already queued or running.
        workManager.enqueueUniqueWork(
            FirestoreSyncWorker.WORK_NAME,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<FirestoreSyncWorker>().setConstraints(online).build()
        )
        workManager.enqueueUniqueWork(
            SyncWhenOnlineWorker.WORK_NAME,
            ExistingWorkPolicy.KEEP,
            OneTimeWorkRequestBuilder<SyncWhenOnlineWorker>().setConstraints(online).build()
        )
        workManager.enqueueUniquePeriodicWork(
            DailyPaidInvoicesWorker.WORK_NAME,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<DailyPaidInvoicesWorker>(1, TimeUnit.DAYS).setConstraints(online).build()
        )
    }

    /** Encola la siguiente sincronización rápida; FirestoreSyncWorker la pide tras cada sync correcta. */
    fun scheduleNextFastSync() {
        // Called from the running sync itself, so the next one is appended after it.
        WorkManager.getInstance(this).enqueueUniqueWork(
            FirestoreSyncWorker.WORK_NAME,
            ExistingWorkPolicy.APPEND_OR_REPLACE,
            OneTimeWorkRequestBuilder<FirestoreSyncWorker>()
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .setInitialDelay(FAST_SYNC_DELAY_SECONDS, TimeUnit.SECONDS)
                .build()
        )
    }

    companion object {
        const val FAST_SYNC_DELAY_SECONDS = 60L
    }
}
