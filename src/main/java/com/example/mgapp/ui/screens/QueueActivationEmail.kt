/*
 * Tries to push the user entity through SyncManager, then hands an activation-email send to
 * PendingActionsHelper.queueOrExecute under the key activation_email.
 */
package com.example.mgapp.ui.screens

import android.content.Context

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager
import com.example.mgapp.util.ActivationEmailHelper
import com.example.mgapp.util.ConnectivityHelper
import com.example.mgapp.util.PendingActionsHelper

import org.json.JSONObject

suspend fun queueActivationEmail(db: AppDatabase, entity: UserEntity, context: Context, email: String) {
    // A failed push does not stop the activation email from being queued
    try { SyncManager.pushUser(db, entity) } catch (e: Exception) {}
    val wasQueued = !ConnectivityHelper.isOnline(context)
    val payload = JSONObject().put("email", email)
    // The helper gets both the payload holding the email and the send lambda, so when the send
    // runs is decided there.
    PendingActionsHelper.queueOrExecute(context, "activation_email", payload) {
        ActivationEmailHelper.sendActivationEmail(context, email)
    }
}
