package com.example.mgapp.config

import android.content.Context
import android.content.SharedPreferences

/**
 * Configuración de la empresa: logo, lema, teléfonos, contacto y cuenta bancaria.
 * Se guarda en SharedPreferences; logoUri es la ruta local del logo (o null para usar recurso por defecto).
 */
class CompanyConfigPrefs(context: Context) {

    /**
     * Uses the application context, so keeping this object never keeps an Activity alive. Every
     * property reads and writes the single "company_config" file.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * The default appears again after the elvis because getString is typed as nullable. A key
     * never written returns the default, while an empty string saved by the user comes back as is.
     */
    var companyName: String
        get() = prefs.getString(KEY_COMPANY_NAME, DEFAULT_COMPANY_NAME) ?: DEFAULT_COMPANY_NAME
        set(value) = prefs.edit().putString(KEY_COMPANY_NAME, value).apply()

    var companyTagline: String
        get() = prefs.getString(KEY_TAGLINE, DEFAULT_TAGLINE) ?: DEFAULT_TAGLINE
        set(value) = prefs.edit().putString(KEY_TAGLINE, value).apply()

    /** Teléfono de contacto hacia cliente (atención al cliente, emergencia, etc.). */
    var phone: String
        get() = prefs.getString(KEY_PHONE, DEFAULT_PHONE_CONTACT) ?: DEFAULT_PHONE_CONTACT
        set(value) = prefs.edit().putString(KEY_PHONE, value).apply()

    /** Segundo teléfono de contacto al cliente (opcional; vacío si no se usa). */
    var phone2: String
        get() = prefs.getString(KEY_PHONE2, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PHONE2, value).apply()

    /** WhatsApp para clientes (número para enviar mensajes, sin + ni espacios). */
    var whatsapp: String
        get() = prefs.getString(KEY_WHATSAPP, DEFAULT_WHATSAPP_SIN_PREFIJO) ?: DEFAULT_WHATSAPP_SIN_PREFIJO
        set(value) = prefs.edit().putString(KEY_WHATSAPP, value).apply()

    /** Correo para contactar con clientes. */
    var email: String
        get() = prefs.getString(KEY_EMAIL, DEFAULT_EMAIL) ?: DEFAULT_EMAIL
        set(value) = prefs.edit().putString(KEY_EMAIL, value).apply()

    /** Número de cuenta bancaria para transferencias. */
    var bankAccount: String
        get() = prefs.getString(KEY_BANK_ACCOUNT, DEFAULT_BANK_ACCOUNT) ?: DEFAULT_BANK_ACCOUNT
        set(value) = prefs.edit().putString(KEY_BANK_ACCOUNT, value).apply()

    /** CIF / NIF de la empresa (para datos de facturación). */
    var cif: String
        get() = prefs.getString(KEY_CIF, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CIF, value).apply()

    /** Dirección de la empresa (calle, número). */
    var address: String
        get() = prefs.getString(KEY_ADDRESS, "") ?: ""
        set(value) = prefs.edit().putString(KEY_ADDRESS, value).apply()

    /** Ciudad de la empresa. */
    var city: String
        get() = prefs.getString(KEY_CITY, "") ?: ""
        set(value) = prefs.edit().putString(KEY_CITY, value).apply()

    /** Código postal de la empresa. */
    var postalCode: String
        get() = prefs.getString(KEY_POSTAL_CODE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_POSTAL_CODE, value).apply()

    /** Provincia de la empresa. */
    var province: String
        get() = prefs.getString(KEY_PROVINCE, "") ?: ""
        set(value) = prefs.edit().putString(KEY_PROVINCE, value).apply()

    /** Email de la gestoría. */
    var gestoriaEmail: String
        get() = prefs.getString(KEY_GESTORIA_EMAIL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_GESTORIA_EMAIL, value).apply()

