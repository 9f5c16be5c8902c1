package com.example.mgapp

import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper

/**
 * The app as MGApp builds it, with WorkManager's test instance set up first, so the workers that
 * MGApp starts run only when a test drives them.
 */
class TestMGApp : MGApp() {
    override fun onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            this, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        super.onCreate()
    }
}
