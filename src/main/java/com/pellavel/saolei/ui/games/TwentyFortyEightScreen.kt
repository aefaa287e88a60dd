/*
 * Draws the 2048 game screen from the store's current snapshot: stats, a tilt toggle with a hint,
 * the status card, the board, direction buttons and a tip. Drags on the board, the direction
 * buttons and device tilt all call store::moveTwentyFortyEight with a direction, and the store
 * owns the game state. Tilt input is a sensor listener registered inside a DisposableEffect. It
 * runs only while the toggle is on and the game is not over. The effect also reports whether a
 * suitable sensor exists, and that flag chooses the hint text.
 */
package com.pellavel.saolei.ui.games

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.TwentyFortyEightDirection
import com.pellavel.saolei.domain.TwentyFortyEightSnapshot
import com.pellavel.saolei.domain.TwentyFortyEightStatus
import com.pellavel.saolei.domain.TwentyFortyEightTiltDetector
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Slide numeric tiles with drag, tilt, or directional buttons until the 2048 tile appears.
 */
@Composable
fun TwentyFortyEightScreen(navController: NavHostController, store: GameStoreViewModel) {
    val state = store.twentyFortyEightState
    // rememberSaveable keeps the toggle across configuration changes; it starts on.
    var tiltEnabled by rememberSaveable { mutableStateOf(true) }
    // GAME_OVER switches tilt off, which unregisters the listener; WON keeps it on. After a
    // restart leaves GAME_OVER, tilt resumes by itself because tiltEnabled was never changed.
    val tiltActive = tiltEnabled && state.status != TwentyFortyEightStatus.GAME_OVER
    val tiltAvailable = rememberTiltInput(tiltActive, store::moveTwentyFortyEight)

    GamePage {
        GameTopBar(navController, "2048", "滑动方块，合并出更大的数字", actions = {
            ActionButton("重新开始", store::resetTwentyFortyEight, Modifier.testTag("twenty_forty_eight_restart"), saoleiBlue)
        })
        // The highest score is read from achievementSnapshot() on every composition, while score
        // and highest tile come from the live snapshot.
        StatRow(
            "得分" to state.score.toString(),
            "最高分" to store.achievementSnapshot().twentyFortyEightHighestScore.toString(),
            "最高数字" to state.highestTile.toString()
        )
        Spacer(Modifier.size(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            SecondaryButton(
                text = if (tiltEnabled) "倾斜控制：开" else "倾斜控制：关",
                onClick = { tiltEnabled = !tiltEnabled },
                modifier = Modifier.weight(1f)
            )
            Text(
                text = when {
                    // The order of checks matters: missing hardware wins over the toggle, so a
                    // device without a sensor shows the unsupported text even with the toggle on.
                    !tiltAvailable -> "当前设备不支持"
                    tiltEnabled -> "轻轻倾斜手机即可移动"
                    else -> "可使用滑动或方向按钮"
                },
                color = saoleiMutedInk,
                fontSize = 12.sp,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center
            )
        }
        Spacer(Modifier.size(8.dp))
        // Red marks only GAME_OVER; PLAYING and WON share the blue accent.
        GameStatus(
            state.status.title,
            when (state.status) {
                TwentyFortyEightStatus.PLAYING -> "相同数字相碰就会合并，目标是 2048"
                TwentyFortyEightStatus.WON -> "已经成功合成 2048，继续挑战更高分吧"
                TwentyFortyEightStatus.GAME_OVER -> "没有空位或可合并的方块了，重新开始试试"
            },
            if (state.status == TwentyFortyEightStatus.GAME_OVER) Color(0xFFE25555) else saoleiBlue
        )
        Spacer(Modifier.size(8.dp))
        TwentyFortyEightBoard(state, store::moveTwentyFortyEight)
        Spacer(Modifier.size(8.dp))
        // Only the buttons are disabled on GAME_OVER; board drags still call the store.
        DirectionControls(
            enabled = state.status != TwentyFortyEightStatus.GAME_OVER,
            onMove = store::moveTwentyFortyEight
        )
        Spacer(Modifier.size(8.dp))
        TipCard(
            "玩法",
            "向上、下、左、右滑动，或点击方向按钮。每次有效移动后会出现一个新的 2 或 4。"
        )
    }
}

/**
 * Converts device tilt into move intents while enabled and reports whether a tilt sensor exists.
 */
@Composable
private fun rememberTiltInput(
    enabled: Boolean,
    onMove: (TwentyFortyEightDirection) -> Unit
): Boolean {
    val context = LocalContext.current
    // The listener calls latestOnMove, so a new onMove reference from recomposition reaches it
    // without restarting the effect, which is keyed only on context and enabled.
    val latestOnMove by rememberUpdatedState(onMove)
    // Stays false until the first effect run, so the first frame shows the unsupported hint.
    var available by remember { mutableStateOf(false) }

    DisposableEffect(context, enabled) {
        // A failed cast leaves sensorManager null, and the safe calls then make sensor null too.
        // The first sensor found wins, in this order: game rotation vector, rotation vector,
        // accelerometer.
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        val sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR)
            ?: sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
            ?: sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // Set before the enabled check, so a toggled-off device with a sensor still reports true.
        available = sensor != null
        // Nothing is registered here, so disposal only clears the flag.
        if (!enabled || sensorManager == null || sensor == null) {
            return@DisposableEffect onDispose {
                available = false
            }
        }

        // A new detector is created each time the effect restarts, for example after toggling tilt
        // or leaving GAME_OVER.
        val detector = TwentyFortyEightTiltDetector()
        // A row-major 3×3 matrix. On the accelerometer path only indices 6 to 8 are written, and
        // the other entries stay zero.
        val rotationMatrix = FloatArray(9)
        val orientation = FloatArray(3)
        val listener = object : SensorEventListener {
            override fun onSensorChanged(event: SensorEvent) {
                // The accelerometer alone gives no magnetic field for getRotationMatrix, but pitch
                // and roll need only gravity, which getOrientation reads from the matrix's last row
                // (gravity normalised). Free fall, under a tenth of gravity, gives no rotation. The
                // vector sensors always produce a matrix.
                val hasRotation = if (sensor.type == Sensor.TYPE_ACCELEROMETER) {
                    // Example: a phone lying flat reads (0, 0, 9.81), so gravity is 9.81 and the
                    // last row becomes (0, 0, 1). That gives pitch 0 and roll 0, so there is no
                    // tilt.
                    val gravity = sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1] + event.values[2] * event.values[2])
                    for (axis in 0..2) rotationMatrix[6 + axis] = event.values[axis] / gravity
                    // The threshold is about 0.98 m/s². The row is written before this check, but
                    // a rejected reading returns before getOrientation, so those values are never
                    // read.
                    gravity >= 0.1f * SensorManager.GRAVITY_EARTH
                } else {
                    // With a 9-element array this fills a 3×3 matrix.
                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values)
                    true
                }
                if (!hasRotation) return
                SensorManager.getOrientation(rotationMatrix, orientation)
                // orientation[1] is pitch and orientation[2] is roll, both in radians. Roll grows
                // as the right edge goes down and pitch as the top edge goes down, so pitch is
                // negated: tiles slide towards the lowered edge. The detector decides when these
                // amount to a move, and a null result means no move.
                detector.directionFor(-orientation[1], orientation[2])?.let(latestOnMove)
            }

            // Accuracy changes are ignored; every reading is used as delivered.
            override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
        }
        // Listens at the game-rate delivery interval; events call onMove directly, with no extra
        // throttling here.
        sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME)
        // Runs when enabled or context changes and when the screen leaves composition, so at most
        // one listener is registered per effect.
        onDispose {
            sensorManager.unregisterListener(listener)
            available = false
        }
    }
    return available
}

