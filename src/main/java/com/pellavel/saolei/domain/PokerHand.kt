/*
 * A scored hand: its category plus ranks compared in order to break ties.
 */
package com.pellavel.saolei.domain

data class PokerHand(val category: PokerHandCategory, val tiebreakers: List<Int>)
