package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.MinesweeperDifficulty

/**
 * Destination content listing every minesweeper difficulty and navigating to the chosen board.
 */
internal class MinesweeperDifficultyRoute(
    private val navController: NavHostController
) : Function4<AnimatedContentScope, NavBackStackEntry, Composer?, Int, Unit> {
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
        composer: Composer?,
        changed: Int
    ) {
        if (isTraceInProgress()) {
            traceEventStart(
                -648502317,
                changed,
                -1,
                "com.pellavel.saolei.ui.SaoleiApp.<anonymous>.<anonymous>.<anonymous> (App.kt:139)"
            )
        }
        // One choice per enum entry in declaration order; the key is the enum name, which the
        // select callback puts into the route.
        val choices = MinesweeperDifficulty.entries.map { difficulty ->
            Choice(difficulty.name, difficulty.title, difficulty.subtitle, difficulty.accent())
        }
        // The selection callback is remembered and only rebuilt when the nav controller changes
        composer!!.startReplaceGroup(-1034605938)
        // Must be read before rememberedValue so the group's slot check and the cached lambda stay
        // in step.
        val controllerChanged = composer.changedInstance(navController)
        var onSelect = composer.rememberedValue()
        // Empty means nothing was stored on first composition; a new controller instance also
        // forces a fresh lambda so it never navigates through a stale controller.
        if (controllerChanged || onSelect === Composer.Empty) {
            onSelect = { key: String ->
                navController.navigate("minesweeper/$key") {
                    // Removing the difficulty page itself means back from the game skips the
                    // picker; for example picking "EASY" opens "minesweeper/EASY" with the picker
                    // gone.
                    popUpTo("minesweeper-difficulty") { inclusive = true }
                }
            }
            composer.updateRememberedValue(onSelect)
        }
        composer.endReplaceGroup()
        // The remembered slot is untyped, so the cast restores the lambda type stored just above.
        @Suppress("UNCHECKED_CAST")
        DifficultyScreen("扫雷", "💣", "选择棋盘大小和地雷数量，开始挑战", choices, navController, onSelect as (String) -> Unit, composer, 438, 0)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
