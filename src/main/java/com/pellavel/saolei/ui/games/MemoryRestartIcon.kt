/*
 * Draws an icon button inside a row that resets the memory game through the view model when
 * tapped. The refresh icon content is a shared lambda defined once at file level, not rebuilt
 * inside the button.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.pellavel.saolei.ui.GameStoreViewModel

@Composable
internal fun RowScope.MemoryRestartIcon(store: GameStoreViewModel) {
    // The test tag lets UI tests find this button.
    IconButton(
        onClick = store::resetMemory,
        modifier = Modifier.testTag("memory_restart_icon"),
        content = memoryRestartIconContent,
    )
}

/**
 * The restart icon's content: the refresh icon, labelled for accessibility.
 */
internal val memoryRestartIconContent: @Composable () -> Unit = {
    Icon(Icons.Filled.Refresh, contentDescription = "重新发牌")
}
