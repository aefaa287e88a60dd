/*
 * Immutable state of one word puzzle, from which the next expected letter and the remaining
 * strokes are derived on each read.
 */
package com.pellavel.saolei.domain

data class WordBondSnapshot(
    val puzzleIndex: Int,
    val puzzleCount: Int,
    val word: String,
    val translation: String,
    val emoji: String,
    val pronunciation: String,
    val hint: String,
    val feedback: String?,
    val rows: Int,
    val columns: Int,
    val cells: List<WordBondCell>,
    val built: String,
    val mistakes: Int,
    val strokesUsed: Int,
    val maxStrokes: Int,
    val status: WordBondStatus
) {
    /**
     * Null once built covers the whole word; for example, built "AP" of "APPLE" gives 'P'.
     */
    val nextLetter: Char?
        get() = word.getOrNull(built.length)

    /**
     * Clamped so that overspent strokes read as 0.
     */
    val strokesRemaining: Int
        get() = (maxStrokes - strokesUsed).coerceAtLeast(0)

    fun cellAt(row: Int, column: Int): WordBondCell? {
        return cells.firstOrNull { it.row == row && it.column == column }
    }
}
