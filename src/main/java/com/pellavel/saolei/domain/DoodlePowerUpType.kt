/*
 * Power-up kinds, each carrying a display title, an icon glyph and a description text.
 */
package com.pellavel.saolei.domain

enum class DoodlePowerUpType(
    val title: String,
    val icon: String,
    val description: String,
) {
    HIGH_JUMP("高跳", "↟", "接下来 3 次跳跃更高"),
    DOUBLE_SCORE("加倍", "×2", "获得后 3 次得分翻倍"),
}
