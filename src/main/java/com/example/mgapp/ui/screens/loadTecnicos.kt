/*
 * Suspends while the user DAO returns the users whose role is "tecnico".
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity

/**
 * Carga la lista de técnicos.
 */
internal suspend fun loadTecnicos(database: AppDatabase): List<UserEntity> {
    // The role is passed as a fixed string, the same way saveCliente sets "cliente".
    return database.userDao().getByRole("tecnico")
}
