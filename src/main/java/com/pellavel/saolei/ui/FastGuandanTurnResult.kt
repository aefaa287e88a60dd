package com.pellavel.saolei.ui

import com.pellavel.saolei.domain.FastGuandanActionResult
import com.pellavel.saolei.domain.FastGuandanGame

// Seat 0 is the player: auto-play their turn, otherwise let the AI act.
internal suspend fun FastGuandanGame.fastGuandanTurnResult(): FastGuandanActionResult = if (
    snapshot().currentSeat == FastGuandanGame.playerSeat
) {
    // Seat 0 is the player.
    autoPlayPlayerTurn()
} else {
    playAiTurn()
}
