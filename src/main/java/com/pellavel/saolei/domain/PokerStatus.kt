/*
 * Models whether the player may act, or whether a hand or the whole match has ended with a winner.
 */
package com.pellavel.saolei.domain

sealed interface PokerStatus {
    /**
     * True for both ended states, meaning anything except PlayerTurn.
     */
    val isFinished: Boolean get() = this !is PlayerTurn

    val isPlayerTurn: Boolean get() = this == PlayerTurn

    val isMatchOver: Boolean get() = this is MatchOver

    data object PlayerTurn : PokerStatus
    data class HandOver(val winner: PokerWinner) : PokerStatus
    data class MatchOver(val winner: PokerWinner) : PokerStatus
}