/**
 * Draws the tile board and forwards swipe gestures.
 */
@Composable
private fun TwentyFortyEightBoard(
    state: TwentyFortyEightSnapshot,
    onMove: (TwentyFortyEightDirection) -> Unit
) {
    // fillMaxWidth followed by wrapContentWidth and widthIn(max = 420.dp) centres a board capped
    // at 420dp, and aspectRatio keeps it square. pointerInput comes before padding, so drags on
    // the 6dp margin also count.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth()
            .widthIn(max = 420.dp)
            .aspectRatio(1f)
            .clip(RoundedCornerShape(18.dp))
            .background(BoardColor)
            .pointerInput(Unit) {
                // The totals are reset at each drag start and sum every delta, so only the net
                // displacement at the end of the gesture matters.
                var totalX = 0f
                var totalY = 0f
                detectDragGestures(
                    onDragStart = { totalX = 0f; totalY = 0f },
                    onDrag = { change, amount ->
                        change.consume()
                        totalX += amount.x
                        totalY += amount.y
                    },
                    onDragEnd = {
                        val horizontal = abs(totalX) > abs(totalY)
                        when {
                            // The larger absolute axis wins, and a tie counts as vertical. The
                            // thresholds are 24 raw pixels, not dp. Example: totalX = -40 and
                            // totalY = 10 gives LEFT. totalX = 20 and totalY = 5 is horizontal but
                            // under 24, so no move is made.
                            horizontal && totalX > 24f -> TwentyFortyEightDirection.RIGHT
                            horizontal && totalX < -24f -> TwentyFortyEightDirection.LEFT
                            !horizontal && totalY > 24f -> TwentyFortyEightDirection.DOWN
                            !horizontal && totalY < -24f -> TwentyFortyEightDirection.UP
                            else -> null
                        }?.let(onMove)
                    },
                    onDragCancel = {}
                )
            }
            .padding(6.dp)
            .testTag("twenty_forty_eight_board")
    ) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            // Each row has weight 1, so rows split the height equally and tiles split each row's
            // width. Test tags use the zero-based row and column indices.
            state.cells.forEachIndexed { row, rowValues ->
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    rowValues.forEachIndexed { column, value ->
                        Tile(
                            value = value,
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxSize()
                                .testTag("twenty_forty_eight_${row}_$column")
                        )
                    }
                }
            }
        }
    }
}

