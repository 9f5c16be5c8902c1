package com.example.mgapp

import android.content.Context
import android.os.Looper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.core.content.FileProvider
import com.example.mgapp.config.ApiConfig
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.sync.MgAppApiClient
import com.example.mgapp.stubs.MgAppApiServer
import com.example.mgapp.stubs.SmtpStandIn
import java.io.ByteArrayInputStream
import java.io.File
import java.util.Properties
import javax.mail.Multipart
import javax.mail.Part
import javax.mail.Session
import javax.mail.internet.MimeMessage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The stand-ins of stubs/, started once, and the app's settings pointed at them. */
object TestServers {
    const val API_KEY = "clave-de-prueba"
    const val SMTP_USER = "facturas@mgapp.example"
    const val SMTP_PASSWORD = "smtp-secreto"

    val api: MgAppApiServer by lazy { MgAppApiServer.start(0, API_KEY) }
    val smtp: SmtpStandIn by lazy { SmtpStandIn.start(0, SMTP_USER, SMTP_PASSWORD) }

    /**
     * Gives the device an internet connection, empties the server and points ApiConfig and the
     * company's SMTP settings at the stand-ins.
     */
    fun connect(context: Context) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)!!
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        ApiConfig.baseUrl = api.baseUrl()
        ApiConfig.apiKey = API_KEY
        MgAppApiClient.delete("clear/all")
        smtp.clear()
        CompanyConfigPrefs(context).apply {
            smtpHost = "localhost"
            smtpPort = smtp.port()
            smtpFromEmail = SMTP_USER
            smtpPassword = SMTP_PASSWORD
        }
    }

    /** Messages the SMTP stand-in received for [to] since the test began, parsed. */
    fun mailTo(to: String): List<MimeMessage> = smtp.received().filter { it.to() == to }
        .map { MimeMessage(Session.getInstance(Properties()), ByteArrayInputStream(it.data())) }

    /** File names of the PDF attachments of [message]. */
    fun pdfAttachments(message: MimeMessage): List<String> {
        val parts = message.content as Multipart
        return (0 until parts.count).map { parts.getBodyPart(it) }
            .filter { Part.ATTACHMENT.equals(it.disposition, true) && it.fileName.endsWith(".pdf") }
            .map { it.fileName }
    }
}

/** A service request of the client Ana, as the tests store it locally. */
fun anaRequest(clientId: Long, syncId: String?, status: String) = DesatascosRequestEntity(
    clientId = clientId, clientName = "Ana", clientEmail = "ana@mail.example", clientPhone = "600",
    selectedTypes = "fregadero", address = "Calle 1", photoUris = "", status = status, syncId = syncId
)

/**
 * Runs [block] from a background thread on Robolectric's main looper, which only moves when told:
 * the code under test may switch to Dispatchers.Main while the test thread waits.
 */
fun runOnMainLooper(block: suspend () -> Unit) {
    val job = CoroutineScope(Dispatchers.Main).launch { block() }
    while (!job.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Draws a stroke across the signature pad under [label]. */
fun sign(compose: AndroidComposeTestRule<*, *>, label: String) {
    compose.onAllNodesWithText("Limpar")[if (label == "Firma del cliente") 0 else 1].performScrollTo()
    compose.onNodeWithText(label).performTouchInput { swipe(Offset(10f, height + 30f), Offset(width - 10f, height + 80f)) }
}

/**
 * Robolectric cannot open a FileProvider file on this JDK (java.io is not opened to it), so the
 * content uri the app builds for [file] is answered with the file's bytes.
 */
fun readThroughFileProvider(context: Context, file: File) {
    val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
    shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
}
