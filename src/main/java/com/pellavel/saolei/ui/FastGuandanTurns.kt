/*
 * Runs automated Fast Guandan turns one after another until play stops, a human turn needs manual
 * input, or this game is replaced. Each pass waits a random pause, computes the turn on
 * Dispatchers.Default, then publishes it only if the session and game object still match the
 * model.
 */
package com.pellavel.saolei.ui

import com.pellavel.saolei.domain.FastGuandanGame
import com.pellavel.saolei.domain.FastGuandanStatus
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.runFastGuandanTurns(
    model: GameStoreViewModel,
    session: Long,
    game: FastGuandanGame
) {
    try {
        while (isActive && session == model.gameSession && game === model.fastGuandan) {
            val state = game.snapshot()
            if (state.status != FastGuandanStatus.PLAYING) return
            val actor = state.currentSeat
            // The player's own seat is automated only while auto-play is on; otherwise the loop
            // hands control back.
            if (actor == FastGuandanGame.playerSeat && !state.isAutoPlay) return
            // Pause 1000..2000 ms before each automated seat acts.
            delay(Random.nextLong(FAST_GUANDAN_AI_DELAY_MIN_MS, FAST_GUANDAN_AI_DELAY_MAX_MS + 1))
            val before = game.status
            val result = withContext(Dispatchers.Default) { game.fastGuandanTurnResult() }
            if (!result.accepted) return
            // Rechecked after the background call, since the session or game may have changed
            // while it ran.
            if (session == model.gameSession && game === model.fastGuandan) {
                model.publishFastGuandan(before)
            }
        }
    } finally {
        // Runs on every exit, including cancellation and failures.
        if (session == model.gameSession && game === model.fastGuandan) {
            model.fastGuandanBusy = false
            model.scheduleFastGuandanTurns(session)
        }
    }
}
