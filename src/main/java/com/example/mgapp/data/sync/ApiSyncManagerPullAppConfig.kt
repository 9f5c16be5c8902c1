package com.example.mgapp.data.sync

import android.content.Context

/**
 * No catch here, so exceptions reach the caller.
 */
suspend fun apiSyncManagerPullAppConfig(context: Context) {
    ApiSyncManager.pullAppConfigInternal(context)
}
