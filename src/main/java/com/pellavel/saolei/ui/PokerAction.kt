/*
 * Runs a poker action off the main thread, then, if that game is still active, records a newly
 * reached player win and publishes a fresh snapshot.
 */
package com.pellavel.saolei.ui

import com.pellavel.saolei.domain.PokerGame
import com.pellavel.saolei.domain.PokerStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun GameStoreViewModel.runPokerAction(
    session: Long,
    game: PokerGame,
    previousStatus: PokerStatus,
    action: PokerGame.() -> Unit
) {
    try {
        withContext(Dispatchers.Default) {
            action(game)
        }
        if (session == gameSession && game === poker) {
            // A win is recorded only on the change into a win, so an already-won game is not
            // recorded again.
            if (!isPlayerPokerWin(previousStatus) && isPlayerPokerWin(game.status)) {
                achievementStore.recordSuccess("poker", game.difficulty.name)
            }
            pokerState = game.snapshot()
            changedPoker()
        }
    } finally {
        // This runs even if the action throws, and it clears the busy flag only for the
        // still-current game.
        if (session == gameSession && game === poker) pokerBusy = false
    }
}
