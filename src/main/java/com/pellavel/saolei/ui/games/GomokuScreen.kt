/*
 * Shows a five-in-a-row game screen driven by a shared store. The store supplies the game, and the
 * board reports chosen points back through store.playGomoku. GomokuBoard turns a press, drag and
 * release into a grid point with positionAt, and keeps the preview and touch offset in state. Its
 * Canvas redraws the board from that state with drawGomokuContents and overlays drawMagnifier
 * while a press lasts. An invisible grid of per-point boxes on top adds accessibility click
 * actions and test tags that call the same onTap directly.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.GomokuDifficulty
import com.pellavel.saolei.domain.GomokuGame
import com.pellavel.saolei.domain.GomokuPosition
import com.pellavel.saolei.domain.GomokuStatus
import com.pellavel.saolei.domain.GomokuStone
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange

import kotlin.math.min
import kotlin.math.roundToInt

@Composable
fun GomokuScreen(navController: NavHostController, store: GameStoreViewModel, difficulty: GomokuDifficulty) {
    // Keyed on difficulty, so the store is reconfigured on first composition and whenever the
    // difficulty changes, not on every recomposition.
    LaunchedEffect(difficulty) { store.configureGomoku(difficulty) }
    val revision = store.revision
    val game = store.gomoku
    // The lambda handed to GamePage saves the game before popping the back stack, so leaving by
    // that path keeps the current position.
    GamePage({ store.saveGomoku(); navController.popBackStack() }) {
        GameTopBar(navController, "五子棋", difficulty.title, store::saveGomoku)
        StatRow(
            "回合" to game.moveCount.toString(),
            "棋盘" to "15×15",
            "执子" to if (game.status == GomokuStatus.BOT_THINKING) "电脑" else "黑方",
        )
        Spacer(Modifier.size(8.dp))
        GameStatus(
            game.status.title,
            if (game.status == GomokuStatus.PLAYER_TURN) "你执黑棋，按住棋盘可放大确认位置" else game.status.detail,
            when (game.status) {
                GomokuStatus.PLAYER_WON -> saoleiMint
                GomokuStatus.BOT_WON -> saoleiOrange
                else -> saoleiBlue
            },
        )
        Spacer(Modifier.size(8.dp))
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            GomokuBoard(
                game = game,
                modifier = Modifier.widthIn(max = 640.dp),
                onTap = { row, column -> store.playGomoku(row, column) },
            )
        }
        Spacer(Modifier.size(8.dp))
        game.getTeachingTip().let { TipCard(it.title, it.message, it.skill) }
        Spacer(Modifier.size(4.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            ActionButton("重新开始", store::resetGomoku, Modifier.weight(1f), saoleiBlue)
            Text(
                "按住棋盘 · 拖动微调 · 松手落子",
                modifier = Modifier.weight(1f).padding(top = 13.dp),
                color = saoleiMutedInk,
                fontSize = 13.sp,
            )
        }
        // The revision is drawn at 1sp in the background colour, so the value is read during
        // composition without being visible.
        Text("本局变化 #$revision", color = saoleiBackground, fontSize = 1.sp)
    }
}

@Composable
private fun GomokuBoard(game: GomokuGame, modifier: Modifier = Modifier, onTap: (Int, Int) -> Unit) {
    // Both values are set together on each pointer move and cleared together on release; the
    // Canvas shows the magnifier only while both are non-null.
    var previewPosition by remember { mutableStateOf<GomokuPosition?>(null) }
    var touchPosition by remember { mutableStateOf<Offset?>(null) }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(18.dp))
            .background(Color(0xFFE8C98F))
            // Keyed on the game alone, as the handler reads its status live: a key that changed with
            // each move restarted it mid-press when the first press after the bot's answer
            // recomposed the board, and that press's release was lost.
            .pointerInput(game) {
                // Press to preview, drag to adjust, release to place the stone.
                awaitEachGesture {
                    // A down that another handler already consumed still starts a gesture here;
                    // the live status check then ignores presses during the bot's turn or after
                    // the game ends.
                    val down = awaitFirstDown(requireUnconsumed = false)
                    if (game.status != GomokuStatus.PLAYER_TURN) return@awaitEachGesture
                    down.consume()
                    // Uses the smaller side as the board length, the same measure the drawing
                    // takes from size.minDimension. It returns null when the finger is off the
                    // board.
                    fun updatePreview(position: Offset): GomokuPosition? =
                        positionAt(position, min(size.width, size.height).toFloat()).also { preview ->
                            previewPosition = preview
                            touchPosition = position
                        }
                    var preview = updatePreview(down.position)
                    var committed = false
                    while (true) {
                        val event = awaitPointerEvent()
                        // If this pointer drops out of an event, the loop ends with committed
                        // still false, so no stone is placed.
                        val change = event.changes.firstOrNull { it.id == down.id } ?: break
                        // The release event also updates the preview, so the stone goes where the
                        // finger lifted rather than where it last moved.
                        preview = updatePreview(change.position)
                        change.consume()
                        if (!change.pressed) {
                            committed = true
                            break
                        }
                    }
                    // Clears the preview before placing, so the magnifier disappears even when the
                    // release places nothing.
                    previewPosition = null
                    touchPosition = null
                    // A stone is placed only after a real release, inside the board, on an empty
                    // point; releasing over an occupied point just cancels the gesture.
                    preview?.also { selected ->
                        if (committed && game.stoneAt(selected.row, selected.column) == GomokuStone.EMPTY) {
                            onTap(selected.row, selected.column)
                        }
                    }
                }
            }
            .testTag("gomoku_board"),
        contentAlignment = Alignment.TopStart,
    ) {
        val activePreview = previewPosition
        val activeTouch = touchPosition
        Canvas(
            Modifier
                .matchParentSize()
                .then(if (activePreview != null && activeTouch != null) Modifier.testTag("gomoku_magnifier") else Modifier),
        ) {
            drawGomokuContents(game, activePreview)
            if (activePreview != null && activeTouch != null) {
                drawMagnifier(game, activePreview, activeTouch)
            }
        }
        // One equally weighted box per point, matching the drawn grid. Each box gets an onClick
        // semantics action only while that point is playable, and that action calls onTap without
        // the press-and-release gesture.
        Column(Modifier.matchParentSize()) {
            repeat(GomokuGame.boardSize) { row ->
                Row(Modifier.weight(1f).fillMaxWidth()) {
                    repeat(GomokuGame.boardSize) { column ->
                        val stone = game.stoneAt(row, column)
                        val canPlay = game.status == GomokuStatus.PLAYER_TURN && stone == GomokuStone.EMPTY
                        Box(
                            Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .semantics {
                                    if (canPlay) {
                                        onClick(
                                            "落子",
                                            { onTap(row, column); true },
                                        )
                                    }
                                }
                                .testTag("gomoku_${row}_$column"),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Maps an offset to the nearest intersection. Example with board size 15 and boardLength 300: cell
 * is 20, and x = 47 gives 47/20 − 0.5 = 1.85, which rounds to column 2, whose centre is 50.
 * Offsets exactly on the edges are kept and clamped into range.
 */
