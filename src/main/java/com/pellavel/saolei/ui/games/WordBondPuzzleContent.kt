/*
 * Lays the clue out in one row: the emoji sits on the left at 50 sp, and a text column takes the
 * remaining width (weight 1f) for a fixed prompt, the translation and the pronunciation.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pellavel.saolei.domain.WordBondPuzzle
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMutedInk

/** The test's clue: emoji, translation and phonetic, laid out like the start panel; the hint would spell the word. */
@Composable
fun WordBondPuzzleContent(puzzle: WordBondPuzzle) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(puzzle.emoji, fontSize = 50.sp)
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("看图回忆单词", color = saoleiMutedInk, fontSize = 12.sp)
            // A blank translation falls back to the generic 常用英语单词 label, so the large line always
            // has text.
            Text(puzzle.translation.ifBlank { "常用英语单词" }, color = saoleiInk, fontSize = 24.sp, fontWeight = FontWeight.Black)
            // A blank pronunciation removes the line entirely instead of leaving an empty gap.
            if (puzzle.pronunciation.isNotBlank()) Text(puzzle.pronunciation, color = saoleiMutedInk, fontSize = 14.sp)
        }
    }
}
