/*
 * Lets the player choose a memory difficulty and a theme, then starts the board. Both choices are
 * held in rememberSaveable state, defaulting to BEGINNER and CARDS, and tapping an option only
 * updates that state. MemorySetupChoice draws each option as a card that is tinted when selected.
 * The start button builds the route from the two enum names and drops memory-setup from the back
 * stack.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.domain.MemoryDifficulty
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.theme.saoleiCard
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiPurple
import com.pellavel.saolei.ui.theme.saoleiSky

/**
 * Picks a difficulty and a theme, then opens memory/{difficulty}/{theme} in place of this page.
 */
@Composable
fun MemorySetupScreen(navController: NavHostController) {
    // Enum values are Serializable, so rememberSaveable keeps both choices across a configuration
    // change without a custom saver.
    var difficulty by rememberSaveable { mutableStateOf(MemoryDifficulty.BEGINNER) }
    var theme by rememberSaveable { mutableStateOf(MemoryTheme.CARDS) }
    GamePage({ navController.popBackStack() }) {
        GameTopBar(navController, "记忆翻牌", "选择难度与主题")
        Text("难度", color = saoleiInk, fontSize = 18.sp, fontWeight = FontWeight.Black)
        MemoryDifficulty.entries.forEach {
            // The tint is indexed by ordinal: ordinal 0 gets mint, 1 sky and 2 purple, so
            // MemoryDifficulty needs no more entries than this list has colours.
            val tint = listOf(saoleiMint, saoleiSky, saoleiPurple)[it.ordinal]
            MemorySetupChoice(it.title, it.subtitle, tint, it == difficulty, "memory_difficulty_${it.name}") { difficulty = it }
        }
        Spacer(Modifier.height(8.dp))
        Text("主题", color = saoleiInk, fontSize = 18.sp, fontWeight = FontWeight.Black)
        MemoryTheme.entries.forEach {
            // Every theme uses the mint tint, and its icon is prefixed to the title.
            MemorySetupChoice("${it.icon} ${it.title}", it.subtitle, saoleiMint, it == theme, "memory_theme_${it.name}") { theme = it }
        }
        Spacer(Modifier.height(8.dp))
        ActionButton(
            "开始翻牌",
            {
                // Like the other pickers, this page leaves the back stack, so back from the board
                // returns home.
                navController.navigate("memory/${difficulty.name}/${theme.name}") {
                    // inclusive = true pops memory-setup itself, together with anything above it,
                    // before the board route is pushed.
                    popUpTo("memory-setup") { inclusive = true }
                }
            },
            Modifier.fillMaxWidth().testTag("memory_start"),
        )
    }
}

@Composable
private fun MemorySetupChoice(title: String, subtitle: String, tint: Color, selected: Boolean, tag: String, onClick: () -> Unit) {
    // This uses the clickable Card overload, so the whole card is the tap target; a selected card
    // gets a 14% tint background and a 2 dp border in its tint.
    Card(
        onClick,
        Modifier.fillMaxWidth().padding(bottom = 10.dp).testTag(tag),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(containerColor = if (selected) tint.copy(alpha = 0.14f) else saoleiCard),
        elevation = CardDefaults.cardElevation(3.dp),
        border = if (selected) BorderStroke(2.dp, tint) else null,
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(title, color = saoleiInk, fontSize = 18.sp, fontWeight = FontWeight.Black)
                Text(subtitle, color = saoleiMutedInk)
            }
            Spacer(Modifier.width(10.dp))
            // 已选 appears only on the selected card, drawn in that card's tint.
            if (selected) Text("已选", color = tint, fontWeight = FontWeight.Bold)
        }
    }
}
