package com.example.mgapp.ui.screens

import android.content.Context
import android.util.Log
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.work.WorkManager
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.sync.ApiPhotoManager
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.worker.FirestoreSyncWorker
import com.example.mgapp.worker.SyncWhenOnlineWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Borra todos los datos, primero en el servidor y después en local.
 * Si el borrado en servidor falla, los datos locales se conservan.
 */
internal suspend fun clearAllData(
    context: Context,
    database: AppDatabase,
    snackbarHostState: SnackbarHostState,
    showDeleteAllConfirmDialog: MutableState<Boolean>,
    expandedDangerZone: MutableState<Boolean>
) {
    withContext(Dispatchers.IO) {
        try {
            Log.d("AdminConfig", "Iniciando borrado completo de datos...")

            // ═══════════════════════════════════════════════════════════════════
            // PASO 1: CANCELAR WORKERS DE SINCRONIZACIÓN
            // ═══════════════════════════════════════════════════════════════════
            try {
                // Worker cancellation is best-effort: if it throws, the wipe still goes on to the
                // server step.
                WorkManager.getInstance(context).cancelUniqueWork(FirestoreSyncWorker.WORK_NAME)
                WorkManager.getInstance(context).cancelUniqueWork(SyncWhenOnlineWorker.WORK_NAME)
            } catch (_: Exception) {
                // Los errores al cancelar se ignoran
            }

            // ═══════════════════════════════════════════════════════════════════
            // PASO 2: BORRAR DATOS EN SERVIDOR
            // ═══════════════════════════════════════════════════════════════════
            try {
                Log.d("AdminConfig", "Borrando datos en servidor...")
                SyncManager.clearAllFromFirestore(context)
                Log.d("AdminConfig", "✓ Servidor vaciado")

                // Esperar 800ms antes de borrar local
                kotlinx.coroutines.delay(800)

            } catch (e: Exception) {
                // Si el borrado en servidor falla, NO borramos local
                Log.e("AdminConfig", "Error al borrar en servidor", e)
                // Snackbar and MutableState updates are switched back to the main thread.
                withContext(Dispatchers.Main) {
                    showServerDeleteError(snackbarHostState, e)
                }
                // This leaves the whole function. Local data stays untouched, and the dialog and
                // danger-zone state are left as they were, because showResetSuccess is never
                // reached.
                return@withContext
            }

            // ═══════════════════════════════════════════════════════════════════
            // PASO 3: BORRAR DATOS LOCALES (solo si servidor OK)
            // ═══════════════════════════════════════════════════════════════════
            database.emailLogDao().deleteAll()
            database.notificationDao().deleteAll()
            database.invoiceDao().deleteAll()
            database.presupuestoDao().deleteAll()
            database.desatascosRequestDao().deleteAll()
            database.technicianShiftDao().deleteAll()
            database.pendingActionDao().deleteAll()
            ApiPhotoManager.clearCache(context)
            // Only users with the roles "cliente" and "tecnico" are removed. Users with any other
            // role stay in the local database.
            database.userDao().deleteByRole("cliente")
            database.userDao().deleteByRole("tecnico")

            Log.d("AdminConfig", "✓ Datos locales borrados")

            Log.i("AdminConfig", "✓ Borrado completo - App lista para trabajar")

            withContext(Dispatchers.Main) {
                showResetSuccess(
                    snackbarHostState = snackbarHostState,
                    showDeleteAllConfirmDialog = showDeleteAllConfirmDialog,
                    expandedDangerZone = expandedDangerZone
                )
            }

        } catch (e: Exception) {
            // Reaching this after step 2 means the server is already empty. The local deletes are
            // not in a shared transaction, so any tables already cleared stay cleared.
            Log.e("AdminConfig", "Error al borrar datos", e)
            withContext(Dispatchers.Main) {
                showDeleteFailure(snackbarHostState, e)
            }
        }
    }
}
