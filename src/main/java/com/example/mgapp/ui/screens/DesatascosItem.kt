/*
 * Draws one clickable card per list row for items[index], highlighting it when its id is in the
 * shared selection set.
 */
package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.mgapp.data.DesatascosType

@Composable
internal fun LazyItemScope.DesatascosItem(
    items: List<DesatascosType>,
    index: Int,
    selectedTypes: MutableState<Set<String>>,
) {
    // Throws IndexOutOfBoundsException unless index lies within items.
    val type = items[index]
    // Matching is by id, so types sharing an id highlight together; reading value here recomposes
    // the card whenever the set changes.
    val isSelected = type.id in selectedTypes.value
    Card(
        onClick = { toggleType(type, selectedTypes) },
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(
            containerColor = if (isSelected) {
                MaterialTheme.colorScheme.primaryContainer
            } else {
                MaterialTheme.colorScheme.surface
            }
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (isSelected) 4.dp else 2.dp
        )
    ) {
        // Passes the same selection state on to the card's content.
        DesatascosCardContent(type, selectedTypes)
    }
}
