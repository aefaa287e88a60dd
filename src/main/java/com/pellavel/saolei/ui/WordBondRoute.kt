package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.WordBondScreen

/**
 * Content lambda for one navigation destination; it takes the Compose composer and change mask
 * explicitly and renders the word-bond screen with the shared store.
 */
internal class WordBondRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // Tracing is opt-in, so start and end are guarded by the same check to keep the trace
        // events paired.
        if (isTraceInProgress()) {
            traceEventStart(
                574765246,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:149)"
            )
        }
        // The trailing 0 passes no changed-parameter bits, so the screen cannot skip recomposition
        // based on its arguments.
        WordBondScreen(navController, store, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
