/*
 * Runs one memory-match board. MemoryScreen deals or restores a game in the store, ticks a
 * one-second clock while the status is PLAYING and turns a mismatched pair back down after 900 ms,
 * then draws the stats, a status line and the card grid. MemoryCardView decides per card whether
 * it is face up and forwards taps through a MemoryFlipRef. MemoryFace and drawMemoryShape draw the
 * front by theme, coloured from memoryPairColors by pairId. All game state is read through
 * store.memory.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.MemoryCard
import com.pellavel.saolei.domain.MemoryDifficulty
import com.pellavel.saolei.domain.MemoryStatus
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiCard
import com.pellavel.saolei.ui.theme.saoleiHiddenCell
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange
import kotlinx.coroutines.delay

/** One colour a pair, for up to eight pairs. */
private val memoryPairColors = listOf(
    Color(0xFFE86666), Color(0xFF4C7FE5), Color(0xFF2C9B65), Color(0xFFE99545),
    Color(0xFF9A67DB), Color(0xFF37B9D4), Color(0xFFD14D8F), Color(0xFF7A6A2F),
)

@Composable
fun MemoryScreen(
    navController: NavHostController,
    store: GameStoreViewModel,
    difficulty: MemoryDifficulty,
    theme: MemoryTheme,
) {
    // Each visit from the setup deals afresh; the saved flag keeps a configuration change from
    // dealing again, and configureMemory then only restores the difficulty of a new view model.
    var dealt by rememberSaveable { mutableStateOf(false) }
    // Keyed on difficulty: the first run deals with startMemory, and any later run (a new
    // difficulty, or a recreated screen whose dealt flag was saved) calls configureMemory instead.
    LaunchedEffect(difficulty) {
        if (dealt) store.configureMemory(difficulty) else store.startMemory(difficulty)
        dealt = true
    }
    GamePage({ navController.popBackStack() }) {
        // Reading revision subscribes this page to store changes; the game object is not observable.
        store.revision
        val game = store.memory
        GameTopBar(navController, "记忆翻牌", "${difficulty.title} · ${theme.subtitle}") { MemoryRestartIcon(store) }
        // The effect above runs only after composition, so the first frame shows the dealing
        // message and returns early, drawing no grid before startMemory has run.
        if (!dealt) {
            GameStatus("正在发牌", "正在准备${difficulty.title}…")
            return@GamePage
        }
        val playing = game.status == MemoryStatus.PLAYING
        // Keyed on playing, so when the status leaves PLAYING the effect restarts with playing
        // false and the loop exits at once; within one run the captured value never changes, so
        // the loop ends only by cancellation.
        LaunchedEffect(playing) {
            while (playing) {
                delay(1_000)
                store.tickMemory()
            }
        }
        // Only a mismatch leaves a second card selected; it turns back down after a short pause.
        val mismatch = game.secondSelectedIndex != null
        // If the second selection clears before 900 ms pass, the key change cancels the delay and
        // hideMismatchedMemory is not called.
        LaunchedEffect(mismatch) {
            if (mismatch) {
                delay(900)
                store.hideMismatchedMemory()
            }
        }

        StatRow(
            "步数" to game.moves.toString(),
            "配对" to "${game.matchedPairs} / ${difficulty.pairs}",
            "计时" to formatSeconds(game.elapsedSeconds),
        )
        Spacer(Modifier.size(8.dp))
        // The order of these branches matters: a win is shown ahead of a visible mismatch, and a
        // mismatch ahead of READY.
        when {
            game.status == MemoryStatus.WON ->
                GameStatus("全部配对成功", "用了 ${game.moves} 步，${formatSeconds(game.elapsedSeconds)}；点右上角再来一局", saoleiMint)
            mismatch -> GameStatus("不是一对", "记住它们的位置，马上翻回去", saoleiOrange)
            game.status == MemoryStatus.READY -> GameStatus("准备开始", "翻开第一张牌后开始计时")
            else -> GameStatus("继续翻牌", "每次翻开两张，找出相同的图案")
        }
        Spacer(Modifier.size(8.dp))
        // Remembered per store, so every card's click lambda calls the same flip target across
        // recompositions.
        val flip = remember(store) { MemoryFlipRef(store) }
        Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
            Column(Modifier.widthIn(max = 420.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // chunked(difficulty.columns) turns, for example, 16 cards in 4 columns into four
                // rows of four; each card has weight 1f, so every row fills the column, which is
                // at most 420 dp wide.
                game.cards.chunked(difficulty.columns).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        row.forEach { card -> MemoryCardView(card, theme, { flip(card.id) }, Modifier.weight(1f)) }
                    }
                }
            }
        }
    }
}

