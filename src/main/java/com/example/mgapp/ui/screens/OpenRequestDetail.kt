/*
 * A no-argument callback that opens the detail dialog for one request by writing two Compose
 * states.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity

/**
 * Usable anywhere a () -> Unit is expected, such as a click handler.
 */
private class OpenRequestDetail(
    val request: DesatascosRequestEntity,
    val selectedRequestState: MutableState<DesatascosRequestEntity?>,
    val showDetailDialogState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        setSelectedRequest(selectedRequestState, request)
        setShowDetailDialog(showDetailDialogState, true)
    }
}
