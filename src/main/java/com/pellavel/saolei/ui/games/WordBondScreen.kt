/*
 * Renders a grid word game where the player drags a line across letter tiles to spell a word. Each
 * recomposition reads one snapshot from the store, and drags are turned into board fractions and
 * sent to the store. The store is called in the order beginWordBondStroke, then traceWordBond for
 * each point, then endWordBondStroke on release or cancel. Local state keeps the live stroke and a
 * copy of the last finished stroke, which fades to zero alpha and is then cleared. A start page
 * with the clue and the word collection comes before the play page, and a won word is spoken and
 * then rated by the player.
 */
package com.pellavel.saolei.ui.games

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.min
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.WordBondCell
import com.pellavel.saolei.domain.WordBondSnapshot
import com.pellavel.saolei.domain.WordBondStatus
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.WordBondCollectionEntry
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiCard
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange
import com.pellavel.saolei.ui.theme.saoleiPurple

/**
 * Private board colours shared by the floor canvas, the board frame and the letter tiles below;
 * the other colours come from the app theme.
 */
private val WordBondBoardColor = Color(0xFFDDE9F7)
private val WordBondFloorColor = Color(0xFFF6FAFF)
private val WordBondLetterColor = Color(0xFFFFE7B8)
private val WordBondLetterInk = Color(0xFF9D5A21)
private val WordBondBoardBorder = Color(0xFFB9D0ED)

/**
 * Screen entry point; every callback built here captures the snapshot read at the top, so a click
 * acts on the state as of the last recomposition.
 */
