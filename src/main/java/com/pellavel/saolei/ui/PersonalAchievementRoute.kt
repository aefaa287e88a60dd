/*
 * Shows the personal achievement screen for its navigation destination, passing it the nav
 * controller and the shared GameStoreViewModel held by this route object.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class PersonalAchievementRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        PersonalAchievementScreen(navController, store)
    }
}
