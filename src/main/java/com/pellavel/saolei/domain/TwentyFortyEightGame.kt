/*
 * Plays 2048 on a 4 x 4 board and keeps its grid, score and status. A move reads each row or
 * column as a line that faces the slide, collapses it and writes it into a new board. The new
 * board replaces the old one only if some line changed; then it gains a random tile and the status
 * is checked again. The injected Random picks both the cell for a new tile and whether it is a 2
 * or a 4.
 */
package com.pellavel.saolei.domain

import kotlin.random.Random

class TwentyFortyEightGame(
  private val random: Random = Random.Default,
  initialBoard: List<List<Int>>? = null,
) {
  /**
   * Indexed board[row][column], where 0 means an empty cell; each move builds a fresh array
   * instead of editing this one.
   */
  private var board: Array<IntArray> = Array(size) { IntArray(size) }
  var score: Int = 0
    private set
  var status: TwentyFortyEightStatus = TwentyFortyEightStatus.PLAYING
    private set

  init {
    // 未提供初始棋盘时随机开局，否则载入给定的 4 x 4 棋盘。
    if (initialBoard == null) reset() else loadBoard(initialBoard)
  }

  /**
   * The second spawn sees the first tile's cell as filled, so the two opening tiles never overlap.
   */
  fun reset() {
    board = Array(size) { IntArray(size) }
    score = 0
    status = TwentyFortyEightStatus.PLAYING
    // 开局放两个随机方块。
    addRandomTile()
    addRandomTile()
  }

  fun move(direction: TwentyFortyEightDirection): Boolean {
    if (status == TwentyFortyEightStatus.GAME_OVER) return false
    val next = Array(size) { IntArray(size) }
    var changed = false

    for (index in 0 until size) {
      val line = readLine(direction, index)
      val mergedLine = collapse(line)
      // collapse adds merges to the score here; this stays consistent because any merge shortens
      // the line and so always marks it changed.
      if (mergedLine != line) changed = true
      writeLine(next, direction, index, mergedLine)
    }

    // If nothing moved, the board and score stay as they were and no tile spawns, but a full board
    // with no possible merges is marked over.
    if (!changed) {
      if (!hasAvailableMove()) status = TwentyFortyEightStatus.GAME_OVER
      return false
    }

    board = next
    addRandomTile()

    // WON takes priority over GAME_OVER and is set again after each move while any tile is 2048 or
    // more.
    when {
      // 合成 2048 即获胜；获胜后仍可继续滑动。
      board.any { row -> row.any { value -> value >= target } } -> {
        status = TwentyFortyEightStatus.WON
      }
      // This is checked after the spawn, since the new tile may fill the last empty cell.
      !hasAvailableMove() -> status = TwentyFortyEightStatus.GAME_OVER
    }
    return true
  }

  fun snapshot(): TwentyFortyEightSnapshot = TwentyFortyEightSnapshot(
    cells = board.map { row -> row.toList() },
    score = score,
    status = status,
    highestTile = board.maxOf { row -> row.maxOrNull() ?: 0 },
  )

  /**
   * Turns each line so that index 0 is the edge the tiles slide toward; for example, RIGHT turns
   * row [0,2,2,4] into [4,2,2,0].
   */
  private fun readLine(direction: TwentyFortyEightDirection, index: Int): List<Int> = when (direction) {
    TwentyFortyEightDirection.LEFT -> board[index].toList()
    TwentyFortyEightDirection.RIGHT -> board[index].reversed()
    TwentyFortyEightDirection.UP -> (0 until size).map { row -> board[row][index] }
    TwentyFortyEightDirection.DOWN -> (size - 1 downTo 0).map { row -> board[row][index] }
  }

  /**
   * Reverses the mapping in readLine, so position 0 goes back to the edge being slid toward.
   */
  private fun writeLine(
    destination: Array<IntArray>,
    direction: TwentyFortyEightDirection,
    index: Int,
    values: List<Int>,
  ) {
    values.forEachIndexed { position, value ->
      when (direction) {
        TwentyFortyEightDirection.LEFT -> destination[index][position] = value
        TwentyFortyEightDirection.RIGHT -> destination[index][size - 1 - position] = value
        TwentyFortyEightDirection.UP -> destination[position][index] = value
        TwentyFortyEightDirection.DOWN -> destination[size - 1 - position][index] = value
      }
    }
  }

  /**
   * Merges from index 0 outward, each tile at most once: [2,2,2,0] gives [4,2,0,0], and [2,2,4,0]
   * gives [4,4,0,0], not [8,0,0,0].
   */
  private fun collapse(line: List<Int>): List<Int> {
    val compact = line.filter { it != 0 }
    val result = mutableListOf<Int>()
    var position = 0
    while (position < compact.size) {
      if (position + 1 < compact.size && compact[position] == compact[position + 1]) {
        val merged = compact[position] * 2
        result += merged
        score += merged
        position += 2
      } else {
        result += compact[position]
        position += 1
      }
    }
    return result + List(size - result.size) { 0 }
  }

  /**
   * Picks a cell at random from the empty ones and does nothing on a full board.
   */
  private fun addRandomTile() {
    val emptyCells = mutableListOf<Pair<Int, Int>>()
    for (row in 0 until size) {
      for (column in 0 until size) {
        if (board[row][column] == 0) emptyCells += row to column
      }
    }
    if (emptyCells.isEmpty()) return

    val (row, column) = emptyCells.random(random)
    // 10% 概率出现 4，其余出现 2。
    board[row][column] = if (random.nextFloat() < 0.1f) 4 else 2
  }

  /**
   * Checking only the cell below and the cell to the right still covers every adjacent pair once.
   */
  private fun hasAvailableMove(): Boolean {
    for (row in 0 until size) {
      for (column in 0 until size) {
        val value = board[row][column]
        if (value == 0) return true
        if (row + 1 < size && value == board[row + 1][column]) return true
        if (column + 1 < size && value == board[row][column + 1]) return true
      }
    }
    return false
  }

  /**
   * Status starts at PLAYING whatever the tiles are; WON or GAME_OVER is set only by a later move.
   */
  private fun loadBoard(values: List<List<Int>>) {
    require(values.size == size && values.all { row -> row.size == size }) {
      "2048 board must be 4 x 4"
    }
    require(values.all { row -> row.all { value -> value >= 0 } }) { "2048 tiles cannot be negative" }
    board = Array(size) { row -> IntArray(size) { column -> values[row][column] } }
    score = 0
    status = TwentyFortyEightStatus.PLAYING
  }

  companion object {
    const val size: Int = 4
    const val target: Int = 2048
  }
}
