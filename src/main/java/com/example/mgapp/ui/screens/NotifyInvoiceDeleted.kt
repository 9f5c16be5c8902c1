package com.example.mgapp.ui.screens

import android.content.Context
import android.widget.Toast

import androidx.compose.runtime.MutableState

/**
 * Notifica que una factura ha sido eliminada y muestra el resultado apropiado.
 *
 * Realiza las siguientes acciones:
 * 1. Oculta el diálogo de borrado
 * 2. Notifica al componente padre para actualizar la lista
 * 3. Cierra la pantalla de detalle
 * 4. Muestra un mensaje Toast con el resultado (éxito o solo local)
 *
 * @param showDeleteDialog Estado mutable del diálogo de borrado
 * @param onInvoiceUpdated Callback para notificar cambios al padre
 * @param onDismiss Callback para cerrar la pantalla de detalle
 * @param context Contexto de la aplicación para mostrar mensajes Toast
 * @param firestoreDeleted true si se eliminó correctamente de Firestore, false si solo se eliminó localmente
 */
suspend fun notifyInvoiceDeleted(
    showDeleteDialog: MutableState<Boolean>,
    onInvoiceUpdated: () -> Unit,
    onDismiss: () -> Unit,
    context: Context,
    firestoreDeleted: Boolean
) {
    // === ACTUALIZAR UI ===
    setShowDeleteDialog(showDeleteDialog, false)

    // Notificamos al padre para que recargue la lista sin esta factura
    onInvoiceUpdated()

    // Cerramos la pantalla de detalle
    onDismiss()

    // === MENSAJES DE ÉXITO ===
    val message = if (firestoreDeleted) {
        "Factura eliminada (Local + Firestore)"
    } else {
        "Factura eliminada localmente"
    }
    // This runs after the dialog is hidden, the parent notified and the screen closed. The text
    // depends only on firestoreDeleted: false still reports a local deletion, since the caller
    // only gets here after the local delete step.
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}
