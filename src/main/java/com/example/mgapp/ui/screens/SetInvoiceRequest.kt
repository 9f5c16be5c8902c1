package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState
import com.example.mgapp.data.db.DesatascosRequestEntity

/** Sets the request the new invoice is made for; null clears it. */
internal fun setInvoiceRequest(state: MutableState<DesatascosRequestEntity?>, value: DesatascosRequestEntity?) {
    state.value = value
}
