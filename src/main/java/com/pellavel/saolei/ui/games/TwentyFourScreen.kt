/*
 * Renders the 24-point puzzle screen, where the player merges numbers two at a time with an
 * operator until one value is left, aiming for 24. The game itself lives in the store's twentyFour
 * object. Every change goes through a store call (reset, apply, undo or reveal), and the screen
 * then recomposes through store.revision. The screen keeps only the tap sequence in local state:
 * first number, then operator, then second number. It also keeps an error line and the
 * answer-dialog flag. Widths of 700dp and up hand these same state holders to a wide layout, and
 * narrower widths stack the stateless sections below in one column.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.R
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.domain.TwentyFourItem
import com.pellavel.saolei.domain.TwentyFourOperation
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiCard
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange

@Composable
fun TwentyFourScreen(
    navController: NavHostController,
    store: GameStoreViewModel,
) {
    // Read the revision so this screen recomposes whenever the store changes.
    store.revision

    // game is read again on every recomposition, and items becomes a List so the sections can
    // address numbers by slot index.
    val game = store.twentyFour
    val items = game.items.toList()
    val answer = game.answer
    val answerRequested = game.answerIsVisible
    val answerAvailable = game.answerAvailable

    // The states are held as objects too, so the wide layout in TwentyFourBoxContent shares them.
    val firstSelectionState = remember {
        // Slot index of the number tapped first, or null when none is chosen; it indexes items and
        // is not an item id.
        mutableStateOf<Int?>(null)
    }
    var firstSelection by firstSelectionState
    val selectedOperationState = remember {
        // Operator chosen after the first number; it is non-null only while the screen waits for
        // the second number.
        mutableStateOf<TwentyFourOperation?>(null)
    }
    var selectedOperation by selectedOperationState
    val errorMessageState = remember {
        // Message shown under the operators; each new tap clears it before deciding whether to set
        // a new one.
        mutableStateOf<String?>(null)
    }
    var errorMessage by errorMessageState
    val showAnswerDialogState = remember {
        // Whether the answer dialog should be open; it is drawn only while the game also reports
        // the answer as visible.
        mutableStateOf(false)
    }
    var showAnswerDialog by showAnswerDialogState

    // Starts a fresh puzzle in the store and drops all local tap state, so no slot index from the
    // old round points into the new items.
    fun newRound() {
        store.resetTwentyFour()
        firstSelection = null
        selectedOperation = null
        errorMessage = null
        showAnswerDialog = false
    }

    // The dialog opens only if game.answerIsVisible reads true once the reveal call returns;
    // otherwise it stays closed.
    fun openAnswer() {
        store.revealTwentyFourAnswer()
        if (game.answerIsVisible) showAnswerDialog = true
    }

    // After the store undoes the last merge, the selection moves to the game's
    // preferredSelectionIndex and the operator and error are cleared, so the player resumes with a
    // chosen number rather than halfway through a merge.
    fun undoLastStep() {
        store.undoTwentyFour()
        firstSelection = game.preferredSelectionIndex
        selectedOperation = null
        errorMessage = null
    }

    // Drives the tap sequence, and ignores taps once the game is complete. Example: tap slot 0
    // (first = 0), pick ×, then tap slot 2. This calls applyTwentyFour(×, 0, 2), and the index it
    // returns becomes the new first selection, so the merged result stays selected for the next
    // step.
    fun selectNumber(index: Int) {
        if (game.isComplete) return
        errorMessage = null

        val operation = selectedOperation
        val first = firstSelection
        when {
            // Both a first number and an operator are chosen, so this tap supplies the second
            // operand.
            operation != null && first != null -> {
                // A number cannot be merged with itself; the operator stays selected so the player
                // can tap a different slot.
                if (first == index) {
                    errorMessage = "请选择另一个数字"
                    return
                }
                // nextFirst is the slot to select next; a null return means the merge was not
                // applied.
                val nextFirst = store.applyTwentyFour(operation, first, index)
                // The operator is cleared in both outcomes, so after a rejected merge the player
                // has to pick an operator again.
                selectedOperation = null
                if (nextFirst != null) {
                    firstSelection = nextFirst
                } else {
                    // On a rejected merge the original first number stays selected, and the
                    // message blames a zero divisor.
                    firstSelection = first
                    errorMessage = "除数不能为 0，请重新选择运算和数字"
                }
            }
            // An operator with no first number makes the tap do nothing.
            selectedOperation != null -> Unit
            else -> {
                // With no operator yet, tapping the selected slot again deselects it, and tapping
                // any other slot moves the selection there.
                firstSelection = if (firstSelection == index) null else index
            }
        }
    }

    // Operators count only after a first number is chosen and while the game is not complete;
    // picking another operator replaces the previous one.
    fun selectOperation(operation: TwentyFourOperation) {
        if (firstSelection == null || game.isComplete) return
        errorMessage = null
        selectedOperation = operation
    }

    // GamePage wraps the header and content; the answer dialog is composed after it, outside that
    // wrapper.
    GamePage {
        TwentyFourHeader(
            navController = navController,
            onNewRound = ::newRound,
        )
        BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
            // Widths of 700dp or more use the wide layout. It receives the MutableState holders
            // themselves, so it reads and writes the same selection, operator, error and dialog
            // state as the narrow path.
            if (maxWidth >= 700.dp) {
                TwentyFourBoxContent(
                    game = game,
                    answer = answer,
                    answerIsVisible = answerRequested,
                    answerAvailable = answerAvailable,
                    store = store,
                    items = items,
                    firstSelection = firstSelectionState,
                    selectedOperation = selectedOperationState,
                    showAnswerDialog = showAnswerDialogState,
                    errorMessage = errorMessageState,
                )
            } else Column(verticalArrangement = Arrangement.spacedBy(14.dp)) {
                TwentyFourStatusCard(
                    game = game,
                    firstSelection = firstSelection,
                    selectedOperation = selectedOperation,
                    answer = answer,
                    answerIsVisible = answerRequested,
                    answerAvailable = answerAvailable,
                    onShowAnswer = ::openAnswer,
                )
                // Taps report only the slot index, and selectNumber decides what it means for the
                // current step.
                NumberSection(
                    game = game,
                    items = items,
                    firstSelection = firstSelection,
                    onSelected = ::selectNumber,
                )
                OperationSection(
                    game = game,
                    firstSelection = firstSelection,
                    selectedOperation = selectedOperation,
                    errorMessage = errorMessage,
                    onOperation = ::selectOperation,
                    onUndo = ::undoLastStep,
                )
                // Shows nothing until the game has at least one recorded step.
                StepsSection(steps = game.steps)
                AnswerSection(
                    answer = answer,
                    answerIsVisible = answerRequested,
                    answerAvailable = answerAvailable,
                    onShowAnswer = ::openAnswer,
                )
                RulesSection()
            }
        }
    }
    // Because answerRequested is also required, the dialog disappears whenever the game stops
    // reporting the answer as visible, even if the local flag is still true.
    if (showAnswerDialog && answerRequested) {
        AnswerDialog(
            answer = answer,
            onDismiss = { showAnswerDialog = false },
        )
    }
}

@Composable
private fun TwentyFourHeader(
    navController: NavHostController,
    onNewRound: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Back pops the navigation back stack and leaves game state unchanged.
        IconButton(
            onClick = { navController.popBackStack() },
            modifier = Modifier.testTag("back_button"),
        ) { backIcon() }
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "算 24 点",
                color = saoleiInk,
                fontSize = 26.sp,
                fontWeight = FontWeight.Black,
            )
            Text(
                text = "一步一步合并数字，算出 24",
                color = saoleiMutedInk,
                fontSize = 14.sp,
            )
        }
        // The border has zero width and no colour, and the background is painted with the card
        // colour, so this outlined button looks like a filled pill.
        OutlinedButton(
            onClick = onNewRound,
            modifier = Modifier
                .height(44.dp)
                .background(saoleiCard, RoundedCornerShape(50)),
            shape = RoundedCornerShape(50),
            colors = ButtonDefaults.outlinedButtonColors(contentColor = saoleiOrange),
            border = BorderStroke(0.dp, Color.Transparent),
            contentPadding = PaddingValues(horizontal = 14.dp),
        ) { newRoundLabel() }
    }
}

@Composable
private fun backIcon() {
    Image(
        painter = painterResource(R.drawable.ic_action_back),
        contentDescription = "返回",
        modifier = Modifier.size(24.dp),
    )
}

@Composable
private fun newRoundLabel() {
    Text(text = "↻ 换一题", fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

/**
 * Summarises the current step in one card, deriving every text, colour and symbol from the game
 * and the tap state passed in.
 */
