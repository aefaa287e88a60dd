/*
 * Immutable card with an id, suit and rank. Any rank valued at or above SMALL_JOKER counts as a
 * joker, and jokers display only their rank label, without the suit symbol.
 */
package com.pellavel.saolei.domain

data class FastGuandanCard(
    val id: Int,
    val suit: FastGuandanSuit,
    val rank: FastGuandanRank,
) {
    val isJoker: Boolean get() = rank.value >= FastGuandanRank.SMALL_JOKER.value
    val displayName: String get() = if (isJoker) rank.label else "${suit.symbol}${rank.label}"
}