private fun positionAt(offset: Offset, boardLength: Float): GomokuPosition? {
    if (offset.x !in 0f..boardLength || offset.y !in 0f..boardLength) return null
    val cell = boardLength / GomokuGame.boardSize
    return GomokuPosition(
        row = (offset.y / cell - 0.5f).roundToInt().coerceIn(0, GomokuGame.boardSize - 1),
        column = (offset.x / cell - 0.5f).roundToInt().coerceIn(0, GomokuGame.boardSize - 1),
    )
}

/**
 * Intersection i sits at i·cell + cell/2, the same spacing the grid lines use and the inverse of
 * positionAt.
 */
private fun boardCenter(row: Int, column: Int, cell: Float): Offset = Offset((column * cell) + cell / 2f, (row * cell) + cell / 2f)

private fun DrawScope.drawGomokuContents(game: GomokuGame, previewPosition: GomokuPosition?) {
    // Cell size comes from the shorter side, so lines and stones fit a square canvas and line up
    // with the touch mapping.
    val cell = size.minDimension / GomokuGame.boardSize
    val grid = Color(0xFF8B5D37)
    repeat(GomokuGame.boardSize) { index ->
        val position = cell / 2 + index * cell
        drawLine(grid, Offset(cell / 2, position), Offset(size.width - cell / 2, position), 1.1f)
        drawLine(grid, Offset(position, cell / 2), Offset(position, size.height - cell / 2), 1.1f)
    }
    // Nine star points, at every pairing of rows and columns 3, 7 and 11.
    listOf(3, 7, 11).forEach { row -> listOf(3, 7, 11).forEach { column -> drawCircle(grid, cell * 0.09f, boardCenter(row, column, cell)) } }
    repeat(GomokuGame.boardSize) { row ->
        repeat(GomokuGame.boardSize) { column ->
            val stone = game.stoneAt(row, column)
            if (stone != GomokuStone.EMPTY) {
                val center = boardCenter(row, column, cell)
                // Player stones are dark; any other non-empty stone is drawn light.
                val color = if (stone == GomokuStone.PLAYER) Color(0xFF172131) else Color(0xFFF8F5EC)
                drawCircle(color, cell * 0.38f, center)
                if (game.lastMove == GomokuPosition(row, column)) drawCircle(saoleiOrange, cell * 0.13f, center)
                // The winning ring is drawn slightly wider than a stone (0.43 against 0.38 of a
                // cell), so it circles the stone's edge.
                if (game.winningLine.contains(GomokuPosition(row, column))) drawCircle(saoleiMint, cell * 0.43f, center, style = Stroke(cell * 0.08f))
            }
        }
    }
    // A translucent blue ghost marks a playable empty point; a wider red ring marks an occupied
    // point, which a release will not play.
    previewPosition?.let { position ->
        val center = boardCenter(position.row, position.column, cell)
        if (game.stoneAt(position.row, position.column) == GomokuStone.EMPTY) {
            drawCircle(saoleiBlue.copy(alpha = 0.24f), cell * 0.38f, center)
            drawCircle(saoleiBlue, cell * 0.38f, center, style = Stroke(cell * 0.06f))
        } else {
            drawCircle(Color(0xFFE25555), cell * 0.46f, center, style = Stroke(cell * 0.07f))
        }
    }
}

