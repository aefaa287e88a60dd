/*
 * Shows the memory setup screen for its navigation destination and gives it only the nav
 * controller; unlike the memory game route, it takes no shared store.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.MemorySetupScreen

internal class MemorySetupRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        MemorySetupScreen(navController)
    }
}
