/*
 * Holds a square minesweeper board and applies player moves to it. reset lays out rows × rows
 * cells in row-major order, scatters the mines at random and computes neighbor counts. reveal and
 * toggleFlag then change cell states and move status from READY to PLAYING and on to WON or LOST.
 * Cells are kept as private mutable records and exposed only as MineCell copies, while tick
 * advances the clock only during play.
 */
package com.pellavel.saolei.domain

import kotlin.random.Random

/**
 * Passing a seeded Random makes mine placement repeatable.
 */
class MinesweeperGame(
    val difficulty: MinesweeperDifficulty = MinesweeperDifficulty.STARTER,
    private val random: Random = Random.Default
) {
    var status = MinesweeperStatus.READY
        private set
    var elapsedSeconds = 0
        private set

    private val mutableCells = mutableListOf<MutableCell>()

    /**
     * Each read maps every cell into a new list of copies, so changes to the result never reach
     * the board.
     */
    val cells: List<MineCell> get() = mutableCells.map {
        MineCell(it.id, it.row, it.column, it.isMine, it.adjacentMines, it.state)
    }

    /**
     * This counts flags, not correct flags: with 6 flags on STARTER's 5 mines it reports 0 rather
     * than -1.
     */
    val remainingMines: Int
        get() = (difficulty.mines - mutableCells.count { it.state == MinesweeperCellState.FLAGGED }).coerceAtLeast(0)

    init { reset() }

    fun reset() {
        status = MinesweeperStatus.READY
        elapsedSeconds = 0
        mutableCells.clear()
        // Ids run row-major: with 8 rows, id 19 lands at row 19 / 8 = 2, column 19 % 8 = 3, and
        // index() maps it back.
        repeat(difficulty.rows * difficulty.rows) { id -> mutableCells += MutableCell(id, id / difficulty.rows, id % difficulty.rows) }
        // shuffled copies the list but not the cells, so marking the first mines entries marks the
        // board itself with exactly that many distinct mines.
        mutableCells.shuffled(random).take(difficulty.mines).forEach { it.isMine = true }
        updateAdjacentMineCounts()
    }

    fun tick() {
        // The caller drives the clock; calls in READY, WON or LOST change nothing.
        if (status == MinesweeperStatus.PLAYING) elapsedSeconds += 1
    }

    fun reveal(row: Int, column: Int) {
        // Off-board coordinates and finished games leave everything unchanged.
        val id = index(row, column) ?: return
        if (status == MinesweeperStatus.WON || status == MinesweeperStatus.LOST) return
        val cell = mutableCells[id]
        if (cell.state == MinesweeperCellState.FLAGGED || cell.state == MinesweeperCellState.REVEALED) return
        if (status == MinesweeperStatus.READY) status = MinesweeperStatus.PLAYING

        // Until a safe cell has been revealed, a mine under the chosen cell
        // is moved to the first mine-free cell, so the first reveal is safe.
        if (!hasRevealedSafeCell() && cell.isMine) {
            // The mine moves to the lowest-id mine-free cell; if there is none, nothing moves and
            // this reveal loses.
            mutableCells.firstOrNull { !it.isMine && it.id != id }?.let {
                cell.isMine = false
                it.isMine = true
                updateAdjacentMineCounts()
            }
        }

        // On a loss every mine is shown, flagged ones included.
        if (cell.isMine) { cell.state = MinesweeperCellState.REVEALED; mutableCells.filter { it.isMine }.forEach { it.state = MinesweeperCellState.REVEALED }; status = MinesweeperStatus.LOST; return }
        revealSafeArea(id)
        // Winning needs only every safe cell revealed; mines do not have to be flagged.
        if (mutableCells.filterNot { it.isMine }.all { it.state == MinesweeperCellState.REVEALED }) { status = MinesweeperStatus.WON; mutableCells.filter { it.isMine }.forEach { it.state = MinesweeperCellState.REVEALED } }
    }

    fun toggleFlag(row: Int, column: Int) {
        val id = index(row, column) ?: return
        if (status == MinesweeperStatus.WON || status == MinesweeperStatus.LOST) return
        val cell = mutableCells[id]
        if (cell.state == MinesweeperCellState.REVEALED) return
        // Placing a flag also starts the game, and with it the clock.
        if (status == MinesweeperStatus.READY) status = MinesweeperStatus.PLAYING
        // Flags are not capped at the mine count, which is why remainingMines clamps at zero.
        cell.state = if (cell.state == MinesweeperCellState.FLAGGED) MinesweeperCellState.HIDDEN else MinesweeperCellState.FLAGGED
    }

    private fun hasRevealedSafeCell(): Boolean = mutableCells.any { !it.isMine && it.state == MinesweeperCellState.REVEALED }

    /**
     * Returning null outside the grid both rejects bad input and clips neighbor lists at the
     * edges.
     */
    private fun index(row: Int, column: Int): Int? = if (row in 0 until difficulty.rows && column in 0 until difficulty.rows) row * difficulty.rows + column else null

    /**
     * A corner cell yields 3 neighbors, an edge cell 5 and an interior cell 8.
     */
    private fun neighbors(id: Int): List<Int> {
        val row = mutableCells[id].row
        val column = mutableCells[id].column
        return buildList {
            for (rowShift in -1..1) for (columnShift in -1..1) {
                if (rowShift == 0 && columnShift == 0) continue
                index(row + rowShift, column + columnShift)?.let(::add)
            }
        }
    }

    /**
     * Mines keep a count of 0; this must run again whenever a mine moves.
     */
    private fun updateAdjacentMineCounts() { mutableCells.forEach { it.adjacentMines = if (it.isMine) 0 else neighbors(it.id).count { neighbor -> mutableCells[neighbor].isMine } } }

    /**
     * Breadth-first flood: each revealed cell with no adjacent mines queues its hidden safe
     * neighbors, so the area grows until it meets numbered cells, which are revealed but not
     * expanded.
     */
    private fun revealSafeArea(start: Int) {
        val queue = ArrayDeque<Int>().apply { add(start) }
        val visited = mutableSetOf<Int>()
        while (queue.isNotEmpty()) {
            val id = queue.removeFirst()
            // A cell can be queued by several neighbors before it is processed; the visited set
            // handles it once.
            if (!visited.add(id)) continue
            val cell = mutableCells[id]
            // Flagged cells stop the flood and stay flagged, even when they are safe.
            if (cell.state == MinesweeperCellState.FLAGGED || cell.isMine) continue
            cell.state = MinesweeperCellState.REVEALED
            if (cell.adjacentMines == 0) neighbors(id).filter { mutableCells[it].state == MinesweeperCellState.HIDDEN && !mutableCells[it].isMine }.forEach(queue::add)
        }
    }

    /**
     * Each cell starts hidden, mine-free and with a zero count until reset fills it in.
     */
    private data class MutableCell(val id: Int, val row: Int, val column: Int, var isMine: Boolean = false, var adjacentMines: Int = 0, var state: MinesweeperCellState = MinesweeperCellState.HIDDEN)
}
