/*
 * Plays Texas hold'em on a narrow 411 dp screen, where the game tile must be scrolled into view.
 * Every tap waits until the bot's thinking text is gone. Figures are read by taking the text that
 * follows a label among all the text nodes. One match is played through folding, an all-in and
 * restarting. After a call it is left, another level is opened, and the saved match comes back
 * unchanged from the picker.
 */
package com.pellavel.saolei

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Texas hold'em as a user plays it from the home screen. The bot's cards are random, so each step
 * accepts either way a hand can go.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class PokerTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * Collects every text in the unmerged tree, in tree order, leaving out the per-hand change
     * summary so that later screens can be compared whole.
     */
    private fun texts() = composeRule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { node -> node.config[SemanticsProperties.Text].map { it.text } }
        .filterNot { it.startsWith("本局变化") }

    /**
     * The value sits in the next text node after its label.
     */
    private fun stat(label: String) = texts().let { it[it.indexOf(label) + 1] }

    private fun has(tag: String) = composeRule.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty()

    private fun tap(tag: String) {
        composeRule.onNodeWithTag(tag).performClick()
        // The wait ends when no node shows the thinking text, allowing up to 20 s for the bot.
        composeRule.waitUntil(20_000) { composeRule.onAllNodesWithText("机器人正在计算胜率…").fetchSemanticsNodes().isEmpty() }
    }

    private fun openPicker() {
        // The home list scrolls, and on this width the tile may start outside the screen.
        composeRule.onNode(hasScrollToNodeAction()).performScrollToNode(hasTestTag("game_德州扑克"))
        tap("game_德州扑克")
    }

    private fun openPoker(level: String) {
        openPicker()
        tap("difficulty_$level")
    }

    @Test
    fun handsAreBetToShowdownAndTheMatchResumesFromThePicker() {
        openPoker("CASUAL")
        // These are the opening figures: 990 chips, a pot of 30 and hand 1.
        assertEquals(listOf("990", "30", "1"), listOf(stat("你的筹码"), stat("底池"), stat("局数")))
        composeRule.onNodeWithText("跟注 10").assertExists()

        tap("poker_half_pot")
        // A half-pot bet must take chips from the player.
        assertNotEquals("990", stat("你的筹码"))
        // Check or call until the hand is decided.
        repeat(12) { if (has("poker_call")) tap("poker_call") }
        assertTrue(has("poker_next"))
        // The hand count moves on only when the next hand starts.
        assertEquals("1", stat("局数"))

        tap("poker_next")
        assertEquals("2", stat("局数"))
        tap("poker_fold")
        composeRule.onNodeWithText("你弃牌了：主动放弃本局，机器人获胜").assertExists()
        tap("poker_next")

        // The first all-in opens the amount chooser; cancelling must bring back the call button.
        tap("poker_all_in")
        tap("poker_bet_cancel")
        assertTrue(has("poker_call"))
        tap("poker_all_in")
        composeRule.onNodeWithText("选择 All in 金额").assertExists()
        tap("poker_bet_confirm")
        // An all-in either leaves the match going or ends it, so both outcomes are accepted.
        assertTrue(has("poker_next") || has("poker_reset"))
        // Reset and restart must both give back the opening figures checked below.
        tap(if (has("poker_reset")) "poker_reset" else "poker_restart")
        assertEquals(listOf("990", "30", "1"), listOf(stat("你的筹码"), stat("底池"), stat("局数")))

        tap("poker_call")
        val played = texts()
        // The call of 10 takes 990 down to 980.
        assertEquals("980", stat("你的筹码"))
        // Another level replaces the game in memory, so coming back loads the saved match.
        tap("back_button")
        // SMART opens its own match at hand 1 rather than the CASUAL one.
        openPoker("SMART")
        assertEquals("1", stat("局数"))
        tap("back_button")
        openPicker()
        // Both CASUAL and SMART are now marked as games to continue.
        assertEquals(2, composeRule.onAllNodesWithText("继续上局").fetchSemanticsNodes().size)
        tap("difficulty_CASUAL")
        // Every text, apart from the filtered summary, must match the CASUAL screen as it was
        // left.
        assertEquals(played, texts())
    }
}
