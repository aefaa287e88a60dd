/*
 * Plays the Tetris screen through its own buttons and checks each step against the state in the
 * activity's GameStoreViewModel. The compose clock moves only when the code advances it, so the
 * timer-driven fall happens only then. After the pause, resume and soft-drop checks, a loop asks
 * bestPlacement where each piece should go, then taps rotate, shift and hard drop until a row
 * clears.
 */
package com.pellavel.saolei

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.pellavel.saolei.domain.TetrisPiece
import com.pellavel.saolei.domain.TetrisStatus
import com.pellavel.saolei.ui.GameStoreViewModel
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home → 俄罗斯方块: the timer drops the piece, pause holds it, and the buttons clear a row. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class TetrisTest {
    /**
     * Order 0 makes this the outer rule, so it is applied before the order 1 rule launches
     * MainActivity.
     */
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun piecesFallMoveRotateDropAndClearARow() {
        app.onNodeWithTag("game_俄罗斯方块").performClick()
        val store = ViewModelProvider(app.activity)[GameStoreViewModel::class.java]
        // The game starts on entry.
        repeat(60) { if (store.tetrisState.status == TetrisStatus.READY) app.mainClock.advanceTimeByFrame() }
        // Up to 60 frames are advanced while the status is READY; if it is still READY after them,
        // this check fails.
        assertEquals(TetrisStatus.PLAYING, store.tetrisState.status)
        app.onNodeWithText("暂停").performClick()
        val row = store.tetris.activePiece.row
        // While the game is paused, two seconds of clock time must leave the active piece on the
        // same row.
        app.mainClock.advanceTimeBy(2_000)
        assertEquals(row, store.tetris.activePiece.row)
        app.onNodeWithText("继续").performClick()
        // After resuming, 700 ms must move the piece down at least one row.
        app.mainClock.advanceTimeBy(700)
        assertTrue(store.tetris.activePiece.row > row)
        val score = store.tetrisState.score
        app.onNodeWithText("↓ 软降").performClick()
        assertEquals(score + 1, store.tetrisState.score)

        // The loop also stops when the status leaves PLAYING, so a stack that tops out ends it and
        // the next check fails rather than looping forever.
        while (store.tetrisState.clearedLines == 0 && store.tetrisState.status == TetrisStatus.PLAYING) {
            val (turns, column) = bestPlacement(store.tetris.activePiece, store.tetrisState.cells)
            repeat(turns) { app.onNodeWithText("↻ 旋转").performClick() }
            // The column is read after the rotations, so the shift counts from wherever rotating
            // left the piece.
            val shift = column - store.tetris.activePiece.column
            repeat(abs(shift)) { app.onNodeWithText(if (shift < 0) "← 左" else "右 →").performClick() }
            app.onNodeWithText("⤓ 硬降").performClick()
        }
        assertTrue(store.tetrisState.clearedLines > 0)
        assertTrue(store.tetrisState.score >= 100)
        app.onNodeWithText("重新开始").performClick()
        assertEquals(0, store.tetrisState.score)
        app.onNodeWithTag("back_button").performClick()
        app.onNodeWithTag("achievements_button").performClick()
        app.onNodeWithText("1 / 10 级").assertExists()
    }

    /** Turns and column that leave the fewest holes and the lowest, flattest stack. */
    private fun bestPlacement(piece: TetrisPiece, cells: List<List<Any?>>): Pair<Int, Int> {
        // The snapshot's cells include the falling piece, so its absolute cells are left out of
        // the filled grid.
        val own = piece.blocks.map { (piece.row + it.row) to (piece.column + it.column) }
        val filled = cells.mapIndexed { r, line -> line.mapIndexed { c, kind -> kind != null && (r to c) !in own } }
        // Blocks must lie in columns 0..9 and above row 20; a negative row is above the board and
        // always allowed.
        fun fits(p: TetrisPiece) = p.blocks.all { val r = p.row + it.row; val c = p.column + it.column; c in 0..9 && r < 20 && (r < 0 || !filled[r][c]) }
        // There are 4 rotations times origin columns -2..9, 48 candidates; origins below 0 can
        // still keep every block on the board.
        return (0..3).flatMap { turns -> (-2..9).map { turns to it } }.mapNotNull { (turns, column) ->
            var p = piece.copy(rotation = piece.rotation + turns, column = column)
            if (!fits(p)) return@mapNotNull null
            while (fits(p.copy(row = p.row + 1))) p = p.copy(row = p.row + 1)
            val grid = filled.map { it.toMutableList() }
            p.blocks.forEach { if (p.row + it.row >= 0) grid[p.row + it.row][p.column + it.column] = true }
            // Height is 20 minus the first filled row: if a column's top block is at row 17, its
            // height is 3, and an empty column has height 0.
            val heights = (0..9).map { c -> 20 - ((0 until 20).firstOrNull { grid[it][c] } ?: 20) }
            val holes = (0..9).sumOf { c -> (20 - heights[c] until 20).count { !grid[it][c] } }
            val lines = grid.count { line -> line.all { it } }
            val bumps = heights.zipWithNext { a, b -> abs(a - b) }.sum()
            // Full rows add to the score, and total height, holes and bumpiness subtract from it;
            // maxBy keeps the first of equal scores and throws if nothing fits.
            Triple(turns, column, 0.76 * lines - 0.51 * heights.sum() - 0.36 * holes - 0.18 * bumps)
        }.maxBy { it.third }.let { it.first to it.second }
    }
}