/**
 * Renders one numeric tile with value-dependent color and text size.
 */
@Composable
private fun Tile(value: Int, modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(11.dp))
            .background(tileColor(value)),
        contentAlignment = Alignment.Center
    ) {
        // Zero means an empty cell: it shows only the empty colour, with no text.
        if (value != 0) {
            Text(
                text = value.toString(),
                color = if (value <= 4) saoleiInk else Color.White,
                fontSize = when {
                    // Sizes step down by digit count. For example, 64 gets 30sp, 512 gets 25sp and
                    // 2048 gets 20sp.
                    value < 100 -> 30.sp
                    value < 1000 -> 25.sp
                    else -> 20.sp
                },
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                maxLines = 1
            )
        }
    }
}

/**
 * Offers button equivalents for swipe and tilt movement.
 */
@Composable
private fun DirectionControls(
    enabled: Boolean,
    onMove: (TwentyFortyEightDirection) -> Unit
) {
    // Up sits alone and centred; left, down and right share the next row in equal widths.
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        DirectionButton("↑", TwentyFortyEightDirection.UP, enabled, onMove)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            DirectionButton("←", TwentyFortyEightDirection.LEFT, enabled, onMove, Modifier.weight(1f))
            DirectionButton("↓", TwentyFortyEightDirection.DOWN, enabled, onMove, Modifier.weight(1f))
            DirectionButton("→", TwentyFortyEightDirection.RIGHT, enabled, onMove, Modifier.weight(1f))
        }
    }
}

/**
 * Action button that moves the board in one direction.
 */
@Composable
private fun DirectionButton(
    label: String,
    direction: TwentyFortyEightDirection,
    enabled: Boolean,
    onMove: (TwentyFortyEightDirection) -> Unit,
    modifier: Modifier = Modifier
) {
    // The click lambda is recreated only when onMove or direction changes.
    val move = remember(onMove, direction) { { onMove(direction) } }
    ActionButton(
        text = label,
        onClick = move,
        enabled = enabled,
        containerColor = saoleiBlue,
        modifier = modifier.testTag("twenty_forty_eight_${direction.name.lowercase()}")
    )
}

/**
 * Colours match exact values only. 2048 and above, and any unlisted value, get the final colour.
 */
private fun tileColor(value: Int): Color = when (value) {
    0 -> EmptyTileColor
    2 -> Color(0xFFF4EFE8)
    4 -> Color(0xFFEDE2CE)
    8 -> Color(0xFFF3B36A)
    16 -> Color(0xFFF18B56)
    32 -> Color(0xFFE96A4A)
    64 -> Color(0xFFD84B3E)
    128 -> Color(0xFFE7C35B)
    256 -> Color(0xFFDDB34A)
    512 -> Color(0xFFC99B36)
    1024 -> Color(0xFFB78327)
    else -> Color(0xFF95651D)
}

/**
 * The board background shows through the 6dp gaps between tiles.
 */
private val BoardColor = Color(0xFFB9AFA1)
private val EmptyTileColor = Color(0xFFD8D0C5)
