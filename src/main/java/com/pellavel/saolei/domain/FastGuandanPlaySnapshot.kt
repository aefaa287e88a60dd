/*
 * Records which seat and player made a play, with the round defaulting to 0.
 */
package com.pellavel.saolei.domain

data class FastGuandanPlaySnapshot(
    val seat: Int,
    val playerName: String,
    val play: FastGuandanPlay,
    val round: Int = 0
)
