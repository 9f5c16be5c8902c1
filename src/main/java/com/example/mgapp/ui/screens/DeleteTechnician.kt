/*
 * Deletes a technician and then refreshes the on-screen list. The row delete and the SyncManager
 * call share one IO block and finish before anything else runs. A reload is then launched in
 * scope, and the dialog and selection are cleared without waiting for it.
 */
package com.example.mgapp.ui.screens

import android.content.Context

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import com.example.mgapp.data.db.AppDatabase
import com.example.mgapp.data.db.UserEntity
import com.example.mgapp.data.sync.SyncManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal suspend fun deleteTechnician(
	tech: UserEntity,
	snackbarHostState: SnackbarHostState,
	database: AppDatabase?,
	scope: CoroutineScope,
	isLoadingState: MutableState<Boolean>,
	techniciansState: MutableState<List<UserEntity>>,
	showDeleteDialogState: MutableState<Boolean>,
	selectedTechnicianState: MutableState<UserEntity?>,
	context: Context
) {
	// An exception here skips every later step, so the dialog stays open and the list is not
	// reloaded.
	withContext(Dispatchers.IO) {
		database?.userDao()?.delete(tech)
		// This runs even when database is null, because only the local delete uses the null-safe
		// chain.
		SyncManager.deleteUserFromFirestore(tech.email)
	}
	// The reload runs in scope; a null database leaves the list as it is.
	scope.launch {
		isLoadingState.value = true
		withContext(Dispatchers.IO) { database?.let { loadTechnicians(it, context, techniciansState) } }
		isLoadingState.value = false
	}
	setShowDeleteDialog(showDeleteDialogState, false)
	setSelectedTechnician(selectedTechnicianState, null)
	// showSnackbar suspends until the message is dismissed, while the reload launched above runs
	// alongside it.
	snackbarHostState.showSnackbar("Técnico eliminado correctamente (local y Firestore)")
}
