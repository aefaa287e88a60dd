/*
 * Lists the four suits, each with a symbol and whether it is red.
 */
package com.pellavel.saolei.domain

enum class PokerSuit(val symbol: String, val isRed: Boolean) {
    HEARTS("♥", true),
    DIAMONDS("♦", true),
    CLUBS("♣", false),
    SPADES("♠", false)
}
