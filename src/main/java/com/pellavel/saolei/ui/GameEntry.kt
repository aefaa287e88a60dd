package com.pellavel.saolei.ui

import androidx.compose.ui.graphics.Color

/**
 * Private to this file, so only code in this file can build entries.
 */
private data class GameEntry(
    val title: String,
    val icon: String,
    val subtitle: String,
    val tint: Color,
    val route: String
)
