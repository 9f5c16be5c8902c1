/*
 * Declares the static list of services, each pairing an id, a title, a short description and a
 * Material icon, built once when the top-level property is first initialized.
 */
package com.example.mgapp.data

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Build
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.HomeRepairService
import androidx.compose.material.icons.filled.WaterDamage
import androidx.compose.material.icons.filled.WaterDrop

/**
 * Entries stay in declaration order, five in all. The id "desatascos" has the same text as the
 * Desatascos catalogue's name, but no code here links the two lists.
 */
val servicesList = listOf(
    Service(
        id = "desatascos",
        title = "Desatascos",
        description = "Desatrancos de tuberías, bajantes y desagües. Solución rápida y profesional.",
        icon = Icons.Default.WaterDamage
    ),
    Service(
        id = "fontaneria",
        title = "Fontanería",
        description = "Reparaciones, instalaciones y mantenimiento. Grifos, cisternas, fugas.",
        icon = Icons.Default.WaterDrop
    ),
    Service(
        id = "limpieza",
        title = "Limpieza de tuberías",
        description = "Limpieza con hidrolimpiadora y técnicas profesionales para prevenir obstrucciones.",
        icon = Icons.Default.CleaningServices
    ),
    Service(
        id = "fosas",
        title = "Fosas sépticas",
        description = "Vacío, limpieza y mantenimiento de fosas sépticas y aljibes.",
        icon = Icons.Default.HomeRepairService
    ),
    Service(
        id = "obras",
        title = "Pequeñas obras",
        description = "Reformas de baños y cocinas, instalación de sanitarios y electrodomésticos.",
        icon = Icons.Default.Build
    )
)
