/*
 * Board presets in which rows is used for both the row and column count, so every board is square;
 * title and subtitle are display text.
 */
package com.pellavel.saolei.domain

enum class MinesweeperDifficulty(val title: String, val subtitle: String, val rows: Int, val mines: Int) {
    STARTER("小小新手", "6 × 6 · 5 颗雷", 6, 5),
    EXPLORER("快乐探索", "8 × 8 · 10 颗雷", 8, 10),
    ADVENTURER("勇敢挑战", "10 × 10 · 18 颗雷", 10, 18),
    CHAMPION("扫雷冠军", "12 × 12 · 30 颗雷", 12, 30)
}
