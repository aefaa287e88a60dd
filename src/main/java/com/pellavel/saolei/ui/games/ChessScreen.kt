/*
 * Shows a chess game against a bot with Compose. ChessScreen configures the store's game for the
 * chosen difficulty, then shows the status, counters and controls and hands the store's current
 * game and revision number to an interactive board. ChessBoard paints the squares, move highlights
 * and the bot's last-move arrow on a canvas. On top it lays a grid of clickable cells holding the
 * pieces, check pulses, legal-target dots and briefly shown captured pieces.
 * handleChessSquareClick holds the tap rules: a selected square kept in a MutableState, and a
 * legal move handed to onMove. Each new revision from the store clears the selection and can add
 * one capture overlay.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.ChessColor
import com.pellavel.saolei.domain.ChessDifficulty
import com.pellavel.saolei.domain.ChessGame
import com.pellavel.saolei.domain.ChessMove
import com.pellavel.saolei.domain.ChessPiece
import com.pellavel.saolei.domain.ChessPieceType
import com.pellavel.saolei.domain.ChessSquare
import com.pellavel.saolei.domain.ChessStatus
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiOrange
import kotlinx.coroutines.launch
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

@Composable
fun ChessScreen(navController: NavHostController, store: GameStoreViewModel, difficulty: ChessDifficulty) {
    // Keyed on difficulty, so configureChess runs when the screen enters composition and again
    // only when the difficulty changes, not on every recomposition.
    LaunchedEffect(difficulty) {
        store.configureChess(difficulty)
    }
    // Passed down to ChessBoard, where it keys the selection state and the capture effect; any new
    // value drops the current selection.
    val revision = store.revision
    val game = store.chess
    // Check is shown only for the side to move: white while PLAYER_TURN, black while BOT_THINKING.
    // In finished states both flags are false, so the text falls back to game.status.detail.
    val playerInCheck = game.status == ChessStatus.PLAYER_TURN && game.isInCheck(ChessColor.WHITE)
    val botInCheck = game.status == ChessStatus.BOT_THINKING && game.isInCheck(ChessColor.BLACK)
    // saveChess is called before popBackStack, so the current game is stored whenever this back
    // handler leaves the screen.
    GamePage(onBack = {
        store.saveChess()
        navController.popBackStack()
    }) {
        GameTopBar(navController, "国际象棋", difficulty.title, ChessSaveRef(store))
        StatRow(
            "回合" to game.moveCount.toString(),
            "你吃子" to game.playerCaptureScore.toString(),
            "电脑吃子" to game.botCaptureScore.toString(),
        )
        Spacer(Modifier.size(8.dp))
        val statusDetail = when {
            playerInCheck -> "你被将军了，请立即处理"
            botInCheck -> "电脑被将军了，正在应对"
            else -> game.status.detail
        }
        // Check outranks the status colour: either side in check gives red, otherwise win, loss
        // and draw each get their own tone and every other status gets blue.
        val statusTone = when {
            playerInCheck || botInCheck -> Color(0xFFE53935)
            else -> when (game.status) {
                ChessStatus.PLAYER_WON -> saoleiMint
                ChessStatus.BOT_WON -> saoleiOrange
                ChessStatus.DRAW -> Color(0xFF6C7B92)
                else -> saoleiBlue
            }
        }
        GameStatus(game.status.title, statusDetail, statusTone)
        Spacer(Modifier.size(8.dp))
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            ChessBoard(
                game = game,
                modifier = Modifier
                    .widthIn(max = 560.dp)
                    .fillMaxWidth(),
                revision = revision,
            ) { store.playChess(it) }
        }
        Spacer(Modifier.size(8.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // Undo is off while the bot is thinking, so a move cannot be taken back in the middle
            // of the bot's turn.
            SecondaryButton("撤销一步", store::undoChess, game.canUndo && game.status != ChessStatus.BOT_THINKING, Modifier.weight(1f))
            ActionButton("重新开始", ChessResetRef(store), Modifier.weight(1f), saoleiBlue)
        }
        TipCard(
            "走棋小提示",
            "白方先手。点击一个棋子查看合法落点，再点击目标格；王车易位、吃过路兵和升变都已支持。",
        )
        // Draws the revision in the background colour at 1 sp, so it is practically invisible
        // while still reading revision in this scope.
        Text(
            text = "本局变化 #$revision",
            color = saoleiBackground,
            fontSize = 1.sp,
        )
    }
}

@Composable
private fun ChessBoard(
    game: ChessGame,
    modifier: Modifier = Modifier,
    revision: Int,
    onMove: (ChessMove) -> Unit,
) {
    // Remembered with revision as the key, so each store change builds a fresh state holding null.
    // The MutableState object itself is passed to the click actions so they can write the
    // selection.
    val selection = remember(revision) { mutableStateOf<ChessSquare?>(null) }
    var selected by selection
    // Not keyed, so capture overlays outlive revisions. capturedPieceRevision records the revision
    // that last added one, which stops a capture from being added twice.
    val visibleCapturedPieces = remember { mutableStateOf(emptyList<CapturedPieceDisplay>()) }
    val capturedPieceRevision = remember { mutableStateOf<Int?>(null) }
    val scope = rememberCoroutineScope()
    // Goes 0 to 1 in 700 ms and back again, a 1.4 s cycle. It drives the check ring, the check
    // tint and the king's scale.
    val checkPulse = rememberInfiniteTransition(label = "chess_check_pulse")
    val checkPulseProgress by checkPulse.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 700),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "chess_check_pulse",
    )
    // Recomputed on every composition from the selected square. With nothing selected it is an
    // empty set, so no dots are drawn.
    val legalTargets = selected?.let { selectedSquare ->
        game.legalMoves(selectedSquare).map { it.to }.toSet()
    }.orEmpty()
    val boardState = game.board

    LaunchedEffect(revision) {
        // A fresh game, with no moves and no last move, wipes the overlays and the marker so
        // captures from a previous game do not linger.
        if (game.moveCount == 0 && game.lastMove == null) {
            visibleCapturedPieces.value = emptyList()
            capturedPieceRevision.value = null
            return@LaunchedEffect
        }
        val captured = game.lastCapturedPiece
        val square = game.lastCapturedSquare
        // A capture is added only when both the piece and its square are known and this revision
        // has not already added one.
        if (captured != null && square != null && capturedPieceRevision.value != revision) {
            capturedPieceRevision.value = revision
            val item = CapturedPieceDisplay(captured, square, revision)
            visibleCapturedPieces.value = visibleCapturedPieces.value + item
            // Launched in the remembered scope rather than the effect's own coroutine. A new
            // revision cancels the effect, but it does not cut short the removal of an earlier
            // capture.
            scope.launch {
                removeRecentCapture(visibleCapturedPieces, item)
            }
        }
    }

    Box(
        modifier = modifier
            .aspectRatio(1f)
            .clip(RoundedCornerShape(18.dp))
            .testTag("chess_board"),
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(Modifier.matchParentSize()) {
            // The box has an aspect ratio of 1, so a cell is one eighth of the side. Row 0 is
            // drawn at the top.
            val cell = size.minDimension / 8f
            for (row in 0 until 8) {
                for (column in 0 until 8) {
                    val coordinate = ChessSquare(row, column)
                    // Squares where row plus column is even are light, so (0,0) is light and (0,1)
                    // is dark.
                    val tone = if ((row + column) % 2 == 0) Color(0xFFF3DFC0) else Color(0xFFB46C45)
                    drawRect(tone, Offset(column * cell, row * cell), Size(cell, cell))
                    if (selected == coordinate) {
                        drawRect(saoleiBlue.copy(alpha = 0.40f), Offset(column * cell, row * cell), Size(cell, cell))
                    }
                    // Both the from and to squares of the last move get an outline whose width is
                    // 7% of a cell.
                    if (game.lastMove?.from == coordinate || game.lastMove?.to == coordinate) {
                        drawRect(saoleiMint.copy(alpha = 0.24f), Offset(column * cell, row * cell), Size(cell, cell), style = Stroke(cell * 0.07f))
                    }
                }
            }
            // Only the bot's last move gets an arrow. It is painted after the squares, and the
            // piece layer is composed later in the Box, so the arrow sits under the pieces.
            game.lastBotMove?.let { move ->
                drawLastMovePath(this, move, cell)
            }
        }
        // Equal weights split the overlay into the same 8 by 8 grid as the canvas, so each tap
        // lands on the cell that is drawn there.
        Column(Modifier.matchParentSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            for (row in 0 until 8) {
                Row(Modifier.weight(1f).fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    for (column in 0 until 8) {
                        val square = ChessSquare(row, column)
                        val piece = boardState[square]
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxHeight()
                                .clickable(onClick = ChessSquareClickAction(piece, game, square, onMove, selection)),
                            contentAlignment = Alignment.Center,
                        ) {
                        // Any king in check pulses, whatever the turn. This differs from the
                        // status text, which only reports check for the side to move.
                        val inCheck = piece?.type == ChessPieceType.KING && game.isInCheck(piece.color)
                        // If several captures on one square are still shown, the newest one wins.
                        val visibleCapturedPiece = visibleCapturedPieces.value.lastOrNull { it.square == square }
                        if (visibleCapturedPiece != null) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .size(16.dp)
                                    .testTag("chess_captured_piece"),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text(
                                    text = visibleCapturedPiece.piece.symbol,
                                    color = if (visibleCapturedPiece.piece.color == ChessColor.WHITE) Color.White else Color(0xFF1D2430),
                                    fontSize = 12.sp,
                                    fontFamily = FontFamily.Serif,
                                )
                            }
                        }
                        if (inCheck) {
                            Canvas(Modifier.matchParentSize()) {
                                // The ring radius swings from 34% to 44% of the cell; with a 60 px
                                // cell that is 20.4 px to 26.4 px. The tint alpha swings from 0.12
                                // to 0.36.
                                val ringSize = size.minDimension * (0.34f + checkPulseProgress * 0.10f)
                                drawRect(Color(0xFFE53935).copy(alpha = 0.12f + checkPulseProgress * 0.24f))
                                drawCircle(
                                    color = Color(0xFFE53935).copy(alpha = 0.22f + checkPulseProgress * 0.16f),
                                    radius = ringSize,
                                )
                                drawCircle(
                                    color = Color(0xFFE53935).copy(alpha = 0.72f + checkPulseProgress * 0.20f),
                                    radius = ringSize,
                                    style = Stroke(width = size.minDimension * 0.065f),
                                )
                            }
                        }
                        if (piece != null) {
                            // A checked king grows by up to 8% in time with the pulse; every other
                            // piece stays at scale 1.
                            val scale = if (inCheck) 1f + checkPulseProgress * 0.08f else 1f
                            Text(
                                text = piece.symbol,
                                modifier = Modifier.graphicsLayer {
                                    scaleX = scale
                                    scaleY = scale
                                },
                                color = if (piece.color == ChessColor.WHITE) Color.White else Color(0xFF1D2430),
                                fontSize = 31.sp,
                                fontWeight = FontWeight.Normal,
                                fontFamily = FontFamily.Serif,
                            )
                        }
                        // Drawn after the piece, so on a capture target the dot sits over the
                        // enemy piece.
                        if (square in legalTargets) {
                            Canvas(Modifier.matchParentSize()) {
                                drawCircle(saoleiBlue.copy(alpha = 0.65f), radius = size.minDimension * 0.14f, center = Offset(size.width / 2f, size.height / 2f))
                            }
                        }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Handles taps in two steps. With nothing selected, a tap selects the square only if it holds a
 * white piece with at least one legal move. With a selection, a tap on a legal destination plays
 * the move and clears the selection. Any other tap either moves the selection to another movable
 * white piece or clears it.
 */
