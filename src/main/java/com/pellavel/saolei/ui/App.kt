/*
 * Holds the navigation graph and the home screen, plus the shared layout pieces the game screens
 * build on. SaoleiApp maps each route string to a screen. The home grid navigates by the route
 * stored in each game entry, so those strings must match the graph exactly. HomeScreen reads an
 * achievement snapshot from the view model and passes its counts into the hero header and the
 * footer. BoxWithAdaptiveWidth picks the grid's column count from the available width.
 */
package com.pellavel.saolei.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.pellavel.saolei.R
import com.pellavel.saolei.domain.ChessDifficulty
import com.pellavel.saolei.domain.GomokuDifficulty
import com.pellavel.saolei.domain.MinesweeperDifficulty
import com.pellavel.saolei.domain.PokerDifficulty
import com.pellavel.saolei.ui.theme.saoleiBackground
import com.pellavel.saolei.ui.theme.saoleiBlue
import com.pellavel.saolei.ui.theme.saoleiCard
import com.pellavel.saolei.ui.theme.saoleiInk
import com.pellavel.saolei.ui.theme.saoleiMint
import com.pellavel.saolei.ui.theme.saoleiMutedInk
import com.pellavel.saolei.ui.theme.saoleiOrange
import com.pellavel.saolei.ui.theme.saoleiPurple
import com.pellavel.saolei.ui.theme.saoleiSky

@Composable
fun SaoleiApp(model: GameStoreViewModel = viewModel()) {
    // The controller is remembered across recompositions, so the back stack survives as long as
    // this composable stays in the composition.
    val controller = rememberNavController()
    // Routes without placeholders are fixed destinations. Routes with {difficulty} or {theme} take
    // path arguments, and a caller fills them in when it navigates, for example by replacing
    // {difficulty} with a concrete value.
    NavHost(navController = controller, startDestination = "home") {
        composable("home") { HomeScreen(controller, model) }
        // Each route function is called with the controller and model, and its result is then
        // invoked with the destination's animation scope (this) and its back stack entry (it). The
        // entry is how a screen can read its path arguments.
        composable("achievements") { PersonalAchievementRoute(controller, model)(this, it) }
        composable("tetris") { TetrisRoute(controller, model)(this, it) }
        composable("doodle-jump") { DoodleJumpRoute(controller, model)(this, it) }
        composable("twenty-forty-eight") { TwentyFortyEightRoute(controller, model)(this, it) }
        composable("twenty-four") { TwentyFourRoute(controller, model)(this, it) }
        // The setup and difficulty routes here receive only the controller, not the model.
        composable("memory-setup") { MemorySetupRoute(controller)(this, it) }
        composable("memory/{difficulty}/{theme}") { MemoryRoute(controller, model)(this, it) }
        composable("minesweeper-difficulty") { MinesweeperDifficultyRoute(controller)(this, it) }
        composable("gomoku-difficulty") { GomokuDifficultyRoute(controller, model)(this, it) }
        composable("chess-difficulty") { ChessDifficultyRoute(controller, model)(this, it) }
        composable("poker-difficulty") { PokerDifficultyRoute(controller, model)(this, it) }
        composable("minesweeper/{difficulty}") { MinesweeperRoute(controller, model)(this, it) }
        composable("gomoku/{difficulty}") { GomokuRoute(controller, model)(this, it) }
        composable("chess/{difficulty}") { ChessRoute(controller, model)(this, it) }
        composable("poker/{difficulty}") { PokerRoute(controller, model)(this, it) }
        composable("fast-guandan") { FastGuandanRoute(controller, model)(this, it) }
        composable("sokoban") { SokobanRoute(controller, model)(this, it) }
        composable("word-bond") { WordBondRoute(controller, model)(this, it) }
        composable("word-bond-test") { WordBondTestRoute(controller, model)(this, it) }
    }
}

/**
 * Each difficulty enum's ordinal indexes its own colour list, so a list must have at least as many
 * colours as its enum has entries. For example, MinesweeperDifficulty with ordinal 2 gives
 * saoleiOrange. Any value that is not one of the four enums falls through to saoleiBlue.
 */
