/*
 * Runs a full sync with the database held by the MGApp application object. It then returns the
 * result of the snackbar that reports the outcome.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import com.example.mgapp.MGApp
import com.example.mgapp.data.sync.SyncManager

/** Sincronización completa y aviso del resultado en snackbar. */
suspend fun fullSyncAndReport(context: Context, snackbarHostState: SnackbarHostState): SnackbarResult {
    val db = (context.applicationContext as MGApp).database
    val ok = SyncManager.fullSync(db, context)
    // A false result covers both errors and having no connection, and the message does not tell
    // them apart.
    val msg = if (ok) "Sincronización completada" else "Error o sin conexión"
    return snackbarHostState.showSnackbar(msg)
}
