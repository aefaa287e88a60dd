/*
 * Lists the four betting rounds in declaration order, each with a title.
 */
package com.pellavel.saolei.domain

enum class PokerStreet(val title: String) {
    PREFLOP("翻牌前"),
    FLOP("翻牌圈"),
    TURN("转牌圈"),
    RIVER("河牌圈")
}
