/*
 * Keeps per-puzzle progress in a private SharedPreferences file, under five keys derived from each
 * puzzle id. snapshot reads those keys into WordBondCollectionEntry values. recordCompleted and
 * recordFailed update the keys through apply, which writes to disk asynchronously.
 */
package com.pellavel.saolei.ui

import android.content.Context
import android.content.SharedPreferences

import com.pellavel.saolei.domain.WordBondPuzzle
import com.pellavel.saolei.domain.WordBondReviewSchedule

class WordBondCollectionStore(context: Context) {
    private val preferences: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    fun snapshot(puzzles: List<WordBondPuzzle>, now: Long = System.currentTimeMillis()): List<WordBondCollectionEntry> {
        return puzzles.map { puzzle ->
            WordBondCollectionEntry(
                puzzle = puzzle,
                completedCount = preferences.getInt(countKey(puzzle.id), 0),
                lastReviewedAt = preferences.getLong(dateKey(puzzle.id), 0L).takeIf { it > 0L },
                nextReviewAt = preferences.getLong(nextReviewKey(puzzle.id), 0L).takeIf { it > 0L },
                reviewStage = preferences.getInt(stageKey(puzzle.id), 0),
                mistakeCount = preferences.getInt(mistakeKey(puzzle.id), 0),
                isDue = preferences.getLong(nextReviewKey(puzzle.id), 0L).let { dueAt -> dueAt <= 0L || dueAt <= now }
            )
        }
    }

    fun recordCompleted(puzzle: WordBondPuzzle, now: Long = System.currentTimeMillis()) {
        val countKey = countKey(puzzle.id)
        // The stage rises by one per completion, capped at intervalsMillis.size, and the interval
        // index is the clamped stage minus one. From stage 0, the next review uses
        // nextInterval(0); with four intervals, a puzzle at stage 4 stays at 4 and keeps using
        // nextInterval(3).
        val nextStage = (preferences.getInt(stageKey(puzzle.id), 0) + 1).coerceAtMost(WordBondReviewSchedule.intervalsMillis.size)
        preferences.edit()
            .putInt(countKey, preferences.getInt(countKey, 0) + 1)
            .putLong(dateKey(puzzle.id), now)
            .putInt(stageKey(puzzle.id), nextStage)
            .putLong(nextReviewKey(puzzle.id), now + WordBondReviewSchedule.nextInterval(nextStage - 1))
            .apply()
    }

    fun recordFailed(puzzle: WordBondPuzzle, now: Long = System.currentTimeMillis()) {
        val firstStageDelay = WordBondReviewSchedule.nextInterval(0)
        // A failure resets the stage and reschedules from the first interval, but leaves the
        // completion count and last-review date unchanged.
        preferences.edit()
            .putInt(stageKey(puzzle.id), 0)
            .putInt(mistakeKey(puzzle.id), preferences.getInt(mistakeKey(puzzle.id), 0) + 1)
            .putLong(nextReviewKey(puzzle.id), now + firstStageDelay)
            .apply()
    }

    private fun countKey(id: String) = "count_$id"

    private fun dateKey(id: String) = "date_$id"

    private fun nextReviewKey(id: String) = "next_$id"

    private fun stageKey(id: String) = "stage_$id"

    private fun mistakeKey(id: String) = "mistakes_$id"

    private companion object {
        const val PREFERENCES_NAME = "word_bond_collection"
    }
}
