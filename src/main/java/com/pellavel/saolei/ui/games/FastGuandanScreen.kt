/*
 * Draws the fast Guandan table for the human seat (FastGuandanGame.playerSeat) over a game whose
 * state and rules live in GameStoreViewModel. FastGuandanScreen runs a one-second tick loop and
 * holds a settings flag. The section composables (header, opponents, turn card, hand, actions,
 * remaining cards) each read a FastGuandanState and send taps back through store methods such as
 * toggleFastGuandanCard, fastGuandanHint, fastGuandanPass and fastGuandanPlaySelected. While the
 * store's busy flag is set, all three action buttons are disabled.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.FastGuandanCard
import com.pellavel.saolei.domain.FastGuandanDifficulty
import com.pellavel.saolei.domain.FastGuandanGame
import com.pellavel.saolei.domain.FastGuandanPlay
import com.pellavel.saolei.domain.FastGuandanState
import com.pellavel.saolei.domain.FastGuandanStatus
import com.pellavel.saolei.domain.FastGuandanTeam
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.StatRow
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange
import com.pellavel.saolei.ui.theme.saoleiPurple
import kotlinx.coroutines.delay

/**
 * Owns the settings flag and the one-second timer; the game itself lives in the store.
 */
@Composable
fun FastGuandanScreen(navController: NavHostController, store: GameStoreViewModel) {
    // Plain remember, not rememberSaveable, so a configuration change resets the flag and closes
    // an open settings dialog.
    val showSettings = remember { mutableStateOf(false) }
    // Runs while the screen is shown; tickFastGuandan also hands seat 0 to the AI when time is up.
    LaunchedEffect(Unit) {
        // Keyed on Unit, the loop starts once when the screen enters composition and is cancelled
        // when it leaves; delay is where that cancellation takes effect.
        while (true) {
            // Each wait starts after the previous tick returns, so time spent inside
            // tickFastGuandan stretches the interval instead of overlapping ticks.
            delay(1_000)
            store.tickFastGuandan()
        }
    }
    val state = store.fastGuandanState
    Surface(
        modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding(),
        color = saoleiBackground,
    ) {
        // FastGuandanContent returns a composable lambda, so the trailing () invokes it inside the
        // Surface.
        FastGuandanContent(navController, state, store, store.fastGuandanBusy, showSettings)()
    }
    // The dialog is drawn outside the Surface and receives the current difficulty so that its
    // radio button matches the game.
    if (showSettings.value) GuandanSettingsDialog(state.difficulty, store, showSettings)
}

@Composable
internal fun GuandanHeader(game: FastGuandanState) {
    // The score shows the player team's wins first, so 2 : 1 means the player's team leads.
    StatRow(
        "剩余时间" to formatSeconds(game.remainingSeconds),
        "轮次" to game.roundNumber.toString(),
        "比分" to "${game.playerTeamWins} : ${game.opponentTeamWins}",
    )
}

/** Seats 1 to 3 with their card counts and their latest play of this round. */
@Composable
internal fun GuandanOpponents(game: FastGuandanState) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // drop(1) skips index 0 and relies on players being ordered by seat; with four players,
        // three cards are drawn.
        game.players.drop(1).forEach { player ->
            val recent = game.recentPlays.lastOrNull { it.seat == player.seat && it.round == game.roundNumber }
            // Only the seat whose turn it is gets the light blue tint; the others stay white.
            Card(
                modifier = Modifier.weight(1f).testTag("guandan_seat_${player.seat}"),
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = if (player.isCurrent) saoleiBlue.copy(alpha = 0.14f) else Color.White),
            ) {
                Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(3.dp)) {
                    Text(player.name, color = saoleiInk, fontWeight = FontWeight.Black)
                    Text(
                        player.team.title,
                        color = if (player.team == FastGuandanTeam.PLAYER) saoleiMint else saoleiOrange,
                        fontSize = 12.sp,
                    )
                    Text("剩 ${player.remainingCards} 张", color = saoleiInk, fontSize = 14.sp)
                    // recent holds only this seat's last play in the current round, so plays from
                    // earlier rounds never show. The elvis applies after let, so when there is no
                    // play the current seat shows 思考中… and the others show a dash.
                    Text(recent?.play?.let(::playText) ?: if (player.isCurrent) "思考中…" else "—", color = saoleiMutedInk, fontSize = 12.sp)
                }
            }
        }
    }
}

@Composable
internal fun CurrentTurnCard(game: FastGuandanState, waitingForPass: Boolean) {
    GamePanel(Modifier.testTag("guandan_turn")) {
        // While isAutoPlay is set, the line gets a 自动托管 prefix ahead of the current player's name.
        Text(
            if (game.isAutoPlay) "自动托管 · 轮到${game.currentPlayerName}" else "轮到${game.currentPlayerName}",
            color = saoleiInk,
            fontWeight = FontWeight.Black,
        )
        Text(game.message, color = saoleiMutedInk, fontSize = 14.sp)
        // These are copied to locals so the null checks below can smart-cast. The table line needs
        // both values, for example lastPlaySeat 2 reads players[2].name.
        val lastPlay = game.lastPlay
        val lastSeat = game.lastPlaySeat
        Text(
            if (lastPlay != null && lastSeat != null) "桌面：${game.players[lastSeat].name} ${playText(lastPlay)}" else "桌面：无，自由出牌",
            color = saoleiPurple,
            fontWeight = FontWeight.Bold,
        )
        if (game.partnerHasControl) Text("对家的牌最大，可以不要", color = saoleiMint, fontSize = 13.sp)
        // waitingForPass comes from the caller; this card only announces that a pass will follow.
        if (waitingForPass) Text("没有能压过的牌，稍后自动不要", color = saoleiOrange, fontSize = 13.sp)
    }
}

