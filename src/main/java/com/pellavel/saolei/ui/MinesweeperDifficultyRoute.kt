/*
 * Shows a minesweeper difficulty picker with one choice per MinesweeperDifficulty entry, and each
 * choice carries that entry's name first. On selection it navigates to a game route built from the
 * chosen key.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.MinesweeperDifficulty

internal class MinesweeperDifficultyRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        val choices = MinesweeperDifficulty.entries.map { difficulty ->
            Choice(difficulty.name, difficulty.title, difficulty.subtitle, difficulty.accent())
        }
        // The selection callback is remembered and only rebuilt when the nav controller changes,
        // so it never navigates through a stale controller.
        val onSelect = remember(navController) {
            { key: String ->
                navController.navigate("minesweeper/$key") {
                    // Popping up to and including this picker removes it from the back stack, so
                    // pressing back from the game skips the picker and returns to the screen
                    // before it.
                    popUpTo("minesweeper-difficulty") { inclusive = true }
                }
            }
        }
        DifficultyScreen("扫雷", "💣", "选择棋盘大小和地雷数量，开始挑战", choices, navController, onSelect)
    }
}
