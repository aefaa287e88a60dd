/*
 * Renders WordBondTestScreen as destination content, giving it the nav controller and the
 * GameStoreViewModel held by this route object, the same way WordBondRoute feeds WordBondScreen.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.WordBondTestScreen

internal class WordBondTestRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        WordBondTestScreen(navController, store)
    }
}
