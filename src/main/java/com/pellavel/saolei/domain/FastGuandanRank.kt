package com.pellavel.saolei.domain

/**
 * Ranks in Guandan order, 3 lowest and 2 highest of the suited cards (value 15), then the jokers.
 */
enum class FastGuandanRank(val value: Int, val label: String) {
    THREE(3, "3"),
    FOUR(4, "4"),
    FIVE(5, "5"),
    SIX(6, "6"),
    SEVEN(7, "7"),
    EIGHT(8, "8"),
    NINE(9, "9"),
    TEN(10, "10"),
    JACK(11, "J"),
    QUEEN(12, "Q"),
    KING(13, "K"),
    ACE(14, "A"),
    /**
     * Value 15 puts the two above the ace, so compare ranks by value and never by label.
     */
    TWO(15, "2"),
    SMALL_JOKER(16, "小王"),
    BIG_JOKER(17, "大王"),
}