@Composable
fun WordBondScreen(navController: NavHostController, store: GameStoreViewModel) {
    // Read from the store on every recomposition; the board, the clue, the word track and the
    // status line all derive from this one value.
    val snapshot = store.wordBondState
    val collection = store.wordBondCollection
    // Not keyed, so it stays true across puzzle changes and the player stays on the play page for
    // later words; remember does not survive the composable leaving, so coming back shows the
    // start page again.
    var started by remember { mutableStateOf(false) }
    // Stroke state is keyed by the puzzle so it resets whenever a new puzzle starts.
    var currentStroke by remember(snapshot.puzzleIndex) { mutableStateOf<List<Offset>>(emptyList()) }
    // Set true when a stroke ends so that any late drag point stops growing the live line; it is
    // reset to false at the next drag start and by every button that resets the puzzle.
    var strokeAccepted by remember(snapshot.puzzleIndex) { mutableStateOf(false) }
    // Points of the last finished stroke, still drawn while they fade out under fadingStrokeAlpha.
    var fadingStroke by remember(snapshot.puzzleIndex) { mutableStateOf<List<Offset>>(emptyList()) }
    var fadeOldStroke by remember(snapshot.puzzleIndex) { mutableStateOf(false) }
    // Animates from 1 toward 0 over 280 ms once fadeOldStroke is set, and back toward 1 when it is
    // cleared.
    val fadingStrokeAlpha by animateFloatAsState(
        targetValue = if (fadeOldStroke) 0f else 1f,
        animationSpec = tween(durationMillis = 280),
        label = "wordbond_old_stroke_fade",
    )
    // Restarts on every new alpha value; when the fade has reached exactly 0 it drops the old
    // points and clears the flag, so the alpha climbs back to 1 while nothing is drawn, because
    // drawStroke skips an empty list.
    LaunchedEffect(fadingStrokeAlpha, fadeOldStroke) {
        if (fadeOldStroke && fadingStrokeAlpha == 0f) {
            fadingStroke = emptyList()
            fadeOldStroke = false
        }
    }
    // One speech player per Context; if the Context changes a new player is created, and the
    // DisposableEffect releases the old one when the key changes or the screen leaves composition.
    val speechContext = LocalContext.current
    val speechPlayer = remember(speechContext) { WordBondSpeechPlayer(speechContext) }
    DisposableEffect(speechPlayer) { onDispose { speechPlayer.release() } }

    // Plays the word of the snapshot captured by this recomposition; the speaker button and the
    // win effect both call it.
    fun speakWord() {
        speechPlayer.play(snapshot.word)
    }

    // Keyed on status and word, so it fires when a puzzle turns WON and also on first composition
    // when the loaded puzzle is already WON.
    LaunchedEffect(snapshot.status, snapshot.word) {
        if (snapshot.status == WordBondStatus.WON) {
            speakWord()
        }
    }

    // A word won but left unrated is drawn again when the player comes back.
    LaunchedEffect(Unit) { store.prepareWordBondEntry() }

    // The start page is shown until the player taps the start button; after that every puzzle goes
    // straight to the play page.
    if (!started) {
        GamePage {
            // puzzleIndex is zero-based, so index 0 of 20 puzzles reads as 第 1/20 关.
            GameTopBar(navController, "词链", "WordBond · 第 ${snapshot.puzzleIndex + 1}/${snapshot.puzzleCount} 关")
            WordBondStartPanel(snapshot)
            Spacer(Modifier.size(12.dp))
            ActionButton(
                text = "开始划线",
                onClick = { started = true },
                modifier = Modifier.fillMaxWidth().testTag("wordbond_start"),
                containerColor = saoleiBlue,
            )
            Spacer(Modifier.size(12.dp))
            // The store prepares the test state before navigation, so the test route opens on
            // state that is already set up.
            WordBondCollectionSummary(collection = collection, onOpenTest = {
                store.prepareWordBondTest()
                navController.navigate("word-bond-test")
            })
        }
    } else {
        // Play page: clue card, letter track, square board, status line and a row of buttons, from
        // top to bottom.
        WordBondPlayPage {
            // The progress part counts captured letters against word length; for example, 2
            // letters built of "apple" shows 2/5.
            GameTopBar(
                navController,
                "词链",
                "第 ${snapshot.puzzleIndex + 1}/${snapshot.puzzleCount} 关 · ${snapshot.built.length}/${snapshot.word.length}",
            )
            WordBondPlayClue(snapshot, ::speakWord)
            WordBondWordTrack(snapshot)
            // weight(1f) gives the board all the height left over after the cards, the status line
            // and the buttons.
            Box(
                modifier = Modifier.fillMaxWidth().weight(1f),
                contentAlignment = Alignment.Center,
            ) {
                BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Uses the smaller of the free width and height so the board is square and
                    // fits either orientation.
                    val boardSide = min(maxWidth, maxHeight)
                    WordBondBoard(
                        snapshot = snapshot,
                        strokePoints = currentStroke,
                        fadingStrokePoints = fadingStroke,
                        fadingStrokeAlpha = fadingStrokeAlpha,
                        onStrokeStart = { _, x, y ->
                            currentStroke = emptyList()
                            if (fadingStroke.isNotEmpty() || fadeOldStroke) {
                                // A new touch cancels any fade still running, so the old line
                                // disappears at once instead of overlapping the new one.
                                fadingStroke = emptyList()
                                fadeOldStroke = false
                            }
                            strokeAccepted = false
                            store.beginWordBondStroke()
                            store.traceWordBond(x, y)
                        },
                        onStrokePoint = { point, x, y ->
                            if (!strokeAccepted) currentStroke = currentStroke + point
                            store.traceWordBond(x, y)
                        },
                        onStrokeEnd = {
                            strokeAccepted = true
                            val completedStroke = currentStroke
                            currentStroke = emptyList()
                            fadingStroke = completedStroke
                            fadeOldStroke = true
                            store.endWordBondStroke()
                        },
                        modifier = Modifier.size(boardSide),
                    )
                }
            }
            // Priority is WON first, then strokes used up, then the next-letter prompt, so a win
            // on the last stroke still shows the win text; a null nextLetter shows 完成.
            val status = when {
                snapshot.status == WordBondStatus.WON -> "完成！请判断这个单词是否已经掌握"
                snapshot.strokesRemaining == 0 -> "两笔用完，再次触屏会淡出旧线并重新开始"
                else -> "划线靠近下一个字母：${snapshot.nextLetter ?: "完成"} · 还可 ${snapshot.strokesRemaining} 笔"
            }
            // The colour follows the same priority as the status text so the two always match.
            val statusColor = when {
                snapshot.status == WordBondStatus.WON -> saoleiMint
                snapshot.strokesRemaining == 0 -> saoleiOrange
                else -> saoleiMutedInk
            }
            // A fixed height and a single ellipsized line keep the buttons and the board from
            // jumping as the message changes length.
            Text(
                status,
                modifier = Modifier.fillMaxWidth().height(22.dp),
                color = statusColor,
                fontSize = 13.sp,
                lineHeight = 18.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            // A WON puzzle shows the two rating buttons; any other status shows restart and next.
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                if (snapshot.status == WordBondStatus.WON) {
                    // Each rating reports the result to the store and then clears both strokes, so
                    // a rating that leaves puzzleIndex unchanged, where the keyed remember would
                    // not reset anything, still starts with a clean board.
                    ActionButton(
                        text = "需要练习",
                        onClick = {
                            store.rateWordBond(false)
                            currentStroke = emptyList()
                            strokeAccepted = false
                            fadingStroke = emptyList()
                            fadeOldStroke = false
                        },
                        modifier = Modifier.weight(1f).testTag("wordbond_need_practice"),
                        containerColor = saoleiOrange,
                    )
                    ActionButton(
                        text = "已掌握",
                        onClick = {
                            store.rateWordBond(true)
                            currentStroke = emptyList()
                            strokeAccepted = false
                            fadingStroke = emptyList()
                            fadeOldStroke = false
                        },
                        modifier = Modifier.weight(1f).testTag("wordbond_mastered"),
                        containerColor = saoleiMint,
                    )
                } else {
                    // The store resets this puzzle's progress and strokes; local lines are cleared
                    // by hand because puzzleIndex does not change here.
                    ActionButton(
                        "重新开始",
                        onClick = {
                            store.resetWordBond()
                            currentStroke = emptyList()
                            strokeAccepted = false
                            fadingStroke = emptyList()
                            fadeOldStroke = false
                        },
                        modifier = Modifier.weight(1f).testTag("wordbond_restart"),
                        containerColor = saoleiOrange,
                    )
                    // On the last puzzle the label becomes 再来一轮; for example, index 19 of 20 gives
                    // 20 < 20, which is false.
                    val nextLabel = when {
                        snapshot.puzzleIndex + 1 < snapshot.puzzleCount -> "下一个单词"
                        else -> "再来一轮"
                    }
                    ActionButton(
                        nextLabel,
                        onClick = {
                            if (snapshot.status == WordBondStatus.WON) {
                                store.nextWordBondPuzzle()
                                currentStroke = emptyList()
                                strokeAccepted = false
                                fadingStroke = emptyList()
                                fadeOldStroke = false
                            }
                        },
                        modifier = Modifier.weight(1f).testTag("wordbond_next"),
                        containerColor = saoleiMint,
                        enabled = snapshot.status == WordBondStatus.WON,
                    )
                }
            }
        }
    }
}

