/*
 * Supplies fixed seven-cell paths over a grid whose rows and columns are 1, 3 or 5, and picks one
 * at random, cut to the length a caller asks for. random() trims every template to that length,
 * drops the duplicates that trimming creates, then removes any layout equal to a recent one before
 * choosing uniformly. Callers keep their own history and pass it in, since the object holds no
 * state between calls.
 */
package com.pellavel.saolei.domain

import kotlin.random.Random

object WordBondLineLayouts {
    /**
     * Each template lists seven cells in visiting order, and several templates share their first
     * cells, so short prefixes repeat.
     */
    val templates: List<List<WordBondPosition>> = listOf(
        positions(1 to 1, 1 to 3, 1 to 5, 3 to 5, 3 to 3, 3 to 1, 5 to 1),
        positions(1 to 5, 1 to 3, 1 to 1, 3 to 1, 3 to 3, 3 to 5, 5 to 5),
        positions(1 to 1, 1 to 3, 3 to 3, 3 to 5, 5 to 5, 5 to 3, 5 to 1),
        positions(1 to 5, 1 to 3, 3 to 3, 3 to 1, 5 to 1, 5 to 3, 5 to 5),
        positions(1 to 1, 1 to 3, 1 to 5, 3 to 5, 5 to 5, 5 to 3, 5 to 1),
        positions(1 to 1, 3 to 1, 1 to 3, 3 to 3, 1 to 5, 3 to 5, 5 to 3),
        positions(5 to 1, 5 to 3, 5 to 5, 3 to 5, 3 to 3, 3 to 1, 1 to 1),
        positions(5 to 5, 5 to 3, 5 to 1, 3 to 1, 3 to 3, 3 to 5, 1 to 5),
        positions(1 to 1, 3 to 1, 5 to 1, 5 to 3, 3 to 3, 1 to 3, 1 to 5),
        positions(1 to 5, 3 to 5, 5 to 5, 5 to 3, 3 to 3, 1 to 3, 1 to 1),
        positions(5 to 1, 5 to 3, 5 to 5, 3 to 5, 1 to 5, 1 to 3, 1 to 1),
        positions(1 to 5, 1 to 3, 1 to 1, 3 to 1, 5 to 1, 5 to 3, 5 to 5),
        positions(1 to 1, 3 to 1, 1 to 3, 3 to 3, 1 to 5, 3 to 5, 5 to 5),
        positions(5 to 5, 3 to 5, 5 to 3, 3 to 3, 5 to 1, 3 to 1, 1 to 1),
        positions(1 to 1, 1 to 3, 1 to 5, 3 to 5, 5 to 5, 5 to 3, 3 to 3),
        positions(1 to 5, 1 to 3, 1 to 1, 3 to 1, 5 to 1, 5 to 3, 3 to 3),
        positions(1 to 1, 3 to 3, 1 to 3, 1 to 5, 3 to 5, 5 to 3, 5 to 1),
        positions(1 to 5, 3 to 3, 1 to 3, 1 to 1, 3 to 1, 5 to 3, 5 to 5),
        positions(5 to 1, 3 to 3, 5 to 3, 5 to 5, 3 to 5, 1 to 3, 1 to 1),
        positions(5 to 5, 3 to 3, 5 to 3, 5 to 1, 3 to 1, 1 to 3, 1 to 5),
        positions(3 to 1, 1 to 1, 1 to 3, 3 to 3, 3 to 5, 5 to 5, 5 to 3),
        positions(3 to 5, 1 to 5, 1 to 3, 3 to 3, 3 to 1, 5 to 1, 5 to 3)
    )

    // Picks a layout of the given length, avoiding recently used ones unless every candidate was recent.
    fun random(
        length: Int,
        random: Random = Random.Default,
        recentLayouts: List<List<WordBondPosition>> = emptyList()
    ): List<WordBondPosition> {
        // Trimming merges templates that share a prefix: for length 3 the first and fifth
        // templates both become (1,1), (1,3), (1,5) and leave one entry. A length above 7 keeps
        // all seven cells, and a negative length makes take throw.
        val normalized = templates.map { template -> template.take(length) }.distinct()
        // A recent layout excludes a candidate only when its size equals length, so history of
        // other lengths, or any length above 7, filters nothing.
        val candidates = normalized.filter { layout ->
            recentLayouts.none { recent -> recent.size == length && recent == layout }
        }.ifEmpty {
            normalized
        }
        // The fallback restores every trimmed template, so candidates is never empty and nextInt
        // always gets a positive bound.
        return candidates[random.nextInt(candidates.size)]
    }

    private fun positions(vararg raw: Pair<Int, Int>): List<WordBondPosition> =
        raw.map { (row, column) -> WordBondPosition(row, column) }
}
