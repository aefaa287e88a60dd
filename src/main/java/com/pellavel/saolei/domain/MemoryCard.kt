/*
 * One memory card: an id, a pairId shared with its twin, and face-up and matched flags.
 */
package com.pellavel.saolei.domain

data class MemoryCard(
    val id: Int,
    val pairId: Int,
    val revealed: Boolean = false,
    val matched: Boolean = false,
)
