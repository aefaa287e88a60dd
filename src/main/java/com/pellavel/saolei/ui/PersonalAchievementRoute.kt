package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Destination content for the personal achievement screen, sharing the navigation controller and
 * the game store with the other routes.
 */
internal class PersonalAchievementRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // Only emits a trace section while tracing is active; the end call below uses the same
        // guard so sections stay balanced.
        if (isTraceInProgress()) {
            traceEventStart(
                61845050,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:124)"
            )
        }
        // The changed mask of 0 means no argument is marked stable or unchanged for this call.
        PersonalAchievementScreen(navController, store, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
