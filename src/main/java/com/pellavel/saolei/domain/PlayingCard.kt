/*
 * A card with a numeric rank; rankName shows 11 to 14 as J, Q, K and A.
 */
package com.pellavel.saolei.domain

data class PlayingCard(val suit: PokerSuit, val rank: Int) {
    val rankName: String get() = when (rank) { 11 -> "J"; 12 -> "Q"; 13 -> "K"; 14 -> "A"; else -> rank.toString() }
}
