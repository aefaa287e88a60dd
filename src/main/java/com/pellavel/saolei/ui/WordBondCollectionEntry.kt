/*
 * Holds one puzzle's stored progress and review state, as built by
 * WordBondCollectionStore.snapshot.
 */
package com.pellavel.saolei.ui

import com.pellavel.saolei.domain.WordBondPuzzle

data class WordBondCollectionEntry(
    val puzzle: WordBondPuzzle,
    val completedCount: Int,
    val lastReviewedAt: Long?,
    val nextReviewAt: Long?,
    val reviewStage: Int,
    val mistakeCount: Int,
    val isDue: Boolean
)
