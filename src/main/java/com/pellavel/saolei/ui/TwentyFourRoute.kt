package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.TwentyFourScreen

/**
 * Destination content for the 24 screen, rendered with the shared navigation controller and game
 * store.
 */
internal class TwentyFourRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // Begin and end trace events are each guarded, so this route's section opens and closes
        // only while tracing runs.
        if (isTraceInProgress()) {
            traceEventStart(
                883065782,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:128)"
            )
        }
        // The final 0 supplies no changed-parameter bits, so recomposition skipping depends on the
        // screen's own checks.
        TwentyFourScreen(navController, store, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
