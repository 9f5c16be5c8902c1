package com.example.mgapp.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import com.example.mgapp.config.AuthConfig
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.sync.SyncManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Elimina una factura de la base de datos local y de Firestore.
 *
 * Flujo completo del proceso:
 * 1. Verifica la contraseña de administrador
 * 2. Si es válida, elimina la factura de Firestore primero
 * 3. Luego elimina de la base de datos local
 * 4. Actualiza la UI según el resultado
 *
 * Si la contraseña es incorrecta, muestra un mensaje Toast y no elimina nada.
 * Si hay error en cualquier paso, muestra el error correspondiente.
 *
 * @param password Contraseña ingresada por el usuario
 * @param context Contexto de la aplicación para mostrar mensajes Toast
 * @param database Instancia de la base de datos Room
 * @param displayInvoice Estado mutable de la factura mostrada
 * @param onInvoiceUpdated Callback para notificar cambios al padre
 * @param showDeleteDialog Estado mutable del diálogo de borrado
 * @param onDismiss Callback para cerrar la pantalla de detalle
 */
suspend fun deleteInvoice(
    password: String,
    context: Context,
    database: AppDatabase?,
    displayInvoice: MutableState<InvoiceEntity>,
    onInvoiceUpdated: () -> Unit,
    showDeleteDialog: MutableState<Boolean>,
    onDismiss: () -> Unit
) {
    // Failures in the password check, the Firestore call or the local delete all end in the same
    // error toast, and the dialog is left open.
    try {
        // === VALIDACIÓN DE CONTRASEÑA ===
        // Verificamos que la contraseña sea correcta antes de proceder con el borrado
        val isValidPassword = AuthConfig.isAdmin(context, AuthConfig.ADMIN_USER, password)

        // Firestore is tried before the local delete, and its result is only kept for the message.
        // The local delete runs either way.
        if (isValidPassword) {
            // === PASO 1: BORRAR DE FIRESTORE ===
            val firestoreDeleted = SyncManager.deleteInvoiceFromFirestore(getDisplayInvoice(displayInvoice).id)

            // === PASO 2: BORRAR DE LA BASE DE DATOS LOCAL ===
            database?.invoiceDao()?.delete(getDisplayInvoice(displayInvoice))

            // === VOLVER AL HILO PRINCIPAL PARA ACTUALIZAR LA UI ===
            withContext(Dispatchers.Main) {
                // Dialog state, callbacks and toasts run on Main because the earlier calls run on
                // whatever dispatcher the caller used.
                notifyInvoiceDeleted(showDeleteDialog, onInvoiceUpdated, onDismiss, context, firestoreDeleted)
            }
        } else {
            // Contraseña incorrecta - mostramos error
            withContext(Dispatchers.Main) {
                // A wrong password deletes nothing and keeps the dialog open.
                showWrongPasswordToast(context)
            }
        }
    } catch (e: Exception) {
        // Error durante la validación o el borrado
        withContext(Dispatchers.Main) {
            // Also reached when the password check itself throws.
            showDeleteErrorToast(context, e)
        }
    }
}
