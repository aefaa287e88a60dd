/*
 * Plays memory from the home screen through the difficulty, theme and start tags. Each difficulty,
 * paired with a theme, is opened and checked for exactly 2 × pairs cards. A BEGINNER board is then
 * cleared pair by pair using the card pairIds read from the view model. The win is checked on the
 * achievements screen, and restart must turn every card back face down.
 */
package com.pellavel.saolei

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.pellavel.saolei.domain.MemoryDifficulty
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.games.MemoryTheme
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Memory as a user plays it from the home screen: each difficulty and theme opens its board, a
 * BEGINNER board is cleared pair by pair after a mismatch turns back down, the win reaches the
 * achievements screen, and restart deals again.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class MemoryTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Checks the title line, which joins the difficulty title with the theme subtitle, to confirm
     * both choices reached the board.
     */
    private fun open(difficulty: MemoryDifficulty, theme: MemoryTheme) {
        app.onNodeWithTag("game_记忆翻牌").performClick()
        app.onNodeWithTag("memory_difficulty_${difficulty.name}").performClick()
        app.onNodeWithTag("memory_theme_${theme.name}").performClick()
        app.onNodeWithTag("memory_start").performClick()
        app.onNodeWithText("${difficulty.title} · ${theme.subtitle}").assertExists()
    }

    private fun card(index: Int) = app.onNodeWithTag("memory_card_$index")

    @Test
    fun playsMemoryFromHome() {
        val store = ViewModelProvider(app.activity)[GameStoreViewModel::class.java]
        // zip gives each difficulty one theme and stops at the shorter list.
        MemoryDifficulty.entries.zip(MemoryTheme.entries).forEach { (difficulty, theme) ->
            open(difficulty, theme)
            // Cards are indexed from 0, so 2 × pairs - 1 is the last card and 2 × pairs must not
            // exist.
            card(2 * difficulty.pairs - 1).assertExists()
            app.onNodeWithTag("memory_card_${2 * difficulty.pairs}").assertDoesNotExist()
            card(0).performClick()
            // Turning the first card removes the hint saying the timer waits for it.
            app.onNodeWithText("翻开第一张牌后开始计时").assertDoesNotExist()
            app.onNodeWithTag("back_button").performClick()
        }

        open(MemoryDifficulty.BEGINNER, MemoryTheme.CARDS)
        // Read once after the deal; the ids and pairIds are used for every later tap.
        val cards = store.memory.cards
        // The first card whose pair differs from card 0 gives a sure mismatch.
        val other = cards.first { it.pairId != cards[0].pairId }.id
        card(0).performClick()
        card(other).performClick()
        app.onNodeWithText("不是一对").assertExists()
        // One second of virtual time turns the mismatched pair back down.
        app.mainClock.advanceTimeBy(1_000)
        card(0).assertTextContains("?")
        card(other).assertTextContains("?")

        // BEGINNER has three pairs; matched runs from 0 to 2, so the counter reads 1 / 3, then 2 /
        // 3, then 3 / 3.
        cards.groupBy { it.pairId }.values.forEachIndexed { matched, pair ->
            pair.forEach { card(it.id).performClick() }
            app.onNodeWithText("${matched + 1} / 3").assertExists()
        }
        app.onNodeWithText("全部配对成功").assertExists()
        // 4 moves = the one mismatch plus three matched pairs, so one move counts for each pair of
        // cards turned.
        assertEquals(4, store.memory.moves)

        app.onNodeWithTag("memory_restart_icon").performClick()
        app.onNodeWithText("准备开始").assertExists()
        app.onNodeWithText("0 / 3").assertExists()
        // 6 is three pairs of cards, all face down again.
        assertEquals(6, app.onAllNodesWithText("?").fetchSemanticsNodes().size)

        app.onNodeWithTag("back_button").performClick()
        app.onNodeWithTag("achievements_button").performClick()
        app.onNodeWithText("记忆翻牌 · 轻松练习").assertExists()
        // Exactly one success label means the other difficulties opened above recorded no success.
        assertEquals(1, app.onAllNodesWithText("成功 1 次").fetchSemanticsNodes().size)
    }
}
