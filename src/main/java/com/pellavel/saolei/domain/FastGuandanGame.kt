package com.pellavel.saolei.domain

import kotlin.random.Random

class FastGuandanGame(
    val difficulty: FastGuandanDifficulty = FastGuandanDifficulty.STANDARD,
    private val random: Random = Random.Default,
) {

    companion object {
        /**
         * This is the starting value of remainingSeconds. Each tick lowers it by one, and reaching
         * zero switches the human seat to auto-play.
         */
        const val roundSeconds = 180
        /**
         * reset deals seatCount * handSize = 52 cards as consecutive 13-card slices of the
         * shuffled deck, so any deck cards past the first 52 are never dealt.
         */
        const val handSize = 13
        const val seatCount = 4
        /**
         * teamOf compares seat % 2 with this value, so seats 0 and 2 form the player team and
         * seats 1 and 3 form the opponents.
         */
        const val playerSeat = 0
        const val partnerSeat = 2
        /**
         * The list is indexed by seat number and supplies the names used in snapshots and status
         * messages.
         */
        val playerNames = listOf("我", "小王", "对家", "小李")

        private val cardRankOrder = compareBy<FastGuandanCard> { it.rank.value }
        private val cardRankSuitOrder = cardRankOrder.thenBy { it.suit.ordinal }
        /**
         * The card id is the final tie-breaker, so cards of equal rank and suit still get a total,
         * repeatable order.
         */
        private val cardComparator = cardRankSuitOrder.thenBy { it.id }

        // Hint order: non-rockets before rockets, non-bombs before bombs, then lowest key rank, then closest to a single card.
        private val playBombOrder = compareBy<FastGuandanPlay> { it.type == FastGuandanPlayType.ROCKET }
            .thenBy { it.type == FastGuandanPlayType.BOMB }
        private val playKeyRankOrder = playBombOrder.thenBy { it.keyRank }
        /**
         * Among plays with equal key rank, the one with fewer cards wins: a single 7 (distance 0)
         * sorts before a pair of 7s (distance 1).
         */
        private val playLengthOrder = playKeyRankOrder.thenBy { kotlin.math.abs(it.cards.size - 1) }
        private val playComparator = playLengthOrder.thenBy { it.cards.size }
    }

    /**
     * There is one list per seat, sorted by cardComparator when dealt. Removals in playForSeat
     * keep the remaining order.
     */
    private val hands: List<MutableList<FastGuandanCard>> = List(seatCount) { mutableListOf() }
    /**
     * Only ids that are still in hands[playerSeat] have any effect, because every reader filters
     * the hand by this set.
     */
    private var selectedCardIds: Set<Int> = emptySet()
    /**
     * Holds the cards chosen by the last hint. It is cleared whenever the selection changes
     * through a toggle, play or pass.
     */
    private var hintedCardIds: Set<Int> = emptySet()
    private var currentSeat = playerSeat
    /**
     * A null lastPlay means the current seat is leading. Once passesInRow reaches three, the lead
     * goes back to lastPlaySeat.
     */
    private var lastPlay: FastGuandanPlay? = null
    private var lastPlaySeat: Int? = null
    private var passesInRow = 0
    /**
     * Keeps at most one entry per seat. A new play drops that seat's older entry and appends the
     * new one.
     */
    private var recentPlays: List<FastGuandanPlaySnapshot> = emptyList()
    private var roundNumber = 1
    private var remainingSeconds = roundSeconds
    private var elapsedSeconds = 0
    /**
     * tick sets this when the clock runs out, and only reset clears it. While it is true, manual
     * actions are refused and autoPlayPlayerTurn plays seat 0 instead.
     */
    private var isAutoPlay = false
    var status = FastGuandanStatus.PLAYING
        private set
    /**
     * Team win counts survive reset, which only redeals the cards and restarts the clock.
     */
    private var playerTeamWins = 0
    private var opponentTeamWins = 0
    private var message = "轮到你先出牌"

    init {
        reset()
    }

    @Synchronized
    fun reset() {
        // Seat s receives shuffled-deck indices s*13 through s*13+12; for example, seat 2 gets
        // indices 26 to 38.
        val deck = FastGuandanRules.standardDeck().shuffled(random)
        repeat(seatCount) { seat ->
            hands[seat].clear()
            hands[seat].addAll(
                deck.drop(seat * handSize).take(handSize).sortedWith(cardComparator),
            )
        }
        selectedCardIds = emptySet()
        hintedCardIds = emptySet()
        currentSeat = playerSeat
        lastPlay = null
        lastPlaySeat = null
        passesInRow = 0
        recentPlays = emptyList()
        roundNumber = 1
        remainingSeconds = roundSeconds
        elapsedSeconds = 0
        isAutoPlay = false
        status = FastGuandanStatus.PLAYING
        message = "轮到你先出牌"
    }

    @Synchronized
    fun snapshot(): FastGuandanState {
        // Filtering the hand by the selected ids, rather than mapping the ids to cards, keeps the
        // cards in hand order and ignores stale ids.
        val selectedCards = hands[playerSeat].filter { it.id in selectedCardIds }
        // classify returns null when the selection is not a recognized combination, and a null
        // here makes canPlay false.
        val selectedPlay = FastGuandanRules.classify(selectedCards)
        return FastGuandanState(
            difficulty = difficulty,
            players = hands.mapIndexed { seat, cards ->
                FastGuandanPlayerSnapshot(
                    seat = seat,
                    name = playerNames[seat],
                    team = teamOf(seat),
                    remainingCards = cards.size,
                    isCurrent = status == FastGuandanStatus.PLAYING && currentSeat == seat,
                    isLastPlayer = lastPlaySeat == seat,
                    unplayedCards = cards.toList(),
                )
            },
            playerCards = hands[playerSeat].toList(),
            selectedCardIds = selectedCardIds,
            hintedCardIds = hintedCardIds,
            selectedPlay = selectedPlay,
            currentSeat = currentSeat,
            lastPlay = lastPlay,
            lastPlaySeat = lastPlaySeat,
            recentPlays = recentPlays,
            roundNumber = roundNumber,
            passesInRow = passesInRow,
            remainingSeconds = remainingSeconds,
            elapsedSeconds = elapsedSeconds,
            isAutoPlay = isAutoPlay,
            status = status,
            playerTeamWins = playerTeamWins,
            opponentTeamWins = opponentTeamWins,
            message = message,
            canPass = status == FastGuandanStatus.PLAYING &&
                currentSeat == playerSeat &&
                lastPlay != null &&
                !isAutoPlay,
            canPlay = status == FastGuandanStatus.PLAYING &&
                currentSeat == playerSeat &&
                !isAutoPlay &&
                selectedPlay != null &&
                FastGuandanRules.canBeat(selectedPlay, lastPlay),
        )
    }

    @Synchronized
    fun togglePlayerCard(cardId: Int): FastGuandanActionResult {
        // This same guard opens every human-input action: the game must be running, it must be
        // seat 0's turn, and auto-play must be off.
        if (status != FastGuandanStatus.PLAYING || currentSeat != playerSeat || isAutoPlay) {
            return FastGuandanActionResult(false, "现在不是你的出牌时间")
        }
        val card = hands[playerSeat].firstOrNull { it.id == cardId }
            ?: return FastGuandanActionResult(false, "这张牌不在你的手牌中")
        selectedCardIds = if (card.id in selectedCardIds) {
            selectedCardIds - card.id
        } else {
            selectedCardIds + card.id
        }
        // A manual change invalidates the hint highlight, even when the resulting selection still
        // matches the hint.
        hintedCardIds = emptySet()
        val play = FastGuandanRules.classify(hands[playerSeat].filter { it.id in selectedCardIds })
        // An empty selection prompts the player to choose cards. A selection that forms no
        // combination reports its card count, and a valid one shows its play type.
        message = if (play == null) {
            if (selectedCardIds.isEmpty()) "请选择要出的牌" else "已选 ${selectedCardIds.size} 张牌，组合还不完整"
        } else {
            play.type.title
        }
        return FastGuandanActionResult(true, message)
    }

    @Synchronized
    fun hint(): FastGuandanActionResult {
        if (status != FastGuandanStatus.PLAYING || currentSeat != playerSeat || isAutoPlay) {
            return FastGuandanActionResult(false, "现在不能使用提示")
        }
        // Picks the lowest legal play according to playComparator. When legalPlays is empty, so
        // nothing beats lastPlay, the result is null.
        val suggestion = FastGuandanRules.legalPlays(hands[playerSeat], lastPlay)
            .minWithOrNull(playComparator)
        // With no suggestion, the method clears the selection and advises passing, but it does not
        // pass for the player.
        if (suggestion == null) {
            selectedCardIds = emptySet()
            hintedCardIds = emptySet()
            message = "没有能压过的牌，建议不出"
            return FastGuandanActionResult(true, message)
        }
        // The hint replaces any manual selection entirely.
        selectedCardIds = suggestion.cards.map { it.id }.toSet()
        hintedCardIds = selectedCardIds
        message = "提示：${suggestion.type.title}"
        return FastGuandanActionResult(true, message)
    }

    @Synchronized
    fun playSelected(): FastGuandanActionResult {
        if (status != FastGuandanStatus.PLAYING || currentSeat != playerSeat || isAutoPlay) {
            return FastGuandanActionResult(false, "现在不是你的出牌时间")
        }
        val play = FastGuandanRules.classify(hands[playerSeat].filter { it.id in selectedCardIds })
            ?: return FastGuandanActionResult(false, "请选择合法牌型")
        // A losing play is rejected here so that the selection stays intact. playForSeat repeats
        // this check for every caller.
        if (!FastGuandanRules.canBeat(play, lastPlay)) {
            return FastGuandanActionResult(false, "这组牌压不过上一手")
        }
        return playForSeat(playerSeat, play)
    }

    @Synchronized
    fun passPlayer(): FastGuandanActionResult {
        if (status != FastGuandanStatus.PLAYING || currentSeat != playerSeat || isAutoPlay) {
            return FastGuandanActionResult(false, "现在不是你的出牌时间")
        }
        if (lastPlay == null) {
            return FastGuandanActionResult(false, "你是领出方，不能不出")
        }
        return passForSeat(playerSeat)
    }

    @Synchronized
    fun autoPassPlayerIfNeeded(): FastGuandanActionResult {
        // The value is copied into a local so it smart-casts to non-null before being passed to
        // legalPlays.
        val currentLastPlay = lastPlay
        if (status != FastGuandanStatus.PLAYING || currentSeat != playerSeat || isAutoPlay) {
            return FastGuandanActionResult(false, "现在不能自动过牌")
        }
        if (currentLastPlay == null) {
            return FastGuandanActionResult(false, "你是领出方，不能不出")
        }
        // The player is passed only when no legal play exists; otherwise the method returns false
        // and the turn stays with the player.
        if (FastGuandanRules.legalPlays(hands[playerSeat], currentLastPlay).isNotEmpty()) {
            return FastGuandanActionResult(false, "还有可以压过的牌")
        }
        return passForSeat(playerSeat)
    }

    @Synchronized
    fun playAiTurn(): FastGuandanActionResult {
        // This acts for whichever non-human seat holds the turn. The caller keeps invoking it
        // until the turn returns to seat 0 or the status changes.
        if (status != FastGuandanStatus.PLAYING || currentSeat == playerSeat) {
            return FastGuandanActionResult(false, "现在不是机器人行动")
        }
        // chooseAiPlay receives a copy of the hand and every seat's card count. A null result is
        // treated as a pass.
        val play = FastGuandanRules.chooseAiPlay(
            hand = hands[currentSeat].toList(),
            previous = lastPlay,
            previousSeat = lastPlaySeat,
            actorSeat = currentSeat,
            remainingCards = hands.map { it.size },
            difficulty = difficulty,
        )
        return if (play == null) {
            passForSeat(currentSeat)
        } else {
            playForSeat(currentSeat, play)
        }
    }

    @Synchronized
    fun autoPlayPlayerTurn(): FastGuandanActionResult {
        if (status != FastGuandanStatus.PLAYING || currentSeat != playerSeat || !isAutoPlay) {
            return FastGuandanActionResult(false, "自动托管尚未开始")
        }
        val play = FastGuandanRules.chooseAiPlay(
            hand = hands[playerSeat].toList(),
            previous = lastPlay,
            previousSeat = lastPlaySeat,
            actorSeat = playerSeat,
            remainingCards = hands.map { it.size },
            difficulty = difficulty,
        )
        // A leader cannot pass, so a null choice while lastPlay is null returns a failure and
        // leaves the turn unchanged.
        return when {
            play != null -> playForSeat(playerSeat, play)
            lastPlay != null -> passForSeat(playerSeat)
            else -> FastGuandanActionResult(false, "没有可出的牌")
        }
    }

    @Synchronized
    fun tick(): Boolean {
        // The return value reports whether the clock moved: it stays at zero once reached and
        // stops when the game ends.
        if (status != FastGuandanStatus.PLAYING || remainingSeconds == 0) return false
        remainingSeconds -= 1
        elapsedSeconds += 1
        // Starting from 180, the 180th tick reaches zero and turns on auto-play, and every later
        // tick returns false.
        if (remainingSeconds == 0) {
            isAutoPlay = true
            message = "时间到，已为你自动托管"
        }
        return true
    }

    private fun playForSeat(seat: Int, play: FastGuandanPlay): FastGuandanActionResult {
        val ids = play.cards.map { it.id }.toSet()
        // Every played card id must still be in the seat's hand, which rejects a play built from
        // an outdated copy of that hand.
        if (!hands[seat].map { it.id }.containsAll(ids)) {
            return FastGuandanActionResult(false, "出牌失败：手牌已变化")
        }
        if (!FastGuandanRules.canBeat(play, lastPlay)) {
            return FastGuandanActionResult(false, "这组牌压不过上一手")
        }
        hands[seat].removeAll { it.id in ids }
        lastPlay = play
        lastPlaySeat = seat
        passesInRow = 0
        selectedCardIds = emptySet()
        hintedCardIds = emptySet()
        // For example, if seat 1 plays twice within a trick, its first snapshot is dropped and the
        // new one goes to the end of the list.
        recentPlays = recentPlays.filterNot { it.seat == seat } + FastGuandanPlaySnapshot(
            seat = seat,
            playerName = playerNames[seat],
            play = play,
            round = roundNumber,
        )
        // This message is overwritten below if the play empties the seat's hand.
        message = "${playerNames[seat]}出${play.type.title}，轮到${playerNames[nextSeat(seat)]}"

        // The first seat to run out of cards ends the game for its whole team, and the turn is not
        // advanced.
        if (hands[seat].isEmpty()) {
            if (teamOf(seat) == FastGuandanTeam.PLAYER) {
                playerTeamWins += 1
            } else {
                opponentTeamWins += 1
            }
            status = if (teamOf(seat) == FastGuandanTeam.PLAYER) {
                FastGuandanStatus.PLAYER_TEAM_WON
            } else {
                FastGuandanStatus.OPPONENT_TEAM_WON
            }
            message = "${teamOf(seat).title}先出完一人，${
                if (status == FastGuandanStatus.PLAYER_TEAM_WON) "你方获胜" else "对方获胜"
            }"
        } else {
            currentSeat = nextSeat(seat)
        }
        return FastGuandanActionResult(true, message)
    }

    private fun passForSeat(seat: Int): FastGuandanActionResult {
        if (lastPlay == null) return FastGuandanActionResult(false, "没有上一手牌，不能不出")
        passesInRow += 1
        selectedCardIds = emptySet()
        hintedCardIds = emptySet()
        // With four seats, three passes in a row mean everyone else declined. For example, seat 1
        // plays, then seats 2, 3 and 0 pass; seat 1 leads again with an empty trick, and
        // roundNumber goes up by one.
        if (passesInRow >= 3) {
            // Whenever lastPlay is set, playForSeat has also set lastPlaySeat, so the fallback to
            // seat only guards the type.
            val winner = lastPlaySeat ?: seat
            lastPlay = null
            lastPlaySeat = null
            passesInRow = 0
            roundNumber += 1
            currentSeat = winner
            message = if (winner == playerSeat) {
                "其他人都不出，等待你出牌"
            } else {
                "其他人都不出，${playerNames[winner]}重新领出"
            }
        } else {
            currentSeat = nextSeat(seat)
            message = "${playerNames[seat]}不出，轮到${playerNames[currentSeat]}"
        }
        return FastGuandanActionResult(true, message)
    }

    private fun teamOf(seat: Int): FastGuandanTeam =
        if (seat % 2 == playerSeat) FastGuandanTeam.PLAYER else FastGuandanTeam.OPPONENT

    /**
     * Seats advance clockwise and wrap from seat 3 back to seat 0.
     */
    private fun nextSeat(seat: Int): Int = (seat + 1) % seatCount
}
