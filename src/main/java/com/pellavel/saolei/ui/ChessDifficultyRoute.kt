/*
 * Shows the chess level picker, listing every ChessDifficulty entry with whether the store holds a
 * saved game at that level, and opens the chess route for the picked value.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.ChessDifficulty

internal class ChessDifficultyRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        DifficultyScreen(
            title = "国际象棋",
            icon = "♔♞",
            subtitle = "选择电脑等级，开始对弈",
            choices = ChessDifficulty.entries.map {
                // Evaluated on each composition, so the saved flag follows whatever
                // store.hasSavedChess reports for that level at that moment.
                Choice(it.name, it.title, it.subtitle, it.accent(), store.hasSavedChess(it))
            },
            navController = navController,
            onChoice = remember(navController) { { navController.navigate("chess/$it") { popUpTo("chess-difficulty") { inclusive = true } } } }
        )
    }
}
