/*
 * Routes the app's sync operations to a REST backend. Nearly every remote method first checks
 * whether ApiConfig is configured, and if it isn't, returns a neutral value (false, -1, null, an
 * empty string or an empty list) or does nothing. Entity pushes, pulls and deletes go to
 * ApiSyncManager, photo transfers go to ApiPhotoManager, and the clear and job-list calls use
 * MgAppApiClient and RetrofitClient directly. Photo calls turn any Throwable into an empty result,
 * getTrabajos wraps errors in a Result, and other delegate errors reach the caller. Methods with
 * FromFirestore or FromStorage suffixes only forward to their API counterparts.
 */
package com.example.mgapp.data.sync

import android.content.Context
import android.net.Uri
import android.util.Log
import com.example.mgapp.config.ApiConfig
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.db.TechnicianShiftEntity
import com.example.mgapp.data.db.TechnicianShiftHistoryEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.util.ConnectivityHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Orquestador de sincronización usando solo la API REST.
 * Firebase/Firestore no se utiliza.
 */
object SyncManager {

    /**
     * This gate is re-evaluated on every call rather than cached here.
     */
    private fun useApi(): Boolean = ApiConfig.isConfigured()

    /**
     * Unlike the methods below, this has no configuration gate, so it reports ApiSyncManager's own
     * view of availability.
     */
    fun isAvailable(): Boolean = ApiSyncManager.isAvailable()

    /** Sincronización completa vía ApiSyncManager. */
    suspend fun fullSync(db: AppDatabase, context: Context): Boolean {
        // False covers both "API not configured" and a failure reported by ApiSyncManager, so the
        // result alone can't tell the two apart.
        if (!useApi()) return false
        return ApiSyncManager.fullSync(db, context)
    }

    suspend fun pullFromApi(db: AppDatabase, context: Context): Boolean {
        if (!useApi()) return false
        return ApiSyncManager.pullFromApi(db, context)
    }

    /**
     * This only forwards to pullFromApi, so callers of this name still run the REST pull.
     */
    suspend fun pullFromFirestore(db: AppDatabase, context: Context): Boolean =
        pullFromApi(db, context)

    /** Pull solo asignaciones (trabajos del técnico). */
    suspend fun pullAssignmentsOnly(db: AppDatabase, context: Context): Boolean {
        if (!useApi()) return false
        // The context is not forwarded because the assignments pull receives only the database.
        return ApiSyncManager.pullAssignmentsOnly(db)
    }

    suspend fun pushRequest(db: AppDatabase, request: DesatascosRequestEntity) {
        if (useApi()) {
            ApiSyncManager.pushRequest(db, request)
        }
    }

    suspend fun pushUser(db: AppDatabase, user: UserEntity) {
        if (useApi()) ApiSyncManager.pushUser(db, user)
    }

    suspend fun pushShift(db: AppDatabase, shift: TechnicianShiftEntity) {
        if (useApi()) ApiSyncManager.pushShift(db, shift)
    }

    suspend fun pushShiftHistory(db: AppDatabase, history: TechnicianShiftHistoryEntity) {
        if (useApi()) ApiSyncManager.pushShiftHistory(db, history, null)
    }

    suspend fun pushAppConfig(context: Context) {
        if (useApi()) ApiSyncManager.pushAppConfig(context)
    }

    suspend fun pullAppConfig(context: Context) {
        if (useApi()) ApiSyncManager.pullAppConfig(context)
    }

    fun generateSyncId(): String = ApiSyncManager.generateSyncId()

    suspend fun downloadPhotos(context: Context, photoIds: String): List<Uri> {
        // Any Throwable from the delegate is logged and becomes an empty list, so callers see "no
        // photos" rather than an error.
        return try {
            if (useApi()) ApiPhotoManager.downloadPhotos(context, photoIds) else emptyList()
        } catch (e: Throwable) {
            Log.e("SyncManager", "Error descargando fotos", e)
            emptyList()
        }
    }

    suspend fun downloadPhotosFromStorage(context: Context, photoIds: String): List<Uri> =
        downloadPhotos(context, photoIds)

