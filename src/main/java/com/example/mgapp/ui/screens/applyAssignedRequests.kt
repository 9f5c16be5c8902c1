/*
 * Replaces the whole assigned-request list in Compose state, so composables reading it recompose.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity

fun applyAssignedRequests(
    list: List<DesatascosRequestEntity>,
    assignedRequests: MutableState<List<DesatascosRequestEntity>>
) {
    assignedRequests.value = list
}
