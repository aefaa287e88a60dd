/*
 * Renders the achievements page from a single snapshot per composition: reading the store's
 * revision ties the screen to store changes, achievementSnapshot supplies every count, and the
 * layout stacks a top bar, a stat row, a card of catalog levels and a card of 24-point records.
 * AchievementCard is the shared container for both cards. The screen only reads from the store and
 * writes nothing back.
 */
package com.pellavel.saolei.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiCard
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Lists what the achievement store recorded: each catalog level with its successes, the best
 * Tetris level, Doodle Jump and 2048 scores, and the solved 24-point hands.
 */
@Composable
fun PersonalAchievementScreen(navController: NavHostController, store: GameStoreViewModel) {
    // Reading revision subscribes the screen to store changes.
    store.revision
    // The snapshot is taken once per composition, so every text below comes from the same object;
    // a new revision recomposes the screen and takes a fresh one.
    val snapshot = store.achievementSnapshot()
    Surface(Modifier.fillMaxSize(), color = saoleiBackground) {
        ScreenColumn {
            // The subtitle sets unlockedCount, which the store computes, against the number of
            // level stats; for example, 3 unlocked of 12 entries reads 已解锁 3 / 12 项.
            GameTopBar(navController, "个人成就", "已解锁 ${snapshot.unlockedCount} / ${snapshot.levelStats.size} 项")
            StatRow(
                "俄罗斯方块" to "${snapshot.tetrisHighestLevel} / ${snapshot.tetrisMaxLevel} 级",
                "涂鸦跳跃" to "${snapshot.doodleJumpHighestScore}",
                "2048" to "${snapshot.twentyFortyEightHighestScore}",
            )
            Spacer(Modifier.height(14.dp))
            AchievementCard {
                // Draws one row per level stat, in the snapshot's order; the title column takes
                // the remaining width (weight 1f), so the success count stays at the right edge.
                snapshot.levelStats.forEach { stat ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        Column(Modifier.weight(1f)) {
                            Text("${stat.level.gameTitle} · ${stat.level.levelTitle}", color = saoleiInk, fontWeight = FontWeight.Bold)
                            Text(stat.level.detail, color = saoleiMutedInk, fontSize = 13.sp)
                        }
                        // Levels with at least one success show their count in mint; a count of
                        // zero stays muted.
                        Text(
                            "成功 ${stat.successCount} 次",
                            color = if (stat.successCount > 0) saoleiMint else saoleiMutedInk,
                            fontWeight = FontWeight.Black,
                        )
                    }
                }
            }
            Spacer(Modifier.height(14.dp))
            AchievementCard {
                Text("算 24 点记录", color = saoleiInk, fontSize = 18.sp, fontWeight = FontWeight.Black)
                // This empty-state line appears only when there are no records; otherwise the
                // forEach below draws them and this line is skipped.
                if (snapshot.twentyFourRecords.isEmpty()) Text("还没有算出 24 的记录", color = saoleiMutedInk)
                // One formatter is built per composition and shared by all records;
                // SimpleDateFormat formats in the device's default time zone.
                val dates = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                snapshot.twentyFourRecords.forEach { record ->
                    Column {
                        /**
                         * For example, numbers [3, 3, 8, 8] with formula 8/(3-8/3) read "3 3 8 8
                         * →  8/(3-8/3) = 24"; the "= 24" is added by this line.
                         */
                        Text("${record.numbers.joinToString(" ")}  →  ${record.formula} = 24", color = saoleiInk, fontWeight = FontWeight.Bold)
                        record.steps.forEach { Text(it, color = saoleiMutedInk, fontSize = 13.sp) }
                        /**
                         * Date(Long) takes epoch milliseconds, so completedAt is read as
                         * milliseconds.
                         */
                        Text(dates.format(Date(record.completedAt)), color = saoleiMutedInk, fontSize = 12.sp)
                    }
                }
            }
        }
    }
}

/**
 * Wraps content in a full-width card with 20 dp corners and 3 dp elevation; its children are
 * padded 16 dp and spaced 10 dp apart.
 */
@Composable
private fun AchievementCard(content: @Composable () -> Unit) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = saoleiCard), elevation = CardDefaults.cardElevation(3.dp)) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) { content() }
    }
}
