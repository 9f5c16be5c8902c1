/*
 * Reports whether the DAO finds a user for the trimmed usuario text.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase

internal suspend fun userEmailExists(database: AppDatabase, usuarioState: MutableState<String>): Boolean {
    val existingUser = database.userDao().getByEmail(readUsuario(usuarioState).trim())
    return existingUser != null
}
