/*
 * Locates one board square by its row and column.
 */
package com.pellavel.saolei.domain

data class SokobanPosition(
    val row: Int,
    val column: Int
)
