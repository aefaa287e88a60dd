/*
 * Reads the difficulty argument from the back-stack entry and opens the minesweeper screen at that
 * level, passing along the shared navigation controller and store.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.MinesweeperDifficulty
import com.pellavel.saolei.ui.games.MinesweeperScreen

internal class MinesweeperRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        MinesweeperScreen(
            navController = navController,
            store = store,
            difficulty = MinesweeperDifficulty.valueOf(
                backStack.arguments?.getString("difficulty") ?: MinesweeperDifficulty.STARTER.name
            )
        )
    }
}
