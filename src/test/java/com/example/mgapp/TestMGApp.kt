package com.example.mgapp

import androidx.core.content.FileProvider
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.example.mgapp.config.ApiConfig
import com.example.mgapp.data.db.AppDatabase

/**
 * The app as MGApp builds it, with WorkManager's test instance set up first, so the workers that
 * MGApp starts run only when a test drives them. Robolectric keeps static fields from one test to the
 * next, so the database singleton, FileProvider's cached roots (each test has its own folders) and
 * the API settings start over as in a new process.
 */
class TestMGApp : MGApp() {
    override fun onCreate() {
        AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        ApiConfig.baseUrl = System.getProperty("mgapp.api.url").orEmpty()
        ApiConfig.apiKey = System.getProperty("mgapp.api.key").orEmpty()
        WorkManagerTestInitHelper.initializeTestWorkManager(
            this, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        super.onCreate()
    }
}