internal fun handleChessSquareClick(
    piece: ChessPiece?,
    game: ChessGame,
    square: ChessSquare,
    onMove: (ChessMove) -> Unit,
    selected: MutableState<ChessSquare?>,
) {
    val selectedSquare = selected.value
    if (selectedSquare == null) {
        if (piece?.color == ChessColor.WHITE && game.legalMoves(square).isNotEmpty()) {
            selected.value = square
        }
    } else {
        // Only moves from the selected square that end on the tapped square are kept.
        val moves = game.legalMoves(selectedSquare).filter { it.to == square }
        if (moves.isNotEmpty()) {
            // Several moves to one square only happen on promotion; prefer the queen.
            val move = moves.firstOrNull { it.promotion == ChessPieceType.QUEEN } ?: moves.first()
            onMove(move)
            selected.value = null
        } else {
            selected.value = if (piece?.color == ChessColor.WHITE && game.legalMoves(square).isNotEmpty()) square else null
        }
    }
}

/**
 * Draws a dashed arrow from the centre of the from square towards the to square, in pixels of size
 * cell. The shaft stops 0.28 cell short of the target centre, and two head strokes of 0.11 cell
 * are drawn at the tip.
 */
private fun drawLastMovePath(drawScope: DrawScope, move: ChessMove, cell: Float) {
    val start = Offset((move.from.column + 0.5f) * cell, (move.from.row + 0.5f) * cell)
    val end = Offset((move.to.column + 0.5f) * cell, (move.to.row + 0.5f) * cell)
    val dx = end.x - start.x
    val dy = end.y - start.y
    // The floor of 1 keeps the unit vector finite when the two squares are the same and dx and dy
    // are both 0.
    val length = hypot(dx.toDouble(), dy.toDouble()).toFloat().coerceAtLeast(1f)
    val unitX = dx / length
    val unitY = dy / length
    // With a 60 px cell and a one-column move to the right, dx is 60, the unit vector is (1, 0),
    // and the tip sits 16.8 px left of the target centre.
    val arrowEnd = Offset(end.x - unitX * cell * 0.28f, end.y - unitY * cell * 0.28f)
    val path = Path().apply {
        moveTo(start.x, start.y)
        lineTo(arrowEnd.x, arrowEnd.y)
    }
    val pathTone = saoleiOrange.copy(alpha = 0.92f)
    val strokeWidth = cell * 0.065f
    drawScope.drawPath(
        color = pathTone,
        path = path,
        style = Stroke(
            width = strokeWidth,
            cap = StrokeCap.Round,
            pathEffect = PathEffect.dashPathEffect(
                intervals = floatArrayOf(cell * 0.28f, cell * 0.16f),
            ),
        ),
    )
    // Each head stroke runs back from the tip, turned 0.5 rad (about 28.6°) either side of the
    // shaft direction.
    val angle = atan2(unitY, unitX)
    val arrowLength = cell * 0.11f
    val left = Offset(
        x = arrowEnd.x - arrowLength * cos(angle - 0.5f),
        y = arrowEnd.y - arrowLength * sin(angle - 0.5f),
    )
    val right = Offset(
        x = arrowEnd.x - arrowLength * cos(angle + 0.5f),
        y = arrowEnd.y - arrowLength * sin(angle + 0.5f),
    )
    drawScope.drawLine(pathTone, arrowEnd, left, strokeWidth = strokeWidth, cap = StrokeCap.Round)
    drawScope.drawLine(pathTone, arrowEnd, right, strokeWidth = strokeWidth, cap = StrokeCap.Round)
}
