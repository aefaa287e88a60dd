package com.pellavel.saolei

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.domain.TwentyFourOperation
import com.pellavel.saolei.ui.GameStoreViewModel
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Home → 算 24 点, played through the screen's own controls: the narrow screen runs the screen's
 * own handlers, a screen 700dp or wider runs TwentyFourBoxContent's.
 */
@RunWith(RobolectricTestRunner::class)
class TwentyFourTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    /**
     * Looked up again on every use, so it always reads the activity's current view model.
     */
    private val game: TwentyFourGame
        get() = ViewModelProvider(app.activity)[GameStoreViewModel::class.java].twentyFour
    /**
     * The number the test believes is selected, so merge() does not tap it a second time.
     */
    private var selected: Int? = null

    @Test
    @Config(qualifiers = "w400dp-h2400dp")
    fun narrowScreenPlaysToTheAchievementsScreen() = play("⚠ 除数不能为 0，请重新选择运算和数字", rulesBesideNumbers = false)

    @Test
    @Config(qualifiers = "w900dp-h1400dp")
    fun wideScreenPlaysSideBySide() = play("⚠ 除数不能为 0，请重新选择数字", rulesBesideNumbers = true)

    private fun play(divideByZeroMessage: String, rulesBesideNumbers: Boolean) {
        tap("game_算 24 点")
        val rules = app.onNodeWithText("☰ 玩法").fetchSemanticsNode().boundsInRoot
        // On the wide layout the rules button lies right of the fourth number; on the narrow one
        // it does not.
        assertEquals(rulesBesideNumbers, rules.left > app.onNodeWithTag("twenty_four_item_3").fetchSemanticsNode().boundsInRoot.right)
        // ÷ 0: merge the dealt numbers up to a zero (dealing again until a hand has one), divide by it.
        val hasZero = { game: TwentyFourGame -> game.items.size > 1 && game.items.any { it.value.isZero } }
        // Deals again until some sequence of merges reaches a zero.
        while (stepsTo(hasZero) == null) app.onNodeWithText("↻ 换一题").performClick()
        merge(stepsTo(hasZero)!!)
        val zero = game.items.indexOfFirst { it.value.isZero }
        // The zero is the divisor; the dividend is any other index.
        merge(listOf(Triple(TwentyFourOperation.DIVIDE, if (zero == 0) 1 else 0, zero)))
        app.onNodeWithText(divideByZeroMessage).assertIsDisplayed()
        // Every merge is undone, back to the four dealt numbers.
        undoAll()
        // A wrong finish opens the answer through the 💡 button.
        merge(stepsTo { it.isComplete && !it.isCorrect }!!)
        tap("twenty_four_show_answer")
        app.onNodeWithText("推荐算法").assertIsDisplayed()
        app.onNodeWithTag("twenty_four_answer_dialog").assert(hasAnyDescendant(hasText(game.answer)))
        tap("twenty_four_answer_dismiss")
        undoAll()
        merge(stepsTo { it.isCorrect }!!)
        app.onNodeWithText("太棒了，正好是 24！").assertIsDisplayed()
        // Built before dealing again, while the solved hand and its expression are still on
        // screen.
        val record = "${game.initialNumbers.joinToString(" ")}  →  ${game.items.single().expression} = 24"
        app.onNodeWithText("↻ 换一题").performClick()
        assertEquals(4, game.items.size)
        app.onNodeWithText("准备开始计算").assertIsDisplayed()
        tap("back_button")
        tap("achievements_button")
        app.onNodeWithText(record).assertExists()
    }

    /** Merges (operation, first index, second index) as a player taps them. */
    private fun merge(steps: List<Triple<TwentyFourOperation, Int, Int>>) = steps.forEach { (operation, first, second) ->
        val before = game.items.size
        if (selected != first) tap("twenty_four_item_$first")
        tap("twenty_four_${operation.name.lowercase()}")
        tap("twenty_four_item_$second")
        // A merged result stays selected; a refused division keeps the first number selected.
        selected = if (game.items.size < before) minOf(first, second) else first
    }

    private fun undoAll() {
        while (game.canUndo) app.onNodeWithText("↶ 回退一步").performClick()
        assertEquals(4, game.items.size)
        selected = null
    }

    /** Searches the merges that lead the current game to a state that [done] accepts, and undoes them. */
    private fun stepsTo(done: (TwentyFourGame) -> Boolean): List<Triple<TwentyFourOperation, Int, Int>>? {
        // Fetched once, so the whole search runs on one game object.
        val game = game
        if (done(game)) return emptyList()
        // Depth-first over every ordered pair of items and every operation.
        for (first in game.items.indices) for (second in game.items.indices) for (operation in TwentyFourOperation.entries) {
            // A refused merge returns null and is skipped.
            if (game.apply(operation, first, second) == null) continue
            val rest = stepsTo(done)
            // Each tried merge is undone, so the game is left as it was found whichever way the
            // search ends.
            game.undo()
            if (rest != null) return listOf(Triple(operation, first, second)) + rest
        }
        return null
    }

    private fun tap(tag: String) {
        app.onNodeWithTag(tag).performClick()
    }
}
