/*
 * Per-player view state: seat, team, remaining card count, current and last-player flags, and
 * unplayed cards, which default to empty.
 */
package com.pellavel.saolei.domain

data class FastGuandanPlayerSnapshot(
    val seat: Int,
    val name: String,
    val team: FastGuandanTeam,
    val remainingCards: Int,
    val isCurrent: Boolean,
    val isLastPlayer: Boolean,
    val unplayedCards: List<FastGuandanCard> = emptyList(),
)
