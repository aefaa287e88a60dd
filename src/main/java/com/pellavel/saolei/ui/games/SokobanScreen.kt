/*
 * Draws a Sokoban level from the store's current snapshot and sends every player intent back to
 * the store. SokobanScreen reads store.sokobanState and passes it to SokobanBoard, which paints
 * each cell on a Canvas through drawCell and turns swipes into directions. SokobanControls offers
 * the same four directions as buttons. Swipes and buttons both call store::moveSokoban, and the
 * undo, restart and next-level buttons call the matching store functions. This file holds no game
 * state of its own; it only reads the snapshot and emits moves.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.SokobanCell
import com.pellavel.saolei.domain.SokobanDirection
import com.pellavel.saolei.domain.SokobanOccupant
import com.pellavel.saolei.domain.SokobanSnapshot
import com.pellavel.saolei.domain.SokobanStatus
import com.pellavel.saolei.domain.SokobanTerrain
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiBlueDeep
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange

@Composable
fun SokobanScreen(navController: NavHostController, store: GameStoreViewModel) {
    // Every count and flag on this screen comes from this one snapshot. levelIndex is zero-based,
    // so each place that shows it adds 1.
    val state = store.sokobanState
    // Only the four direction buttons take this flag; the board's swipe handler is not passed it.
    val playing = state.status == SokobanStatus.PLAYING

    GamePage {
        GameTopBar(
            navController = navController,
            title = "推箱子",
            subtitle = "第 ${state.levelIndex + 1} 关 · ${state.levelTitle}"
        )
        StatRow(
            "关卡" to "${state.levelIndex + 1}/${state.levelCount}",
            "步数" to state.moves.toString(),
            "推动" to state.pushes.toString(),
            "到位" to "${state.completedBoxes}/${state.goalCount}"
        )
        Spacer(Modifier.size(8.dp))
        // The detail text and colour change only on WON: mint with a congratulation. Every other
        // status shows the level subtitle plus instructions, in blue.
        GameStatus(
            title = state.status.title,
            detail = if (state.status == SokobanStatus.WON) {
                "每个箱子都找到了目标点，继续下一关吧！"
            } else {
                "${state.levelSubtitle}。滑动棋盘或使用方向键，把橙色箱子推到绿色目标点"
            },
            color = if (state.status == SokobanStatus.WON) saoleiMint else saoleiBlue
        )
        Spacer(Modifier.size(10.dp))

        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // The board and the arrow buttons share the same move callback. widthIn caps the board
            // at 420dp, and its height then follows from the aspect ratio set inside SokobanBoard.
            SokobanBoard(
                snapshot = state,
                onMove = store::moveSokoban,
                modifier = Modifier.widthIn(max = 420.dp)
            )
        }

        Spacer(Modifier.size(10.dp))
        SokobanControls(playing, store::moveSokoban)
        Spacer(Modifier.size(8.dp))

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Undo is enabled only while the snapshot reports canUndo. Restart below has no
            // enabled argument, so it is always available.
            ActionButton(
                text = "撤销一步",
                onClick = store::undoSokoban,
                modifier = Modifier.weight(1f).testTag("sokoban_undo"),
                containerColor = saoleiBlueDeep,
                enabled = state.canUndo
            )
            ActionButton(
                text = "重新开始",
                onClick = store::resetSokoban,
                modifier = Modifier.weight(1f).testTag("sokoban_restart"),
                containerColor = saoleiOrange
            )
        }

        if (state.status == SokobanStatus.WON) {
            Spacer(Modifier.size(8.dp))
            // levelIndex is zero-based, so on the last level the index plus one equals levelCount.
            // For example, index 4 of 5 gives 5 < 5, which is false, so the button reads "再玩一遍"
            // and resets instead of advancing.
            val hasNextLevel = state.levelIndex + 1 < state.levelCount
            ActionButton(
                text = if (hasNextLevel) "下一关 →" else "再玩一遍",
                onClick = if (hasNextLevel) store::nextSokobanLevel else store::resetSokoban,
                modifier = Modifier.fillMaxWidth().testTag("sokoban_next_level"),
                containerColor = saoleiMint
            )
        }

        Spacer(Modifier.size(8.dp))
        SokobanLegend()
        Text(
            "规则：箱子只能推不能拉；一次只能推动一个箱子。",
            modifier = Modifier.fillMaxWidth().padding(bottom = 4.dp),
            color = saoleiMutedInk,
            fontSize = 13.sp
        )
    }
}

/**
 * These are the board's private palette. SokobanBoxColor is reused by the legend, so the legend
 * swatch matches the drawn boxes.
 */
private val SokobanBoardColor = Color(0xFFC4D5E8)
private val SokobanFloorColor = Color(0xFFEAF2FA)
private val SokobanGoalColor = Color(0xFFDDF5E9)
private val SokobanWallColor = Color(0xFF536B8C)
private val SokobanWallHighlight = Color(0xFF7088A8)
private val SokobanBoxColor = Color(0xFFE58B43)
private val SokobanBoxDark = Color(0xFFB9662D)

