/*
 * Keeps a local database and a REST API in step through one singleton whose public suspend
 * functions check the API configuration, run on the IO dispatcher and turn failures into log lines
 * or a false or -1 result. Pulls download each collection as JSON. pullUsers first fills a map
 * from API user id to local user id, and the later pulls use it to rewrite client, technician and
 * creator ids before they upsert by email, syncId or id. Users, requests and shifts the server no
 * longer lists are then deleted locally. Pushes run the other way: a local-to-API user id map is
 * built by matching emails, every foreign key is rewritten through it, and rows are POSTed,
 * falling back to PUT on a conflict. Tolerant readers (opt, optLong and the others) absorb
 * differences in key spelling and value type in the server's JSON.
 */
package com.example.mgapp.data.sync

import android.content.Context
import android.util.Log
import com.example.mgapp.config.ApiConfig
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.InvoiceEntity
import com.example.mgapp.data.db.PresupuestoEntity
import com.example.mgapp.data.db.TechnicianShiftEntity
import com.example.mgapp.data.db.TechnicianShiftHistoryEntity
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.util.ConnectivityHelper
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sincronización bidireccional con la API REST.
 * - pullFromApi(): descarga todo de la API y actualiza la BD local.
 * - pushToApi(): sube cambios locales a la API (usuarios, solicitudes, turnos).
 */
object ApiSyncManager {

    /**
     * Log tag shared by every message from this object, so filtering on it shows the whole sync
     * trace.
     */
    private const val TAG = "ApiSync"

    /**
     * Checked first by every public suspend function here; when it is false they return false, -1
     * or nothing without touching the network or the database.
     */
    fun isAvailable(): Boolean = ApiConfig.isConfigured()

    /** Nombres alternativos de claves JSON (snake_case / todo en minúsculas). */
    private val KEY_ALTERNATIVES = mapOf(
        "assignedTechnicianId" to listOf("assigned_technician_id", "assignedtechnicianid"),
        "assignedTechnicianEmail" to listOf("assigned_technician_email", "assignedtechnicianemail"),
        "clientId" to listOf("client_id", "clientid"),
        "clientEmail" to listOf("client_email", "clientemail")
    )

    /**
     * Sube los usuarios locales, descarga todos los datos de la API, los fusiona en local y sube
     * los cambios locales. Los usuarios, y las solicitudes que el servidor aún no tiene, se suben
     * antes del pull para que éste no los borre en local.
     */
    suspend fun fullSync(db: AppDatabase, context: Context): Boolean {
        // Not being configured and being offline both return the same false as a failed sync, so
        // the caller cannot tell them apart from the result.
        if (!isAvailable()) return false
        if (!ConnectivityHelper.isOnline(context)) return false
        // All steps run on the IO dispatcher. Any exception that escapes them is logged and turned
        // into false, even if earlier steps have already written to the server or the database.
        return withContext(Dispatchers.IO) {
            try {
                // 1) Push de usuarios locales al servidor
                pushUsers(db)
                // Built after pushUsers so users just created on the server already have API ids.
                // The same map is reused by every later push in this sync, so users that the pull
                // in step 3 adds locally are not in it.
                val idMap = buildLocalToApiMap(db)
                // 2) Push de las solicitudes creadas sin conexión (su syncId aún no está en el servidor)
                val apiRequests = MgAppApiClient.get("requests") as JSONArray
                // syncIds the server already knows. A server request without a syncId key
                // contributes the empty string to this set.
                val apiRequestSyncIds = (0 until apiRequests.length()).map { optString(apiRequests.getJSONObject(it), "syncId") }.toSet()
                // Only local requests whose non-null syncId the server lacks are pushed here;
                // otherwise pullRequests would delete them as no longer on the server. Requests
                // with a null syncId are safe from that deletion and are pushed in step 4.
                db.desatascosRequestDao().getAll().filter { it.syncId != null && it.syncId !in apiRequestSyncIds }.forEach { pushRequest(db, it, idMap) }
                // 3) Pull de la API
                val pullOk = pullFromApi(db, context)
                // 4) Push de cambios locales al servidor
                pushRequests(db, idMap)
                // Shifts and shift history are pushed from whatever the pull left in the local
                // tables.
                pushShifts(db, idMap)
                pushShiftHistory(db, idMap)
                // The result reflects only the pull. The pushes after it catch and log their own
                // failures, so they cannot change it.
                pullOk
            } catch (e: Exception) { Log.e(TAG, "Error en fullSync", e); false }
        }
    }

    /** Descarga de la API y fusiona en BD local. */
    suspend fun pullFromApi(db: AppDatabase, context: Context): Boolean {
        // Only the configuration is checked here, not connectivity as fullSync does.
        if (!isAvailable()) return false
        return withContext(Dispatchers.IO) {
            try {
                // Filled by pullUsers with API user id -> local user id, then read by every later
                // pull to rewrite client, technician and creator ids.
                val apiToLocal = mutableMapOf<Long, Long>()
                // Filled by pullRequests with API request id -> local request id. pullInvoices
                // needs it to link invoices, so requests must be pulled before invoices.
                val apiToLocalRequest = mutableMapOf<Long, Long>()
                // pullUsers is the only pull that rethrows a failed download, so a failure here
                // returns false before anything else changes. The other pulls log a failed
                // download and return, so the remaining pulls still run and the result stays true.
                pullUsers(db, apiToLocal)
                pullRequests(db, apiToLocal, apiToLocalRequest)
                pullShifts(db, apiToLocal)
                pullShiftHistory(db, apiToLocal)
                pullInvoices(db, apiToLocal, apiToLocalRequest)
                // The app configuration is applied last. A failed download of it is only logged.
                pullAppConfigInternal(context)
                true
            } catch (e: Exception) {
                Log.e(TAG, "Error pullFromApi", e)
                false
            }
        }
    }

    /**
     * Descarga solo las asignaciones de solicitudes para refrescar qué técnico tiene qué solicitud.
     * Any exception in either pull yields false; pulls that already finished are not undone here.
     */
    suspend fun pullAssignmentsOnly(db: AppDatabase): Boolean {
        if (!isAvailable()) return false
        return withContext(Dispatchers.IO) {
            try {
                val apiToLocal = mutableMapOf<Long, Long>()
                // Users are pulled before requests because pullRequests receives the same apiToLocal map.
                pullUsers(db, apiToLocal)
                // A throwaway request map is passed because no invoices are pulled here.
                // pullRequests still rewrites every request field and deletes local requests the
                // server no longer lists, not only the assignments.
                pullRequests(db, apiToLocal, mutableMapOf())
                true
            } catch (e: Exception) {
                Log.e(TAG, "Error pullAssignmentsOnly", e)
                false
            }
        }
    }

