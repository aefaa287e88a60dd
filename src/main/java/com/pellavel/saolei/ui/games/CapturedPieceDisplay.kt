/*
 * Records a captured piece and its square; removeRecentCapture matches entries by revision.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.domain.ChessPiece
import com.pellavel.saolei.domain.ChessSquare

internal data class CapturedPieceDisplay(
    val piece: ChessPiece,
    val square: ChessSquare,
    val revision: Int,
)
