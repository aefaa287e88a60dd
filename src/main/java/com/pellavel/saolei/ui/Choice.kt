/*
 * Holds a route, a title and subtitle, a Compose tint color, and a saved-game flag that defaults
 * to false.
 */
package com.pellavel.saolei.ui

import androidx.compose.ui.graphics.Color

data class Choice(
    val route: String,
    val title: String,
    val subtitle: String,
    val tint: Color,
    val hasSavedGame: Boolean = false,
)
