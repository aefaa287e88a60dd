/*
 * Draws a Texas hold'em table against a bot. It reads all game data from GameStoreViewModel, and
 * every button calls back into that store rather than changing anything locally. PokerScreen
 * configures the store for the chosen difficulty, saves on back, and lays out the status, both
 * hands, the community cards and a bottom bar. That bar changes depending on whether the hand is
 * in play, the hand is over or the match is over. PokerActions keeps the only local UI state, a
 * flag that opens BetAmountDialog, and passes the first and last entries of state.betOptions to it
 * as the slider bounds.
 */
package com.pellavel.saolei.ui.games

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Slider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.PlayingCard
import com.pellavel.saolei.domain.PokerDifficulty
import com.pellavel.saolei.domain.PokerState
import com.pellavel.saolei.domain.PokerStatus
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
import com.pellavel.saolei.ui.theme.saoleiPurple
import kotlin.math.roundToInt

@Composable
fun PokerScreen(
    navController: NavHostController,
    store: GameStoreViewModel,
    difficulty: PokerDifficulty,
) {
    // Intercepts system back so the current match is saved through the store before the screen is
    // popped; without this the back press would leave without saving.
    BackHandler {
        store.savePoker()
        navController.popBackStack()
    }
    // Keyed on difficulty, so configurePoker runs on first composition and again only when a
    // different difficulty arrives; ordinary recompositions do not reconfigure the game.
    LaunchedEffect(difficulty) {
        store.configurePoker(difficulty)
    }
    // These are re-read from the store on every recomposition, so the layout below always reflects
    // the store's latest poker state and busy flag.
    val revision = store.revision
    val state = store.pokerState
    val isBusy = store.pokerBusy
    // isFinished drives two things below: whether the bot's cards are face down and whether the
    // bottom bar shows betting actions or a continue button.
    val isFinished = state.status.isFinished
    Surface(
        modifier =
            Modifier
                .fillMaxWidth()
                .fillMaxHeight()
                .statusBarsPadding()
                .navigationBarsPadding(),
        color = saoleiBackground,
    ) {
        Column(modifier = Modifier.fillMaxWidth().fillMaxHeight()) {
            // weight(1f) gives the scrolling content all height left over after the bottom column,
            // keeping the action buttons pinned below it however long the content grows.
            Column(
                modifier =
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = 18.dp, vertical = 12.dp),
            ) {
                GameTopBar(navController, "德州扑克", difficulty.title) {
                    // Restarting here calls the same pokerResetMatch as the match-over button
                    // further down, so it is available at any point in the match.
                    SecondaryButton("重新开始", { store.pokerResetMatch() }, modifier = Modifier.testTag("poker_restart"))
                }
                StatRow(
                    "你的筹码" to state.playerChips.toString(),
                    "底池" to state.pot.toString(),
                    "局数" to state.handNumber.toString(),
                )
                Spacer(Modifier.size(8.dp))
                // During the player's turn the store message is the headline, falling back to the
                // blind reminder when that message is blank; once a hand or match ends, the
                // winner's title takes its place.
                val primaryLabel =
                    when (val status = state.status) {
                        PokerStatus.PlayerTurn -> state.message.ifBlank { "小盲 10 · 大盲 20" }
                        is PokerStatus.HandOver -> status.winner.title
                        is PokerStatus.MatchOver -> status.winner.title
                    }
                // Empty during the player's turn because the message is already the headline then;
                // after a hand it moves to the detail line under the winner.
                val secondaryLabel =
                    if (state.status is PokerStatus.PlayerTurn) "" else state.message
                val statusColor =
                    when (state.status) {
                        is PokerStatus.HandOver, is PokerStatus.MatchOver -> {
                            // Uses >=, so a tie counts as a good result: with 1000 chips each the
                            // status is mint, and with 990 against 1010 it is orange.
                            if (state.playerChips >= state.botChips) saoleiMint else saoleiOrange
                        }
                        else -> saoleiBlue
                    }
                GameStatus(
                    title = primaryLabel,
                    detail = secondaryLabel,
                    color = statusColor,
                )
                Spacer(Modifier.size(8.dp))
                // The bot's hole cards stay hidden until the status is finished, so they are
                // revealed at the end of each hand as well as at match end.
                PokerPlayerRow(
                    label = "机器人",
                    cards = state.botCards,
                    hidden = !isFinished,
                    chips = state.botChips,
                )
                Spacer(Modifier.size(8.dp))
                CommunityCards(state)
                Spacer(Modifier.size(8.dp))
                PokerPlayerRow(
                    label = "你",
                    cards = state.playerCards,
                    hidden = false,
                    chips = state.playerChips,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The hand-category label appears only when the state supplies an evaluated
                    // hand; with no hand, the equity text starts the row on its own.
                    state.playerHand?.let { hand ->
                        Text(
                            text = "你的牌型：${hand.category.title}",
                            color = saoleiInk,
                            fontWeight = FontWeight.Black,
                        )
                    }
                    state.playerEquity?.let { equity ->
                        Spacer(Modifier.size(12.dp))
                        // winRate is treated as a fraction and truncated, not rounded: 0.678
                        // becomes 67.8 and then shows as 67%.
                        Text(
                            text = "胜率：${(equity.winRate * 100).toInt()}%",
                            color = saoleiMutedInk,
                            fontSize = 13.sp,
                        )
                    }
                }
                state.botAction?.let { action ->
                    Text(
                        text = "机器人：${action.title}",
                        color = saoleiPurple,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    text = state.knowledgeTip,
                    color = saoleiMutedInk,
                    fontSize = 13.sp,
                )
                // The hint depends only on whether any community card has been dealt, so every
                // street after the flop shares the second text.
                Text(
                    text =
                        if (state.communityCards.isEmpty()) {
                            "当前是翻牌前：点击跟注或过牌后会发出 3 张公共牌"
                        } else {
                            "翻牌圈 · 转牌圈 · 河牌圈会在双方下注相等后依次发出公共牌"
                        },
                    color = saoleiMutedInk,
                    fontSize = 13.sp,
                )
                // Tiny, background-coloured revision marker
                Text("本局变化 #$revision", color = saoleiBackground, fontSize = 1.sp)
            }
            Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 12.dp),
            ) {
                // The three-way choice: MatchOver offers a full reset, HandOver offers the next
                // hand, and any other status shows the betting controls.
                if (isFinished) {
                    if (state.status is PokerStatus.MatchOver) {
                        ActionButton(
                            text = "重新开始比赛",
                            onClick = { store.pokerResetMatch() },
                            modifier = Modifier.fillMaxWidth().testTag("poker_reset"),
                            containerColor = saoleiBlue,
                        )
                    } else {
                        ActionButton(
                            text = "下一局",
                            onClick = { store.pokerNextHand() },
                            modifier = Modifier.fillMaxWidth().testTag("poker_next"),
                            containerColor = saoleiMint,
                        )
                    }
                } else {
                    PokerActions(state, store, isBusy)
                }
            }
        }
    }
}

