package com.example.mgapp.data

/**
 * Modelo para los tipos de desatascos
 */
data class DesatascosType(
    val id: String,
    val name: String
)
