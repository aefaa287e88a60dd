/*
 * Holds one gomoku snapshot: stones as one list, status, last move, winning cells and move count.
 */
package com.pellavel.saolei.domain

data class GomokuGameState(
    val board: List<GomokuStone>,
    val status: GomokuStatus,
    val lastMove: GomokuPosition?,
    val winningLine: Set<GomokuPosition>,
    val moveCount: Int,
)
