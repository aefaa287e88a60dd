/*
 * Runs a single-player vertical jumping game on a Compose canvas, steered by device tilt or
 * horizontal drags. DoodleJumpScreen owns a DoodleJumpGame, adds the sensor and drag tilt into one
 * clamped value, and steps the game in a fixed-step coroutine loop that writes a fresh snapshot
 * into Compose state on every frame. DoodleJumpBoard draws that snapshot, using helper functions
 * for platforms, power-ups and the chess-piece player. The start button calls startOrRestart,
 * which resets the game and bumps sessionKey so the loop launches again. Each new best score is
 * saved to the store as soon as it happens.
 */
package com.pellavel.saolei.ui.games

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.DoodleJumpGame
import com.pellavel.saolei.domain.DoodleJumpSnapshot
import com.pellavel.saolei.domain.DoodleJumpStatus
import com.pellavel.saolei.domain.DoodleJumpStyle
import com.pellavel.saolei.domain.DoodlePiece
import com.pellavel.saolei.domain.DoodlePowerUpType
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiPurple
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

@Composable
fun DoodleJumpScreen(navController: NavHostController, store: GameStoreViewModel) {
    val context = LocalContext.current
    val game = remember { DoodleJumpGame() }
    var snapshot by remember { mutableStateOf(game.snapshot()) }
    // Seeded from the stored best, then raised by recordHighScore so the top bar and later
    // comparisons use the newest best.
    var highScore by remember { mutableIntStateOf(store.achievementSnapshot().doodleJumpHighestScore) }
    var sensorTilt by remember { mutableFloatStateOf(0f) }
    var touchTilt by remember { mutableFloatStateOf(0f) }
    var animationTime by remember { mutableFloatStateOf(0f) }
    var sessionKey by remember { mutableIntStateOf(0) }
    // rememberUpdatedState lets the long-running game loop read the latest combined tilt without
    // restarting. Sensor and drag tilt are added, so together they still clamp to [-1, 1].
    val currentTilt by rememberUpdatedState((sensorTilt + touchTilt).coerceIn(-1f, 1f))
    val sensorManager = remember(context) { context.getSystemService(Context.SENSOR_SERVICE) as SensorManager }
    val accelerometer = remember(sensorManager) {
        // The gravity sensor is tried first because it excludes motion; the raw accelerometer is
        // the fallback. If both are missing, only drag input steers.
        sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) ?: sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    }

    DisposableEffect(sensorManager, accelerometer) {
        if (accelerometer == null) {
            onDispose { }
        } else {
            // Filter state lives inside the effect, so it starts from zero each time the listener
            // is registered.
            var filteredTilt = 0f
            val listener = object : SensorEventListener {
                override fun onSensorChanged(event: SensorEvent) {
                    // The x-axis reading divided by g is roughly -1..1 for sideways tilt. For
                    // example, 4.9 m/s² gives 0.5, then ×1.2 gives 0.6.
                    val rawTilt = (event.values.firstOrNull() ?: 0f) / SensorManager.GRAVITY_EARTH
                    val clipped = (rawTilt * 1.2f).coerceIn(-1.2f, 1.2f)
                    // Low-pass filter to smooth out sensor jitter
                    filteredTilt = filteredTilt * 0.82f + clipped * 0.18f
                    // The sign is flipped because tilting the right edge down gives a negative x
                    // reading. With the example above, the first sample yields filteredTilt 0.108
                    // and sensorTilt -0.108.
                    sensorTilt = (-filteredTilt).coerceIn(-1f, 1f)
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) = Unit
            }
            sensorManager.registerListener(listener, accelerometer, SensorManager.SENSOR_DELAY_GAME)
            onDispose {
                sensorManager.unregisterListener(listener)
                // Clearing the tilt on dispose stops a stale lean from steering after the listener
                // is gone.
                sensorTilt = 0f
            }
        }
    }

    // Keyed on sessionKey, so each start or restart cancels the old loop and launches a new one.
    // On the first composition the loop ends at once unless the game is already PLAYING.
    LaunchedEffect(sessionKey) {
        if (!isActive) return@LaunchedEffect
        delay(16)
        // Steps use a fixed 16 ms (about 60 fps) rather than measured frame time, so game speed
        // follows how often this coroutine actually resumes.
        while (game.status == DoodleJumpStatus.PLAYING) {
            game.tick(deltaSeconds = 0.016f, tilt = currentTilt)
            animationTime += 0.016f
            // Copying a new snapshot into state is what triggers the board to redraw; the game
            // object itself is not observable.
            snapshot = game.snapshot()
            // Checked every tick, so a new best is saved while the run is still in progress, not
            // only when it ends.
            recordHighScore(store, snapshot.score, highScore) { highScore = it }
            if (!isActive) return@LaunchedEffect
            delay(16)
        }
    }

    Surface(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding(),
        color = saoleiBackground
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 18.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            GameTopBar(
                navController = navController,
                title = "涂鸦跳跃"
            )
            StatRow(
                "得分" to snapshot.score.toString(),
                "最高积分" to highScore.toString(),
                "倍率" to "×${snapshot.scoreMultiplier}",
                "状态" to snapshot.status.title,
                "棋子" to snapshot.piece.symbol
            )
            // Shows a power-up message only while the snapshot carries one.
            snapshot.powerUpMessage?.let { Text(it, color = saoleiPurple, fontSize = 14.sp, fontWeight = FontWeight.Bold) }
            // weight(1f) gives the board all the column height left after the top bar and stats.
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                DoodleJumpBoard(
                    snapshot = snapshot,
                    animationTime = animationTime,
                    onTouchTilt = { touchTilt = it },
                    modifier = Modifier.fillMaxSize()
                )
                // The button covers both READY and the finished state; its label tells them apart.
                if (snapshot.status != DoodleJumpStatus.PLAYING) {
                    ActionButton(
                        text = if (snapshot.status == DoodleJumpStatus.READY) "开始游戏  ♟" else "再来一局  ♟",
                        onClick = {
                            startOrRestart(
                                game = game,
                                score = snapshot.score,
                                onSnapshot = { snapshot = it },
                                store = store,
                                highScore = highScore,
                                onHighScore = { highScore = it },
                                onAnimationTime = { animationTime = it },
                                onNewSession = { sessionKey++ }
                            )
                        },
                        modifier = Modifier
                            .align(Alignment.TopCenter)
                            .padding(top = 12.dp)
                            .fillMaxWidth(0.76f)
                            .testTag("doodle_jump_start"),
                        containerColor = saoleiPurple
                    )
                }
            }
        }
    }
}

