/*
 * Chess pieces the player becomes as the score rises, in declaration order; DoodleJumpGame moves
 * one step per 100 points and stops at KING.
 */
package com.pellavel.saolei.domain

enum class DoodlePiece(
    val title: String,
    val symbol: String,
    val jumpStyle: DoodleJumpStyle,
) {
    PAWN("小兵", "♟", DoodleJumpStyle.BOUNCE),
    KNIGHT("骑士", "♞", DoodleJumpStyle.GALLOP),
    BISHOP("主教", "♝", DoodleJumpStyle.FLIP),
    ROOK("城堡", "♜", DoodleJumpStyle.HEAVY),
    QUEEN("皇后", "♛", DoodleJumpStyle.SPIN),
    KING("国王", "♚", DoodleJumpStyle.ROYAL),
}
