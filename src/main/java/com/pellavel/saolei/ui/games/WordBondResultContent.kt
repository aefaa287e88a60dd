/*
 * Emits two bare Text lines with no container of their own, so the caller's layout decides how
 * they stack.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.pellavel.saolei.domain.WordBondPuzzle
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiOrange

/** Whether the typed answer was right, then the word with its translation. */
@Composable
fun WordBondResultContent(isCorrect: Boolean, puzzle: WordBondPuzzle) {
    // Correct answers are shown in mint and wrong ones in orange, at 20 sp.
    Text(
        if (isCorrect) "回答正确" else "回答错误",
        color = if (isCorrect) saoleiMint else saoleiOrange,
        fontSize = 20.sp,
        fontWeight = FontWeight.Black,
    )
    // Unlike the clue, this line shows puzzle.word, between the emoji and the translation.
    Text("${puzzle.emoji} ${puzzle.word} · ${puzzle.translation}", color = saoleiInk, fontSize = 18.sp, fontWeight = FontWeight.Bold)
}
