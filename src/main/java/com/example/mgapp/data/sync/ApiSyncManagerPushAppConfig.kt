package com.example.mgapp.data.sync

import android.content.Context
import android.util.Log
import com.example.mgapp.config.CompanyConfigPrefs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Lee las preferencias de empresa y las envía a app_config/version.
 * También incluye las configuraciones de versión de la app.
 */
suspend fun ApiSyncManager.pushAppConfig(context: Context) {
    // The work switches to Dispatchers.IO, so callers may invoke this from the main thread.
    withContext(Dispatchers.IO) {
        try {
            val prefs = CompanyConfigPrefs(context)
            val obj = JSONObject()
            // If a pref value is null, JSONObject.put removes that key rather than sending null.
            obj.put("companyName", prefs.companyName)
            obj.put("companyTagline", prefs.companyTagline)
            // The same tagline goes out under both companyTagline and tagline.
            obj.put("tagline", prefs.companyTagline)
            obj.put("phone", prefs.phone)
            obj.put("phone2", prefs.phone2)
            obj.put("whatsapp", prefs.whatsapp)
            obj.put("email", prefs.email)
            obj.put("dailyReportEmail", prefs.dailyReportEmail)
            obj.put("bankAccount", prefs.bankAccount)
            obj.put("cif", prefs.cif)
            obj.put("address", prefs.address)
            obj.put("city", prefs.city)
            obj.put("postalCode", prefs.postalCode)
            obj.put("province", prefs.province)
            obj.put("googleReviewUrl", prefs.googleReviewUrl)
            obj.put("appVersion", prefs.appVersion)
            obj.put("appVersionDisplay", prefs.appVersionDisplay)
            obj.put("appVersionNotes", prefs.appVersionNotes)
            obj.put("appVersionDate", prefs.appVersionDate)
            obj.put("apkDownloadUrl", prefs.apkDownloadUrl)
            obj.put("smtpHost", prefs.smtpHost)
            obj.put("smtpPort", prefs.smtpPort)
            obj.put("smtpFromEmail", prefs.smtpFromEmail)
            obj.put("smtpPassword", prefs.smtpPassword)

            MgAppApiClient.put("app_config/version", obj)
            Log.i("ApiSync", "App config subido a API")
        } catch (e: Exception) {
            Log.e("ApiSync", "Error pushAppConfig", e)
        }
    }
}
