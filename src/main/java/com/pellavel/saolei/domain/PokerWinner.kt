/*
 * The three possible outcomes of a poker round, each with a display title.
 */
package com.pellavel.saolei.domain

enum class PokerWinner(val title: String) {
    PLAYER("你赢了"),
    BOT("机器人赢了"),
    TIE("平局")
}
