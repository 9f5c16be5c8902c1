package com.example.mgapp.util

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin

/**
 * Utilidades de geolocalización.
 */
object GeoUtils {
    private const val ARRIVED_DISTANCE_KM = 0.5
    private const val MAX_DISTANCE_KM = 20.0
    private const val DEFAULT_SPEED_KMH = 35.0

    /** Distancia en km entre dos puntos (fórmula de Haversine); (0,0) se trata como posición desconocida. */
    fun distanceKm(
        lat1: Double, lon1: Double,
        lat2: Double, lon2: Double
    ): Double {
        // A point at (0,0) on either side gives MAX_VALUE. Unknown positions therefore get
        // progress 0 and an ETA of 999.
        if (lat1 == 0.0 && lon1 == 0.0) return Double.MAX_VALUE
        if (lat2 == 0.0 && lon2 == 0.0) return Double.MAX_VALUE
        val r = 6371.0 // km
        val dLat = Math.toRadians(lat2 - lat1)
        val dLon = Math.toRadians(lon2 - lon1)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
            sin(dLon / 2).pow(2)
        // This is the Haversine central angle, multiplied by the Earth radius of 6371 km.
        val c = 2 * atan2(kotlin.math.sqrt(a), kotlin.math.sqrt(1 - a))
        return r * c
    }

    /**
     * Progreso 0..1 según distancia al destino (1 = llegó, 0 = lejos).
     */
    fun progressFromDistanceKm(distKm: Double): Float {
        if (distKm <= ARRIVED_DISTANCE_KM) return 1f
        if (distKm >= MAX_DISTANCE_KM) return 0f
        val range = MAX_DISTANCE_KM - ARRIVED_DISTANCE_KM
        // Progress falls linearly from 1 at 0.5 km to 0 at 20 km. For example, 10.25 km gives a
        // ratio of 0.5 and a progress of 0.5.
        val ratio = (distKm - ARRIVED_DISTANCE_KM) / range
        return (1f - ratio.toFloat()).coerceIn(0f, 1f)
    }

    /**
     * ETA en minutos a partir de la distancia (velocidad media asumida).
     */
    fun etaMinutesFromDistanceKm(distKm: Double, speedKmh: Double = DEFAULT_SPEED_KMH): Int {
        if (distKm <= 0 || speedKmh <= 0) return 0
        // This catches the MAX_VALUE from distanceKm and returns 999 as a sentinel.
        if (distKm >= 1e6) return 999
        val hours = distKm / speedKmh
        // Minutes are truncated, with a minimum of 1. 7 km at 35 km/h gives 12 min, and 0.1 km
        // gives 1 rather than 0.
        return (hours * 60).toInt().coerceAtLeast(1)
    }
}
