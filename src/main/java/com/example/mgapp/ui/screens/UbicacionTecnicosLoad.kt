/*
 * Builds the technician map list by first pulling remote data into the local database, then
 * reading active requests assigned to on-shift technicians. It adds a placeholder entry for each
 * on-shift technician who has a position but no such request. The result is written to the Compose
 * state in one assignment.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.SyncManager

/** Syncs from Firestore and loads technician locations into locationItems. */
suspend fun loadTechnicianLocations(
    database: AppDatabase,
    context: Context,
    locationItems: MutableState<List<TechnicianLocationItem>>
) {
    // The pull finishes before any query below, so the reads see the freshly synced rows.
    SyncManager.pullFromFirestore(database, context)
    val idsOnShift = database.technicianShiftDao().getTechnicianIdsOnShift().toSet()
    // Requests with technician id 0 are dropped, as are those whose technician is not on shift.
    val enProceso = database.desatascosRequestDao().getByStatus("en_proceso")
        .filter { it.assignedTechnicianId != 0L && it.assignedTechnicianId in idsOnShift }
    val enRuta = database.desatascosRequestDao().getByStatus("en_ruta")
        .filter { it.assignedTechnicianId != 0L && it.assignedTechnicianId in idsOnShift }
    val pendiente = database.desatascosRequestDao().getByStatus("pendiente")
        .filter { it.assignedTechnicianId != 0L && it.assignedTechnicianId in idsOnShift }
    // distinctBy keeps the first occurrence, so a duplicated id keeps its in-process entry over en
    // route or pending.
    val requests = (enProceso + enRuta + pendiente).distinctBy { it.id }
    val itemsFromRequests = requests.map { request ->
        val technician = database.userDao().getById(request.assignedTechnicianId)
        TechnicianLocationItem(request = request, technician = technician)
    }
    // Requests whose technician lookup returned null add no id here, so that technician can still
    // get a placeholder.
    val technicianIdsWithRequest = itemsFromRequests.mapNotNull { it.technician?.id }.toSet()
    // On-shift technicians with a known position and no active request get a placeholder entry
    val shiftsWithLocation = database.technicianShiftDao().getAll()
        .filter { it.isOnShift && (it.technicianLat != 0.0 || it.technicianLng != 0.0) && it.technicianId !in technicianIdsWithRequest }
    // Shifts at exactly 0.0, 0.0 count as having no position. Placeholder ids negate the
    // technician id, so technician 7 yields -7.
    val itemsFromShifts = shiftsWithLocation.map { shift ->
        val technician = database.userDao().getById(shift.technicianId)
        TechnicianLocationItem(
            request = DesatascosRequestEntity(
                id = -shift.technicianId,
                clientId = 0L,
                clientName = "",
                clientEmail = "",
                clientPhone = "",
                selectedTypes = "",
                address = "",
                photoUris = "",
                notes = "En turno - sin servicio asignado",
                status = "en_turno",
                createdAt = 0L,
                assignedTechnicianId = shift.technicianId,
                technicianLat = shift.technicianLat,
                technicianLng = shift.technicianLng,
                technicianLocationUpdatedAt = shift.technicianLocationUpdatedAt
            ),
            technician = technician
        )
    }
    // Request entries come first, followed by the shift placeholders.
    locationItems.value = itemsFromRequests + itemsFromShifts
}
