package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mgapp.data.DesatascosType

/** Card body of a service type: a checkbox bound to the selection and the type's name. */
@Composable
internal fun DesatascosCardContent(type: DesatascosType, selectedTypes: MutableState<Set<String>>) {
    Row(modifier = Modifier.fillMaxWidth().padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Checkbox(checked = type.id in selectedTypes.value, onCheckedChange = { toggleType(type, selectedTypes) })
        Text(type.name)
    }
}
