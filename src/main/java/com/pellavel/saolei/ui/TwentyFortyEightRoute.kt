package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.TwentyFortyEightScreen

/**
 * Destination content for the 2048 screen; scope and backstack entry are part of the signature but
 * unused here.
 */
internal class TwentyFortyEightRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // Tracing is conditional, and the start and end calls share one guard so a trace never
        // holds an unclosed section.
        if (isTraceInProgress()) {
            traceEventStart(
                -1469723049,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:127)"
            )
        }
        // A zero changed mask means the screen performs its own equality checks on every argument.
        TwentyFortyEightScreen(navController, store, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
