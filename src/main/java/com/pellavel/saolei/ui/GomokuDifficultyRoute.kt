/*
 * Shows the gomoku level picker, listing every GomokuDifficulty entry with whether the store holds
 * a saved game at that level, and opens the gomoku route for the picked value.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.GomokuDifficulty

internal class GomokuDifficultyRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        DifficultyScreen(
            title = "五子棋",
            icon = "●○",
            subtitle = "选择电脑强度，开始对弈",
            choices = GomokuDifficulty.entries.map {
                // Evaluated on each composition, so the saved flag follows whatever
                // store.hasSavedGomoku reports for that level at that moment.
                Choice(it.name, it.title, it.subtitle, it.accent(), store.hasSavedGomoku(it))
            },
            navController = navController,
            onChoice = remember(navController) { { navController.navigate("gomoku/$it") { popUpTo("gomoku-difficulty") { inclusive = true } } } }
        )
    }
}
