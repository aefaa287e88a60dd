/*
 * Turns number taps into twenty-four moves: the first tap picks an operand, a tap after an
 * operation is chosen asks the store to apply the move, and both selections clear afterwards.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.runtime.MutableState
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.domain.TwentyFourOperation
import com.pellavel.saolei.ui.GameStoreViewModel

private fun selectNumber(
    game: TwentyFourGame,
    store: GameStoreViewModel,
    errorMessage: MutableState<String>,
    selectedOperation: MutableState<TwentyFourOperation?>,
    firstSelection: MutableState<Int?>,
    number: Int
) {
    if (game.isCorrect) return
    // Without a chosen operation the tap picks the first operand; otherwise it completes the move.
    val operation = selectedOperation.value
    if (operation == null) {
        firstSelection.value = number
        errorMessage.value = ""
        return
    }

    // Without a first operand the tap does nothing; selectOperation sets an operation only once an
    // operand has been picked.
    val from = firstSelection.value ?: return
    val moved = store.applyTwentyFour(operation, from, number) != null
    // A null result means the store refused the move.
    if (!moved) {
        errorMessage.value = "这一组不是相邻计算格，换一个数字试试。"
        firstSelection.value = null
        selectedOperation.value = null
    } else {
        firstSelection.value = null
        selectedOperation.value = null
        errorMessage.value = ""
    }
}