/**
 * Full-screen column with system-bar insets; the empty BackHandler takes in the system back
 * gesture for as long as this page is composed, so back does nothing here.
 */
@Composable
private fun WordBondPage(content: @Composable ColumnScope.() -> Unit) {
    BackHandler(enabled = true) {}
    Surface(modifier = Modifier.fillMaxSize(), color = saoleiBackground) {
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().padding(horizontal = 14.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            content = content,
        )
    }
}

/**
 * Only the play branch uses this wrapper, so back is blocked during play; the start branch uses
 * GamePage instead.
 */
@Composable
private fun WordBondPlayPage(content: @Composable ColumnScope.() -> Unit) {
    WordBondPage(content)
}

/**
 * Pre-game clue: emoji, translation (or a generic label when blank), pronunciation only when
 * present, then the instructions and the puzzle hint.
 */
@Composable
private fun WordBondStartPanel(snapshot: WordBondSnapshot) {
    GamePanel {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(snapshot.emoji, fontSize = 50.sp)
            Spacer(Modifier.width(14.dp))
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                Text("看图构建单词", color = saoleiMutedInk, fontSize = 12.sp)
                Text(
                    snapshot.translation.ifBlank { "常用英语单词" },
                    color = saoleiInk,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Black,
                )
                if (snapshot.pronunciation.isNotBlank()) Text(snapshot.pronunciation, color = saoleiMutedInk, fontSize = 14.sp)
            }
        }
        Text("根据释义按单词顺序划线，线靠近字母时它会自动吸附。", color = saoleiMutedInk, fontSize = 14.sp)
        Text(snapshot.hint, color = saoleiInk, fontSize = 14.sp)
    }
}

