/*
 * Difficulty levels, each with a title and a subtitle describing its play style.
 */
package com.pellavel.saolei.domain

enum class FastGuandanDifficulty(val title: String, val subtitle: String) {
    BEGINNER("初级", "优先出小牌，较少主动使用炸弹"),
    STANDARD("标准", "会保留牌型，也会在关键时刻跟牌"),
    EXPERT("高手", "会配合队友，并关注对手剩余牌数")
}
