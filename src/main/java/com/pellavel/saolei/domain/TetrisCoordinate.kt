/*
 * A row and column pair that TetrisPiece uses as block offsets from its origin.
 */
package com.pellavel.saolei.domain

data class TetrisCoordinate(
    val row: Int,
    val column: Int,
)
