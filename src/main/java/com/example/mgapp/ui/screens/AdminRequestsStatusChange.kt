/*
 * Moves the current request to a new status, stamps its start and end times, saves and syncs it.
 * For "en_ruta" and "en_proceso" it also stores a client notification and shows it on the main
 * thread. After the IO block a list reload is launched in the background. For "completada" the
 * detail dialog is closed, the selection is cleared and navigation goes to the invoices route with
 * the request id and payment method.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.data.sync.SyncManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * paymentMethod is used only when newStatus is "completada", as a query argument of the invoices
 * route.
 */
internal suspend fun adminRequestsStatusChange(
    paymentMethod: String,
    newStatus: String,
    database: AppDatabase,
    currentRequest: MutableState<DesatascosRequestEntity?>,
    navController: NavController,
    context: Context,
    coroutineScope: kotlinx.coroutines.CoroutineScope,
    filterStatus: MutableState<String?>,
    allRequests: MutableState<List<DesatascosRequestEntity>>,
    showDetailDialog: MutableState<Boolean>,
    selectedRequest: MutableState<DesatascosRequestEntity?>
) {
    // This is set inside the IO block and read after it, so navigation runs in the caller's
    // context rather than on Dispatchers.IO.
    var requestIdToNavigate: Long? = null
    
    withContext(Dispatchers.IO) {
        val currentTime = System.currentTimeMillis()
        val updated = currentRequest.value!!.copy(
            status = newStatus,
            startTime = if ((newStatus == "en_proceso" || newStatus == "completada") && currentRequest.value!!.startTime == 0L) {
                currentTime
            } else currentRequest.value!!.startTime,
            endTime = if (newStatus == "completada") {
                currentTime
            } else currentRequest.value!!.endTime
        )
        database.desatascosRequestDao().update(updated)
        currentRequest.value = updated
        SyncManager.pushRequest(database, updated)
        
        // Si el cambio es a en_ruta, generar notificación y mostrarla
        if (newStatus == "en_ruta") {
            val notification = NotificationEntity(
                clientId = currentRequest.value!!.clientId,
                requestId = currentRequest.value!!.id,
                title = "Técnico en camino",
                message = "Nuestro técnico va en ruta hacia ${currentRequest.value!!.address}. Llegará pronto.",
                type = "status_update"
            )
            // The notification row is stored before it is shown. The display call switches to
            // Dispatchers.Main and receives the already updated request.
            database.notificationDao().insert(notification)

            withContext(Dispatchers.Main) {
                showRequestNotification(context, notification, currentRequest.value!!)
            }
        }
        
        // Si el cambio es a en_proceso, generar notificación y mostrarla
        if (newStatus == "en_proceso") {
            val notification = NotificationEntity(
                clientId = currentRequest.value!!.clientId,
                requestId = currentRequest.value!!.id,
                title = "Servicio en progreso",
                message = "Tu solicitud de desatascos en ${currentRequest.value!!.address} está ahora en progreso. Nuestro equipo está trabajando en ello.",
                type = "status_update"
            )
            database.notificationDao().insert(notification)

            withContext(Dispatchers.Main) {
                showRequestNotification(context, notification, currentRequest.value!!)
            }
        }

        // Si se completa, preparar navegación
        if (newStatus == "completada") {
            // Only the id is recorded here; navigation waits until the IO work ends and the list
            // reload has started.
            requestIdToNavigate = updated.id
        }
    }
    
    coroutineScope.launch(Dispatchers.IO) { loadRequests(database, context, filterStatus, allRequests) }
    
    if (requestIdToNavigate != null) {
        showDetailDialog.value = false
        selectedRequest.value = null
        navController.navigate("admin_invoices?requestId=${requestIdToNavigate}&paymentMethod=${paymentMethod}")
    }
}