@Composable
internal fun TwentyFourStatusCard(
    game: TwentyFourGame,
    firstSelection: Int?,
    selectedOperation: TwentyFourOperation?,
    answer: String,
    answerIsVisible: Boolean,
    answerAvailable: Boolean,
    onShowAnswer: () -> Unit,
) {
    // lead, detail and symbol each use the same priority: solved, then finished without 24, then
    // operator chosen, then first number chosen, then idle. Earlier checks win, so a solved game
    // never shows selection hints.
    val lead = when {
        game.isCorrect -> "太棒了，正好是 24！"
        game.isComplete -> "还不是 24，看看参考答案"
        selectedOperation != null -> "请选择第二个数字"
        firstSelection != null -> "请选择一个运算符"
        else -> "准备开始计算"
    }
    val detail = when {
        game.isCorrect -> "你可以开始下一题"
        // When the game is finished and the answer has been revealed, the detail line shows the
        // answer text itself. Example: a final value of 18 with the answer visible gives the "not
        // 24 yet" lead with the answer beneath it.
        game.isComplete && answerIsVisible -> answer
        game.isComplete -> "点击查看答案，也可以回退一步再试"
        selectedOperation != null -> "现在点击另一个数字完成合并"
        firstSelection != null -> "接下来选择 +、−、× 或 ÷"
        else -> "先点击一个数字"
    }
    // The colour has no operator branch. An operator chosen with a first number falls through to
    // the firstSelection check and shows orange; only the idle state is blue.
    val color = when {
        game.isCorrect -> saoleiMint
        game.isComplete -> saoleiOrange
        firstSelection != null -> saoleiOrange
        else -> saoleiBlue
    }
    val symbol = when {
        game.isCorrect -> "✓"
        game.isComplete -> "💡"
        selectedOperation != null -> "→"
        firstSelection != null -> "ƒ"
        else -> "?"
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 18.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .background(color.copy(alpha = 0.14f), RoundedCornerShape(50)),
                contentAlignment = Alignment.Center,
            ) {
                Text(text = symbol, color = color, fontSize = 21.sp, fontWeight = FontWeight.Black)
            }
            Spacer(Modifier.size(12.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(text = lead, color = saoleiInk, fontSize = 17.sp, fontWeight = FontWeight.Black)
                Text(text = detail, color = saoleiMutedInk, fontSize = 14.sp)
            }
            // The button also stays once the answer is visible, so the dialog can be reopened
            // through onShowAnswer.
            if (answerAvailable || answerIsVisible) {
                TextButton(
                    modifier = Modifier.testTag("twenty_four_answer"),
                    onClick = onShowAnswer,
                ) { answerButtonLabel() }
            }
        }
    }
}