/**
 * During play, rows of fixed height (68 dp and 34 dp) keep the card the same size whether it shows
 * the prompt or the revealed word, so the board below does not resize on a win.
 */
@Composable
private fun WordBondPlayClue(snapshot: WordBondSnapshot, onSpeak: () -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Column(
            Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 7.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            Row(
                Modifier.fillMaxWidth().height(68.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(snapshot.emoji, fontSize = 32.sp)
                Spacer(Modifier.width(10.dp))
                Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                    Text(
                        snapshot.translation.ifBlank { "完成后查看释义" },
                        color = saoleiInk,
                        fontSize = 19.sp,
                        fontWeight = FontWeight.Black,
                        lineHeight = 24.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    // The word and its pronunciation are revealed only after a win, so the
                    // spelling cannot be read before the puzzle is solved.
                    if (snapshot.status == WordBondStatus.WON) {
                        Text(
                            snapshot.word,
                            color = saoleiInk,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Bold,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        if (snapshot.pronunciation.isNotBlank()) {
                            Text(
                                snapshot.pronunciation,
                                color = saoleiMutedInk,
                                fontSize = 12.sp,
                                lineHeight = 18.sp,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        }
                    } else {
                        // A feedback message from the store replaces the next-letter prompt and
                        // turns orange; with no feedback the muted next-letter prompt is shown.
                        Text(
                            text = snapshot.feedback ?: "下一个字母：${snapshot.nextLetter ?: "完成"}",
                            modifier = Modifier.height(22.dp),
                            color = if (snapshot.feedback != null) saoleiOrange else saoleiMutedInk,
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                    }
                }
            }
            Row(
                Modifier.fillMaxWidth().height(34.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = if (snapshot.status == WordBondStatus.WON) "听一听这个单词" else "完成后可以听发音",
                    modifier = Modifier.weight(1f),
                    color = saoleiMutedInk,
                    fontSize = 12.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                // The speaker is disabled until WON, matching the text to its left; a tap calls
                // speakWord on the current word.
                OutlinedButton(
                    onClick = onSpeak,
                    enabled = snapshot.status == WordBondStatus.WON,
                    modifier = Modifier
                        .size(42.dp)
                        .semantics { contentDescription = "播放单词发音" }
                        .testTag("wordbond_speak"),
                    shape = RoundedCornerShape(14.dp),
                    contentPadding = PaddingValues(0.dp),
                ) {
                    Text("🔊")
                }
            }
        }
    }
}

/**
 * One slot per letter of the target word. For example, with the word "cat" and built "ca", slots 0
 * and 1 show c and a on mint, and slot 2 gets the blue tint while PLAYING.
 */
@Composable
private fun WordBondWordTrack(snapshot: WordBondSnapshot) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Captured slots show the letter taken from word, not from built, so the track assumes
            // built is a prefix of word.
            snapshot.word.forEachIndexed { index, letter ->
                val captured = index < snapshot.built.length
                val active = index == snapshot.built.length && snapshot.status == WordBondStatus.PLAYING
                Box(
                    Modifier
                        .weight(1f)
                        .size(40.dp)
                        .clip(RoundedCornerShape(11.dp))
                        .background(
                            when {
                                captured -> saoleiMint
                                active -> saoleiBlue.copy(alpha = 0.16f)
                                else -> saoleiBackground
                            },
                        )
                        .semantics { contentDescription = "第 ${index + 1} 个字母" }
                        .testTag("wordbond_slot_$index"),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = if (captured) letter.toString() else "·",
                        color = if (captured) Color.White else saoleiMutedInk,
                        fontSize = 21.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
    }
}

/**
 * Collection stats worked out from the entries on each recomposition: due-for-review count,
 * entries completed at least once over the total, and a button that opens the vocabulary test.
 */
@Composable
private fun WordBondCollectionSummary(collection: List<WordBondCollectionEntry>, onOpenTest: () -> Unit) {
    GamePanel {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text("Word Collection", color = saoleiInk, fontSize = 17.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.weight(1f))
            Text("待复习 ${collection.count { it.isDue }}", color = saoleiOrange, fontWeight = FontWeight.Bold)
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            Text("已完成 ${collection.count { it.completedCount > 0 }}/${collection.size}", color = saoleiMint, fontSize = 13.sp)
            Text("选择“已掌握”后进入下一记忆阶段", color = saoleiMutedInk, fontSize = 13.sp)
        }
        // The review intervals are fixed display text; this card computes no schedule from them.
        Text("复习节点：10秒 · 30秒 · 2分钟 · 5分钟 · 30分钟 · 12小时 · 1/2/4/7/15天 · 30/60/100/180天", color = saoleiMutedInk, fontSize = 12.sp, lineHeight = 17.sp)
        Text("内置词库 · 共 ${collection.size} 个词", color = saoleiMutedInk, fontSize = 12.sp)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            ActionButton("词汇测试", onOpenTest, Modifier.testTag("wordbond_test_entry"), saoleiPurple)
        }
    }
}

/**
 * Three stacked layers share one size: a canvas of floor tiles, a grid of letter tiles, and a top
 * canvas that takes the drags and draws the strokes and the capture halos.
 */
@Composable
private fun WordBondBoard(
    snapshot: WordBondSnapshot,
    strokePoints: List<Offset>,
    fadingStrokePoints: List<Offset>,
    fadingStrokeAlpha: Float,
    onStrokeStart: (Offset, Float, Float) -> Unit,
    onStrokePoint: (Offset, Float, Float) -> Unit,
    onStrokeEnd: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier
            .clip(RoundedCornerShape(22.dp))
            .shadow(4.dp, RoundedCornerShape(22.dp), clip = true)
            .background(WordBondBoardColor)
            .border(1.dp, WordBondBoardBorder, RoundedCornerShape(22.dp))
            .semantics { contentDescription = "词链棋盘，第 ${snapshot.puzzleIndex + 1} 关" }
            .testTag("wordbond_board"),
    ) {
        // The drawing uses each cell's own row and column, so the floor lines up with the letter
        // grid only if the cells are also listed row by row.
        Canvas(Modifier.matchParentSize()) {
            val cellWidth = size.width / snapshot.columns
            val cellHeight = size.height / snapshot.rows
            for (cell in snapshot.cells) {
                val left = cell.column * cellWidth
                val top = cell.row * cellHeight
                // The gap is 7% of the shorter cell side, at least 1.5 px; a 100×80 px cell gives
                // an inset of 5.6 px and a corner radius of about 9.5 px.
                val inset = (cellWidth.coerceAtMost(cellHeight) * 0.07f).coerceAtLeast(1.5f)
                // Wall cells get no floor tile, so the board colour shows through and marks them
                // as blocked.
                if (!cell.isWall) {
                    val radius = inset * 1.7f
                    drawRoundRect(
                        color = WordBondFloorColor,
                        topLeft = Offset(left + inset, top + inset),
                        size = Size(cellWidth - 2 * inset, cellHeight - 2 * inset),
                        cornerRadius = CornerRadius(radius, radius),
                    )
                }
            }
        }
        Column(Modifier.fillMaxSize()) {
            // Splits the flat list into rows of columns cells; this assumes the cells are in
            // row-major order with rows × columns entries, which the floor canvas above also
            // relies on.
            snapshot.cells.chunked(snapshot.columns).forEach { row ->
                Row(Modifier.fillMaxWidth().weight(1f)) {
                    row.forEach { cell ->
                        WordBondCellView(cell, Modifier.weight(1f).fillMaxHeight())
                    }
                }
            }
        }
        // This is the topmost layer, so it receives every drag and draws above the letter tiles.
        Canvas(
            Modifier
                .matchParentSize()
                .pointerInput(snapshot.puzzleIndex, snapshot.status) {
                    // Callbacks receive the raw offset plus its position as a 0..1 fraction of the board.
                    detectDragGestures(
                        onDragStart = { offset ->
                            if (size.width > 0 && size.height > 0) {
                                // Reports the touch in pixels for drawing and as clamped board
                                // fractions for the store; for example, (150, 300) on a 600 px
                                // board becomes (0.25, 0.5).
                                onStrokeStart(
                                    offset,
                                    (offset.x / size.width).coerceIn(0f, 1f),
                                    (offset.y / size.height).coerceIn(0f, 1f),
                                )
                            } else {
                                // With a zero-sized board the start is still reported, at the
                                // origin, so the store's begin and end calls stay paired.
                                onStrokeStart(offset, 0f, 0f)
                            }
                        },
                        onDragEnd = { onStrokeEnd() },
                        onDragCancel = onStrokeEnd,
                        onDrag = { change, _ ->
                            change.consume()
                            if (size.width > 0 && size.height > 0) {
                                // Moves are dropped while the board has no size, because a
                                // fraction cannot be computed.
                                onStrokePoint(
                                    change.position,
                                    (change.position.x / size.width).coerceIn(0f, 1f),
                                    (change.position.y / size.height).coerceIn(0f, 1f),
                                )
                            }
                        },
                    )
                },
        ) {
            // Draws nothing for fewer than two points or zero alpha. A 13 px white path under a 7
            // px blue path gives an outlined line, and a mint dot marks the last point. These
            // sizes are in pixels, not dp.
            fun DrawScope.drawStroke(points: List<Offset>, alpha: Float) {
                if (points.size <= 1 || alpha <= 0f) return
                val path = Path()
                path.moveTo(points.first().x, points.first().y)
                points.drop(1).forEach { point ->
                    path.lineTo(point.x, point.y)
                }
                drawPath(
                    path,
                    Color.White.copy(alpha = alpha * 0.9f),
                    style = Stroke(width = 13f, cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
                drawPath(
                    path,
                    saoleiBlue.copy(alpha = alpha),
                    style = Stroke(width = 7f, cap = StrokeCap.Round, join = StrokeJoin.Round),
                )
                drawCircle(saoleiMint.copy(alpha = alpha), radius = 10f, center = points.last())
            }

            // Each captured letter gets a translucent mint halo at its cell centre with a radius
            // of 7.5% of the board's shorter side, so 45 px on a 600 px board.
            snapshot.cells.filter { it.isCaptured && it.letter != null }.forEach { cell ->
                val center = Offset(
                    (cell.column + 0.5f) * size.width / snapshot.columns,
                    (cell.row + 0.5f) * size.height / snapshot.rows,
                )
                drawCircle(
                    color = saoleiMint.copy(alpha = 0.24f),
                    radius = 0.075f * size.minDimension,
                    center = center,
                )
            }
            // The fading stroke is drawn first so the live stroke always sits on top of it.
            drawStroke(fadingStrokePoints, fadingStrokeAlpha)
            drawStroke(strokePoints, 1f)
        }
    }
}

/**
 * Cells without a letter draw nothing here, leaving only the floor or wall below; letter tiles
 * fill 82% of the cell and turn mint with white text once captured.
 */
@Composable
private fun WordBondCellView(cell: WordBondCell, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        val letter = cell.letter
        if (letter != null) {
            Box(
                Modifier
                    .fillMaxSize(0.82f)
                    .clip(RoundedCornerShape(13.dp))
                    .background(if (cell.isCaptured) saoleiMint else WordBondLetterColor)
                    .semantics { contentDescription = "字母 $letter" }
                    .testTag("wordbond_letter_${cell.row}_${cell.column}"),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    letter.toString(),
                    color = if (cell.isCaptured) Color.White else WordBondLetterInk,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Black,
                )
            }
        }
    }
}
