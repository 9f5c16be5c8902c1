/*
 * Keeps the app's route names as string constants, grouped into public pages, client signup,
 * technician area, client area and administration. Each is a const val, so it is inlined at
 * compile time and can be used in when branches. All values are distinct lowercase snake_case
 * words with no slashes or argument placeholders.
 */
package com.example.mgapp.navigation

/**
 * As an object it has one shared instance and is read as Routes.HOME, never constructed.
 */
object Routes {
    const val SPLASH                    = "splash"
    const val HOME                      = "home"
    const val LOGIN                     = "login"
    const val DESATASCOS                = "desatascos"
    const val SERVICES                  = "services"
    const val ABOUT                     = "about"
    const val CONTACT                   = "contact"

    // Alta de cliente (solicitud)
    const val ALTA_CLIENTE              = "alta_cliente"

    // Técnicos (área técnico)
    const val TECHNICIAN_HOME                 = "technician_home"
    const val TECHNICIAN_INVOICES             = "technician_invoices"
    const val TECHNICIAN_PRESUPUESTOS         = "technician_presupuestos"
    const val TECHNICIAN_ASSIGNED_SERVICES    = "technician_assigned_services"
    const val TECHNICIAN_COMPLETED_SERVICES   = "technician_completed_services"
    const val TECHNICIAN_CONTROL_HORARIO      = "technician_control_horario"

    // Clientes (área cliente)
    const val CREATE_ACCOUNT                  = "create_account"
    /**
     * The value contains ñ while the constant name uses plain letters, so code matching this route
     * should use the constant rather than retyped text.
     */
    const val RECUPERAR_CONTRASENA            = "recuperar_contraseña"
    const val ACTIVATE_TECHNICIAN             = "activate_technician"
    const val CLIENT_INVOICES                 = "client_invoices"
    const val CLIENT_PRESUPUESTOS             = "client_presupuestos"
    const val CLIENT_COMPLETED_SERVICES      = "client_completed_services"

    // Administración
    const val ADMIN_CLIENTS              = "admin_clients"
    const val ADMIN_REQUESTS             = "admin_requests"
    const val ADMIN_TECHNICIANS          = "admin_technicians"
    const val ADMIN_INVOICES             = "admin_invoices"
    const val ADMIN_EMAILS               = "admin_emails"
    const val ADMIN_CONFIG               = "admin_config"
    const val ADMIN_CONTROL_HORARIO      = "admin_control_horario"
    const val ADMIN_PRESUPUESTOS         = "admin_presupuestos"
    const val ADMIN_UBICACION_TECNICOS   = "admin_ubicacion_tecnicos"
}
