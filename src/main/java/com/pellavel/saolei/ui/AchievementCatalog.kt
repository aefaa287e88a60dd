/*
 * Builds the fixed catalog of achievement levels the app can show, one AchievementLevel per game
 * and difficulty. Game keys are string constants. Each level's levelKey is STANDARD for games that
 * have one level, or a difficulty enum's name otherwise, so gameKey plus levelKey pick out a
 * level. The list order follows the order of the add calls below.
 */
package com.pellavel.saolei.ui

import com.pellavel.saolei.domain.ChessDifficulty
import com.pellavel.saolei.domain.FastGuandanDifficulty
import com.pellavel.saolei.domain.GomokuDifficulty
import com.pellavel.saolei.domain.MemoryDifficulty
import com.pellavel.saolei.domain.MinesweeperDifficulty
import com.pellavel.saolei.domain.PokerDifficulty

object AchievementCatalog {
    const val STANDARD = "standard"
    const val TWENTY_FORTY_EIGHT = "twenty-forty-eight"
    const val TWENTY_FOUR = "twenty-four"
    const val MINESWEEPER = "minesweeper"
    const val MEMORY = "memory"
    const val GOMOKU = "gomoku"
    const val CHESS = "chess"
    const val FAST_GUANDAN = "fast-guandan"
    const val POKER = "poker"
    const val SOKOBAN = "sokoban"
    const val TETRIS = "tetris"
    const val DOODLE_JUMP = "doodle-jump"
    const val WORD_BOND = "word-bond"

    /** 俄罗斯方块的最高等级。 */
    const val TETRIS_MAX_LEVEL = 10

    /**
     * Built once, when the object is first used. Titles and subtitles come from the difficulty
     * enums, so an enum with three entries yields three levels, in the enum's declaration order.
     */
    val levels: List<AchievementLevel> = buildList {
        add(AchievementLevel(TWENTY_FORTY_EIGHT, "2048", STANDARD, "2048 挑战", "合成出 2048"))
        add(AchievementLevel(TWENTY_FOUR, "算 24 点", STANDARD, "标准挑战", "算对一题"))
        // Each levelKey is the enum constant's name, so renaming a constant changes the stored key
        // for that level.
        MinesweeperDifficulty.entries.forEach {
            add(AchievementLevel(MINESWEEPER, "扫雷", it.name, it.title, it.subtitle))
        }
        MemoryDifficulty.entries.forEach {
            add(AchievementLevel(MEMORY, "记忆翻牌", it.name, it.title, it.subtitle))
        }
        GomokuDifficulty.entries.forEach {
            add(AchievementLevel(GOMOKU, "五子棋", it.name, it.title, it.subtitle))
        }
        ChessDifficulty.entries.forEach {
            add(AchievementLevel(CHESS, "国际象棋", it.name, it.title, it.subtitle))
        }
        PokerDifficulty.entries.forEach {
            add(AchievementLevel(POKER, "德州扑克", it.name, it.title, it.subtitle))
        }
        FastGuandanDifficulty.entries.forEach {
            add(AchievementLevel(FAST_GUANDAN, "极速掼蛋", it.name, it.title, it.subtitle))
        }
        add(AchievementLevel(SOKOBAN, "推箱子", STANDARD, "箱子归位", "完成一个推箱子关卡"))
        add(AchievementLevel(WORD_BOND, "词链", STANDARD, "单词收藏家", "完成一个 WordBond 单词"))
    }
}
