/*
 * Provides the rules and the computer player for a card game in which plays must beat the previous
 * play. standardDeck builds cards with unique ids, classify turns a selection of cards into a
 * typed play with a key rank, and canBeat compares two plays. legalPlays enumerates every subset
 * of a hand through classify and canBeat. chooseAiPlay and leadPlay then pick one of those plays
 * using a difficulty-dependent ordering. No state is kept between calls.
 */
package com.pellavel.saolei.domain

object FastGuandanRules {
    fun standardDeck(): List<FastGuandanCard> {
        val suits = listOf(FastGuandanSuit.SPADES, FastGuandanSuit.HEARTS, FastGuandanSuit.CLUBS, FastGuandanSuit.DIAMONDS)
        // Ids run from 0 in build order, so every card in one deck has a distinct id that classify
        // and legalPlays use to tell cards apart.
        var id = 0
        val cards = suits.flatMap { suit ->
            FastGuandanRank.entries
                .filter { it.value in 3..15 }
                .map { rank -> FastGuandanCard(id++, suit, rank) }
        }.toMutableList()
        cards.add(FastGuandanCard(id++, FastGuandanSuit.JOKER, FastGuandanRank.SMALL_JOKER))
        cards.add(FastGuandanCard(id, FastGuandanSuit.JOKER, FastGuandanRank.BIG_JOKER))
        return cards
    }

    fun classify(cards: List<FastGuandanCard>): FastGuandanPlay? {
        if (cards.isEmpty()) return null
        // Selections that repeat the same card id are rejected outright.
        if (cards.map { it.id }.toSet().size != cards.size) return null
        val sorted = cards.sortedWith(compareBy<FastGuandanCard> { it.rank.value }.thenBy { it.id })
        // Groups are ordered by size and then by rank, both descending, so groups[0] is the
        // largest set of equal ranks.
        val groups = sorted.groupBy { it.rank }.values.sortedWith(
            compareByDescending<List<FastGuandanCard>> { it.size }.thenByDescending { it.first().rank.value },
        )
        val values = sorted.map { it.rank.value }.distinct().sorted()

        if (sorted.size == 2 && sorted.all { it.isJoker }) {
            // Only two jokers whose values are exactly 16 and 17 form a rocket; other joker pairs
            // fall through to the normal cases below.
            if (values == listOf(16, 17)) return FastGuandanPlay(sorted, FastGuandanPlayType.ROCKET, 17)
        }
        return when {
            sorted.size == 1 -> FastGuandanPlay(sorted, FastGuandanPlayType.SINGLE, sorted.first().rank.value)
            groups.size == 1 && groups[0].size == 2 -> FastGuandanPlay(sorted, FastGuandanPlayType.PAIR, groups[0].first().rank.value)
            groups.size == 1 && groups[0].size == 3 -> FastGuandanPlay(sorted, FastGuandanPlayType.TRIPLE, groups[0].first().rank.value)
            groups.size == 1 && groups[0].size == 4 -> FastGuandanPlay(sorted, FastGuandanPlayType.BOMB, groups[0].first().rank.value)
            groups.size == 2 && groups.map { it.size }.sorted() == listOf(2, 3) ->
                FastGuandanPlay(sorted, FastGuandanPlayType.TRIPLE_WITH_PAIR, groups.first { it.size == 3 }.first().rank.value)
            // A straight needs at least five distinct consecutive values, each used once, topping
            // out at 14 or lower; 3,4,5,6,7 gives key rank 7 and length 5.
            isConsecutive(values) && sorted.size == values.size && values.size >= 5 && values.last() <= 14 ->
                FastGuandanPlay(sorted, FastGuandanPlayType.STRAIGHT, values.last(), values.size)
            // For example 5,5,6,6,7,7 is three pair groups with consecutive values, giving key
            // rank 7 and length 3.
            sorted.size >= 6 && sorted.size % 2 == 0 && groups.all { it.size == 2 } && isConsecutive(values) && values.size >= 3 && values.last() <= 14 ->
                FastGuandanPlay(sorted, FastGuandanPlayType.CONSECUTIVE_PAIRS, values.last(), values.size)
            else -> null
        }
    }

