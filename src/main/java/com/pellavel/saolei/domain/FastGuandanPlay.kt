/*
 * Played card group with its type and key rank; length defaults to the card count unless passed
 * explicitly.
 */
package com.pellavel.saolei.domain

data class FastGuandanPlay(
    val cards: List<FastGuandanCard>,
    val type: FastGuandanPlayType,
    val keyRank: Int,
    val length: Int = cards.size
)
