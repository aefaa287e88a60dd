/*
 * Records the operation for the pending move, but only in an unsolved game after a first operand
 * is picked; choosing again replaces the earlier choice.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.runtime.MutableState
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.domain.TwentyFourOperation

private fun selectOperation(
    game: TwentyFourGame,
    firstSelection: MutableState<Int?>,
    errorMessage: MutableState<String>,
    selectedOperation: MutableState<TwentyFourOperation?>,
    operation: TwentyFourOperation
) {
    if (game.isCorrect || firstSelection.value == null) return
    selectedOperation.value = operation
    errorMessage.value = ""
}
