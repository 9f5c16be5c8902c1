package com.example.mgapp.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material3.Card
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.example.mgapp.MGApp
import com.example.mgapp.config.Session
import com.example.mgapp.data.db.TechnicianShiftHistoryEntity
import com.example.mgapp.data.sync.SyncManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The shift history by date range: every technician's for the admin, the signed-in technician's own otherwise. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ControlHorarioScreen(navController: NavController, isTechnicianView: Boolean) {
    val ctx = LocalContext.current
    val database = (ctx.applicationContext as? MGApp)?.database
    // This month up to the end of today.
    val from = remember { mutableStateOf(dayStart(Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) })) }
    val to = remember { mutableStateOf(dayEnd(Calendar.getInstance())) }
    val shifts = remember { mutableStateOf<List<TechnicianShiftHistoryEntity>>(emptyList()) }
    val pulled = remember { mutableStateOf(false) }
    val pickingFrom = remember { mutableStateOf<Boolean?>(null) }

    LaunchedEffect(from.value, to.value) {
        val db = database ?: return@LaunchedEffect
        shifts.value = withContext(Dispatchers.IO) {
            if (!pulled.value) { SyncManager.pullFromFirestore(db, ctx); pulled.value = true }
            val dao = db.technicianShiftHistoryDao()
            if (!isTechnicianView) dao.getByDateRange(from.value, to.value)
            else Session.currentTechnician?.let { dao.getByTechnicianAndDateRange(it.id, from.value, to.value) } ?: emptyList()
        }
    }

    Scaffold(
        topBar = {
            BackTopBar("Control horario", navController)
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedButton(onClick = { pickingFrom.value = true }) { Text("Desde: ${formatDate(from.value)}") }
                    OutlinedButton(onClick = { pickingFrom.value = false }) { Text("Hasta: ${formatDate(to.value)}") }
                }
            }
            if (shifts.value.isEmpty()) item { Text("No hay turnos en este periodo") }
            items(shifts.value, key = { it.id }) { shift ->
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                        Text(shift.technicianName, fontWeight = FontWeight.Bold)
                        Text("Inicio: ${formatDateTime(shift.shiftStartedAt)}")
                        Text("Fin: ${formatDateTime(shift.shiftEndedAt)}")
                        Text("Duración: ${shift.durationMinutes / 60} h ${shift.durationMinutes % 60} min")
                    }
                }
            }
        }
    }

    pickingFrom.value?.let { isFrom -> RangeDatePicker(if (isFrom) from else to, isFrom) { pickingFrom.value = null } }
}

/** Picks the day of [bound]: its start when [isFrom], its last millisecond otherwise. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun RangeDatePicker(bound: MutableState<Long>, isFrom: Boolean, onClose: () -> Unit) {
    val state = rememberDatePickerState(initialSelectedDateMillis = pickerDay(bound.value))
    DatePickerDialog(
        onDismissRequest = onClose,
        confirmButton = {
            TextButton(onClick = {
                state.selectedDateMillis?.let { picked ->
                    bound.value = if (isFrom) localDay(picked).timeInMillis else dayEnd(localDay(picked))
                }
                onClose()
            }) { Text("Aceptar") }
        },
        dismissButton = { TextButton(onClick = onClose) { Text("Cancelar") } }
    ) { DatePicker(state) }
}

/** Local midnight of the day in [cal]. */
private fun dayStart(cal: Calendar): Long = cal.apply {
    set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
}.timeInMillis

/** Last millisecond of the day in [cal]. */
private fun dayEnd(cal: Calendar): Long = dayStart(cal.apply { add(Calendar.DAY_OF_MONTH, 1) }) - 1

private fun formatDate(millis: Long): String = SimpleDateFormat("dd/MM/yyyy", Locale("es", "ES")).format(Date(millis))