internal fun Any.accent(): Color = when (val value = this) {
    is MinesweeperDifficulty -> listOf(saoleiMint, saoleiSky, saoleiOrange, saoleiPurple)[value.ordinal]
    is GomokuDifficulty -> listOf(saoleiMint, saoleiSky, saoleiPurple)[value.ordinal]
    is ChessDifficulty -> listOf(saoleiMint, saoleiSky, saoleiPurple, saoleiOrange)[value.ordinal]
    is PokerDifficulty -> listOf(saoleiMint, saoleiSky, saoleiPurple)[value.ordinal]
    else -> saoleiBlue
}

@Composable
fun HomeScreen(navController: NavHostController, store: GameStoreViewModel) {
    // The revision value is passed down to HomeHero and HomeFooter next to the snapshot reads.
    val revision = store.revision
    // The snapshot is fetched on every composition of this screen. It supplies the unlocked count
    // and the celebration flag for the header.
    val snapshot = store.achievementSnapshot()
    // Each entry's last field is a route in the graph above. Memory, minesweeper, gomoku, chess
    // and poker point at their setup or difficulty routes rather than the game itself. The list
    // has twelve entries, which matches the count given in the hero subtitle.
    val games = listOf(
        GameEntry("俄罗斯方块", "🧩", "移动、旋转方块，拼满一行就消除", saoleiSky, "tetris"),
        GameEntry("涂鸦跳跃", "♟", "倾斜手机控制棋子，落到平台自动跳跃", saoleiPurple, "doodle-jump"),
        GameEntry("2048", "2048", "滑动方块并合并相同数字，挑战合成 2048", saoleiOrange, "twenty-forty-eight"),
        GameEntry("算 24 点", "24", "用四个数字和四则运算，挑战算出 24", saoleiOrange, "twenty-four"),
        GameEntry("记忆翻牌", "🃏", "翻开两张牌找相同图案，锻炼短期记忆与专注力", saoleiMint, "memory-setup"),
        GameEntry("扫雷", "💣", "找出所有安全格，避开隐藏的地雷", saoleiOrange, "minesweeper-difficulty"),
        GameEntry("五子棋", "●○", "黑方先手，连成五子，挑战不同强度的电脑", saoleiMint, "gomoku-difficulty"),
        GameEntry("国际象棋", "♔♞", "和电脑对弈，练习布局、战术与将军", saoleiPurple, "chess-difficulty"),
        GameEntry("德州扑克", "♠♥", "和机器人比牌，拼出最强的五张牌", saoleiSky, "poker-difficulty"),
        GameEntry("极速掼蛋", "🃏", "竖屏 3 分钟 · 和 AI 组队出牌", saoleiOrange, "fast-guandan"),
        GameEntry("推箱子", "📦", "推动箱子到目标点，练习空间逻辑与规划", saoleiPurple, "sokoban"),
        GameEntry("词链", "🔤", "根据释义划线吸附字母，拼出英语单词", saoleiBlue, "word-bond"),
    )
    Surface(Modifier.fillMaxSize(), color = saoleiBackground) {
        // The column count is 1 or 3, depending on width.
        BoxWithAdaptiveWidth { columns ->
            LazyVerticalGrid(
                columns = GridCells.Fixed(columns),
                contentPadding = PaddingValues(18.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalArrangement = Arrangement.spacedBy(14.dp),
            ) {
                // Spanning all columns keeps the hero on its own full-width row. In a 3-column
                // layout, the twelve cards then fill four rows below it.
                item(span = { GridItemSpan(columns) }) {
                    // Celebrating is true whenever the snapshot still holds a last celebrated
                    // unlock id.
                    HomeHero(revision, navController, snapshot.lastCelebratedUnlockId != null, snapshot.unlockedCount)
                }
                // The index is ignored. Each card navigates by the route of the entry it shows.
                itemsIndexed(games) { _, game ->
                    GameEntryCard(game) { navController.navigate(game.route) }
                }
                // The footer also spans every column, so it always sits alone below the last row
                // of cards.
                item(span = { GridItemSpan(columns) }) { HomeFooter(revision, store) }
            }
        }
    }
}

/**
 * The header of the home screen; its button is the way to the achievements screen.
 */
@Composable
private fun HomeHero(revision: Int, navController: NavHostController, celebrating: Boolean, unlockedCount: Int) {
    Card(
        Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(26.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiBlue),
        elevation = CardDefaults.cardElevation(defaultElevation = 5.dp),
    ) {
        Column(Modifier.padding(22.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // While an unlock is being celebrated, the title gets a leading party emoji.
            Text(if (celebrating) "🎉 Saolei" else "Saolei", color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.Black)
            Text("十二款小游戏，随时开一局", color = Color.White.copy(alpha = 0.86f))
            // The test tag lets UI tests find the only entry point to the achievements route.
            Button(
                { navController.navigate("achievements") },
                Modifier.testTag("achievements_button"),
                shape = RoundedCornerShape(15.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color.White, contentColor = saoleiBlue),
            ) { Text("个人成就 · 已解锁 $unlockedCount 项", fontWeight = FontWeight.Bold) }
        }
    }
}

@Composable
private fun HomeFooter(revision: Int, store: GameStoreViewModel) {
    // The footer fetches its own snapshot instead of receiving one, and shows the running total of
    // successful challenges.
    val snapshot = store.achievementSnapshot()
    Text(
        "累计完成挑战 ${snapshot.totalSuccessCount} 次",
        Modifier.fillMaxWidth().padding(vertical = 8.dp),
        color = saoleiMutedInk,
        textAlign = TextAlign.Center,
    )
}

@Composable
private fun GameEntryCard(game: GameEntry, onClick: () -> Unit) {
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().testTag("game_${game.title}"),
        shape = RoundedCornerShape(22.dp),
        colors = CardDefaults.cardColors(containerColor = saoleiCard),
        elevation = CardDefaults.cardElevation(defaultElevation = 4.dp),
    ) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The icon tile uses the game's tint at 14% alpha as background, with the full
                // tint for the glyph.
                Box(
                    Modifier.size(58.dp).clip(RoundedCornerShape(18.dp)).background(game.tint.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) { Text(game.icon, color = game.tint, fontSize = if (game.icon == "2048") 17.sp else if (game.icon == "24") 24.sp else 29.sp) }
                Spacer(Modifier.width(12.dp))
                Text(game.title, color = saoleiInk, fontSize = 22.sp, fontWeight = FontWeight.Black)
            }
            // Subtitles are capped at two lines so that cards in one row stay close in height.
            Text(game.subtitle, color = saoleiMutedInk, maxLines = 2)
        }
    }
}

