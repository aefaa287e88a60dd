/*
 * Plays gomoku by launching MainActivity through ActivityScenario under an empty compose rule, so
 * one test can close a run and start another. The view model is captured in onActivity and read
 * directly for revision, snapshots and status. place presses a point, checks the magnifier,
 * releases, and waits until the revision has risen by two. The two shared helpers, openBoardGame
 * and openMinesweeperAndReturn, are also used by the chess test.
 */
package com.pellavel.saolei

import android.content.Context
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pellavel.saolei.domain.GomokuDifficulty
import com.pellavel.saolei.domain.GomokuGameState
import com.pellavel.saolei.domain.GomokuPosition
import com.pellavel.saolei.domain.GomokuStatus
import com.pellavel.saolei.domain.GomokuStone
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.PersonalAchievementStore
import com.pellavel.saolei.ui.SavedGameStore
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Gomoku as a user plays it from the home screen: stones are placed by a press and release on the
 * board, the bot answers, and a game left is offered and resumed in the next run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class GomokuTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    /**
     * An empty rule launches no activity; each test launches and closes its own runs through
     * openBoardGame.
     */
    @get:Rule(order = 1)
    val app = createEmptyComposeRule()

    /**
     * Set by open; reading it before open is called throws.
     */
    private lateinit var store: GameStoreViewModel

    /**
     * Returns only the scenario; the view model goes into store as a side effect.
     */
    private fun open(difficulty: GomokuDifficulty, saved: Boolean) =
        app.openBoardGame("五子棋", difficulty.name, saved).also { store = it.second }.first

    /** Presses on a point, sees the magnifier, releases, then waits for the bot's answer. */
    private fun place(row: Int, column: Int) {
        // Idles first so that the baseline revision already includes work left from the previous
        // step.
        app.waitForIdle()
        // The player's move and the bot's answer each bump the revision once.
        val answered = store.revision + 2
        val point = app.onNodeWithTag("gomoku_${row}_$column")
        point.performTouchInput { down(center) }
        // The magnifier is checked between press and release, while the finger is still down.
        app.onNodeWithTag("gomoku_magnifier").assertExists()
        point.performTouchInput { up() }
        // Each check moves the main looper on by 100 ms, because the bot's answer is delivered
        // through it; the wait gives up after 10 s.
        app.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            store.revision >= answered
        }
    }

    @Test
    fun botAnswersAndTheGameResumesInTheNextRun() {
        val scenario = open(GomokuDifficulty.BEGINNER, saved = false)
        // These are three corners; three player stones and three bot answers give the 6 moves
        // below.
        listOf(0 to 0, 0 to 14, 14 to 0).forEach { (row, column) -> place(row, column) }
        val before = store.gomoku.snapshot()
        assertEquals(6, before.moveCount)
        // (14, 0) was the player's last stone, so the bot has not played over it.
        assertEquals(GomokuStone.PLAYER, store.gomoku.stoneAt(14, 0))
        app.onNodeWithTag("back_button").performClick()
        scenario.close()

        // saved = true also asserts that the picker marks BEGINNER as having a game to continue.
        val next = open(GomokuDifficulty.BEGINNER, saved = true)
        app.waitForIdle()
        assertEquals(before, store.gomoku.snapshot())
        // One more player move and bot answer take the count from 6 to 8.
        place(14, 14)
        assertEquals(8, store.gomoku.moveCount)
        next.close()
    }

    @Test
    fun aBotMoveCancelledByAnotherGameIsPlayedOnReturn() {
        val scenario = open(GomokuDifficulty.BEGINNER, saved = false)
        // Straight after a plain click the status is still BOT_THINKING, so the answer is not yet
        // played when leaving.
        app.onNodeWithTag("gomoku_7_7").performClick()
        assertEquals(GomokuStatus.BOT_THINKING, store.gomoku.status)
        app.openMinesweeperAndReturn("五子棋", GomokuDifficulty.BEGINNER.name)
        app.waitUntil(10_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            store.gomoku.status == GomokuStatus.PLAYER_TURN
        }
        // 2 is the player's stone plus the bot answer played after the return.
        assertEquals(2, store.gomoku.moveCount)
        scenario.close()
    }

    @Test
    fun fiveInARowWinsAndRecordsSuccess() {
        // 225 = 15 × 15 points, indexed as row * 15 + column.
        val board = MutableList(225) { GomokuStone.EMPTY }
        (3..6).forEach { board[7 * 15 + it] = GomokuStone.PLAYER; board[9 * 15 + it] = GomokuStone.BOT }
        // The 8 matches the four stones on each side, and (9, 6) is the bot's stone at the end of
        // its row.
        val state = GomokuGameState(board, GomokuStatus.PLAYER_TURN, GomokuPosition(9, 6), emptySet(), 8)
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The state is written straight to the store that the picker reads, so the game opens one
        // move from a win.
        SavedGameStore(context).saveGomoku(GomokuDifficulty.TACTICIAN, state)
        val scenario = open(GomokuDifficulty.TACTICIAN, saved = true)
        // (7, 7) extends the player's stones at columns 3 to 6 into five in a row.
        app.onNodeWithTag("gomoku_7_7").performClick()
        app.onNodeWithText("恭喜，你赢啦！").assertExists()
        // A new PersonalAchievementStore on the same context reads back the stats the win
        // recorded.
        val stat = PersonalAchievementStore(context).snapshot().levelStats
            .single { it.level.gameKey == "gomoku" && it.level.levelKey == "TACTICIAN" }
        assertEquals(1, stat.successCount)
        // A won game no longer counts as a saved game for that difficulty.
        assertFalse(store.hasSavedGomoku(GomokuDifficulty.TACTICIAN))
        scenario.close()
    }
}

/** Starts a run, opens a game's picker, checks whether it marks a saved game and opens the difficulty. */
internal fun ComposeTestRule.openBoardGame(game: String, difficulty: String, saved: Boolean): Pair<ActivityScenario<MainActivity>, GameStoreViewModel> {
    val scenario = ActivityScenario.launch(MainActivity::class.java)
    lateinit var store: GameStoreViewModel
    // onActivity runs on the main thread; the provider returns the view model scoped to that
    // activity.
    scenario.onActivity { store = ViewModelProvider(it)[GameStoreViewModel::class.java] }
    onNodeWithTag("game_$game").performClick()
    val tag = hasTestTag("difficulty_$difficulty")
    // The difficulty node carries the continue label only when a saved game exists; saved picks
    // which of the two is asserted.
    onNode(tag and hasText("继续上局", substring = true)).apply { if (saved) assertExists() else assertDoesNotExist() }
    onNode(tag).performClick()
    return scenario to store
}

/** Leaves a board game for a new minesweeper board, which cancels every pending bot move, and opens it again. */
internal fun ComposeTestRule.openMinesweeperAndReturn(game: String, difficulty: String) {
    // Starting a minesweeper board at EXPLORER and backing out again leads to the same game and
    // difficulty tags that opened the board game.
    onNodeWithTag("back_button").performClick()
    onNodeWithTag("game_扫雷").performClick()
    onNodeWithTag("difficulty_EXPLORER").performClick()
    onNodeWithTag("back_button").performClick()
    onNodeWithTag("game_$game").performClick()
    onNodeWithTag("difficulty_$difficulty").performClick()
}
