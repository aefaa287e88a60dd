/*
 * Starts a new round: the store resets the game, then local selection, dialog and error state are
 * all cleared.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.runtime.MutableState
import com.pellavel.saolei.domain.TwentyFourOperation
import com.pellavel.saolei.ui.GameStoreViewModel

private fun newRound(
    store: GameStoreViewModel,
    firstSelection: MutableState<Int?>,
    selectedOperation: MutableState<TwentyFourOperation?>,
    errorMessage: MutableState<String>,
    showAnswerDialog: MutableState<Boolean>
) {
    store.resetTwentyFour()
    // Clearing both selections keeps a half-built move from being applied to the new numbers.
    firstSelection.value = null
    selectedOperation.value = null
    showAnswerDialog.value = false
    errorMessage.value = ""
}
