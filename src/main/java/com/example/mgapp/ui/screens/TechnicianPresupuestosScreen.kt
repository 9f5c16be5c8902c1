package com.example.mgapp.ui.screens

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.example.mgapp.config.Session

/** The presupuestos the signed-in technician wrote; new ones are created in their name. */
@Composable
fun TechnicianPresupuestosScreen(navController: NavController) {
    PresupuestosScreenContent(navController, "Mis presupuestos", technician = Session.currentTechnician)
}
