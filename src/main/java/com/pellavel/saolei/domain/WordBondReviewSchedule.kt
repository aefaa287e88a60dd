/*
 * Maps a review stage to a wait in milliseconds, rising from ten seconds to 180 days over fifteen
 * stages.
 */
package com.pellavel.saolei.domain

object WordBondReviewSchedule {
    val intervalsMillis: List<Long> = listOf(
        10_000L,
        30_000L,
        2 * 60 * 1000L,
        5 * 60 * 1000L,
        30 * 60 * 1000L,
        12 * 60 * 60 * 1000L,
        24 * 60 * 60 * 1000L,
        2 * 24 * 60 * 60 * 1000L,
        4 * 24 * 60 * 60 * 1000L,
        7 * 24 * 60 * 60 * 1000L,
        15 * 24 * 60 * 60 * 1000L,
        30 * 24 * 60 * 60 * 1000L,
        60 * 24 * 60 * 60 * 1000L,
        100 * 24 * 60 * 60 * 1000L,
        180 * 24 * 60 * 60 * 1000L
    )

    /**
     * Out-of-range stages are clamped, so negatives give 10 seconds and stage 20 gives 180 days.
     */
    fun nextInterval(stage: Int): Long = intervalsMillis[stage.coerceIn(0, intervalsMillis.lastIndex)]
}
