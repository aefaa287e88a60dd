/*
 * Marks what occupies a cell (nothing, the player or the bot), each with a Chinese label.
 */
package com.pellavel.saolei.domain

enum class GomokuStone(
    val title: String,
) {
    EMPTY("空位"),
    PLAYER("你的黑子"),
    BOT("电脑的白子"),
}
