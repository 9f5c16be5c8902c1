/*
 * Invokes the given callback directly and adds no suspension of its own.
 */
package com.example.mgapp.ui.screens

internal suspend fun notifyInvoiceCreated(onInvoiceCreated: () -> Unit) {
    onInvoiceCreated()
}
