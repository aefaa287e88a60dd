/*
 * Identifies one board cell by row and column; equality compares both values.
 */
package com.pellavel.saolei.domain

data class GomokuPosition(
    val row: Int,
    val column: Int,
)
