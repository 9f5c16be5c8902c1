/*
 * Implements () -> Unit as a callback: invoking it marks the captured technician as selected, then
 * opens the edit dialog.
 */
package com.example.mgapp.ui.screens

import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.UserEntity

internal class TechnicianEditAction(
	private val tech: UserEntity,
	private val selectedTechnicianState: MutableState<UserEntity?>,
	private val showEditDialogState: MutableState<Boolean>
) : () -> Unit {
	override fun invoke() {
		setSelectedTechnician(selectedTechnicianState, tech)
		setShowEditDialog(showEditDialogState, true)
	}
}
