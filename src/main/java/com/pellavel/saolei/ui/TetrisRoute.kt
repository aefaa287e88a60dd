package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.TetrisScreen

/**
 * Destination content for the Tetris screen; it ignores the backstack entry because this route
 * takes no arguments.
 */
internal class TetrisRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // The trace key and source label identify this lambda in traces; both guards must stay
        // paired so sections close.
        if (isTraceInProgress()) {
            traceEventStart(
                -1880333415,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:125)"
            )
        }
        // A changed mask of 0 leaves all arguments flagged as uncertain for the screen's skip
        // checks.
        TetrisScreen(navController, store, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
