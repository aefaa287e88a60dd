/*
 * Describes a piece as a kind, a rotation and an origin cell, and derives its four occupied cells
 * as offsets from that origin. TetrisGame adds row and column to each offset to find board
 * positions. It also uses width to centre new pieces.
 */
package com.pellavel.saolei.domain

/**
 * The fields are var, but TetrisGame only ever changes pieces through copy.
 */
data class TetrisPiece(
    val kind: TetrisPieceKind,
    var rotation: Int,
    var row: Int,
    var column: Int,
) {
    val blocks: List<TetrisCoordinate>
        get() {
            // mod(4) maps any rotation, including negative values or values above 3, into 0..3, so
            // rotation 5 and rotation -3 both give shape 1.
            val shape = rotation.mod(4)
            return when (kind) {
                // I, S and Z have two orientations, chosen by whether shape is even or odd; O has
                // one, and T, J and L have four.
                TetrisPieceKind.I -> if (shape % 2 == 0) {
                    listOf(TetrisCoordinate(1, 0), TetrisCoordinate(1, 1), TetrisCoordinate(1, 2), TetrisCoordinate(1, 3))
                } else {
                    listOf(TetrisCoordinate(0, 2), TetrisCoordinate(1, 2), TetrisCoordinate(2, 2), TetrisCoordinate(3, 2))
                }
                TetrisPieceKind.O -> listOf(TetrisCoordinate(0, 0), TetrisCoordinate(0, 1), TetrisCoordinate(1, 0), TetrisCoordinate(1, 1))
                TetrisPieceKind.T -> when (shape) {
                    0 -> listOf(TetrisCoordinate(0, 1), TetrisCoordinate(1, 0), TetrisCoordinate(1, 1), TetrisCoordinate(1, 2))
                    1 -> listOf(TetrisCoordinate(0, 1), TetrisCoordinate(1, 1), TetrisCoordinate(2, 1), TetrisCoordinate(1, 2))
                    2 -> listOf(TetrisCoordinate(1, 0), TetrisCoordinate(1, 1), TetrisCoordinate(1, 2), TetrisCoordinate(2, 1))
                    else -> listOf(TetrisCoordinate(0, 1), TetrisCoordinate(1, 0), TetrisCoordinate(1, 1), TetrisCoordinate(2, 1))
                }
                TetrisPieceKind.S -> if (shape % 2 == 0) {
                    listOf(TetrisCoordinate(0, 1), TetrisCoordinate(0, 2), TetrisCoordinate(1, 0), TetrisCoordinate(1, 1))
                } else {
                    listOf(TetrisCoordinate(0, 0), TetrisCoordinate(1, 0), TetrisCoordinate(1, 1), TetrisCoordinate(2, 1))
                }
                TetrisPieceKind.Z -> if (shape % 2 == 0) {
                    listOf(TetrisCoordinate(0, 0), TetrisCoordinate(0, 1), TetrisCoordinate(1, 1), TetrisCoordinate(1, 2))
                } else {
                    listOf(TetrisCoordinate(0, 1), TetrisCoordinate(1, 0), TetrisCoordinate(1, 1), TetrisCoordinate(2, 0))
                }
                TetrisPieceKind.J -> when (shape) {
                    0 -> listOf(TetrisCoordinate(0, 0), TetrisCoordinate(1, 0), TetrisCoordinate(1, 1), TetrisCoordinate(1, 2))
                    1 -> listOf(TetrisCoordinate(0, 1), TetrisCoordinate(0, 2), TetrisCoordinate(1, 1), TetrisCoordinate(2, 1))
                    2 -> listOf(TetrisCoordinate(0, 0), TetrisCoordinate(0, 1), TetrisCoordinate(0, 2), TetrisCoordinate(1, 2))
                    else -> listOf(TetrisCoordinate(0, 1), TetrisCoordinate(1, 1), TetrisCoordinate(2, 0), TetrisCoordinate(2, 1))
                }
                TetrisPieceKind.L -> when (shape) {
                    0 -> listOf(TetrisCoordinate(0, 2), TetrisCoordinate(1, 0), TetrisCoordinate(1, 1), TetrisCoordinate(1, 2))
                    1 -> listOf(TetrisCoordinate(0, 1), TetrisCoordinate(1, 1), TetrisCoordinate(2, 1), TetrisCoordinate(2, 2))
                    2 -> listOf(TetrisCoordinate(0, 0), TetrisCoordinate(0, 1), TetrisCoordinate(0, 2), TetrisCoordinate(1, 0))
                    else -> listOf(TetrisCoordinate(0, 0), TetrisCoordinate(0, 1), TetrisCoordinate(1, 1), TetrisCoordinate(2, 1))
                }
            }
        }

    /**
     * Width is measured from the origin column rather than the leftmost block, so a vertical I,
     * whose blocks all sit at column offset 2, has width 3.
     */
    val width: Int
        get() = (blocks.maxOfOrNull { it.column } ?: 0) + 1
}
