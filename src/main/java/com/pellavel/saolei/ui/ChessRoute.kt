/*
 * Reads the difficulty argument from the back-stack entry and opens the chess screen at that
 * level, passing along the shared navigation controller and store.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.ChessDifficulty
import com.pellavel.saolei.ui.games.ChessScreen

internal class ChessRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        ChessScreen(
            navController = navController,
            store = store,
            difficulty = ChessDifficulty.valueOf(
                backStack.arguments?.getString("difficulty") ?: ChessDifficulty.BEGINNER.name
            )
        )
    }
}