/**
 * Shows the name and chip count on the left and that player's cards on the right; hidden is passed
 * unchanged to every card, so a row is either all face up or all face down.
 */
@Composable
private fun PokerPlayerRow(
    label: String,
    cards: List<PlayingCard>,
    hidden: Boolean,
    chips: Int,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(label, color = saoleiInk, fontWeight = FontWeight.Black)
            Text("筹码 $chips", color = saoleiMutedInk, fontSize = 13.sp)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            cards.forEach { card ->
                PokerCardView(card = card, hidden = hidden)
            }
        }
    }
}

@Composable
private fun CommunityCards(state: PokerState) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "公共牌 · ${state.street.title}",
            color = saoleiMutedInk,
            fontSize = 13.sp,
            fontWeight = FontWeight.Bold,
        )
        // Horizontal scrolling lets the five cards stay in one row on screens too narrow to fit
        // them.
        Row(
            modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            // Always draws five slots; getOrNull passes null for positions not yet dealt, so the
            // row keeps its width from preflop to river, with test tags indexed 0 to 4.
            repeat(5) { index ->
                PokerCardView(
                    card = state.communityCards.getOrNull(index),
                    modifier = Modifier.testTag("poker_community_card_${index}"),
                )
            }
        }
    }
}

@Composable
private fun PokerActions(
    state: PokerState,
    model: GameStoreViewModel,
    isBusy: Boolean,
) {
    // Because PokerActions is composed only while the hand is in play, this remembered flag is
    // discarded when the hand ends, so a dialog left open closes and starts closed next hand.
    var showBetDialog by remember { mutableStateOf(false) }
    Column(
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The label comes from state.callTitle, while the click always goes to
            // pokerCheckOrCall; the store decides whether that means checking or calling.
            ActionButton(
                text = state.callTitle,
                onClick = { model.pokerCheckOrCall() },
                modifier = Modifier.weight(1f).testTag("poker_call"),
                containerColor = saoleiBlue,
                enabled = !isBusy,
            )
            ActionButton(
                text = "弃牌",
                onClick = { model.pokerFold() },
                modifier = Modifier.weight(1f).testTag("poker_fold"),
                containerColor = Color(0xFFE25555),
                enabled = !isBusy,
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The half-pot and full-pot buttons appear only when the state offers those amounts,
            // and each raises at once with its shown value; weight(1f) splits the row among
            // whichever buttons are present.
            state.halfPotBet?.let { amount ->
                ActionButton(
                    text = "半池 $amount",
                    onClick = { model.pokerRaise(amount) },
                    modifier = Modifier.weight(1f).testTag("poker_half_pot"),
                    containerColor = saoleiOrange,
                    enabled = !isBusy,
                )
            }
            state.fullPotBet?.let { amount ->
                ActionButton(
                    text = "满池 $amount",
                    onClick = { model.pokerRaise(amount) },
                    modifier = Modifier.weight(1f).testTag("poker_full_pot"),
                    containerColor = saoleiPurple,
                    enabled = !isBusy,
                )
            }
            // The label shows the last bet option, but tapping only opens the amount dialog, and
            // the actual raise happens there; the button is absent when betOptions is empty.
            state.betOptions.lastOrNull()?.let { maximum ->
                ActionButton(
                    text = "All in $maximum",
                    onClick = { showBetDialog = true },
                    modifier = Modifier.weight(1f).testTag("poker_all_in"),
                    containerColor = saoleiOrange,
                    enabled = !isBusy,
                )
            }
        }
        if (isBusy) {
            Text(
                text = "机器人正在计算胜率…",
                color = saoleiMutedInk,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
    if (showBetDialog) {
        // The slider bounds are the first and last entries of betOptions; if the list is empty,
        // nothing is drawn even though the flag remains true.
        val minimum = state.betOptions.firstOrNull()
        val maximum = state.betOptions.lastOrNull()
        if (minimum != null && maximum != null) {
            // Confirm clears the flag before raising, so the dialog is closed whatever the store
            // does with the amount.
            BetAmountDialog(
                minimum = minimum,
                maximum = maximum,
                enabled = !isBusy,
                onDismiss = { showBetDialog = false },
                onConfirm = { amount ->
                    showBetDialog = false
                    model.pokerRaise(amount)
                },
            )
        }
    }
}

/**
 * Lets the player choose a raise between minimum and maximum, starting at maximum, and reports the
 * choice through onConfirm only when confirmed.
 */
@Composable
private fun BetAmountDialog(
    minimum: Int,
    maximum: Int,
    enabled: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (Int) -> Unit,
) {
    // Keyed on both bounds, so new bounds reset the selection to the new maximum instead of
    // keeping a value outside the range.
    var amount by remember(minimum, maximum) { mutableIntStateOf(maximum) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onConfirm(amount) },
                modifier = Modifier.testTag("poker_bet_confirm"),
                enabled = enabled,
            ) {
                // Confirm follows enabled, so no raise can be sent while the store is busy.
                Text("确认")
            }
        },
        dismissButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.testTag("poker_bet_cancel"),
            ) {
                // Cancel is not tied to enabled, so the dialog can always be closed even while the
                // bot is computing.
                Text("取消")
            }
        },
        title = { Text("选择 All in 金额") },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "本街加注到 $amount",
                    color = saoleiInk,
                    fontWeight = FontWeight.Bold,
                )
                // The slider appears only for a real range; when minimum equals maximum the single
                // amount is shown as text and confirmed as is. Slider values are rounded and
                // clamped, so 137.6 becomes 138.
                if (minimum < maximum) {
                    Slider(
                        value = amount.toFloat(),
                        onValueChange = { value ->
                            amount = value.roundToInt().coerceIn(minimum, maximum)
                        },
                        valueRange = minimum.toFloat()..maximum.toFloat(),
                        enabled = enabled,
                        modifier = Modifier.testTag("poker_bet_slider"),
                    )
                }
                // Both bounds stay visible under the slider, since the slider itself shows no
                // numbers.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text("最少 $minimum", color = saoleiMutedInk, fontSize = 12.sp)
                    Text("最多 $maximum", color = saoleiMutedInk, fontSize = 12.sp)
                }
                Text(
                    text = "最大值按你和机器人可用筹码中较小的一方计算",
                    color = saoleiMutedInk,
                    fontSize = 12.sp,
                )
            }
        },
    )
}
