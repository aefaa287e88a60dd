/*
 * Plays one Gomoku bot move after a 280 ms pause, computing it on Dispatchers.Default and
 * notifying the model only if the same session and game are still current.
 */
package com.pellavel.saolei.ui

import com.pellavel.saolei.domain.GomokuGame
import com.pellavel.saolei.domain.GomokuStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun CoroutineScope.runGomokuBotTurn(
    model: GameStoreViewModel,
    session: Long,
    game: GomokuGame
) {
    delay(280L)
    // Skip if cancelled, if the game was replaced, or if the game no longer awaits the bot.
    if (
        !isActive ||
            session != model.gameSession ||
            game !== model.gomoku ||
            game.status != GomokuStatus.BOT_THINKING
    ) {
        return
    }
    withContext(Dispatchers.Default) { game.playBotMove() }
    if (session == model.gameSession && game === model.gomoku) {
        model.changedGomoku()
    }
}
