/*
 * Renders a square Minesweeper board and its controls, with all game state kept in a shared store
 * view model. The screen asks the store to configure the requested difficulty and sends it a tick
 * once a second. Each recomposition it reads the store's game snapshot and revision counter. Taps
 * and long presses on board cells go back to the store's reveal and flag methods, and a local
 * flag-mode toggle decides which one a plain tap calls. Until the store's game matches the
 * requested difficulty, only a loading status is shown.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.MineCell
import com.pellavel.saolei.domain.MinesweeperCellState
import com.pellavel.saolei.domain.MinesweeperDifficulty
import com.pellavel.saolei.domain.MinesweeperStatus
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiCard
import com.pellavel.saolei.ui.theme.saoleiHiddenCell
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange
import kotlinx.coroutines.delay

@Composable
fun MinesweeperScreen(
    navController: NavHostController,
    store: GameStoreViewModel,
    difficulty: MinesweeperDifficulty
) {
    // Keyed on difficulty, so the store is configured again only when a different difficulty
    // arrives, not on every recomposition.
    LaunchedEffect(difficulty) { store.configureMinesweeper(difficulty) }
    // Keyed on Unit, so a single loop starts when the screen enters composition and is cancelled
    // when it leaves. Whether a tick advances the timer is left to the store.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1_000)
            store.tickMinesweeper()
        }
    }
    val game = store.minesweeper
    val revision = store.revision
    // Held locally with remember, so it survives recomposition but not leaving the screen.
    // Restarting the game does not clear it.
    var flagMode by remember { mutableStateOf(false) }

    GamePage {
        GameTopBar(navController, "扫雷", difficulty.title)

        // This guard keeps the previous game's cell list from being drawn with the new
        // difficulty's row count. MineBoard indexes that list as rows × rows and would read past
        // its end if the sizes differed.
        if (game.difficulty != difficulty) {
            GameStatus("正在准备棋盘", "正在加载${difficulty.title}难度…", saoleiBlue)
            return@GamePage
        }

        // The size label repeats rows on both sides because the board is always square.
        StatRow(
            "剩余地雷" to game.remainingMines.toString(),
            "计时" to formatSeconds(game.elapsedSeconds),
            "棋盘" to "${difficulty.rows}×${difficulty.rows}"
        )
        Spacer(Modifier.size(8.dp))
        GameStatus(
            game.status.title,
            when (game.status) {
                MinesweeperStatus.READY -> "第一次点击不会踩雷，放心开始吧"
                MinesweeperStatus.PLAYING -> "点击翻开，长按或切换模式插旗"
                MinesweeperStatus.WON -> "所有安全格都已找到，用时 ${game.elapsedSeconds} 秒"
                MinesweeperStatus.LOST -> "雷区已经显示，点击重新开始再试一次"
            },
            when (game.status) {
                MinesweeperStatus.WON -> saoleiMint
                MinesweeperStatus.LOST -> Color(0xFFE25555)
                else -> saoleiBlue
            }
        )
        Spacer(Modifier.size(8.dp))
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            // Cell callbacks take row and column indices. MineBoard reads the cells in row-major
            // order.
            MineBoard(
                cells = game.cells,
                rows = difficulty.rows,
                flagMode = flagMode,
                onReveal = store::revealMine,
                onToggleFlag = store::toggleMineFlag,
                modifier = Modifier.widthIn(max = 520.dp)
            )
        }
        Spacer(Modifier.size(8.dp))
        Text("点击翻开安全格 · 长按插旗；也可以用下方模式按钮", color = saoleiMutedInk, fontSize = 13.sp)

        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // This button is disabled once the game is WON or LOST. The cells stay clickable, so
            // the store alone decides what a click does after the game ends.
            ActionButton(
                text = if (flagMode) "🚩 插旗模式" else "👆 翻开模式",
                onClick = { flagMode = !flagMode },
                modifier = Modifier.weight(1f),
                containerColor = if (flagMode) saoleiOrange else saoleiBlue,
                enabled = game.status != MinesweeperStatus.WON && game.status != MinesweeperStatus.LOST
            )
            SecondaryButton("重新开始", store::resetMinesweeper, modifier = Modifier.weight(1f))
        }
        // Drawn at 1sp in the background color. Reading revision here still makes the screen
        // observe the store's change counter.
        Text("本局变化 #$revision", color = saoleiBackground, fontSize = 1.sp)
    }
}

/**
 * Lays out a rows × rows grid from a flat row-major list. For example, with rows = 9, the cell at
 * row 2, column 3 is index 2 × 9 + 3 = 21. The list must hold at least rows × rows cells.
 */
@Composable
private fun MineBoard(
    cells: List<MineCell>,
    rows: Int,
    flagMode: Boolean,
    onReveal: (Int, Int) -> Unit,
    onToggleFlag: (Int, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    val gap = 2.dp
    Column(
        modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(18.dp)).padding(5.dp),
        verticalArrangement = Arrangement.spacedBy(gap)
    ) {
        // Each row and each cell gets weight 1 inside the square aspect-ratio box, so all cells
        // share the space equally, minus the 2dp gaps.
        repeat(rows) { row ->
            Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(gap)) {
                repeat(rows) { col ->
                    val cell = cells[row * rows + col]
                    val revealed = cell.state == MinesweeperCellState.REVEALED
                    // Order matters here. A revealed mine is tested before the general revealed
                    // case so that it gets its own red tint.
                    val background = when {
                        revealed && cell.isMine -> Color(0xFFFFD9D6)
                        revealed -> saoleiCard
                        cell.state == MinesweeperCellState.FLAGGED -> saoleiOrange.copy(alpha = .28f)
                        else -> saoleiHiddenCell
                    }
                    // A plain tap follows flagMode, while a long press always toggles the flag.
                    // The test tag encodes the cell's row and column.
                    Box(
                        Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .clip(RoundedCornerShape(5.dp))
                            .background(background)
                            .combinedClickable(
                                onClick = {
                                    if (flagMode) onToggleFlag(row, col) else onReveal(row, col)
                                },
                                onLongClick = { onToggleFlag(row, col) }
                            )
                            .testTag("mine_${row}_${col}"),
                        contentAlignment = Alignment.Center
                    ) {
                        // Hidden unflagged cells and revealed cells with zero adjacent mines fall
                        // through every branch and show no content.
                        when {
                            cell.state == MinesweeperCellState.FLAGGED ->
                                Text("⚑", color = saoleiOrange, fontSize = 17.sp, fontWeight = FontWeight.Black)
                            revealed && cell.isMine -> Text("💣", fontSize = 15.sp)
                            revealed && cell.adjacentMines > 0 ->
                                Text(
                                    cell.adjacentMines.toString(),
                                    color = mineNumberColor(cell.adjacentMines),
                                    fontSize = 16.sp,
                                    fontWeight = FontWeight.Black
                                )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Counts 1 to 3 each get their own color. Every count of 4 or more shares the last color.
 */
private fun mineNumberColor(number: Int): Color = when (number) {
    1 -> Color(0xFF2D72D9)
    2 -> Color(0xFF2C9B65)
    3 -> Color(0xFFD14D55)
    else -> Color(0xFF7A4DA6)
}
