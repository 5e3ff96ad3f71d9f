package com.lorvebex.android.model

/**
 * A point on the map. Built with the longitude first, as GeoJSON orders it.
 */
class Location(val longitude: Double, val latitude: Double)
