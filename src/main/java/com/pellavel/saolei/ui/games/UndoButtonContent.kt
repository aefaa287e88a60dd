/*
 * Draws the undo button's label, using saoleiBlue when game.canUndo is true and saoleiMutedInk
 * otherwise, so the text color tracks whether a step can be taken back.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiMutedInk

@Composable
internal fun RowScope.undoButtonLabel(game: TwentyFourGame) {
    Text(
        text = "↶ 回退一步",
        color = if (game.canUndo) saoleiBlue else saoleiMutedInk,
        fontWeight = FontWeight.Bold
    )
}
