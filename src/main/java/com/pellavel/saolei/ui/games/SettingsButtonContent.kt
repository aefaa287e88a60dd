package com.pellavel.saolei.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag

/**
 * Row-scoped content called from the top-bar actions; it only flips the shared flag, and
 * whoever owns showSettings decides when the settings dialog closes.
 */
internal class SettingsButtonContent(
    private val showSettings: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        IconButton(
            onClick = { showSettings.value = true },
            modifier = Modifier.testTag("guandan_settings")
        ) {
            Icon(Icons.Filled.Settings, contentDescription = "牌局设置")
        }
    }
}
