/*
 * One board square: its coordinates, its fixed terrain and what currently stands on it.
 */
package com.pellavel.saolei.domain

data class SokobanCell(
    val row: Int,
    val column: Int,
    val terrain: SokobanTerrain,
    val occupant: SokobanOccupant
)
