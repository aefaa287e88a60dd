/*
 * Lays out the TwentyFour game screen and turns taps into moves on the shared store. The caller
 * owns four MutableState values: the first selected index, the pending operator, the dialog flag
 * and the error text. This composable only reads and writes them. The game itself changes only
 * through store.applyTwentyFour, undoTwentyFour and revealTwentyFourAnswer. A move needs a fixed
 * order: pick a first number, then an operator, then a different second number. Both layouts wire
 * identical handlers, so a change to one branch must be copied to the other.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.domain.TwentyFourItem
import com.pellavel.saolei.domain.TwentyFourOperation
import com.pellavel.saolei.ui.GameStoreViewModel

// Wide layouts put the play area and the rules/answer side by side; narrow ones stack everything.
@Composable
internal fun BoxWithConstraintsScope.TwentyFourBoxContent(
    game: TwentyFourGame,
    answer: String,
    answerIsVisible: Boolean,
    answerAvailable: Boolean,
    store: GameStoreViewModel,
    items: List<TwentyFourItem>,
    firstSelection: MutableState<Int?>,
    selectedOperation: MutableState<TwentyFourOperation?>,
    showAnswerDialog: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    // The breakpoint is inclusive: a box exactly 700dp wide already gets two columns.
    if (maxWidth >= 700.dp) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each weight(1f) column takes half of the width left after the 16dp gap, e.g. 800dp
            // gives (800 - 16) / 2 = 392dp per column.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // The dialog opens only when the reveal made the answer visible; a refused reveal
                // leaves showAnswerDialog untouched.
                TwentyFourStatusCard(
                    game = game,
                    firstSelection = firstSelection.value,
                    selectedOperation = selectedOperation.value,
                    answer = answer,
                    answerIsVisible = answerIsVisible,
                    answerAvailable = answerAvailable,
                    onShowAnswer = { store.revealTwentyFourAnswer(); if (game.answerIsVisible) showAnswerDialog.value = true },
                )
                NumberSection(
                    game = game,
                    items = items,
                    firstSelection = firstSelection.value,
                    onSelected = { itemIndex ->
                        errorMessage.value = null
                        val first = firstSelection.value
                        val operation = selectedOperation.value
                        if (first == null || operation == null) {
                            // Without both a first pick and an operator, a tap toggles or moves
                            // the first pick. E.g. with first = 2 and no operator, tapping 2 gives
                            // null and tapping 3 gives 3. A leftover operator with no pick also
                            // lands here, so the tap just selects.
                            firstSelection.value = if (first == itemIndex) null else itemIndex
                        } else if (first != itemIndex) {
                            // Reached only with a first pick, an operator and a different index.
                            // Tapping the first pick again while an operator is pending does
                            // nothing, so a number is never combined with itself.
                            val merged = store.applyTwentyFour(operation, first, itemIndex)
                            // A refused division is shown as the error and the selection is kept,
                            // so the player can pick another second number without starting over.
                            errorMessage.value = if (merged == null) "除数不能为 0，请重新选择数字" else null
                            if (merged != null) {
                                // Once a merge succeeds the result stays selected and the operator
                                // is cleared, so the next step starts from the result.
                                firstSelection.value = merged
                                selectedOperation.value = null
                            }
                        }
                    },
                )
                // Undo goes to the store first, then clears the pick, operator and error so
                // nothing selected before the undo carries into the next tap.
                OperationSection(
                    game = game,
                    firstSelection = firstSelection.value,
                    selectedOperation = selectedOperation.value,
                    errorMessage = errorMessage.value,
                    onOperation = { operation ->
                        errorMessage.value = null
                        if (firstSelection.value == null) {
                            // An operator tapped before any number is refused with a hint and not
                            // stored. With a number selected, a new operator tap replaces any
                            // earlier one.
                            errorMessage.value = "先点选第一个数字，再选择运算符。"
                        } else {
                            selectedOperation.value = operation
                        }
                    },
                    onUndo = {
                        store.undoTwentyFour()
                        firstSelection.value = null
                        selectedOperation.value = null
                        errorMessage.value = null
                    },
                )
                // Steps are read from game on each composition, so they follow whatever the
                // store's last apply or undo recorded.
                StepsSection(steps = game.steps)
            }
            // The right column holds the rules and the answer card, whose reveal handler matches
            // the status card's.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                RulesSection()
                AnswerSection(
                    answer = answer,
                    answerIsVisible = answerIsVisible,
                    answerAvailable = answerAvailable,
                    onShowAnswer = { store.revealTwentyFourAnswer(); if (game.answerIsVisible) showAnswerDialog.value = true },
                )
            }
        }
    } else {
        // Narrow screens stack the same sections in one column: the play area first, then steps,
        // rules and answer.
        Column(
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            TwentyFourStatusCard(
                game = game,
                firstSelection = firstSelection.value,
                selectedOperation = selectedOperation.value,
                answer = answer,
                answerIsVisible = answerIsVisible,
                answerAvailable = answerAvailable,
                onShowAnswer = { store.revealTwentyFourAnswer(); if (game.answerIsVisible) showAnswerDialog.value = true },
            )
            NumberSection(
                game = game,
                items = items,
                firstSelection = firstSelection.value,
                onSelected = { itemIndex ->
                    errorMessage.value = null
                    val first = firstSelection.value
                    val operation = selectedOperation.value
                    if (first == null || operation == null) {
                        firstSelection.value = if (first == itemIndex) null else itemIndex
                    } else if (first != itemIndex) {
                        // Same merge path as the wide layout: a null result keeps both the pick
                        // and the operator and shows the error.
                        val merged = store.applyTwentyFour(operation, first, itemIndex)
                        errorMessage.value = if (merged == null) "除数不能为 0，请重新选择数字" else null
                        if (merged != null) {
                            // The merged value becomes the new first pick, so a chain like 2+3
                            // then ×4 needs only the operator and the next number.
                            firstSelection.value = merged
                            selectedOperation.value = null
                        }
                    }
                },
            )
            OperationSection(
                game = game,
                firstSelection = firstSelection.value,
                selectedOperation = selectedOperation.value,
                errorMessage = errorMessage.value,
                onOperation = { operation ->
                    errorMessage.value = null
                    if (firstSelection.value == null) {
                        errorMessage.value = "先点选第一个数字，再选择运算符。"
                    } else {
                        selectedOperation.value = operation
                    }
                },
                onUndo = {
                    store.undoTwentyFour()
                    firstSelection.value = null
                    selectedOperation.value = null
                    errorMessage.value = null
                },
            )
            StepsSection(steps = game.steps)
            // Here the rules sit below the steps rather than in a second column, pushing the
            // answer card to the bottom.
            RulesSection()
            AnswerSection(
                answer = answer,
                answerIsVisible = answerIsVisible,
                answerAvailable = answerAvailable,
                onShowAnswer = { store.revealTwentyFourAnswer(); if (game.answerIsVisible) showAnswerDialog.value = true },
            )
        }
    }
}
