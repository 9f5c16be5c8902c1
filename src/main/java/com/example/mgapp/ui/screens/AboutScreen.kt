/*
 * Read-only screen that shows the app logo and, from CompanyConfigPrefs, the company name,
 * tagline, visible version and version notes in a centred, scrollable column under a back bar.
 */
package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.config.CompanyConfigPrefs
import com.example.mgapp.ui.components.AppLogo

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(navController: NavController) {
    val ctx = LocalContext.current
    // remember keeps one CompanyConfigPrefs for as long as the screen stays in composition instead
    // of building one on each recomposition.
    val companyConfig = remember { CompanyConfigPrefs(ctx) }

    // The Scaffold padding is applied before verticalScroll, so content never goes under the top
    // bar, while the 24 dp padding after it scrolls with the text.
    Scaffold(
        topBar = {
            BackTopBar("Acerca de", navController)
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppLogo()
            Text(companyConfig.companyName, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            Text(companyConfig.companyTagline, style = MaterialTheme.typography.bodyMedium)
            // Shows appVersionDisplay, not the numeric appVersion: a display value of "1.2" reads
            // "Versión 1.2".
            Text("Versión ${companyConfig.appVersionDisplay}", style = MaterialTheme.typography.bodyMedium)
            Text(companyConfig.appVersionNotes, style = MaterialTheme.typography.bodySmall)
        }
    }
}
