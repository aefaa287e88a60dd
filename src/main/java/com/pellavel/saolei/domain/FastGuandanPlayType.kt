/*
 * Kinds of card combination a play can have, each with a display title.
 */
package com.pellavel.saolei.domain

enum class FastGuandanPlayType(val title: String) {
    SINGLE("单牌"),
    PAIR("对子"),
    TRIPLE("三张"),
    STRAIGHT("顺子"),
    CONSECUTIVE_PAIRS("连对"),
    TRIPLE_WITH_PAIR("三带二"),
    BOMB("炸弹"),
    ROCKET("王炸")
}
