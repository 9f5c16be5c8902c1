/*
 * Builds an HTML message holding the user's current password and the company contact details, then
 * hands it to sendHtmlEmail under this object's log tag. The Boolean result is whatever that call
 * returns.
 */
package com.example.mgapp.util

import android.content.Context
import com.example.mgapp.config.CompanyConfigPrefs

/** Envía por correo la contraseña de un usuario que la ha olvidado. */
object PasswordRecoveryHelper {

    private const val TAG = "PasswordRecovery"

    fun sendPasswordRecoveryEmail(context: Context, toEmail: String, password: String, userName: String): Boolean {
        // A fresh CompanyConfigPrefs is built on each call, and both the subject and the footer
        // read its companyName.
        val cfg = CompanyConfigPrefs(context)
        return sendHtmlEmail(
            cfg, TAG, toEmail,
            "Recuperación de contraseña - ${cfg.companyName}",
            """
                <html><body style="font-family: Arial, sans-serif; color: #333;">
                    <h2 style="color: #0D7377;">Recuperación de contraseña</h2>
                    <p>Hola $userName,</p>
                    <p>Tu contraseña de acceso a la app es: <b>$password</b></p>
                    <p style="font-size: 12px; color: #999;">${cfg.companyName}<br>Tel: ${cfg.phone} | Email: ${cfg.email}</p>
                </body></html>
            """.trimIndent()
        )
    }
}
