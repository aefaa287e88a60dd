/*
 * Runs the domain rules without Android, each through the class the app calls, with a seeded
 * Random so deals, pieces and bot choices repeat. The tests cover dealing and classifying Guandan
 * plays, a Tetris board after a move and a drop, one poker hand to a call and a fold, and turning
 * an imported word list into WordBond puzzles. The card helper defaults to spades. The play helper
 * passes cards to FastGuandanRules.classify, which returns null for a set that is not a valid
 * play.
 */
package com.pellavel.saolei.domain

import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The rules that the build's renames touch, each through the game class as the app calls it.
 */
class GameRulesTest {
    private fun card(id: Int, rank: FastGuandanRank, suit: FastGuandanSuit = FastGuandanSuit.SPADES) =
        FastGuandanCard(id, suit, rank)

    private fun play(vararg cards: FastGuandanCard) = FastGuandanRules.classify(cards.toList())

    @Test
    fun guandanDealsThirteenDistinctCardsToEachSeat() {
        val state = FastGuandanGame(random = Random(7)).snapshot()
        assertEquals(List(4) { 13 }, state.players.map { it.remainingCards })
        assertEquals(state.playerCards, state.players[0].unplayedCards)
        // 52 distinct ids across four hands of 13 mean no card is dealt twice.
        assertEquals(52, state.players.flatMap { it.unplayedCards }.map { it.id }.toSet().size)
    }

    @Test
    fun guandanClassifiesAndRanksJokersBombsAndStraights() {
        val rocket = play(card(52, FastGuandanRank.SMALL_JOKER, FastGuandanSuit.JOKER), card(53, FastGuandanRank.BIG_JOKER, FastGuandanSuit.JOKER))!!
        assertEquals(FastGuandanPlayType.ROCKET, rocket.type)
        assertEquals("大王", card(53, FastGuandanRank.BIG_JOKER, FastGuandanSuit.JOKER).displayName)
        // The first four suit entries give four fives, one in each suit, which classify as a bomb.
        val bombOfFives = play(*FastGuandanSuit.entries.take(4).mapIndexed { i, s -> card(i, FastGuandanRank.FIVE, s) }.toTypedArray())!!
        val bombOfNines = play(*FastGuandanSuit.entries.take(4).mapIndexed { i, s -> card(10 + i, FastGuandanRank.NINE, s) }.toTypedArray())!!
        assertEquals(FastGuandanPlayType.BOMB, bombOfFives.type)
        // The first five rank entries, all in one suit, classify as a straight with key rank 7.
        val straight = play(*FastGuandanRank.entries.subList(0, 5).mapIndexed { i, r -> card(20 + i, r) }.toTypedArray())!!
        assertEquals(FastGuandanPlayType.STRAIGHT, straight.type)
        assertEquals(7, straight.keyRank)
        val longStraight = play(*FastGuandanRank.entries.subList(1, 7).mapIndexed { i, r -> card(30 + i, r) }.toTypedArray())!!
        // A straight may not run into the 2 (value 15).
        assertNull(play(*FastGuandanRank.entries.subList(8, 13).mapIndexed { i, r -> card(40 + i, r) }.toTypedArray()))

        // A bomb beats a straight, the higher bomb beats the lower one, and the rocket beats a
        // bomb but not the reverse.
        assertTrue(FastGuandanRules.canBeat(bombOfFives, longStraight))
        assertTrue(FastGuandanRules.canBeat(bombOfNines, bombOfFives))
        assertFalse(FastGuandanRules.canBeat(bombOfFives, bombOfNines))
        assertTrue(FastGuandanRules.canBeat(rocket, bombOfNines))
        assertFalse(FastGuandanRules.canBeat(bombOfNines, rocket))
        // A six-card straight cannot beat a five-card straight.
        assertFalse(FastGuandanRules.canBeat(longStraight, straight))
    }

    @Test
    fun tetrisSnapshotShowsTheBoardAfterAMove() {
        val game = TetrisGame(random = Random(3))
        game.start()
        fun occupied(snapshot: TetrisSnapshot) = snapshot.cells.flatMapIndexed { row, cells ->
            cells.indices.filter { cells[it] != null }.map { row to it }
        }.toSet()
        val before = occupied(game.snapshot())
        game.moveLeft()
        // Moving left shifts every occupied cell one column left, which also shows the active
        // piece is the only thing on the board.
        assertEquals(before.map { (row, column) -> row to column - 1 }.toSet(), occupied(game.snapshot()))
        game.hardDrop()
        val snapshot = game.snapshot()
        // The dropped piece lies on the floor and the next one is shown at the top.
        assertEquals(4, snapshot.cells.takeLast(4).flatten().count { it != null })
        // Eight cells in all: the four dropped blocks and the four of the piece that replaces it.
        assertEquals(8, occupied(snapshot).size)
        assertEquals(game.nextPiece.kind, snapshot.nextPieceKind)
        assertEquals(0, snapshot.clearedLines)
        assertTrue(snapshot.score > 0)
    }

    @Test
    fun pokerHandIsPlayedToACallAndAFold() {
        val game = PokerGame(PokerDifficulty.CASUAL, Random(11))
        assertTrue(game.status.isPlayerTurn)
        game.placePlayerBet(60)
        // The bot calls 40 against the player's 60, and the hand moves to the flop.
        assertEquals(PokerBotAction.Call(amount = 40, allIn = false), game.botAction)
        assertEquals(PokerStreet.FLOP, game.street)
        game.playerFold()
        assertEquals(PokerStatus.HandOver(PokerWinner.BOT), game.status)
        assertTrue(game.status.isFinished)
        assertEquals(940, game.playerChips)
        // After the fold, the chips of both sides still total 2000.
        assertEquals(1060, game.botChips)
    }

    @Test
    fun wordBondVocabularyBecomesPlayablePuzzles() {
        // Of the entry lines, "APPLE" repeats "apple" in another case and counts once as a
        // duplicate, and one more line counts as invalid. Accepted words come back in upper case.
        val imported = WordBondVocabulary.parse("# words\napple|苹果|n.|/ˈæpəl/|\nAPPLE|重复\ntoo long|x\ncat|猫")
        assertEquals(listOf("APPLE", "CAT"), imported.entries.map { it.word })
        assertEquals(1, imported.duplicateCount)
        assertEquals(1, imported.invalidCount)
        val puzzles = WordBondVocabulary.puzzles(imported.entries, Random(2))
        val state = WordBondGame(puzzles).snapshot()
        assertEquals("APPLE", state.word)
        assertEquals(2, state.puzzleCount)
        // The hint lists the word's letters in the order they must be drawn.
        assertEquals("按 A → P → P → L → E 的顺序划线", state.hint)
        // The board holds exactly the five letters of APPLE and no other letters.
        assertEquals("AELPP", state.cells.mapNotNull { it.letter }.sorted().joinToString(""))
        assertEquals("", state.built)
        assertNull(state.feedback)
    }
}
