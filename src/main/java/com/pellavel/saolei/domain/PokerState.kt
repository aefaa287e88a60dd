/*
 * Holds one immutable snapshot of a player-versus-bot poker game: chip stacks, pot, cards, status,
 * hint texts and offered bet sizes, plus tallies and per-street betting counters. Those later
 * fields default to zero and the deck to an empty list, so callers may omit them.
 */
package com.pellavel.saolei.domain

data class PokerState(
    val playerChips: Int,
    val botChips: Int,
    val pot: Int,
    val handNumber: Int,
    val street: PokerStreet,
    val playerCards: List<PlayingCard>,
    val botCards: List<PlayingCard>,
    val communityCards: List<PlayingCard>,
    val status: PokerStatus,
    val message: String,
    val knowledgeTip: String,
    val botAction: PokerBotAction?,
    val playerHand: PokerHand?,
    val playerEquity: PokerEquity?,
    val callTitle: String,
    val betOptions: List<Int>,
    val halfPotBet: Int?,
    val fullPotBet: Int?,
    val lastPot: Int = 0,
    val playerWins: Int = 0,
    val botWins: Int = 0,
    val ties: Int = 0,
    val currentBet: Int = 0,
    val playerBetThisStreet: Int = 0,
    val botBetThisStreet: Int = 0,
    val raisesThisStreet: Int = 0,
    val deck: List<PlayingCard> = emptyList()
)
