/*
 * Shows the poker level picker, listing every PokerDifficulty entry with whether the store holds a
 * saved game at that level, and opens the poker route for the picked value.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.PokerDifficulty

internal class PokerDifficultyRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        DifficultyScreen(
            title = "德州扑克",
            icon = "♠♥",
            subtitle = "选择机器人难度，开始对战",
            choices = PokerDifficulty.entries.map {
                // Evaluated on each composition, so the saved flag follows whatever
                // store.hasSavedPoker reports for that level at that moment.
                Choice(it.name, it.title, it.subtitle, it.accent(), store.hasSavedPoker(it))
            },
            navController = navController,
            onChoice = remember(navController) { { navController.navigate("poker/$it") { popUpTo("poker-difficulty") { inclusive = true } } } }
        )
    }
}
