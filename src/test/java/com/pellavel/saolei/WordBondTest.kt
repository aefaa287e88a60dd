/*
 * Drives the 词链 screen from the home list. One test drags a finger across the board to spell the
 * drawn word, checks that the word is spoken, marks it mastered and follows the counts into the
 * achievements screen. The other answers the vocabulary test with a right spelling, an empty
 * answer and a near miss. ShadowMediaPlayer gets media info for the word's speech URL and records
 * every player the screen creates.
 */
package com.pellavel.saolei

import android.media.MediaPlayer
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.games.WordBondSpeechUrl
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class WordBondTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private fun open() {
        // The tile is scrolled into view before the click, in case the home list places it below
        // the visible area.
        app.onNodeWithTag("game_词链").performScrollTo().performClick()
    }

    @Test
    fun aWordDrawnAcrossTheBoardIsSpokenRatedAndCollected() {
        open()
        app.onNodeWithText("已完成 0/6").assertExists()
        app.onNodeWithTag("wordbond_start").performClick()
        // The layout is drawn at random, so the letters' cells are read from the game's state.
        val state = ViewModelProvider(app.activity)[GameStoreViewModel::class.java].wordBondState
        val speechUrl = WordBondSpeechUrl.forWord(state.word)
        // MediaInfo(500, 0) gives that source a 500 ms duration and no preparation delay, so the
        // shadow player has media info for it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(speechUrl), ShadowMediaPlayer.MediaInfo(500, 0))
        val players = mutableListOf<MediaPlayer>()
        // Every MediaPlayer created from here on is collected, so the players can be counted once
        // the word is finished.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        // A finger moves in small steps from each letter to the next, the nearest copy of a repeated letter first.
        val remaining = state.cells.filter { it.letter != null }.toMutableList()
        // The search starts on a cell holding the word's first letter, which is then its own
        // nearest match at distance 0.
        var last = remaining.first { it.letter == state.word.first() }
        // Distance is the squared row difference plus the squared column difference. Each chosen
        // cell is removed, so a repeated letter, such as the two P's of APPLE, uses two different
        // cells.
        val path = state.word.map { letter ->
            remaining.filter { it.letter == letter }.minBy { (it.row - last.row) * (it.row - last.row) + (it.column - last.column) * (it.column - last.column) }.also { remaining -= it; last = it }
        }
        app.onNodeWithTag("wordbond_board").performTouchInput {
            // These points are cell centres: with 5 columns on a 500 px wide board, column 2 maps
            // to x = 250.
            val points = path.map { Offset((it.column + 0.5f) * width / state.columns, (it.row + 0.5f) * height / state.rows) }
            down(points.first())
            // Each hop between letters is split into 8 moves, so the pointer crosses the cells in
            // between rather than jumping.
            points.zipWithNext { from, to -> for (step in 1..8) moveTo(from + (to - from) * (step / 8f)) }
            up()
        }
        app.onNodeWithText("完成！请判断这个单词是否已经掌握").assertExists()
        // single() fails unless exactly one player was created.
        val player = shadowOf(players.single())
        assertEquals(DataSource.toDataSource(speechUrl), player.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, player.state)

        app.onNodeWithTag("wordbond_mastered").performClick()
        // Marking the word mastered moves on to level 2 of 6.
        app.onNodeWithText("第 2/6 关", substring = true).assertExists()
        app.onNodeWithTag("back_button").performClick()
        open()
        app.onNodeWithText("已完成 1/6").assertExists()
        // The other five levels are counted as waiting for review.
        app.onNodeWithText("待复习 5").assertExists()
        app.onNodeWithTag("back_button").performClick()
        app.onNodeWithTag("achievements_button").performClick()
        app.onNodeWithText("已解锁 1 /", substring = true).assertExists()
    }

    @Test
    fun theVocabularyTestAcceptsTheRightSpellingOnly() {
        open()
        app.onNodeWithTag("wordbond_test_entry").performScrollTo().performClick()
        app.onNodeWithText("苹果").assertExists()
        app.onNodeWithTag("wordbond_test_answer").performTextInput("apple")
        app.onNodeWithTag("wordbond_test_check").performClick()
        app.onNodeWithText("回答正确").assertExists()
        app.onNodeWithTag("wordbond_test_mastered").performClick()

        app.onNodeWithText("老虎").assertExists()
        // The keyboard action submits the answer without new text, and it is judged wrong.
        app.onNodeWithTag("wordbond_test_answer").performImeAction()
        app.onNodeWithText("回答错误").assertExists()
        app.onNodeWithTag("wordbond_test_need_practice").performClick()

        app.onNodeWithTag("wordbond_test_answer").performTextInput("horse")
        app.onNodeWithTag("wordbond_test_check").performClick()
        app.onNodeWithText("回答错误").assertExists()
        // The near miss "horse" is rejected, and the answer shown contains HOUSE.
        app.onNodeWithText("HOUSE", substring = true).assertExists()
    }
}