    /** Email para enviar el informe diario del día. */
    var dailyReportEmail: String
        get() = prefs.getString(KEY_DAILY_REPORT_EMAIL, DEFAULT_DAILY_REPORT_EMAIL) ?: DEFAULT_DAILY_REPORT_EMAIL
        set(value) = prefs.edit().putString(KEY_DAILY_REPORT_EMAIL, value).apply()

    /** Host SMTP para enviar emails (ej: smtp.gmail.com). */
    var smtpHost: String
        get() = prefs.getString(KEY_SMTP_HOST, "smtp.gmail.com") ?: "smtp.gmail.com"
        set(value) = prefs.edit().putString(KEY_SMTP_HOST, value).apply()

    /** Puerto SMTP (ej: 587 para TLS). */
    var smtpPort: Int
        get() = prefs.getInt(KEY_SMTP_PORT, 587)
        set(value) = prefs.edit().putInt(KEY_SMTP_PORT, value).apply()

    /** Email remitente de los envíos. */
    var smtpFromEmail: String
        get() = prefs.getString(KEY_SMTP_FROM_EMAIL, DEFAULT_SMTP_FROM_EMAIL) ?: DEFAULT_SMTP_FROM_EMAIL
        set(value) = prefs.edit().putString(KEY_SMTP_FROM_EMAIL, value).apply()

    /** Contraseña del email (app password para Gmail). */
    var smtpPassword: String
        get() = prefs.getString(KEY_SMTP_PASSWORD, "") ?: ""
        set(value) = prefs.edit().putString(KEY_SMTP_PASSWORD, value).apply()

    /** Contraseña del administrador. */
    var adminPassword: String
        get() = prefs.getString(KEY_ADMIN_PASSWORD, "") ?: ""
        set(value) = prefs.edit().putString(KEY_ADMIN_PASSWORD, value).apply()

    /** URI local del logo (null = usar recurso por defecto). */
    var logoUri: String?
        get() = prefs.getString(KEY_LOGO_URI, null)
        set(value) = prefs.edit().putString(KEY_LOGO_URI, value).apply()

    /** Plantilla de factura activa (classic, minimal, professional). */
    var invoiceTemplateId: String
        get() = prefs.getString(KEY_INVOICE_TEMPLATE, TEMPLATE_CLASSIC) ?: TEMPLATE_CLASSIC
        set(value) = prefs.edit().putString(KEY_INVOICE_TEMPLATE, value).apply()

    /** Usar base de datos externa (servidor). */
    var externalDbEnabled: Boolean
        get() = prefs.getBoolean(KEY_EXTERNAL_DB_ENABLED, false)
        set(value) = prefs.edit().putBoolean(KEY_EXTERNAL_DB_ENABLED, value).apply()

    /**
     * An empty host, name or user is the unset state. Nothing here checks them against
     * externalDbEnabled.
     */
    var externalDbHost: String
        get() = prefs.getString(KEY_EXTERNAL_DB_HOST, "") ?: ""
        set(value) = prefs.edit().putString(KEY_EXTERNAL_DB_HOST, value).apply()

    /**
     * Returns 3306 when the key has never been written.
     */
    var externalDbPort: Int
        get() = prefs.getInt(KEY_EXTERNAL_DB_PORT, 3306)
        set(value) = prefs.edit().putInt(KEY_EXTERNAL_DB_PORT, value).apply()

    var externalDbName: String
        get() = prefs.getString(KEY_EXTERNAL_DB_NAME, "") ?: ""
        set(value) = prefs.edit().putString(KEY_EXTERNAL_DB_NAME, value).apply()

    var externalDbUser: String
        get() = prefs.getString(KEY_EXTERNAL_DB_USER, "") ?: ""
        set(value) = prefs.edit().putString(KEY_EXTERNAL_DB_USER, value).apply()

    var externalDbPassword: String
        get() = prefs.getString(KEY_EXTERNAL_DB_PASSWORD, "") ?: ""
        set(value) = prefs.edit().putString(KEY_EXTERNAL_DB_PASSWORD, value).apply()

