/*
 * Pairs a piece type with a color and maps each combination to its Unicode chess figure.
 */
package com.pellavel.saolei.domain

data class ChessPiece(
    val type: ChessPieceType,
    val color: ChessColor
) {
    val symbol: String
        get() = when (color to type) {
            ChessColor.WHITE to ChessPieceType.PAWN -> "♙"
            ChessColor.WHITE to ChessPieceType.KNIGHT -> "♘"
            ChessColor.WHITE to ChessPieceType.BISHOP -> "♗"
            ChessColor.WHITE to ChessPieceType.ROOK -> "♖"
            ChessColor.WHITE to ChessPieceType.QUEEN -> "♕"
            ChessColor.WHITE to ChessPieceType.KING -> "♔"
            ChessColor.BLACK to ChessPieceType.PAWN -> "♟"
            ChessColor.BLACK to ChessPieceType.KNIGHT -> "♞"
            ChessColor.BLACK to ChessPieceType.BISHOP -> "♝"
            ChessColor.BLACK to ChessPieceType.ROOK -> "♜"
            ChessColor.BLACK to ChessPieceType.QUEEN -> "♛"
            ChessColor.BLACK to ChessPieceType.KING -> "♚"
            else -> "?"
        }
}
