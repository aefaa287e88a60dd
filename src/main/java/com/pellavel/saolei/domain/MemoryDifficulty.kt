/*
 * Defines the memory-game levels; each sets a pair count and a grid of rows by columns.
 */
package com.pellavel.saolei.domain

enum class MemoryDifficulty(
    val title: String,
    val subtitle: String,
    val pairs: Int,
    val rows: Int,
    val columns: Int,
) {
    /**
     * At every level rows times columns equals twice the pairs: 2x3=6, 3x4=12 and 4x4=16 cards.
     */
    BEGINNER("轻松练习", "6 张牌 · 3 对", pairs = 3, rows = 2, columns = 3),
    FOCUSED("专注挑战", "12 张牌 · 6 对", pairs = 6, rows = 3, columns = 4),
    CHALLENGE("记忆达人", "16 张牌 · 8 对", pairs = 8, rows = 4, columns = 4),
}
