/*
 * Keeps a signature's strokes as an observable list of Paths, along with the pad size in pixels,
 * and renders them onto a white bitmap. The size must be set to positive values before
 * captureBitmap is called, or it returns null.
 */
package com.example.mgapp.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import androidx.compose.runtime.mutableStateListOf

class SignaturePadState {
    val paths = mutableStateListOf<Path>()
    var widthPx = 0
    var heightPx = 0

    fun clear() {
        paths.clear()
    }

    fun isEmpty(): Boolean = paths.isEmpty()

    fun captureBitmap(): Bitmap? {
        if (widthPx <= 0 || heightPx <= 0) return null
        val bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        
        val paint = Paint().apply {
            color = Color.BLACK
            style = Paint.Style.STROKE
            strokeWidth = 4f
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
        
        // Paths are drawn in list order, each with the same 4px round-capped black stroke.
        paths.forEach { path ->
            canvas.drawPath(path, paint)
        }
        
        return bitmap
    }
}
