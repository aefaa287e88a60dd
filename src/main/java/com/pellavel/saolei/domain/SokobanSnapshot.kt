/*
 * Captures one game state: level details, board cells, move and push counts, and status.
 */
package com.pellavel.saolei.domain

data class SokobanSnapshot(
    val levelIndex: Int,
    val levelCount: Int,
    val levelTitle: String,
    val levelSubtitle: String,
    val rows: Int,
    val columns: Int,
    val cells: List<SokobanCell>,
    val moves: Int,
    val pushes: Int,
    val completedBoxes: Int,
    val goalCount: Int,
    val status: SokobanStatus,
    val canUndo: Boolean
) {
    /**
     * Scans cells in order and returns the first match, or null for coordinates no cell has.
     */
    fun cellAt(row: Int, column: Int): SokobanCell? = cells.firstOrNull { it.row == row && it.column == column }
}
