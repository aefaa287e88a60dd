/*
 * Turns the route's difficulty and theme arguments into enums and shows the memory screen with
 * them. Defaults are used when an argument is absent or unknown.
 */
package com.pellavel.saolei.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.MemoryDifficulty
import com.pellavel.saolei.ui.games.MemoryScreen
import com.pellavel.saolei.ui.games.MemoryTheme

internal class MemoryRoute(
    private val navController: NavHostController,
    private val store: GameStoreViewModel,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStack: NavBackStackEntry) {
        val difficultyArg = backStack.arguments?.getString("difficulty") ?: ""
        // valueOf is case-sensitive and throws for any name not in the enum, so an absent,
        // misspelled or lowercase argument becomes BEGINNER instead of crashing the screen.
        val difficulty =
            runCatching { MemoryDifficulty.valueOf(difficultyArg) }.getOrElse { MemoryDifficulty.BEGINNER }
        val themeArg = backStack.arguments?.getString("theme") ?: ""
        val theme = runCatching { MemoryTheme.valueOf(themeArg) }.getOrElse { MemoryTheme.CARDS }
        MemoryScreen(navController, store, difficulty, theme)
    }
}
