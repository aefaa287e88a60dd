package com.pellavel.saolei.ui.games

import androidx.compose.runtime.MutableState
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.domain.TwentyFourOperation
import com.pellavel.saolei.ui.GameStoreViewModel

private fun undoLastStep(
    store: GameStoreViewModel,
    game: TwentyFourGame,
    firstSelection: MutableState<Int?>,
    selectedOperation: MutableState<TwentyFourOperation?>,
    errorMessage: MutableState<String>
) {
    if (game.isCorrect) return
    // Whether the game has a step to take back chooses between showing or clearing the message.
    if (!game.canUndo) {
        errorMessage.value = "现在还没有可以回退的步骤。"
    } else {
        store.undoTwentyFour()
        errorMessage.value = ""
    }
    // The selection is cleared even after a failed undo, so the next move always starts from
    // scratch.
    firstSelection.value = null
    selectedOperation.value = null
}