@Composable
private fun MemoryCardView(card: MemoryCard, theme: MemoryTheme, onFlip: () -> Unit, modifier: Modifier) {
    val shape = RoundedCornerShape(14.dp)
    // A matched card stays face up even when it is not revealed, and only matched cards get the
    // mint border.
    val faceUp = card.revealed || card.matched
    Box(
        modifier
            .aspectRatio(0.78f)
            .clip(shape)
            .background(if (faceUp) saoleiCard else saoleiHiddenCell)
            .border(2.dp, if (card.matched) saoleiMint else Color.Transparent, shape)
            .clickable(onClick = onFlip)
            .testTag("memory_card_${card.id}"),
        contentAlignment = Alignment.Center,
    ) {
        if (faceUp) MemoryFace(theme, card.pairId) else Text("?", color = saoleiBlue.copy(alpha = 0.5f), fontSize = 26.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * The face of a pair: the theme's glyph and the pair's number in the pair's colour; SHAPES draws a
 * shape chosen by the pairId instead of the glyph, and ANIMATED turns and breathes the glyph.
 */
@Composable
private fun MemoryFace(theme: MemoryTheme, pairId: Int) {
    // The modulo keeps any pairId within the eight colours; pairId 9 takes colour 1, so pairs 0
    // and 8 would share a colour.
    val color = memoryPairColors[pairId % memoryPairColors.size]
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        when (theme) {
            // CARDS draws the theme icon in the default text colour; only the number below takes
            // the pair colour.
            MemoryTheme.CARDS -> Text(theme.icon, fontSize = 30.sp)
            MemoryTheme.SHAPES -> Canvas(Modifier.size(36.dp)) { drawMemoryShape(pairId, color) }
            MemoryTheme.ANIMATED -> {
                // The transition exists only in the ANIMATED branch. One full turn takes 2.4 s at
                // linear speed, while the scale goes from 0.8 to 1.15 and back every 1.8 s.
                val motion = rememberInfiniteTransition(label = "memory_face")
                val angle by motion.animateFloat(0f, 360f, infiniteRepeatable(tween(2_400, easing = LinearEasing)), label = "memory_turn")
                val scale by motion.animateFloat(0.8f, 1.15f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "memory_breath")
                // graphicsLayer applies rotation and scale at draw time, so the glyph's layout
                // size stays fixed while it turns and breathes.
                Text(theme.icon, Modifier.graphicsLayer { rotationZ = angle; scaleX = scale; scaleY = scale }, color = color, fontSize = 32.sp)
            }
        }
        // pairId is zero-based and the label adds one, so pair 0 reads 1.
        Text("${pairId + 1}", color = color, fontSize = 16.sp, fontWeight = FontWeight.Black)
    }
}

/**
 * Circle, square, triangle and diamond in turn, so pairs 0 and 4 share a shape but not a colour.
 */
private fun DrawScope.drawMemoryShape(pairId: Int, color: Color) {
    val w = size.width
    val h = size.height
    // Cases 2 and 3 share a path that starts at the top centre: case 2 closes a triangle through
    // the bottom corners, and case 3 a diamond through the right, bottom and left midpoints.
    when (pairId % 4) {
        0 -> drawCircle(color)
        // The square is inset 10% on each side, so on the 36 dp canvas it spans about 28.8 dp.
        1 -> drawRect(color, Offset(w * 0.1f, h * 0.1f), Size(w * 0.8f, h * 0.8f))
        else -> {
            val path = Path().apply {
                moveTo(w / 2, 0f)
                if (pairId % 4 == 2) {
                    lineTo(w, h)
                    lineTo(0f, h)
                } else {
                    lineTo(w, h / 2)
                    lineTo(w / 2, h)
                    lineTo(0f, h / 2)
                }
                close()
            }
            drawPath(path, color)
        }
    }
}
