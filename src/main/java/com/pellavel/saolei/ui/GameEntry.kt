package com.pellavel.saolei.ui

import androidx.compose.ui.graphics.Color

/**
 * One card of the home screen; the route is where the card leads.
 */
internal data class GameEntry(
    val title: String,
    val icon: String,
    val subtitle: String,
    val tint: Color,
    val route: String
)
