/*
 * Plays the 2048 screen three ways: with the buttons, with swipes on the board and with
 * accelerometer events. After each move it reads the score from the activity's GameStoreViewModel.
 * A shadow accelerometer is registered before the game opens, and the screen's tilt hint is
 * checked. mergesBy restarts the board and cycles through left, up, right and down until the score
 * rises above 0, which means two tiles merged.
 */
package com.pellavel.saolei

import android.hardware.Sensor
import android.hardware.SensorManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.compose.ui.test.swipeUp
import androidx.lifecycle.ViewModelProvider
import com.pellavel.saolei.ui.GameStoreViewModel
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder

/** Home → 2048 on a phone with only an accelerometer: buttons, swipes and tilts merge tiles. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class TwentyFortyEightTest {
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun tilesMergeByButtonsSwipesAndTilts() {
        val sensors = shadowOf(app.activity.getSystemService(SensorManager::class.java))
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        // The sensor is added before the game tile is tapped, so it exists when the screen opens.
        sensors.addSensor(accelerometer)
        app.onNodeWithTag("game_2048").performClick()
        app.onNodeWithText("轻轻倾斜手机即可移动").assertExists()
        val store = ViewModelProvider(app.activity)[GameStoreViewModel::class.java]

        // Each way of moving is repeated round the four directions until two tiles merge.
        fun mergesBy(move: (Int) -> Unit) {
            app.onNodeWithTag("twenty_forty_eight_restart").performClick()
            var turn = 0
            // At most 80 moves are made, 20 rounds of the four directions; in every caller, index
            // 0 to 3 picks left, up, right and down in that order.
            while (store.twentyFortyEightState.score == 0 && turn < 80) move(turn++ % 4)
            assertTrue(store.twentyFortyEightState.score > 0)
        }
        mergesBy { app.onNodeWithTag("twenty_forty_eight_${listOf("left", "up", "right", "down")[it]}").performClick() }
        val board = app.onNodeWithTag("twenty_forty_eight_board")
        mergesBy { board.performTouchInput { listOf({ swipeLeft() }, { swipeUp() }, { swipeRight() }, { swipeDown() })[it]() } }

        // Gravity along the screen's x or y axis tilts the phone; each tilt returns to flat.
        fun tilt(x: Float, y: Float) {
            // The values are gravity along x, y and z; z stays at 8.4 and only x or y changes.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 8.4f)).build())
            // Waiting for idle lets the screen handle the event before the score is read.
            app.waitForIdle()
        }
        // A flat reading is sent first, before any tilt.
        tilt(0f, 0f)
        // Index 1 sends y = -5, the same tilt the last step uses to move every tile to the top
        // row.
        mergesBy { tilt(listOf(5f, 0f, -5f, 0f)[it], listOf(0f, -5f, 0f, 5f)[it]); tilt(0f, 0f) }

        // Lowering the top edge slides every tile to the top row.
        app.onNodeWithTag("twenty_forty_eight_restart").performClick()
        // The columns that hold any tile are read after the restart and before the tilt.
        val columns = (0..3).filter { column -> (0..3).any { store.twentyFortyEightState.valueAt(it, column) != 0 } }
        tilt(0f, -5f)
        assertTrue(columns.all { store.twentyFortyEightState.valueAt(0, it) != 0 })
    }
}