@Composable
private fun answerButtonLabel() {
    Text(text = "查看答案", color = saoleiOrange, fontWeight = FontWeight.Bold)
}

@Composable
internal fun NumberSection(
    game: TwentyFourGame,
    items: List<TwentyFourItem>,
    firstSelection: Int?,
    onSelected: (Int) -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Once the game is complete, the heading labels the remaining numbers as the final
                // result.
                Text(text = if (game.isComplete) "最终结果" else "本题数字", color = saoleiInk, fontSize = 20.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.weight(1f))
                Text(
                    text = if (game.isComplete) "可以回退检查" else "每个数字用一次",
                    color = saoleiMutedInk,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Every slot has weight 1 and a zero minimum width, so the numbers share the row
                // equally and long values ellipsize instead of pushing their neighbours out. Test
                // tags and selection both use the slot index.
                items.forEachIndexed { index, item ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .widthIn(min = 0.dp)
                            .testTag("twenty_four_item_$index"),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Identity follows the item object, not its current slot.
                        key(item.id) {
                            // Clicks are disabled once the game is complete, matching the early
                            // return in the screen's selectNumber.
                            NumberCard(
                                item = item,
                                selected = firstSelection == index,
                                enabled = !game.isComplete,
                                modifier = Modifier.fillMaxWidth(),
                                onClick = { onSelected(index) },
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun NumberCard(
    item: TwentyFourItem,
    selected: Boolean,
    enabled: Boolean,
    modifier: Modifier,
    onClick: () -> Unit,
) {
    // The card has a fixed 112dp height, a 48dp value box and a 28dp expression box that is kept
    // even when empty, so raw and merged numbers line up in the row.
    Column(
        modifier = modifier
            .clickable(enabled = enabled, onClick = onClick)
            .height(112.dp)
            .padding(horizontal = 4.dp, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(48.dp),
            contentAlignment = Alignment.Center,
        ) {
            // Selection is shown by switching the value from orange to blue and underlining it.
            Text(
                text = item.displayText,
                color = if (selected) saoleiBlue else saoleiOrange,
                fontSize = 32.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                textDecoration = if (selected) TextDecoration.Underline else TextDecoration.None,
            )
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            // Only merged items show the expression they came from, in small single-line text.
            if (item.isCalculated) {
                Text(
                    text = item.expression,
                    color = saoleiMutedInk,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
internal fun OperationSection(
    game: TwentyFourGame,
    firstSelection: Int?,
    selectedOperation: TwentyFourOperation?,
    errorMessage: String?,
    onOperation: (TwentyFourOperation) -> Unit,
    onUndo: () -> Unit,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = "选择运算", color = saoleiInk, fontSize = 20.sp, fontWeight = FontWeight.Black)
                Spacer(Modifier.weight(1f))
                // Undo follows game.canUndo alone, regardless of the current selection.
                TextButton(enabled = game.canUndo, onClick = onUndo) { undoButtonLabel(game) }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Creates one button per enum entry, in declaration order. Each test tag uses the
                // lowercased entry name, so DIVIDE gives twenty_four_divide.
                TwentyFourOperation.entries.forEach { operation ->
                    ActionButton(
                        text = operation.symbol,
                        modifier = Modifier
                            .weight(1f)
                            .height(52.dp)
                            .testTag("twenty_four_${operation.name.lowercase()}"),
                        containerColor = when {
                            // The chosen operator is highlighted first; otherwise division gets
                            // its own colour and the rest share blue.
                            operation == selectedOperation -> saoleiMint
                            operation == TwentyFourOperation.DIVIDE -> saoleiOrange
                            else -> saoleiBlue
                        },
                        enabled = firstSelection != null && !game.isComplete,
                        onClick = { onOperation(operation) },
                    )
                }
            }
            // The hint line repeats the step guidance, but an error message takes priority and is
            // drawn in orange with a warning prefix.
            Text(
                text = when {
                    errorMessage != null -> "⚠ $errorMessage"
                    selectedOperation != null -> "→ 现在点击另一个数字完成合并"
                    firstSelection != null -> "☝ 接下来选择 +、−、× 或 ÷"
                    else -> "☝ 先点击一个数字"
                },
                color = if (errorMessage != null) saoleiOrange else saoleiMutedInk,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}

@Composable
internal fun StepsSection(steps: List<String>) {
    // An empty step list renders nothing, so the card appears only once at least one step exists.
    if (steps.isEmpty()) return

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiBlue.copy(alpha = 0.08f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) {
        Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(11.dp)) {
            Text(text = "☷ 你的计算过程", color = saoleiBlue, fontSize = 18.sp, fontWeight = FontWeight.Black)
            // Steps are numbered from 1 in list order.
            steps.forEachIndexed { index, step ->
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                    Box(
                        modifier = Modifier
                            .size(23.dp)
                            .background(saoleiBlue, RoundedCornerShape(50)),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = (index + 1).toString(),
                            color = Color.White,
                            fontSize = 13.sp,
                            fontWeight = FontWeight.Black,
                        )
                    }
                    Text(text = step, color = saoleiInk, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
internal fun RulesSection() {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiOrange.copy(alpha = 0.10f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
    ) { rulesContent() }
}

@Composable
private fun rulesContent() {
    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(text = "☰ 玩法", color = saoleiOrange, fontSize = 18.sp, fontWeight = FontWeight.Black)
        Text(text = "点击一个数字，选择 +、−、× 或 ÷，再点击另一个数字，两个数字合并成结果。", color = saoleiInk, fontSize = 14.sp)
        Text(text = "四个数字都用上，最后剩下的数正好是 24 就成功。", color = saoleiInk, fontSize = 14.sp)
        Text(text = "算错了可以回退一步，也可以查看参考答案。", color = saoleiMutedInk, fontSize = 14.sp)
    }
}

@Composable
internal fun AnswerSection(
    answer: String,
    answerIsVisible: Boolean,
    answerAvailable: Boolean,
    onShowAnswer: () -> Unit,
) {
    // Shows one of three exclusive states, checked in order: answer visible, answer available but
    // hidden, and locked.
    when {
        answerIsVisible -> {
            // Tapping the revealed card calls onShowAnswer again, which in the screen reruns the
            // reveal and reopens the dialog. That matters because this card cuts the answer to two
            // lines.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(onClick = onShowAnswer)
                    .testTag("twenty_four_answer_card"),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = saoleiMint.copy(alpha = 0.12f)),
                border = BorderStroke(2.dp, saoleiMint.copy(alpha = 0.32f)),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            ) {
                Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    Text(text = "✓ 参考答案", color = saoleiMint, fontSize = 18.sp, fontWeight = FontWeight.Black)
                    Text(
                        text = answer,
                        modifier = Modifier.fillMaxWidth(),
                        color = saoleiInk,
                        fontSize = 25.sp,
                        fontWeight = FontWeight.Black,
                        textAlign = TextAlign.Center,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Text(text = "点击可再次打开完整答案", color = saoleiMutedInk, fontSize = 14.sp)
                }
            }
        }
        // When the answer is available but not yet shown, a single button offers to reveal it.
        answerAvailable -> {
            ActionButton(
                text = "💡 查看参考答案",
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("twenty_four_show_answer"),
                containerColor = saoleiOrange,
                onClick = onShowAnswer,
            )
        }
        else -> {
            // When the answer is neither visible nor available, a locked card explains when it can
            // be viewed.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(22.dp),
                colors = CardDefaults.cardColors(containerColor = saoleiCard),
                border = BorderStroke(2.dp, saoleiOrange.copy(alpha = 0.24f)),
                elevation = CardDefaults.cardElevation(defaultElevation = 0.dp),
            ) { hiddenAnswerContent() }
        }
    }
}

@Composable
private fun hiddenAnswerContent() {
    Column(modifier = Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(text = "🔒 参考答案", color = saoleiOrange, fontSize = 18.sp, fontWeight = FontWeight.Black)
        Text(text = "算完四个数字但结果不是 24 时，可以查看参考答案", color = saoleiMutedInk, fontSize = 14.sp)
    }
}

@Composable
private fun AnswerDialog(
    answer: String,
    onDismiss: () -> Unit,
) {
    // An outside tap and the confirm button both call onDismiss. The answer text here has no line
    // limit, unlike the answer card.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                modifier = Modifier.testTag("twenty_four_answer_dismiss"),
                onClick = onDismiss,
            ) { Text("确定") }
        },
        modifier = Modifier.testTag("twenty_four_answer_dialog"),
        title = { Text("推荐算法") },
        text = {
            Text(
                text = answer,
                modifier = Modifier.fillMaxWidth(),
                color = saoleiInk,
                fontSize = 22.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
        },
    )
}
