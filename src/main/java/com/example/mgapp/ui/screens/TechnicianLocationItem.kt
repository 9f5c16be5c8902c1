package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.DesatascosRequestEntity
import com.example.mgapp.data.db.UserEntity

/** Un punto del mapa de técnicos: el servicio (o el turno sin servicio) y su técnico. */
data class TechnicianLocationItem(
    val request: DesatascosRequestEntity,
    val technician: UserEntity?
)
