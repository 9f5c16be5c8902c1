package com.example.mgapp.ui.screens

import android.annotation.SuppressLint
import android.content.Context
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.NotificationEntity
import com.example.mgapp.util.NotificationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

@SuppressLint("MissingPermission")
suspend fun startService(
    request: DesatascosRequestEntity,
    context: Context,
    database: AppDatabase,
    onRequestUpdated: (DesatascosRequestEntity) -> Unit
) {
    val now = System.currentTimeMillis()
    // Both start at 0.0 and are only overwritten when the last location is non-null.
    var lat = 0.0
    var lng = 0.0

    // Obtain and persist technician coordinates when we start the job
    if (com.example.mgapp.data.model.PermissionHelper.hasLocationPermission(context)) {
        try {
            val client = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context)
            // lastLocation may deliver null, for example when no cached fix exists; the
            // coordinates then keep their default value. The task is awaited, for 5 s at most (this
            // runs off the main thread, like the DAO calls below), so the position is read before
            // the copy.
            val location = com.google.android.gms.tasks.Tasks.await(client.lastLocation, 5, java.util.concurrent.TimeUnit.SECONDS)
            if (location != null) {
                lat = location.latitude
                lng = location.longitude
            }
        } catch (e: Exception) {
            // Location failures are only logged and do not stop the status change below.
            Timber.tag("StartService").e(e, "Error getting location for start service")
        }
    }

    // startTime is kept when already positive; technicianLocationUpdatedAt is set to now whether or not
    // coordinates were obtained.
    val startedRequest = request.copy(
        status = "en_proceso",
        startTime = if (request.startTime > 0) request.startTime else now,
        technicianLat = lat,
        technicianLng = lng,
        technicianLocationUpdatedAt = now
    )
    database.desatascosRequestDao().update(startedRequest)
    
    val notif = NotificationEntity(
        clientId = request.clientId,
        requestId = request.id,
        title = "Servicio en progreso",
        message = "Tu solicitud en ${request.address} está en progreso. Nuestro técnico está trabajando en ello.",
        type = "status_update"
    )
    database.notificationDao().insert(notif)
    withContext(Dispatchers.Main) {
        NotificationHelper.showNotification(context, notif.title, notif.message, request.id)
    }
    
    val freshReq = database.desatascosRequestDao().getById(request.id)
    freshReq?.let { onRequestUpdated(it) }
}
