package com.example.mgapp.ui.screens

/** The photo id in an upload URL: its id= query value, else its last path segment; "" for null or blank. */
internal fun idFromUploadUrl(url: String?): String {
    if (url.isNullOrBlank()) return ""
    val idParam = url.substringAfter('?', "").split('&').firstOrNull { it.startsWith("id=") }
    return idParam?.removePrefix("id=") ?: url.substringBefore('?').trimEnd('/').substringAfterLast('/')
}
