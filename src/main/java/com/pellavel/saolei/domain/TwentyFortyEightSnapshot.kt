/*
 * Holds a copy of a 2048 board with its score, status and largest tile.
 */
package com.pellavel.saolei.domain

data class TwentyFortyEightSnapshot(
  val cells: List<List<Int>>,
  val score: Int,
  val status: TwentyFortyEightStatus,
  val highestTile: Int,
) {
  /**
   * Out-of-range positions read as 0, the same as an empty cell.
   */
  fun valueAt(row: Int, column: Int): Int = cells.getOrNull(row)?.getOrNull(column) ?: 0
}
