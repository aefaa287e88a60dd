package com.pellavel.saolei.ui.games

import androidx.compose.runtime.MutableState
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.ui.GameStoreViewModel

/**
 * The store reveals the answer when one is available, and the dialog opens either way.
 */
private fun openAnswer(
    store: GameStoreViewModel,
    game: TwentyFourGame,
    showAnswerDialog: MutableState<Boolean>
) {
    store.revealTwentyFourAnswer()
    showAnswerDialog.value = true
}
