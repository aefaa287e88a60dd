/*
 * Displays TwentyFortyEightScreen when invoked as destination content, forwarding the
 * NavHostController and the GameStoreViewModel supplied to this route when it was constructed.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.TwentyFortyEightScreen

internal class TwentyFortyEightRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        TwentyFortyEightScreen(navController, store)
    }
}