@Composable
private fun SokobanBoard(
    snapshot: SokobanSnapshot,
    onMove: (SokobanDirection) -> Unit,
    modifier: Modifier = Modifier
) {
    // The aspect ratio is columns divided by rows, which makes cells square. For example, 8
    // columns, 6 rows and a width of 400px give a height of 300px, so each cell is 50 by 50.
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(snapshot.columns.toFloat() / snapshot.rows.toFloat())
            .clip(RoundedCornerShape(20.dp))
            .background(SokobanBoardColor)
            .pointerInput(snapshot.levelIndex, snapshot.moves, snapshot.status) {
                // pointerInput is keyed on level, move count and status, so the gesture block
                // restarts whenever any of them changes. The drag totals reset at each drag start
                // and accumulate until the finger lifts, so one swipe produces at most one move.
                var dragX = 0f
                var dragY = 0f
                detectDragGestures(
                    onDragStart = { dragX = 0f; dragY = 0f },
                    onDrag = { change, offset ->
                        change.consume()
                        dragX += offset.x
                        dragY += offset.y
                    },
                    onDragEnd = {
                        val absX = kotlin.math.abs(dragX)
                        val absY = kotlin.math.abs(dragY)
                        // Swipe threshold in pixels along the dominant axis.
                        val direction = when {
                            // A swipe counts only if its dominant axis travels more than 28px. For
                            // example, dragX 40 and dragY 10 gives RIGHT, while dragX 20 and dragY
                            // 10 gives null, because 20 is under the threshold and the vertical
                            // branches need absY >= absX.
                            absX > absY && dragX > 28f -> SokobanDirection.RIGHT
                            absX > absY && dragX < -28f -> SokobanDirection.LEFT
                            // Ties go to the vertical axis. dragX 40 with dragY -40 fails absX >
                            // absY, so it resolves to UP.
                            absY >= absX && dragY > 28f -> SokobanDirection.DOWN
                            absY >= absX && dragY < -28f -> SokobanDirection.UP
                            else -> null
                        }
                        direction?.let(onMove)
                    },
                    onDragCancel = {}
                )
            }
            .semantics {
                // The accessibility label names the one-based level number.
                contentDescription = "推箱子棋盘，第 ${snapshot.levelIndex + 1} 关"
            }
            .testTag("sokoban_board")
    ) {
        // These are the cell sizes in pixels. Because of the aspect ratio above, cellW and cellH
        // come out equal or nearly so.
        val cellW = size.width / snapshot.columns
        val cellH = size.height / snapshot.rows
        // Each cell paints only inside its own rectangle, so the order of the cells list does not
        // change the picture.
        snapshot.cells.forEach { cell ->
            drawCell(cell, cellW, cellH)
        }
    }
}

