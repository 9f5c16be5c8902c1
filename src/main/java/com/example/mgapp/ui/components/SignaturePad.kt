/*
 * Collects finger drags into the shared state's list of Android paths and redraws them as strokes
 * on a 120 dp white canvas, with a button that calls the state's clear. The outer Box writes its
 * measured size into the state. Each drag gesture first adds a path at the touch point, then
 * extends that newest path as the finger moves. The Canvas redraws every stored path whenever the
 * list changes.
 */
package com.example.mgapp.ui.components

import android.graphics.Paint
import android.graphics.Path
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

@Composable
fun SignaturePad(
    modifier: Modifier = Modifier,
    state: SignaturePadState,
    label: String,
    strokeWidth: Float = 4f
) {
    // The theme color is read during composition and captured by the draw block, so strokes follow
    // the current color scheme.
    val stroke = MaterialTheme.colorScheme.onSurface
    val density = LocalDensity.current
    // The size recorded here is the whole Box, including the label and the button row, so heightPx
    // is larger than the canvas's 120 dp.
    Box(modifier = modifier.fillMaxWidth().onSizeChanged {
        state.widthPx = it.width
        state.heightPx = it.height
    }) {
        Column {
            Text(label, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Canvas(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(120.dp)
                    .background(Color.White)
                    .border(1.dp, MaterialTheme.colorScheme.outline)
                    .pointerInput(Unit) {
                        // The gesture detector runs inside pointerInput(Unit), so it is not
                        // restarted on recomposition. It reads the state object directly instead
                        // of capturing values.
                        detectDragGestures(
                            onDragStart = { offset ->
                                state.paths.add(
                                    Path().apply { moveTo(offset.x, offset.y) }
                                )
                            },
                            onDrag = { change, _ ->
                                if (state.paths.isNotEmpty()) {
                                    // Drag points extend only the newest path, which onDragStart
                                    // created for this gesture. The longer copy replaces it, so the
                                    // list changes and the canvas draws the stroke again.
                                    val currentPath = Path(state.paths.last())
                                    // Positions are in the canvas's own pixel space, because the
                                    // pointer input is attached to the Canvas and not to the Box.
                                    currentPath.lineTo(change.position.x, change.position.y)
                                    state.paths[state.paths.lastIndex] = currentPath
                                }
                            }
                        )
                    }
            ) {
                // Paths are drawn in list order, so later strokes paint over earlier ones.
                state.paths.forEach { path ->
                    drawContext.canvas.nativeCanvas.let {
                        val paint = Paint().apply {
                            color = stroke.toArgb()
                            style = Paint.Style.STROKE
                            // With the default width of 4 and a density of 2.75, each stroke is 11
                            // pixels wide.
                            this.strokeWidth = strokeWidth * density.density // Ajuste com a densidade
                            isAntiAlias = true
                            strokeCap = Paint.Cap.ROUND
                            strokeJoin = Paint.Join.ROUND
                        }
                        // The stored paths are android.graphics.Path objects, so they are drawn
                        // through the native canvas with a platform Paint.
                        it.drawPath(path, paint)
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.Top
            ) {
                TextButton(onClick = { state.clear() }) { Text("Limpar") }
            }
        }
    }
}
