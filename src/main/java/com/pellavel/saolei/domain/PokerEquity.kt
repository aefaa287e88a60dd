/*
 * Win and tie rates; potShare counts a tie as half, clamped to 0..1.
 */
package com.pellavel.saolei.domain

data class PokerEquity(val winRate: Double, val tieRate: Double) {
    val potShare: Double get() = (winRate + tieRate * 0.5).coerceIn(0.0, 1.0)
}
