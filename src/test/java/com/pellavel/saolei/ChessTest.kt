package com.pellavel.saolei

import android.content.Context
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ApplicationProvider
import com.pellavel.saolei.domain.ChessStatus
import com.pellavel.saolei.ui.GameStoreViewModel
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * Chess as a user plays it from the home screen: a piece is tapped and then its target, the bot
 * answers, a move pair is taken back, and a game left is offered and resumed in the next run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class ChessTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createEmptyComposeRule()

    private lateinit var store: GameStoreViewModel

    private fun open(difficulty: String, saved: Boolean) =
        app.openBoardGame("国际象棋", difficulty, saved).also { store = it.second }.first

    /** Taps each square in turn on the board, then waits for the bot's answer. */
    private fun move(vararg squares: Pair<Int, Int>) {
        app.waitForIdle()
        // The player's move and the bot's answer each bump the revision once.
        val answered = store.revision + 2
        squares.forEach { (row, column) -> tap(row, column) }
        app.waitUntil(60_000) {
            // The paused main looper runs delayed work only when its clock moves, so each poll
            // moves it 100 ms for the bot's result to arrive.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            store.revision >= answered
        }
    }

    private fun tap(row: Int, column: Int) = app.onNodeWithTag("chess_board").performTouchInput {
        // Taps the centre of a square on the 8×8 board, row 0 at the top; (6, 4) lands at 4.5/8 of
        // the width and 6.5/8 of the height.
        click(Offset(width * (column + 0.5f) / 8, height * (row + 0.5f) / 8))
    }

    @Test
    fun botAnswersUndoTakesBackAPairAndTheGameResumesInTheNextRun() {
        val scenario = open("BEGINNER", saved = false)
        move(6 to 4, 4 to 4)
        // Two moves: the player's and the bot's answer.
        assertEquals(2, store.chess.moveCount)
        val afterFirstPair = store.chess.snapshotState()
        move(6 to 3, 5 to 3)
        assertEquals(4, store.chess.moveCount)
        // Undo takes back the bot's reply and the player's move, returning to the position after
        // the first pair.
        app.onNodeWithText("撤销一步").performClick()
        assertEquals(afterFirstPair, store.chess.snapshotState())
        // The game is left through the back arrow before the run ends, and the next run must offer
        // it as saved.
        app.onNodeWithTag("back_button").performClick()
        scenario.close()

        val next = open("BEGINNER", saved = true)
        app.waitForIdle()
        assertEquals(afterFirstPair, store.chess.snapshotState())
        next.close()
    }

    @Test
    fun aBotMoveCancelledByAnotherGameIsPlayedOnReturn() {
        val scenario = open("BEGINNER", saved = false)
        tap(6, 4)
        tap(4, 4)
        // Checked before the looper runs, so the bot's answer is still pending when the other game
        // is opened.
        assertEquals(ChessStatus.BOT_THINKING, store.chess.status)
        app.openMinesweeperAndReturn("国际象棋", "BEGINNER")
        app.waitUntil(60_000) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            store.chess.status == ChessStatus.PLAYER_TURN
        }
        // Two moves in all: the player's and the one bot answer played after returning.
        assertEquals(2, store.chess.moveCount)
        scenario.close()
    }

    @Test
    fun stockfishFallsBackToTheBuiltInBotWithoutDownloading() {
        val scenario = open("STOCKFISH", saved = false)
        move(6 to 4, 4 to 4)
        assertEquals(2, store.chess.moveCount)
        assertEquals(ChessStatus.PLAYER_TURN, store.chess.status)
        // The built-in bot still produced an answer.
        assertTrue(store.chess.lastBotMove != null)
        // The engine fails on its missing native library before it fetches any network file.
        assertTrue(ApplicationProvider.getApplicationContext<Context>().filesDir.list().orEmpty().none { it.startsWith("nn-") })
        scenario.close()
    }
}
