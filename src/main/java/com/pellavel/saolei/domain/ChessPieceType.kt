/*
 * Each piece type carries a Chinese label, an evaluation weight and a capture score.
 */
package com.pellavel.saolei.domain

enum class ChessPieceType(val title: String, val value: Int, val captureValue: Int) {
    PAWN("兵", 100, 1),
    KNIGHT("马", 320, 3),
    BISHOP("象", 330, 3),
    ROOK("车", 500, 5),
    QUEEN("后", 900, 9),
    KING("王", 20000, 0)
}
