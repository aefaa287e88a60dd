/*
 * Runs a Tetris round on a 20-row board of at least 10 columns, keeping locked cells in board
 * apart from the falling activePiece. The input methods and tick act only while status is PLAYING.
 * Each one tries a moved or rotated copy through isValid and either adopts it or, when a downward
 * move fails, locks the piece. Locking writes the piece into board, clears full rows, updates
 * score and level, then promotes nextPiece and draws a new one, ending the round as LOST if the
 * new piece does not fit. snapshot and kindAt merge board with activePiece for display, and start
 * must follow construction or reset before any move takes effect.
 */
package com.pellavel.saolei.domain

import kotlin.random.Random

class TetrisGame(
    val columns: Int = 10,
    private val random: Random = Random.Default,
) {
    /**
     * Width is forced to at least 10 columns, and board must exist before init calls reset because
     * actualColumns reads board[0].
     */
    private var board = Array(rows) { arrayOfNulls<TetrisPieceKind>(columns.coerceAtLeast(10)) }
    /**
     * Placeholder pieces; reset in init replaces both with random pieces.
     */
    var activePiece = TetrisPiece(TetrisPieceKind.T, rotation = 0, row = 0, column = 3)
        private set
    var nextPiece = TetrisPiece(TetrisPieceKind.O, rotation = 0, row = 0, column = 0)
        private set
    var status = TetrisStatus.READY
        private set
    var score = 0
        private set
    var clearedLines = 0
        private set
    var level = 1
        private set

    /**
     * Real board width, which differs from columns whenever columns is below 10.
     */
    val actualColumns: Int
        get() = board[0].size

    init {
        reset()
    }

    fun reset() {
        board = Array(rows) { arrayOfNulls<TetrisPieceKind>(actualColumns) }
        status = TetrisStatus.READY
        score = 0
        clearedLines = 0
        level = 1
        nextPiece = makePiece(randomKind())
        activePiece = makePiece(randomKind())
    }

    fun start() {
        if (status == TetrisStatus.READY) status = TetrisStatus.PLAYING
    }

    fun pauseOrResume() {
        status = when (status) {
            TetrisStatus.PLAYING -> TetrisStatus.PAUSED
            TetrisStatus.PAUSED -> TetrisStatus.PLAYING
            else -> status
        }
    }

    fun tick() {
        if (status != TetrisStatus.PLAYING) return
        if (!moveActivePiece(rowDelta = 1, columnDelta = 0)) {
            lockActivePiece()
        }
    }

    fun moveLeft() {
        if (status == TetrisStatus.PLAYING) moveActivePiece(rowDelta = 0, columnDelta = -1)
    }

    fun moveRight() {
        if (status == TetrisStatus.PLAYING) moveActivePiece(rowDelta = 0, columnDelta = 1)
    }

    fun rotate() {
        if (status != TetrisStatus.PLAYING) return
        // mod(4) keeps rotation in 0..3; if no nudge offset fits, activePiece stays unchanged.
        val rotated = activePiece.copy(rotation = (activePiece.rotation + 1).mod(4))
        // Try the rotation in place first, then nudged sideways.
        listOf(0, -1, 1, -2, 2).forEach { offset ->
            val candidate = rotated.copy(column = rotated.column + offset)
            if (isValid(candidate)) {
                activePiece = candidate
                return
            }
        }
    }

    fun softDrop() {
        if (status != TetrisStatus.PLAYING) return
        // Each row gained by a soft drop scores 1 point, and a blocked drop locks at once.
        if (moveActivePiece(rowDelta = 1, columnDelta = 0)) score += 1 else lockActivePiece()
    }

    fun hardDrop() {
        if (status != TetrisStatus.PLAYING) return
        var dropped = 0
        while (moveActivePiece(rowDelta = 1, columnDelta = 0)) dropped += 1
        // Scores two points per row fallen, so a 7-row drop adds 14, and then the piece locks
        // immediately.
        score += dropped * 2
        lockActivePiece()
    }

    fun snapshot(): TetrisSnapshot = TetrisSnapshot(
        cells = List(rows) { row -> List(actualColumns) { column -> kindAt(row, column) } },
        nextPieceKind = nextPiece.kind,
        status = status,
        score = score,
        clearedLines = clearedLines,
        level = level,
    )

    fun kindAt(row: Int, column: Int): TetrisPieceKind? {
        if (row !in 0 until rows || column !in 0 until actualColumns) return null
        // A locked cell wins over the active piece at the same position.
        board[row][column]?.let { return it }
        return if (activePiece.blocks.any { activePiece.row + it.row == row && activePiece.column + it.column == column }) {
            activePiece.kind
        } else {
            null
        }
    }

    private fun moveActivePiece(rowDelta: Int, columnDelta: Int): Boolean {
        val moved = activePiece.copy(
            row = activePiece.row + rowDelta,
            column = activePiece.column + columnDelta,
        )
        if (!isValid(moved)) return false
        activePiece = moved
        return true
    }

    private fun isValid(piece: TetrisPiece): Boolean = piece.blocks.all { block ->
        val row = piece.row + block.row
        val column = piece.column + block.column
        // The column range is checked before board is indexed; blocks above the top (row < 0)
        // pass, so only rows on the board are tested for collisions.
        column in 0 until actualColumns && row < rows && (row < 0 || board[row][column] == null)
    }

    private fun lockActivePiece() {
        activePiece.blocks.forEach { block ->
            val row = activePiece.row + block.row
            val column = activePiece.column + block.column
            // Blocks outside the board are not written.
            if (row in 0 until rows && column in 0 until actualColumns) {
                board[row][column] = activePiece.kind
            }
        }
        removeCompletedLines()
        activePiece = makePiece(nextPiece.kind)
        nextPiece = makePiece(randomKind())
        // Game over is detected only at spawn: if the promoted piece overlaps locked cells, status
        // becomes LOST.
        if (!isValid(activePiece)) status = TetrisStatus.LOST
    }

    private fun removeCompletedLines() {
        val completed = board.count { row -> row.all { it != null } }
        if (completed == 0) return
        val remaining = board.filterNot { row -> row.all { it != null } }
        // Full rows are dropped and the same number of empty rows are added on top; with two full
        // rows, rows 0 and 1 become empty and the other 18 shift down in order.
        board = Array(rows) { row ->
            if (row < completed) arrayOfNulls(actualColumns) else remaining[row - completed]
        }
        clearedLines += completed
        // Clearing 1, 2, 3 or 4 rows scores 100, 300, 500 or 800 times the level before it
        // updates, so two rows at level 3 add 900.
        score += listOf(0, 100, 300, 500, 800)[completed.coerceAtMost(4)] * level
        // The level rises by one for every 10 cleared lines and is capped at 10; 25 lines gives
        // level 3.
        level = (clearedLines / 10 + 1).coerceAtMost(10)
    }

    private fun makePiece(kind: TetrisPieceKind): TetrisPiece {
        val blank = TetrisPiece(kind, rotation = 0, row = 0, column = 0)
        return blank.copy(column = ((actualColumns - blank.width) / 2).coerceAtLeast(0))
    }

    /**
     * Draws uniformly from all kinds with the injected Random, so a seeded Random repeats the same
     * sequence.
     */
    private fun randomKind(): TetrisPieceKind = TetrisPieceKind.entries.random(random)

    companion object {
        // Board height, shared by board allocation, bounds checks and snapshot.
        const val rows = 20
    }
}
