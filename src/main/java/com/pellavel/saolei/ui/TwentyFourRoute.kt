/*
 * Renders TwentyFourScreen as destination content whenever this route is invoked, passing through
 * the NavHostController and shared GameStoreViewModel it received when constructed.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.TwentyFourScreen

internal class TwentyFourRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        TwentyFourScreen(navController, store)
    }
}