@Composable
private fun DoodleJumpBoard(
    snapshot: DoodleJumpSnapshot,
    animationTime: Float,
    onTouchTilt: (Float) -> Unit,
    modifier: Modifier = Modifier
) {
    // World coordinates are fractions. x is scaled by canvas width, and y is scaled by canvas
    // height minus the camera offset.
    Canvas(
        modifier = modifier
            .clip(RoundedCornerShape(24.dp))
            .background(DoodleSky)
            .pointerInput(Unit) {
                // Touch steering lasts only during a drag; ending or cancelling the drag resets
                // drag tilt to zero, so the sensor tilt alone remains.
                detectDragGestures(
                    onDragEnd = { onTouchTilt(0f) },
                    onDragCancel = { onTouchTilt(0f) }
                ) { change, dragAmount ->
                    change.consume()
                    // Uses per-event pixel movement, not total offset: a 9 px move in one event
                    // gives 0.5, and 18 px or more saturates at 1.
                    onTouchTilt((dragAmount.x / 18f).coerceIn(-1f, 1f))
                }
            }
            .semantics { contentDescription = "涂鸦跳跃棋盘" }
            .testTag("doodle_jump_board")
    ) {
        // The sky is painted again inside the canvas as well as set as the background; the
        // decorative clouds follow as translucent circles.
        drawRect(DoodleSky)
        drawCircle(Color.White.copy(alpha = 0.48f), radius = size.width * 0.22f, center = Offset(size.width * 0.10f, size.height * 0.16f))
        drawCircle(Color.White.copy(alpha = 0.44f), radius = size.width * 0.18f, center = Offset(size.width * 0.28f, size.height * 0.13f))
        drawCircle(Color.White.copy(alpha = 0.40f), radius = size.width * 0.20f, center = Offset(size.width * 0.88f, size.height * 0.30f))
        drawCircle(Color.White.copy(alpha = 0.33f), radius = size.width * 0.14f, center = Offset(size.width * 0.72f, size.height * 0.27f))

        // One vertical world unit equals the full canvas height, so world y differences map
        // straight to screen fractions.
        val cell = size.height
        snapshot.platforms.forEach { platform ->
            val y = (platform.y - snapshot.cameraY) * cell
            // Platforms more than 30 px outside the visible band are skipped; the margin keeps
            // edge platforms from popping in.
            if (y > -30f && y < size.height + 30f) {
                drawPlatform(
                    x = platform.x * size.width,
                    y = y,
                    width = platform.width * size.width,
                    height = cell * 0.032f
                )
            }
        }
        snapshot.powerUps.forEach { powerUp ->
            val y = (powerUp.y - snapshot.cameraY) * cell
            // Power-ups use a wider 40 px margin because their icons are taller than platforms.
            if (y > -40f && y < size.height + 40f) {
                drawPowerUp(
                    x = powerUp.x * size.width,
                    y = y,
                    size = cell * 0.055f,
                    type = powerUp.type
                )
            }
        }
        // playerY is treated as the piece's top, shifted by the same camera offset as everything
        // else.
        drawChessPiece(
            piece = snapshot.piece,
            centerX = snapshot.playerX * size.width,
            top = (snapshot.playerY - snapshot.cameraY) * cell,
            pieceWidth = size.width * 0.09f,
            pieceHeight = cell * 0.10f,
            animationTime = animationTime
        )
        drawCircle(Color.White.copy(alpha = 0.7f), radius = 2.5f, center = Offset(size.width * 0.13f, size.height * 0.52f))
        drawCircle(Color.White.copy(alpha = 0.6f), radius = 3.5f, center = Offset(size.width * 0.84f, size.height * 0.64f))
    }
}

