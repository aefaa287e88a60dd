/*
 * Describes one achievement level: game key and title, level key, display title, and detail text.
 */
package com.pellavel.saolei.ui

data class AchievementLevel(
    val gameKey: String,
    val gameTitle: String,
    val levelKey: String,
    val levelTitle: String,
    val detail: String,
)
