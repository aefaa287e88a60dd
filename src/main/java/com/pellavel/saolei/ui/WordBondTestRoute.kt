package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.games.WordBondTestScreen

/**
 * Destination content for the word-bond test screen; the backstack entry and animation scope are
 * received but not used.
 */
internal class WordBondTestRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        // Start and end trace events are each guarded by isTraceInProgress so a trace never sees
        // an unmatched begin or end.
        if (isTraceInProgress()) {
            traceEventStart(
                -1367413219,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:150)"
            )
        }
        // Passing 0 as the changed flags makes the screen compare its own arguments rather than
        // trust the caller.
        WordBondTestScreen(navController, store, composer, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