@Composable
fun DifficultyScreen(
    title: String,
    icon: String,
    subtitle: String,
    choices: List<Choice>,
    navController: NavHostController? = null,
    onChoice: (String) -> Unit,
) {
    Surface(Modifier.fillMaxSize(), color = saoleiBackground) {
        Column(
            Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding().verticalScroll(rememberScrollState()).padding(22.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // With a controller, the title moves into the top bar with a back button. Without one,
            // a spacer, a large icon and a heading take its place.
            if (navController != null) GameTopBar(navController, "选择${title}难度") else {
                Spacer(Modifier.height(18.dp))
                Text(icon, fontSize = 42.sp)
                Text("选择${title}难度", color = saoleiInk, fontSize = 30.sp, fontWeight = FontWeight.Black)
            }
            // In the top-bar layout the icon is drawn separately below the bar, so both layouts
            // show it once.
            if (navController != null) Text(icon, fontSize = 42.sp)
            Spacer(Modifier.height(8.dp))
            Text(subtitle, color = saoleiMutedInk, textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            // Each choice card reports its route string through onChoice; the card does not
            // navigate itself. The tag difficulty_<route> lets tests pick a specific level.
            choices.forEach { choice ->
                Card(
                    { onChoice(choice.route) }, Modifier.fillMaxWidth().padding(bottom = 14.dp).testTag("difficulty_${choice.route}"),
                    shape = RoundedCornerShape(22.dp),
                    colors = CardDefaults.cardColors(containerColor = saoleiCard),
                    elevation = CardDefaults.cardElevation(defaultElevation = 3.dp),
                ) { DifficultyChoiceContent(choice) }
            }
        }
    }
}

/**
 * One entry of a difficulty picker; a game that can be resumed is marked.
 */
@Composable
private fun DifficultyChoiceContent(choice: Choice) {
    Row(Modifier.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(14.dp).clip(RoundedCornerShape(50)).background(choice.tint))
        Spacer(Modifier.width(14.dp))
        // The weighted column takes all remaining width, which pushes the resume label to the
        // row's end.
        Column(Modifier.weight(1f)) {
            Text(choice.title, color = saoleiInk, fontSize = 20.sp, fontWeight = FontWeight.Black)
            Text(choice.subtitle, color = saoleiMutedInk)
        }
        // The resume label appears only when the choice reports a saved game, and it takes the
        // choice's tint.
        if (choice.hasSavedGame) Text("继续上局", color = choice.tint, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun BoxWithAdaptiveWidth(content: @Composable (Int) -> Unit) {
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The threshold is inclusive: a width of 700dp gives 3 columns, and 699dp gives 1.
        val columns = if (maxWidth >= 700.dp) 3 else 1
        content(columns)
    }
}

@Composable
fun ScreenColumn(content: @Composable ColumnScope.() -> Unit) {
    // The modifier order matters. Insets are applied before scrolling so the content stays clear
    // of the system bars. Padding comes after the scroll, so it scrolls along with the content.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .navigationBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        content = content,
    )
}

@Composable
fun GameTopBar(
    navController: NavHostController,
    title: String,
    subtitle: String? = null,
    onBack: () -> Unit = {},
    actions: @Composable RowScope.() -> Unit = {},
) {
    Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // The caller's onBack runs first, then the controller pops the back stack. A screen can
        // therefore do its own cleanup before it leaves. The default onBack does nothing.
        IconButton({ onBack(); navController.popBackStack() }, Modifier.testTag("back_button")) {
            Image(
                painter = painterResource(R.drawable.ic_action_back),
                contentDescription = "返回",
                modifier = Modifier.size(24.dp),
            )
        }
        // The weighted title column fills the space between the back button and any trailing
        // actions, so the actions sit at the right edge.
        Column(Modifier.weight(1f)) {
            Text(title, color = saoleiInk, fontSize = 22.sp, fontWeight = FontWeight.Black)
            if (subtitle != null) Text(subtitle, color = saoleiMutedInk, fontSize = 13.sp)
        }
        actions()
    }
}

@Composable
fun StatusCard(title: String, detail: String, tint: Color = saoleiBlue, modifier: Modifier = Modifier) {
    // fillMaxWidth is chained after the caller's modifier, so the card always takes full width
    // whatever that modifier sets.
    Card(modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = saoleiCard), elevation = CardDefaults.cardElevation(3.dp)) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(Modifier.size(12.dp).clip(RoundedCornerShape(50)).background(tint))
            Spacer(Modifier.width(12.dp))
            Column {
                Text(title, color = saoleiInk, fontWeight = FontWeight.Black)
                // A blank detail string hides the second line entirely rather than leaving an
                // empty gap.
                if (detail.isNotBlank()) Text(detail, color = saoleiMutedInk, fontSize = 14.sp)
            }
        }
    }
}

@Composable
fun ActionButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, containerColor: Color = saoleiBlue, enabled: Boolean = true) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(15.dp),
        colors = ButtonDefaults.buttonColors(containerColor = containerColor),
        contentPadding = PaddingValues(horizontal = 14.dp, vertical = 10.dp),
    ) { Text(text, fontWeight = FontWeight.Bold) }
}

@Composable
fun StatRow(vararg stats: Pair<String, String>) {
    Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(20.dp), colors = CardDefaults.cardColors(containerColor = saoleiCard), elevation = CardDefaults.cardElevation(3.dp)) {
        Row(Modifier.fillMaxWidth().padding(14.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.Top) {
            // Each pair is read as label first, value second. SpaceEvenly spreads the columns
            // across the card, and with no pairs the card is left empty.
            stats.forEach { (label, value) ->
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(label, color = saoleiMutedInk, fontSize = 12.sp)
                    Text(value, color = saoleiInk, fontSize = 18.sp, fontWeight = FontWeight.Black)
                }
            }
        }
    }
}
