package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.DoodleJumpScreen

/**
 * Destination content for the Doodle Jump screen, built from the shared navigation controller and
 * game store.
 */
internal class DoodleJumpRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // Trace start is skipped unless tracing is on; the matching end below uses the same check
        // so events stay balanced.
        if (isTraceInProgress()) {
            traceEventStart(
                472455416,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:126)"
            )
        }
        // The screen receives the caller's composer and a zero changed mask, so no argument is
        // treated as known-unchanged.
        DoodleJumpScreen(navController, store, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
