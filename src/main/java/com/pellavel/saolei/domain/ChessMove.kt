/*
 * Holds one move between two squares, with optional promotion and castling or en-passant flags,
 * and renders it as "e2-e4" or as UCI text like "e7e8q".
 */
package com.pellavel.saolei.domain

data class ChessMove(
    val from: ChessSquare,
    val to: ChessSquare,
    val promotion: ChessPieceType? = null,
    val isEnPassant: Boolean = false,
    val isCastle: Boolean = false
) {
    val notation: String get() = "${from.notation}-${to.notation}"
    
    val uciNotation: String 
        get() {
            // A null, PAWN or KING promotion adds no suffix.
            val promoSuffix = when (promotion) {
                ChessPieceType.QUEEN -> "q"
                ChessPieceType.ROOK -> "r"
                ChessPieceType.BISHOP -> "b"
                ChessPieceType.KNIGHT -> "n"
                else -> ""
            }
            return "${from.notation}${to.notation}$promoSuffix"
        }
}
