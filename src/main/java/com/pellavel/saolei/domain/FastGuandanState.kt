/*
 * Immutable snapshot of a Guandan game: seats, the hand, selections and hints, turn and last-play
 * tracking, timers, team scores and action flags. Three derived values are recomputed from these
 * fields on each access.
 */
package com.pellavel.saolei.domain

data class FastGuandanState(
    val difficulty: FastGuandanDifficulty,
    val players: List<FastGuandanPlayerSnapshot>,
    val playerCards: List<FastGuandanCard>,
    val selectedCardIds: Set<Int>,
    val hintedCardIds: Set<Int>,
    val selectedPlay: FastGuandanPlay?,
    val currentSeat: Int,
    val lastPlay: FastGuandanPlay?,
    val lastPlaySeat: Int?,
    val recentPlays: List<FastGuandanPlaySnapshot>,
    val roundNumber: Int,
    val passesInRow: Int,
    val remainingSeconds: Int,
    val elapsedSeconds: Int,
    val isAutoPlay: Boolean,
    val status: FastGuandanStatus,
    val playerTeamWins: Int,
    val opponentTeamWins: Int,
    val message: String,
    val canPass: Boolean,
    val canPlay: Boolean,
) {
    /**
     * Empty when currentSeat falls outside players.
     */
    val currentPlayerName: String
        get() = players.getOrNull(currentSeat)?.name.orEmpty()

    /**
     * True only during play, on the player's turn, when the partner made the last play.
     */
    val partnerHasControl: Boolean
        get() = status == FastGuandanStatus.PLAYING && currentSeat == FastGuandanGame.playerSeat && lastPlaySeat == FastGuandanGame.partnerSeat

    val winnerTitle: String
        get() = when (status) {
            // Empty while play continues; otherwise the winning side's Chinese title.
            FastGuandanStatus.PLAYING -> ""
            FastGuandanStatus.PLAYER_TEAM_WON -> "你方获胜"
            FastGuandanStatus.OPPONENT_TEAM_WON -> "对方获胜"
        }
}
