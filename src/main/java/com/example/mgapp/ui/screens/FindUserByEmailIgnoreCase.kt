/*
 * Passes a case-insensitive email lookup straight to the user DAO and returns its nullable result.
 */
package com.example.mgapp.ui.screens

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity

internal fun findUserByEmailIgnoreCase(db: AppDatabase, usuario: String): UserEntity? =
    db.userDao().getByEmailIgnoreCase(usuario)
