/*
 * Plays minesweeper and sokoban from the home screen, using the view model only to find cells and
 * read move counts. The minesweeper test loses on a mine, restarts, tries a flag, the timer and
 * the mode button, and then wins by opening every hidden safe cell. The sokoban test covers swipe,
 * undo, an arrow and restart before solving the first level in one push. Each test ends with
 * exactly one success on the achievements screen.
 */
package com.pellavel.saolei

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeRight
import androidx.lifecycle.ViewModelProvider
import com.pellavel.saolei.domain.MinesweeperCellState
import com.pellavel.saolei.domain.MinesweeperStatus
import com.pellavel.saolei.ui.GameStoreViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Home → 扫雷 → 小小新手, played with taps, a long press and the mode button; home → 推箱子, a
 * swipe, undo and restart, then the first level solved with the arrow buttons.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class MinesweeperAndSokobanTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun boardIsLostOnAMineThenWonAndTheWinReachesTheAchievements() {
        app.onNodeWithTag("game_扫雷").performClick()
        app.onNodeWithTag("difficulty_STARTER").performClick()
        val store = ViewModelProvider(app.activity)[GameStoreViewModel::class.java]
        // Clicks a cell by its row and column tag.
        fun tap(row: Int, column: Int) = app.onNodeWithTag("mine_${row}_$column").performClick()

        // A numbered safe cell opens alone; a mine then loses and shows all five.
        store.minesweeper.cells.first { !it.isMine && it.adjacentMines > 0 }.let { tap(it.row, it.column) }
        store.minesweeper.cells.first { it.isMine }.let { tap(it.row, it.column) }
        app.onNodeWithText("哎呀，踩到地雷了").assertExists()
        app.onAllNodesWithText("💣").assertCountEquals(5)

        app.onNodeWithText("重新开始").performClick()
        // In the default mode a long press places a flag; the counter drops from five mines to 4.
        app.onNodeWithTag("mine_0_0").performTouchInput { longClick() }
        app.onNodeWithText("⚑").assertExists()
        app.onNodeWithText("4").assertExists()
        // Two seconds of Compose clock show as 00:02 on the timer.
        app.mainClock.advanceTimeBy(2_000)
        app.onNodeWithText("00:02").assertExists()
        // The button's label names the mode in force; pressing it switches to flagging, so the
        // next tap on (0, 0) takes the flag off instead of opening the cell.
        app.onNodeWithText("👆 翻开模式").performClick()
        tap(0, 0)
        app.onAllNodesWithText("⚑").assertCountEquals(0)
        // Switches back, so the taps below open cells.
        app.onNodeWithText("🚩 插旗模式").performClick()

        // The first tap is safe even on a mine.
        store.minesweeper.cells.first { it.isMine }.let { tap(it.row, it.column) }
        assertNotEquals(MinesweeperStatus.LOST, store.minesweeper.status)
        // Cells are read again on each pass because an opening may uncover more cells than the one
        // tapped; the loop stops once the status leaves PLAYING.
        while (store.minesweeper.status == MinesweeperStatus.PLAYING) {
            store.minesweeper.cells.first { !it.isMine && it.state == MinesweeperCellState.HIDDEN }.let { tap(it.row, it.column) }
        }
        app.onNodeWithText("太棒了，你赢啦！").assertExists()
        app.onNodeWithTag("back_button").performClick()
        app.onNodeWithTag("achievements_button").performClick()
        // The earlier loss adds no success, so one label means one win.
        app.onAllNodesWithText("成功 1 次").assertCountEquals(1)
    }

    @Test
    fun firstLevelIsSolvedAndTheSecondOpens() {
        app.onNodeWithTag("game_推箱子").performClick()
        val store = ViewModelProvider(app.activity)[GameStoreViewModel::class.java]
        // One swipe is one step of the worker, so moves reads 1.
        app.onNodeWithTag("sokoban_board").performTouchInput { swipeRight() }
        assertEquals(1, store.sokobanState.moves)
        app.onNodeWithTag("sokoban_undo").performClick()
        assertEquals(0, store.sokobanState.moves)
        // The left arrow adds a move that restart then clears back to 0.
        app.onNodeWithTag("sokoban_left").performClick()
        app.onNodeWithTag("sokoban_restart").performClick()
        assertEquals(0, store.sokobanState.moves)

        // The worker stands below the box, which stands below its goal.
        app.onNodeWithTag("sokoban_up").performClick()
        app.onNodeWithText("太棒了，全部到位！").assertExists()
        // The next-level button leads to level 2, whose title is checked below.
        app.onNodeWithTag("sokoban_next_level").performClick()
        app.onNodeWithText("第 2 关 · 并排入库").assertExists()

        app.onNodeWithTag("back_button").performClick()
        app.onNodeWithTag("achievements_button").performClick()
        app.onAllNodesWithText("成功 1 次").assertCountEquals(1)
    }
}
