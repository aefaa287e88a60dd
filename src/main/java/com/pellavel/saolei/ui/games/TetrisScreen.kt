/*
 * Shows the falling-block game and drives it with a timed loop, while the game state itself lives
 * in the shared store. On entry a coroutine starts the game and then calls the store's tick at an
 * interval that shortens as the level rises. Each recomposition reads the store's current snapshot
 * for the stats, status line, board and next-piece preview. Every button forwards straight to a
 * store method, so the screen holds no game state of its own. The board is painted on a canvas one
 * cell at a time from the snapshot.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.TetrisGame
import com.pellavel.saolei.domain.TetrisSnapshot
import com.pellavel.saolei.domain.TetrisStatus
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiBlueDeep
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun TetrisScreen(navController: NavHostController, store: GameStoreViewModel) {
    // Keyed on the store, so the start-and-tick loop is launched once per store instance and is
    // cancelled when the screen leaves composition.
    LaunchedEffect(store) {
        store.startTetris()
        while (isActive) {
            // The level is re-read on every pass, so speed changes take effect without restarting
            // the loop. Level 1 waits 650 ms, level 5 waits 650 - 4*45 = 470 ms, level 11 waits
            // 200 ms, and from level 12 on the 180 ms floor applies.
            delay(maxOf(650L - (store.tetrisState.level - 1) * 45L, 180L))
            store.tickTetris()
        }
    }
    val game = store.tetrisState
    GamePage {
        GameTopBar(navController, "俄罗斯方块", "移动、旋转并拼满每一行")
        StatRow(
            "得分" to game.score.toString(),
            "消除" to game.clearedLines.toString(),
            "等级" to game.level.toString(),
        )
        Spacer(Modifier.size(8.dp))
        // The subtitle comes from an exhaustive when, so adding a status forces a new message
        // here; only the lost state gets the red accent.
        GameStatus(
            game.status.title,
            when (game.status) {
                TetrisStatus.READY -> "点击开始，方块会自动下落"
                TetrisStatus.PLAYING -> "左右移动 · 旋转 · 软降或直接落到底"
                TetrisStatus.PAUSED -> "暂停中，准备好后继续游戏"
                TetrisStatus.LOST -> "方块堆到顶了，重新开始挑战更高分"
            },
            if (game.status == TetrisStatus.LOST) Color(0xFFE25555) else saoleiBlue,
        )
        Spacer(Modifier.size(8.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The board takes all width the preview column leaves over, capped at 360 dp, while
            // the preview column keeps its natural width.
            Box(Modifier.weight(1f), contentAlignment = Alignment.Center) {
                TetrisBoard(game, Modifier.widthIn(max = 360.dp))
            }
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("下一个", color = saoleiMutedInk, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                TetrisPreview(game.nextPieceKind)
                Text(game.nextPieceKind.name, color = saoleiInk, fontWeight = FontWeight.Black)
            }
        }
        Spacer(Modifier.size(6.dp))
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            SecondaryButton("← 左", store::moveTetrisLeft, modifier = Modifier.weight(1f))
            SecondaryButton("↻ 旋转", store::rotateTetris, modifier = Modifier.weight(1f))
            SecondaryButton("右 →", store::moveTetrisRight, modifier = Modifier.weight(1f))
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            ActionButton("↓ 软降", store::softDropTetris, Modifier.weight(1f), saoleiBlue)
            ActionButton("⤓ 硬降", store::hardDropTetris, Modifier.weight(1f), Color(0xFF7359C8))
        }
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // One button both pauses and resumes; its label flips on PAUSED, and the last argument
            // is true only while PLAYING or PAUSED.
            ActionButton(
                if (game.status == TetrisStatus.PAUSED) "继续" else "暂停",
                store::pauseTetris,
                Modifier.weight(1f),
                Color(0xFF6C7B92),
                game.status == TetrisStatus.PLAYING || game.status == TetrisStatus.PAUSED,
            )
            SecondaryButton("重新开始", store::resetTetris, modifier = Modifier.weight(1f))
            // Outside READY a weighted spacer fills the third slot, so the pause and restart
            // buttons keep the same one-third widths in every state.
            if (game.status == TetrisStatus.READY) {
                ActionButton("开始", store::startTetris, Modifier.weight(1f), saoleiBlue)
            } else {
                Spacer(Modifier.weight(1f))
            }
        }
    }
}

@Composable
private fun TetrisBoard(snapshot: TetrisSnapshot, modifier: Modifier = Modifier) {
    // The aspect ratio is columns over rows, so each cell comes out square; for example 10 columns
    // drawn 300 px wide give 30 px cells in both directions.
    Canvas(
        modifier
            .fillMaxWidth()
            .aspectRatio(snapshot.actualColumns.toFloat() / TetrisGame.rows)
            .clip(RoundedCornerShape(18.dp))
            .background(saoleiBlueDeep)
            .testTag("tetris_board"),
    ) {
        val cellWidth = size.width / snapshot.actualColumns
        val cellHeight = size.height / TetrisGame.rows
        repeat(TetrisGame.rows) { row ->
            repeat(snapshot.actualColumns) { column ->
                val kind = snapshot.kindAt(row, column)
                // Empty cells get a faint blue so the grid stays visible; occupied cells use the
                // piece colour at nearly full opacity.
                val centerColor = if (kind == null) saoleiBlue.copy(alpha = 0.45f) else tetrisColor(kind).copy(alpha = 0.95f)
                // Each block is inset 1.5 px on every side and shrunk by 3 px, leaving a 3 px gap
                // between neighbours; a 30 px cell draws a 27 px block starting 1.5 px in.
                drawRoundRect(
                    color = centerColor,
                    topLeft = Offset(column * cellWidth + 1.5f, row * cellHeight + 1.5f),
                    size = Size(cellWidth - 3f, cellHeight - 3f),
                    cornerRadius = CornerRadius(4f, 4f),
                )
                // Only occupied cells get the highlight strip, which is drawn after the block so
                // it sits on top.
                if (kind != null) {
                    drawBlockShine(column * cellWidth, row * cellHeight, cellWidth, cellHeight)
                }
            }
        }
    }
}

/**
 * Draws a translucent white strip across the upper part of a cell. It starts 19% in and is 62%
 * wide, so it is centred (19 + 62 + 19 = 100). It sits 15% down and is 12% tall; in a 30 px cell
 * it starts 5.7 px in, is 18.6 px wide, starts 4.5 px down and is 3.6 px tall.
 */
private fun DrawScope.drawBlockShine(left: Float, top: Float, width: Float, height: Float) {
    drawRoundRect(
        color = Color.White.copy(alpha = 0.19f),
        topLeft = Offset(left + width * 0.19f, top + height * 0.15f),
        size = Size(width * 0.62f, height * 0.12f),
        cornerRadius = CornerRadius(3f, 3f),
    )
}
