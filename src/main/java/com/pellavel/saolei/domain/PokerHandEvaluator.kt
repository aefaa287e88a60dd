/*
 * Finds the strongest five-card hand among any number of cards and compares hands, with aces
 * ranked 14. bestHand enumerates every five-card subset via combinations, scores each with
 * evaluateFive, and keeps the maximum. It ranks by category ordinal first and tiebreaker ranks
 * second, the same order compareHands applies.
 */
package com.pellavel.saolei.domain

object PokerHandEvaluator {
    fun bestHand(cards: List<PlayingCard>): PokerHand? {
        // Fewer than five cards yield null rather than a partial hand.
        if (cards.size < 5) return null
        // Seven cards give C(7,5) = 21 subsets to score.
        return combinations(cards, 5).map(::evaluateFive).maxWithOrNull { a, b ->
            val categoryDiff = a.category.ordinal.compareTo(b.category.ordinal)
            if (categoryDiff != 0) categoryDiff else compareTiebreakers(a.tiebreakers, b.tiebreakers)
        }
    }

    private fun evaluateFive(cards: List<PlayingCard>): PokerHand {
        val ranks = cards.map { it.rank }.sortedDescending()
        val groups = ranks.groupingBy { it }.eachCount().entries
            .sortedWith(compareByDescending<Map.Entry<Int, Int>> { it.value }.thenByDescending { it.key })
        val isFlush = cards.map { it.suit }.toSet().size == 1
        val straightHigh = straightHigh(ranks)

        return when {
            // Checks run strongest first because a straight flush also passes the flush and
            // straight tests below.
            isFlush && straightHigh != null -> PokerHand(PokerHandCategory.STRAIGHT_FLUSH, listOf(straightHigh))
            groups[0].value == 4 -> PokerHand(PokerHandCategory.FOUR_OF_A_KIND, listOf(groups[0].key, groups[1].key))
            groups[0].value == 3 && groups[1].value == 2 -> PokerHand(PokerHandCategory.FULL_HOUSE, listOf(groups[0].key, groups[1].key))
            isFlush -> PokerHand(PokerHandCategory.FLUSH, ranks)
            straightHigh != null -> PokerHand(PokerHandCategory.STRAIGHT, listOf(straightHigh))
            groups[0].value == 3 -> PokerHand(PokerHandCategory.THREE_OF_A_KIND, listOf(groups[0].key) + groups.drop(1).map { it.key }.sortedDescending())
            // For 4,4,J,J,A this gives tiebreakers [11, 4, 14]: the high pair, the low pair, then
            // the kicker.
            groups[0].value == 2 && groups[1].value == 2 -> PokerHand(PokerHandCategory.TWO_PAIR, listOf(groups[0].key, groups[1].key).sortedDescending() + groups[2].key)
            groups[0].value == 2 -> PokerHand(PokerHandCategory.ONE_PAIR, listOf(groups[0].key) + groups.drop(1).map { it.key }.sortedDescending())
            else -> PokerHand(PokerHandCategory.HIGH_CARD, ranks)
        }
    }

    private fun straightHigh(ranks: List<Int>): Int? {
        val unique = ranks.toSet().sortedDescending()
        if (unique.size != 5) return null
        // The ace-low wheel A-5-4-3-2 counts as a five-high straight.
        if (unique == listOf(14, 5, 4, 3, 2)) return 5
        // Five distinct ranks spanning exactly four are consecutive, as with 9 down to 5.
        return if (unique.first() - unique.last() == 4) unique.first() else null
    }

    private fun combinations(cards: List<PlayingCard>, choose: Int): List<List<PlayingCard>> {
        val result = mutableListOf<List<PlayingCard>>()
        fun build(start: Int, current: List<PlayingCard>) {
            if (current.size == choose) { result += current; return }
            val stillNeeded = choose - current.size
            // Stops early when too few cards remain to fill the subset.
            if (cards.size - start < stillNeeded) return
            for (i in start..cards.size - stillNeeded) build(i + 1, current + cards[i])
        }
        build(0, emptyList())
        return result
    }

    fun compareHands(first: PokerHand, second: PokerHand): Int {
        if (first.category != second.category) return first.category.ordinal.compareTo(second.category.ordinal)
        return compareTiebreakers(first.tiebreakers, second.tiebreakers)
    }

    private fun compareTiebreakers(first: List<Int>, second: List<Int>): Int {
        for (index in 0 until minOf(first.size, second.size)) {
            if (first[index] != second[index]) return first[index].compareTo(second[index])
        }
        // Within one category every branch of evaluateFive emits lists of the same length, so
        // equal prefixes end here with 0.
        return first.size.compareTo(second.size)
    }
}
