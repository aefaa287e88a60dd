package com.pellavel.saolei.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

import com.pellavel.saolei.ui.GameStoreViewModel

@Composable
internal fun RowScope.MemoryRestartIcon(store: GameStoreViewModel) {
    IconButton(
        onClick = store::resetMemory,
        modifier = Modifier.testTag("memory_restart_icon"),
        content = memoryRestartIconContent,
    )
}
