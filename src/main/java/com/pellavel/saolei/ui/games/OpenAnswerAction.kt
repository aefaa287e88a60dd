package com.pellavel.saolei.ui.games

import androidx.compose.runtime.MutableState
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.ui.GameStoreViewModel

/**
 * A solved puzzle unlocks its answer; an unsolved one reveals the solution, and the dialog opens
 * either way.
 */
private fun openAnswer(
    store: GameStoreViewModel,
    game: TwentyFourGame,
    showAnswerDialog: MutableState<Boolean>
) {
    if (game.isSolved) store.unlockCurrentTwentyFourAnswer() else store.revealTwentyFourSolution()
    showAnswerDialog.value = true
}
