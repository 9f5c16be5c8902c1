/*
 * Single activity that asks for notification and location permissions, then composes the whole UI
 * inside a Material 3 light theme built from color resources, with the navigation graph as its
 * only content.
 */
package com.example.mgapp

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.navigation.compose.rememberNavController
import com.example.mgapp.navigation.NavGraph

/** Pantalla de entrada: tema de la app y navegación (empieza en "login"). */
class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Notifications (API 33+) and the technician's location are asked for once, at start.
        val permissions = buildList {
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices ask
            // just for the two location permissions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) add(Manifest.permission.POST_NOTIFICATIONS)
            add(Manifest.permission.ACCESS_FINE_LOCATION)
            add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }
        // The result callback is empty, so the app goes on whether each permission is granted or
        // denied, and the request repeats each time onCreate runs.
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { }.launch(permissions.toTypedArray())
        setContent {
            MaterialTheme(
                colorScheme = lightColorScheme(
                    primary = colorResource(R.color.primary),
                    onPrimary = colorResource(R.color.white),
                    secondary = colorResource(R.color.teal_700),
                    tertiary = colorResource(R.color.purple_500),
                    background = colorResource(R.color.white),
                    onBackground = Color(0xFF1C1B1F)
                )
            ) {
                // rememberNavController keeps one controller across recompositions.
                NavGraph(rememberNavController())
            }
        }
    }
}