    /** Tipo: mysql, postgresql, api (URL base para API REST). */
    var externalDbType: String
        get() = prefs.getString(KEY_EXTERNAL_DB_TYPE, TYPE_MYSQL) ?: TYPE_MYSQL
        set(value) = prefs.edit().putString(KEY_EXTERNAL_DB_TYPE, value).apply()

    /** Número de versión actual (entero creciente, ej. 42, 100). */
    var appVersion: Int
        get() = prefs.getInt(KEY_APP_VERSION, DEFAULT_APP_VERSION)
        set(value) = prefs.edit().putInt(KEY_APP_VERSION, value).apply()

    /** Versión a mostrar en UI, ej. 0, 1, 0.1, 2, 2.5, 3. */
    var appVersionDisplay: String
        get() = prefs.getString(KEY_APP_VERSION_DISPLAY, DEFAULT_APP_VERSION_DISPLAY) ?: DEFAULT_APP_VERSION_DISPLAY
        set(value) = prefs.edit().putString(KEY_APP_VERSION_DISPLAY, value).apply()

    /** Notas de la versión actual (qué cambios incluye). */
    var appVersionNotes: String
        get() = prefs.getString(KEY_APP_VERSION_NOTES, DEFAULT_APP_VERSION_NOTES) ?: DEFAULT_APP_VERSION_NOTES
        set(value) = prefs.edit().putString(KEY_APP_VERSION_NOTES, value).apply()

    /** Fecha de la versión actual (timestamp en millis). */
    var appVersionDate: Long
        get() = prefs.getLong(KEY_APP_VERSION_DATE, System.currentTimeMillis())
        set(value) = prefs.edit().putLong(KEY_APP_VERSION_DATE, value).apply()

    /** URL donde los clientes descargan el APK (Drive, etc.). */
    var apkDownloadUrl: String
        get() = prefs.getString(KEY_APK_DOWNLOAD_URL, DEFAULT_APK_DOWNLOAD_URL) ?: ""
        set(value) = prefs.edit().putString(KEY_APK_DOWNLOAD_URL, value).apply()

    /** Intervalo de actualización de ubicación del técnico (segundos, 30–600). Por defecto 120 (2 min). */
    var locationUpdateIntervalSec: Int
        get() = prefs.getInt(KEY_LOCATION_UPDATE_INTERVAL_SEC, DEFAULT_LOCATION_UPDATE_INTERVAL_SEC)
        set(value) = prefs.edit().putInt(KEY_LOCATION_UPDATE_INTERVAL_SEC, value.coerceIn(30, 600)).apply()

    /** Intervalo de refresco de marcadores del mapa (segundos, 5–120). Por defecto 10. */
    var ubicacionRefreshIntervalSec: Int
        get() = prefs.getInt(KEY_UBICACION_REFRESH_INTERVAL_SEC, DEFAULT_UBICACION_REFRESH_INTERVAL_SEC)
        set(value) = prefs.edit().putInt(KEY_UBICACION_REFRESH_INTERVAL_SEC, value.coerceIn(5, 120)).apply()

    /** URL de reseña en Google (Google Maps o Google Reviews). */
    var googleReviewUrl: String
        get() = prefs.getString(KEY_GOOGLE_REVIEW_URL, "") ?: ""
        set(value) = prefs.edit().putString(KEY_GOOGLE_REVIEW_URL, value).apply()

    /** API Key de Google Maps Platform. */
    var mapsApiKey: String
        get() = prefs.getString(KEY_MAPS_API_KEY, "") ?: ""
        set(value) = prefs.edit().putString(KEY_MAPS_API_KEY, value).apply()

    /** Posición por defecto del centro del mapa (latitud). */
    var defaultMapLat: Double
        get() = prefs.getString(KEY_DEFAULT_MAP_LAT, DEFAULT_MAP_LAT)?.toDoubleOrNull() ?: DEFAULT_MAP_LAT.toDouble()
        set(value) = prefs.edit().putString(KEY_DEFAULT_MAP_LAT, value.toString()).apply()

