/*
 * Builds the app's single navigation graph, mapping each route string to the screen it shows and
 * starting every launch at "login". Every screen receives the same NavHostController, so screens
 * move between each other by calling navigate with these exact route strings. Most routes take no
 * arguments. The admin invoices route reads optional query arguments. The technician invoices
 * route reuses the admin invoices screen, scoped by the technician stored in Session.
 */
package com.example.mgapp.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.example.mgapp.config.Session
import com.example.mgapp.ui.screens.AboutScreen
import com.example.mgapp.ui.screens.ActivateTechnicianScreen
import com.example.mgapp.ui.screens.AdminClientsScreen
import com.example.mgapp.ui.screens.AdminConfigScreen
import com.example.mgapp.ui.screens.AdminEmailsScreen
import com.example.mgapp.ui.screens.AdminInvoicesScreen
import com.example.mgapp.ui.screens.AdminPresupuestosScreen
import com.example.mgapp.ui.screens.AdminRequestsScreen
import com.example.mgapp.ui.screens.AdminTechniciansScreen
import com.example.mgapp.ui.screens.AltaClienteScreen
import com.example.mgapp.ui.screens.ClientCompletedServicesScreen
import com.example.mgapp.ui.screens.ClientInvoicesScreen
import com.example.mgapp.ui.screens.ClientPresupuestosScreen
import com.example.mgapp.ui.screens.ContactScreen
import com.example.mgapp.ui.screens.ControlHorarioScreen
import com.example.mgapp.ui.screens.CreateAccountScreen
import com.example.mgapp.ui.screens.DesatascosScreen
import com.example.mgapp.ui.screens.HomeScreen
import com.example.mgapp.ui.screens.LoginScreen
import com.example.mgapp.ui.screens.RecuperarContraseñaScreen
import com.example.mgapp.ui.screens.ServicesScreen
import com.example.mgapp.ui.screens.TechnicianAssignedServicesScreen
import com.example.mgapp.ui.screens.TechnicianCompletedServicesScreen
import com.example.mgapp.ui.screens.TechnicianHomeScreen
import com.example.mgapp.ui.screens.TechnicianPresupuestosScreen
import com.example.mgapp.ui.screens.UbicacionTecnicosScreen

@Composable
fun NavGraph(navController: NavHostController) {
    // startDestination must match one of the registered routes below, otherwise NavHost cannot
    // build the back stack.
    NavHost(
        navController = navController,
        startDestination = "login"
    ) {
        composable("login") {
            LoginScreen(navController)
        }
        composable("home") {
            HomeScreen(navController)
        }
        composable("create_account") {
            CreateAccountScreen(navController)
        }
        composable("activate_technician") {
            ActivateTechnicianScreen(navController)
        }
        // The route contains a non-ASCII letter, so callers must pass exactly the same string to
        // navigate for this destination to resolve.
        composable("recuperar_contraseña") {
            RecuperarContraseñaScreen(navController)
        }
        composable("desatascos") {
            DesatascosScreen(navController)
        }
        composable("admin_requests") {
            AdminRequestsScreen(navController)
        }
        composable("admin_clients") {
            AdminClientsScreen(navController)
        }
        composable("admin_technicians") {
            AdminTechniciansScreen(navController)
        }
        composable("technician_home") {
            TechnicianHomeScreen(navController)
        }
        composable("technician_assigned_services") {
            TechnicianAssignedServicesScreen(navController)
        }
        composable("technician_completed_services") {
            TechnicianCompletedServicesScreen(navController)
        }
        composable("admin_config") {
            AdminConfigScreen(navController)
        }
        // Both arguments are optional query parameters with defaults, so
        // navigate("admin_invoices") also matches. For example, "admin_invoices?requestId=42"
        // yields requestId 42 and paymentMethod "transferencia_bancaria". Plain "admin_invoices"
        // yields the default -1L, which the next line turns into null.
        composable(
            "admin_invoices?requestId={requestId}&paymentMethod={paymentMethod}",
            arguments = listOf(
                navArgument("requestId") { type = NavType.LongType; defaultValue = -1L },
                navArgument("paymentMethod") { type = NavType.StringType; defaultValue = "transferencia_bancaria" }
            )
        ) { backStackEntry ->
            val requestId = backStackEntry.arguments?.getLong("requestId")?.takeIf { it != -1L }
            // The same default is repeated here so that a missing arguments bundle still gives the
            // screen a concrete payment method instead of null.
            val paymentMethod = backStackEntry.arguments?.getString("paymentMethod") ?: "transferencia_bancaria"
            // A null requestId means no request was selected; a non-null one carries the id that
            // the caller passed.
            AdminInvoicesScreen(navController, requestId, paymentMethod)
        }
        composable("client_invoices") {
            ClientInvoicesScreen(navController)
        }
        composable("client_presupuestos") {
            ClientPresupuestosScreen(navController)
        }
        composable("client_completed_services") {
            ClientCompletedServicesScreen(navController)
        }
        composable("alta_cliente") {
            AltaClienteScreen(navController)
        }
        composable("admin_presupuestos") {
            AdminPresupuestosScreen(navController)
        }
        composable("admin_emails") {
            AdminEmailsScreen(navController)
        }
        composable("technician_presupuestos") {
            TechnicianPresupuestosScreen(navController)
        }
        composable("technician_invoices") {
            // Session is read when this destination composes, not when the graph is built. If no
            // technician is signed in, technicianId is null.
            val technician = Session.currentTechnician
            // Reuses the admin invoices screen, with only technicianId set and the other
            // parameters left at the screen's own defaults.
            AdminInvoicesScreen(navController, technicianId = technician?.id)
        }
        composable("admin_ubicacion_tecnicos") {
            UbicacionTecnicosScreen(navController)
        }
        composable("admin_control_horario") {
            // The admin and technician control-time routes share one screen, and only this flag
            // differs between them.
            ControlHorarioScreen(navController, isTechnicianView = false)
        }
        composable("technician_control_horario") {
            // With isTechnicianView set to true, the same ControlHorarioScreen is shown in its
            // technician mode.
            ControlHorarioScreen(navController, isTechnicianView = true)
        }
        composable("services") {
            // The remaining routes take no arguments and only pass the shared controller, like
            // most entries above.
            ServicesScreen(navController)
        }
        composable("contact") {
            ContactScreen(navController)
        }
        composable("about") {
            AboutScreen(navController)
        }
    }
}