    /** Sube cambios locales a la API. */
    suspend fun pushToApi(db: AppDatabase, context: Context) {
        // Returns nothing, unlike fullSync, so skipped runs and failures show only in the log.
        if (!isAvailable() || !ConnectivityHelper.isOnline(context)) return
        withContext(Dispatchers.IO) {
            try {
                // Users go first so that the map built next can match them to their server ids.
                pushUsers(db)
                // If the users list cannot be fetched this throws, and none of the following
                // pushes run.
                val localToApi = buildLocalToApiMap(db)
                // Every local request is pushed, each POSTed and on a conflict PUT by syncId
                // inside pushRequest.
                pushRequests(db, localToApi)
                pushShifts(db, localToApi)
                pushShiftHistory(db, localToApi)
            } catch (e: Exception) {
                Log.e(TAG, "Error pushToApi", e)
            }
        }
    }

    /**
     * Looks the key up in order: as given, with its first character lowercased, fully lowercased,
     * then the variants in KEY_ALTERNATIVES. Example: for clientId with JSON {"client_id": 7}, the
     * first three lookups miss and the alternative client_id returns 7. Returns null only when no
     * spelling is present; a key present with a JSON null returns JSONObject.NULL.
     */
    private fun opt(obj: JSONObject, key: String): Any? {
        if (obj.has(key)) return obj.opt(key)
        // Intentar con camelCase -> lowercase (primera letra en minúscula)
        val lowerFirst = if (key.isNotEmpty()) key[0].lowercase() + key.substring(1) else key
        if (obj.has(lowerFirst)) return obj.opt(lowerFirst)
        // Covers servers that send all-lowercase names, such as assignedtechnicianid for
        // assignedTechnicianId.
        val allLower = key.lowercase()
        if (obj.has(allLower)) return obj.opt(allLower)
        // Key alternatives (e.g. clientId -> client_id)
        KEY_ALTERNATIVES[key]?.forEach { alt ->
            if (obj.has(alt)) return obj.opt(alt)
        }
        return null
    }

    /**
     * Accepts JSON numbers and numeric strings. A fractional number is truncated (12.9 -> 12). The
     * string "12.9", text such as "abc", a JSON null or a missing key gives the fallback, because
     * toLongOrNull rejects anything that is not an integer.
     */
    private fun optLong(obj: JSONObject, key: String, fallback: Long = 0L): Long = when (val v = opt(obj, key)) {
        is Number -> v.toLong()
        is String -> v.toLongOrNull() ?: fallback
        else -> fallback
    }

    /**
     * Same rules as optLong for doubles: 3 and "3.5" read as 3.0 and 3.5, and anything unparsable
     * or absent gives the fallback.
     */
    private fun optDouble(obj: JSONObject, key: String, fallback: Double = 0.0): Double = when (val v = opt(obj, key)) {
        is Number -> v.toDouble()
        is String -> v.toDoubleOrNull() ?: fallback
        else -> fallback
    }

    /**
     * Only a missing key gives the fallback. Numbers and booleans become their text, and an
     * explicit JSON null becomes the text "null", because opt returns JSONObject.NULL for it.
     */
    private fun optString(obj: JSONObject, key: String, fallback: String = ""): String = when (val v = opt(obj, key)) {
        null -> fallback
        is String -> v
        else -> v.toString()
    }

    /**
     * true and false map directly, the number 1 maps to true and every other number to false.
     * Strings such as "true", JSON null and missing keys give the fallback.
     */
    private fun optBool(obj: JSONObject, key: String, fallback: Boolean = false): Boolean = when (val v = opt(obj, key)) {
        is Boolean -> v
        is Number -> v.toLong() == 1L
        else -> fallback
    }

    /** Prioridad de estado: mayor número = más avanzado. Evita que API sobrescriba cambios locales más recientes. */
    private fun statusLevel(status: String?): Int = when ((status ?: "").lowercase()) {
        "completada" -> 3
        "en_proceso" -> 2
        "en_ruta" -> 1
        else -> 0
    }