private fun DrawScope.drawMagnifier(game: GomokuGame, preview: GomokuPosition, touch: Offset) {
    val cell = size.minDimension / GomokuGame.boardSize
    val center = boardCenter(preview.row, preview.column, cell)
    // The lens is 82dp but at most 29% of the board. On a 300px board at density 1, 87 exceeds 82,
    // so the radius is 82.
    val lensRadius = min(82.dp.toPx(), size.minDimension * 0.29f)
    val lensGap = 12.dp.toPx()
    val lensX = touch.x.coerceIn(lensRadius, size.width - lensRadius)
    // The lens goes above the finger when it fits, otherwise below, otherwise clamped inside the
    // board. With radius 82 and gap 12, touch.y = 300 puts it at 206. On a 600px board, touch.y =
    // 100 would give 6, so it moves below to 194.
    val lensY = when {
        touch.y - lensRadius - lensGap >= lensRadius -> touch.y - lensRadius - lensGap
        touch.y + lensRadius + lensGap <= size.height - lensRadius -> touch.y + lensRadius + lensGap
        else -> (touch.y - lensRadius - lensGap).coerceIn(lensRadius, size.height - lensRadius)
    }
    val lens = Offset(lensX, lensY)
    val clipPath = Path().apply { addOval(Rect(lens - Offset(lensRadius, lensRadius), lens + Offset(lensRadius, lensRadius))) }
    // The connector line, shadow and white rim are drawn before the clipped content, so the
    // enlarged board covers their inner parts.
    drawLine(Color.White.copy(alpha = 0.76f), touch, lens, 2.5f)
    drawCircle(Color.Black.copy(alpha = 0.16f), lensRadius + 8.dp.toPx(), lens + Offset(0f, 5.dp.toPx()))
    drawCircle(Color.White, lensRadius + 7.dp.toPx(), lens)
    // The board is redrawn at 2.25× about the origin with the same preview and clipped to the lens
    // circle, so the previewed point lands on the lens centre with the stones around it enlarged.
    clipPath(clipPath) {
        withTransform({
            // Points map to 2.25·p plus this offset. Example: centre (50, 50) and lens (120, 206)
            // give a translate of (7.5, 93.5), and 50·2.25 + 7.5 = 120.
            translate(lens.x - center.x * 2.25f, lens.y - center.y * 2.25f)
            scale(2.25f, 2.25f, Offset.Zero)
        }) {
            // Inside the transform, size is still the canvas size, so cell matches the main board
            // and only the transform enlarges it.
            drawGomokuContents(game, preview)
        }
    }
    // The rim strokes are drawn after the clip, so they sit over the cut edge of the enlarged
    // content.
    drawCircle(saoleiInk.copy(alpha = 0.24f), lensRadius, lens, style = Stroke(2.dp.toPx()))
    drawCircle(Color.White, lensRadius, lens, style = Stroke(4.dp.toPx()))
}
