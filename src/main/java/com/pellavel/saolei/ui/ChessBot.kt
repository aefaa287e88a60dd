/*
 * Plays one bot move for a chess game after a short pause, choosing the move on a background
 * dispatcher, and refreshes the view model's chess state if the same game is still current.
 */
package com.pellavel.saolei.ui

import com.pellavel.saolei.domain.ChessDifficulty
import com.pellavel.saolei.domain.ChessGame
import com.pellavel.saolei.domain.ChessStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun GameStoreViewModel.runChessBotTurn(
    session: Long,
    game: ChessGame
) {
    delay(BOT_THINKING_DELAY_MILLIS)
    // After the pause, stop if the coroutine was cancelled, a new session began, the game was
    // replaced, or the game is no longer waiting on the bot.
    if (!currentCoroutineContext().isActive || session != gameSession || game !== chess || game.status != ChessStatus.BOT_THINKING) return
    withContext(Dispatchers.Default) {
        if (game.difficulty != ChessDifficulty.STOCKFISH) return@withContext game.playBotMove()
        val bestMove = try {
            stockfish().bestMove(game.fen())
        } catch (e: Throwable) {
            // If the engine call fails, a cancelled coroutine stops without moving; otherwise the
            // failure becomes a null move.
            if (!isActive) return@withContext false
            null
        }
        if (!isActive) return@withContext false
        // A null or rejected engine move falls back to the built-in bot move.
        game.playBotMoveUci(bestMove.orEmpty()) || game.playBotMove()
    }
    if (session == gameSession && game === chess) {
        changedChess()
    }
}

internal const val BOT_THINKING_DELAY_MILLIS = 350L
