/*
 * Lists the gomoku game phases, each pairing a short Chinese title with a longer detail message.
 */
package com.pellavel.saolei.domain

enum class GomokuStatus(
    val title: String,
    val detail: String,
) {
    PLAYER_TURN("轮到你了", "你执黑棋，请点击棋盘落子"),
    BOT_THINKING("电脑思考中", "白方正在寻找下一步"),
    PLAYER_WON("恭喜，你赢啦！", "漂亮！连续五子连成一线"),
    BOT_WON("电脑获胜", "这次棋差一着，再来一局吧"),
    DRAW("棋盘已满，和棋", "双方都没有连成五子"),
}