    /**
     * A null result means either that the API is not configured or that the upload failed;
     * otherwise the delegate's value is returned as is.
     */
    suspend fun uploadPhoto(context: Context, uri: Uri, requestSyncId: String, photoType: String): String? {
        return try {
            if (useApi()) ApiPhotoManager.uploadPhoto(context, uri, requestSyncId, photoType) else null
        } catch (e: Throwable) {
            Log.e("SyncManager", "Error subiendo foto", e)
            null
        }
    }

    suspend fun uploadPhotos(context: Context, uris: List<Uri>, requestSyncId: String, photoType: String): String {
        return try {
            // An empty string means "nothing uploaded" on both the unconfigured path and the
            // failure path.
            if (useApi()) ApiPhotoManager.uploadPhotos(context, uris, requestSyncId, photoType) else ""
        } catch (e: Throwable) {
            Log.e("SyncManager", "Error subiendo fotos", e)
            ""
        }
    }

    suspend fun pushInvoice(db: AppDatabase, invoice: InvoiceEntity) {
        if (useApi()) ApiSyncManager.pushInvoice(db, invoice)
    }

    suspend fun pushPresupuesto(db: AppDatabase, p: PresupuestoEntity) {
        if (useApi()) ApiSyncManager.pushPresupuesto(db, p)
    }

    suspend fun deleteInvoice(invoiceId: Long): Boolean {
        if (!useApi()) return false
        return ApiSyncManager.deleteInvoice(invoiceId)
    }

    suspend fun deleteInvoiceFromFirestore(invoiceId: Long): Boolean = deleteInvoice(invoiceId)

    suspend fun deleteAllInvoices(): Int {
        // -1 separates "API not configured" from a real count, such as 0 invoices deleted.
        return if (useApi()) ApiSyncManager.deleteAllInvoices() else -1
    }

    suspend fun deleteAllInvoicesFromFirestore(): Int = deleteAllInvoices()

    suspend fun deleteUser(email: String): Boolean {
        if (!useApi()) return false
        // The delegate's outcome is not inspected, so once the API is configured this returns true
        // unless the call throws.
        ApiSyncManager.deleteUser(email)
        return true
    }

    suspend fun deleteUserFromFirestore(email: String): Boolean = deleteUser(email)

    suspend fun deleteUsersByRole(rol: String) {
        if (useApi()) ApiSyncManager.deleteUsersByRole(rol)
    }

    suspend fun deleteUsersByRoleFromFirestore(rol: String) = deleteUsersByRole(rol)

    /**
     * This returns 0 without any remote call, even when the API is configured.
     */
    suspend fun deleteCompletedRequests(): Int {
        // No se borra nada en remoto; se devuelve 0.
        return 0
    }

    suspend fun deleteCompletedRequestsFromFirestore(): Int = deleteCompletedRequests()

    /** Borra todos los datos en la API (clear/all). */
    suspend fun clearAllRemoteData(context: Context) {
        if (!useApi()) return
        try {
            // Failures are logged and rethrown, so the caller keeps the local data while the
            // remote data is still there.
            MgAppApiClient.delete("clear/all")
        } catch (e: Exception) {
            android.util.Log.e("SyncManager", "Error clearAll API", e)
            throw e
        }
    }

    suspend fun clearAllFromFirestore(context: Context) = clearAllRemoteData(context)

    suspend fun diagnoseConnection(context: Context): String {
        // Configuration is checked before connectivity, so an unconfigured app shows the setup
        // message even while offline.
        return when {
            useApi() -> {
                if (!com.example.mgapp.util.ConnectivityHelper.isOnline(context)) "Sin conexión a internet"
                else "API configurada: https://api.empresa.example"
            }
            else -> "Configura la API en ApiConfig.kt (URL y clave)"
        }
    }

    /** Obtiene la lista de trabajos desde la API. */
    suspend fun getTrabajos(): Result<List<Trabajo>> = withContext(Dispatchers.IO) {
        // The unconfigured case returns a failure Result instead of throwing, so callers handle it
        // the same way as a network error.
        if (!useApi()) return@withContext Result.failure(Exception("API no configurada"))
        try {
            // The request runs on Dispatchers.IO because of the enclosing withContext, and any
            // Exception is logged and returned as Result.failure.
            val lista = RetrofitClient.trabajosApi.getTrabajos()
            Result.success(lista)
        } catch (e: Exception) {
            Log.e("SyncManager", "Error getTrabajos", e)
            Result.failure(e)
        }
    }
}
