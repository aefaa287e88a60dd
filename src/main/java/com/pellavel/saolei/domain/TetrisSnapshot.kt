/*
 * Holds one Tetris board state for display: rows of piece kinds, where null means empty, plus the
 * next piece, status and counters.
 */
package com.pellavel.saolei.domain

data class TetrisSnapshot(
  val cells: List<List<TetrisPieceKind?>>,
  val nextPieceKind: TetrisPieceKind,
  val status: TetrisStatus,
  val score: Int,
  val clearedLines: Int,
  val level: Int,
) {
  /**
   * The width comes from the first row and is zero when there are no rows.
   */
  val actualColumns: Int
    get() = cells.firstOrNull()?.size ?: 0

  /**
   * Out-of-range positions return null, the same as an empty cell.
   */
  fun kindAt(row: Int, column: Int): TetrisPieceKind? = cells.getOrNull(row)?.getOrNull(column)
}
