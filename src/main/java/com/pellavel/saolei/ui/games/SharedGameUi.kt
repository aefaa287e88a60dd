/*
 * Provides the shared Compose building blocks the game screens are assembled from: a full-screen
 * page with back handling, card panels, status and tip cards, buttons, a scrolling action row, a
 * Tetris piece preview, a playing-card face and a timer label. GamePage places its content in a
 * ScreenColumn over the background colour, and the other composables are meant to sit inside that
 * content. Every function draws only from its parameters and the theme colours. The one piece of
 * remembered state is the action row's scroll position.
 */
package com.pellavel.saolei.ui.games

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellavel.saolei.domain.PlayingCard
import com.pellavel.saolei.domain.TetrisPiece
import com.pellavel.saolei.domain.TetrisPieceKind
import com.pellavel.saolei.ui.ScreenColumn
import com.pellavel.saolei.ui.StatusCard
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiCard
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMutedInk

/**
 * The BackHandler stays enabled even when onBack is null, so on this page a system back press is
 * consumed and does nothing.
 */
@Composable fun GamePage(onBack: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) { BackHandler { onBack?.invoke() }; Surface(Modifier.fillMaxSize(), color = saoleiBackground) { ScreenColumn(content = content) } }
/**
 * The caller's modifier is applied first and fillMaxWidth is chained after it, so a panel always
 * stretches across its parent.
 */
@Composable fun GamePanel(modifier: Modifier = Modifier, content: @Composable ColumnScope.() -> Unit) { Card(modifier.fillMaxWidth(), RoundedCornerShape(20.dp), CardDefaults.cardColors(containerColor = saoleiCard), CardDefaults.cardElevation(3.dp)) { Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = content) } }
@Composable fun GameStatus(title: String, detail: String, color: Color = saoleiBlue) = StatusCard(title, detail, color)
/**
 * The label is kept to one unwrapped line, so a long text is cut off rather than making the button
 * taller.
 */
@Composable fun SecondaryButton(text: String, onClick: () -> Unit, enabled: Boolean = true, modifier: Modifier = Modifier) { OutlinedButton(onClick, modifier, enabled = enabled, shape = RoundedCornerShape(15.dp)) { Text(text, fontWeight = FontWeight.Bold, softWrap = false, maxLines = 1) } }
/**
 * The detail line is added only when detail is non-null, so a tip may have two text lines or
 * three.
 */
@Composable fun TipCard(title: String, message: String, detail: String? = null) { Card(Modifier.fillMaxWidth(), RoundedCornerShape(18.dp), CardDefaults.cardColors(containerColor = saoleiBlue.copy(alpha = 0.08f))) { Column(Modifier.padding(15.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) { Text(title, fontWeight = FontWeight.Black); Text(message, style = MaterialTheme.typography.bodyLarge); detail?.let { Text(it, color = saoleiMutedInk, style = MaterialTheme.typography.bodyMedium) } } } }
/**
 * The row scrolls horizontally, so buttons that do not fit spill off to the side instead of being
 * squeezed.
 */
@Composable fun GameActionRow(content: @Composable RowScope.() -> Unit) { Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically, content = content) }
/**
 * The canvas is treated as a 4x4 grid: on the 52dp canvas each cell is a quarter of the shorter
 * side, and each block is placed at column*cell, row*cell. Blocks are drawn 2px smaller than a
 * cell so gaps show between them. Any block coordinate above 3 would land outside the canvas.
 */
@Composable fun TetrisPreview(kind: TetrisPieceKind) { val piece = TetrisPiece(kind, 0, 0, 0); Box(Modifier.size(68.dp).clip(RoundedCornerShape(14.dp)).background(saoleiBackground), Alignment.Center) { Canvas(Modifier.size(52.dp)) { val cell = size.minDimension/4f; piece.blocks.forEach { drawRoundRect(tetrisColor(kind), androidx.compose.ui.geometry.Offset(it.column*cell, it.row*cell), androidx.compose.ui.geometry.Size(cell-2f,cell-2f), androidx.compose.ui.geometry.CornerRadius(5f)) } } } }
/**
 * The when covers all seven kinds, and both the preview and any other caller get the same fixed
 * colour for a kind.
 */
fun tetrisColor(kind: TetrisPieceKind) = when (kind) { TetrisPieceKind.I -> Color(0xFF37B9D4); TetrisPieceKind.O -> Color(0xFFF4C542); TetrisPieceKind.T -> Color(0xFF9A67DB); TetrisPieceKind.S -> Color(0xFF52BE78); TetrisPieceKind.Z -> Color(0xFFE86666); TetrisPieceKind.J -> Color(0xFF4C7FE5); TetrisPieceKind.L -> Color(0xFFE99545) }
/**
 * Hidden takes precedence over card, showing a star on a blue back. Otherwise a null card shows a
 * muted placeholder label, and a real card shows its rank above its suit symbol, in red for red
 * suits and ink otherwise. Width 58dp at ratio 0.7 gives a height of about 83dp.
 */
@Composable fun PokerCardView(card: PlayingCard?, hidden: Boolean = false, modifier: Modifier = Modifier) = Card(modifier.width(58.dp).aspectRatio(0.7f), RoundedCornerShape(11.dp), CardDefaults.cardColors(containerColor = if (hidden) Color(0xFF315DAD) else Color.White), CardDefaults.cardElevation(3.dp)) { Box(Modifier.fillMaxWidth().fillMaxHeight(), contentAlignment = Alignment.Center) { if (hidden) Text("★", color = Color.White, fontSize = 25.sp) else card?.let { val c = if (it.suit.isRed) Color(0xFFD83B4B) else saoleiInk; Column(horizontalAlignment = Alignment.CenterHorizontally) { Text(it.rankName, color = c, fontWeight = FontWeight.Black, fontSize = 19.sp); Text(it.suit.symbol, color = c, fontSize = 21.sp) } } ?: Text("待发", color = saoleiMutedInk, fontSize = 12.sp, fontWeight = FontWeight.Bold) } }
/**
 * Minutes are not wrapped into hours: 125 becomes "02:05" and 3600 becomes "60:00".
 */
fun formatSeconds(seconds: Int) = "%02d:%02d".format(seconds / 60, seconds % 60)
