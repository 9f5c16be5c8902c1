/*
 * Pushes the app configuration via SyncManager, then confirms the save in a snackbar once the push
 * returns without throwing.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.material3.SnackbarHostState
import com.example.mgapp.data.sync.SyncManager

internal suspend fun saveConfigAndNotify(context: Context, snackbarHostState: SnackbarHostState) {
    SyncManager.pushAppConfig(context)
    snackbarHostState.showSnackbar("Configuración guardada. Los técnicos podrán enviar facturas por correo.")
}
