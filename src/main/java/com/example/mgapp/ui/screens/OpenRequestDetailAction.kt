/*
 * Builds a click handler that selects one request and opens its detail dialog.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity

/**
 * Returns a lambda, so nothing changes until it is invoked; the request is selected before the
 * dialog flag is set.
 */
fun OpenRequestDetailAction(
    request: DesatascosRequestEntity,
    selectedRequest: MutableState<DesatascosRequestEntity?>,
    showDetailDialog: MutableState<Boolean>
) = {
        selectedRequest.value = request
        showDetailDialog.value = true
    }
