/*
 * Reads the difficulty argument from the back-stack entry and opens the poker screen at that
 * level, passing along the shared navigation controller and store.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.PokerDifficulty
import com.pellavel.saolei.ui.games.PokerScreen

internal class PokerRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        PokerScreen(
            navController = navController,
            store = store,
            difficulty = PokerDifficulty.valueOf(
                backStack.arguments?.getString("difficulty") ?: PokerDifficulty.CASUAL.name
            )
        )
    }
}
