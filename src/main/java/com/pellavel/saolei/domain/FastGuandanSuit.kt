/*
 * Card suits with a display symbol and a red flag; jokers have no symbol.
 */
package com.pellavel.saolei.domain

enum class FastGuandanSuit(val symbol: String, val isRed: Boolean) {
    SPADES("♠", false),
    HEARTS("♥", true),
    CLUBS("♣", false),
    DIAMONDS("♦", true),
    JOKER("", true),
}
