/*
 * Snapshot of one game position: board, side to move, status, castling and en-passant data,
 * halfmove clock, recent moves and captures, and running capture scores for player and bot.
 */
package com.pellavel.saolei.domain

data class ChessPositionState(
    val board: Map<ChessSquare, ChessPiece>,
    val turn: ChessColor,
    val status: ChessStatus,
    val lastMove: ChessMove?,
    val lastBotMove: ChessMove?,
    val moveCount: Int,
    val rights: ChessCastlingRights,
    val enPassantTarget: ChessSquare?,
    val halfmoveClock: Int,
    val lastCapturedPiece: ChessPiece?,
    val lastCapturedSquare: ChessSquare?,
    val lastPlayerMove: ChessMove?,
    val lastPlayerCapturedPiece: ChessPiece?,
    val playerCaptureScore: Int,
    val botCaptureScore: Int
)
