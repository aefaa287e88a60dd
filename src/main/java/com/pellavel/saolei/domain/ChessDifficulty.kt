/*
 * Bot difficulty levels, each pairing a display title and subtitle with a search depth that rises
 * by one per level, from 1 to 4 in declared order.
 */
package com.pellavel.saolei.domain

enum class ChessDifficulty(
    val title: String,
    val subtitle: String,
    val searchDepth: Int,
) {
    BEGINNER(
        title = "入门练习",
        subtitle = "随机走子，适合熟悉棋子规则",
        searchDepth = 1,
    ),
    TACTICIAN(
        title = "战术对手",
        subtitle = "提前计算几步，开始寻找战术",
        searchDepth = 2,
    ),
    MASTER(
        title = "高级挑战",
        subtitle = "更深搜索，主动争夺中心和子力",
        searchDepth = 3,
    ),
    STOCKFISH(
        title = "Stockfish",
        subtitle = "本地引擎分析，挑战更强的国际象棋 AI",
        searchDepth = 4,
    ),
}
