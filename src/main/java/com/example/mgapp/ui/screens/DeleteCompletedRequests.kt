/*
 * Deletes every request with status "completada" from the local database, then asks SyncManager to
 * remove completed requests from Firestore, all on the IO dispatcher. UI callbacks and snackbars
 * are switched back to Main.
 */
package com.example.mgapp.ui.screens

import androidx.compose.material3.SnackbarHostState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Borra los servicios terminados (local y Firestore), cierra el diálogo y muestra el resultado en snackbar.
 */
suspend fun deleteCompletedRequests(
    database: AppDatabase,
    snackbarHostState: SnackbarHostState,
    onDeleteCompletedChange: (Boolean) -> Unit,
    onExpandedChange: (Boolean) -> Unit
) {
    withContext(Dispatchers.IO) {
        try {
            // The count is taken before the delete so the message can say how many rows went; it
            // counts local rows only, not Firestore ones.
            val localCount = database.desatascosRequestDao().getByStatus("completada").size
            database.desatascosRequestDao().deleteByStatus("completada")
            SyncManager.deleteCompletedRequestsFromFirestore()
            withContext(Dispatchers.Main) {
                onDeleteCompletedChange(false)
                onExpandedChange(false)
                val msg = "✓ $localCount servicios terminados eliminados (local)."
                snackbarHostState.showSnackbar(msg)
            }
        } catch (e: Exception) {
            // An exception from the Firestore step comes after the local delete has already run.
            // Any failure leaves both dialog flags unchanged and only shows the error text.
            withContext(Dispatchers.Main) {
                snackbarHostState.showSnackbar("Error al borrar: ${e.message}")
            }
        }
    }
}
