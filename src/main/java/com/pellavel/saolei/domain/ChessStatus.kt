/*
 * Game phases, each with Chinese headline and detail text, written for a white player against a
 * black bot.
 */
package com.pellavel.saolei.domain

enum class ChessStatus(val title: String, val detail: String) {
    PLAYER_TURN("轮到你了", "你执白棋，请选择要移动的棋子"),
    BOT_THINKING("电脑思考中", "黑方正在寻找下一步"),
    PLAYER_WON("恭喜，你赢了！", "将死！白方完成了漂亮的进攻"),
    BOT_WON("电脑获胜", "将死！再来一局继续练习吧"),
    DRAW("和棋", "无合法走法或双方已足够久没有推进兵")
}
