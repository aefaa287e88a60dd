/*
 * Runs a word recall test: the user reads a definition, types the English word, checks it, and
 * then rates their own recall through the store. While the store has no puzzle, the screen asks
 * the store to prepare one and shows a loading panel instead. Answer and check state are keyed on
 * the puzzle id, so a puzzle with a new id starts with an empty, unchecked field.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange

@Composable
fun WordBondTestScreen(navController: NavHostController, store: GameStoreViewModel) {
    val puzzle = store.wordBondTestPuzzle
    if (puzzle == null) {
        // Because of the early return below, this effect runs only while the puzzle is null.
        LaunchedEffect(Unit) { store.prepareWordBondTest() }
        GamePage {
            GameTopBar(navController, "词汇测试")
            GamePanel { Text("正在抽题...") }
        }
        return
    }
    // Keying on puzzle.id clears the typed answer and the checked flag when the id changes; a
    // puzzle with the same id keeps them.
    var answer by remember(puzzle.id) { mutableStateOf("") }
    var checked by remember(puzzle.id) { mutableStateOf(false) }
    val answerFocusRequester = remember(puzzle.id) { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current
    // This is recomputed on every recomposition, so it follows the current input; " Apple" matches
    // "apple" because of the trim and the case-insensitive compare.
    val isCorrect = answer.trim().equals(puzzle.word, ignoreCase = true)
    val dueCount = store.wordBondCollection.count { it.isDue }
    // This reruns for each new puzzle id. If no keyboard controller is available, only focus is
    // requested.
    LaunchedEffect(puzzle.id) {
        // 题目出现后自动聚焦输入框并打开键盘。
        answerFocusRequester.requestFocus()
        keyboardController?.show()
    }
    GamePage {
        GameTopBar(navController, "词汇测试", "根据释义回忆英文单词 · 待复习 $dueCount")
        GamePanel { WordBondPuzzleContent(puzzle) }
        Spacer(Modifier.height(8.dp))
        // Input keeps only ASCII letters, so typing "don't" leaves "dont". The Done key marks the
        // answer as checked, the same as the button.
        OutlinedTextField(
            value = answer,
            onValueChange = { input -> answer = input.filter { it in 'a'..'z' || it in 'A'..'Z' } },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(answerFocusRequester)
                .testTag("wordbond_test_answer"),
            enabled = !checked,
            label = { Text("输入英文单词") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Ascii, imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(onDone = { if (!checked) checked = true }),
            singleLine = true,
            shape = RoundedCornerShape(15.dp)
        )
        Spacer(Modifier.height(8.dp))
        // The button is enabled only until checking. Checking also disables the text field, which
        // freezes the answer being judged.
        ActionButton("检查答案", { checked = true }, Modifier.fillMaxWidth().testTag("wordbond_test_check"), saoleiBlue, !checked)
        // The result and the rating buttons appear only after checking.
        if (checked) {
            GamePanel { WordBondResultContent(isCorrect, puzzle) }
            Spacer(Modifier.height(8.dp))
            Text("根据这次回忆的难度选择：", color = saoleiMutedInk, fontSize = 13.sp)
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rating passes false for needs practice and true for mastered. Nothing here
                // resets checked, so that reset happens only if the store provides a puzzle with a
                // different id.
                ActionButton("需要练习", { store.rateWordBondTest(false) }, Modifier.weight(1f).testTag("wordbond_test_need_practice"), saoleiOrange)
                ActionButton("已掌握", { store.rateWordBondTest(true) }, Modifier.weight(1f).testTag("wordbond_test_mastered"), saoleiMint)
            }
        }
    }
}
