/*
 * Reads the difficulty argument from the back-stack entry and opens the gomoku screen at that
 * level, passing along the shared navigation controller and store.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.GomokuDifficulty
import com.pellavel.saolei.ui.games.GomokuScreen

internal class GomokuRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        GomokuScreen(
            navController = navController,
            store = store,
            difficulty = GomokuDifficulty.valueOf(
                backStack.arguments?.getString("difficulty") ?: GomokuDifficulty.BEGINNER.name
            )
        )
    }
}