/**
 * Draws the platform in three layers: a darker base shifted down for depth, a lighter top band,
 * and a faint white highlight. x and y are the top-left corner.
 */
private fun DrawScope.drawPlatform(
    x: Float,
    y: Float,
    width: Float,
    height: Float
) {
    drawRoundRect(
        color = DoodlePlatformDark,
        topLeft = Offset(x, y + height * 0.18f),
        size = Size(width, height * 0.82f),
        cornerRadius = CornerRadius(height, height)
    )
    drawRoundRect(
        color = DoodlePlatform,
        topLeft = Offset(x, y),
        size = Size(width, height * 0.65f),
        cornerRadius = CornerRadius(height, height)
    )
    drawRoundRect(
        color = Color.White.copy(alpha = 0.28f),
        topLeft = Offset(x + width * 0.12f, y + height * 0.13f),
        size = Size(width * 0.42f, height * 0.12f),
        cornerRadius = CornerRadius(height, height)
    )
}

/**
 * Here x is the icon's horizontal center and y its top edge, so the circles are centred half a
 * size lower.
 */
private fun DrawScope.drawPowerUp(
    x: Float,
    y: Float,
    size: Float,
    type: DoodlePowerUpType
) {
    val center = Offset(x, y + size / 2f)
    val color = when (type) {
        DoodlePowerUpType.HIGH_JUMP -> saoleiPurple
        DoodlePowerUpType.DOUBLE_SCORE -> Color(0xFFE07A2D)
    }
    drawCircle(Color.White.copy(alpha = 0.80f), radius = size * 0.55f, center = center)
    drawCircle(color, radius = size * 0.45f, center = center)
    when (type) {
        DoodlePowerUpType.HIGH_JUMP -> {
            // Three white strokes form an upward arrow for the high-jump icon.
            drawLine(Color.White, Offset(x, y + size * 0.72f), Offset(x, y + size * 0.24f), strokeWidth = size * 0.10f)
            drawLine(Color.White, Offset(x, y + size * 0.24f), Offset(x - size * 0.20f, y + size * 0.43f), strokeWidth = size * 0.10f)
            drawLine(Color.White, Offset(x, y + size * 0.24f), Offset(x + size * 0.20f, y + size * 0.43f), strokeWidth = size * 0.10f)
        }
        DoodlePowerUpType.DOUBLE_SCORE -> {
            // Two white dots on the orange disc mark the double-score icon.
            drawCircle(Color.White, radius = size * 0.10f, center = Offset(x - size * 0.17f, center.y))
            drawCircle(Color.White, radius = size * 0.10f, center = Offset(x + size * 0.17f, center.y))
        }
    }
}

/**
 * The piece is drawn as a text glyph (piece.symbol) on the native canvas, animated by rotation or
 * horizontal squash according to its jump style.
 */
