/*
 * Reaches the app-wide database held by the MGApp application object, yielding null when the
 * application context is another type.
 */
package com.example.mgapp.ui.screens

import android.content.Context
import com.example.mgapp.MGApp
import com.example.mgapp.data.db.AppDatabase

private fun loadAppDatabase(context: Context): AppDatabase? {
    val appContext = context.applicationContext
    return when (appContext) {
        is MGApp -> appContext.database
        else -> null
    }
}
