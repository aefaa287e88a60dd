/*
 * Passes the navigation controller and shared store straight to the fast Guandan screen, reading
 * nothing from the back-stack entry.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pellavel.saolei.ui.games.FastGuandanScreen

internal class FastGuandanRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        FastGuandanScreen(navController = navController, store = store)
    }
}