/** After the game, every seat's cards that were never played. */
@Composable
internal fun GuandanRemainingCards(game: FastGuandanState) {
    GamePanel {
        Text("剩余手牌", color = saoleiInk, fontWeight = FontWeight.Black)
        // Covers every seat, the player's included; ifEmpty turns a seat with no unplayed cards
        // into 已出完.
        game.players.forEach { player ->
            Text(
                "${player.name}：" + player.unplayedCards.joinToString(" ") { it.displayName }.ifEmpty { "已出完" },
                color = saoleiMutedInk,
                fontSize = 14.sp,
            )
        }
    }
}

/** The player's hand, seven cards a row; a tap selects or unselects a card. */
@Composable
internal fun GuandanHand(game: FastGuandanState, store: GameStoreViewModel) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // When the selection forms a play, the line names its type title; otherwise it counts the
        // cards, for example 已选 3 张.
        Text(
            "你的手牌 · " + (game.selectedPlay?.type?.title ?: "已选 ${game.selectedCardIds.size} 张"),
            color = saoleiInk,
            fontWeight = FontWeight.Bold,
        )
        // chunked(7) splits a 27-card hand into rows of 7, 7, 7 and 6.
        game.playerCards.chunked(7).forEach { row ->
            Row(Modifier.fillMaxWidth().padding(top = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                row.forEach { card ->
                    GuandanCardView(
                        card = card,
                        selected = card.id in game.selectedCardIds,
                        hinted = card.id in game.hintedCardIds,
                        modifier = Modifier.weight(1f).clickable { store.toggleFastGuandanCard(card.id) },
                    )
                }
                // Pads a short row with weighted spacers so its cards keep the width of a full
                // row; the 6-card row above gets one spacer.
                repeat(7 - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

@Composable
internal fun GuandanActions(game: FastGuandanState, store: GameStoreViewModel, busy: Boolean) {
    // Only the hint checks turn ownership here; pass and play depend on canPass and canPlay from
    // the state, and busy is added to all three buttons.
    val playerTurn = game.status == FastGuandanStatus.PLAYING && game.currentSeat == FastGuandanGame.playerSeat && !game.isAutoPlay && !busy
    Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        ActionButton("提示", store::fastGuandanHint, Modifier.weight(1f).testTag("guandan_hint"), saoleiPurple, playerTurn)
        ActionButton("不要", store::fastGuandanPass, Modifier.weight(1f).testTag("guandan_pass"), saoleiOrange, game.canPass && !busy)
        ActionButton("出牌", store::fastGuandanPlaySelected, Modifier.weight(1f).testTag("guandan_play"), saoleiBlue, game.canPlay && !busy)
    }
}

/** 牌局设置: a new difficulty deals a new game through configureFastGuandan. */
@Composable
private fun GuandanSettingsDialog(current: FastGuandanDifficulty, store: GameStoreViewModel, showSettings: MutableState<Boolean>) {
    // Tapping a row reconfigures the game and closes the dialog; the 关闭 button and the dismiss
    // request only close it.
    AlertDialog(
        onDismissRequest = { showSettings.value = false },
        confirmButton = { TextButton({ showSettings.value = false }) { Text("关闭") } },
        title = { Text("牌局设置") },
        text = {
            Column {
                FastGuandanDifficulty.entries.forEach { difficulty ->
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // This also runs when the tapped difficulty is already the current
                            // one, so that tap goes through configureFastGuandan as well.
                            store.configureFastGuandan(difficulty)
                            showSettings.value = false
                        }.testTag("guandan_difficulty_${difficulty.name}"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // With onClick = null the radio button is not clickable itself, so a tap
                        // on it falls through to the row's clickable.
                        RadioButton(selected = difficulty == current, onClick = null)
                        Column(Modifier.padding(8.dp)) {
                            Text(difficulty.title, fontWeight = FontWeight.Bold)
                            Text(difficulty.subtitle, color = saoleiMutedInk, fontSize = 12.sp)
                        }
                    }
                }
            }
        },
    )
}

@Composable
private fun GuandanCardView(card: FastGuandanCard, selected: Boolean, hinted: Boolean, modifier: Modifier) {
    // A selected card rises 8 dp and turns cream with an orange 2 dp border, and a hinted card
    // gets a purple 2 dp border; purple wins when a card is both. aspectRatio 0.7 keeps every card
    // taller than it is wide at any row width.
    Card(
        modifier = modifier.offset(y = if (selected) (-8).dp else 0.dp).aspectRatio(0.7f).testTag("guandan_card_${card.id}"),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) Color(0xFFFFF3D6) else Color.White),
        border = BorderStroke(if (selected || hinted) 2.dp else 1.dp, if (hinted) saoleiPurple else if (selected) saoleiOrange else Color(0xFFD5DCE8)),
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Red suits are drawn in red, and jokers use 11 sp instead of 14 sp.
            Text(
                card.displayName,
                color = if (card.suit.isRed) Color(0xFFD83B4B) else saoleiInk,
                fontWeight = FontWeight.Black,
                fontSize = if (card.isJoker) 11.sp else 14.sp,
            )
        }
    }
}

/**
 * Builds the type title followed by each card's displayName, all separated by single spaces.
 */
private fun playText(play: FastGuandanPlay) = play.type.title + " " + play.cards.joinToString(" ") { it.displayName }