    fun canBeat(candidate: FastGuandanPlay, previous: FastGuandanPlay?): Boolean {
        if (previous == null) return true
        // The order of these checks matters: rockets are settled first, then bombs, and only then
        // the same-type comparison.
        if (candidate.type == FastGuandanPlayType.ROCKET) return previous.type != FastGuandanPlayType.ROCKET
        if (previous.type == FastGuandanPlayType.ROCKET) return false
        if (candidate.type == FastGuandanPlayType.BOMB && previous.type != FastGuandanPlayType.BOMB) return true
        if (candidate.type == FastGuandanPlayType.BOMB && previous.type == FastGuandanPlayType.BOMB) return candidate.keyRank > previous.keyRank
        if (previous.type == FastGuandanPlayType.BOMB) return false
        // Comparing card counts keeps straights of different lengths apart: 3-7 is beaten by 4-8
        // but not by 4-9.
        return candidate.type == previous.type &&
            candidate.cards.size == previous.cards.size &&
            candidate.keyRank > previous.keyRank
    }

    fun legalPlays(hand: List<FastGuandanCard>, previous: FastGuandanPlay?): List<FastGuandanPlay> {
        if (hand.isEmpty()) return emptyList()
        val plays = mutableListOf<FastGuandanPlay>()
        val seen = mutableSetOf<String>()
        // Each bit of the mask selects one card of the hand; every non-empty subset is tried.
        for (mask in 1 until (1 shl hand.size)) {
            val cards = hand.filterIndexed { index, _ -> mask and (1 shl index) != 0 }
            val play = classify(cards) ?: continue
            // The dedup key lists card ids in hand order.
            if (canBeat(play, previous) && seen.add(cards.joinToString(",") { it.id.toString() })) {
                plays += play
            }
        }
        return plays
    }

    fun chooseAiPlay(
        hand: List<FastGuandanCard>,
        previous: FastGuandanPlay?,
        previousSeat: Int?,
        actorSeat: Int,
        remainingCards: List<Int>,
        difficulty: FastGuandanDifficulty,
    ): FastGuandanPlay? {
        if (previous == null) return leadPlay(hand, difficulty)
        // Seats of the same parity are partners; never beat a partner's play.
        if (previousSeat != null && previousSeat % 2 == actorSeat % 2) return null
        val allMoves = legalPlays(hand, previous)
        if (allMoves.isEmpty()) return null
        // remainingCards is indexed by seat; this is true when any seat of the other parity holds
        // two or fewer cards.
        val opponentLow = remainingCards.filterIndexed { index, _ -> index % 2 != actorSeat % 2 }.minOrNull()?.let { it <= 2 } == true
        val nonBombMoves = allMoves.filterNot { it.type == FastGuandanPlayType.BOMB || it.type == FastGuandanPlayType.ROCKET }
        val preferred = when (difficulty) {
            FastGuandanDifficulty.BEGINNER -> nonBombMoves.takeIf { it.isNotEmpty() } ?: allMoves
            FastGuandanDifficulty.STANDARD -> if (opponentLow && nonBombMoves.isNotEmpty()) allMoves else nonBombMoves.takeIf { it.isNotEmpty() } ?: allMoves
            FastGuandanDifficulty.EXPERT -> allMoves
        }
        // The lowest play wins: non-rocket before rocket, non-bomb before bomb, then the lowest
        // key rank, then the fewest cards.
        return preferred.minWithOrNull(
            compareBy<FastGuandanPlay> { it.type == FastGuandanPlayType.ROCKET }
                .thenBy { it.type == FastGuandanPlayType.BOMB }
                .thenBy { it.keyRank }
                .thenBy { it.cards.size },
        )
    }

    private fun leadPlay(hand: List<FastGuandanCard>, difficulty: FastGuandanDifficulty): FastGuandanPlay? {
        val moves = legalPlays(hand, null)
        if (moves.isEmpty()) return null
        return moves.sortedWith(
            compareBy<FastGuandanPlay> { it.type == FastGuandanPlayType.ROCKET }
                .thenBy { it.type == FastGuandanPlayType.BOMB }
                .thenBy {
                    // Beginner leads its smallest plays first, standard favours plays of three or
                    // more cards, and expert leads its largest plays.
                    when (difficulty) {
                        FastGuandanDifficulty.BEGINNER -> it.cards.size
                        FastGuandanDifficulty.STANDARD -> if (it.cards.size >= 3) 0 else 1
                        FastGuandanDifficulty.EXPERT -> -it.cards.size
                    }
                }
                .thenBy { it.keyRank }
                .thenBy { it.cards.size },
        ).first()
    }

    /**
     * Lists with zero or one value count as consecutive.
     */
    private fun isConsecutive(values: List<Int>): Boolean =
        values.zipWithNext().all { (left, right) -> right - left == 1 }
}
