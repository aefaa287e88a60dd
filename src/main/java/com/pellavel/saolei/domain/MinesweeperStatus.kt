/*
 * Game phases, each paired with a display message.
 */
package com.pellavel.saolei.domain

enum class MinesweeperStatus(val title: String) {
    READY("准备好了吗？"),
    PLAYING("继续寻找安全格！"),
    WON("太棒了，你赢啦！"),
    LOST("哎呀，踩到地雷了")
}
