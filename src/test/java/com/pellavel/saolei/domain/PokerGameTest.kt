package com.pellavel.saolei.domain

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Two betting rules of the bot, through PokerGame as the view model calls it.
 */
class PokerGameTest {
    @Test
    fun callingTheBotsRaiseClosesTheStreet() {
        val game = PokerGame(PokerDifficulty.EXPERT, Random(2))
        game.playerCheckOrCall()
        assertEquals(PokerBotAction.Raise(40), game.botAction)
        // The bot raised to 40 against the player's 20, so calling costs 20 more.
        assertEquals("跟注 20", game.callTitle)
        game.playerCheckOrCall()
        // The bot neither raises again nor checks: the flop is dealt and the player acts first.
        assertEquals(PokerStreet.FLOP, game.street)
        assertEquals(3, game.communityCards.size)
        assertEquals(PokerBotAction.Raise(40), game.botAction)
        // 40 from each side: pot 80, 1000 − 40 = 960 left to each.
        assertEquals(80, game.pot)
        assertEquals(listOf(960, 960), listOf(game.playerChips, game.botChips))
        assertEquals("过牌", game.callTitle)
    }

    @Test
    fun theBotDoesNotRaiseAnAllInPlayer() {
        val game = PokerGame(PokerDifficulty.CASUAL, Random(4))
        game.playerFold()
        game.startNewHand()
        // 990 chips against the bot's 1010: the bot may call or fold, and the board runs out.
        game.placePlayerBet(game.maximumBet)
        // 970 plus the 20 already in matches the player's 990; the bot keeps 20, so it is not
        // all-in.
        assertEquals(PokerBotAction.Call(amount = 970, allIn = false), game.botAction)
        assertEquals(5, game.communityCards.size)
        assertTrue(game.status.isFinished)
        // Chips are conserved: the two stacks always sum to 2000.
        assertEquals(2000, game.playerChips + game.botChips)
    }
}
