/*
 * Lists the memory game themes, each with a title, subtitle and icon string.
 */
package com.pellavel.saolei.ui.games

enum class MemoryTheme(val title: String, val subtitle: String, val icon: String) {
    CARDS("记忆牌", "小动物卡牌", "\uD83D\uDC36"),
    SHAPES("彩色形状", "颜色与形状", "◆"),
    ANIMATED("动画图案", "旋转与呼吸", "✦"),
}
