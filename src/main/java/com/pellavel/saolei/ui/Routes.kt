/*
 * Holds navigation route strings as shared constants, so the places that declare routes and the
 * places that navigate spell them the same way. Entries with braced segments carry parameters:
 * difficulty for minesweeper, chess, gomoku and poker, and both difficulty and theme for memory.
 */
package com.pellavel.saolei.ui

object Routes {
    const val HOME = "home"
    const val ACHIEVEMENTS = "achievements"
    const val MINESWEEPER_DIFFICULTY = "minesweeper-difficulty"
    const val MINESWEEPER = "minesweeper/{difficulty}"
    const val CHESS_DIFFICULTY = "chess-difficulty"
    const val CHESS = "chess/{difficulty}"
    const val GOMOKU_DIFFICULTY = "gomoku-difficulty"
    const val GOMOKU = "gomoku/{difficulty}"
    const val POKER_DIFFICULTY = "poker-difficulty"
    const val POKER = "poker/{difficulty}"
    const val TETRIS = "tetris"
    const val TWENTY_FOUR = "twenty-four"
    const val DOODLE_JUMP = "doodle-jump"
    const val FAST_GUANDAN = "fast-guandan"
    const val MEMORY_SETUP = "memory-setup"
    const val MEMORY = "memory/{difficulty}/{theme}"
    const val SOKOBAN = "sokoban"
    const val WORD_BOND = "word-bond"
    const val WORD_BOND_TEST = "word-bond-test"
    const val TWENTY_FORTY_EIGHT = "twenty-forty-eight"
}
