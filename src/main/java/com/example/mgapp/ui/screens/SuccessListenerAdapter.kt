/*
 * Adapts a plain Kotlin function into an OnSuccessListener, forwarding each result unchanged.
 */
package com.example.mgapp.ui.screens

import com.google.android.gms.tasks.OnSuccessListener

internal class SuccessListenerAdapter(
    private val function: (Any?) -> Unit
) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) { function(result) }
}