    /** Posición por defecto del centro del mapa (longitud). */
    var defaultMapLng: Double
        get() = prefs.getString(KEY_DEFAULT_MAP_LNG, DEFAULT_MAP_LNG)?.toDoubleOrNull() ?: DEFAULT_MAP_LNG.toDouble()
        set(value) = prefs.edit().putString(KEY_DEFAULT_MAP_LNG, value.toString()).apply()

    /**
     * Writes the main company fields in one edit with one apply, so they change together. If
     * logoUri is left out, null is passed, and putString with null removes the key, so logoUri
     * reads null again and the default resource applies. If invoiceTemplateId is left out, the
     * current template is read when the call is made and written back unchanged.
     */
    fun setAll(
        companyName: String,
        tagline: String,
        phone: String,
        whatsapp: String,
        email: String,
        bankAccount: String,
        logoUri: String? = null,
        invoiceTemplateId: String = this.invoiceTemplateId
    ) {
        prefs.edit()
            .putString(KEY_COMPANY_NAME, companyName)
            .putString(KEY_TAGLINE, tagline)
            .putString(KEY_PHONE, phone)
            .putString(KEY_WHATSAPP, whatsapp)
            .putString(KEY_EMAIL, email)
            .putString(KEY_BANK_ACCOUNT, bankAccount)
            .putString(KEY_LOGO_URI, logoUri)
            .putString(KEY_INVOICE_TEMPLATE, invoiceTemplateId)
            .apply()
    }

