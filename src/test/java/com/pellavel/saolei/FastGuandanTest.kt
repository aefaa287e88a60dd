package com.pellavel.saolei

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.pellavel.saolei.domain.FastGuandanDifficulty
import com.pellavel.saolei.domain.FastGuandanStatus
import com.pellavel.saolei.ui.GameStoreViewModel
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/**
 * 极速掼蛋 from the home screen. The view model's pauses run on the main looper's virtual clock and
 * the screen's one-second timer on the Compose clock; the AI thinks on a worker thread, so each step
 * waits until its result is back on the main thread.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class FastGuandanTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    // Fetched once: each read of app.activity idles the main looper, which could move the game on
    // between two reads of the state.
    private val store by lazy { ViewModelProvider(app.activity)[GameStoreViewModel::class.java] }
    /**
     * Read afresh on every use, so each check sees the latest state.
     */
    private val state get() = store.fastGuandanState
    private val over get() = state.status != FastGuandanStatus.PLAYING

    private fun shown(text: String) = app.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** Moves the looper's clock on in steps until [done]; returns the seats seen to act, in order. */
    private fun playUntil(stepMs: Long = 250, done: () -> Boolean): List<Int> {
        // Starts with the seat to act now; a seat is added only when the turn changes, so repeats
        // in a row are not recorded.
        val seats = mutableListOf(state.currentSeat)
        app.waitUntil(timeoutMillis = 300_000) {
            // Moves the looper's clock so the view model's pauses elapse and the worker's results
            // are delivered.
            ShadowLooper.idleMainLooper(stepMs, TimeUnit.MILLISECONDS)
            if (state.currentSeat != seats.last()) seats += state.currentSeat
            done()
        }
        return seats
    }

    /**
     * The player may act only at seat 0 once the AI is idle; a finished game also ends the wait,
     * so no loop waits on a game that cannot move.
     */
    private fun playerToAct() = over || (state.currentSeat == 0 && !store.fastGuandanBusy)

    @Test
    fun gameIsPlayedThroughFromTheHomeScreen() {
        app.onNodeWithText("极速掼蛋").performClick()
        // The timer starts at three minutes, and one second on the Compose clock shows 02:59.
        app.onNodeWithText("03:00").assertExists()
        app.mainClock.advanceTimeBy(1_000)
        app.onNodeWithText("02:59").assertExists()

        val card = state.playerCards.first().id
        app.onNodeWithTag("guandan_card_$card").performClick()
        assertEquals(setOf(card), state.selectedCardIds)
        app.onNodeWithTag("guandan_play").assertIsEnabled()
        app.onNodeWithTag("guandan_card_$card").performClick()
        app.onNodeWithTag("guandan_play").assertIsNotEnabled()
        app.onNodeWithTag("guandan_hint").performClick()
        // On this opening lead the hint offers the same single card that was tapped above.
        assertEquals(setOf(card), state.hintedCardIds)
        app.onNodeWithTag("guandan_play").assertIsEnabled().performClick()
        app.onNodeWithText("轮到小王").assertExists()
        // Thirteen cards are dealt, so one played leaves 12.
        assertEquals(12, state.playerCards.size)
        // After the player, seats 1, 2 and 3 act in turn before seat 0 comes round again.
        assertEquals(listOf(1, 2, 3, 0), playUntil(done = ::playerToAct))

        // Plays on with hints; passes once by hand, then waits out one auto-pass.
        var passed = false
        var autoPassed = false
        while (!(passed && autoPassed)) {
            if (over) {
                app.onNodeWithTag("guandan_restart").performClick()
                assertEquals(13, state.playerCards.size)
            } else if (shown("稍后自动不要") && passed) {
                // 2.7 s of looper time lets the auto-pass countdown run out and hand the turn back
                // to the player.
                ShadowLooper.idleMainLooper(2_700, TimeUnit.MILLISECONDS)
                app.onNodeWithText("轮到我").assertExists()
                playUntil { state.currentSeat != 0 }
                autoPassed = true
            } else if (state.canPass && !passed) {
                app.onNodeWithTag("guandan_pass").performClick()
                assertNotEquals(0, state.currentSeat)
                passed = true
            } else {
                app.onNodeWithTag("guandan_hint").performClick()
                app.onNodeWithTag("guandan_play").performClick()
            }
            playUntil(done = ::playerToAct)
        }

        // At 00:00 the AI takes the player's seat and plays the game to its end.
        if (over) app.onNodeWithTag("guandan_restart").performClick()
        // 180 s on the Compose clock runs the three-minute timer down to 00:00.
        app.mainClock.advanceTimeBy(180_000)
        assertTrue(shown("自动托管"))
        // Larger steps, because the AI now plays every seat to the end.
        playUntil(1_000) { over }
        assertTrue(shown("获胜") && shown("已出完"))

        app.onNodeWithTag("guandan_restart").performClick()
        // A restart deals 13 cards again and turns auto-play off; 179 allows for one tick of the
        // timer.
        assertTrue(state.remainingSeconds >= 179 && !state.isAutoPlay && state.playerCards.size == 13)
        app.onNodeWithText("轮到我").assertExists()

        app.onNodeWithTag("guandan_settings").performClick()
        app.onNodeWithText("牌局设置").assertExists()
        app.onNodeWithTag("guandan_difficulty_EXPERT").performClick()
        assertEquals(FastGuandanDifficulty.EXPERT, state.difficulty)
        app.onNodeWithText("高手 · 竖屏极速局").assertExists()
    }
}