    /**
     * Upserts every API user that has an email into the local table, keyed by case-insensitive
     * email, and records API id -> local id in apiToLocal. It then deletes local clients and
     * technicians whose email the API no longer returns; users with any other role are never
     * deleted here.
     */
    private suspend fun pullUsers(db: AppDatabase, apiToLocal: MutableMap<Long, Long>) {
        val arr = try { MgAppApiClient.get("users") as JSONArray } catch (e: Exception) {
            android.util.Log.e(TAG, "Error pullUsers", e)
            // Without the users the later pulls map no one (pullShifts would delete every local
            // shift), so the pull fails here.
            throw e
        }
        // Normalised emails from this response; the deletion pass below compares against it.
        val apiEmails = mutableSetOf<String>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            // A user without an id is mapped from key 0, so several id-less users overwrite one
            // another's entry in apiToLocal.
            val apiId = optLong(obj, "id")
            val email = optString(obj, "email").trim().lowercase()
            // Users without an email are skipped entirely: they are neither stored nor mapped.
            if (email.isEmpty()) continue
            apiEmails.add(email)
            // The role falls back to cliente when the server omits it.
            val entity = UserEntity(
                nombre = optString(obj, "nombre"),
                email = email,
                telefono = optString(obj, "telefono"),
                telefono2 = optString(obj, "telefono2"),
                dni = optString(obj, "dni"),
                direccion = optString(obj, "direccion"),
                contraseña = optString(obj, "contraseña"),
                rol = optString(obj, "rol", "cliente")
            )
            val existing = db.userDao().getByEmailIgnoreCase(email)
            if (existing != null) {
                // The whole row is replaced with the server's values and only the local id is
                // kept, so local edits not yet pushed are overwritten here.
                db.userDao().update(entity.copy(id = existing.id))
                // Mapping to the existing local id keeps requests and shifts that reference this
                // user pointing at the same row.
                apiToLocal[apiId] = existing.id
            } else {
                // The value returned by insert is taken as the new local id.
                val id = db.userDao().insert(entity)
                apiToLocal[apiId] = id
            }
        }
        // Borrar en local usuarios cliente/técnico que ya no están en la API
        val allLocalUsers = db.userDao().getAll()
        // Runs after the loop, so users inserted above are seen too; their emails are in
        // apiEmails, so they are kept.
        for (local in allLocalUsers) {
            val rol = local.rol.lowercase()
            // The role is compared case-insensitively; users with any other role stay local
            // whatever the server returns.
            if (rol == "tecnico" || rol == "cliente") {
                val emailNorm = local.email.trim().lowercase()
                if (emailNorm !in apiEmails) {
                    db.userDao().delete(local)
                }
            }
        }
    }

    /**
     * Upserts server requests by syncId, resolving client and technician to local ids. It merges
     * with the existing row so that a locally more advanced status wins, records API request id ->
     * local id, and then deletes local requests whose syncId the server did not list. A failed
     * download is logged and returns before any change, so nothing is deleted in that case.
     */
    private suspend fun pullRequests(
        db: AppDatabase,
        apiToLocal: MutableMap<Long, Long>,
        apiToLocalRequest: MutableMap<Long, Long>
    ) {
        val arr = try { MgAppApiClient.get("requests") as JSONArray } catch (e: Exception) {
            android.util.Log.e(TAG, "Error pullRequests", e)
            return
        }
        // Filled before every skip except the empty-syncId one. A request skipped later for
        // lacking a client still protects its local copy from deletion.
        val apiSyncIds = mutableSetOf<String>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            val syncId = optString(obj, "syncId", "")
            val apiRequestId = optLong(obj, "id")
            // Requests without a syncId cannot be matched locally. They are ignored and get no
            // entry in the request map for invoices.
            if (syncId.isEmpty()) continue
            apiSyncIds.add(syncId)
            val apiClientId = optLong(obj, "clientId")
            val apiTechId = optLong(obj, "assignedTechnicianId")
            val techEmail = optString(obj, "assignedTechnicianEmail", "").trim().lowercase()
            val clientEmail = optString(obj, "clientEmail", "").trim().lowercase()

            // Cliente: buscar por API id mapeado, por email, o crear si no existe
            val localClientId = apiToLocal[apiClientId]
                ?: db.userDao().getByEmailIgnoreCase(clientEmail)?.id
                ?: (clientEmail.takeIf { it.isNotEmpty() }?.let { email ->
                    val clientName = optString(obj, "clientName", "").trim().ifEmpty { "Cliente" }
                    val clientPhone = optString(obj, "clientPhone", "")
                    // Creates a stub local client holding only name, email and phone, with role
                    // cliente, so the request has an owner. The id returned by insert becomes the
                    // client id.
                    db.userDao().insert(UserEntity(nombre = clientName, email = email, telefono = clientPhone, telefono2 = "", dni = "", direccion = "", contraseña = "", rol = "cliente"))
                } ?: 0L)
            // Zero means no client could be resolved or created, so the request is not stored. Its
            // syncId is already in apiSyncIds, so an existing local copy is not deleted either.
            if (localClientId == 0L) continue

            // Técnico: buscar por API id mapeado; si no, por email entre los usuarios locales
            var localTechId = if (apiTechId != 0L) (apiToLocal[apiTechId] ?: 0L) else 0L
            if (localTechId == 0L && techEmail.isNotEmpty()) {
                val byEmail = db.userDao().getByEmailIgnoreCase(techEmail)
                localTechId = if (byEmail != null) {
                    byEmail.id
                } else {
                    // Falls back to scanning local technicians and comparing trimmed, lowercased
                    // emails; 0 means the request stays unassigned locally.
                    db.userDao().getByRole("tecnico")
                        .find { it.email.trim().lowercase() == techEmail }?.id ?: 0L
                }
            }

            // Built entirely from the server's values. Missing numbers become 0 and a missing
            // status becomes pendiente. A missing createdAt becomes the current time, so such a
            // row gets a new createdAt on every pull.
            val entity = DesatascosRequestEntity(
                clientId = localClientId,
                clientName = optString(obj, "clientName"),
                clientEmail = optString(obj, "clientEmail"),
                clientPhone = optString(obj, "clientPhone"),
                selectedTypes = optString(obj, "selectedTypes"),
                address = optString(obj, "address"),
                latitude = optDouble(obj, "latitude"),
                longitude = optDouble(obj, "longitude"),
                photoUris = optString(obj, "photoUris"),
                workPhotoUris = optString(obj, "workPhotoUris"),
                status = optString(obj, "status", "pendiente"),
                createdAt = optLong(obj, "createdAt", System.currentTimeMillis()),
                notes = optString(obj, "notes"),
                startTime = optLong(obj, "startTime"),
                endTime = optLong(obj, "endTime"),
                assignedTechnicianId = localTechId,
                technicianLat = optDouble(obj, "technicianLat"),
                technicianLng = optDouble(obj, "technicianLng"),
                technicianLocationUpdatedAt = optLong(obj, "technicianLocationUpdatedAt"),
                presupuestoId = optLong(obj, "presupuestoId"),
                scheduledDateTime = optLong(obj, "scheduledDateTime"),
                syncId = syncId,
                clientSignatureUri = optString(obj, "clientSignatureUri"),
                technicianSignatureUri = optString(obj, "technicianSignatureUri")
            )
            val existing = db.desatascosRequestDao().getBySyncId(syncId)
            if (existing != null) {
                // Merge: prioridad al estado más avanzado
                val localLevel = statusLevel(existing.status)
                val apiLevel = statusLevel(entity.status)
                // In both branches, a blank photo list from the server never erases a local one:
                // API "" with a non-blank local value keeps the local value.
                val mergedPhotos = if (entity.photoUris.isNotBlank()) entity.photoUris else existing.photoUris
                val mergedWorkPhotos = if (entity.workPhotoUris.isNotBlank()) entity.workPhotoUris else existing.workPhotoUris
                val toWrite = when {
                    // Fields not listed here, such as the assignment, the client and the
                    // signatures, still come from the server even when the local status wins.
                    localLevel > apiLevel -> entity.copy(
                        id = existing.id,
                        status = existing.status,
                        startTime = existing.startTime,
                        endTime = existing.endTime,
                        technicianLat = existing.technicianLat,
                        technicianLng = existing.technicianLng,
                        technicianLocationUpdatedAt = existing.technicianLocationUpdatedAt,
                        scheduledDateTime = existing.scheduledDateTime,
                        notes = if (existing.notes.isNotBlank()) existing.notes else entity.notes,
                        photoUris = mergedPhotos,
                        workPhotoUris = mergedWorkPhotos
                    )
                    else -> entity.copy(
                        id = existing.id,
                        photoUris = mergedPhotos,
                        workPhotoUris = mergedWorkPhotos
                    )
                }
                db.desatascosRequestDao().update(toWrite)
                // Maps to the existing row's id, which the update keeps, so pullInvoices can link
                // invoices to it.
                apiToLocalRequest[apiRequestId] = existing.id
            } else {
                val newId = db.desatascosRequestDao().insert(entity)
                apiToLocalRequest[apiRequestId] = newId
            }
        }
        // Eliminar solicitudes locales que ya no existen en el servidor
        val allLocal = db.desatascosRequestDao().getAll()
        // Rows with a null syncId exist only locally and are never deleted here. Rows whose syncId
        // the server did not list are deleted, which is why fullSync pushes those first.
        for (entity in allLocal) {
            val sid = entity.syncId
            if (sid != null && sid !in apiSyncIds) {
                db.desatascosRequestDao().delete(entity)
                android.util.Log.i(TAG, "Solicitud local eliminada (ya no en API): $sid")
            }
        }
    }

    /** Pull solo de turnos actuales (desde API). No descarga historial de turnos. */
    private suspend fun pullShifts(db: AppDatabase, apiToLocal: MutableMap<Long, Long>) {
        // A failed download returns before the deletion pass, so local shifts are kept.
        val arr = try { MgAppApiClient.get("shifts") as JSONArray } catch (e: Exception) {
            android.util.Log.e(TAG, "Error pullShifts", e)
            return
        }
        // Holds every technician id in the response, including ones with no local user, and 0 for
        // entries that lack technicianId.
        val apiShiftTechIds = mutableSetOf<Long>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            val apiTechId = optLong(obj, "technicianId")
            apiShiftTechIds.add(apiTechId)
            // Shifts of technicians unknown locally are skipped.
            val localTechId = apiToLocal[apiTechId] ?: continue
            // Written through insert on every pull. updatedAt falls back to the current time when
            // the server omits it.
            db.technicianShiftDao().insert(
                TechnicianShiftEntity(
                    technicianId = localTechId,
                    isOnShift = optBool(obj, "isOnShift"),
                    shiftStartedAt = optLong(obj, "shiftStartedAt"),
                    shiftEndedAt = optLong(obj, "shiftEndedAt"),
                    updatedAt = optLong(obj, "updatedAt", System.currentTimeMillis()),
                    technicianLat = optDouble(obj, "technicianLat"),
                    technicianLng = optDouble(obj, "technicianLng"),
                    technicianLocationUpdatedAt = optLong(obj, "technicianLocationUpdatedAt")
                )
            )
        }
        // Eliminar turnos locales cuyo técnico ya no tiene turno en el servidor
        val allLocalShifts = db.technicianShiftDao().getAll()
        // A local shift is kept only if some API id maps to its technician in apiToLocal and that
        // API id appeared in this response. Example: with apiToLocal {15 -> 3} and response
        // technicians {15}, technician 3's shift is kept; a shift of local technician 4, which no
        // API id maps to, is deleted.
        fun isTechnicianOnServer(localTechId: Long): Boolean =
            apiToLocal.entries.any { it.value == localTechId && it.key in apiShiftTechIds }
        for (entity in allLocalShifts) {
            if (!isTechnicianOnServer(entity.technicianId)) {
                db.technicianShiftDao().delete(entity)
            }
        }
    }

    /** Pull del historial de turnos desde la API. */
    private suspend fun pullShiftHistory(db: AppDatabase, apiToLocal: MutableMap<Long, Long>) {
        val arr = try { MgAppApiClient.get("shift_history") as JSONArray } catch (e: Exception) {
            android.util.Log.e(TAG, "Error pullShiftHistory", e)
            return
        }
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            val syncId = optString(obj, "syncId", "")
            // History only grows on pull. Entries without a syncId, or already stored under their
            // syncId, are skipped, so server edits to an existing entry never reach local rows.
            if (syncId.isEmpty() || db.technicianShiftHistoryDao().getBySyncId(syncId) != null) continue
            val apiTechId = optLong(obj, "technicianId")
            // Entries of technicians unknown locally are skipped. This pull deletes nothing
            // locally.
            val localTechId = apiToLocal[apiTechId] ?: continue
            val entity = TechnicianShiftHistoryEntity(
                technicianId = localTechId,
                technicianName = optString(obj, "technicianName", ""),
                technicianEmail = optString(obj, "technicianEmail", ""),
                shiftStartedAt = optLong(obj, "shiftStartedAt"),
                shiftEndedAt = optLong(obj, "shiftEndedAt"),
                syncId = syncId
            )
            db.technicianShiftHistoryDao().insert(entity)
        }
    }

    /** Pull de facturas desde la API. */
    private suspend fun pullInvoices(
        db: AppDatabase,
        apiToLocal: MutableMap<Long, Long>,
        apiToLocalRequest: MutableMap<Long, Long>
    ) {
        val arr = try { MgAppApiClient.get("invoices") as JSONArray } catch (e: Exception) {
            android.util.Log.e(TAG, "Error pullInvoices", e)
            return
        }
        // Feeds only the count in the final log. Unlike the user, request and shift pulls, this
        // pull deletes no local invoice.
        val apiInvoiceIds = mutableSetOf<Long>()
        for (i in 0 until arr.length()) {
            val obj = arr.getJSONObject(i)
            val apiId = optLong(obj, "id")
            // The server id becomes the local primary key, so an invoice without a positive id
            // cannot be stored and is skipped.
            if (apiId <= 0) continue
            apiInvoiceIds.add(apiId)
            val apiClientId = optLong(obj, "clientId")
            val apiRequestId = optLong(obj, "requestId")
            val clientEmail = optString(obj, "clientEmail", "").trim().lowercase()
            // The client is resolved by its mapped API id, then by email. Unlike in pullRequests
            // no stub client is created, and 0 is stored when neither matches.
            val localClientId = apiToLocal[apiClientId]
                ?: db.userDao().getByEmailIgnoreCase(clientEmail)?.id
                ?: 0L
            // Relies on the map filled by pullRequests in this same pull. An invoice whose request
            // was not pulled, or had no syncId, gets requestId 0.
            val localRequestId = apiToLocalRequest[apiRequestId] ?: 0L
            // Defaults when the server omits a field: payment method transferencia_bancaria,
            // status pendiente, and the current time for both timestamps.
            val entity = InvoiceEntity(
                id = apiId,
                requestId = localRequestId,
                clientId = localClientId,
                clientName = optString(obj, "clientName", ""),
                clientEmail = optString(obj, "clientEmail", ""),
                clientDni = optString(obj, "clientDni", ""),
                invoiceNumber = optString(obj, "invoiceNumber", ""),
                amount = optDouble(obj, "amount"),
                amountBase = optDouble(obj, "amountBase"),
                igicAmount = optDouble(obj, "igicAmount"),
                description = optString(obj, "description", ""),
                paymentMethod = optString(obj, "paymentMethod", "transferencia_bancaria"),
                bankAccount = optString(obj, "bankAccount", ""),
                status = optString(obj, "status", "pendiente"),
                createdAt = optLong(obj, "createdAt", System.currentTimeMillis()),
                updatedAt = optLong(obj, "updatedAt", System.currentTimeMillis()),
                notes = optString(obj, "notes", ""),
                createdByTechnicianId = apiToLocal[optLong(obj, "createdByTechnicianId")] ?: 0L,
                createdByTechnicianName = optString(obj, "createdByTechnicianName", "")
            )
            val existing = db.invoiceDao().getById(apiId)
            if (existing != null) {
                // The server wins: an existing invoice with this id is replaced by the server's
                // values.
                db.invoiceDao().update(entity)
            } else {
                // Insert failures are logged per invoice so that one bad row does not stop the
                // others.
                try {
                    db.invoiceDao().insert(entity)
                    android.util.Log.d(TAG, "Factura ${entity.invoiceNumber} insertada para cliente ${entity.clientEmail}")
                } catch (e: Exception) {
                    android.util.Log.e(TAG, "Error insertando factura ${entity.invoiceNumber}", e)
                }
            }
        }
        android.util.Log.i(TAG, "pullInvoices: ${apiInvoiceIds.size} facturas sincronizadas desde API")
    }

    /** Pull de configuración de la app desde la API. */
    private suspend fun pullAppConfigInternal(context: Context) {
        val obj = try { MgAppApiClient.getObject("app_config") } catch (e: Exception) {
            android.util.Log.e(TAG, "Error pullAppConfig", e)
            return
        }
        // A null object leaves every preference unchanged.
        if (obj == null) return
        // Each preference below is written only when the server value is non-empty, or positive
        // for numbers, so the server cannot clear a local preference by sending an empty value.
        val prefs = CompanyConfigPrefs(context)
        // Versión de APK
        optLong(obj, "appVersion", 0L).takeIf { it > 0 }?.let { prefs.appVersion = it.toInt() }
        optString(obj, "appVersionDisplay", "").takeIf { it.isNotEmpty() }?.let { prefs.appVersionDisplay = it }
        optString(obj, "appVersionNotes", "").takeIf { it.isNotEmpty() }?.let { prefs.appVersionNotes = it }
        optLong(obj, "appVersionDate", 0L).takeIf { it > 0 }?.let { prefs.appVersionDate = it }
        optString(obj, "apkDownloadUrl", "").takeIf { it.isNotEmpty() }?.let { prefs.apkDownloadUrl = it }
        // Configuración de empresa
        optString(obj, "companyName", "").takeIf { it.isNotEmpty() }?.let { prefs.companyName = it }
        optString(obj, "companyTagline", "").takeIf { it.isNotEmpty() }?.let { prefs.companyTagline = it }
        optString(obj, "phone", "").takeIf { it.isNotEmpty() }?.let { prefs.phone = it }
        optString(obj, "phone2", "").takeIf { it.isNotEmpty() }?.let { prefs.phone2 = it }
        optString(obj, "whatsapp", "").takeIf { it.isNotEmpty() }?.let { prefs.whatsapp = it }
        optString(obj, "email", "").takeIf { it.isNotEmpty() }?.let { prefs.email = it }
        optString(obj, "bankAccount", "").takeIf { it.isNotEmpty() }?.let { prefs.bankAccount = it }
        optString(obj, "dailyReportEmail", "").takeIf { it.isNotEmpty() }?.let { prefs.dailyReportEmail = it }
        optString(obj, "googleReviewUrl", "").takeIf { it.isNotEmpty() }?.let { prefs.googleReviewUrl = it }
        android.util.Log.i(TAG, "App config actualizado desde API")
    }

    /** Construye mapa localUserId -> apiUserId (por email) para push. */
    private suspend fun buildLocalToApiMap(db: AppDatabase): Map<Long, Long> {
        // A failed list is not turned into an empty map, which would push every client and
        // technician as 0; the callers log and skip.
        val apiUsers = MgAppApiClient.get("users") as JSONArray
        // Maps local user id -> API user id by matching each API user's normalised email against
        // the local table. Users known only locally or only on the server are absent; callers then
        // send 0 or skip the row.
        val result = mutableMapOf<Long, Long>()
        for (i in 0 until apiUsers.length()) {
            val obj = apiUsers.getJSONObject(i)
            val apiId = optLong(obj, "id")
            val email = optString(obj, "email").trim().lowercase()
            // API users without an email cannot be matched and are left out.
            if (email.isEmpty()) continue
            db.userDao().getByEmailIgnoreCase(email)?.let { local ->
                result[local.id] = apiId
            }
        }
        return result
    }

    private suspend fun pushUsers(db: AppDatabase) {
        // Only roles written exactly tecnico or cliente are pushed. This comparison is
        // case-sensitive, unlike the deletion pass in pullUsers.
        val users = db.userDao().getAll().filter { it.rol in listOf("tecnico", "cliente") }
        for (user in users) {
            // The email is sent trimmed and lowercased, the same form that pullUsers stores and
            // the PUT path below uses as its key.
            val payload = JSONObject().apply {
                put("nombre", user.nombre)
                put("email", user.email.trim().lowercase())
                put("telefono", user.telefono)
                put("telefono2", user.telefono2)
                put("dni", user.dni)
                put("direccion", user.direccion)
                put("contraseña", user.contraseña)
                put("rol", user.rol)
            }
            try {
                // POST is tried first for every user on every call. A user the server already has
                // makes it fail and, on a conflict, falls through to PUT.
                MgAppApiClient.post("users", payload)
            } catch (e: Exception) {
                // A conflict is detected from the text of the exception message: 409, duplicate or
                // ya existe, case-insensitively. A null message counts as no conflict.
                val isConflict = e.message?.lowercase()?.let { body ->
                    body.contains("409") || body.contains("duplicate") || body.contains("ya existe")
                } ?: false
                if (isConflict) {
                    try {
                        MgAppApiClient.put("users/${URLEncoder.encode(user.email.trim().lowercase(), "UTF-8")}", payload)
                    } catch (e2: Exception) {
                        android.util.Log.e(TAG, "Error pushUser ${user.email}", e2)
                    }
                } else {
                    // POST falló y no es conflicto: no se intenta PUT
                    android.util.Log.e(TAG, "Error pushUser ${user.email} (POST falló, no se intenta PUT para usuario nuevo)", e)
                }
            }
        }
    }

    private suspend fun pushRequests(db: AppDatabase, localToApi: Map<Long, Long>) {
        // Each request is pushed on its own, so one failure does not stop the rest.
        val requests = db.desatascosRequestDao().getAll()
        for (r in requests) {
            try {
                // A request without a syncId gets one generated; pushRequest stores it locally
                // only after the server accepts the POST.
                pushRequest(db, r, localToApi)
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error pushRequest ${r.id}", e)
            }
        }
    }

    private suspend fun pushShifts(db: AppDatabase, localToApi: Map<Long, Long>) {
        // Every local shift row is pushed with the shared map, so no users list is downloaded per
        // shift.
        val shifts = db.technicianShiftDao().getAll()
        for (s in shifts) {
            // pushShift registra sus propios errores (POST y, si falla, PUT shifts/{apiTechId})
            pushShift(db, s, localToApi)
        }
    }

    /** Sube el historial de turnos local a la API (tabla mg_shift_history). Al primer error se omite el resto. */
    private suspend fun pushShiftHistory(db: AppDatabase, localToApi: Map<Long, Long>) {
        // Every local entry is POSTed on each call, including entries earlier pulled from the
        // server.
        val history = db.technicianShiftHistoryDao().getAll()
        for (h in history) {
            // Entries of technicians without a server id are skipped and do not count as errors.
            val apiTechId = localToApi[h.technicianId] ?: continue
            try {
                val payload = JSONObject().apply {
                    put("technicianId", apiTechId)
                    put("technicianName", h.technicianName.ifBlank { "-" })
                    put("technicianEmail", h.technicianEmail.ifBlank { "-" })
                    put("shiftStartedAt", h.shiftStartedAt)
                    put("shiftEndedAt", h.shiftEndedAt)
                    // An entry without a syncId gets a new one on each attempt. It is not written
                    // back locally, so each sync sends that entry under a different syncId.
                    put("syncId", h.syncId ?: UUID.randomUUID().toString().replace("-", ""))
                }
                MgAppApiClient.post("shift_history", payload)
            } catch (e: Exception) {
                android.util.Log.w(TAG, "pushShiftHistory: el servidor no acepta historial de turnos (${e.message}). Se omite el envío. Comprueba que la API tenga la tabla mg_shift_history.")
                break
            }
        }
    }

    /** Elimina una factura en el servidor. */
    suspend fun deleteInvoice(invoiceId: Long): Boolean {
        if (!isAvailable()) return false
        return withContext(Dispatchers.IO) {
            try {
                // The id goes into the path unchanged. It is the server's invoice id, which
                // pullInvoices also uses as the local id.
                MgAppApiClient.delete("invoices/$invoiceId")
                true
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error al borrar factura $invoiceId en API", e)
                false
            }
        }
    }

    /**
     * Borra todas las facturas en el servidor.
     * @return número de facturas borradas, o -1 si la API no está disponible o hubo error.
     */
    suspend fun deleteAllInvoices(): Int {
        if (!isAvailable()) return -1
        return withContext(Dispatchers.IO) {
            try {
                val response = MgAppApiClient.delete("invoices/all")
                // getBoolean throws when the response lacks isolated, and the catch turns that
                // into -1. isolated true also returns -1, without reading the count.
                if (response.getBoolean("isolated")) return@withContext -1
                // A missing or non-numeric deleted value reads as 0.
                response.optInt("deleted", 0)
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error al borrar todas las facturas en API", e)
                -1
            }
        }
    }

    /** Elimina un usuario en el servidor por email. */
    suspend fun deleteUser(email: String) {
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            try {
                // Only the server copy is removed. The email is normalised the same way pushUsers
                // sends it.
                MgAppApiClient.delete("users/${URLEncoder.encode(email.trim().lowercase(), "UTF-8")}")
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error al borrar usuario $email en API", e)
            }
        }
    }

    /**
     * Elimina en el servidor todos los usuarios con el rol indicado (p. ej. todos los técnicos),
     * borrándolos uno a uno por email.
     */
    suspend fun deleteUsersByRole(rol: String) {
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            try {
                // A failure to list the users is logged by the outer catch, and nothing is
                // deleted.
                val arr = MgAppApiClient.get("users") as JSONArray
                for (i in 0 until arr.length()) {
                    val u = arr.getJSONObject(i)
                    // Roles are compared trimmed and case-insensitive, so
                    // deleteUsersByRole("Tecnico ") matches rol tecnico.
                    if (optString(u, "rol").trim().lowercase() == rol.trim().lowercase()) {
                        val email = optString(u, "email", "").trim()
                        if (email.isNotEmpty()) {
                            // Per-user failures are logged and skipped so one bad delete doesn't stop the rest.
                            try {
                                val encoded = URLEncoder.encode(email.lowercase(), "UTF-8")
                                MgAppApiClient.delete("users/$encoded")
                            } catch (e: Exception) {
                                android.util.Log.e(TAG, "Error al borrar usuario $email en API", e)
                            }
                        }
                    }
                }
                // Logged even when some deletions failed or no user matched.
                Log.i(TAG, "Usuarios con rol $rol eliminados de API")
            } catch (e: Exception) {
                android.util.Log.e(TAG, "Error al borrar usuarios con rol $rol en API", e)
            }
        }
    }

    /** Sube un usuario (cliente o técnico) al servidor. */
    suspend fun pushUser(db: AppDatabase, user: UserEntity) {
        // A single POST without the conflict-to-PUT fallback that pushUsers has, so this call does
        // not update a user the server already has.
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            try {
                val payload = JSONObject().apply {
                    put("nombre", user.nombre)
                    put("email", user.email.trim().lowercase())
                    put("telefono", user.telefono)
                    put("telefono2", user.telefono2)
                    put("dni", user.dni)
                    put("direccion", user.direccion)
                    put("contraseña", user.contraseña)
                    put("rol", user.rol)
                }
                // If the server rejects the POST, for example for an email it already has, the
                // error is only logged.
                MgAppApiClient.post("users", payload)
            } catch (e: Exception) {
                Log.e(TAG, "Error pushUser ${user.email}", e)
            }
        }
    }

    /** Genera un identificador de sincronización (UUID sin guiones). */
    fun generateSyncId(): String = UUID.randomUUID().toString().replace("-", "")

    /** Sube un cambio de turno a la API. */
    suspend fun pushShift(db: AppDatabase, shift: TechnicianShiftEntity, localToApi: Map<Long, Long>? = null) {
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            try {
                // Without a map from the caller this downloads the users list once per call; batch
                // callers pass their own map.
                val map = localToApi ?: buildLocalToApiMap(db)
                // Technicians without a server account are skipped without a log line.
                val apiTechId = map[shift.technicianId] ?: return@withContext
                val payload = JSONObject().apply {
                    put("technicianId", apiTechId)
                    put("isOnShift", shift.isOnShift)
                    put("shiftStartedAt", shift.shiftStartedAt)
                    put("shiftEndedAt", shift.shiftEndedAt)
                    put("updatedAt", shift.updatedAt)
                    put("technicianLat", shift.technicianLat)
                    put("technicianLng", shift.technicianLng)
                    put("technicianLocationUpdatedAt", shift.technicianLocationUpdatedAt)
                }
                try {
                    // Any POST failure, not only a conflict, falls back to PUT on
                    // shifts/{apiTechId}. An error from the PUT reaches the outer catch and is
                    // logged.
                    MgAppApiClient.post("shifts", payload)
                } catch (e: Exception) {
                    MgAppApiClient.put("shifts/$apiTechId", payload)
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error pushShift tech=${shift.technicianId}", e)
            }
        }
    }

    /**
     * Construye el cuerpo JSON de una solicitud y la envía al backend (POST o PUT si ya existe).
     * Every error is logged and swallowed, so callers never see a failed push.
     */
    suspend fun pushRequest(db: AppDatabase, request: DesatascosRequestEntity, localToApi: Map<Long, Long>? = null) {
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            try {
                // Without a map from the caller this downloads the users list once for this
                // request.
                val map = localToApi ?: buildLocalToApiMap(db)
                // A client without a server account is sent as 0.
                val apiClientId = map[request.clientId] ?: 0L
                // assignedTechnicianId=0 significa "sin asignar": no se mapea
                val apiTechId = if (request.assignedTechnicianId != 0L) (map[request.assignedTechnicianId] ?: 0L) else 0L
                // The syncId is the request's key on the server. A freshly generated one is saved
                // locally only once the server accepts the request.
                val syncId = request.syncId ?: generateSyncId()

                // Obtener datos del técnico para enviar email y nombre
                val tech = if (request.assignedTechnicianId != 0L) db.userDao().getById(request.assignedTechnicianId) else null

                val payload = JSONObject().apply {
                    put("syncId", syncId)
                    put("clientId", apiClientId)
                    put("clientName", request.clientName)
                    put("clientEmail", request.clientEmail)
                    put("clientPhone", request.clientPhone)
                    put("selectedTypes", request.selectedTypes)
                    put("address", request.address)
                    put("latitude", request.latitude)
                    put("longitude", request.longitude)
                    put("photoUris", request.photoUris)
                    put("workPhotoUris", request.workPhotoUris)
                    put("status", request.status)
                    put("createdAt", request.createdAt)
                    put("notes", request.notes)
                    put("startTime", request.startTime)
                    put("endTime", request.endTime)
                    put("assignedTechnicianId", apiTechId)
                    put("assignedTechnicianEmail", tech?.email ?: "")
                    put("assignedTechnicianName", tech?.nombre ?: "")
                    put("technicianLat", request.technicianLat)
                    put("technicianLng", request.technicianLng)
                    put("technicianLocationUpdatedAt", request.technicianLocationUpdatedAt)
                    put("presupuestoId", request.presupuestoId)
                    put("scheduledDateTime", request.scheduledDateTime)
                    put("clientSignatureUri", request.clientSignatureUri)
                    put("technicianSignatureUri", request.technicianSignatureUri)
                }
                // Encoded for use in the PUT path.
                val encodedSyncId = URLEncoder.encode(syncId, "UTF-8")
                try {
                    MgAppApiClient.post("requests", payload)
                    // Writes back only when the syncId was generated here, so the next push
                    // addresses the same server row. The copy keeps every other field as it was
                    // when this push started.
                    if (request.syncId == null) {
                        db.desatascosRequestDao().update(request.copy(syncId = syncId))
                    }
                } catch (e: Exception) {
                    // Only a conflict leads to PUT. Any other POST failure is rethrown to the
                    // outer catch and logged.
                    val msg = e.message?.lowercase() ?: ""
                    val isConflict = msg.contains("409") ||
                            msg.contains("duplicate") ||
                            msg.contains("ya existe")
                    if (!isConflict) {
                        throw e
                    }
                    try {
                        // Updates the server row addressed by syncId with the full payload.
                        MgAppApiClient.put("requests/$encodedSyncId", payload)
                    } catch (putErr: Exception) {
                        val pm = putErr.message
                        // A PUT answering 404 or no encontrada after a conflict retries the POST
                        // once. A second failure is logged by the outer catch.
                        if (pm != null && (pm.contains("404") || pm.contains("no encontrada"))) {
                            MgAppApiClient.post("requests", payload)
                            if (request.syncId == null) {
                                db.desatascosRequestDao().update(request.copy(syncId = syncId))
                            }
                            return@withContext
                        }
                        throw putErr
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error pushRequest ${request.id}", e)
            }
        }
    }

    /**
     * Sube una factura a la API, enlazada con el id que el servidor da a su solicitud.
     * Every failure is logged and swallowed, so callers never see an exception and cannot tell a
     * skipped push from a sent one.
     */
    suspend fun pushInvoice(db: AppDatabase, invoice: InvoiceEntity) {
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            try {
                // The users map is downloaded before the request checks, so it costs a download
                // even when the invoice is then skipped.
                val localToApi = buildLocalToApiMap(db)
                // Invoices whose local request no longer exists, or has no syncId, are skipped
                // without a log line.
                val request = db.desatascosRequestDao().getById(invoice.requestId) ?: return@withContext
                val requestSyncId = request.syncId ?: return@withContext

                val apiRequest = try {
                    // Looks the request up on the server by syncId to get its numeric server id,
                    // because local and server request ids differ.
                    MgAppApiClient.getObject("requests/${URLEncoder.encode(requestSyncId, "UTF-8")}")
                } catch (e: Exception) { Log.e(TAG, "Error obteniendo request para factura: $requestSyncId", e); return@withContext }
                val apiRequestId = apiRequest?.let { optLong(it, "id") } ?: 0L
                // A request that the server returns as null, or without an id, skips the invoice.
                if (apiRequestId == 0L) return@withContext

                val apiClientId = localToApi[invoice.clientId] ?: 0L
                val apiTechId = if (invoice.createdByTechnicianId != 0L) localToApi[invoice.createdByTechnicianId] ?: 0L else 0L
                // A new syncId is generated on every call, so pushing the same invoice twice sends
                // two different syncIds.
                val invoiceSyncId = generateSyncId()

                val payload = JSONObject().apply {
                    // The local invoice id is sent as id; for pulled invoices it equals the server
                    // id.
                    put("id", invoice.id)
                    put("requestId", apiRequestId)
                    put("clientId", apiClientId)
                    put("clientName", invoice.clientName)
                    put("clientEmail", invoice.clientEmail)
                    put("clientDni", invoice.clientDni)
                    put("invoiceNumber", invoice.invoiceNumber)
                    put("amount", invoice.amount)
                    put("amountBase", invoice.amountBase)
                    put("igicAmount", invoice.igicAmount)
                    put("description", invoice.description)
                    put("paymentMethod", invoice.paymentMethod)
                    put("bankAccount", invoice.bankAccount)
                    put("status", invoice.status)
                    put("createdAt", invoice.createdAt)
                    put("updatedAt", invoice.updatedAt)
                    put("notes", invoice.notes)
                    put("createdByTechnicianId", apiTechId)
                    put("createdByTechnicianName", invoice.createdByTechnicianName)
                    put("syncId", invoiceSyncId)
                }
                MgAppApiClient.post("invoices", payload)
                Log.i(TAG, "Factura ${invoice.invoiceNumber} subida a API")
            } catch (e: Exception) {
                Log.e(TAG, "Error pushInvoice ${invoice.invoiceNumber}", e)
            }
        }
    }

    /** Sube un presupuesto a la API. */
    suspend fun pushPresupuesto(db: AppDatabase, p: PresupuestoEntity) {
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            try {
                // The users map is downloaded on every call to translate the client and creator
                // ids.
                val localToApi = buildLocalToApiMap(db)
                val apiClientId = localToApi[p.clientId] ?: 0L
                // A creator id of 0, or a creator without a server account, is sent as 0.
                val apiTechId = if (p.createdByTechnicianId != 0L) localToApi[p.createdByTechnicianId] ?: 0L else 0L
                // A new syncId is generated on each call and is not stored on the presupuesto, so
                // a repeated push sends a different one.
                val syncId = generateSyncId()

                val payload = JSONObject().apply {
                    put("id", p.id)
                    put("clientId", apiClientId)
                    put("clientName", p.clientName)
                    put("clientEmail", p.clientEmail)
                    put("clientPhone", p.clientPhone)
                    put("clientAddress", p.clientAddress)
                    put("description", p.description)
                    put("amount", p.amount)
                    put("amountBase", p.amountBase)
                    put("igicAmount", p.igicAmount)
                    put("status", p.status)
                    put("signatureUri", p.signatureUri)
                    put("createdAt", p.createdAt)
                    put("createdByTechnicianId", apiTechId)
                    put("createdByUserName", p.createdByUserName)
                    put("syncId", syncId)
                }
                MgAppApiClient.post("presupuestos", payload)
                Log.i(TAG, "Presupuesto subido a API")
            } catch (e: Exception) {
                Log.e(TAG, "Error pushPresupuesto ${p.id}", e)
            }
        }
    }

    /** Sube una entrada del historial de turnos a la API. */
    suspend fun pushShiftHistory(db: AppDatabase, history: TechnicianShiftHistoryEntity, localToApi: Map<Long, Long>? = null) {
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            try {
                // Pushes one entry per call. Unlike the batch overload, a failure here only logs
                // and cannot stop other entries, and a generated syncId is not written back.
                val map = localToApi ?: buildLocalToApiMap(db)
                val apiTechId = map[history.technicianId] ?: return@withContext
                val payload = JSONObject().apply {
                    put("technicianId", apiTechId)
                    put("technicianName", history.technicianName.ifBlank { "-" })
                    put("technicianEmail", history.technicianEmail.ifBlank { "-" })
                    put("shiftStartedAt", history.shiftStartedAt)
                    put("shiftEndedAt", history.shiftEndedAt)
                    put("syncId", history.syncId ?: generateSyncId())
                }
                MgAppApiClient.post("shift_history", payload)
            } catch (e: Exception) {
                Log.e(TAG, "Error pushShiftHistory tech=${history.technicianId}", e)
            }
        }
    }

    // ==================== PUSH ====================

    /**
     * Lee las preferencias de empresa y las envía a app_config.
     * También incluye las configuraciones de versión de la app.
     */
    suspend fun pushAppConfig(context: Context) {
        if (!isAvailable() || !ConnectivityHelper.isOnline(context)) return
        withContext(Dispatchers.IO) {
            try {
                // Every preference is sent, empty ones included, whereas pullAppConfigInternal
                // ignores empty values when reading them back.
                val prefs = CompanyConfigPrefs(context)
                val payload = JSONObject().apply {
                    put("appVersion", prefs.appVersion)
                    put("appVersionDisplay", prefs.appVersionDisplay)
                    put("appVersionNotes", prefs.appVersionNotes)
                    put("appVersionDate", prefs.appVersionDate)
                    put("apkDownloadUrl", prefs.apkDownloadUrl)
                    put("companyName", prefs.companyName)
                    put("companyTagline", prefs.companyTagline)
                    // The tagline is sent under two keys, companyTagline and tagline.
                    put("tagline", prefs.companyTagline)
                    put("phone", prefs.phone)
                    put("phone2", prefs.phone2)
                    put("whatsapp", prefs.whatsapp)
                    put("email", prefs.email)
                    put("bankAccount", prefs.bankAccount)
                    put("cif", prefs.cif)
                    put("address", prefs.address)
                    put("city", prefs.city)
                    put("postalCode", prefs.postalCode)
                    put("province", prefs.province)
                    put("dailyReportEmail", prefs.dailyReportEmail)
                    put("googleReviewUrl", prefs.googleReviewUrl)
                    put("smtpHost", prefs.smtpHost)
                    put("smtpPort", prefs.smtpPort)
                    put("smtpFromEmail", prefs.smtpFromEmail)
                    put("smtpPassword", prefs.smtpPassword)
                }
                // Sent with PUT to the same app_config path that pullAppConfigInternal reads.
                MgAppApiClient.put("app_config", payload)
                Log.i(TAG, "App config subido a API")
            } catch (e: Exception) {
                Log.e(TAG, "Error pushAppConfig", e)
            }
        }
    }

    // ==================== PULL ====================

    suspend fun pullAppConfig(context: Context) {
        if (!isAvailable()) return
        withContext(Dispatchers.IO) {
            // Connectivity is not checked. A failed download is logged inside
            // pullAppConfigInternal, but any other exception propagates to the caller because this
            // wrapper has no catch.
            pullAppConfigInternal(context)
        }
    }

}