    companion object {
        /**
         * Renaming this file or any key below makes values already saved unreachable, and the
         * getters fall back to their defaults.
         */
        private const val PREFS_NAME = "company_config"
        private const val KEY_COMPANY_NAME = "company_name"
        private const val KEY_TAGLINE = "tagline"
        private const val KEY_PHONE = "phone"
        private const val KEY_PHONE2 = "phone2"
        private const val KEY_WHATSAPP = "whatsapp"
        private const val KEY_EMAIL = "email"
        private const val KEY_BANK_ACCOUNT = "bank_account"
        private const val KEY_LOGO_URI = "logo_uri"
        private const val KEY_INVOICE_TEMPLATE = "invoice_template"

        /**
         * These ids are what invoiceTemplateId stores. The labels in INVOICE_TEMPLATES are only
         * for display.
         */
        const val TEMPLATE_CLASSIC = "classic"
        const val TEMPLATE_MINIMAL = "minimal"
        const val TEMPLATE_PROFESSIONAL = "professional"

        /**
         * Pairs each stored id with its display label. invoiceTemplateId returns a stored id even
         * if it is not in this list.
         */
        val INVOICE_TEMPLATES = listOf(
            TEMPLATE_CLASSIC to "Clásica",
            TEMPLATE_MINIMAL to "Minimalista",
            TEMPLATE_PROFESSIONAL to "Profesional"
        )

        private const val KEY_GOOGLE_REVIEW_URL = "google_review_url"
        private const val KEY_CIF = "cif"
        private const val KEY_ADDRESS = "address"
        private const val KEY_CITY = "city"
        private const val KEY_POSTAL_CODE = "postal_code"
        private const val KEY_PROVINCE = "province"
        private const val KEY_DAILY_REPORT_EMAIL = "daily_report_email"
        private const val KEY_SMTP_HOST = "smtp_host"
        private const val KEY_SMTP_PORT = "smtp_port"
        private const val KEY_SMTP_FROM_EMAIL = "smtp_from_email"
        private const val KEY_SMTP_PASSWORD = "smtp_password"
        /**
         * adminPassword reads as an empty string until a value is written.
         */
        private const val KEY_ADMIN_PASSWORD = "admin_password"

        private const val DEFAULT_COMPANY_NAME = "Empresa Ejemplo"
        private const val DEFAULT_TAGLINE = "Desatascos y servicios"
        private const val DEFAULT_PHONE_CONTACT = "600000000"
        private const val DEFAULT_WHATSAPP_SIN_PREFIJO = "34600000000"
        /** Correo por defecto para contacto. */
        private const val DEFAULT_EMAIL = "contacto@empresa.example"
        private const val KEY_GESTORIA_EMAIL = "gestoria_email"
        private const val DEFAULT_BANK_ACCOUNT = "ES12 1234 5678 9012 3456 7890"

        /**
         * Same default as DEFAULT_EMAIL, so until they are changed, the daily report and the
         * sender use the contact address.
         */
        private const val DEFAULT_DAILY_REPORT_EMAIL = "contacto@empresa.example"
        private const val DEFAULT_SMTP_FROM_EMAIL = "contacto@empresa.example"

        private const val KEY_EXTERNAL_DB_ENABLED = "external_db_enabled"
        private const val KEY_EXTERNAL_DB_HOST = "external_db_host"
        private const val KEY_EXTERNAL_DB_PORT = "external_db_port"
        private const val KEY_EXTERNAL_DB_NAME = "external_db_name"
        private const val KEY_EXTERNAL_DB_USER = "external_db_user"
        private const val KEY_EXTERNAL_DB_PASSWORD = "external_db_password"
        private const val KEY_EXTERNAL_DB_TYPE = "external_db_type"

        /**
         * These ids are what externalDbType stores. With TYPE_API, the host is a base URL for a
         * REST API rather than a database host.
         */
        const val TYPE_MYSQL = "mysql"
        const val TYPE_POSTGRESQL = "postgresql"
        const val TYPE_API = "api"

        /**
         * Pairs each stored type id with its display label, in the same way as INVOICE_TEMPLATES.
         */
        val EXTERNAL_DB_TYPES = listOf(TYPE_MYSQL to "MySQL", TYPE_POSTGRESQL to "PostgreSQL", TYPE_API to "API REST (URL base)")

        private const val KEY_APP_VERSION = "app_version"
        private const val KEY_APP_VERSION_DISPLAY = "app_version_display"
        private const val KEY_APP_VERSION_NOTES = "app_version_notes"
        /**
         * If this key has never been written, appVersionDate returns the current time, so each
         * read gives a different value until a date is saved.
         */
        private const val KEY_APP_VERSION_DATE = "app_version_date"
        private const val KEY_APK_DOWNLOAD_URL = "apk_download_url"
        private const val KEY_LOCATION_UPDATE_INTERVAL_SEC = "location_update_interval_sec"
        /**
         * Only the setter clamps to 30–600: setting 10 stores 30, and 1000 stores 600. The getter
         * returns whatever is stored, or this default, without checking.
         */
        private const val DEFAULT_LOCATION_UPDATE_INTERVAL_SEC = 120
        private const val KEY_UBICACION_REFRESH_INTERVAL_SEC = "ubicacion_refresh_interval_sec"
        /**
         * Only the setter clamps to 5–120: setting 2 stores 5, and 300 stores 120. The getter does
         * not re-check stored values.
         */
        private const val DEFAULT_UBICACION_REFRESH_INTERVAL_SEC = 10
        private const val KEY_MAPS_API_KEY = "maps_api_key"
        /**
         * Latitude and longitude are stored as strings because SharedPreferences has no Double
         * type and a Float would drop digits. For example, 28.1248 is written as "28.1248". Text
         * that does not parse as a number reads back as the default.
         */
        private const val KEY_DEFAULT_MAP_LAT = "default_map_lat"
        private const val KEY_DEFAULT_MAP_LNG = "default_map_lng"

        /**
         * The internal version number is kept apart from DEFAULT_APP_VERSION_DISPLAY, so version 1
         * is shown as "0.1".
         */
        private const val DEFAULT_APP_VERSION = 1
        private const val DEFAULT_APP_VERSION_DISPLAY = "0.1"
        private const val DEFAULT_APP_VERSION_NOTES = "Versión inicial"
        private const val DEFAULT_APK_DOWNLOAD_URL = "https://descargas.example/app.apk"
        /** Posición por defecto del mapa. */
        private const val DEFAULT_MAP_LAT = "28.1248"
        private const val DEFAULT_MAP_LNG = "-15.43"
    }
}
