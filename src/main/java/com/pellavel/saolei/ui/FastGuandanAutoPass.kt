/*
 * Waits briefly, then passes for the player's seat when it must answer a previous play but holds
 * no legal response. In every case it then clears the pass-wait state and hands control back to
 * the turn scheduler.
 */
package com.pellavel.saolei.ui

import com.pellavel.saolei.domain.FastGuandanGame
import com.pellavel.saolei.domain.FastGuandanRules
import com.pellavel.saolei.domain.FastGuandanStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun GameStoreViewModel.runFastGuandanAutoPass(
    session: Long,
    game: FastGuandanGame
) {
    delay(FAST_GUANDAN_AUTO_PASS_DELAY_MS)
    if (session != gameSession || game !== fastGuandan) return
    val state = game.snapshot()
    // This is false when there is no last play, and true only when the player's cards contain at
    // least one legal answer to it.
    val hasPlayableResponse = state.lastPlay
        ?.let { FastGuandanRules.legalPlays(state.playerCards, it).isNotEmpty() } == true
    // If any of these holds, no forced pass is needed, so the wait is cleared and normal turn
    // scheduling resumes.
    if (
        state.status != FastGuandanStatus.PLAYING ||
        state.currentSeat != FastGuandanGame.playerSeat ||
        state.isAutoPlay ||
        state.lastPlay == null ||
        hasPlayableResponse
    ) {
        fastGuandanWaitingForPass = false
        fastGuandanAutoPassJob = null
        scheduleFastGuandanTurns(session)
        return
    }

    val before = game.status
    val result = withContext(Dispatchers.Default) {
        game.autoPassPlayerIfNeeded()
    }
    // The new state is published only when the pass was accepted and the game is still current.
    if (result.accepted && session == gameSession && game === fastGuandan) {
        publishFastGuandan(before)
    }
    fastGuandanWaitingForPass = false
    fastGuandanAutoPassJob = null
    scheduleFastGuandanTurns(session)
}
