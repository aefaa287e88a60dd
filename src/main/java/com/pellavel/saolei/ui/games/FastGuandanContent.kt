/*
 * Renders the fast Guandan screen from one game snapshot: a top bar, a scrolling body, and an
 * action bar pinned below it. The body branches on status. While playing, it shows the
 * current-turn card and the player's hand. Otherwise it shows the result, the remaining cards and
 * a restart button. Settings are opened only through the shared showSettings flag, which is handed
 * to the top bar.
 */
package com.pellavel.saolei.ui.games

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController

import com.pellavel.saolei.domain.FastGuandanState
import com.pellavel.saolei.domain.FastGuandanStatus
import com.pellavel.saolei.ui.ActionButton
import com.pellavel.saolei.ui.GameStoreViewModel
import com.pellavel.saolei.ui.GameTopBar
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiOrange

/**
 * busy and the store's waiting-for-pass flag are read here only to forward them to child
 * composables; this class never changes game.
 */
internal class FastGuandanContent(
    private val navController: NavHostController,
    private val game: FastGuandanState,
    private val store: GameStoreViewModel,
    private val busy: Boolean,
    private val showSettings: MutableState<Boolean>
) {
    @Composable
    operator fun invoke() {
        Column(modifier = Modifier.fillMaxSize()) {
            GameTopBar(
                navController = navController,
                title = "极速掼蛋",
                subtitle = game.difficulty.title + " · " + (if (game.isAutoPlay) "自动托管" else "竖屏极速局"),
                actions = { SettingsButtonContent(showSettings)(this) }
            )
            // weight(1f) gives the scrolling body only the height left over, so GuandanActions
            // below stays on screen however long the body grows.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 12.dp)
            ) {
                GuandanHeader(game)
                Spacer(Modifier.height(8.dp))
                GuandanOpponents(game)
                Spacer(Modifier.height(8.dp))
                if (game.status == FastGuandanStatus.PLAYING) {
                    CurrentTurnCard(game, store.fastGuandanWaitingForPass)
                } else {
                    GameStatus(
                        title = game.winnerTitle,
                        detail = game.message,
                        color = if (game.status == FastGuandanStatus.PLAYER_TEAM_WON) saoleiMint else saoleiOrange
                    )
                    Spacer(Modifier.height(8.dp))
                    GuandanRemainingCards(game)
                    Spacer(Modifier.height(8.dp))
                    ActionButton(
                        text = "再来一局",
                        onClick = FastGuandanRestart(store),
                        modifier = Modifier
                            .fillMaxWidth()
                            .testTag("guandan_restart"),
                        containerColor = saoleiBlue
                    )
                }
                Spacer(Modifier.height(8.dp))
                // The status is checked again so the hand comes after the shared spacer.
                if (game.status == FastGuandanStatus.PLAYING) {
                    GuandanHand(game, store)
                }
            }
            GuandanActions(game, store, busy)
        }
    }
}