private fun DrawScope.drawCell(
    cell: SokobanCell,
    cellW: Float,
    cellH: Float
) {
    // The grid position becomes a pixel origin by scaling the column and row by the cell size.
    val left = cell.column * cellW
    val top = cell.row * cellH
    // The inset is 7% of the shorter cell side, but never below 1.5px. A 50px cell gives 3.5, so
    // the tile is 43px wide with corner radius 5.95. A 15px cell gives 1.05, which is raised to
    // 1.5.
    val inset = (cellW.coerceAtMost(cellH) * 0.07f).coerceAtLeast(1.5f)

    // Tile background for the cell's terrain.
    drawRoundRect(
        color = when (cell.terrain) {
            SokobanTerrain.WALL -> SokobanWallColor
            SokobanTerrain.FLOOR -> SokobanFloorColor
            SokobanTerrain.GOAL -> SokobanGoalColor
        },
        topLeft = Offset(left + inset, top + inset),
        size = Size(cellW - inset * 2, cellH - inset * 2),
        cornerRadius = CornerRadius(inset * 1.7f, inset * 1.7f)
    )

    // The wall highlight is a horizontal stroke two insets below the cell top, inset thick,
    // spanning the tile minus two insets on each side.
    if (cell.terrain == SokobanTerrain.WALL) {
        // Small top highlight on walls.
        drawLine(
            color = SokobanWallHighlight.copy(alpha = 0.75f),
            start = Offset(left + inset * 2, top + inset * 2),
            end = Offset(left + cellW - inset * 2, top + inset * 2),
            strokeWidth = inset
        )
    } else if (cell.terrain == SokobanTerrain.GOAL) {
        // The goal marker is drawn before the occupant. Its radius of 0.2 of the cell lies inside
        // both the player disc (0.31) and the box (half-side 0.31), so an occupied goal hides the
        // marker.
        drawCircle(
            color = saoleiMint.copy(alpha = 0.5f),
            radius = cellW.coerceAtMost(cellH) * 0.2f,
            center = Offset(left + cellW / 2f, top + cellH / 2f)
        )
    }

    // The occupant drawing is centred in the cell, independent of the tile inset.
    val pieceCenter = Offset(left + cellW / 2f, top + cellH / 2f)
    when (cell.occupant) {
        SokobanOccupant.NONE -> Unit
        SokobanOccupant.PLAYER -> {
            // The player is a blue disc with a smaller white dot in its centre.
            drawCircle(
                color = saoleiBlue,
                radius = cellW.coerceAtMost(cellH) * 0.31f,
                center = pieceCenter
            )
            drawCircle(
                color = Color.White.copy(alpha = 0.9f),
                radius = cellW.coerceAtMost(cellH) * 0.10f,
                center = pieceCenter
            )
        }
        SokobanOccupant.BOX -> {
            // The box side is 62% of the shorter cell side, centred in the cell. A 50px cell gives
            // a 31px box that starts 9.5px in from the cell's left and top edges.
            val boxSize = cellW.coerceAtMost(cellH) * 0.62f
            val boxLeft = pieceCenter.x - boxSize / 2f
            val boxTop = pieceCenter.y - boxSize / 2f
            drawRoundRect(
                color = SokobanBoxColor,
                topLeft = Offset(boxLeft, boxTop),
                size = Size(boxSize, boxSize),
                cornerRadius = CornerRadius(boxSize * 0.14f, boxSize * 0.14f)
            )
            // The outline repeats the same rectangle with a stroke of 8% of the box side. The
            // stroke straddles the edge, so half of it falls outside the fill.
            drawRoundRect(
                color = SokobanBoxDark.copy(alpha = 0.9f),
                topLeft = Offset(boxLeft, boxTop),
                size = Size(boxSize, boxSize),
                cornerRadius = CornerRadius(boxSize * 0.14f, boxSize * 0.14f),
                style = Stroke(width = boxSize * 0.08f)
            )
            // This diagonal and the one below form an X on the box face, each reaching ±0.25 of
            // the side horizontally and ±0.22 vertically from the centre.
            drawLine(
                color = Color.White.copy(alpha = 0.3f),
                start = Offset(pieceCenter.x - boxSize * 0.25f, pieceCenter.y - boxSize * 0.22f),
                end = Offset(pieceCenter.x + boxSize * 0.25f, pieceCenter.y + boxSize * 0.22f),
                strokeWidth = boxSize * 0.07f
            )
            drawLine(
                color = Color.White.copy(alpha = 0.3f),
                start = Offset(pieceCenter.x + boxSize * 0.25f, pieceCenter.y - boxSize * 0.22f),
                end = Offset(pieceCenter.x - boxSize * 0.25f, pieceCenter.y + boxSize * 0.22f),
                strokeWidth = boxSize * 0.07f
            )
        }
    }
}

@Composable
private fun SokobanControls(enabled: Boolean, onMove: (SokobanDirection) -> Unit) {
    // The buttons form an arrow-key layout: up alone on top, then left, down and right in a row.
    // Each button carries a test tag.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        SokobanDirectionButton("↑", SokobanDirection.UP, enabled, onMove, Modifier.testTag("sokoban_up"))
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            SokobanDirectionButton("←", SokobanDirection.LEFT, enabled, onMove, Modifier.testTag("sokoban_left"))
            SokobanDirectionButton("↓", SokobanDirection.DOWN, enabled, onMove, Modifier.testTag("sokoban_down"))
            SokobanDirectionButton("→", SokobanDirection.RIGHT, enabled, onMove, Modifier.testTag("sokoban_right"))
        }
    }
}

@Composable
private fun SokobanDirectionButton(
    label: String,
    direction: SokobanDirection,
    enabled: Boolean,
    onMove: (SokobanDirection) -> Unit,
    modifier: Modifier
) {
    // Each button calls onMove with the one direction fixed when it was created. Its size is fixed
    // at 76dp regardless of the label.
    ActionButton(
        text = label,
        onClick = { onMove(direction) },
        modifier = modifier.size(76.dp),
        containerColor = saoleiBlue,
        enabled = enabled
    )
}

@Composable
private fun SokobanLegend() {
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        // The legend symbols use the same colours as the board drawing for the player, the box and
        // the goal marker.
        LegendItem("●", "玩家", saoleiBlue)
        LegendItem("■", "箱子", SokobanBoxColor)
        LegendItem("⊙", "目标点", saoleiMint)
    }
}

@Composable
private fun LegendItem(symbol: String, label: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Text(symbol, color = color, fontSize = 18.sp, fontWeight = FontWeight.Black)
        Text(
            label,
            modifier = Modifier.padding(start = 4.dp),
            color = saoleiMutedInk,
            fontSize = 12.sp
        )
    }
}
