/*
 * Renders TetrisScreen whenever this route object is invoked for its destination, handing over the
 * nav controller and the shared GameStoreViewModel it was constructed with.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.TetrisScreen

internal class TetrisRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        TetrisScreen(navController, store)
    }
}
