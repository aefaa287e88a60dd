/*
 * Bundles one square's click inputs into a single function object. Invoking it hands the piece,
 * game, square, move callback and selection state, all fixed at construction, to
 * handleChessSquareClick.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.runtime.MutableState

import com.pellavel.saolei.domain.ChessGame
import com.pellavel.saolei.domain.ChessMove
import com.pellavel.saolei.domain.ChessPiece
import com.pellavel.saolei.domain.ChessSquare

public class ChessSquareClickAction(
    private val piece: ChessPiece?,
    private val game: ChessGame,
    private val square: ChessSquare,
    private val onMove: (ChessMove) -> Unit,
    private val selected: MutableState<ChessSquare?>,
): () -> Unit {
  public override fun invoke(): Unit = handleChessSquareClick(piece, game, square, onMove,
      selected)
}
