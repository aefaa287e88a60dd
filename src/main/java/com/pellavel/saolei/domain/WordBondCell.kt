/*
 * Immutable state of one grid cell: position, wall flag, optional letter and capture flag.
 */
package com.pellavel.saolei.domain

data class WordBondCell(
    val row: Int,
    val column: Int,
    val isWall: Boolean,
    val letter: Char?,
    val isCaptured: Boolean,
)
