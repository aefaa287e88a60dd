package com.pellavel.saolei

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The app's shell as a new user meets it: every home card opens its destination, the pickers open
 * the chosen board, the hero leads to the achievements screen, and the top-bar back arrow returns.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class AppShellTest {
    /**
     * Clears the cached Application first, so this test's view model starts from the empty stores
     * of a new install.
     */
    @get:Rule(order = 0)
    val freshApplication = FreshApplicationRule()

    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    private fun tap(tag: String) {
        app.onNodeWithTag(tag).performClick()
        // Game screens run timers, so time moves only as far as the navigation needs.
        app.mainClock.advanceTimeBy(2_000)
    }

    private fun backHome() {
        tap("back_button")
        // Every step ends on the home screen, so the next card is tapped from there.
        app.onNodeWithText("Saolei").assertExists()
    }

    @Test
    fun homeLeadsEverywhereAndBackReturns() {
        // With the clock held, the game screens' timers move only when tap advances them, so
        // waiting for idle cannot hang on a running game.
        app.mainClock.autoAdvance = false
        mapOf(
            "俄罗斯方块" to "移动、旋转并拼满每一行",
            "涂鸦跳跃" to "准备起跳",
            "2048" to "滑动方块，合并出更大的数字",
            "算 24 点" to "一步一步合并数字，算出 24",
            "记忆翻牌" to "选择难度与主题",
            "扫雷" to "选择扫雷难度",
            "五子棋" to "选择五子棋难度",
            "国际象棋" to "选择国际象棋难度",
            "德州扑克" to "选择德州扑克难度",
            "极速掼蛋" to "标准 · 竖屏极速局",
            "推箱子" to "第 1 关 · 第一步",
            "词链" to "开始划线",
        ).forEach { (card, shown) ->
            tap("game_$card")
            app.onNodeWithText(shown).assertExists()
            backHome()
        }
        // Each picker opens <game>/<DIFFICULTY>, whose top bar names the chosen difficulty.
        listOf(
            Triple("扫雷", "CHAMPION", "扫雷冠军"),
            Triple("五子棋", "MASTER", "大师挑战"),
            Triple("国际象棋", "TACTICIAN", "战术对手"),
            Triple("德州扑克", "SMART", "策略对手"),
        ).forEach { (card, difficulty, title) ->
            tap("game_$card")
            tap("difficulty_$difficulty")
            app.onNodeWithText(card).assertExists()
            app.onNodeWithText(title).assertExists()
            backHome()
        }
        tap("achievements_button")
        app.onNodeWithText("个人成就").assertExists()
        // These levels appear even though the fresh stores have never recorded a win for them.
        app.onNodeWithText("扫雷 · 扫雷冠军").assertExists()
        app.onNodeWithText("词链 · 单词收藏家").assertExists()
        backHome()
    }
}
