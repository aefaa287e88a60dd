/*
 * Runs a pairs-matching game. reset deals shuffled pairs, flip reveals cards and scores matches,
 * hideMismatched turns a failed pair back, and tick counts seconds of play. The two selection
 * indices hold the shared turn state. After a mismatching second flip, flip refuses every card
 * until hideMismatched clears the selection, so callers must call it before play can continue. The
 * card list is replaced with a new list on each change rather than edited in place.
 */
package com.pellavel.saolei.domain

import kotlin.random.Random

class MemoryGame(
    val difficulty: MemoryDifficulty = MemoryDifficulty.BEGINNER,
    private val random: Random = Random.Default,
) {
    var cards: List<MemoryCard> = emptyList()
        private set

    var moves: Int = 0
        private set

    var matchedPairs: Int = 0
        private set

    var elapsedSeconds: Int = 0
        private set

    var status: MemoryStatus = MemoryStatus.READY
        private set

    var firstSelectedIndex: Int? = null
        private set

    var secondSelectedIndex: Int? = null
        private set

    init {
        reset()
    }

    fun reset() {
        // Each pairId appears exactly twice; for example, 3 pairs gives 0,0,1,1,2,2 before
        // shuffling.
        val pairIds = (0 until difficulty.pairs).flatMap { pairId -> listOf(pairId, pairId) }.shuffled(random)
        cards = pairIds.mapIndexed { index, pairId -> MemoryCard(id = index, pairId = pairId) }
        status = MemoryStatus.READY
        moves = 0
        matchedPairs = 0
        elapsedSeconds = 0
        firstSelectedIndex = null
        secondSelectedIndex = null
    }

    /** 翻开一张牌；返回 false 表示本次点击无效。 */
    fun flip(index: Int): Boolean {
        // A pending second selection means a mismatch still awaits hideMismatched, so the click is
        // refused.
        if (status == MemoryStatus.WON || index !in cards.indices || secondSelectedIndex != null) return false
        val card = cards[index]
        if (card.revealed || card.matched) return false

        if (status == MemoryStatus.READY) status = MemoryStatus.PLAYING
        cards = cards.mapIndexed { i, c -> if (i == index) c.copy(revealed = true) else c }

        val first = firstSelectedIndex
        if (first == null) {
            firstSelectedIndex = index
            return true
        }

        secondSelectedIndex = index
        // A move is counted once per pair attempt, on the second card only.
        moves++
        if (cards[first].pairId == card.pairId) {
            cards = cards.mapIndexed { i, c ->
                if (i == first || i == index) c.copy(revealed = true, matched = true) else c
            }
            matchedPairs++
            firstSelectedIndex = null
            secondSelectedIndex = null
            // The game is won once every pair is matched; WON then blocks further flips and stops
            // tick.
            if (matchedPairs == difficulty.pairs) status = MemoryStatus.WON
        }
        return true
    }

    /** 将已选的两张不匹配的牌翻回背面，并清除选择。 */
    fun hideMismatched(): Boolean {
        val first = firstSelectedIndex ?: return false
        val second = secondSelectedIndex ?: return false
        cards = cards.mapIndexed { i, c -> if (i == first || i == second) c.copy(revealed = false) else c }
        firstSelectedIndex = null
        secondSelectedIndex = null
        return true
    }

    fun tick() {
        if (status == MemoryStatus.PLAYING) elapsedSeconds++
    }
}