private fun DrawScope.drawChessPiece(
    piece: DoodlePiece,
    centerX: Float,
    top: Float,
    pieceWidth: Float,
    pieceHeight: Float,
    animationTime: Float
) {
    // Keeps the top no higher than one piece height above the canvas, so at most the piece sits
    // just off the top edge.
    val safeTop = top.coerceAtLeast(-pieceHeight)
    val pivot = Offset(centerX, safeTop + pieceHeight * 0.5f)
    val rotation = when (piece.jumpStyle) {
        DoodleJumpStyle.FLIP -> 0f
        // SPIN turns at 180 degrees per second of animation time; the other sine-based styles rock
        // within ±10, ±4 or ±6 degrees.
        DoodleJumpStyle.SPIN -> animationTime * 180f
        DoodleJumpStyle.GALLOP -> sin(animationTime * 14f) * 10f
        DoodleJumpStyle.HEAVY -> sin(animationTime * 7f) * 4f
        DoodleJumpStyle.ROYAL -> sin(animationTime * 8f) * 6f
        DoodleJumpStyle.BOUNCE -> 0f
    }
    val horizontalScale = if (piece.jumpStyle == DoodleJumpStyle.FLIP) {
        // FLIP fakes a 3D flip by squashing width with |cos(9t)|. The 0.14 floor keeps the glyph
        // from collapsing to zero width.
        abs(cos(animationTime * 9f)).coerceAtLeast(0.14f)
    } else {
        1f
    }

    rotate(degrees = rotation, pivot = pivot) {
        scale(scaleX = horizontalScale, scaleY = 1f, pivot = pivot) {
            drawContext.canvas.nativeCanvas.apply {
                val baseTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                    textAlign = Paint.Align.CENTER
                    // The glyph size is capped by whichever limit is tighter, the height or the
                    // width box.
                    textSize = min(pieceHeight * 0.96f, pieceWidth * 1.65f)
                    typeface = Typeface.create(Typeface.SERIF, Typeface.NORMAL)
                }
                // Copying the base paint shares the alignment, size and typeface between the
                // outline and fill passes.
                val outlinePaint = Paint(baseTextPaint).apply {
                    color = DoodlePieceOutline.toArgb()
                    style = Paint.Style.STROKE
                    strokeWidth = pieceHeight * 0.035f
                    strokeJoin = Paint.Join.ROUND
                    setShadowLayer(pieceHeight * 0.035f, 0f, pieceHeight * 0.025f, DoodlePieceShadow.toArgb())
                }
                val fillPaint = Paint(baseTextPaint).apply {
                    color = Color.White.toArgb()
                    style = Paint.Style.FILL
                }
                // The outline with its shadow is drawn first and the white fill on top, leaving a
                // purple rim around a white glyph. Reversing the order would hide the fill. The
                // baseline sits at 82% of the piece height.
                drawText(piece.symbol, centerX, safeTop + pieceHeight * 0.82f, outlinePaint)
                drawText(piece.symbol, centerX, safeTop + pieceHeight * 0.82f, fillPaint)
            }
        }
    }
}

/**
 * Updates only on a strictly higher score, so equal scores do not write to the store again.
 */
private fun recordHighScore(
    store: GameStoreViewModel,
    score: Int,
    highScore: Int,
    onHighScore: (Int) -> Unit
) {
    if (score > highScore) {
        onHighScore(score)
        store.recordDoodleJumpScore(score)
    }
}

private fun startOrRestart(
    game: DoodleJumpGame,
    score: Int,
    onSnapshot: (DoodleJumpSnapshot) -> Unit,
    store: GameStoreViewModel,
    highScore: Int,
    onHighScore: (Int) -> Unit,
    onAnimationTime: (Float) -> Unit,
    onNewSession: () -> Unit
) {
    // Records the score of the run that just ended before reset clears the game's state.
    recordHighScore(store, score, highScore, onHighScore)
    game.reset()
    game.start()
    onAnimationTime(0f)
    // The snapshot is pushed immediately, so the board shows the fresh layout before the first
    // tick runs.
    onSnapshot(game.snapshot())
    // Bumped last, after start() has set the game to PLAYING, so the relaunched loop sees a
    // running game and begins stepping.
    onNewSession()
}

/**
 * The sky color is used both as the board background and as the first fill inside the canvas.
 */
private val DoodleSky = Color(0xFFBCEBFA)
private val DoodlePlatform = Color(0xFF4DB58E)
private val DoodlePlatformDark = Color(0xFF25816E)
private val DoodlePieceOutline = Color(0xFF4C347F)
private val DoodlePieceShadow = Color(0xFFB29AED)
