/*
 * Defines a fixed catalogue of Desatascos service types grouped under titled sections, plus a flat
 * list of every type. desatascosSections is built once, when the top-level properties are first
 * initialized, and its declaration order is the order callers get. desatascosTypes is derived from
 * it with flatMap, so it keeps section order and then type order within each section. Adding or
 * removing a type in a section changes the flat list too, with no second edit needed.
 */
package com.example.mgapp.data

/**
 * Sección de tipos de servicio para Desatascos, agrupados bajo un título.
 */
data class DesatascosSection(val title: String, val types: List<DesatascosType>)

/**
 * Five sections hold 3, 3, 2, 3 and 1 types, so the flat list has 12 entries, from
 * tuberias_domesticas first to informes_tecnicos last; each id is distinct in this data, but
 * nothing checks that.
 */
val desatascosSections: List<DesatascosSection> = listOf(
    DesatascosSection(
        title = "Desatascos de instalaciones",
        types = listOf(
            DesatascosType(id = "tuberias_domesticas", name = "Desatasco de tuberías domésticas (fregaderos, lavabos, duchas)"),
            DesatascosType(id = "wc_bajantes", name = "Desatasco de WC y bajantes"),
            DesatascosType(id = "arquetas", name = "Desatasco de arquetas")
        )
    ),
    DesatascosSection(
        title = "Limpieza y eliminación",
        types = listOf(
            DesatascosType(id = "grasas_raices_solidos", name = "Eliminación de atascos por grasas, raíces o sólidos"),
            DesatascosType(id = "agua_presion", name = "Limpieza de tuberías con agua a presión"),
            DesatascosType(id = "pozos_registro", name = "Limpieza de pozos de registro")
        )
    ),
    DesatascosSection(
        title = "Vaciado",
        types = listOf(
            DesatascosType(id = "fosas_septicas", name = "Vaciado y limpieza de fosas sépticas"),
            DesatascosType(id = "pozos_negros", name = "Vaciado de pozos negros")
        )
    ),
    DesatascosSection(
        title = "Inspección y diagnóstico",
        types = listOf(
            DesatascosType(id = "camara_cctv", name = "Inspección de tuberías con cámara CCTV"),
            DesatascosType(id = "localizacion_roturas", name = "Localización de roturas"),
            DesatascosType(id = "deteccion_raices", name = "Detección de raíces en tuberías")
        )
    ),
    DesatascosSection(
        title = "Informes",
        types = listOf(
            DesatascosType(id = "informes_tecnicos", name = "Informes técnicos para seguros o comunidades")
        )
    )
)

/** Lista plana de todos los tipos */
val desatascosTypes: List<DesatascosType> = desatascosSections.flatMap { it.types }
