/*
 * Read-only snapshot of one board cell, as handed out by MinesweeperGame.cells.
 */
package com.pellavel.saolei.domain

data class MineCell(
    val id: Int,
    val row: Int,
    val column: Int,
    val isMine: Boolean,
    val adjacentMines: Int,
    val state: MinesweeperCellState
)
