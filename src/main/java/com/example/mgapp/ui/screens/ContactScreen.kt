package com.example.mgapp.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.config.CompanyConfigPrefs

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ContactScreen(navController: NavController) {
    val ctx = LocalContext.current
    val companyConfig = remember { CompanyConfigPrefs(ctx) }

    fun open(action: String, uri: String) = ctx.startActivity(Intent(action, Uri.parse(uri)))

    Scaffold(
        topBar = {
            BackTopBar("Contacto", navController)
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(companyConfig.companyName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            listOf(companyConfig.phone, companyConfig.phone2).filter { it.isNotBlank() }.forEach { phone ->
                OutlinedButton(onClick = { open(Intent.ACTION_DIAL, "tel:$phone") }, modifier = Modifier.fillMaxWidth()) { Text("Llamar: $phone") }
            }
            OutlinedButton(onClick = { open(Intent.ACTION_VIEW, "https://wa.me/${companyConfig.whatsapp}") }, modifier = Modifier.fillMaxWidth()) { Text("WhatsApp: ${companyConfig.whatsapp}") }
            OutlinedButton(onClick = { open(Intent.ACTION_SENDTO, "mailto:${companyConfig.email}") }, modifier = Modifier.fillMaxWidth()) { Text("Email: ${companyConfig.email}") }
            if (companyConfig.googleReviewUrl.isNotBlank()) {
                OutlinedButton(onClick = { open(Intent.ACTION_VIEW, companyConfig.googleReviewUrl) }, modifier = Modifier.fillMaxWidth()) { Text("Déjanos una reseña en Google") }
            }
        }
    }
}
