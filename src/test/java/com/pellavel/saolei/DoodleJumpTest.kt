/*
 * Drives the doodle jump game from the home screen on the Compose test clock, one 16 ms step per
 * frame. The first part runs 300 steps and checks that a score reaches the store's highest score
 * and that the multiplier message appears. The second holds a sideways drag until the game ends
 * and starts it again. The best score read from the store must then show on the achievements
 * screen.
 */
package com.pellavel.saolei

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import com.pellavel.saolei.ui.GameStoreViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Home → 涂鸦跳跃 on a device with no gravity or accelerometer sensor. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class DoodleJumpTest {
    /**
     * Order 0 runs before the activity launches, so the activity's view model starts with empty
     * stores.
     */
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun frameLoopScoresAndTheBestReachesTheAchievements() {
        app.onNodeWithTag("game_涂鸦跳跃").performClick()
        // A substring match finds the message whatever multiplier follows the cross.
        val powerUpMessage = hasText("接下来 3 次得分 ×", substring = true)
        app.onNode(powerUpMessage).assertDoesNotExist()
        app.onNodeWithText("开始游戏  ♟").performClick()
        val store = ViewModelProvider(app.activity)[GameStoreViewModel::class.java]
        // 300 steps of 16 ms give 4.8 s of virtual time; the frame loop moves only as far as
        // mainClock is advanced.
        repeat(300) { app.mainClock.advanceTimeBy(16) }
        assertTrue(store.achievementSnapshot().doodleJumpHighestScore > 0)
        app.onNode(powerUpMessage).assertExists()

        // A drag held to one side steers the piece off the platforms until it falls.
        app.onNodeWithTag("doodle_jump_board").performTouchInput { down(center); moveBy(Offset(-60f, 0f)) }
        var frames = 0
        // fetchSemanticsNodes is used so that a missing button doesn't throw. The 3000-step cap is
        // about 48 s of virtual time and ends the loop if the piece never falls.
        while (frames++ < 3000 && app.onAllNodesWithText("再来一局  ♟").fetchSemanticsNodes().isEmpty()) app.mainClock.advanceTimeBy(16)
        // Lifts the pointer so the held drag does not carry into the next game.
        app.onNodeWithTag("doodle_jump_board").performTouchInput { up() }
        app.onNodeWithText("再来一局  ♟").performClick()
        // A new game must not show the message left from the last one.
        app.onNode(powerUpMessage).assertDoesNotExist()
        val best = store.achievementSnapshot().doodleJumpHighestScore
        app.onNodeWithTag("back_button").performClick()
        app.onNodeWithTag("achievements_button").performClick()
        // The achievements screen shows the stored best as plain text, so an exact match on the
        // number is enough.
        app.onNodeWithText("$best").assertExists()
    }
}
