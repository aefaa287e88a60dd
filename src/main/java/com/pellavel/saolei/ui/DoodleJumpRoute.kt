/*
 * Renders DoodleJumpScreen as the content of one navigation destination. When this route object is
 * invoked, it passes along the NavHostController and GameStoreViewModel that were supplied when it
 * was built.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.DoodleJumpScreen

internal class DoodleJumpRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        DoodleJumpScreen(navController, store)
    }
}
