/*
 * Four castling flags, one per color and side, all true by default.
 */
package com.pellavel.saolei.domain

data class ChessCastlingRights(
    val whiteKingSide: Boolean = true,
    val whiteQueenSide: Boolean = true,
    val blackKingSide: Boolean = true,
    val blackQueenSide: Boolean = true,
)
