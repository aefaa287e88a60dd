package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.MemorySetupScreen

/**
 * Destination content for memory setup; unlike the other game routes it needs no store, only the
 * navigation controller.
 */
internal class MemorySetupRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // Trace start and end share the same guard so a section is never left open in a trace.
        if (isTraceInProgress()) {
            traceEventStart(
                -1059112683,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:129)"
            )
        }
        // With a changed mask of 0 the setup screen cannot assume its controller argument is
        // unchanged.
        MemorySetupScreen(navController, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
